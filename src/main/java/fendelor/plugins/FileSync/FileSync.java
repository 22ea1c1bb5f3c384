/*
 * Plugin entry point that, once init has run, adds a "Sync mit PC" menu item and opens a
 * FileSyncDialog when that item is chosen. init stores the application and the single instance in
 * static fields, and uninit clears both.
 */
package fendelor.plugins.FileSync;

import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.PhoneInfo;
import fendelor.util.StringHelper;

public class FileSync implements IMenuCallback {
	
    static FileSync mThis;
    static IApplication mApp;

	private static final int CUR = 2;
	private static final int NEXT = 3;
	private static final int PREV = 1;

	private static final int MENU_ID_START = 1;
	private static final int MENU_ID_RES = 2;
    
	/**
	 * Read once from the phone info when the class is loaded.
	 */
	private static int DISP_LIST_SIZE = PhoneInfo.getPhone().mMaxListSize;

	public boolean mBusy;

	private FileSync() {
	}
	
	public static String getPluginName() {
		return "FileSync";
	}
    
    public static void init(IApplication app) throws Exception {

        mApp = app;
        mThis = new FileSync();

		mApp.getMenu().addMenuItem("Sync mit PC", "load.png", mThis, new java.lang.Integer(MENU_ID_START));
		mApp.getMenu().updateItems();
    }

    public static void uninit(IApplication app) {
    	mApp = null;
    	mThis = null;
    }

	private static String getAbsolutePathFromUrl(String url) throws Exception {
		String app_folder = mApp.getDirectory("app");
		if (url.startsWith("http://"))
			throw new RuntimeException("URL based: Not implemented!");
		else if (url.endsWith(".pk"))
			throw new RuntimeException("PK based: Not implemented!");
		else
			return StringHelper.ensureSlashAtTheEnd(app_folder) + url;		
	}
	

    @Override
    public void onMenuItemSelected(Object context) {
    	// The context is the Integer registered in init, and other objects are ignored; failures
    	// while opening the dialog are only printed.
    	if (context instanceof Integer) {
	    	int id = ((Integer)context).intValue();
	    	
	    	switch (id) {
	    		case MENU_ID_START: {
	    			try {
						FileSyncDialog dlg = new FileSyncDialog();
						dlg.show();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
		    		break;
	    		}
	    	}
    	}
    }

}
