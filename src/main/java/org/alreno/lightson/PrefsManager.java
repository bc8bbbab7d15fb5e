package org.alreno.lightson;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Static helpers over SharedPreferences; every write goes through commit(), so it is stored before
 * the call returns.
 */
public class PrefsManager
 {
	 /**
	  * The file name and MASTER_LVL_KEY are the same string, so setMasterLevel and
	  * setUnlockForStage use one preference file.
	  */
	 private static final String PREFS_NAME = "Level Manager";
	
	 private static final String MASTER_LVL_KEY = "Level Manager";
     private static final String SOLUTION_COMPLETE_LEVEL_KEY ="Solution_Level_Key";
     private static final String TIME_KEY ="Solution_Time_Key";
     public enum SolutionState {NOT_ALLOWED, ALLOWED_FOR_LEVEL, ALLOWED}
     
     public static void setLastSolutionTime(Context pContext, String pLevel) {
    	 //Get our shared preference references from android
         SharedPreferences lockPrefs = pContext.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
         final SharedPreferences.Editor  editor = lockPrefs.edit();
         //Set the last lock time to now and the level key to the level for which we just solved
         editor.putLong(TIME_KEY, (new Date()).getTime());
         editor.putString(SOLUTION_COMPLETE_LEVEL_KEY, pLevel);
         editor.commit();
     }

     /**
      * Stored time 0 means no solution has been recorded, which returns ALLOWED. If pTime ms have
      * passed since then, ALLOWED; otherwise ALLOWED_FOR_LEVEL only when the stored level equals
      * pLevel.
      */
     public static SolutionState getLastSolutionAllowed(Context pContext, long pTime, String pLevel) {
     // Get our shared preference references from android
     final SharedPreferences lockPrefs = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
     //Check for current time
     final long currentTime = (new Date()).getTime();
     //Check for last solution time
     final long lastSolution = lockPrefs.getLong(TIME_KEY, 0);
     if(lastSolution>0)
     {
     //Check how much time has elapsed since the last solution and whether it is more
     //than pTime.
	     if((currentTime-lastSolution)>pTime) 
	     {
		     return SolutionState.ALLOWED;
	     } 
	     //Lastly, check whether the stored level key matches the given level
	     else if(lockPrefs.getString(SOLUTION_COMPLETE_LEVEL_KEY, pLevel).equals(pLevel)) 
	     {
		     return SolutionState.ALLOWED_FOR_LEVEL;
	     } 
	     //IF we are here then we are not allowed to do it.
	     else {return SolutionState.NOT_ALLOWED;} 
       } else { return SolutionState.ALLOWED;}//Else clause for if (LastSolution>0)
     }
     
     public static void setMasterLevel(Context pContext, int pMasterLevel) {
    	 //Get our shared preference references from android
         SharedPreferences lockPrefs = pContext.getSharedPreferences(MASTER_LVL_KEY, Context.MODE_PRIVATE);
         final SharedPreferences.Editor  editor = lockPrefs.edit();
         editor.putInt(MASTER_LVL_KEY, pMasterLevel);
         editor.commit();
     }
     
     /**
      * Returns the stored master level, or pMasterLevel when none is stored.
      */
     public static int getMasterLevel(Context pContext, int pMasterLevel) {
    	 //Get our shared preference references from android
         SharedPreferences lockPrefs = pContext.getSharedPreferences(MASTER_LVL_KEY, Context.MODE_PRIVATE);
         return lockPrefs.getInt(MASTER_LVL_KEY, pMasterLevel);
     }
     
     
     /**
      * Stage unlocks never go down: a stored value is replaced only by one equal to or greater
      * than it. With nothing stored the default is -1, so any pLock of -1 or more is written.
      */
     public static void setUnlockForStage(Context pContext, Integer pMasterLevel, int pLock) {
    	 //Get our shared preference references from android
         SharedPreferences lockPrefs = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
         int lock = lockPrefs.getInt(pMasterLevel.toString(), -1);
         if (pLock >= lock) {
        	 final SharedPreferences.Editor  editor = lockPrefs.edit();
        	 editor.putInt(pMasterLevel.toString(), pLock);
        	 editor.commit();
         }
     }

     /**
      * Stage 1 defaults to 0 and every other stage to -1 when nothing is stored, so only stage 1
      * starts open.
      */
     public static int getUnlockForStage(Context pContext, Integer pMasterLevel) {
     // Get our shared preference references from android
     final SharedPreferences lockPrefs = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
     if (pMasterLevel == 1) {
    	 return lockPrefs.getInt(pMasterLevel.toString(), 0);
     } else
    	 return lockPrefs.getInt(pMasterLevel.toString(), -1);
     }
 }
