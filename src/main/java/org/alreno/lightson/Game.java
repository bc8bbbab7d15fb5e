/*
 * Plays one lights puzzle on a square grid whose side is the stage number plus one, loading the
 * level from an asset XML named after the stage and level index. init builds the grid and wires
 * taps to Lights.toggleLightAt, redrawing the tapped cell and each neighbour it reports. When
 * Level says the board is complete, init's tap handler opens the end screen. solution replays the
 * stored solution on a one-second timer, gated by a 20-minute PrefsManager limit in alert.
 * showGameEndedDialog advances the stage and level fields and records the unlock; onActivityResult
 * then retries, continues or exits.
 */
package org.alreno.lightson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Game extends Activity {

	public static final String MASTER_LEVEL_ID = "master_level_id";

	public static final String LEVEL_ID = "level_stringID";

	public static final String SCORE_STRING_ID = "Score_string_id";

	public static final String MOVES_STRING_ID = "moves_string_id";

	public static final String GAME_ENDED_STATUS_ID = "game_ended_status";

	/**
	 * Cell size in pixels; -1 until init computes it from the screen size.
	 */
	private int imgWidth = -1;

	private int imgHeight = -1;

	private TextView mLevelTextView;

	private Lights mLights;

	private Level mLevel;

	GridView gridview;

	private ImageView mSolution;

	private int mMasterLevel;

	private int mLevelIndex;

	private int mLevelCount;
	
	/**
	 * Values saved by showGameEndedDialog before it advances the level, so a retry can restore
	 * them.
	 */
	private int mRetryLevelCount;

	private int mRetryLevel;

	private int mRetryMasterLevel;

	public enum GameEndedStatus {
		NEXT_LEVEL, NEXT_MASTER_LEVEL, GAME_ENDED
	}

	private ImageAdapter adapter;

	/**
	 * Both stay null until solution first runs, which creates them together.
	 */
	protected Handler mHandler;

	protected Runnable mTimerRun;

	private TextView mScoreTextView;

	private int mScore;

	private int mMoves;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		mScoreTextView = (TextView) findViewById(R.id.scoreTextView);
		// Default stage when the intent carries no extras; the level index and level count then
		// stay 0.
		mMasterLevel = 2;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mLevelIndex = extras.getInt(ChooseLevelActivity.LEVEL_ID);
			mMasterLevel = extras.getInt(ChooseLevelActivity.MASTER_LEVEL_ID);
			mLevelCount = extras.getInt(ChooseLevelActivity.LEVEL_COUNT_ID);
		}
		ImageView repeat = (ImageView) findViewById(R.id.repeatImageView);
		mLevelTextView = (TextView) findViewById(R.id.levelTextView);

		init(true);

		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the board and restores the tap and solution listeners that solution
				// cleared, then drops any pending replay step so it stops changing the new grid.
				Game.this.init(true);
				if (mTimerRun != null) {
					mHandler.removeCallbacks(mTimerRun);
				}
			}
		});
	}

	private void init(boolean pGetLevelFromExtras) {
		mLevelTextView.setText("Level: " + mMasterLevel + "-"
				+ (mLevelIndex + 1));
		mScore = 0;
		mMoves = 0;
		mScoreTextView.setText("Moves:" + mMoves);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Reserves 25dp for the text row and 52dp for the ads row out of the screen height.
		int heightTextView = (int) (25 * metrics.density);
		int heightAds = (int) (52 * metrics.density);
		height -= heightTextView + heightAds;
		mLevel = new Level();
		mLevel.mLevel = mMasterLevel;
		int numColumns = mLevel.mLevel + 1;
		int numRows = numColumns;
		imgWidth = width / numColumns;
		imgHeight = imgWidth;
		// On a 1080x1920 screen at density 3, the usable height is 1920-75-156=1689; with 3
		// columns the cells are 360x360, since three rows fit. If the rows overflow, e.g. usable
		// height 849 with 4 columns of 480, the height becomes 849/4=212 and the width becomes
		// 190.
		if (imgHeight * numRows > height) {
			imgHeight = height / numRows;
			imgWidth = (int) (imgHeight * 0.9);
		}

		// The file name is the level index, e.g. stage 2, index 0 loads levels/2/0.xml.
		mLights = mLevel
				.loadLevelFromAsset(getApplicationContext(), "levels/"
						+ mMasterLevel + "/" + mLevelIndex + ".xml");
		adapter = new ImageAdapter(this,

		mLights, imgWidth, imgHeight);

		gridview = (GridView) findViewById(R.id.gridview);

		gridview.setAdapter(adapter);

		gridview.setNumColumns(numColumns);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				mMoves += 1;
				// Here the score is just the move count; showGameEndedDialog turns it into the
				// displayed score.
				mScore = mMoves;
				mScoreTextView.setText("Moves:" + mMoves);

				ArrayList<Integer> updatedPositions = mLights
						.toggleLightAt(position);

				// toggle light at position
				ImageView iv = (ImageView) v;
				// The adapter's item id is used as the cell's drawable resource. It is read after
				// the toggle so it shows the new state.
				iv.setImageResource((int) adapter.getItemId(position));

				// toggle adjacent lights
				Iterator<Integer> it = updatedPositions.iterator();
				while (it.hasNext()) {
					int p = it.next();
					// The position is used as the child index, so the whole grid must be laid out
					// on screen at once.
					iv = (ImageView) gridview.getChildAt(p);
					iv.setImageResource((int) adapter.getItemId(p));
				}

				if (mLevel.levelIsComplete(mLights)) {
					showGameEndedDialog();
				}
			}
		});

		mSolution = (ImageView) findViewById(R.id.solutionImageView);
		mSolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert();
			}
		});
	}

	void solution() {
		// Resets the board first, then clears both click listeners so the player cannot tap during
		// the replay.
		init(true);
		mSolution.setOnClickListener(null);
		gridview.setOnItemClickListener(null);
		mHandler = new Handler();
		final ArrayList<Integer> pos = mLevel.getSolution();
		// Each solution step takes two phases, one second apart: first mark the next position as a
		// hint, then toggle it and its neighbours. For a solution of [4, 0] that gives hint 4,
		// toggle 4, hint 0, toggle 0, then the end screen 100 ms after the list runs out. mScore
		// is not changed here, so it keeps the 0 set by init.
		mTimerRun = new Runnable() {
			private boolean showPos = true;

			@Override
			public void run() {
				if (pos.size() > 0) {
					if (!showPos) {
						mMoves += 1;
						mScoreTextView.setText("Moves: " + mMoves);
						// remove(0) consumes the list returned by getSolution, so the replay ends
						// once every step is played.
						int p = pos.remove(0);
						ArrayList<Integer> retPos = mLights.toggleLightAt(p);
						ImageView iv = (ImageView) gridview.getChildAt(p);
						iv.setImageResource((int) adapter.getItemId(p));
						// toggle adjacent lights
						Iterator<Integer> it = retPos.iterator();
						while (it.hasNext()) {
							p = it.next();
							iv = (ImageView) gridview.getChildAt(p);
							iv.setImageResource((int) adapter.getItemId(p));
						}
						showPos = true;
					} else {
						int p = pos.get(0);
						mLights.getLightAt(p).setHint();
						ImageView iv = (ImageView) gridview.getChildAt(p);
						iv.setImageResource((int) adapter.getItemId(p));
						showPos = false;
					}
					mHandler.postDelayed(this, 1000);
				} else {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							showGameEndedDialog();
						}
					}, 100);
				}
			}
		};
		mHandler.postDelayed(mTimerRun, 1000);
	}

	void alert() {
		// Per-level key built by plain concatenation, e.g. stage 2, index 5 gives "25".
		final String lvl = "" + mMasterLevel + mLevelIndex;
		// 1000*60*20 milliseconds is the 20-minute window.
		switch (PrefsManager.getLastSolutionAllowed(getApplicationContext(),
				1000 * 60 * 20, lvl)) {
		// Only this branch stamps the solution time, so only here does asking for a solution start
		// a new wait.
		case ALLOWED:
			new AlertDialog.Builder(this)
					.setMessage(
							"You can only get 1 solution in 20 minutes. "
									+ "If you continue you will have to wait "
									+ "20 minutes before asking for solution "
									+ "to another puzzle.")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton("Continue",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PrefsManager.setLastSolutionTime(
											getApplicationContext(), lvl);
									solution();
								}
							}).show();
			break;
		// Replays the solution without stamping a new time.
		case ALLOWED_FOR_LEVEL:
			new AlertDialog.Builder(this)
					.setMessage("View the solution for current level?")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setPositiveButton("Continue",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									solution();
								}
							}).show();
			break;
		case NOT_ALLOWED:
			new AlertDialog.Builder(this)
					.setMessage(
							"You have already asked for solution in last 20 minutes.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			break;
		}

	}

	private void showGameEndedDialog() {
		Intent intent = new Intent(getApplicationContext(),
				GameEndedActivity.class);
		intent.putExtra(LEVEL_ID, mLevelIndex);
		intent.putExtra(MASTER_LEVEL_ID, mMasterLevel);
		// Score is solution length times 1000 times stage, divided by moves with integer division:
		// 4 steps, stage 2 and 8 moves give 4*1000*2/8 = 1000. With zero moves it shows 0 and
		// skips the division.
		intent.putExtra(SCORE_STRING_ID, "Score: "
				+ (mScore == 0 ? "0" : (mLevel.getSolution().size() * 1000
						* mMasterLevel / mScore)));
		intent.putExtra(MOVES_STRING_ID, "Moves: " + mMoves);
		mRetryLevel = mLevelIndex;
		mRetryMasterLevel = mMasterLevel;
		// Example: stage 2, index 4 of 5 levels moves to index 5, which reaches the count, so
		// stage 3 starts at index 0. At stage 5 the stage and index are left past the last level;
		// only the status differs.
		mLevelIndex++;
		mRetryLevelCount = mLevelCount;
		if (mLevelIndex >= mLevelCount) {
			if (mMasterLevel == 5) {
				intent.putExtra(GAME_ENDED_STATUS_ID,
						GameEndedStatus.GAME_ENDED.toString());
			} else {
				intent.putExtra(GAME_ENDED_STATUS_ID,
						GameEndedStatus.NEXT_MASTER_LEVEL.toString());
				mMasterLevel++;
				mLevelIndex = 0;
			}
			AssetManager am = getAssets();
			try {
				// Recounts the level files in the new stage's folder; on failure mLevelCount keeps
				// the previous count.
				mLevelCount = am.list(ChooseLevelActivity.FOLDER + "/"
						+ mMasterLevel).length;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			intent.putExtra(GAME_ENDED_STATUS_ID,
					GameEndedStatus.NEXT_LEVEL.toString());
		}
		// Records the level now pointed at as unlocked for its stage; ChooseLevelActivity compares
		// grid positions against this value.
		PrefsManager.setUnlockForStage(getApplicationContext(),
				mMasterLevel, mLevelIndex);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running solution replay, so it starts no end screen once the game is left.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the end screen started above. NEXT reloads with the already advanced
		// fields, and RETRY with the saved ones.
		if (RESULT_OK == resultCode && 0 == requestCode) {
			String s = data.getExtras().getString(GameEndedActivity.STATUS_ID);
			GameEndedActivity.Status status = GameEndedActivity.Status.valueOf(s);
			switch (status) {
			case RETRY:
				mLevelIndex = mRetryLevel;
				mMasterLevel = mRetryMasterLevel;
				mLevelCount = mRetryLevelCount;
				init(true);
				break;
			case HOME:
				finish();
				break;
			case NEXT:
				init(true);
				break;
			}
		}
	}

}
