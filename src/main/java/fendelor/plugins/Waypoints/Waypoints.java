/*
 * Hooks the waypoint features into the application. init stores the application, creates the
 * single instance, declares the search-radius property, adds an "add waypoint" entry and a
 * "waypoint list" entry to the waypoint menu, and subscribes to application changes. The menu
 * calls onMenuItemSelected with the reference string given at registration. That call either opens
 * a new WaypointList or starts the add dialog, with this instance as the completion callback; its
 * run() repaints the map. init must run before any menu callback, because those callbacks read
 * mApp.
 */
package fendelor.plugins.Waypoints;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IApplicationCallback;
import fendelor.apps.common.IMenuCallback;
import fendelor.lang.StringTable;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;
import fendelor.util.StringHelper;

public class Waypoints implements IMenuCallback, IApplicationCallback,
		Runnable
{

	private static final int MENU_ID_START = 1;

	public static String getPluginName()
	{
		return "Wegpunkte";
	}

	/**
	 * Shared with the menu callbacks; null after uninit.
	 */
	static IApplication mApp;

	private static Waypoints mInst;

	/**
	 * Property keys and integer choice values for the plugin settings; init registers only the
	 * search mode.
	 */
	static final String PROPERTY_SEARCH_MODE = "waypoints.searchmode";

	public final static int mWaypoints_SearchMode_Off = 0;

	public final static int mWaypoints_SearchMode_TrackOnly = 1;

	public final static int mWaypoints_SearchMode_10km = 2;

	public final static int mWaypoints_SearchMode_20km = 3;

	public final static int mWaypoints_SearchMode_50km = 4;

	static final String PROPERTY_AUTO_CLOSE_MODE = "waypoints.autoclosemode";

	public final static int mWaypoints_AutoCloseMode_Off = 0;

	public final static int mWaypoints_AutoCloseMode_5s = 1;

	public final static int mWaypoints_AutoCloseMode_10s = 2;

	public final static int mWaypoints_AutoCloseMode_30s = 3;

	public final static int mWaypoints_AutoCloseMode_60s = 4;

	static final String PROPERTY_AUTO_POPUP_MODE = "waypoints.autopopupmode";

	public final static int mWaypoints_AutoPopupMode_Off = 0;

	public final static int mWaypoints_AutoPopupMode_NaviPoints = 1;

	public final static int mWaypoints_AutoPopupMode_Always = 2;

	static final String PROPERTY_AUTO_POPUP_DISTANCE = "waypoints.autopopupdistance";

	public final static int mWaypoints_AutoPopupDistance_10m = 0;

	public final static int mWaypoints_AutoPopupDistance_50m = 1;

	public final static int mWaypoints_AutoPopupDistance_100m = 2;

	public final static int mWaypoints_AutoPopupDistance_500m = 3;

	public final static int mWaypoints_AutoPopupDistance_1km = 4;

	private Waypoints() throws Exception
	{
	}


	public static void init(IApplication app) throws Exception
	{
		mApp = app;
		mInst = new Waypoints();
		// The default "2" equals mWaypoints_SearchMode_10km; the allowed values come from the
		// choice validator built on StringTable.mWaypoints_SearchMode_Values.
		PropertyManagerMe
				.getInstance()
				.setPropertyTypeInfo(
						(PROPERTY_SEARCH_MODE),
						String.valueOf((2)),
						new PropertyTypeInfo(
								PropertyTypeInfo.GRP_WAYPOINT,
								PropertyTypeInfo.TYPE_INTEGER,
								PropertyTypeInfo.FLAG_NO_DELETE,
								("Suchumkreis"),
								("Suchumkreis für Wegpunkte (aus dem globalen Wegpunkt Speicher). Bei \"nur vom Track\" werden keine Punkte des globalen Wegpunktspeichers abgefragt. Bei großen Umkreisen kann dieser Wert die Performance negativ beeinflussen."),
								new PropertyValidatorChoice(
										(StringTable.mWaypoints_SearchMode_Values))));

		// The last argument is the reference later handed back to onMenuItemSelected.
		mApp.getWpMenu().addMenuItem("Wegpunkt hinzufügen", "add.png", mInst,
				"Wegpunkt hinzufügen");
		mApp.getWpMenu()
				.addMenuItem("Wegpunkte", "wp_list.png", mInst, "Wegpunkte");

		mApp.getWpMenu().updateItems();
		Application.addApplicationListener(mInst);
	}


	public static void uninit(IApplication app)
	{
		mApp = null;
		mInst = null;
	}


	private static String getPluginDir() throws Exception
	{
		return (StringHelper
				.ensureSlashAtTheEnd(mApp.getDirectory("app")));
	}


	/**
	 * Every change falls to the default branch and is ignored.
	 */
	public void onApplicationChanged(int typeOfChange, Object param)
	{
		switch (typeOfChange)
		{
		default:
		{
			break;
		}
		}
	}


	/**
	 * Runs as the completion callback of the add dialog and repaints the map only if one exists.
	 */
	public void run()
	{
		if (Application.getInstance().getMap() != null)
			Application.getInstance().getMap().repaintApp();
	}


	public void onMenuItemSelected(Object ref)
	{
		// The reference test matches because init registered these same string literals, and equal
		// literals are one interned instance in Java.
		if (ref == "Wegpunkte")
		{
			try
			{
				// Each selection builds a fresh list, which fills itself in its constructor.
				WaypointList wpx = new WaypointList(mApp);
				wpx.showDisplayable();
			}
			catch (Exception e)
			{
				Log.logErrorNoUi("Waypoints.onMenuItemSelected", e);
			}
		}
		else if (ref == "Wegpunkt hinzufügen")
		{
			Application.getInstance().getPois().addPoiGui(this);
		}
	}


	/**
	 * equals relies on this name.
	 */
	public String toString()
	{
		return getPluginName();
	}


	// Two plugins are equal when their names are equal.
	public boolean equals(Object obj)
	{
		if (obj != null)
		{
			return toString().equals(obj.toString());
		}
		return false;
	}

}
