package org.alreno.lightson;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class XmlFileCreator implements XMLTags {
  private static final String TAG = "XMLFile";
  static Level mLevel; 

  /**
   * Returns null if the file cannot be opened or parsed; the error is only printed.
   */
  public static Level loadLevelFromXML(String fileName) {
	Level l = null;
	InputStream fin = null;
	try {
	  SAXParserFactory spf = SAXParserFactory.newInstance();
	  spf.setNamespaceAware(true);
	  SAXParser sp = spf.newSAXParser();
	  XMLReader xr = sp.getXMLReader();
	  LevelXmlParser xp = new LevelXmlParser();
	  xr.setContentHandler(xp);
	  fin = new FileInputStream(fileName);
	  xr.parse(new InputSource(new BufferedInputStream(fin)));
	  // The parsed level is also kept in the static mLevel.
	  mLevel = xp.getLevel();
	  l = mLevel;
	} catch (Exception e) {
	  e.printStackTrace();
	} finally {
	  try { if (fin != null) fin.close(); } catch (IOException e) {}
	}
	
	return l;
  }
  
  /**
   * Each level name has its own folder of numbered files. A new layout is written as the next free
   * number. A layout that already exists is overwritten only when the new solution string is
   * shorter; otherwise nothing is written.
   */
  public static void exportLevelToXML(Context context, String lvlName, String solution, String gameField) {
	File p = new File(Environment.getExternalStorageDirectory() + LEVELS_DIR + "/" + lvlName);
	p.mkdirs();

	int fileNumber;
	String[] files = p.list();
	
	if (files == null) {
	  fileNumber = 0;
	} else {
	  // Number of files found, so with 0.xml and 1.xml present the new file is 2.xml.
	  fileNumber = files.length;
	  for (int i=0; i<files.length; i++) {
		Level l = XmlFileCreator.loadLevelFromXML(p.getAbsolutePath() + "/" + files[i]);
		
		// A file that does not load as a level is passed over.
		if (l == null || l.mGameFieldString == null) {
		  continue;
		}
		String gf = l.mGameFieldString;

		if (gf.equals(gameField) ) {
		  // This configuration already exists, check if it has a better solution
		  if (l.mSolution.length() > solution.length() ) {
			Toast.makeText(context,"found a better solution",Toast.LENGTH_SHORT).show();
			fileNumber = Integer.parseInt(files[i].replace(".xml", ""));
			break;  // The existing file will be overwritten
		  } else {
			Toast.makeText(context,"Level already exists",Toast.LENGTH_SHORT).show();
			return;  // This is an inferior solution, throw it out
		  }
		}
	  }
	}
	
	// createNewFile and opening the stream only log on failure; if the stream is null the
	// serializer call below throws and the error is logged.
	File newxmlfile = new File(p,"/" + fileNumber + ".xml");
	try{
	  newxmlfile.createNewFile();
	}catch(IOException e){
	  Log.e("IOException", "exception in createNewFile() method: " + e.getMessage());
	}
	//we have to bind the new file with a FileOutputStream
	FileOutputStream fileos = null;        
	try{
	  fileos = new FileOutputStream(newxmlfile);
	}catch(FileNotFoundException e){
	  Log.e("FileNotFoundException", "can't create FileOutputStream");
	}
	//we create a XmlSerializer in order to write xml data
	XmlSerializer serializer = Xml.newSerializer();
	try {
	  //we set the FileOutputStream as output for the serializer, using UTF-8 encoding
	  serializer.setOutput(fileos, "UTF-8");
	  //Write <?xml version="1.0" encoding="UTF-8"?>
	  serializer.startDocument(null, true);
	  //set indentation option
	  serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	  //start the root tag
	  serializer.startTag(null, LIGHTS_ON);
	  // Tag order is Level, Solution, GameField inside the LightsOn root.
	  serializer.startTag(null, LEVEL);
	  serializer.text(lvlName);
	  serializer.endTag(null, LEVEL);
	  serializer.startTag(null, SOLUTION);
	  serializer.text(solution);
	  serializer.endTag(null, SOLUTION);
	  serializer.startTag(null, GAME_FIELD);
	  serializer.text(gameField);
	  serializer.endTag(null, GAME_FIELD);
	  serializer.endTag(null, LIGHTS_ON);
	  serializer.endDocument();
	  //write xml data into the FileOutputStream
	  serializer.flush();
	}catch (Exception e) {
	  Log.e("Exception","error occurred while creating xml file");
	} finally {
	  //finally we close the file stream
	  try { if (fileos != null) fileos.close(); } catch (IOException e) {}
	}
  }
}
