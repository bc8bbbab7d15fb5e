package org.alreno.lightson;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the Solution and GameField element text into one Level during a SAX parse.
 */
public class LevelXmlParser extends DefaultHandler implements XMLTags {

    private static final String TAG = "LevelXmlParser";

    private boolean mInSolution;
    private boolean mInGameField;
    /**
     * One Level instance per parser; parsing a second document into it overwrites the same fields.
     */
    private Level mLevel = new Level();

    public LevelXmlParser() {
    }

    /**
     * Marks when a Solution or GameField element is entered.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {

        Log.d(TAG, "startElement " + localName);

        // Matches localName, so the reader must report local names or neither element is seen.
        if (localName.equals(SOLUTION)) {
            mInSolution = true;
            mLevel.mSolution = "";
        } else if (localName.equals(GAME_FIELD)) {
            mInGameField = true;
            mLevel.mGameFieldString = "";
        }

    } // End of startElement

    /**
     * Appends the text found inside the currently open Solution or GameField
     * element in the level.
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        Log.d(TAG, "characters");

        if (mInSolution) {
            String text = new StringBuilder().append(ch, start, length).toString();
            Log.d(TAG, "text = " + text);

            // SAX may deliver text in several chunks; each one is appended to the stored value.
            mLevel.mSolution += text;
        } else if (mInGameField) {
            String text = new StringBuilder().append(ch, start, length).toString();
            Log.d(TAG, "text = " + text);
            mLevel.mGameFieldString += text;
        }
    } // End of character()

    /**
     * Marks when a Solution or GameField element is left, so that text outside
     * of them is not stored.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        Log.d(TAG, "endElement " + localName);
        if (localName.equals(SOLUTION)) {
            mInSolution = false;
        } else if (localName.equals(GAME_FIELD)) {
            mInGameField = false;
        }
    }

    public Level getLevel() {
        return this.mLevel;
    }
}
