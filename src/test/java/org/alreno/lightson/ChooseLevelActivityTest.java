/*
 * Drives the level picker through Robolectric: it launches the picker, reads which stage tiles
 * accept clicks, opens a stage to lay out its level grid, and taps grid cells to check whether
 * Game starts. Each test writes its unlock progress through PrefsManager before launch. GameTest
 * reuses launch and openStage to reach a level the way a player does.
 */
package org.alreno.lightson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelActivityTest {

    /**
     * Stage tiles indexed by stage number minus one, so stage 1 is index 0.
     */
    static final int[] STAGE_TILES = { R.id.linearLayout01, R.id.LinearLayout02, R.id.LinearLayout03,
            R.id.LinearLayout04, R.id.LinearLayout05 };

    static ChooseLevelActivity launch() {
        return Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
    }

    /** Opens a stage from its tile and lays out the level grid. */
    static GridView openStage(ChooseLevelActivity a, int stage) {
        a.findViewById(STAGE_TILES[stage - 1]).performClick();
        // Runs the work the click posted to the main looper, so the grid is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) a.findViewById(R.id.choose_level_grid);
    }

    @Test
    public void onlyStageOneOpensUntilAStageIsUnlocked() {
        ChooseLevelActivity a = launch();
        for (int s = 1; s <= 5; s++) {
            assertEquals("stage " + s, s == 1, a.findViewById(STAGE_TILES[s - 1]).isClickable());
        }
        // Unlocks stage 3 at level index 0. Stage 2 stays locked, so stages open one by one and
        // not up to the highest unlocked stage. A fresh launch is made to read the stored value.
        PrefsManager.setUnlockForStage(RuntimeEnvironment.getApplication(), 3, 0);
        a = launch();
        assertTrue(a.findViewById(R.id.LinearLayout03).isClickable());
        assertFalse(a.findViewById(R.id.LinearLayout02).isClickable());
    }

    @Test
    public void stageShowsOneNumberedTilePerLevelFileWithLockedTilesAboveTheUnlockValue() throws Exception {
        // An unlock value of 2 opens level indexes 0 to 2 of stage 1.
        PrefsManager.setUnlockForStage(RuntimeEnvironment.getApplication(), 1, 2);
        ChooseLevelActivity a = launch();
        GridView grid = openStage(a, 1);
        int files = a.getAssets().list("levels/1").length;
        assertEquals(files, grid.getChildCount());
        for (int i = 0; i < files; i++) {
            TextView tile = (TextView) grid.getChildAt(i);
            // Open tiles show their 1-based number and locked tiles show no text: with unlock 2,
            // index 2 shows "3" and index 3 shows "".
            assertEquals(i <= 2 ? "" + (i + 1) : "", tile.getText().toString());
        }
        // numbered files run in numeric order, as Game loads them by index
        assertEquals("2.xml", grid.getAdapter().getItem(2));
        // Adapter items are asset file names. A plain string sort would put "10.xml" right after
        // "1.xml", at index 2. This check needs at least 11 files in stage 1.
        assertEquals("10.xml", grid.getAdapter().getItem(10));
    }

    @Test
    public void tappingAnUnlockedLevelStartsGameAndALockedOneNothing() throws Exception {
        ChooseLevelActivity a = launch();
        GridView grid = openStage(a, 1);
        // With no unlock stored, only level 0 of stage 1 is open, so tapping position 1 must start
        // nothing and leave the picker open.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check. Game receives the stage, the
        // 0-based level index and the number of level files in the stage.
        assertEquals(1, started.getIntExtra(ChooseLevelActivity.MASTER_LEVEL_ID, -1));
        assertEquals(0, started.getIntExtra(ChooseLevelActivity.LEVEL_ID, -1));
        assertEquals(a.getAssets().list("levels/1").length,
                started.getIntExtra(ChooseLevelActivity.LEVEL_COUNT_ID, -1));
        assertTrue(a.isFinishing());
    }
}
