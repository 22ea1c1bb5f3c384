/*
 * Adds a "LicenseTest" item to the track menu; selecting it asks LicenseManager to run its
 * license-request UI for one content id. init stores the application and the single instance,
 * registers the menu item with the mLicenseTest string as context, and adds the instance as
 * application listener; uninit clears both statics.
 */
package fendelor.plugins.LicenseTest;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IApplicationCallback;
import fendelor.apps.common.IMenuCallback;
import fendelor.license.LicenseManager;
import fendelor.util.Log;
import fendelor.util.StringHelper;

public class LicenseTest implements IMenuCallback,IApplicationCallback
{  private final static int MENU_ID_START=1;		
	static IApplication mApp;
	private static LicenseTest mInst;
	private final static String mLicenseTest="LicenseTest";
	
	public static String getPluginName()
	{ return "LicenseTest";  	
	}
	public static void init(final IApplication a_app) throws Exception
	{  mApp=a_app;
   	   mInst=new LicenseTest();
   	   
	   // The context object is the same constant later matched by reference in onMenuItemSelected.
	   mApp.getTrackMenu().addMenuItem("LicenseTest",null,mInst,mLicenseTest);

	   Application.addApplicationListener(mInst);		
	}
	public static void uninit(final IApplication a_app)
	{  mApp=null;
	   mInst=null;
	}
	private LicenseTest() throws Exception
	{
	}
	private static String getPluginDir() throws Exception
	{  return StringHelper.ensureSlashAtTheEnd(mApp.getDirectory("app"));
	}	
	/**
	 * Every change reason is ignored.
	 */
	public void onApplicationChanged(int reason, Object context) 
	{  switch (reason)
	   {  default: return;
	   }
    }
	/**
	 * Failures are printed and logged here, so the caller's catch does not see them.
	 */
	private void DialogTest()
	{  try
	   {  LicenseManager.me().requestLicenseForContentUi(LicenseManager.ContentIdTourenService);
	   }catch(final Exception e)
	   {  e.printStackTrace();	  
	      Log.logError("DialogTest failed!",e);
	   }
	}
	/**
	 * Reference comparison works because init registered this exact constant as the context.
	 */
	public void onMenuItemSelected(Object context) 
	{  if (context==mLicenseTest)
       {  try
   	      {  
   	    	 System.out.println("LicenseTest");
   	    	 
   	    	 DialogTest();
   	      }catch(Exception e)
   	      {  Log.logErrorNoUi("LicenseTest.onMenuItemSelected",e);   		  
   	   	  }   	
   	   }   	
	}
	public String toString() 
	{ return mLicenseTest;
	}
	/**
	 * Any object whose toString is "LicenseTest" counts as equal.
	 */
	public boolean equals(Object obj) 
	{ return obj!=null?toString().equals(obj.toString()):false;
	}	
}
