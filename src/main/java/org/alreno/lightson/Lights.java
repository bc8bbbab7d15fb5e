package org.alreno.lightson;

import java.util.ArrayList;

/**
 * Cells are stored row by row in one list, indexed by position.
 */
public class Lights {
	ArrayList<Light> mLights = new ArrayList<Light>();
	private int mRow;
	private int mColumn;

	Lights(int row, int column) {
		mRow = row;
		mColumn = column;
		for (int i = 0; i < row * column; i++) {
			mLights.add(new Light());
		}

		for (int i = 0; i < mLights.size(); i++) {
			Light l = null;
			Light r = null;
			Light t = null;
			Light b = null;
			// The column is i % column and the row i / column; for a 3x3 grid, cell 4
			// gets 3, 5, 1 and 7.
			if (i % column > 0)
				l = mLights.get(i - 1);
			if (i % column < column - 1) 
				r = mLights.get(i + 1);
			if (i / column > 0)
				t = mLights.get(i - column);
			if (i / column < row - 1)
				b = mLights.get(i + column);
			mLights.get(i).setSides(l, r, t, b);
		}
	}

	public int getLength() {
		return mLights.size();
	}

	public Light getLightAt(int position) {
		return mLights.get(position);
	}

	public ArrayList<Integer> toggleLightAt(int position) {
		// Toggle the light at the current position
		mLights.get(position).toggle();

		// Collect the positions of the neighbouring lights that were toggled too
		int y = position / mColumn;
		int x = position - (mColumn * y);
		ArrayList<Integer> neighbours = new ArrayList<Integer>();

		if (x > 0)
			neighbours.add(position - 1);
		if (x < mColumn - 1)
			neighbours.add(position + 1);
		if (y > 0)
			neighbours.add(position - mColumn);
		if (y < mRow - 1)
			neighbours.add(mColumn + position);
		return neighbours;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Light l : mLights) {
			sb.append(l.getState() + " ");
		}

		return sb.toString();
	}
}
