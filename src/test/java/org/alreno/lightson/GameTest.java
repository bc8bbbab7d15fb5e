/*
 * Plays levels through the real Game activity and compares what it shows with boards loaded
 * directly from the same level assets. startGame and gameController reach a level through the
 * picker, so Game gets the exact intent a player's tap produces. level and board load a level file
 * into fresh objects: level keeps the Level for its solution and game field, and board keeps the
 * Lights as the expected starting board. Tests tap cells and then check the drawn board, the move
 * counter, the intent Game starts for the end screen and the stored unlock progress.
 */
package org.alreno.lightson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Picks the level in the launcher, as a player does, and starts Game with what it hands on. */
    static Game startGame(int stage, int index) {
        return gameController(stage, index).get();
    }

    static ActivityController<Game> gameController(int stage, int index) {
        // Storing index as the stage's unlock value opens the tile at index, since tiles up to the
        // unlock value are playable.
        PrefsManager.setUnlockForStage(RuntimeEnvironment.getApplication(), stage, index);
        ChooseLevelActivity picker = ChooseLevelActivityTest.launch();
        GridView levels = ChooseLevelActivityTest.openStage(picker, stage);
        // The tap makes the picker start Game. That intent is taken and used to build Game, so its
        // extras come from the real picker.
        levels.performItemClick(levels.getChildAt(index), index, 0);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityController<Game> game = Robolectric.buildActivity(Game.class, intent).setup();
        // Lets work that Game posted during setup run before the test reads the board.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    static Level level(int stage, int index) {
        // The Level holds the parsed solution and game field. The board returned by loading is
        // dropped here.
        Level level = new Level();
        load(level, stage, index);
        return level;
    }

    /** The board of a level as it starts. */
    static Lights board(int stage, int index) {
        return load(new Level(), stage, index);
    }

    private static Lights load(Level level, int stage, int index) {
        // mLevel is set to the stage before loading. The index is the file name, so level 0 is
        // 0.xml.
        level.mLevel = stage;
        return level.loadLevelFromAsset(RuntimeEnvironment.getApplication(), "levels/" + stage + "/" + index + ".xml");
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    static void solve(Game game, Level level) {
        for (int p : level.getSolution()) {
            tap(game.gridview, p);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Checks that every cell of the board shows the drawable of the given lights' state. */
    static void assertBoard(GridView grid, Lights expected) {
        // ImageAdapter serves only as a lookup from state to drawable: getItemId(i) is taken as
        // the drawable resource for cell i of the expected board, and each grid cell's drawable
        // must have been created from that resource.
        ImageAdapter states = new ImageAdapter(grid.getContext(), expected, 0, 0);
        assertEquals(expected.getLength(), grid.getChildCount());
        for (int i = 0; i < expected.getLength(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            assertEquals("cell " + i, states.getItemId(i), shadowOf(cell.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playingALevelFlipsCellsCountsMovesAndItsSolutionEndsIt() {
        Game game = startGame(2, 0);
        Level level = level(2, 0);
        Lights expected = board(2, 0);
        assertEquals("Level: 2-1", text(game, R.id.levelTextView));
        // the centre, then a corner: five and three cells flip
        for (int p : new int[] { 4, 0 }) {
            // toggleLightAt reports the neighbours but not the pressed cell: 4 at the centre and 2
            // at a corner. It also updates the expected board to match the tap.
            assertEquals(p == 4 ? 4 : 2, expected.toggleLightAt(p).size());
            tap(game.gridview, p);
            assertBoard(game.gridview, expected);
        }
        assertEquals("Moves:2", text(game, R.id.scoreTextView));
        // Pressing 0 and 4 again undoes both taps, since each press flips the same cells. The
        // board is back at its unsolved start, so no end screen opens, but the counter is now 4.
        tap(game.gridview, 0);
        tap(game.gridview, 4);
        assertNull(shadowOf(game).getNextStartedActivity());

        solve(game, level);
        // The four earlier taps plus every tap of the solution.
        int moves = 4 + level.getSolution().size();
        Intent ended = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GameEndedActivity.class.getName(), ended.getComponent().getClassName());
        assertEquals(0, ended.getIntExtra(Game.LEVEL_ID, -1));
        assertEquals(2, ended.getIntExtra(Game.MASTER_LEVEL_ID, -1));
        assertEquals("Moves: " + moves, ended.getStringExtra(Game.MOVES_STRING_ID));
        // Score is the solution length times 1000 times the stage, divided by the moves in integer
        // division: a 3-move solution after 7 moves on stage 2 gives 6000 / 7 = 857.
        assertEquals("Score: " + level.getSolution().size() * 1000 * 2 / moves,
                ended.getStringExtra(Game.SCORE_STRING_ID));
        assertEquals("NEXT_LEVEL", ended.getStringExtra(Game.GAME_ENDED_STATUS_ID));
        // Solving index 0 raises stage 2's unlock value to 1, which opens the next level.
        assertEquals(1, PrefsManager.getUnlockForStage(game, 2));
    }

    @Test
    public void finishingAStagesLastLevelUnlocksTheNextStage() {
        Game game = startGame(2, 2);
        solve(game, level(2, 2));
        Intent ended = shadowOf(game).getNextStartedActivityForResult().intent;
        // Finishing index 2 of stage 2 reports the stage as done and opens stage 3 at level 0.
        assertEquals("NEXT_MASTER_LEVEL", ended.getStringExtra(Game.GAME_ENDED_STATUS_ID));
        assertEquals(0, PrefsManager.getUnlockForStage(game, 3));
    }

    @Test
    public void restartBringsTheLevelBack() {
        Game game = startGame(2, 1);
        tap(game.gridview, 4);
        tap(game.gridview, 8);
        // The repeat button resets both the counter and the board. Idling runs any work the button
        // posts.
        game.findViewById(R.id.repeatImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Moves:0", text(game, R.id.scoreTextView));
        assertBoard(game.gridview, board(2, 1));
    }
}
