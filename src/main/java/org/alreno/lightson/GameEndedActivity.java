/*
 * Shows the results of a finished level and reports the player's choice back to the activity that
 * started it. onCreate fills the moves, score and level labels from the launching intent's extras
 * and keeps the game-ended status. onClick puts one Status name under STATUS_ID with RESULT_OK and
 * usually finishes at once. When the status says a level pack was completed, Next flips to a
 * second page announcing the unlocked pack, and finishing waits for that page's button.
 */
package org.alreno.lightson;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class GameEndedActivity extends Activity implements View.OnClickListener {

    /**
     * Key of the result extra; its value is the name of one Status constant, so the caller can
     * turn it back with Status.valueOf.
     */
    public final static String STATUS_ID = "org.droidgames.lightson.Status";

    enum Status {
        RETRY, HOME, NEXT
    };

    /**
     * Parsed from the GAME_ENDED_STATUS_ID extra; decides what the Next button does.
     */
    private Game.GameEndedStatus mStatus;
    private ViewFlipper mViewFlipper;
    /**
     * Kept for the unlock message built in onClick.
     */
    private int mMasterLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_ended);
        View bt = findViewById(R.id.next_button);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.retry_button);
        bt.setOnClickListener(this);

        bt = findViewById(R.id.home_button);
        bt.setOnClickListener(this);

        // Retrieve game information
        Bundle b = getIntent().getExtras();
        // Every label below is read from this bundle, so a launch without extras throws here.
        String infoText = b.getString(Game.MOVES_STRING_ID);
        TextView infoTV = (TextView) findViewById(R.id.game_ended_moves);
        infoTV.setText(infoText);

        mViewFlipper = (ViewFlipper) findViewById(R.id.gameEndedFlipper);
    	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
    	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        
        infoText = b.getString(Game.SCORE_STRING_ID);
        infoTV = (TextView) findViewById(R.id.game_ended_score);
        infoTV.setText(infoText);

        mMasterLevel = b.getInt(Game.MASTER_LEVEL_ID);
        infoText = "Level: " + mMasterLevel;
        // The level index is zero-based and shown one-based, so master level 2 with level 4 reads
        // "Level: 2-5".
        infoText += "-" + (b.getInt(Game.LEVEL_ID) + 1);
        infoTV = (TextView) findViewById(R.id.game_ended_level);
        infoTV.setText(infoText);

        String statusString = b.getString(Game.GAME_ENDED_STATUS_ID);
        // valueOf needs the exact constant name; an unknown or absent string throws and onCreate
        // does not complete.
        mStatus = Game.GameEndedStatus.valueOf(statusString);
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        switch (v.getId()) {
        case R.id.next_button:
            result.putExtra(GameEndedActivity.STATUS_ID, Status.NEXT.toString());
            // The result is set before the status switch, so even when the unlock page delays
            // finish(), the caller still receives NEXT.
            setResult(RESULT_OK, result);
            // Only NEXT_LEVEL and NEXT_MASTER_LEVEL are handled; for any other status the result
            // is set but the screen stays open.
            switch(mStatus) {
	            case NEXT_LEVEL: 
	            	finish();   
	            	break;
	            case NEXT_MASTER_LEVEL: 
	            	// Flips to the flipper's next child with the animations set in onCreate; the
	            	// views looked up below belong to that page.
	            	mViewFlipper.showNext();
	            	TextView t = (TextView) findViewById(R.id.cTextView);
	            	String message = "You have completed Level Pack " + mMasterLevel + ". Level Pack " + (mMasterLevel + 1) + " is Unlocked!!! More levels will be added in the future releases";
	            	t.setText(message);
	            	
	            	Button bt = (Button)findViewById(R.id.rateButton);
	                bt.setOnClickListener(new View.OnClickListener() {

	                    public void onClick(View v) {
	                        try {
	                            // Opens a store search for the app's package; if no activity can
	                            // handle the link, the exception is swallowed and the tap does
	                            // nothing.
	                            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + "org.alreno.lightson"));
	                            startActivity(link);
	                        } catch (Exception e) {}
	                        }
	            	});
	                
	                bt = (Button)findViewById(R.id.nextLevelPackbutton);
	                bt.setOnClickListener(new View.OnClickListener() {

	                    public void onClick(View v) {
	                    	// Finishing here returns the NEXT result already set above.
	                    	finish();
	                    }
	            	});
	                break;
            }
            break;

        case R.id.retry_button:
            result.putExtra(GameEndedActivity.STATUS_ID, Status.RETRY.toString());
            setResult(RESULT_OK, result);
            finish();
            break;

        case R.id.home_button:
            result.putExtra(GameEndedActivity.STATUS_ID, Status.HOME.toString());
            setResult(RESULT_OK, result);
            finish();
            break;

        }
    }

    // -------------------------------------------------------------------------
    // Activity lifecycle callbacks
    // -------------------------------------------------------------------------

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
}
