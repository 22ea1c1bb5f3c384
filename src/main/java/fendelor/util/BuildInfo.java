/*
 * Holds fixed build metadata and builds version, info and properties strings whose edition label
 * depends on LicenseManager; hasExpired compares the current clock with a fixed expiration Date.
 */
package fendelor.util;

import java.util.Date;

import fendelor.gui.AlertBox;
import fendelor.license.LicenseManager;

public class BuildInfo
{

	public static final String BUILD_VERSION = "1.3.0";

	public static final String BUILD_DATE = "18:21 MEZ 14 Dez 2012";

	public static final String JAVA_VERSION = "10";

	public static final String LANGUAGE = "German";
	
	public static final String ENABLE_VOTING = "@VOTING_VERSION@";
	
	public static final int AUTO_CONST_1 = 724163050;

	/**
	 * Month is zero-based as in Calendar, so 4 selects the fifth month. The Date is built in the
	 * default time zone when the class loads.
	 */
	public static Date mExpirationDate = DateHelper.createDate(2016, 4, 1, 23, 59, 0, 0);

	public static String getInfo()
	{
		String s = "expiration date: " + mExpirationDate;
		if (LicenseManager.me().isApemapLicense())
		{
		}
		
		// The edition label and memory figures are read at call time, and the memory values are in
		// bytes.
		return 
				"version: " + BUILD_VERSION + " (" +
				(LicenseManager.me().isApemapLicense() ? "Voll Version" : "Standard Version") +
				")\nlanguage: " + LANGUAGE +
				"\nbuild time: " + BUILD_DATE +
				"\njava version: " + JAVA_VERSION
				+ "\nfree memory: " + Runtime.getRuntime().freeMemory()
				+ "\ntotal memory: " + Runtime.getRuntime().totalMemory()
				;
	}

	public static String getVersionsInfo()
	{
		return (LicenseManager.me().isApemapLicense() ? "ape@map VV" : "ape@map SV") + BUILD_VERSION;
	}

	public static boolean hasExpired()
	{
		Date now = new Date();

		// Strictly later: at the exact expiration millisecond the build still counts as valid.
		if (now.getTime() > mExpirationDate.getTime())
			return true;
		return false;
	}

	/**
	 * Returns the build information in java.util.Properties format.
	 *
	 * @return String (line format: key=value followed by "\n")
	 */
	public static String getInfoProperties()
	{
		return getInfoProperties("\n");
	}

	/**
	 * Returns the build information in java.util.Properties format.
	 *
	 * @return String (line format: key=value followed by sep)
	 */
	public static String getInfoProperties(String sep)
	{
		// Every entry, including the last, is followed by sep, so three entries yield three
		// separators.
		StringBuffer sb = new StringBuffer();

		sb.append("apemap_version=");
		sb.append(BUILD_VERSION);
		sb.append(sep);
		sb.append("apemap_language=");
		sb.append(LANGUAGE);
		sb.append(sep);
		sb.append("apemap_build_time=");
		sb.append(BUILD_DATE);
		sb.append(sep);
		return sb.toString();
	}

	public static void about()
	{
		// Credits plus the getInfo text are shown in an info AlertBox.
		String str = "(c) Example Software, all rights reserved\n"
				+ "3D-Programming: Alex Sample"
				+ "\n\n"
				+ BuildInfo.getInfo();

		AlertBox.showInfo("Ape@map Info", str);
	}
}
