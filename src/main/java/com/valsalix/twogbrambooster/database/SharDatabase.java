/*
 * Keeps four app settings (ad removal, first run, total memory text and rate-button click) in one
 * private SharedPreferences file named by GlobalVariables.strShareDataName. All members are static
 * and share one preferences handle and one Editor, so openDataBase must run before any getter or
 * setter; both activities shown call it in onCreate. Getters fall back to false or an empty string
 * for missing keys, and each setter commits synchronously.
 */
package com.valsalix.twogbrambooster.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valsalix.twogbrambooster.utility.GlobalVariables;

public class SharDatabase {
	private static SharedPreferences ShPre;
	private static Editor PreEditor;
	public static void openDataBase(Context consContext) {
		ShPre = consContext.getSharedPreferences(GlobalVariables.strShareDataName, Context.MODE_PRIVATE);
		PreEditor = ShPre.edit();
		SharDatabase.setPreferences(ShPre, PreEditor);
	}
	
	/**
	 * Replaces both static handles that every getter and setter below reads through.
	 */
	public static void setPreferences(SharedPreferences ShPre, Editor PreEditor) {
		SharDatabase.ShPre = ShPre;
		SharDatabase.PreEditor = PreEditor;
	}
	
	/**
	 * Creates a data base where we can store values
	 */
	public static void createDataBase() {
		// Writes the defaults for all four keys and overwrites stored values, so a stored true for
		// IS_AD_REMOVED becomes false after this call.
		SharDatabase.PreEditor.putBoolean("IS_AD_REMOVED", false);
		PreEditor.putBoolean("FIRST_RUN", false);
		PreEditor.putString("TOTAL_MEMORY", "");
		PreEditor.putBoolean("RATE_BUTTON_CLICK", false);
		
		SharDatabase.PreEditor.commit();
	}
	public static boolean isAdRemoved(){
		// A missing key reads as false, so ads count as shown until setAdRemoved(true) has been
		// committed.
		boolean IsAdRemoved = SharDatabase.ShPre.getBoolean("IS_AD_REMOVED", false);		
		return IsAdRemoved;
	}
	public static void setAdRemoved(boolean AdRemoved) {
		SharDatabase.PreEditor.putBoolean("IS_AD_REMOVED", AdRemoved);
		SharDatabase.PreEditor.commit();
	}
	public static boolean getFirstRun() {
		boolean bFirstRun = SharDatabase.ShPre.getBoolean("FIRST_RUN", false);
		return bFirstRun;
	}
	public static void setFirstRun(boolean FirstRun) {
		SharDatabase.PreEditor.putBoolean("FIRST_RUN", FirstRun);
		SharDatabase.PreEditor.commit();
	}
	public static String GetTotalMemory(){
		String strTotalMemory = SharDatabase.ShPre.getString("TOTAL_MEMORY", "");
		return strTotalMemory;
	}
	public static void SetTotalMemory(String TotalMemory) {
		SharDatabase.PreEditor.putString("TOTAL_MEMORY", TotalMemory);
		SharDatabase.PreEditor.commit();
	}
	public static boolean getRateButtonClick(){
		boolean blnRateButtonClick = SharDatabase.ShPre.getBoolean("RATE_BUTTON_CLICK", false);
		return blnRateButtonClick;
	}
	public static void setRateButtonClick(boolean blnRateButtonClick) {
		SharDatabase.PreEditor.putBoolean("RATE_BUTTON_CLICK", blnRateButtonClick);
		SharDatabase.PreEditor.commit();
	}
	
	
}
