/*
 * Resolves named storage directories for the navigation browser app. The superclass, built on the
 * "navbr" app name and the shared property manager, is asked first. Only when it returns null does
 * getDirectory map one of six fixed names to a subdirectory of the app directory through
 * getXxxDirectory.
 */
package fendelor.apps.navBrowser;

import fendelor.apps.common.PhoneInfo;
import fendelor.util.DirectoryManager;
import fendelor.util.PropertyManagerMe;
import fendelor.util.WmException;

public class NavBrowserDirectoryManager extends DirectoryManager
{
	public static final int AUTO_CONST_3 = 166707605;
	
	public static final String DIR_APP         = "app";
	public static final String DIR_APP_NAME    = "navbr";
	public static final String DIR_MAPS        = "maps";
	public static final String DIR_ATLAS       = "atlas";
	public static final String DIR_TRACKS      = "tracks";
	public static final String DIR_NMS         = "nms";
	public static final String DIR_TOUR        = "touren";
	public static final String DIR_POIS        = "pois";

	public NavBrowserDirectoryManager() throws Exception
	{
		super( DIR_APP_NAME, PropertyManagerMe.getInstance() );
	}

	@Override
	public String getDirectory( String directory_name ) throws Exception
	{
		String ret;
		
		// The superclass lookup takes precedence: a non-null result is returned unchanged, so the
		// six names below are resolved here only when the superclass has nothing for them.
		ret = super.getDirectory( directory_name );
		
		if( ret == null )
		{
			if( directory_name.equals( DIR_MAPS ) )
			{
				// Vendor 2 gets a hidden maps directory
				boolean hidden = PhoneInfo.isVendor( 2 );
				
				// The trailing hidden flag is the only difference from the other five branches.
				ret = getXxxDirectory( DIR_MAPS, getAppDirectory(), DIR_MAPS, false, hidden );
			}
			else
			if( directory_name.equals( DIR_ATLAS ) )
			{
				ret = getXxxDirectory( DIR_ATLAS, getAppDirectory(), DIR_ATLAS, false );
			}
			else
			if( directory_name.equals( DIR_TRACKS ) )
			{
				ret = getXxxDirectory( DIR_TRACKS, getAppDirectory(), DIR_TRACKS, false );
			}
			else
			if( directory_name.equals( DIR_NMS ) )
			{
				ret = getXxxDirectory( DIR_NMS, getAppDirectory(), DIR_NMS, false );
			}
			else
			if( directory_name.equals( DIR_TOUR ) )
			{
				ret = getXxxDirectory( DIR_TOUR, getAppDirectory(), DIR_TOUR, false );
			}
			else
			if( directory_name.equals( DIR_POIS ) )
			{
				ret = getXxxDirectory( DIR_POIS, getAppDirectory(), DIR_POIS, false );
			}
			else
			{
				// Any name outside the six constants ends here with an exception rather than a
				// null result.
				throw new WmException( "0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!", directory_name );
			}
		}
				
		return ret;
	}
}
