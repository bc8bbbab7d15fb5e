/*
 * Holds one puzzle read from an XML asset: the target field as space-separated Light.State names
 * and the solution as space-separated cell indices. loadLevelFromAsset parses the asset through
 * LevelXmlParser, copies its two strings and builds the starting Lights grid. levelIsComplete
 * compares a live grid against the stored field, so it needs a prior load.
 */
package org.alreno.lightson;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Level {

    String mSolution;
    String mGameFieldString;
    String[] mGameField;
    int mLevel;

    /**
     * A cell whose target is ON counts only when it is ON_LIGHTED; every other cell must match its
     * target state exactly, and the first mismatch ends the check.
     */
    public boolean levelIsComplete(Lights pLights) {

        for (int i = 0; i < mGameField.length; i++) {
            Light l = pLights.mLights.get(i);

            if (Light.State.valueOf(mGameField[i]) == Light.State.ON) {
                if (l.getState() != Light.State.ON_LIGHTED) {
                    return false;
                }
            } else {
                if (Light.State.valueOf(mGameField[i]) != l.getState()) {
                    return false;
                }
            }
        }
        return true;
    }

    Level() {
    }

    public Lights loadLevelFromAsset(Context pContext, String pAssetPath) {

        loadLevelFromXML(pContext, pAssetPath);

        // The grid is square with mLevel + 1 cells per side, and the field string may hold no more
        // tokens than the grid has cells.
        Lights lights = new Lights(mLevel + 1, mLevel + 1);
        // Load the game field
        mGameField = mGameFieldString.split(" ");
        for (int i = 0; i < mGameField.length; i++) {

            Light l = lights.mLights.get(i);
            if (Light.State.valueOf(mGameField[i]) == Light.State.NONE) {
                l.setLightState(Light.State.NONE);
            }
            // Target ON cells start as OFF_LIGHTED; other states keep whatever the new Lights
            // gives them.
            if (Light.State.valueOf(mGameField[i]) == Light.State.ON) {
                l.setLightState(Light.State.OFF_LIGHTED);
            }
        }
        return lights;
    }

    public ArrayList<Integer> getSolution() {

        ArrayList<Integer> solution = new ArrayList<Integer>();
        // split drops trailing empty strings, so "3 5 " gives [3, 5], but a leading or doubled
        // space yields an empty token and parseInt throws.
        String[] splitedSolutions = mSolution.split(" ");

        for (String s : splitedSolutions) {
            solution.add(Integer.parseInt(s));
        }

        return solution;
    }

    public void loadLevelFromXML(Context pContext, String pAssetPath) {

        InputStream is = null;
        try {
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Create a new ContentHandler and apply it to the XML-Reader */
            LevelXmlParser levelParser = new LevelXmlParser();
            xr.setContentHandler(levelParser);
            /* Parse the xml-data from the asset. */
            is = pContext.getAssets().open(pAssetPath);
            xr.parse(new InputSource(new BufferedInputStream(is)));

            Level l = levelParser.getLevel();
            mSolution = l.mSolution;
            mGameFieldString = l.mGameFieldString;

        } catch (Exception e) {
            // Any parse or I/O failure is only printed, and both strings keep their earlier
            // values.
            e.printStackTrace();
        } finally {
            try { if (is != null) is.close(); } catch (IOException e) {}
        }
    }
}
