/*
 * Acts as the navigation app's main MIDlet. It starts behind a splash screen, picks a storage
 * directory, shows the terms of use on a first run, and then builds the GUI layer, the map layers,
 * the location provider and the optional NMS manager. From then on it routes menu and app commands
 * to dialogs. It keeps one opened track, one named recording or an automatic trail ("spur"), and
 * it saves the last map, location, track and GPS state on pause and exit so they can be restored
 * at start. mMap always points at either mMap2D or mMap3D, and many inner classes reach this
 * instance through the static This. The startup order is createApp, the splash postInvoke,
 * checkApp, tryFirstStart, initDir and then initApp, which calls init.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.DisplayOptions;
import onyx.services.ServiceManager;

import fendelor.apps.common.AppCommandProxy;
import fendelor.apps.common.Application;
import fendelor.apps.common.IAppCommand;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IApplicationCallback;
import fendelor.apps.common.IGui;
import fendelor.apps.common.IMap;
import fendelor.apps.common.IMenu;
import fendelor.apps.common.INms;
import fendelor.apps.common.IPoi;
import fendelor.apps.common.IProvider;
import fendelor.apps.common.ITrack;
import fendelor.apps.common.IinfoPane;
import fendelor.apps.common.MenuItems;
import fendelor.apps.common.Permissions;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.common.SetLocationReason;
import fendelor.db.bptree.FileRecordStore;
import fendelor.gps.GpsManagementDialog;
import fendelor.gps.GpsReceiver;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.LogoCanvas;
import fendelor.gui.ProgressDlg;
import fendelor.gui.PropertyViewerMe;
import fendelor.gui.StartMenu;
import fendelor.gui.WmImageItem;
import fendelor.gui.WmMenuList;
import fendelor.gui.doc.Document;
import fendelor.io.BufferedReader;
import fendelor.io.FileIo;
import fendelor.io.HttpConnectionEx;
import fendelor.io.MemoryStatus;
import fendelor.io.NetContentLoader;
import fendelor.license.LicenseManager;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.location.LocationSearchDialog;
import fendelor.map.GuiLayer;
import fendelor.map.IMapLayer;
import fendelor.map.MapAtlas;
import fendelor.map.MapComponentAdapter;
import fendelor.map.MapDescriptor;
import fendelor.map.MapDescriptorBase;
import fendelor.map.MapLayer2D;
import fendelor.map.MapLayer2DBase;
import fendelor.map.MapLayer3D;
import fendelor.map.MapManagementDialog;
import fendelor.map.MapSymbols;
import fendelor.map.MapUtil;
import fendelor.nms.NMS;
import fendelor.nms.NmsAdrSearchDialog;
import fendelor.nms.NmsManagementDialog;
import fendelor.nms.NmsManager;
import fendelor.nms.NmsSendDialog;
import fendelor.plugins.PluginManager;
import fendelor.plugins.TrackSearch.TrackSearch;
import fendelor.poi.PoiProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.GraphCanvas;
import fendelor.track.Track;
import fendelor.track.TrackManagementDialog;
import fendelor.track.TrackPoint;
import fendelor.track.tour.TrackDB;
import fendelor.track.tour.TrackItem;
import fendelor.util.BuildInfo;
import fendelor.util.DirectoryManager;
import fendelor.util.Executor;
import fendelor.util.IPropertyListener;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;
import fendelor.util.UITask;
import fendelor.util.VectorNS;
import fendelor.util.Version;

public class NavBrowser extends MIDlet implements IApplication, ITrack, IAppCommand, IPropertyListener
{
	/**
	 * The running instance. The splash postInvoke and init set it, and initStatic clears it. Inner
	 * dialogs and listeners reach private fields through it, so it must be set before any of them
	 * run.
	 */
	public static NavBrowser This = null;

	/**
	 * Used by init when the midlet has no "SMS-Port" app property.
	 */
	private static final String NMS_DEFAULT_PORT = "7500";

	/**
	 * These menu items are created once in tryFirstStart, added to menus in initMainMenu, and told
	 * apart by reference in commandAction. initStatic nulls most of them, so a new start creates
	 * them again.
	 */
	private static WmImageItem CMD_DB;
	private static WmImageItem CMD_DB_RESULT;
	private static WmImageItem CMD_GPS;
	private static WmImageItem CMD_MAPS;
	public static WmImageItem CMD_HELP;
	private static WmImageItem CMD_TRACKS;
	private static WmImageItem CMD_NMS;
	private static WmImageItem CMD_PROPERTIES;
	private static WmImageItem CMD_ABOUT;
	public static WmImageItem CMD_SET_DEST_PT;
	private static WmImageItem CMD_EXIT;

	/**
	 * These static fields are not reset by initStatic. The values that destroyApp and
	 * storeFinalDataStoreOnly leave in them are still there for openLastMap on a later start.
	 */
	private static int mCurrentMapIdx = 0;
	private static Coordinate mCurrentLastPoint;
	private static int mLastScale = 1;

	/**
	 * Set by exitApplication and read by run, which passes its negation to destroyApp. For
	 * example, true leads to destroyApp(false), then storeFinalData(true), and the last state is
	 * saved.
	 */
	boolean mStoreFinal;
	byte[] mByte;

	/**
	 * Guards initProperties so that each instance registers its module properties only once.
	 */
	private boolean mPropertiesInitialized = false;
	private LogoCanvas mSplashScreen;
	private Display mDisplay;
	/**
	 * True until the first tryFirstStart builds the menu items and calls initDir. initStatic sets
	 * it back to true on the outgoing instance.
	 */
	private boolean mRunOnce = true;
	private GuiLayer mGui;
	private IMapLayer mMap;
	private MapLayer2DBase mMap2D;
	private IMapLayer mMap3D;
	private LocationProvider mLocationProvider;
	
	/**
	 * Read from the "use NMS" property in init. It decides whether the NMS item joins the main
	 * menu and whether an NmsManager is built.
	 */
	private boolean mNmsSupport;
	private static boolean mPermissionOk;
	private boolean mApiOk;
	private StringBuffer mApiOkInfo;
	/**
	 * True from createApp until the splash postInvoke has finished. startApp returns early while
	 * it is set.
	 */
	private boolean mIsNew;
	private boolean mFinalDataStored;
	private MapManagementDialog mMapDlg;
	private NmsManager mNmsManager;
	
	/**
	 * notifyComponents forwards application changes to any value here that implements
	 * IApplicationCallback.
	 */
	private Hashtable mComponents = new Hashtable();
	/**
	 * The track drawn on the map. It is kept separate from the one being recorded.
	 */
	private Track mCurrentlyOpenedTrack;
	/**
	 * The track that position updates are currently appended to. It can be a named recording or
	 * the automatic trail, which stopRecordTrackAppInternal starts.
	 */
	private Track mCurrentlyRecordingTrack;
	/**
	 * The listener taken from the recording track and registered on the location provider.
	 * pauseRecordTrackApp unregisters it but keeps it, so startRecordTrackApp() can register it
	 * again.
	 */
	private ILocationListener mCurrentlyRecordingTrackAdapter;
	/**
	 * The automatic trail started after a named recording stops. startRecordTrackApp can move its
	 * points into a new named track.
	 */
	private Track mCurrentSpurTrack;
	private NavBrowserDirectoryManager mDirectoryManager;
	/**
	 * Any throwable from createApp. checkApp reports it together with mStartupPositionNr.
	 */
	private Throwable mStartupException;
	/**
	 * A progress marker that steps through startup. It is printed in the error alerts of checkApp
	 * and initApp, so a failure shows how far startup got.
	 */
	private static int mStartupPositionNr;
	/**
	 * Set by pauseApp when it stops GPS in the background. startApp restarts GPS and clears it.
	 */
	private boolean mReconnectGpsDuringStartApp = false;
	private TrackManagementDialog mTrackManagementDialog;
	/**
	 * Handed to the track management dialog and returned from getTrackManagementMenu, so both
	 * share the same items.
	 */
	private MenuItems mTrackManagementDialogMenuItems = new MenuItems();
	private WmMenuList mSearchSubMenu;
	private WmMenuList mWpSubMenu;
	private WmMenuList mTrackSubMenu;
	/**
	 * Built in initApp as AppCommandProxy objects. execute identifies them by reference.
	 */
	private IAppCommand mCmdGpsOnOff;
	private IAppCommand mCmdMapOnOff;
	private IAppCommand mCmdSearchDB;
	private Vector mApplicationListeners;
	private IAppCommand mCmdAddPunkt;
	private IAppCommand mCmdSpurReset;

	public static final String PROPERTY_DISP_FORMAT = "disp.format";
	public static final String PROPERTY_UPDATE_COUNT = "update";
	public static final String PROPERTY_UPDATE_VERSION = "version";
	public static final String PROPERTY_NMEA_LOG = "Nmea Log";
	public static final String PROPERTY_LAST_MAP = "last map";
	public static final String PROPERTY_LAST_LOCATION = "last location";
	public static final String PROPERTY_LAST_TRACK = "last track";
	public static final String PROPERTY_GPS_CONNECTED = "gps connected";
	public static final String PROPERTY_GPS_DEACT_BACK = "gps deactivate background";
	public static final String PROPERTY_LAST_RTRACK = "last rtrack";
	
	/**
	 * Runs on its own ThreadLight. It reads the boolean property and sets the NMEA log file to
	 * "nmea.txt" in the application directory, or turns logging off. init calls it directly once
	 * so the stored setting takes effect at start.
	 */
	private IPropertyListener mNmeaLogChanged = new IPropertyListener()
	{
		public void propertyChanged(final String name) throws Exception
		{
			new ThreadLight()
			{
				public void runProtected() throws Exception
				{
					boolean f = PropertyManagerMe.getInstance().getPropertyBool(name);
					if (f)
						Log.setNmeaLogFile(This.mDirectoryManager.getAppDirectory() + "nmea.txt");
					else
						Log.setNmeaLogFile(null);
				}
			}
			.start();
		}
	};

	/**
	 * Builds the main menu and the track, search and waypoint submenus, and attaches them to the
	 * GUI's menu items. It must run after tryFirstStart has created the CMD_* items and after init
	 * has created mGui.
	 */
	private void initMainMenu()
	{
		WmMenuList main_sub_menu = new WmMenuList()
		{
			public boolean onItemSelected(boolean execute, Object item, int selected_item)
			{
				// The base list handles the selection first. Only when it reports false and
				// execute is set does the item go to commandAction. True is returned in every
				// case, so the selection is always treated as consumed.
				if (super.onItemSelected(execute, item, selected_item) == false)
				{
					if (execute)
						NavBrowser.this.commandAction(item);
				}
				return true;
			}
		};
		mMainMenu = main_sub_menu;
		// The menu border shows the build's version info.
		mMainMenu.setBorder(true, BuildInfo.getVersionsInfo());
		main_sub_menu.add(CMD_MAPS, 0);
		main_sub_menu.add(CMD_GPS, 0);
		if (mNmsSupport)
			main_sub_menu.add(CMD_NMS, 0);
		main_sub_menu.add(CMD_PROPERTIES, 0);
		main_sub_menu.add(CMD_HELP, 0);
		// Exit is offered only while bit 1024 of the phone flags is clear.
		if (!PhoneInfo.getPhone().IsFlagSet(1024))
		{
			main_sub_menu.add(CMD_EXIT, 0);
		}
		// The main list hangs on the GUI's hide menu item, not on the main menu itself.
		mGui.getMainMenu().getHideMenuItem().setMenu(main_sub_menu);
		
		// Uses the same routing as the main menu. It is registered with the GUI as the track menu.
		mTrackSubMenu = new WmMenuList()
		{
			public boolean onItemSelected(boolean execute, Object item, int selected_item)
			{
				if (super.onItemSelected(execute, item, selected_item) == false)
				{
					if (execute)
						NavBrowser.this.commandAction(item);
				}
				return true;
			}
			public String toString() { return "TRACKMENU";}
		};
		mTrackSubMenu.add(CMD_TRACKS, 0);
		mGui.setTrackMenu(mTrackSubMenu);
		
		// The search submenu starts with the location search item only. The CMD_DB dialog's hide
		// adds or removes the results item later.
		mSearchSubMenu = new WmMenuList()
		{
			public boolean onItemSelected(boolean execute, Object item, int selected_item)
			{
				if (super.onItemSelected(execute, item, selected_item) == false)
				{
					if (execute)
						NavBrowser.this.commandAction(item);
				}
				return true;
			}
		};
		mSearchSubMenu.add(CMD_DB);
		mSearchSubMenu.doItemAutoSize();
		mGui.getMainMenu().getSearchMenuItem().setMenu(mSearchSubMenu);
		
		// The waypoint submenu holds the destination toggle. Its enabled state and text change
		// with the opened track.
		mWpSubMenu = new WmMenuList()
		{
			public boolean onItemSelected(boolean execute, Object item, int selected_item)
			{
				if (super.onItemSelected(execute, item, selected_item) == false)
				{
					if (execute)
						NavBrowser.this.commandAction(item);
				}
				return true;
			}
		};
		mWpSubMenu.add(CMD_SET_DEST_PT);
		mGui.getMainMenu().getWpMenuItem().setMenu(mWpSubMenu);
		
		// getMenuItemSize returns -1 in this class.
		mGui.setMenuSize(getMenuItemSize());
	}

	/**
	 * Saves the state without stopping recording or GPS. It then turns GPS off in the background
	 * only when no statistics run, no track is recording, GPS is in service and the background-off
	 * property is on. Exceptions are only logged.
	 */
	protected synchronized void pauseApp()
	{
		try
		{
			if (mMap2D != null)
				storeFinalDataStoreOnly(true, false);
			if (mLocationProvider != null)
			{
				if (StatisticProvider.getInstance() != null && StatisticProvider.getInstance().isStarted() == false)
				{
					if (getRecordingTrackApp() == null)
					{
						if (mLocationProvider.getState() != LocationProvider.OUT_OF_SERVICE)
						{
							try
							{
								if (PropertyManagerMe.getInstance().getPropertyBool(PROPERTY_GPS_DEACT_BACK))
								{
									// The reconnect flag is set before stop. If stop throws,
									// startApp still tries to reconnect.
									mReconnectGpsDuringStartApp = true;
									mLocationProvider.stop();
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
				}
				// The GUI stays a location listener while a track is shown on the 2D map.
				// Otherwise openGPSLast adds it back on the next tryFirstStart.
				if (mMap2D != null && mMap2D.getTrack() == null)
				{
					mLocationProvider.removeLocationListener(mGui);
				}
			}
		}
		catch (Exception ex)
		{
			Log.logErrorNoUi("Exception pauseApp: "+ex);
		}
	}

	public int getMenuItemSize()
	{
		return -1;
	}

	/**
	 * Registers the display-format property and applies the stored orientation before anything is
	 * drawn. It then builds the splash screen, whose postInvoke continues startup. Every throwable
	 * is kept in mStartupException instead of being thrown.
	 */
	protected void createApp()
	{
		try
		{
			// The default "0" picks the first choice. For example, a stored "2" gives index 2, the
			// third choice, which is passed to setRequestedOrientationMode.
			PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_DISP_FORMAT, "0", new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Displayausrichtung", "Legt fest ob der Display im \"Hoch\" bzw. \"Quer\"-Format verwendet wird. Bei \"Sensor\" wird die Ausrichtung automatisch der Lage des Handys angepasst.", new PropertyValidatorChoice(new String[] { "Hoch", "Quer", "Sensor" }), PropertyManagerMe.EXIT_REQUESTED));
			int idx = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_DISP_FORMAT);
			DisplayOptions.setRequestedOrientationMode(this, idx);

			mStartupPositionNr = 1;
			mDisplay = Display.getDisplay(this);
			mStartupPositionNr = 2;
			GuiMaster.setDefaultDisplay(mDisplay);
			mStartupPositionNr = 3;
			mIsNew = true;
			final NavBrowser browser = this;
			// postInvoke first resets all static state, synchronously, and only then registers
			// this instance as This and as the Application. After a short sleep it continues with
			// tryFirstStart only if checkApp passes.
			mSplashScreen = new LogoCanvas(null, "l_logo.png")
			{
				public void postInvoke()
				{
					NavBrowser.initStatic(false);
					This = browser;
					Application.setInstance(This);
					if (checkApp())
					{
						try
						{
							Thread.sleep(50);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						tryFirstStart();
					}
					mIsNew = false;
				}
			};
			mStartupPositionNr = 4;
			
			// The splash is repainted and serviced at once, so it is visible before the slower
			// startup steps.
			mDisplay.setCurrent(mSplashScreen);
			mSplashScreen.repaint();
			mSplashScreen.serviceRepaints();
		}
		catch (Throwable e)
		{
			mStartupException = e;
		}
	}
	
	/**
	 * Goes through This rather than this. It needs the directory manager set by initDir.
	 */
	public String getDirectory(String directory_name) throws Exception
	{
		return This.mDirectoryManager.getDirectory(directory_name);
	}
	
	/**
	 * Runs on the Executor after exitApplication. The storeFinal flag is inverted into
	 * destroyApp's unconditional argument, and the MIDlet is then reported as destroyed.
	 */
	public void run()
	{
		destroyApp(!mStoreFinal);
		notifyDestroyed();
	}
	
	/**
	 * With s true it writes the last track, recording, GPS and map state to properties. With
	 * disableComponents true it also stops recording and GPS. With s false it clears these four
	 * properties. Exceptions are swallowed, so one failed write skips every later one.
	 */
	private void storeFinalDataStoreOnly(boolean s, boolean disableComponents)
	{
		if (s)
		{
			try
			{
				// A track with one point or none is saved as an empty name, so openLastMap will
				// not reopen it.
				if (mCurrentlyOpenedTrack != null && mCurrentlyOpenedTrack.getPointCount() >1)
				{
					PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_TRACK, mCurrentlyOpenedTrack.getName());
				}
				else
				{
					PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_TRACK, "");
				}

				if (mCurrentlyRecordingTrack != null)
				{
					if (mCurrentlyRecordingTrack.getPointCount() >1)
					{
						PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_RTRACK, mCurrentlyRecordingTrack.getName());
					}
					else
					{
						PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_RTRACK, "");
					}
					// stopRecordTrackApp also starts the automatic trail on a new recording
					// listener.
					if (disableComponents)
						stopRecordTrackApp();
				}
				else
				{
					PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_RTRACK, "");
				}

				// openGPSLast reads "true" here as a request to reconnect at the next start.
				if (mLocationProvider != null && mLocationProvider.getState() != LocationProvider.OUT_OF_SERVICE)
				{
					PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED, "true");
					if (disableComponents)
						mLocationProvider.stop();
				}
				else
				{
					PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED, "false");
				}

				String lastMap = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_MAP);
				// This runs only when a last map is already recorded. A closed map clears the
				// entry, and the location is saved only for maps without type bit 0x10.
				if (mMap != null && lastMap != null && lastMap.length() > 0)
				{
					boolean is3D = (mMap.getOpenedMap() != null ? (mMap.getOpenedMap().mType & 0x10) != 0 : false);
					if (mMap.isClosed())
					{
						PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP, "");
					}
					else if(!is3D && mMap.getLocation() != null)
					{
						String name = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_MAP);
						// For example, a stored name "Alps" with atlas index 3 becomes "Alps_3". A
						// name that already holds '_' or an index of 0 is left as it is.
						// openLastMap splits at the first '_'.
						mCurrentMapIdx = mMap.getCurrentMapIdx();
						// the map index of an atlas is stored as "<name>_<idx>"
						if (name != null && name.indexOf('_') == -1 && mCurrentMapIdx > 0)
						{
							PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP, name + "_"+ mCurrentMapIdx);
						}
						// The string from toString(1) is parsed back by new Coordinate(String) in
						// openLastMap.
						PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_LOCATION, mMap.getLocation().toString(1));
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP, "");
				PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED, "false");
				PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_TRACK, "");
				PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_RTRACK, "");
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Disposes the service manager's components. When a map exists it saves or clears the state
	 * with components disabled, finalizes both layers and drops the map and GUI references.
	 */
	private synchronized void storeFinalData(boolean s)
	{
		ServiceManager.me().disposeComponent();
		if (mMap != null)
		{
			storeFinalDataStoreOnly(s, true);
			
			if (mMap3D != null)
			{
				mMap3D.finalizes();
				mMap3D = null;
			}
			if (mMap2D != null)
			{
				mMap2D.finalizes();
				mMap2D = null;
			}
			mMap = null;
			mGui = null;
		}
	}

	/**
	 * Shutdown is handed to the Executor with this as the Runnable, so run performs destroyApp
	 * there and not on the caller's thread.
	 */
	public void exitApplication(boolean storeFinal)
	{
		mStoreFinal = storeFinal;
		Executor.exec(this);
	}
	public MIDlet getMidlet()
	{
		return this;
	}
	
	WmMenuList mMainMenu;
	/**
	 * The vector is created on first use and the same one is returned afterwards.
	 */
	public Vector getApplicationListeners()
	{
		if (mApplicationListeners == null)
			mApplicationListeners = new Vector();
		return mApplicationListeners;
	}
	public INms getNms()
	{
		return mNmsManager;
	}
	public IGui getGui()
	{
		return mGui;
	}
	public IMap getMap()
	{
		return (IMap) mMap;
	}
	/**
	 * This class implements ITrack itself.
	 */
	public ITrack getTrack()
	{
		return this;
	}
	public IMenu getMenu()
	{
		return mMainMenu;
	}
	/**
	 * A new property viewer is built on each call, and its back action returns to the GUI. If init
	 * fails the error is logged, but the viewer is still returned.
	 */
	public IMenu getPropertyMenu()
	{
		PropertyViewerMe dlg =  new PropertyViewerMe() {
			public Displayable getBackDisplayable()                                                                    
			{
				return mGui.getDisplayable();
			};
		};
		try
		{
			dlg.initPropertyManager();
		}
		catch (Exception e)
		{
			Log.logError("0045 Failed to create PropertyViewerMe!", e);
		}
		return dlg;
	}
	public IMenu getTrackManagementMenu()
	{
		return mTrackManagementDialogMenuItems;
	}
	public IMenu getSearchMenu()
	{
		return this.mSearchSubMenu;
	}
	public IMenu getTrackMenu()
	{
		return this.mTrackSubMenu;
	}
	public IMenu getWpMenu()
	{
		return this.mWpSubMenu;
	}
	public IProvider getProvider()
	{
		return this.mLocationProvider;
	}
	public IPoi getPois()
	{
		return PoiProvider.getInstance();
	}
	/**
	 * Null while no GUI exists, that is before init or after destroyApp.
	 */
	public IinfoPane getInfoPane()
	{
		return ((mGui!=null)?mGui.mInfoPane:null);
	}
	public void setInfoText(String txt)
	{
		if (mGui!=null)
		{
			mGui.mInfoPane.setText(txt, 1);
		}
	}
	/**
	 * These four methods delegate to the static registry in AppCommandProxy, which initStatic
	 * resets.
	 */
	public void registerAppCommand(IAppCommand cmd)
	{
		AppCommandProxy.registerAppCommand(cmd);
	}
	public int getAppCommandCount()
	{
		return AppCommandProxy.getAppCommandCount();
	}
	public IAppCommand getAppCommand(int nr)
	{
		return AppCommandProxy.getAppCommand(nr);
	}
	public IAppCommand findAppCommand(int cmd_id)
	{
		return AppCommandProxy.findAppCommand(cmd_id);
	}
	/**
	 * The GUI is notified first. The loop skips it, so it is not called twice. Nothing is notified
	 * while mGui is null.
	 */
	public void notifyComponents(int reason, Object context)
	{
		if (mGui != null)
		{
			mGui.onApplicationChanged(reason, context);
			Enumeration en = mComponents.elements();
			while(en.hasMoreElements())
			{
				Object obj = en.nextElement();
				if (obj != null)
				{
					if (obj instanceof IApplicationCallback && obj != mGui)
					{
						((IApplicationCallback)obj).onApplicationChanged(reason, context);
					}
				}
			}
		}
	}
	public String getMidletProperty(String prop_name)
	{
		return this.getAppProperty(prop_name);
	}

	
	/**
	 * Opens a map on the active layer, switching between the 2D and 3D layers when show3d asks for
	 * it. It then reattaches the opened and recording tracks and stores the map id. Maps with type
	 * bit 0x10 are refused. The result reflects only the refusals before open, not open's own
	 * return value.
	 */
	private synchronized boolean openMapThrow(MapDescriptorBase map, Coordinate point, boolean show3d) throws Exception
	{
		boolean result = false;
		
		// The permission setup receives whether the map's version is 7 or lower.
		Application.initPermissions(map.mVersion <= 7);
		
		if ((map.mType & 0x10) != 0)
		{
			AlertBox.showInfo2("Info - ", "3D Karten können nicht direkt geöffnet werden.");
			PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP, "");
		}
		else
		{
			MapDescriptorBase tex = null;
			if (show3d)
			{
				// Switching requires the 3D layer, which init creates only when the phone allows
				// it, and requires the 2D layer to be active.
				if (mMap instanceof IMapLayer && mMap3D != null && mMap == mMap2D)
				{
					tex = mMap2D.getOpenedMap();
					String name = tex != null ? tex.getName() : null;
					if (tex != null && mMap2D.isClosed() == false
							&& (name.startsWith("Österreich") || name.startsWith("Deutschland") || name.startsWith("OpenStreetMap") || name.startsWith("OpenCycleMap"))
							)
					{
						tex.getMapDescriptor();
						// From MapAtlas.getMaps(131), only the maps that contain the point are
						// kept, and the first of them replaces the requested map. tex keeps the
						// open 2D map and is passed to open.
						MapDescriptorBase[] maps = MapAtlas.filterMaps(MapAtlas.getMaps(131), point);
						if (maps == null || maps.length == 0)
						{
							AlertBox.showInfo2("Info - ", "Keine 3D Daten für diesen Bereich vorhanden!");
							return result;
						}
						else
						{
							map = maps[0];
							// The GUI stops listening to locations while the 3D layer is active.
							// closeMap and the branch that switches back re-register it.
							mLocationProvider.removeLocationListener(mGui);
							mMap.close(false);
							mMap.hideDisplayable();
							mMap = mMap3D;
							mMap.setLocationWithReason(SetLocationReason.OpenMap, point);
							mMap.showDisplayable();
						}
					}
					else
					{
						AlertBox.showInfo2("Info - ", "Aktuelle Karte im 3D Modus nicht möglich.\nAktuelle 3D-Karten:\n- Österreich/Südtirol,\n- Deutschland,\n- OpenStreetMap,\n- OpenCycleMap.");
						return result;
					}
				}
			}
			else if (mMap instanceof MapLayer3D)
			{
				mMap.close(false);
				mMap.hideDisplayable();
				mMap = mMap2D;
				mLocationProvider.addLocationListener(mGui);
				mMap.showDisplayable();
			}
			// tex is non-null only on the 3D path. Otherwise open receives null as its second
			// argument.
			if(mMap.open(map, tex, point))
			{
				if (mCurrentlyOpenedTrack != null )
				{
					// The opened track stays only if it has more than two points and both corners
					// of its box lie inside the new map. Otherwise closeTrackApp closes it. A
					// licensed track stays open but is drawn only if it is a free tour or the map
					// licence allows it.
					if (mCurrentlyOpenedTrack.getTrackPointCount() > 2 && mMap.getOpenedMap().containsLocation(mCurrentlyOpenedTrack.getBottomRight()) && mMap.getOpenedMap().containsLocation(mCurrentlyOpenedTrack.getTopLeft())) {
						if (mCurrentlyOpenedTrack.isLicTrack()) {
							TrackItem it = new TrackItem(mCurrentlyOpenedTrack.getTrackDirectory());
							
							if (it.isFreeTour() || Permissions.getPERMISSION_MAP_LIC(TrackSearch.MinAllowedFreeZoomLevel))
								mMap.setTrack(mCurrentlyOpenedTrack);
						} else {
							mMap.setTrack(mCurrentlyOpenedTrack);
						}
					} else {
						closeTrackApp();
					}
				}
				// A named recording takes precedence over the automatic trail for the recording
				// display.
				if (mCurrentlyRecordingTrack != null)
				{
					mMap.setTrackRecording(mCurrentlyRecordingTrack);
				}
				else
				{
					if (mCurrentSpurTrack != null)
					{
						mMap.setTrackRecording(mCurrentSpurTrack);
					}
				}
			}
	
			// The GUI is pointed at the active layer even if open failed. The stored id lets
			// openLastMap restore this map.
			mGui.setMap(mMap, false);
			if ((map.mType & 0x10) == 0)
				PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP, map.getMapId());
		
			result = true;
		}
		
		return result;	
	}
	
	private boolean openMap(MapDescriptorBase map)
	{
		return openMap(map, null, false);
	}
	
	/**
	 * Wraps openMapThrow, logs any exception with the map's nickname and returns false for it.
	 */
	public boolean openMap(MapDescriptorBase map, Coordinate point, boolean show3d)
	{
		boolean openMapThrow;
		try
		{
			openMapThrow = openMapThrow(map, point, show3d);
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("0002 Öffnen der Karte \"@\" fehlgeschlagen! " + map.mMapNickName, e);
			openMapThrow = false;
		}
		return openMapThrow;
	}

	/**
	 * Expects mMap to be set. Closing a 3D map falls back to the 2D layer and re-registers the GUI
	 * as a location listener.
	 */
	public void closeMap()
	{
		mMap.close();
		mGui.getMainMenu().clearFlag(2, 1);
		if (mMap instanceof MapLayer3D)
		{
			mMap.hideDisplayable();
			mLocationProvider.addLocationListener(mGui);

			mMap = mMap2D;
			mMap.showDisplayable();
		}
		mMap.repaint();
		mGui.repaint();
	}

	/**
	 * Runs on the UI thread. It closes the current map, then asks the user or goes ahead at once.
	 * Only a YES answer rebuilds the map dialog with a net-map reload. Every answer first restores
	 * the layer canvas.
	 */
	public synchronized void reloadNetMapsGui(final boolean askUser)
	{
		GuiMaster.callSerially(new Runnable()
		{
			public void run()
			{
				Application.getInstance().closeMap();
				final CommandListener cl = new CommandListener()
				{
					public void commandAction(Command c, Displayable d)
					{
						GuiMaster.setLayerCanvasDisplay();
						if (c == AlertBox.YES)
						{
							createMapManagementDialog(true, true);
						}
					}
				};				
				if (askUser)
				{
					AlertBox.showYesNo("Frage", "Inhalte wurden am Server aktualisiert und können ohne lokale Aktualisierung nicht mehr verwendet werden.\nIm Anschluss an die Aktualisierung wird die Liste der Karten angezeigt, um dich über neu hinzugekommene/geänderte Karten zu informieren.\n\nJetzt aktualisieren?", cl);
				}
				else
					cl.commandAction(AlertBox.YES, null);
			};
		});
	}

	/**
	 * Restores the last opened track first and then the last map, its atlas index, location and
	 * scale. Any failure clears the last-map entry and sets MapManagementDialog.ForceReload.
	 */
	private void openLastMap()
	{
		try
		{
			String last_map = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_MAP);
			String last_location = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_LOCATION);
			String last_track = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_TRACK);

			if (last_track != null && last_track.length() > 0)
			{
				try
				{
					// For example, "tour.pk/data" gives the TrackItem key "tour.pk". Such a track
					// is reopened only for a free tour or with the map licence. A plain path is
					// reopened only if the file exists.
					int p = last_track.indexOf(".pk");
					if (p > 0)
					{
						TrackItem it = new TrackItem(last_track.substring(0, p + 3), "");
						if (it.isFreeTour() || Permissions.getPERMISSION_MAP_LIC(TrackSearch.MinAllowedFreeZoomLevel)) {
							mCurrentlyOpenedTrack = new Track(false, last_track, true);
						} else {
							mCurrentlyOpenedTrack = null;
						}
					}
					else {
						if (FileIo.exists(last_track)) {
							mCurrentlyOpenedTrack = new Track(false, last_track, true);
						} else {
							GuiLayer.updateOpenCloseTrackButton(true);
						}
					}
					// A multi-point track disables the set-destination item. closeTrackApp enables
					// it again.
					if (mCurrentlyOpenedTrack != null && mWpSubMenu != null && mCurrentlyOpenedTrack.isSinglePoint() == false)
					{
						CMD_SET_DEST_PT.setEnabled(false);
						mWpSubMenu.doItemAutoSize();
					}
				}
				catch (Exception e)
				{
					try { PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_TRACK,""); } catch (Exception e1) { }
				}
			}
			else
				GuiLayer.updateOpenCloseTrackButton(true);

			if (last_map == null || last_map.length() <= 0)
				return;
			// For example, "Alps_3" gives index 3 and the name "Alps". A suffix that does not
			// parse leaves the previous index in place.
			int i = last_map.indexOf('_');
			if (i != -1)
			{
				int idx = i + 1;
				try
				{
					mCurrentMapIdx = Integer.parseInt(last_map.substring(idx));
				}
				catch (Exception e)
				{
				}
				last_map = last_map.substring(0, i);
			}

			MapDescriptorBase md = MapAtlas.getMap(last_map);
			if (md == null)
				return;
			
			if (last_location != null && last_location.length() > 0)
			{
				// mCurrentLastPoint can still hold the location from the previous destroyApp. It
				// is used when the map contains it, and otherwise the saved location string is
				// used.
				Coordinate p = mMap.getLocation();
				if (p != null)
				{
					mCurrentLastPoint = p;
				}
				if (md instanceof MapAtlas && mCurrentMapIdx > 0)
					((MapAtlas) md).setCurrentMapIdx(mCurrentMapIdx);
				openMapThrow(md, md.containsLocation(mCurrentLastPoint) ? mCurrentLastPoint : new Coordinate(last_location), false);
			}
			else
			{
				openMapThrow(md, null, false);
			}
			if (mMap != null)
			{
				// The scale saved by destroyApp is restored only when it is 2 or 4.
				if (mLastScale == 2 || mLastScale == 4)
				{
					mMap.setScale(mLastScale);
				}
			}
			
			if (mCurrentlyOpenedTrack != null) {
				Application.fireApplicationCallback(1, mCurrentlyOpenedTrack);
			}
		}
		catch (Exception e)
		{
			MapManagementDialog.ForceReload = true;
			try { PropertyManagerMe.getInstance().setProperty(PROPERTY_LAST_MAP,""); } catch (Exception e1) { }
			e.printStackTrace();
			Log.logErrorNoUi("load last map failed!", e);
		}
	}
	/**
	 * Starts the provider in mode 1 on the provider's executor id and enables the satellite
	 * display. It sets position flag 2 unless flag 64 is already set. A failure marks GPS as
	 * disconnected, shows an alert and logs the error.
	 */
	public void openGPS()
	{
		Executor.exec(new UITask()
		{
			public void run()
			{
				try
				{
					mLocationProvider.start(1);
					mGui.mInfoPane.setSatelliteEnabled(true);
			        if (!GuiLayer.mPos.getFlag(64))
			        {
			        	GuiLayer.mPos.setFlag(2);
			        }
				}
				catch (Exception ex)
				{
					try { PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED,"false"); } catch (Exception e1) { }
		        	AlertBox.showInfo2("Fehler", "GPS Verbinden fehlgeschlagen");					
					Log.logErrorNoUi("reconnect to GPS failed!", ex);
				}
			}
		}, LocationProvider.EXE_ID);
	}

	public boolean hasGPS()
	{
		return (mLocationProvider != null && LocationProvider.OUT_OF_SERVICE != mLocationProvider.getState());
	}
	
	/**
	 * Unlike hasGPS, this needs a position state, AVAILABLE or NET_AVAILABLE. A provider that is
	 * only connected gives false.
	 */
	public boolean hasGPSPos()
	{
		if (mLocationProvider == null)
			return false;
		final int state = mLocationProvider.getState();
		return (LocationProvider.AVAILABLE == state || LocationProvider.NET_AVAILABLE == state);
	}

	/**
	 * After stopping the provider, both position flags and the stored connected state are cleared.
	 * Property errors are ignored.
	 */
	public void closeGPS()
	{
		mLocationProvider.stop();
		try
		{
			GuiLayer.mPos.clearFlag(2);
			GuiLayer.mPos.clearFlag(64);
			PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED,"false");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Needs both the map and the provider. It always registers the GUI as a listener, and it
	 * reconnects when the saved state is "true" or the provider is still active.
	 */
	public void openGPSLast() throws Exception
	{
		if (mMap!=null && mLocationProvider!=null)
		{
			mLocationProvider.addLocationListener(mGui);

			String was_connected = PropertyManagerMe.getInstance().getProperty(PROPERTY_GPS_CONNECTED);
			if ((was_connected != null && was_connected.equals("true")) || mLocationProvider.isActive())
			{
				openGPS();
			}
		}
	}
	
	/**
	 * Starts the provider only when its type is 2 and it is out of service. Unlike openGPS, it
	 * does not touch the position flags.
	 */
	public void openInternGPS()
	{
		if (mGui!=null && mLocationProvider!=null && 2 == LocationProvider.getType()
		&& LocationProvider.OUT_OF_SERVICE == mLocationProvider.getState())
		{
			Executor.exec(new UITask()
			{
				public void run()
				{
					try
					{
						mLocationProvider.start(1);
						mGui.mInfoPane.setSatelliteEnabled(true);
					}
					catch (Exception ex)
					{
						try { PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED,"false"); } catch (Exception e1) { }
			        	AlertBox.showInfo2("Fehler", "GPS Verbinden fehlgeschlagen");					
						Log.logErrorNoUi("reconnect to GPS failed!", ex);
					}
				}
			}, LocationProvider.EXE_ID);
		}
	}

	/**
	 * Registers the application-directory property with flags 28 and a listener that normalizes
	 * it. It then lets the track, GPS receiver and licence modules register their properties, once
	 * per instance.
	 */
	private void initProperties() throws Exception
	{
		mStartupPositionNr = 301;
		if (!mPropertiesInitialized)
		{
			int flags = 28;
			PropertyManagerMe.getInstance().setPropertyTypeInfo("app", "", new PropertyTypeInfo(PropertyTypeInfo.GRP_MEM, PropertyTypeInfo.TYPE_STRING, flags, "Anwendungs Verzeichnis", "Anwendungs Verzeichnis", PropertyTypeInfo.NoValidator, new IPropertyListener()
			{
				public void propertyChanged(String name) throws Exception
				{
					String value = PropertyManagerMe.getInstance().getProperty(name);
					String directoryName = FileIo.getFileFromPath(value);
					if (value.trim().length() >= 1)
					{
						// the application directory always ends in "navbr/"
						if (!directoryName.equals("navbr"))
						{
							// A directory not named "navbr" gets "navbr/" added through
							// combinePath and is created. One already named "navbr" only gets a
							// trailing '/'. Either way the result is written back. A blank value
							// is left alone.
							value = StringHelper.combinePath(value, "navbr/");
							FileIo.createDirectoryRecursive(value);
							PropertyManagerMe.getInstance().setProperty(name, value);
						}
						else
						{
							if (!value.endsWith("/"))
							{
								value = value + "/";
								PropertyManagerMe.getInstance().setProperty(name, value);
							}
						}
					}
				}
			}));
			mStartupPositionNr = 302;
			TrackManagementDialog.initProperties();
			mStartupPositionNr = 303;
			GpsReceiver.initProperties();
			mStartupPositionNr = 304;
			mStartupPositionNr = 305;
			LicenseManager.initProperties();
			mStartupPositionNr = 306;
			mPropertiesInitialized = true;
			mStartupPositionNr = 307;
		}
	}

	/**
	 * Needs mDirectoryManager from initDir and the CMD_* items from tryFirstStart. It registers
	 * properties, sets the log files, gets the location provider, builds the GUI, the 2D layer,
	 * the menus and the optional 3D layer, and sets up NMS from the port attribute.
	 */
	public void init() throws Exception
	{
		mStartupPositionNr = 100;
		// The last-state entries are registered with NoGrp type info and no default.
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LAST_MAP, null, PropertyTypeInfo.NoGrp);
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LAST_LOCATION, null, PropertyTypeInfo.NoGrp);
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LAST_TRACK, null, PropertyTypeInfo.NoGrp);
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LAST_RTRACK, null, PropertyTypeInfo.NoGrp);

		mStartupPositionNr = 102;
		PropertyManagerMe.getInstance().setPropertyTypeInfo("use NMS", PhoneInfo.getPhone().PropertyUseNmsDefault, new PropertyTypeInfo(PropertyTypeInfo.GRP_COM, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "NMS verwenden", "NMS ist die Kurzbezeichnung für (N)avigation (M)essage (S)ystem. Dabei handelt es sich um SMS Nachrichten die Ortskoordinaten enthalten. So können einfach Nachrichten mit Position verschickt und empfangen werden um z.B jemandem deine Position zu übermitteln.", PropertyTypeInfo.NoValidator, PropertyManagerMe.EXIT_REQUESTED));
		PropertyManagerMe.getInstance().setPropertyTypeInfo("use PIM", "true", new PropertyTypeInfo(PropertyTypeInfo.GRP_COM, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "Eigene Kontakte verwenden", "Dadurch hast du die Möglichkeit bei der Auswahl der Empfänger für eine NMS aus deiner Kontaktliste zu wählen.", PropertyTypeInfo.NoValidator, PropertyManagerMe.EXIT_REQUESTED));
		PropertyManagerMe.getInstance().setPropertyTypeInfo("sync PIM", "false", new PropertyTypeInfo(PropertyTypeInfo.GRP_COM, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "Eigene Kontakte synchronisieren", "Bei manchen Telefonen ist der Zugriff auf die Kontakte sehr langsam. In diesem Fall ist es sinnvoll, dass apemap deine Kontakte ausliest und auf für den schnelleren Zugriff zwischenspeichert. Die Speicherung erfolgt ausschließlich auf deinem Telefon und in verschlüsselter Form.", PropertyTypeInfo.NoValidator, NavBrowser.This));
		
		// The background-off default is the string form of the vendor check for 9, either "true"
		// or "false".
		String initVal = ""+ PhoneInfo.isVendor(9);
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_GPS_DEACT_BACK, initVal, 
				new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_BOOLEAN,
										PropertyTypeInfo.FLAG_NO_DELETE, 
										"Im Hintergrund GPS Deaktivieren", 
										"Wenn \"Ein\", wird das GPS ausgeschaltet, wenn du apemap in den Hintegrund schaltest, sofern gerade kein Track aufgezeichnet wird oder keine Statistik läuft. Dadurch wird der Stromverbrauch reduziert, jedoch kann es dazu führen, dass es ein paar Sekunden dauer bis die aktuell Position wieder verfügbar ist, wenn du apemap wieder nach vorne holst."));
				
		mStartupPositionNr = 103;
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_NMEA_LOG, "", new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NONE, "Gps Protokollierung", "Dient der Fehleranalyse bei GPS Fehlern. Es werden alle Daten das GPS liefert in die Datei \"nmea.log\" geschrieben.", PropertyTypeInfo.NoValidator, mNmeaLogChanged));
		mStartupPositionNr = 104;
		// Only the exact string "true" turns NMS or PIM on.
		mNmsSupport = ("true".equals(PropertyManagerMe.getInstance().getProperty("use NMS")));
		boolean nmsPIMSupport = ("true".equals(PropertyManagerMe.getInstance().getProperty("use PIM")));
		mFinalDataStored = false;
		
		This = this;
		mStartupPositionNr = 106;
		Log.setLogFile(mDirectoryManager.getAppDirectory() + "navlog.txt");
		mStartupPositionNr = 107;
		mNmeaLogChanged.propertyChanged(PROPERTY_NMEA_LOG);

		mStartupPositionNr = 108;
		mStartupPositionNr = 109;
		mLocationProvider = LocationProvider.getInstance();
		mStartupPositionNr = 110;
		mStartupPositionNr = 111;
		initProperties();
		
		mStartupPositionNr = 112;
		GuiMaster.getInstance().init();
		mStartupPositionNr = 113;
		mGui = new GuiLayer();
		// The 2D layer is the active layer at start. openMapThrow and closeMap switch mMap between
		// the layers later.
		mMap2D = new MapLayer2D(mGui);
		mMap = mMap2D;
		mGui.setMap(mMap, false);
		mGui.showDisplayable();
		mMap.showDisplayable();
		mStartupPositionNr = 114;
		initMainMenu();

		if (PhoneInfo.getPhone().PropertyCanUse3D) {			
			mMap3D = new MapLayer3D(mGui) {
				public void closeTrack() {
					closeTrackApp();
				};
			};
		} else {
			Log.logError("3D not supported: Checks failed for arm vfp or BluetoothAdapter");
		}
		mStartupPositionNr = 116;
		// A missing attribute uses "7500". A value of "-1" turns NMS off and keeps "-1", so no
		// manager is built. A value of "0" only sets the property to false, and the menu built
		// above still reflects the old setting.
		String nmsPort = getAppProperty("SMS-Port");
		if (nmsPort == null)
			nmsPort = NMS_DEFAULT_PORT;
		else if ("-1".equals(nmsPort))
		{
			mNmsSupport = false;
			PropertyManagerMe.getInstance().setProperty("use NMS", "false");
		}
		mStartupPositionNr = 117;
		if (nmsPort.equals("0"))
		{
			mStartupPositionNr = 118;
			PropertyManagerMe.getInstance().setProperty("use NMS", "false");
			mStartupPositionNr = 119;
		}
		else
		{
			if (mNmsSupport)
			{
				mStartupPositionNr = 120;
				Application.getInstance().getDirectory("nms");
				try
				{
					// Each incoming NMS is saved as unviewed on a worker thread. It is cloned
					// before processNmsReceivers and answered if it asks for a reply. Otherwise
					// the PIM list is loaded once if flagged, a sound plays, and the NMS dialog
					// opens when no receiver handled the message.
					mNmsManager = new NmsManager(nmsPort, this)
					{
						public boolean notifyMessage(final NMS n)
						{
							new ThreadLight("0005 Save NMS failed!", true)
							{
								public void runProtected() throws Exception
								{
									n.setViewed(false);
									n.save();
									NMS nms = (NMS)n.clone();
									int processed_count = processNmsReceivers(n);

									// With no known location, the reply carries Coordinate(0.0,
									// 0.0, -1.0F).
									if (nms.isResponseable()) {
										// answer a position request with the last known location
										GuiMaster.soundInfo(AlertType.ALARM, true);
										ILocation l = mLocationProvider.getLastKnownLocation();
										nms.setLocation(l == null ? new Coordinate(0.0, 0.0, -1.0F) : l.getLocation());
										nms.setResponseable(false);
										nms.send();
									} else {
										if (NMS.hasPIMList() == false && NMS.mNewPimNms) {
											NMS.mNewPimNms = false;
											NMS.loadPIMAdrList();
										}
										GuiMaster.soundInfo(AlertType.ALARM, true);
										if (processed_count == 0)
											NavBrowser.This.commandAction(CMD_NMS);
									}
								}
							}.start();
	
							return true;
						}
	
						// Raw data is only passed to NmsManager.getType, and false is returned.
						public boolean notifyMessage(byte[] data, String adr)
						{
							NmsManager.getType(data);
							return false;
						}
					};
					mStartupPositionNr = 121;
					// commandAction later gets this dialog through
					// NmsManagementDialog.getInstance(). closeNMS clears the opened track
					// directly, without closeTrackApp's callbacks or menu updates.
					new NmsManagementDialog()
					{
						public void hide()
						{
							if (NMS.hasChanged())
							{
								mGui.initNMSMenu();
							}
							GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());
						}

						public void closeNMS()
						{
							mCurrentlyOpenedTrack = null;
							mMap.setTrack(mCurrentlyOpenedTrack);
						}
						
						// The NMS location becomes a non-storable TrackPoint POI. On the map that
						// is already open, the view only moves there and false is returned.
						public boolean openMap(MapDescriptorBase map, NMS nms)
						{
							Coordinate point = nms.getLocation();
							if (point!=null)
							{
								TrackPoint tp = new TrackPoint(point, nms.getMessage(), null);
								point = tp;
								tp.setNotStoreable(true);
								PoiProvider.getInstance().storePoi(tp, (Runnable) null);
							}
							boolean openMap;
							if (map == mMap.getOpenedMap())
							{
								mMap.setLocationWithReason(SetLocationReason.OpenNms, point);
								openMap = false;
							}
							else
								openMap = This.openMap(map, point, false);
							return openMap;
						}
						
						public MapDescriptorBase getOpenedMap()
						{
						
							return mMap.getOpenedMap(); 
						}
					};
					mStartupPositionNr = 122;
					NMS.setUsePIM(nmsPIMSupport);
				}
				catch (Exception e)
				{
					// If the NMS setup fails, NMS is turned off in the properties for the next
					// start.
					PropertyManagerMe.getInstance().setProperty("use NMS", "false");
					Log.logErrorNoUi("NMS Err", e);
				}
			}
		}
		mStartupPositionNr = 123;
	}

	/**
	 * Reacts only to "sync PIM" being turned on. The PIM list loads in the background, and show
	 * then sets the property back to false so it acts as a one-shot trigger, and refreshes an open
	 * property viewer.
	 */
	public void propertyChanged(final String name) throws Exception
	{
		if (name.equals("sync PIM"))
		{
			final boolean f = PropertyManagerMe.getInstance().getPropertyBool(name);
			if (f)
			{
				Executor.exec(new UITask() {
					public void init() throws Exception {
						NMS.loadPIMAdrList(true);
					};
					public void show()  {
						try {
							PropertyManagerMe.getInstance().setProperty(name, "false");
						} catch (Exception ex) {
							mErr = ex;
						}
						if (mErr == null) {
							Displayable d = GuiMaster.getDefaultDisplay().getCurrent();
							if (d instanceof PropertyViewerMe) {
								((PropertyViewerMe)d).show(32);
							}
						} else {
							Log.logError("PIM Error!", mErr);
						}
					};
				});
			}
		}
	}
	/**
	 * A GPS stop from pauseApp is undone here with start(2, 5) before anything else. Otherwise it
	 * returns while the splash is pending, replays the splash's postInvoke on the first resume
	 * when the splash is not shown, and else goes to tryFirstStart.
	 */
	protected void startApp()
	{
		if (mReconnectGpsDuringStartApp) {
			Executor.exec(new UITask() {
				public void run() {
					try {
						mLocationProvider.start(2, 5);
					} catch (Exception e) {}
				}
			}, LocationProvider.EXE_ID);
			mReconnectGpsDuringStartApp = false;
		}

		if (mIsNew)
		{
			return;
		}

		if (mSplashScreen != null && !mSplashScreen.isShown() && mRunOnce)
		{
			mSplashScreen.showPostInvoke();
		}
		else
		{
			tryFirstStart();
		}
	}

	
	/**
	 * Both check hooks return true in this class. The startup exception is reported first, with
	 * its position number. Only when there is no exception and the API check passed is true
	 * returned.
	 */
	protected boolean checkApp()
	{
		boolean result = false;
		mApiOkInfo = new StringBuffer();
		mApiOk = checkRequiredApi(mApiOkInfo);
		mStartupPositionNr = 6;
		mPermissionOk = checkPermissions();
		mStartupPositionNr = 7;
		if (mStartupException != null)
		{
			AlertBox.showInfoExit("Fehler", "0003 ape@map NavBrowser konnte nicht erzeugt werden! "+mStartupPositionNr+" "+mStartupException, GuiMaster.getDefaultDisplay().getCurrent(), false, false);
		}
		else
		{
			mStartupPositionNr = 124;
			if (mApiOk == false)
			{
				AlertBox.showInfoExit(
						"Fehler", 
						"0122 Dein Telefon unterstützt nicht alle erofderlichen Java APIs!\n" +
						"JSR75,JSR82,JSR120(205), tut uns leid.", 
						GuiMaster.getDefaultDisplay().getCurrent(), 
						false, 
						false
						);
			}
			else
			{
				mStartupPositionNr = 125;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The display is fetched again if the static default was reset. The first run creates the menu
	 * items and enters initDir. Later runs show the current screen again and reconnect GPS as
	 * before.
	 */
	private void tryFirstStart()
	{
		if (GuiMaster.getDefaultDisplay() == null)
		{
			mDisplay = Display.getDisplay(this);
			GuiMaster.setDefaultDisplay(mDisplay);
		}
		if (mRunOnce)
		{
			mRunOnce = false;
			CMD_DB = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("lsearch.png"), "Ortsuche", null);
			CMD_DB_RESULT = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("search_res.png"), "Suchergebnis", null);
			CMD_GPS = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("gps.png"), "Gps", null);
			CMD_MAPS = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("l_map.png"), "Karten", null);
			CMD_HELP = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("help.png"), "Hilfe", null);
			CMD_TRACKS = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("file.png"), "Track Verwaltung", null);
			CMD_NMS = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("a_nms.png"), "NMS Verwaltung", null);
			CMD_PROPERTIES = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("e_prop.png"), "Einstellungen", null);
			CMD_ABOUT = new WmImageItem(null, "Über ape@map", null);
			CMD_SET_DEST_PT = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("zielpunkt_set.png"), "Zielpunkt setzen", new Integer(-1));
			CMD_EXIT = new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("exit.png"), "Exit", null);
			initDir(false, false);
		}
		else
		{
			if (GuiMaster.getDefaultDisplay().getCurrent() != null)
			{
				GuiMaster.getDefaultDisplay().setCurrent(GuiMaster.getDefaultDisplay().getCurrent());
			}
			else if (mGui != null)
			{
				GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());
			}
			try{openGPSLast();}
			catch (Exception e){Log.logErrorNoUi(" GPSStart_err:",e);}
		}
	}

	/**
	 * Offers to copy the data to a new root and to delete the old one, both preselected.
	 * Continuing runs the copy on the Executor and switches the directory manager to the new path.
	 * Any other command keeps the old path. Both ways end in a restart alert that exits without
	 * storing state.
	 */
	private void changeRoot(final String oldAppDir, final String newAppDir) 
	{
		final ChoiceGroup ch = new ChoiceGroup("Kopieroptionen", ChoiceGroup.MULTIPLE);
		ch.append("Karten werden kopiert", null);
		ch.append("Das alte Verzeichnis wird gelöscht", null);
		ch.setSelectedIndex(0, true);
		ch.setSelectedIndex(1, true);
		
		final CommandListener cl = new CommandListener() {
			public void commandAction(Command c, Displayable d)
			{
		    	if (c == AlertBox.CONTINUING)
		    	{
					UITask tr = new UITask() {
						boolean mFailed;

						public void init() {

							boolean copied = false;
							try {
								if (ch.isSelected(0) == true) {
									FileIo.copyDirectory(oldAppDir, newAppDir, null, true);
								} else {
									// Without the copy option, copyDirectory gets "maps" as its
									// third argument.
									FileIo.copyDirectory(oldAppDir, newAppDir, "maps", true);
								}
								copied = true;
								if (mDirectoryManager != null) {
									mDirectoryManager.setAppDirectory(newAppDir);
								}
								if (ch.isSelected(1) == true) {
									FileIo.delete(oldAppDir, true);
								}
							} catch (Throwable ex) {
								ex.printStackTrace();
								mFailed = true;
								// A failure before the copy completed reverts to the old
								// directory. A failure in the delete afterwards keeps the new one.
								if (!copied && mDirectoryManager != null) {
									try {
										mDirectoryManager.setAppDirectory(oldAppDir);
									} catch (Throwable ex2) {
										ex2.printStackTrace();
									}
								}
							}
						}

						public void show() {
							AlertBox.showOK("EXIT", mFailed ? "Fehler beim Ändern des Verzeichnisses!\nDiese Änderung erfordert einen Neustart!" : "Diese Änderung erfordert einen Neustart!", new CommandListener() {
								public void commandAction(Command c, Displayable d) {
									Application.getInstance().exitApplication(false);
								}
							});
						}
					};
					Executor.exec(tr);
		    	}
		    	else
		    	{
					if (mDirectoryManager != null) {
						try {
							mDirectoryManager.setAppDirectory(oldAppDir);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
					UITask tr = new UITask() {
						public void init() {
						}
						public void show() {
							AlertBox.showOK("EXIT", "Das alte Verzeichnis wird beibehalten!\nDiese Änderung erfordert einen Neustart!", new CommandListener() {
								public void commandAction(Command c, Displayable d) {
									Application.getInstance().exitApplication(false);
								}
							});
						}
					};
					Executor.exec(tr);
		    	}
			}
		};
		
		Item item1 = new StringItem("Apemap Verzeichnis ", oldAppDir+" auf "+newAppDir+" ändern.");
		Item item2 = new StringItem("ACHTUNG: ", "Das Kopieren und Löschen von Karten kann sehr lange dauern, "
				+ "bitte stellen Sie sicher, daß der Akku geladen ist!");
		Item[] items = { item1, ch, item2 };
		AlertBox.showChoice("Apemap Verzeichnis ändern" , items, null, cl, null, new Command[]{AlertBox.CONTINUING});
	}
	
	/**
	 * Chooses the storage root, asking when the app directory is missing and several roots exist.
	 * It warns when free space is low, shows the terms when "navbr.info" is missing, and otherwise
	 * checks for an update and starts the app. Dialog answers call it again with changed
	 * arguments, and every throwable ends in an exit alert.
	 */
	protected void initDir(boolean usePhoneMem, boolean ignorSizeWarning)
	{
		try
		{
			if (DirectoryManager.getInstance() == null)
			{
				mDirectoryManager = new NavBrowserDirectoryManager();
				String appDir = mDirectoryManager.getAppDirectory();
				if (DirectoryManager.doesFileExist(appDir) == false)
				{
					final DirectoryManager.DirectoryItem[] roots = DirectoryManager.getFileSystemRoots();
					if (roots.length > 1)
					{
						String[] ds = new String[roots.length];
						// Sizes use decimal gigabytes with integer division. For example,
						// 4,000,000,000 bytes gives "(4GB) path", 1,500,000,000 gives "(1GB)", and
						// roots below 1,000,000,000 show just the path.
						long d = 1000000000L;
						for (int i=0;i<ds.length;i++)
						{
							if (roots[i].mSize >= d)
								ds[i] = "("+(roots[i].mSize/d)+"GB) "+roots[i].mPath;
							else
								ds[i] = roots[i].mPath;
						}
						AlertBox.showList("Karten Verzeichnis wählen", ds, new CommandListener() { 
							public void commandAction(Command c, Displayable d) {
								if (c == GuiMaster.BACK_CMD) {
									Application.getInstance().exitApplication(false);
								}
								else {
									// move the selected root to the front
									int idx = ((List)d).getSelectedIndex();
									// The chosen root is swapped into slot 0. If it has no app
									// path but another root does, changeRoot moves that data to
									// the chosen root plus "navbr/". Otherwise initDir runs again.
									if (idx > -1 && idx < roots.length) {
										if (idx != 0) {
											DirectoryManager.DirectoryItem it = roots[0];
											roots[0] = roots[idx];
											roots[idx] = it;
										}
									}
									
									if (roots[0].mAppPath == null) {
										for (int i=1;i<roots.length;i++) {
											if (roots[i].mAppPath != null && roots[i].mAppPath.length() > 1) {
												final String new_root = roots[0].mPath + "navbr/";
												final String old_root = roots[i].mAppPath;
												
												changeRoot(old_root, new_root);
												return;
											}
										}
									}
									initDir(false, false);
								}
							} }, 
							Icons.getDialogIcon("directory.png"));
						return;
					}
				}
			}
			else
			{
				mDirectoryManager = (NavBrowserDirectoryManager)DirectoryManager.getInstance(); 
			}
			
			if (mDirectoryManager.initRoots(usePhoneMem))
			{
				boolean memorySizeWarning = false;
				if (ignorSizeWarning == false)
				{
					// The threshold is 32,000,000 bytes. If the free size cannot be read, no
					// warning is shown.
					try { memorySizeWarning = MemoryStatus.getAvailableMemorySize(mDirectoryManager.getAppDirectory()) < 32000000L; }
					catch (Throwable e1) {}
				}
				if (memorySizeWarning)
				{
					Alert alert = new Alert("Sehr wenig Speicher auf Speicherkarte frei!", "Eventuell eine net. Karte oder nicht benötigte Daten löschen.", null, AlertType.CONFIRMATION);             
					alert.addCommand(new Command("Exit", Command.EXIT, 1));
					alert.addCommand(new Command("Ignorieren", Command.ITEM, 2));             
					alert.setCommandListener(new CommandListener() {
						public void commandAction(Command c, Displayable d) 
						{
							if ( c.getCommandType() == Command.EXIT)
								Application.getInstance().exitApplication(false);
							else
								initDir(false, true);
						}
					});
					alert.setTimeout(Alert.FOREVER);
					GuiMaster.getDefaultDisplay().setCurrent(alert, GuiMaster.getDefaultDisplay().getCurrent());					
				}
				else
				{
					if (!DirectoryManager.doesFileExist(mDirectoryManager.getAppDirectory() + "navbr.info"))
					{
						try
						{
							// The terms text comes from a bundled resource. If that resource is
							// missing, the app exits.
							InputStream is = getClass().getResourceAsStream("/res/raw/nutz.txt");
							if (is != null)
							{
								StringBuffer doc = new StringBuffer();
								BufferedReader reader = new BufferedReader(is);
								
								final Displayable dis = mSplashScreen;
								final Form nalert = new Form("Nutzungsbedingungen");
								String line;
								int count = 10;
								try
								{
									while((line = reader.readLine()) != null)
									{
										doc.append(line+"\n");
										count++;
									}
								}
								finally
								{
									try { is.close(); } catch (Exception closeEx) { }
								}
								if (doc.length() > 0)
								{
									StringItem item = new StringItem(null, doc.toString());
									
									item.setTextColor(0xF0FFFFFF);
																	
									// Devices without pointer events get the small font, so more
									// of the text fits.
									if (!mSplashScreen.hasPointerEvents())
									{
										item.setFont(GuiMaster.FONT_SMALL);
									}
									nalert.append(item);
								}
								nalert.addCommand(new Command("Ablehnen", Command.EXIT, 1));
								nalert.addCommand(new Command("Zustimmen", Command.ITEM, 2));
								nalert.setCommandListener(new CommandListener()
								{
									public void commandAction(Command c, Displayable d)
									{
										if (c.getCommandType() == Command.EXIT)
										{
											// terms declined: send a counter request before exiting
											if (Application.hasNet()) {
												// When the terms are declined and a network is
												// present, a single GET request goes out in the
												// background. Its response and errors are ignored
												// before the app exits without storing.
												Executor.exec(new Runnable() {
													public void run() {
														HttpConnection con = null;
														InputStream is = null;
														try {
															con = (HttpConnection) Connector.open("http://app-stats.example/ncount.jsp?count");
															con.setRequestMethod(HttpConnection.GET);
															is = con.openInputStream();
															con.getResponseCode();
														} catch (Exception ex) {													
														} catch (Throwable ex) {
															try {
																throw ex;
															} catch (Exception e) {
																e.printStackTrace();
															}
														} finally {
															if (is !=null) {
																try {
																	is.close();
																} catch (Exception ex) {
																}
															}
															if (con != null) {
																try {
																	con.close();
																} catch (Exception ex) {
																}
															}
														}
													}
												});
											}
											Application.getInstance().exitApplication(false);
										}
										else
										{
											if (dis != null)
												GuiMaster.getDefaultDisplay().setCurrent(dis);
											// After the terms are accepted, the splash comes back
											// and initApp is queued without restoring the last
											// map. Some phone flags and vendor checks also open
											// the map dialog with a reload.
											GuiMaster.callSeriallyEnforceQueuing(new Runnable()
											{
												public void run()
												{
													initApp(false);
													if (PhoneInfo.getPhone().IsFlagSet(256) || (PhoneInfo.isVendor(5) && Application.hasNet())
															||  PhoneInfo.isVendor(7)) {
														createMapManagementDialog(true, true);
													}
												}
											});
										}
									}
								});
								GuiMaster.getDefaultDisplay().setCurrent(nalert);
							}
							else
							{
								Application.getInstance().exitApplication(false);
							}
						}
						catch (Exception ex)
						{
							AlertBox.showInfoExit("Fehler",
									"Nutzungsbedingungen\n" + ex + "\nStackTrace:\n" + Log.getCallStack(ex),
									GuiMaster.getDefaultDisplay().getCurrent(), false, false);
						}
					}
					else
					{
						boolean hasUpdate = false;
						try
						{
							// When the stored version differs from the built-in one, the new
							// version is stored and the update counter rises. A master change also
							// resets the permission time.
							Version ver_build = new Version("1.3.0");
					        Version ver_prev = new Version(PropertyManagerMe.getInstance().getProperty(PROPERTY_UPDATE_VERSION));
					        if (ver_prev.hasUpdateChanged(ver_build)) {
								PropertyManagerMe.getInstance().setProperty(PROPERTY_UPDATE_VERSION, "1.3.0");
								int update = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_UPDATE_COUNT) +1;
								PropertyManagerMe.getInstance().setProperty(PROPERTY_UPDATE_COUNT, String.valueOf(update));
								if (ver_prev.hasMasterChanged(ver_build)) {
									hasUpdate = true;
								}
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					    if (hasUpdate) {
					    	Permissions.resetPermissionTime();   
					    }
					    int h = PropertyManagerMe.getInstance().getPropertyInt("maps_hash");
						// On an update, or with no stored maps hash, and with a network, startup
						// skips the restore and reloads the map list. Otherwise initApp(true)
						// reopens the last map and GPS.
						if ((hasUpdate || h == 0) && Application.hasNet())
						{
							initApp(false);
							createMapManagementDialog(true, true);
						}
						else
						{
							initApp(true);
							if (Application.hasNet()) {
								try {
									int update = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_UPDATE_COUNT);
									if ("@VOTING_VERSION@".equalsIgnoreCase("true") && StartMenu.isHidden() == false && update > 0 && (update % 3) == 0) {
										GuiMaster.getDefaultDisplay().setCurrent(new StartMenu(true, true));
									}
								} catch (Exception ex) {
									
								}
							}
						}
					}
				}
			}
			else
			{
				Alert alert = new Alert("Speicherkarte",  
						"Es wurde keine externe Speicherkarte gefunden. Bei 'OK' werden die Daten auf den internen(kleinen) Speicher geschrieben.", null, AlertType.CONFIRMATION);             
				alert.addCommand(new Command("Abbrechen", Command.EXIT, 1));
				alert.addCommand(new Command("OK", Command.ITEM, 2));             
				alert.setCommandListener(new CommandListener() {
					public void commandAction(Command c, Displayable d)
					{
						if (c.getCommandType() == Command.EXIT)
							Application.getInstance().exitApplication(false);
						else
							initDir(true, false);
					}
				});
				alert.setTimeout(Alert.FOREVER);
				GuiMaster.getDefaultDisplay().setCurrent(alert, GuiMaster.getDefaultDisplay().getCurrent());					
			}			
		}
		catch (Throwable e1)
		{
			AlertBox.showInfoExit("Fehler",
					e1.getMessage());
		}
	}
	/**
	 * Completes startup after init: info publishing, licences, the permission timer, an optional
	 * restore, app commands, plugins, keys and the NMS start. It then resumes the last recording
	 * or starts the automatic trail. A throwable shows an alert with mStartupPositionNr and ends
	 * startup there.
	 */
	protected void initApp(boolean openLast)
	{
		try
		{
			init();
			mStartupPositionNr = 127;
			NavBrowserInfoPublisher.requestPublishInfo();
			mStartupPositionNr = 130;
			LicenseManager.me().requestImportApemapLicense();

			String model = Application.getInstance().getMidletProperty("Model");
			// A midlet "Model" property containing "5690" also requests a licence for preinstalled
			// content.
			if (model !=null && model.indexOf("5690") != -1) {
				LicenseManager.me().requestLicenseForAllContentPreinstalled("samsung1");
			}
			Permissions.initPermissionTimer();

			Application.initPermissions(false);
			mStartupPositionNr = 152;
			if (openLast)
			{
				openLastMap();
				openGPSLast();
			}
			mStartupPositionNr = 153;
			// The numbers 3, 4, 5, 7 and 11 are the ids of the command objects that execute
			// compares against.
			mCmdGpsOnOff = new AppCommandProxy(this, 3, "GPS ein/aus", "Trennt die GPS Verbindung wenn verbunden und umgekehrt");
			mCmdMapOnOff = new AppCommandProxy(this, 4, "Karte ein/aus", "Schließt die Karte wenn geöffnet und umgekehrt");
			mCmdSearchDB = new AppCommandProxy(this, 5, "Ortsuche", "Ortsuche");
			mCmdSpurReset = new AppCommandProxy(this, 7, "Spur zurücksetzen", "Spur zurücksetzen");
			mCmdAddPunkt = new AppCommandProxy(this, 11, "Wegpunkt hinzufügen", "Wegpunkt hinzufügen");
			
			PluginManager.init(this);
			
			mGui.initKeyHandler();
			GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());

			try
			{
				if (mNmsManager != null)
				{
					mNmsManager.start();
				}
			}
			catch (Exception e)
			{
				PropertyManagerMe.getInstance().setProperty("use NMS", "false");
			}

	
			// resume recording of the track that was active at the last exit
			boolean stopRecTrack = true;
			// A saved recording with points gets a new segment and continues without merging the
			// trail. An empty, missing or unreadable one falls through to stopRecordTrackApp,
			// which starts the automatic trail.
			if (mCurrentlyRecordingTrack == null)
			{
				String last_rtrack = PropertyManagerMe.getInstance().getProperty(PROPERTY_LAST_RTRACK);
				if (last_rtrack !=null && last_rtrack.length() > 0)
				{
					try
					{
						Track t = new Track(true, last_rtrack, false);
						if (t.getTrackPointCount() > 0)
						{
							t.startSegment();
							startRecordTrackApp(t, false);
							stopRecTrack = false;
						}
					} catch (Exception e)
					{
					}
				}
			}
			
			if (stopRecTrack)
			{
				stopRecordTrackApp();
			}
		}
		catch (Throwable e)
		{
			AlertBox.showInfoExit("Fehler",
					"0004 ape@map Start fehlgeschlagen! " + e.getMessage() + " " + "(errId:" + mStartupPositionNr + ")"+e,
					GuiMaster.getDefaultDisplay().getCurrent(), false, false);
			Log.logErrorNoUi("0004 ape@map Start fehlgeschlagen! errId:"+mStartupPositionNr, e);
			e.printStackTrace();
			return;
		}
		// If an NMS dialog came up during startup, it stays in front instead of the map.
		if (!(GuiMaster.getDefaultDisplay().getCurrent() instanceof NmsManagementDialog))
		{
			GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());
		}
	}

	protected boolean checkRequiredApi(StringBuffer sb)
	{
		return true;
	}

	protected boolean checkPermissions()
	{
		return true;
	}

	/**
	 * The scale is kept for the next openLastMap. Network loads are told to stop. The state is
	 * saved when the exit is conditional and cleared when it is unconditional. GPS is stopped,
	 * both layers and NMS are shut down, and the static reset is queued on the UI thread. NMS is
	 * unregistered when it is turned off.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (mMap != null)
		{
			mLastScale = mMap.getScale();
			if (mLocationProvider != null)
			{
				mLocationProvider.removeLocationListener(mGui);
			}
			HttpConnectionEx.mBreak = true;
			storeFinalData(!unconditional);
		}
		else
		{
			if (mCurrentlyRecordingTrack != null)
			{
				try
				{
					stopRecordTrackApp();
				} catch (Exception e)
				{
				}
			}
		}
		Permissions.setCurrentPeriodTimeMillis();
		if (mLocationProvider != null && LocationProvider.OUT_OF_SERVICE != mLocationProvider.getState())
		{
			mLocationProvider.stop();
		}
		if (mMap != null)
		{
			mCurrentLastPoint = mMap.getLocation();
			mCurrentMapIdx = mMap.getCurrentMapIdx();
		}
		if (mMap3D != null)
		{
			mMap3D.finalizes();
			mMap3D = null;
		}
		if (mMap2D != null)
		{
			mMap2D.finalizes();
			mMap2D = null;
		}
		mMap = null;
		mGui = null;
		
		if (mNmsManager != null)
		{
			NmsManager.close();
			try
			{
				if ("false".equals(PropertyManagerMe.getInstance().getProperty("use NMS")))
					NmsManager.unregister();
			}
			catch (Exception e)
			{
				Log.logErrorNoUi("NMS unregister failed", e);
			}
		}
		
		mCurrentlyRecordingTrack = null;
		Log.close();
		initStatic(true);
		
	}

	public int getPluginSupport()
	{
		return 31;
	}

	/**
	 * Enables the destination item again if the closed track had several points. It fires callback
	 * 2 with the closed track, removes the track from both layers and the airway from the 2D
	 * layer, and resets the destination button to "set".
	 */
	public synchronized void closeTrackApp()
	{
        if (mCurrentlyOpenedTrack != null && mCurrentlyOpenedTrack.isSinglePoint() == false && mWpSubMenu != null)
		{
			CMD_SET_DEST_PT.setEnabled(true);
			mWpSubMenu.doItemAutoSize();
		}
		Track closed = mCurrentlyOpenedTrack;
		mCurrentlyOpenedTrack = null;
		Application.fireApplicationCallback(2, closed);
		if (mMap3D!=null) mMap3D.setTrack(null);
		if (mMap2D!=null)
		{
			mMap2D.setTrack(null);
			mMap2D.setAirway(null, false);
		}
		updateZielpunkButton(true);
	}

	/**
	 * The three GUI entry points ask the track dialog to replay an open, draw or reopen action.
	 * Errors are logged.
	 */
	public void openTrackGuiApp()
	{
		try
		{
			createTrackManagementDialog().simulateOpenTrack();
		} catch (Exception e)
		{
			Log.logErrorNoUi("openTrackGuiApp", e);
		}
	}
	
	public void drawTrackGuiApp()
	{
		try
		{
			createTrackManagementDialog().simulateDrawTrack();
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.logErrorNoUi("openTrackGuiApp", e);
		}
	}
	
	public void reopenTrackGuiApp()
	{
		try
		{
			createTrackManagementDialog().simulateReOpenTrack();
		} catch (Exception e)
		{
			Log.logErrorNoUi("reopenTrackGuiApp", e);
		}
	}	

	/**
	 * A null track clears the map. Otherwise the view centers on the saved view point, or else the
	 * first track point, or else the first waypoint, and the saved point is cleared. A track with
	 * a document opens it asynchronously and is drawn only under the licence check. If that step
	 * fails, the track is drawn normally.
	 */
	public void openTrackApp(Track track) throws Exception
	{
		mCurrentlyOpenedTrack = track;
		if (track == null)
		{
			mMap.setTrack(null);
		}
		else
		{
			TrackPoint tp = null;
			if (track.mCurrentViewTrackPoint != null)
			{
				tp = track.mCurrentViewTrackPoint;
			}
			else if (track.getTrackPointCount() > 0)
			{
				tp = track.getTrackPoint(0);
			}
			else if (track.getWayPointCount() > 0)
			{
				tp = track.getWayPoint(0);
			}
			track.mCurrentViewTrackPoint = null;
			String main_doc_url_fullpath = track.getFullPathDocumentUrl();
			boolean openTrack = true;
			if (main_doc_url_fullpath != null)
			{
				try
				{
					TrackItem it = new TrackItem(track.getTrackDirectory());
					if (it.isFreeTour() || Permissions.getPERMISSION_MAP_LIC(TrackSearch.MinAllowedFreeZoomLevel)) {
						mMap.setTrack(mCurrentlyOpenedTrack);
					} else {
						mCurrentlyOpenedTrack.setMapDescriptor(mMap.getOpenedMapZoom());
					}
					openTrack = false;
					Document.buildAndShowDocumentAsync(main_doc_url_fullpath, 0, TrackDB.getTypeIcon(track.mTypeIdx), TrackDB.getTypeString(track.mTypeIdx));
				}
				catch (Exception e)
				{
					Log.logErrorNoUi("0149 Track Dokument öffnen fehlgeschlagen!", e);
				}
			}
			if (openTrack)
				mMap.setTrack(mCurrentlyOpenedTrack);
			mMap.setLocationWithReason(SetLocationReason.OpenTrack, tp);

			if (!track.isSinglePoint())
			{
				CMD_SET_DEST_PT.setEnabled(false);
				mWpSubMenu.doItemAutoSize();
			}
			Application.fireApplicationCallback(1, track);
		} 
	}
	public Track getOpenedTrackApp()
	{
		return mCurrentlyOpenedTrack;
	}
	public int getOpenedTrackCurrentPositionApp()
	{
		// Returns -1 when no map exists.
		return mMap!=null?mMap.getCurrentTrackPointIdx():-1;
	}
	public Track getRecordingTrackApp()
	{
		return mCurrentlyRecordingTrack;
	}

	/**
	 * A paused recording resumes by registering its kept listener again. Without one, the track
	 * dialog starts a new recording.
	 */
	public void startRecordTrackApp()
	{
		if (mCurrentlyRecordingTrack != null && mCurrentlyRecordingTrackAdapter != null)
		{
			mLocationProvider.addLocationListener(mCurrentlyRecordingTrackAdapter);
		}
		else
		{
			createTrackManagementDialog().startRecordTrack();
		}
	}

	/**
	 * Optionally moves the trail's points into the track and then drops the trail. A different
	 * named recording is finished without starting a trail. The track's auto-save is turned on and
	 * its listener replaces the previous one. Callback 3 fires, and the button shows "stop" only
	 * for a named track.
	 */
	public void startRecordTrackApp(Track track, boolean add_spur) throws Exception
	{
		if (add_spur && mCurrentSpurTrack != null)
		{
			Track.transferPoints(mCurrentSpurTrack, track);
		}
		mCurrentSpurTrack = null;
		if (mCurrentlyRecordingTrack != track)
		{
			if (mCurrentlyRecordingTrack != null && track != null && track.getName() != null)
			{
				stopRecordTrackAppInternal(false);
			}
			mCurrentlyRecordingTrack = track;
		}
		if (track != null)
		{
			mCurrentlyRecordingTrack.enabledAutoSave(true);
			if (mCurrentlyRecordingTrackAdapter != null)
				mLocationProvider.removeLocationListener(mCurrentlyRecordingTrackAdapter);
			mCurrentlyRecordingTrackAdapter = track.getLocationListener();
			
			mLocationProvider.addLocationListener(mCurrentlyRecordingTrackAdapter);
		}

		mMap.setTrackRecording(track);
		Application.fireApplicationCallback(3, track);
		if (track != null && track.getName() != null)
			mGui.updateStartStopTrackButton(false);
		else
			mGui.updateStartStopTrackButton(true);
	}
	
	/**
	 * The listener is kept for startRecordTrackApp(). A named track appends its points so far to
	 * storage.
	 */
	public void pauseRecordTrackApp()
	{
		if (mCurrentlyRecordingTrack != null)
		{
			if (mCurrentlyRecordingTrackAdapter != null)
			{
				mLocationProvider.removeLocationListener(mCurrentlyRecordingTrackAdapter);
				if (mCurrentlyRecordingTrack.getName() != null)
					mCurrentlyRecordingTrack.saveAppend();
			}
		}
	}

	/**
	 * Needs mGui. Callback 4 fires before the internal stop, which then starts the automatic
	 * trail.
	 */
	public void stopRecordTrackApp() throws Exception
	{
		mGui.updateStartStopTrackButton(true);
		Application.fireApplicationCallback(4, null);
		stopRecordTrackAppInternal(true);
	}
	
	/**
	 * After a named track is finished, startRecordTrackApp clears mCurrentSpurTrack, so the trail
	 * is stored only after that call returns. mCurrentlyRecordingTrack is then set to null, so
	 * getRecordingTrackApp reports no recording while the trail's listener stays registered.
	 */
	private void stopRecordTrackAppInternal(boolean enable_spur) throws Exception
	{
		if (mCurrentlyRecordingTrackAdapter != null)
		{
			mLocationProvider.removeLocationListener(mCurrentlyRecordingTrackAdapter);
			mCurrentlyRecordingTrackAdapter = null;
		}
		if (mCurrentlyRecordingTrack != null && mCurrentlyRecordingTrack.getName() != null)
		{
			mCurrentlyRecordingTrack.saveFinish();
		}

		// without a named recording the unnamed auto trail is recorded
		if (enable_spur)
		{
			Track spurTrack = Track.getAutoSpurTrack();
			startRecordTrackApp(spurTrack, false);
			mCurrentSpurTrack = spurTrack;
		}
		else
		{
			mCurrentSpurTrack = null;
		}
		mCurrentlyRecordingTrack = null;
	}

	/**
	 * The item's text doubles as its state. commandAction checks it to choose between setting and
	 * removing the destination.
	 */
	private void updateZielpunkButton(boolean set)
	{
		if (set)
		{
			CMD_SET_DEST_PT.setImage(WmImageItem.imageOnlyIfLargeIcons("zielpunkt_set.png"));
			CMD_SET_DEST_PT.setText("Zielpunkt setzen");
		}
		else
		{
			CMD_SET_DEST_PT.setImage(WmImageItem.imageOnlyIfLargeIcons("zielpunkt_remove.png"));
			CMD_SET_DEST_PT.setText("Zielpunkt löschen");
		}
		mWpSubMenu.doItemAutoSize();		
	}
	
	public void editTrackApp()
	{
		if (mCurrentlyOpenedTrack != null && mCurrentlyOpenedTrack.isSinglePoint() == false)
			mMap.editTrack(mCurrentlyOpenedTrack);
	}
	
	/**
	 * Built once and reused. Its overrides connect the track dialog to this application's map,
	 * recording and opened track.
	 */
	TrackManagementDialog createTrackManagementDialog()
	{
		if (mTrackManagementDialog == null)
		{
			mTrackManagementDialog = new TrackManagementDialog(mTrackManagementDialogMenuItems, This)
			{
				public void startTrack(final String track_name, Track t)
				{
					final Track track = (t == null ? new Track(true, track_name) : t);
					// When the trail holds more than two points, the user is asked whether to
					// merge it into the new track. Recording then starts on a ThreadLight.
					if (mCurrentSpurTrack == null || mCurrentSpurTrack.getTrackPointCount() <= 2)
					{
						startTrack(track_name, track, false);
					}
					else {
						final Track track1 = track;
						final CommandListener cl = new CommandListener()
						{
							public void commandAction(Command c, Displayable d)
							{
								startTrack(track_name, track1, c == AlertBox.YES);
								GuiMaster.getDefaultDisplay().setCurrent(mGui);
							}
						};
						AlertBox.showYesNo("Frage", "Willst du die Daten aus der Spur in den Track übernehmen?", cl);
					}
				}
				public void startTrack(final String track_name, final Track t, final boolean add_spur)
				{
					new ThreadLight("0092 Start track failed!")
					{
						public void runProtected() throws Exception
						{
							startRecordTrackApp(t, add_spur);
						}
					}.start();
				}

				public void stopTrack()
				{
					new ThreadLight("0093 Stop track failed!")
					{
						public void runProtected() throws Exception
						{
							stopRecordTrackApp();
						}
					}.start();
				}

				public void editTrack()
				{
					editTrackApp();
				}

				public void newTrack(String track_name)
				{
					// Does nothing while no map is open. The first point, at the map's location,
					// is added and edit mode starts on a worker thread.
					if (mMap.isOpen())
					{
						mCurrentlyOpenedTrack = new Track(true, track_name);
						// told before its first point is added: a one-point track is taken for a destination
						Application.fireApplicationCallback(1, mCurrentlyOpenedTrack);
						new ThreadLight("0094 Open track failed!")
						{
							public void runProtected() throws Exception
							{
								mCurrentlyOpenedTrack.addTrackPoint(mMap.getLocation(), null);
								mMap.editTrack(mCurrentlyOpenedTrack);
							}
						}.start();
						CMD_SET_DEST_PT.setEnabled(false);
						mWpSubMenu.doItemAutoSize();
					}
				}

				public void openTrack(Track track) throws Exception
				{
					openTrackApp(track);
				}

				public void closeTrack()
				{
					closeTrackApp();
				}

				public Track getRecordingTrack()
				{
					return mCurrentlyRecordingTrack;
				}

				public boolean isTrackOpened()
				{
					return mCurrentlyOpenedTrack != null;
				}

				public Coordinate getLocation()
				{
					return mMap.getLocation();
				}

				public boolean openMap(MapDescriptorBase map, Coordinate point)
				{
					return This.openMap(map, point, false);
				}

				public MapDescriptorBase getOpenedMap()
				{
					return This.mMap.getOpenedMap();
				}
				
				public void hide()
				{
					GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());
				}

			};
		}

		return mTrackManagementDialog;
	}

	private void createMapManagementDialog(final boolean reload_net_maps, final boolean show_dialog)
	{
		// A net map reload builds a new dialog, which loads the net maps and shows them.
		if (mMapDlg != null && !reload_net_maps)
		{
			// The existing dialog is reused. It gets the current location and is shown and
			// validated.
			if (!reload_net_maps && show_dialog)
			{
				mMapDlg.setLocation(mMap == null ? null : mMap.getLocation());
				mMapDlg.showDisplayable();
				mMapDlg.checkValidItems();
			}
		}
		else
		{
			// create builds a new dialog around the current location. init loads the maps and only
			// then publishes it to mMapDlg. show displays it only when no reload was asked for,
			// and errors are logged unless the user cancelled.
			Executor.exec(new UITask()
			{
				MapManagementDialog dlg;
				public void create()
				{
					Coordinate coordinate = mMap == null ? null : mMap.getLocation();
					dlg = new MapManagementDialog(This, coordinate) {
						
						public void openMap(MapDescriptorBase map) throws Exception
						{
							// Calls openMapThrow directly, so open failures reach the dialog as
							// exceptions.
							This.openMapThrow(map, null, false);
						}
						
						public MapDescriptorBase getOpenedMap()
						{
							return  This.mMap == null ? null : This.mMap.getOpenedMap();
							
						}
						
						public boolean isClosed()
						{
							return This.mMap == null ? false :  This.mMap.isClosed();
						}
						
						public void lastMap()
						{
							if (mMap != null)
							{
								if (mMap.isClosed() == false)
								{
									closeMap();
								}
							}
						}
						
						public void addLocationListener(ILocationListener listener)
						{
							mLocationProvider.addLocationListener(listener);
						}
	
						public void removeLocationListener(ILocationListener listener)
						{
							mLocationProvider.removeLocationListener(listener);
						}
	
						public void hide()
						{
							removeLocationListener(mGpsInfoListener);
							GuiMaster.getDefaultDisplay().setCurrent(mGui);
						}
						
						// Leaves the dialog and turns on rectangle selection on the map.
						public void download()
						{
							hide();
							mMap.enableRect(true);
						}
					};
				}
	
				public void init() throws Exception
				{
					dlg.initMaps(reload_net_maps, show_dialog);
					mMapDlg = dlg;
				}
				
				public void show()
				{
					if (mErr == null)
					{
						if (!reload_net_maps && show_dialog)
						{
							dlg.showDisplayable();
							dlg.checkValidItems();
						}
					}
					else
					{
						if (dlg.mCanceled == false)
						{
							Log.logError("0006 Open MapManagementDialog failed!", mErr);
							mErr.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * Dispatches menu items by reference. Slower dialogs are prepared in a UITask's init on the
	 * Executor and shown in its show, which logs mErr instead of showing.
	 */
	public void commandAction(Object c)
	{
	 	if (c == CMD_MAPS)
		{
			createMapManagementDialog(false, true);
		}
		else if (c == CMD_HELP)
		{
			try
			{
				int update = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_UPDATE_COUNT);
				GuiMaster.getDefaultDisplay().setCurrent(new StartMenu("@VOTING_VERSION@".equalsIgnoreCase("true") && update > 0 && (update % 3) == 0, false));
			}
			catch (Exception ex)
			{

			}
		}
		else if (c == CMD_GPS)
		{
			GpsManagementDialog dlg = GpsManagementDialog.getInstance();
			if (dlg == null)
			{
				// Created only when no GPS dialog instance exists. GpsConnect records the
				// connected state. GpsDisconnect first appends the named recording and empties the
				// trail's points.
				dlg = new GpsManagementDialog(This)
				{
					public void GpsConnect() throws Exception
					{
						mLocationProvider.start(2);
						mGui.mInfoPane.setSatelliteEnabled(true);
						PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED, "true");
					}
					public void GpsConnectEmu() throws Exception
					{
						// Replaces the provider with instance 3. If none is returned, the dialog
						// closes.
						mLocationProvider = LocationProvider.getInstance(3);
						if (mLocationProvider!=null)
						{
							mLocationProvider.start(2);
							mGui.mInfoPane.setSatelliteEnabled(true);
						}
						else
						{
							hide();
						}
					}

					public void GpsDisconnect() throws Exception
					{
						if (mCurrentlyRecordingTrack != null && mCurrentlyRecordingTrack.getName() != null)
						{
							mCurrentlyRecordingTrack.saveAppend();
						}
						if (mCurrentSpurTrack != null)
						{
							mCurrentSpurTrack.getTrackPoints().clear();
						}
						try
						{
							mLocationProvider.stop();
							PropertyManagerMe.getInstance().setProperty(PROPERTY_GPS_CONNECTED, "false");
						}
						catch (Exception ex)
						{
							throw ex;
						}
					}

					public void GpsSearchDevices() throws Exception
					{
						if (mLocationProvider.getState() == LocationProvider.OUT_OF_SERVICE)
						{
							mLocationProvider.start(3);
						}
					}
					
					public boolean isGpsConnected()
					{
						return mLocationProvider != null && mLocationProvider.getState() != LocationProvider.OUT_OF_SERVICE;
					}

					public void addGpsInformationListener(ILocationListener listener)
					{
						if (mLocationProvider != null)
						{
							mLocationProvider.addLocationListener(listener);
						}
					}

					public void removeLocationListener(ILocationListener listener)
					{
						if (mLocationProvider != null)
						{
							mLocationProvider.removeLocationListener(listener);
						}
					}

					public void hide()
					{
						removeLocationListener(mGpsInfoListener);
						GuiMaster.getDefaultDisplay().setCurrent(mGui);
					}
				};
			}
			dlg.showDisplayable();
		}
		else if (c == CMD_TRACKS)
		{
			Executor.exec(new UITask()
			{
				// The field initializer builds or reuses the track dialog when the task object is
				// created, before init runs.
				TrackManagementDialog mDialog = createTrackManagementDialog();
				
				public void init() throws Exception
				{
					TrackManagementDialog.getTracksDir();
				}

				public void show()
				{
					if (mErr == null)
					{
						mDialog.showDisplayable();
					}
					else
					{
						Log.logError("0008 Open TrackManagementDialog failed!", mErr);
					}
				}
			});
		}
		else if (c == CMD_DB_RESULT)
		{
			List list = LocationSearchDialog.getResultsList();
			if (list != null)
			{
				GuiMaster.getDefaultDisplay().setCurrent(list);
			}
		}
		else if (c == CMD_DB)
		{
			Executor.exec(new UITask()
			{
				int mShowOption;
				// Reuses the existing search dialog when one exists. Its hide shows or removes the
				// results item depending on whether results exist.
				LocationSearchDialog dlg =  (LocationSearchDialog.getInstance() == null ? new LocationSearchDialog() {
					public void hide()
					{
						if (getResultsList() == null)
						{
							if (mSearchSubMenu.contains(CMD_DB_RESULT))
							{
								mSearchSubMenu.remove(CMD_DB_RESULT);
								mSearchSubMenu.doItemAutoSize();
							}
						}
						else
						{	
							mSearchSubMenu.addMenuItem(CMD_DB_RESULT);
							mSearchSubMenu.doItemAutoSize();
						}
						GuiMaster.getDefaultDisplay().setCurrent(mGui.getDisplayable());
					}
					
					public boolean openMap(MapDescriptorBase map, Coordinate point)
					{
						boolean ret = false;
						if (map == mMap.getOpenedMap())
						{
							mMap.setLocationWithReason(SetLocationReason.LocationSearch, point);
						}
						else
						{
							ret = This.openMap(map, point, false);
						}
						
						return ret;
					}

					public MapDescriptorBase getOpenedMap()
					{
						return mMap.getOpenedMap();
					}

				} : LocationSearchDialog.getInstance());
				
				public void init() throws Exception
				{
					VectorNS db_entries = new VectorNS();
					String navbr_db_dir = mDirectoryManager.getAppDirectory() + "db";
					FileIo.dir2Vector(navbr_db_dir, db_entries);
					MapDescriptor currently_opened_map = mMap.getOpenedMapZoom();
					
					// also search the db directory beside the opened map, unless it is the application's one
					if (currently_opened_map != null) {
						// Both db paths are compared after the part up to ':'. For example, app db
						// "e:/navbr/db" and map path "e:/navbr/maps/alps/" give "e:/navbr/db",
						// which matches, so that directory is not listed twice.
						String map_dir = currently_opened_map.mMapPath;
						String map_base_dir = map_dir.substring(0, map_dir.indexOf("maps"));
						map_base_dir = map_base_dir+"db";
						boolean eq;
						if (map_base_dir.length() < navbr_db_dir.length()) {
							int i = navbr_db_dir.indexOf(':')+1;
							eq = navbr_db_dir.endsWith(map_base_dir.substring(i));
						}
						else {
							int i = map_base_dir.indexOf(':')+1;
							eq = map_base_dir.endsWith(navbr_db_dir.substring(i));
						}
						if (!eq)
							FileIo.dir2Vector(map_base_dir, db_entries);
					}
					if (db_entries == null)
						db_entries = new VectorNS();
					// "/net" is always appended to the directory entries before the dialog loads
					// them.
					db_entries.addElement("/net");
					if (db_entries != null && db_entries.size() > 0)
					{
						dlg.load(db_entries);
						if (mMap.isOpen())
						{
							dlg.setLocation(mMap.getLocation());
						}
						mShowOption = 1;
					}
					else
					{
						mShowOption = 2;
					}
				}

				public void show()
				{
					if (mErr == null)
					{
						if (mShowOption == 2)
						{
							AlertBox.showInfo2("Info", "Keine Ortsdaten vorhanden!");
						}
						else
						{
							dlg.showDisplayable();
						}
					}
					else
					{
						Log.logError("Open LocationSearchDialog failed!", mErr);
					}
				}
			});
		}
		else if (c == CMD_NMS)
		{
			NmsManagementDialog dlg = NmsManagementDialog.getInstance();
			dlg.setLocation(null);
			dlg.showDisplayable();
		}
		else if (c == CMD_PROPERTIES)
		{
			Executor.exec(new UITask()
			{
				PropertyViewerMe dlg = new PropertyViewerMe();
				
				public void init() throws Exception
				{
					dlg.initPropertyManager();
				}

				public void show()
				{
					if (mErr == null)
					{
						dlg.showDisplayable();
					}
					else
					{
						Log.logError("0045 Failed to create PropertyViewerMe!", mErr);
					}
				}
			});
		}
		else if (c == CMD_SET_DEST_PT)
		{
			if (mMap != null)
			{
				// The item's text decides whether to create a destination or to close the current
				// track.
				if (CMD_SET_DEST_PT.getText() == "Zielpunkt setzen")
				{
					setLocationAsDestination(null);
				}
				else
				{
					closeTrackApp();
				}
			}
		}
		else if (c == CMD_EXIT)
		{
			exitApplication(true);
		}
	}
	/**
	 * Works only while a map is open and no track is opened. It opens a one-point track named
	 * "Zielpunkt" at c, or at the map location when c is null, draws the airway to it and flips
	 * the button. A single point leaves the destination item enabled.
	 */
	public void setLocationAsDestination(Coordinate c)
	{
		try
		{
			if (mMap.isClosed() == false && mCurrentlyOpenedTrack == null)
			{
				Track track = new Track(false, null);
				track.addTrackPoint(c == null ? getMap().getLocation() : c, "Zielpunkt", false);
				TrackPoint tp = track.getWayPoint(0);
				openTrackApp(track);
				mMap.setAirway(tp, true);
				updateZielpunkButton(false);
			}
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("currentLocationAsDestination", e);
		}
	}
	/**
	 * The application's own command identity has no name, no info and id 0.
	 */
	public String getName()
	{
		return null;
	}
	public String getInfo()
	{
		return null;
	}
	public int getId()
	{
		return 0;
	}

	/**
	 * Toggles GPS with start mode 2, and toggles the map through openLastMap or closeMap. The
	 * trail reset acts only when no named recording runs and hands recording to
	 * Track.getAutoSpurTrack(). Null is always returned.
	 */
	public Object execute(IAppCommand cmd) throws Exception
	{
		if (cmd == mCmdGpsOnOff)
		{
			if (mLocationProvider.getState() != LocationProvider.OUT_OF_SERVICE)
			{
				mLocationProvider.stop();
			}
			else
			{
				mLocationProvider.start(2);
			}
		}
		else if (cmd == mCmdMapOnOff)
		{
			if (mMap.isClosed())
			{
				openLastMap();
			}
			else
			{
				closeMap();
			}
		}
		else if (cmd == mCmdSearchDB)
		{
			commandAction(CMD_DB);
		}
		else if (cmd == mCmdSpurReset)
		{
			if (mCurrentlyRecordingTrack == null)
			{
				stopRecordTrackApp();
			}
		}
		else if (cmd == mCmdAddPunkt)
		{
			TrackManagementDialog.addTrackPoint();
		}
		
		return null;
	}
	
	public static final int AUTO_CONST_0 = -453422978;
	/**
	 * Resets the static state of the app and its modules. mRunOnce is set on the outgoing instance
	 * first, so the next start builds the menu items again. This is cleared, and GC is requested.
	 * The splash runs it directly, and destroyApp queues it on the UI thread.
	 */
	public static void initStatic(boolean callSerially)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					if (This!=null) This.mRunOnce = true;
					This = null;
					
					GuiMaster.initStatic();
					GuiLayer.initStatic();
					Executor.initStatic();
					MapComponentAdapter.initStatic();
					AppCommandProxy.initStatic();
					FileRecordStore.initStatic();
					GpsManagementDialog.initStatic();
					GpsReceiver.initStatic();
					ProgressDlg.initStatic();
					PropertyViewerMe.initStatic();
					LicenseManager.initStatic();
					LocationProvider.initStatic();
					LocationSearchDialog.initStatic();
					NmsAdrSearchDialog.initStatic();
					NmsManagementDialog.initStatic();
					NmsManager.initStatic();
					NmsSendDialog.initStatic();
					TrackManagementDialog.initStatic();
					PropertyTypeInfo.initStatic();
					WmImageItem.initStatic();
					PoiProvider.initStatic();
					HttpConnectionEx.initStatic();
					NetContentLoader.initStatic();
					DirectoryManager.initStatic();
					NMS.initStatic();
					Permissions.initStatic();
					Application.initStatic();
					StatisticProvider.initStatic();
					MapSymbols.initStatic();
					MapUtil.initStatic();
					PluginManager.initStatic();
					GraphCanvas.initStatic();
										
					CMD_DB = null;
					CMD_GPS = null;
					CMD_MAPS = null;
					CMD_HELP = null;
					CMD_TRACKS = null;
					CMD_NMS = null;
					CMD_PROPERTIES = null;
					CMD_ABOUT = null;
					CMD_SET_DEST_PT = null;
					CMD_EXIT = null;

					This = null;
					System.gc();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		if (callSerially)
			GuiMaster.callSerially(r);
		else
			r.run();
	}
}
