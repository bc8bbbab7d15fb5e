/*
 * Checks the end screen and the solution replay from Game's side. Each test reaches a level
 * through GameTest's helpers and then solves or replays it. It builds GameEndedActivity from the
 * intent Game started for a result and feeds that screen's result back into Game, as the platform
 * would. Time-driven steps are run by advancing the clock of Robolectric's main looper, so the
 * replay's one-second steps need no real waiting.
 */
package org.alreno.lightson;

import static org.alreno.lightson.GameTest.assertBoard;
import static org.alreno.lightson.GameTest.board;
import static org.alreno.lightson.GameTest.level;
import static org.alreno.lightson.GameTest.solve;
import static org.alreno.lightson.GameTest.startGame;
import static org.alreno.lightson.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EndScreenTest {

    /** Opens the end screen that Game started. */
    private static GameEndedActivity endScreen(Game game) {
        // Peeking leaves the intent queued. Only the intent is needed to rebuild the screen.
        Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GameEndedActivity.class, intent).setup().get();
    }

    /** Hands the closed end screen's result back to Game. */
    private static void handBack(Game game, GameEndedActivity end) {
        // Only a finished end screen has a result to return. receiveResult passes its code and
        // data to Game, and idling then runs whatever Game posted in response.
        assertTrue(end.isFinishing());
        shadowOf(game).receiveResult(end.getIntent(), shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String askForSolution(Game game) {
        game.findViewById(R.id.solutionImageView).performClick();
        // Returns the text of the newest dialog, which is the one the click just opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theSolutionIsReplayedOnceInTwentyMinutes() {
        Game game = startGame(2, 0);
        Level level = level(2, 0);
        // The first request is warned about the limit before the player confirms it.
        assertTrue(askForSolution(game).startsWith("You can only get 1 solution in 20 minutes."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected board, advanced one replay step at a time and compared after each step.
        Lights expected = board(2, 0);
        for (int p : level.getSolution()) {
            // Each solution move takes two seconds: after the first second the cell shows a hint,
            // and after the second it is toggled as if tapped. A three-move solution therefore
            // runs six seconds before the final wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            expected.getLightAt(p).setHint();
            assertBoard(game.gridview, expected);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            expected.toggleLightAt(p);
            assertBoard(game.gridview, expected);
        }
        // Two more seconds pass after the last move before Game opens the end screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent ended = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GameEndedActivity.class.getName(), ended.getComponent().getClassName());

        // Later requests depend on the level: the same level 2-1 gets a plain confirmation, while
        // level 2-2 within the twenty minutes is refused.
        assertEquals("View the solution for current level?", askForSolution(startGame(2, 0)));
        assertEquals("You have already asked for solution in last 20 minutes.", askForSolution(startGame(2, 1)));
    }

    @Test
    public void leavingTheGameStopsTheReplay() {
        ActivityController<Game> game = GameTest.gameController(2, 0);
        askForSolution(game.get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After one second the first hint step has run and the replay is still going.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.get().onBackPressed();
        // Back press, then full teardown. The minute of clock that follows covers any replay step
        // still queued.
        game.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // No end screen opens and stage 2 stays at level 0, so the stopped replay did not finish
        // the level.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        assertEquals(0, PrefsManager.getUnlockForStage(game.get(), 2));
    }

    @Test
    public void retryNextAndHomeDoWhatGameExpects() {
        Game game = startGame(2, 0);
        solve(game, level(2, 0));
        GameEndedActivity end = endScreen(game);
        // The end screen shows the level 1-based: stage 2, index 0 reads "2-1".
        assertEquals("Level: 2-1", text(end, R.id.game_ended_level));
        end.findViewById(R.id.retry_button).performClick();
        // Retry brings the same level back at its starting board.
        handBack(game, end);
        assertEquals("Level: 2-1", text(game, R.id.levelTextView));
        assertBoard(game.gridview, board(2, 0));

        solve(game, level(2, 0));
        end = endScreen(game);
        // Next moves on to index 1, shown as 2-2.
        end.findViewById(R.id.next_button).performClick();
        handBack(game, end);
        assertEquals("Level: 2-2", text(game, R.id.levelTextView));
        assertBoard(game.gridview, board(2, 1));

        solve(game, level(2, 1));
        end = endScreen(game);
        end.findViewById(R.id.home_button).performClick();
        handBack(game, end);
        // Home closes Game as well.
        assertTrue(game.isFinishing());
    }

    @Test
    public void afterAStagesLastLevelNextShowsTheUnlockedPackAndLeadsToIt() {
        // Index 2 is the last level of stage 2, so its end screen offers the next pack.
        Game game = startGame(2, 2);
        solve(game, level(2, 2));
        GameEndedActivity end = endScreen(game);
        end.findViewById(R.id.next_button).performClick();
        // Here Next leaves the screen open and flips to the second page, which names the unlocked
        // pack.
        assertFalse(end.isFinishing());
        assertEquals(1, ((ViewFlipper) end.findViewById(R.id.gameEndedFlipper)).getDisplayedChild());
        assertTrue(text(end, R.id.cTextView).contains("Level Pack 3 is Unlocked"));

        end.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a store search for the app's package with a plain view intent.
        assertEquals("market://search?q=pname:org.alreno.lightson", rate.getDataString());

        end.findViewById(R.id.nextLevelPackbutton).performClick();
        handBack(game, end);
        assertEquals("Level: 3-1", text(game, R.id.levelTextView));
        // Stage 3 boards have (3 + 1) squared = 16 cells, which RulesTest checks for every shipped
        // level.
        assertEquals(16, game.gridview.getChildCount());
    }
}
