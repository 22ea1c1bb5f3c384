/*
 * Collects device and build details as key=value pairs and publishes them either as one string or
 * as a navbr.info file in the app directory. The constructor loads the device id into a static
 * field that the private save(writer, separator) reads, so every path builds an instance before
 * writing. The string form joins pairs with "@" and the file form with newlines. The file is
 * rewritten only when its recorded format version differs from NAVBR_INFO_VERSION or the file is
 * gone.
 */
package fendelor.apps.navBrowser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

import onyx.platform.Platform;

import fendelor.apps.common.Application;
import fendelor.apps.common.ApplicationKey;
import fendelor.io.BufferedReader;
import fendelor.io.FileIo;
import fendelor.util.BuildInfo;
import fendelor.util.DirectoryManager;
import fendelor.util.PropertyManagerMe;
import fendelor.util.StringHelper;

public class NavBrowserInfoPublisher
{
	public static final int AUTO_CONST_2 = 1826578999;

	/**
	 * This is stored in a property after each file write, so raising the number makes save()
	 * rewrite navbr.info once on every installation.
	 */
	private static final int NAVBR_INFO_VERSION = 6;

	private static final String PROPERTY_INSTALLATION_ID = "id653",
	                            PROPERTY_NAVBR_INFO_VERSION = "navbr.info version";

	private static byte[] mDeviceId;

	private String[] mPropertyNames =
	{
		// Platform
		"microedition.platform"
	};

	public static void resetInstallationId() throws Exception
	{
		Random random;
		int val;

		random = new Random();

		val = random.nextInt();

		PropertyManagerMe.getInstance().setProperty( PROPERTY_INSTALLATION_ID, Integer.toString( val ) );
	}

	public static int getInstallationId() throws Exception
	{
		int ret;

		ret = PropertyManagerMe.getInstance().getPropertyInt( PROPERTY_INSTALLATION_ID );

		// Zero is taken as no id yet, so a new random value is stored and then read back.
		if( ret == 0 )
		{
			resetInstallationId();

			ret = PropertyManagerMe.getInstance().getPropertyInt( PROPERTY_INSTALLATION_ID );
		}

		return ret;
	}

	public static String getApplicationId()
	{
		Object o;
		String s;
		InputStream in;

		o = new Object();

		in = o.getClass().getResourceAsStream( "/patch.txt" );

		if( in == null )
		{
			s = "";
		}
		else
		{
			try
			{
				BufferedReader rd;

				rd = new BufferedReader( in );

				s = rd.readLine();

				rd.close();
			}
			catch( Exception e )
			{
				s = "";
			}
		}

		return s;
	}

	private NavBrowserInfoPublisher() throws Exception
	{
		// The field is static, so each new instance overwrites the value seen by all instances.
		mDeviceId = ApplicationKey.getDeviceId();
	}

	private void save( OutputStreamWriter osw, String sep ) throws Exception
	{
		int i;

		osw.write( "deviceid=" );
		osw.write( StringHelper.bytes2hex( mDeviceId ) );
		osw.write( sep );
		osw.write( "restriction_max_map_width=" );
		osw.write( "0" );
		osw.write( sep );
		osw.write( "restriction_max_map_height=" );
		osw.write( "0" );
		osw.write( sep );
		osw.write( "applicationid=" );
		osw.write( getApplicationId() );
		osw.write( sep );

		osw.write( BuildInfo.getInfoProperties( sep ) );

		try
		{
			for( i = 0 ; i < mPropertyNames.length ; i++ )
			{
				String propname,
				       propvalue;

				propname  = mPropertyNames[ i ];
				propvalue = Platform.getProperty( propname );

				osw.write( propname + "=" + propvalue + sep );
			}
		}
		catch( Exception e )
		{
			throw e;
		}
	}

	public static String getNavbrInfoString() throws Exception
	{
		ByteArrayOutputStream ostr;
		OutputStreamWriter osw;

		ostr = new ByteArrayOutputStream();

		osw = new OutputStreamWriter( ostr );

		// Output reads like
		// deviceid=<hex>@restriction_max_map_width=0@restriction_max_map_height=0@applicationid=...,
		// with a trailing @ after the last platform property.
		new NavBrowserInfoPublisher().save( osw, "@" );

		// Flushing pushes the writer's buffered characters into ostr; without it, toByteArray
		// could return a short or empty array.
		osw.flush();

		return new String( ostr.toByteArray() );
	}

	public void save() throws Exception
	{
		int devinfo_version;
		String app_dir,
		       navbr_info_file;

		app_dir = Application.getInstance().getDirectory( NavBrowserDirectoryManager.DIR_APP );

		navbr_info_file = app_dir + "navbr.info";

		devinfo_version = PropertyManagerMe.getInstance().getPropertyInt( PROPERTY_NAVBR_INFO_VERSION );

		// Rewrite the info file when its version changed or it is missing
		if( devinfo_version != NAVBR_INFO_VERSION || !DirectoryManager.doesFileExist( navbr_info_file ) )
		{
			new FileIo( navbr_info_file, 3 )
			{
				@Override
				protected void process( InputStream istream, OutputStream ostream, Object context ) throws Exception
				{
					OutputStreamWriter osw;

					osw = new OutputStreamWriter( ostream );

					// The qualifier calls the publisher's two-argument save rather than any save
					// inherited from FileIo.
					NavBrowserInfoPublisher.this.save( osw, "\n" );

					osw.flush();

					// The version is recorded only after the content is written, so a failure
					// while writing leaves the old version in place and the file is rewritten on
					// the next call.
					PropertyManagerMe.getInstance().setProperty( PROPERTY_NAVBR_INFO_VERSION, Integer.toString( NAVBR_INFO_VERSION ) );
				}
			}.process();
		}
	}

	public static void requestPublishInfo() throws Exception
	{
		NavBrowserInfoPublisher info;

		info = new NavBrowserInfoPublisher();

		info.save();
	}
}
