/*
 * Holds the level XML element names and the external-storage folder for level files.
 */
package org.alreno.lightson;

public interface XMLTags {
	  String LEVEL = "Level";
	  String GAME_FIELD = "GameField";
	  String SOLUTION = "Solution";
	  String LIGHTS_ON = "LightsOn";
	  String LEVELS_DIR = "/org.alreno.lightson";
}
