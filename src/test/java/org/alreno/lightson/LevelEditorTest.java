package org.alreno.lightson;

import static org.alreno.lightson.GameTest.assertBoard;
import static org.alreno.lightson.GameTest.tap;
import static org.alreno.lightson.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelEditorTest {

    /** Starts the editor from its launcher entry and picks a grid side in its spinner. */
    private static LevelEditor openEditor(int side) {
        // Resolving through the launcher checks that the editor has its own launcher entry.
        // Without one, entry stays null and the test fails below.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("org.alreno.lightson");
        ResolveInfo entry = null;
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (r.activityInfo.name.equals(LevelEditor.class.getName())) {
                entry = r;
            }
        }
        main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        LevelEditor editor = Robolectric.buildActivity(LevelEditor.class, main).setup().get();
        ((Spinner) editor.findViewById(R.id.level_spinner)).setSelection(side - 2);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void press(LevelEditor editor, int button) {
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenSizeGivesItsGridAndFieldTapsHideAndShowCells() {
        LevelEditor editor = openEditor(4);
        assertEquals(16, editor.gridview.getChildCount());
        assertEquals(4, editor.gridview.getNumColumns());
        Lights expected = new Lights(4, 4);
        // In field mode a tap switches a cell between shown and NONE, with no neighbours involved.
        tap(editor.gridview, 5);
        expected.getLightAt(5).setLightState(Light.State.NONE);
        assertBoard(editor.gridview, expected);
        tap(editor.gridview, 5);
        assertBoard(editor.gridview, new Lights(4, 4));
    }

    @Test
    public void inLightsModeTapsFlipAndAreRecordedAndBackUndoesTheLast() {
        LevelEditor editor = openEditor(3);
        tap(editor.gridview, 8);
        // Next leaves field mode for lights mode and turns itself into the save button.
        press(editor, R.id.next_button);
        assertEquals("Save", ((Button) editor.findViewById(R.id.next_button)).getText().toString());
        Lights expected = new Lights(3, 3);
        expected.getLightAt(8).setLightState(Light.State.NONE);
        for (int p : new int[] { 0, 4, 8 }) {
            tap(editor.gridview, p);
            expected.toggleLightAt(p);
        }
        assertBoard(editor.gridview, expected);
        // the hidden cell flips nothing and is not recorded
        assertEquals("0 4 ", text(editor, R.id.editor_textview));

        // Back drops the last recorded move and flips it again.
        press(editor, R.id.back_button);
        expected.toggleLightAt(4);
        assertEquals("0 ", text(editor, R.id.editor_textview));
        assertBoard(editor.gridview, expected);
    }

    @Test
    public void saveWritesALevelFileKeepingOnlyTheShortestSolutionOfAField() throws Exception {
        LevelEditor editor = openEditor(3);
        press(editor, R.id.next_button);
        // Cell 1 is tapped twice, so those taps cancel. The solution still records all three
        // moves.
        for (int p : new int[] { 0, 1, 1 }) {
            tap(editor.gridview, p);
        }
        press(editor, R.id.next_button);
        // Levels are saved under external storage in a folder named for the side. The first file
        // is 0.xml.
        File dir = new File(Environment.getExternalStorageDirectory(), "org.alreno.lightson/3");
        File saved = new File(dir, "0.xml");
        String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<LightsOn>") && xml.contains("<Level>3</Level>"));
        Level level = XmlFileCreator.loadLevelFromXML(saved.getPath());
        assertEquals("[0, 1, 1]", level.getSolution().toString());
        assertEquals(editor.lights.toString(), level.mGameFieldString);
        // The saved field is the board after the moves, with cells 0, 1 and 3 on.
        assertEquals("ON ON OFF ON OFF OFF OFF OFF OFF ", level.mGameFieldString);

        // Saving the same field and solution again is refused, and no file is added.
        press(editor, R.id.next_button);
        assertEquals("Level already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);

        // Dropping both taps on cell 1 leaves [0] for the same field. That shorter solution
        // overwrites 0.xml.
        press(editor, R.id.back_button);
        press(editor, R.id.back_button);
        press(editor, R.id.next_button);
        assertEquals("found a better solution", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
        assertEquals("[0]", XmlFileCreator.loadLevelFromXML(saved.getPath()).getSolution().toString());

        // a file in the folder that is not a level is passed over, and a better solution replaces its own file
        Files.write(new File(dir, "notes.xml").toPath(), "not a level".getBytes("UTF-8"));
        // The taps are recorded after the 0 that remains, giving 0 2 1 1. The new file is named
        // for the two files already present: 2.xml.
        for (int p : new int[] { 2, 1, 1 }) {
            tap(editor.gridview, p);
        }
        press(editor, R.id.next_button);
        // Dropping 1 1 leaves the shorter 0 2, which overwrites 2.xml and keeps the count at
        // three.
        press(editor, R.id.back_button);
        press(editor, R.id.back_button);
        press(editor, R.id.next_button);
        assertEquals(3, dir.list().length);
        assertEquals("[0, 2]", XmlFileCreator.loadLevelFromXML(dir + "/2.xml").getSolution().toString());
    }
}
