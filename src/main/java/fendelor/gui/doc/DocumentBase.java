/*
 * Holds document constants and a static menu callback. fireCommand turns a command string either
 * into a call to the registered callback or into a platform request for web and phone links.
 */
package fendelor.gui.doc;

import fendelor.apps.common.Application;
import fendelor.apps.common.IMenuCallback;
import fendelor.util.Log;

public class DocumentBase {
	public static final String OVERVIEW = "OVERVIEW";
	public static final int SIZE_MODE_FULL_SIZE = 0;		// Platz aus "rechte Spalte" nehmen
	public static final int SIZE_MODE_HALF_SIZE_TOP = 1; 	// Obere Bildschrimhälfte
	public static final int SIZE_MODE_HALF_SIZE_BOTTOM = 2;	// Untere Bildschrimhälfte
	
	static IMenuCallback mDocListCallback;
	static Integer mDocListCallbackId;
	
	public static void setCallback(IMenuCallback cb, Integer id) {
		mDocListCallback = cb;
		mDocListCallbackId = id;
	}
	
	/**
	 * OVERVIEW matches in any letter case and returns true even with no callback registered. A
	 * failed platform request is logged and the method returns false.
	 */
	public static boolean fireCommand(String c) {
		if (OVERVIEW.equalsIgnoreCase(c)) {
			if (mDocListCallback != null) {
				mDocListCallback.onMenuItemSelected(mDocListCallbackId);
			}
			return true;
		}
		if (c.startsWith("http://") || c.startsWith("tel:")) {
			try {
				Application.getInstance().getMidlet().platformRequest(c);
				return true;
			} catch (Exception e) {
				Log.logErrorNoUi("Starting Url " + c, e);
			}
		}
		return false;
	}
	
}
