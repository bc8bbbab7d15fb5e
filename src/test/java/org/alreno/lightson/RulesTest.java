/*
 * Checks the puzzle rules without any activity: what a press flips on a Lights board, how NONE
 * cells behave, when a Level counts as complete, how LevelXmlParser joins element text, and that
 * each shipped level is solved by its own solution. Boards are compared through Lights.toString,
 * which lists one state per cell in index order, separated by spaces.
 */
package org.alreno.lightson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String states(Lights lights) {
        return lights.toString().trim();
    }

    @Test
    public void aPressFlipsTheCellAndTheNeighboursItReportsAtCornersEdgesAndCentre() {
        // Neighbours each cell reports on a 3x3 board, in the order left, right, above, below,
        // with off-board ones left out: cell 4 gives 3, 5, 1, 7, and corner 0 gives only 1 and 3.
        int[][] reported = { { 1, 3 }, { 0, 2, 4 }, { 1, 5 }, { 4, 0, 6 }, { 3, 5, 1, 7 }, { 4, 2, 8 }, { 7, 3 },
                { 6, 8, 4 }, { 7, 5 } };
        for (int p = 0; p < 9; p++) {
            // A new board starts with every cell OFF, so after one press exactly the pressed cell
            // and its reported neighbours are ON.
            Lights lights = new Lights(3, 3);
            ArrayList<Integer> flipped = lights.toggleLightAt(p);
            assertEquals("cell " + p, Arrays.toString(reported[p]), flipped.toString());
            for (int i = 0; i < 9; i++) {
                boolean on = i == p || flipped.contains(i);
                assertEquals(on ? Light.State.ON : Light.State.OFF, lights.getLightAt(i).getState());
            }
        }
        // two rows of three
        Lights wide = new Lights(2, 3);
        // Cell 1 of a 2-row, 3-column board has left neighbour 0, right neighbour 2 and below
        // neighbour 1 + 3 = 4, with no row above.
        assertEquals("[0, 2, 4]", wide.toggleLightAt(1).toString());
        assertEquals("ON ON ON OFF ON OFF", states(wide));
    }

    @Test
    public void noneCellsAreNeverFlipped() {
        Lights lights = new Lights(2, 2);
        lights.getLightAt(1).setLightState(Light.State.NONE);
        lights.toggleLightAt(0);
        // Pressing 0 flips cells 0 and 2, while neighbour 1 stays NONE.
        assertEquals("ON NONE ON OFF", states(lights));
        // toggle on a NONE light returns false and changes nothing.
        assertFalse(lights.getLightAt(1).toggle());
        assertEquals("ON NONE ON OFF", states(lights));
    }

    @Test
    public void aLevelIsCompleteOnlyWhenEveryOnCellIsLightedAndTheRestMatch() {
        Level level = new Level();
        // Target field: cell 0 must end ON, cells 1 and 3 OFF, and cell 2 NONE.
        level.mGameField = "ON OFF NONE OFF".split(" ");
        // Only board 0 passes. Board 1 leaves cell 0 ON without LIGHTED, board 2 has it
        // OFF_LIGHTED, board 3 turns on cell 1, which the field wants OFF, and board 4 turns the
        // NONE cell into OFF.
        Light.State[][] boards = {
                { Light.State.ON_LIGHTED, Light.State.OFF, Light.State.NONE, Light.State.OFF },
                { Light.State.ON, Light.State.OFF, Light.State.NONE, Light.State.OFF },
                { Light.State.OFF_LIGHTED, Light.State.OFF, Light.State.NONE, Light.State.OFF },
                { Light.State.ON_LIGHTED, Light.State.ON, Light.State.NONE, Light.State.OFF },
                { Light.State.ON_LIGHTED, Light.State.OFF, Light.State.OFF, Light.State.OFF } };
        for (int b = 0; b < boards.length; b++) {
            Lights lights = new Lights(2, 2);
            for (int i = 0; i < 4; i++) {
                lights.getLightAt(i).setLightState(boards[b][i]);
            }
            assertEquals("board " + b, b == 0, level.levelIsComplete(lights));
        }
    }

    @Test
    public void elementTextDeliveredInPiecesIsKeptWhole() throws Exception {
        LevelXmlParser parser = new LevelXmlParser();
        // Called as a SAX reader would call it, with no attributes.
        parser.startElement("", "Solution", "Solution", null);
        // The text arrives as "0 1" and then " 2". Only if the parser joins the pieces before
        // splitting does the solution come out as three numbers.
        parser.characters("0 1".toCharArray(), 0, 3);
        parser.characters(" 2".toCharArray(), 0, 2);
        parser.endElement("", "Solution", "Solution");
        assertEquals("[0, 1, 2]", parser.getLevel().getSolution().toString());
    }

    @Test
    public void everyShippedLevelIsSolvedByItsSolutionAndNotBefore() throws Exception {
        for (int stage = 1; stage <= 5; stage++) {
            int count = RuntimeEnvironment.getApplication().getAssets().list("levels/" + stage).length;
            // Each stage has at least three level files.
            assertTrue(count >= 3);
            for (int n = 0; n < count; n++) {
                Level level = GameTest.level(stage, n);
                Lights lights = GameTest.board(stage, n);
                // Stage s boards have (s + 1) squared cells: 4 on stage 1, up to 36 on stage 5.
                assertEquals((stage + 1) * (stage + 1), level.mGameField.length);
                // The starting board must not already be solved, and applying the solution's
                // presses in order must solve it.
                assertFalse(level.levelIsComplete(lights));
                for (int p : level.getSolution()) {
                    lights.toggleLightAt(p);
                }
                assertTrue(stage + "/" + n, level.levelIsComplete(lights));
            }
        }
    }
}
