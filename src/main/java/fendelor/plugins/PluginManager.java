/*
 * Turns plugins on at start-up according to the application's support bitmask and a boolean
 * setting per plugin. init creates one PluginInitializer per candidate plugin. Its constructor
 * registers the setting "ext.<name>" with a default, calls the overriding init only when the
 * setting reads "true", and switches the setting off if that fails. initStatic uninitialises the
 * plugins and forgets the application.
 */
package fendelor.plugins;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.PhoneInfo;
import fendelor.plugins.FileSyncFtp.FileSyncFtp;
import fendelor.plugins.GroupControl.GroupControl;
import fendelor.plugins.KeyAssign.KeyAssign;
import fendelor.plugins.LicenseTest.LicenseTest;
import fendelor.plugins.LifeTracking.LifeTracking;
import fendelor.plugins.TrackSearch.TrackSearch;
import fendelor.plugins.TrackStatistic.TrackStatistic;
import fendelor.plugins.Waypoints.Waypoints;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;

public class PluginManager {

	public final static int	PLUGIN_KEYS 			= 0x0001;
	public final static int	PLUGIN_LIFETRACKING		= 0x0002;
	public final static int	PLUGIN_TRACKSEARCH		= 0x0004;
	public final static int	PLUGIN_TRACKSTATISTIC	= 0x0008;
	public final static int	PLUGIN_WAYPOINTS		= 0x0010;
	public final static int	PLUGIN_FILESYNC			= 0x0020;

	static IApplication mApp;
	
	/**
	 * Uses mApp before clearing it, so each uninit call still receives the current application.
	 */
	public static void initStatic() {
		KeyAssign.uninit(mApp);
		LifeTracking.uninit(mApp);
		TrackSearch.uninit(mApp);
		TrackStatistic.uninit(mApp);
		Waypoints.uninit(mApp);
		FileSyncFtp.uninit(mApp);
		GroupControl.uninit(mApp);
		LicenseTest.uninit(mApp);
		mApp = null;
	}

	public static void init(IApplication app) {
		
		mApp = app;

		// Each of the first five plugins is offered only when its bit is set, so 0x0005 selects
		// KeyAssign and TrackSearch. The last three are offered regardless of the bitmask.
		int plugins = app.getPluginSupport();

		if ((plugins & PLUGIN_KEYS) != 0)
			new PluginInitializer(KeyAssign.getPluginName(), true)
			{
				@Override
				public void init() throws Exception {
					KeyAssign.init(mApp);
				}
			};

		if ((plugins & PLUGIN_LIFETRACKING) != 0)
			new PluginInitializer(LifeTracking.getPluginName(), true)
			{
				@Override
				public void init() throws Exception {
					LifeTracking.init(mApp);
				}
			};

		// Enabled by default only on touch screens.
		if ((plugins & PLUGIN_TRACKSEARCH) != 0)
			new PluginInitializer(TrackSearch.getPluginName(), Application.isTouchSrceen())
			{
				@Override
				public void init() throws Exception {
					TrackSearch.init(mApp);
				}
			};

		if ((plugins & PLUGIN_TRACKSTATISTIC) != 0)
			new PluginInitializer(TrackStatistic.getPluginName(), true)
			{
				@Override
				public void init() throws Exception {
					TrackStatistic.init(mApp);
				}
			};

		if ((plugins & PLUGIN_WAYPOINTS) != 0)
			new PluginInitializer(Waypoints.getPluginName(), true)
			{
				@Override
				public void init() throws Exception {
					Waypoints.init(mApp);
				}
			};

		// Its default setting comes from PhoneInfo.isVendor(9).
		new PluginInitializer(FileSyncFtp.getPluginName(), PhoneInfo.isVendor(9))
		{
			@Override
			public void init() throws Exception {
				FileSyncFtp.init(mApp);
			}
		};

		// Off by default like FileSyncFtp; Settings -> Plugins switches them on.
		new PluginInitializer(GroupControl.getPluginName(), false)
		{
			@Override
			public void init() throws Exception {
				GroupControl.init(mApp);
			}
		};

		new PluginInitializer(LicenseTest.getPluginName(), false)
		{
			@Override
			public void init() throws Exception {
				LicenseTest.init(mApp);
			}
		};
	}
	
	/**
	 * All the work happens in the constructor, which calls the overridable init; the anonymous
	 * subclasses only read the static mApp, which is already set by then.
	 */
	public static class PluginInitializer {
		public PluginInitializer(String name, boolean defaultValue) {
			String prop_name = "ext." + name;
			try {
				// Registered as a boolean in the plugin group, labelled with the plugin name; it
				// cannot be deleted and needs a restart to take effect.
				PropertyManagerMe.getInstance().setPropertyTypeInfo(prop_name, defaultValue ? "true" : "false", new PropertyTypeInfo(PropertyTypeInfo.GRP_PLUGIN, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART, name, "Plugin ein- ausschalten"));
				// Compared against "true", so any other stored value leaves the plugin off.
				if (PropertyManagerMe.getInstance().getProperty(prop_name).equals("true"))
					init();
			} catch (Exception ex) {
				// Failures in registration or in init are logged and the setting is turned off, so
				// the plugin stays off on later starts; errors while saving that setting are
				// ignored.
				Log.logError("Fehler beim Initialisieren des Plugins \"" + name + "\"\nPlugin wurde deaktiviert!", ex);
				try {
					PropertyManagerMe.getInstance().setProperty(prop_name, "false");
				} catch (Exception ex2) {}
			}
		}
		/**
		 * Does nothing unless overridden, so a bare initializer only registers the setting.
		 */
		public void init() throws Exception {}
	} 
}
