/*
 * Shows a flipper whose first page offers five stages and whose next page is a grid of the levels
 * in the chosen stage. onCreate enables a stage only when PrefsManager reports an unlock value
 * above -1 for it. Clicking an enabled stage calls startGame, which lists that stage's asset
 * folder, fills the grid through LevelsImageAdapter and flips to it. Picking an unlocked grid cell
 * starts Game with the stage, the cell position and the level count as extras, then closes this
 * screen.
 */
package org.alreno.lightson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class ChooseLevelActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra keys for the intent built in startGame; Game.onCreate reads them back through these
	 * same fields.
	 */
	public static String LEVEL_ID = "LONLEVELID";

	public static String MASTER_LEVEL_ID = "LONMASTERLEVELID";

	public static String LEVEL_COUNT_ID = "LONLEVELCOUNTID";

	public static String MASTER_LEVEL_COUNT_ID = "LONMASTERLEVELCOUNTID";

	protected static final String TAG = "ChooseLevel!Activity";

	/**
	 * Asset folder holding one subfolder per stage, named by its number, e.g. levels/3.
	 */
	static final String FOLDER = "levels";

	private ViewFlipper viewFlipper;

	private GridView gridview;

	/**
	 * Replaced with a new adapter on every startGame call.
	 */
	LevelsImageAdapter adapter;

	/* Lifecycle Callbacks */

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_level);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
    	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
    	View l = null;
    	// Stages run from 1 to 5. A stage whose unlock value is -1 keeps its default image and
    	// gets no listener, so clicking it does nothing.
    	for(int i = 1; i < 6; i++){
    		if(PrefsManager.getUnlockForStage(getApplicationContext(), i) > -1){
    			switch(i){
    			case 1:
    				l = findViewById(R.id.linearLayout01);
    				((ImageView) findViewById(R.id.imageView01))
    						.setImageResource(R.drawable.l1);
    				break;
    			case 2:
    				l = findViewById(R.id.LinearLayout02);
    				((ImageView) findViewById(R.id.ImageView02))
    						.setImageResource(R.drawable.l2);
    				break;
    			case 3:
    				l = findViewById(R.id.LinearLayout03);
    				((ImageView) findViewById(R.id.ImageView03))
    						.setImageResource(R.drawable.l3);
    				break;
    			case 4:
    				l = findViewById(R.id.LinearLayout04);
    				((ImageView) findViewById(R.id.ImageView04))
    						.setImageResource(R.drawable.l4);
    				break;
    			case 5:
    				l = findViewById(R.id.LinearLayout05);
    				((ImageView) findViewById(R.id.ImageView05))
    						.setImageResource(R.drawable.l5);
    				break;
    			default:
    				break;
    			}
    			// l is always set by this point, because i only takes the values 1 to 5 and each
    			// of them has a case.
    			l.setOnClickListener(this);
    		}
    	}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.linearLayout01:
			startGame(1);
			break;
		case R.id.LinearLayout02:
			startGame(2);
			break;
		case R.id.LinearLayout03:
			startGame(3);
			break;
		case R.id.LinearLayout04:
			startGame(4);
			break;
		case R.id.LinearLayout05:
			startGame(5);
			break;
		case R.id.exit_button:
			finish();
			break;
		default:
			break;
		}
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
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The unlock value is the highest level position that may be played, e.g. lock 2 opens
	 * positions 0, 1 and 2. The flipper advances even when listing throws or returns null; in that
	 * case no adapter is set.
	 */
	private void startGame(int pMasterLevel) {
		AssetManager am = getAssets();
		try {
			String levelsList[] = am.list(FOLDER + "/" + pMasterLevel);
			final int lock = PrefsManager.getUnlockForStage(getApplicationContext(), pMasterLevel);
			if (levelsList != null) {
				// The adapter sorts levelsList in place, so the positions the grid reports follow
				// the sorted order.
				adapter = new LevelsImageAdapter(ChooseLevelActivity.this,
						levelsList, lock);
				gridview = (GridView) findViewById(R.id.choose_level_grid);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Every cell reports clicks, locked ones included, so this check is what
						// keeps locked levels from starting.
						if (position <= lock) {
							Intent i = new Intent(getApplicationContext(),
									Game.class);
							i.putExtra(MASTER_LEVEL_ID, pMasterLevel);
							i.putExtra(LEVEL_ID, position);
							// The stage count is passed as a fixed 6, not counted from the asset
							// folders.
							i.putExtra(MASTER_LEVEL_COUNT_ID, 6);
							
							i.putExtra(LEVEL_COUNT_ID, levelsList.length);
							startActivity(i);
							// Finishing removes this screen, so leaving Game does not return here.
							finish();
						}
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		viewFlipper.showNext();
	}

	private class LevelsImageAdapter extends BaseAdapter {

		private Context mContext;

		private String mLevelsList[];

		private LayoutInflater mInflater;

		private Drawable mIconLocked;

		private Drawable mIconUnLocked;

		private int mLock;

		public LevelsImageAdapter(Context pContext, String[] pLevelsList,
				int pLock) {
			mContext = pContext;
			mLevelsList = pLevelsList;
			mLock = pLock;
			mInflater  = getLayoutInflater();
			mIconLocked = mContext.getResources().getDrawable(
					R.drawable.level_lock);
			mIconUnLocked = mContext.getResources().getDrawable(
					R.drawable.level);
			// Orders names by length first and only then alphabetically, so numeric names sort by
			// value: "10.xml", "2.xml", "1.xml" becomes "1.xml", "2.xml", "10.xml". Identical
			// references return 0 at once.
			Arrays.sort(mLevelsList, new Comparator<String>() {
				public int compare(final String object1, final String object2) {
					return object1 == object2 ? 0 : (object1.length() < object2
							.length() ? -1 : (object1.length() > object2
							.length() ? 1 : object1.compareTo(object2)));
				}
			});
		}

		@Override
		public int getCount() {
			return mLevelsList.length;
		}

		@Override
		public Object getItem(int position) {
			return mLevelsList[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler in startGame tells cells apart by
			// position only.
			return 0;
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			return true;
		}
		
		@Override
		public boolean isEnabled(int position){
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled cell and its cached TextView when the grid supplies one, and
			// inflates only when convertView is null.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.level_item,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.level_item_text);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions above mLock show the lock icon and no number. The others show their
			// 1-based number, e.g. position 0 shows "1".
			if (position > mLock) {
				
				holder.textView
						.setCompoundDrawablesWithIntrinsicBounds(null,
								mIconLocked, null, null);
				holder.textView.setText("");
			} else {
				holder.textView.setText(Integer.toString(position + 1));
				holder.textView
						.setCompoundDrawablesWithIntrinsicBounds(null,
								mIconUnLocked, null, null);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the cell's TextView in the view's tag, so getView skips findViewById on recycled
	 * cells.
	 */
	private static class ViewHolder{
		TextView textView;
	}

}
