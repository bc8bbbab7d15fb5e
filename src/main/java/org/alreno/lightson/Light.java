/*
 * Models one cell of a lights grid that keeps links to up to four neighbours and a state. The
 * neighbours are set through setSides. Until then, toggle flips only the cell itself. Toggling
 * flips this cell and every linked visible neighbour between the ON and OFF forms of their current
 * state family. A cell in NONE is hidden: it neither reacts to toggle nor is flipped by a
 * neighbour.
 */
package org.alreno.lightson;

public class Light {
	private Light mLeft;
	private Light mRight;
	private Light mTop;
	private Light mBottom;
	private State mState = State.OFF;
	
	public enum State {
		ON, OFF, NONE, ON_LIGHTED, OFF_LIGHTED, ON_H, OFF_H, ON_LIGHTED_H, OFF_LIGHTED_H
	}

	public boolean hasLeft(){
		if (mLeft != null)
			return true;
		else
			return false;
	}
	
	public boolean hasRight(){
		if (mRight != null)
			return true;
		else
			return false;
	}
	
	public boolean hasTop(){
		if (mTop != null)
			return true;
		else
			return false;
	}
	
	public boolean hasBottom(){
		if (mBottom != null)
			return true;
		else
			return false;
	}
	
	public void setLightState(State s){
		mState = s;
	}
	
	/**
	 * Returns false and changes nothing while this light is NONE. Otherwise it flips each linked
	 * neighbour that is not NONE, then itself, and returns true.
	 */
	public boolean toggle(){
		boolean rc = false;
		if (mState != State.NONE) {
			if (mLeft != null){
				if (mLeft.mState != State.NONE)
				   mLeft.toggleState();
			}
			if (mRight != null) {
				if (mRight.mState != State.NONE)
				   mRight.toggleState();
		    }
			if (mTop != null) {
				if (mTop.mState != State.NONE)
				   mTop.toggleState();
			}
			if (mBottom != null){
				if (mBottom.mState != State.NONE)
				   mBottom.toggleState();
			}
	        toggleState();
	        rc = true;
		}

		return rc;
	}
	
	/**
	 * Hiding throws away the previous state, so a light shown again always starts at OFF.
	 */
	public void toggleVisible() {
		if (mState != State.NONE) {
			mState = State.NONE;
		} else {
			mState = State.OFF;
		}
	}
	
	/**
	 * Swaps ON and OFF within the same family, so the LIGHTED and _H markers survive a flip. NONE
	 * matches no case and is left unchanged.
	 */
	private void toggleState(){
	   switch (mState){
	   case ON:
		   mState = State.OFF;
		   break;
	   case OFF:
		   mState = State.ON;
		   break;
	   case ON_LIGHTED:
		   mState = State.OFF_LIGHTED;
		   break;
	   case OFF_LIGHTED:
		   mState = State.ON_LIGHTED;
		   break;
	   case ON_H:
		   mState = State.OFF_H;
		   break;
	   case OFF_H:
		   mState = State.ON_H;
		   break;
	   case ON_LIGHTED_H:
		   mState = State.OFF_LIGHTED_H;
		   break;
	   case OFF_LIGHTED_H:
		   mState = State.ON_LIGHTED_H;
		   break;
	   }
	}
	
	/**
	 * Only the four unmarked states gain the _H marker. States already hinted and NONE stay as
	 * they are, so a second call has no effect.
	 */
	public void setHint() {
		switch (mState) {
		case ON:
			mState = State.ON_H;
			break;
		case OFF:
			mState = State.OFF_H;
			break;
		case ON_LIGHTED:
			mState = State.ON_LIGHTED_H;
			break;
		case OFF_LIGHTED:
			mState = State.OFF_LIGHTED_H;
			break;
		}
	}
	
	public State getState(){
		return mState;
	}
	
	public void setSides(Light left, Light right, Light top, Light bottom){
		mLeft = left;
		mRight = right;
		mTop = top;
		mBottom = bottom;
	}
}
