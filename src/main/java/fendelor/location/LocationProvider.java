package fendelor.location;

import java.util.Vector;

import fendelor.apps.common.Application;
import fendelor.apps.common.IProvider;
import fendelor.apps.common.PhoneInfo;
import fendelor.gps.GpsReceiver;
import fendelor.gui.GuiMaster;
import fendelor.lang.StringTable;
import fendelor.map.MapComponentAdapter;
import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;

/**
 * The base class for all location providers.
 */
public abstract class LocationProvider implements IPropertyListener, IProvider
{
	/**
	 * Specifies that the last status from the gps has been a fix.
	 */
	public static final int AVAILABLE = 1;
	
	/**
	 * Specifies that the last status from the gps could either be a fix or not.
	 */
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	
	/**
	 * Specifies that the last status from the gps is no fix.
	 */
	public static final int OUT_OF_SERVICE = 3;
	
	public static final int NET_AVAILABLE = 4;
	
	/**
	 * Specifies that a forced stop has been requested.
	 */
	public static final int GPS_STOPPED = 6;
	
	/**
	 * Same value as OUT_OF_SERVICE, so isStoppedState() is also true for it.
	 */
	public static final int SIMULATOR = 3;
	
	/**
	 * State which can be passed to start() as notification state.
	 */
	public static final int GPS_STARTED_FROM_START_APP = 5;

	/**
	 * Provider type for the GPS connected via the serial port.
	 */
	public static final int HGE = 0x04;
	
	/**
	 * Provider type for a GPS receiver via Bluetooth.
	 */
	public static final int BLUETOOTH = 0x01;

	public static final int EXE_ID = 123;
	
	/**
	 * Provider type for the JSR-179 location API.
	 */
	public static final int JSR179 = 0x02;
	
	/**
	 * Default notification state sent when the GPS is started.
	 */
	public static final int GPS_STARTED = 0x04;
	
	public static final int UNKNOWN = 0;
	

	/**
	 * Sentinel meaning "report getStateImpl()". It must not equal any state value.
	 */
	public static final int STATE_NO_OVERRIDE = -1;
	/**
	 * Determines whether the user would like to use auxiliary GPS satellite data.
	 */
	static final String PROPERTY_AGPS_ALLOWED = "agps";

	/**
	 * Property which contains altitude adjustment value.
	 */
	static final String PROPERTY_GPS_ALT_ADJ = "alt_adjustment";
	
	/**
	 * Property which contains Preferred Gps source Device.
	 */
	static final String PROPERTY_GPS_SOURCE = "gps source";

	static final String PROPERTY_USE_ORIENATION = "use orientation";

	/**
	 * Property which contains the coordinate format for GPS Data.
	 */
	static final String PROPERTY_COORDINATE_FORMAT = "coordinate format";

	
	/**
	 * Adjusts the altitude value.
	 */
	protected static int altAdjustment = 0;
	
	/**
	 * This flag indicates that the properties have been initialized.
	 */
	protected static boolean mPropertiesInitialized;
	
	/**
	 * The singleton instance.
	 */
	public static LocationProvider This = null;
	
	/**
	 * Type of the used gps: HGE oder JSR179
	 */
	public static int type = 0; 
	
	/**
	 * List with ILocationListeners which observe this object.
	 */
	protected Vector mListeners = new Vector();
	
	/**
	 * Flag which can override the active state.
	 */
	private int mOverrideState = STATE_NO_OVERRIDE;
	
	/**
	 * List with scheduled GpsTimers.
	 */
	private Vector mScheduledTimers = new Vector();
	
	/**
	 * Flag which indicates that the GPS is paused, but still physically running
	 */
	protected boolean mPause;

	/**
	 * Flag which indicates that GPS monitoring ist started.
	 */
	private boolean mStarted;

	/** last time when color switch */
	private static long mTime;
	

	/**
	 * Static, so the last state carries over when the provider instance is replaced.
	 */
	private static long mLastState;

	/**
	 * mStarted is cleared before anything else, so a nested stop() call returns at once. The
	 * override is set only after stopImpl(), so listeners see GPS_STOPPED from getState() during
	 * this notification and the real state afterwards.
	 */
	public void stop() {
		if (!mStarted)
			return;
		mStarted = false;
		
		// first tell stopImpl() that state will be 'stopped'...
		stopImpl();
		// ... then notify listeners about that new state.
		// getState() will return GPS_STOPPED for that call.
		mOverrideState = GPS_STOPPED;
		notifyLocationListeners(this);
		mOverrideState = STATE_NO_OVERRIDE;
	}

	/**
	 * Listeners get the override status before startImpl() runs. If startImpl() throws, mStarted
	 * stays false and a later start() tries again.
	 */
	public void start(int format, int overrideStatus) throws Exception {
		if (mStarted == true) // already running
			return;
		
		// first send the override status to all listeners
		mOverrideState = overrideStatus;
		notifyLocationListeners(this);
		mOverrideState = STATE_NO_OVERRIDE;
		startImpl(format);
		mStarted = true;
	}

	public void start(int format) throws Exception {
		start(format, GPS_STARTED);
	}
	
	public int getState() {
		// if no override is set
		if (mOverrideState == STATE_NO_OVERRIDE)
			return getStateImpl();
		return mOverrideState;
	}

	/**
	 * If the LocationProvider supports different network technologies, it
	 * must provide an Interface type to activate magnetic orientation
	 *  
	 * @return boolean if activating magnetic orientation is supported
	 * and switched on.
	 */
	public boolean hasOrientation() {
		return false;
	}
	
	public boolean isActive() {
		return false;
	}

	/**
	 * This method should be overwritten by all LocationProviders that can
	 * enable the use of the magnetic sensor for orientation info.
	 * 
	 * @param en If magnetic orientation is enabled
	 */
	public void enableMagnetic(boolean en) {
	}

	/**
	 * If the application is paused, the GPS is also still running, but no
	 * location event is fired. The track will continue to be monitored.
	 * 
	 * @param p Whether to pause the GPS or not
	 */
	public void pause(boolean p) {
		mPause = p;
	}

	/**
	 * Resets the static state and stops the current instance.
	 */
	public static void initStatic() {
		// Clearing the flag makes the next getInstance() read the GPS source property again.
		mPropertiesInitialized = false;
		if (This != null) {
			This.stop();
			if (This.mListeners != null)
				This.mListeners.removeAllElements();
			This = null;
		}
	}

	/**
	 * Returns the current instance of this class.
	 * 
	 * @return this class
	 * @throws Exception exception
	 */
	public static LocationProvider getInstance() throws Exception {
		// if no type is known
		// init it from property
		// or set it to default
		init();
		return getInstance(type);
	}

	/**
	 * Returns the current instance of this class for the specified type.
	 * 
	 * @param requestedType requested type
	 * @return this class
	 * @throws Exception exception
	 */
	public static LocationProvider getInstance(int requestedType) throws Exception {		
		// When the type changes, the old instance is stopped, which notifies GPS_STOPPED. Its
		// listeners move to the new instance only if the new one has none of its own.
		Vector oldListeners = null;
		if (This != null && type != requestedType) {
			// destroy existing gps object
			This.stop();
			oldListeners = This.mListeners;
			This = null;
		}

		if (This == null) {
			// type is kept even for values with no case below. In that case This stays null and
			// null is returned.
			type = requestedType;
			mPropertiesInitialized = true;

			// allocate memory only if needed
			switch (type) {
			case BLUETOOTH: {
				This = new GpsReceiver();
				type = BLUETOOTH;
				break;
			}
			case JSR179: {
				// Loaded by name so the class is only resolved when this type is chosen.
				Class<?> c = Class.forName("fendelor.location.LocationProviderInternal");			
				This = (LocationProvider) c.newInstance();
				type = JSR179;
				break;
			}
			case HGE: {
				This = new GpsReceiver("comm:AT5;baudrate=9600", true);
				break;
				}
			}
			
			// init listener list
			if (This!=null) {
				if (oldListeners!=null && This.mListeners.size()==0) {
					This.mListeners = oldListeners;
				}
				// This is registered as property listener, and propertyChanged() is called right
				// away so the stored value takes effect without waiting for a change.
				PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_GPS_ALT_ADJ, "-47" ,
						new PropertyTypeInfo(PropertyTypeInfo.GRP_DEFAULT | PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE,
								"Höhenkorrektur",
								"Dieser Wert wird zum vom GPS gelieferten Höhenwert addiert.", null,
								This));
				This.propertyChanged(PROPERTY_GPS_ALT_ADJ);
				PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_AGPS_ALLOWED, "true" ,
						new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
								"A-GPS Unterstützung",
								"Durch A-GPS Unterstüczung wird um die Suche der aktuellen Position zu beschleunigen eine Verbindung inst Internet aufgebaut, sofern verfügbar. Das kann unter Umständen in Abhängigkeit von Ihrem Mobilfunkvertrag Kosten verursachen."));
				PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_USE_ORIENATION, "true" ,
						new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
								"Kompass verwenden",
								"Wenn aktiv wird der magnetische Kompass deines Telefons verwendet, wenn du dich gerade nicht in bewegst. Du erkennst dass der magnetische Kompass verwendet wird wenn der Kompass-Richtungspfeil Hellgrün blinkt."));
				PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_COORDINATE_FORMAT, "0",
						new PropertyTypeInfo(PropertyTypeInfo.GRP_DEFAULT | PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_STRING, PropertyTypeInfo.FLAG_NO_DELETE,
								"Koordinaten Format",
								"Legt das Standard GPS Koordinatenformat für die Anzeige von Koordinaten fest.",
								new PropertyValidatorChoice(Coordinate.COORDINATE_FORMATS), This));
				This.propertyChanged(PROPERTY_COORDINATE_FORMAT);
			}
		}
			
		return This;
	}
	
	/**
	 * Returns the currently used gps type 
	 * 
	 * @return currently used gps type e.g. JSR179, internal...
	 */
	public static int getType() {
		return type;
	}

	/**
	 * if colorswitch is enabled switch map colors at most every 500 ms
	 */
	public static void colorSwitch() {
		// Toggles at most every 500 ms, and only after the map has been shown since the last
		// toggle. Clearing mIsShown makes the next toggle wait for another redraw.
		long t = System.currentTimeMillis();
		if ( (t - mTime > 500) && MapComponentAdapter.mIsShown) {
			MapComponentAdapter.mColorSwitch = !MapComponentAdapter.mColorSwitch;
			MapComponentAdapter.mIsShown = false;
			mTime = t;
		}
	}
	
	/**
	 * Adds a new listener to this provider.
	 * 
	 * @param listener Listener to be added.
	 */
	@Override
	public void addLocationListener(ILocationListener listener) {
		// add listener to list
		synchronized (mListeners) {
			// A listener registered twice is kept once. The new listener goes before the first one
			// whose getPriority() is less than or equal to its own. Larger values are therefore
			// notified first, and among equal values the newest comes first. For example, with
			// listeners at 5 and 2, a new 3 is placed between them.
			if (mListeners.contains(listener))
				return;
			// insert at right position
			// use priority to sort listeners
			int i;
			for (i = 0; i < mListeners.size(); i++) {
				ILocationListener l = (ILocationListener) mListeners.elementAt(i);
				if (l != null && l.getPriority() <= listener.getPriority())
					break;
			}
			mListeners.insertElementAt(listener, i);
		}
	}

	/**
	 * Removes a listener from this provider.
	 * 
	 * @param l Listener to be removed.
	 */
	@Override
	public void removeLocationListener(ILocationListener l) {
		synchronized(mListeners) {
			mListeners.removeElement(l);
		}
	}
	
	/**
	 * Checks, if the listener has been registered at the Location provider.
	 * @return containsResult
	 */
	public boolean containsLocationListener(ILocationListener l) {
		synchronized (mListeners) {
			return mListeners.contains(l);
		}
	}
	
	/**
	 * Adds a scheduled GPS timer.
	 * 
	 * @param timer Timer to be added.
	 */
	@Override
	public void addGpsTimer(GpsTimer timer) {
		// The same timer is never added twice.
		synchronized (mScheduledTimers) {
			if (!mScheduledTimers.contains(timer))
				mScheduledTimers.addElement(timer);
		}
	}


	/**
	 * Removes a scheduled timer.
	 * 
	 * @param timer Timer to be deleted.
	 */
	@Override
	public void removeGpsTimer(GpsTimer timer) {
		synchronized (mScheduledTimers) {
			mScheduledTimers.removeElement(timer);
		}
	}

	/**
	 * Adjust altitude if set.
	 * 
	 * @param l ILocation info
	 */
	protected void adjustAltitude(ILocation l)
	{
		// adjust value
		if (l != null && l.hasLocation())
		{
			Coordinate c = l.getLocation();
			// The altitude is truncated to whole meters before the offset is added. For 312.8 m
			// and an adjustment of -47, the result is 265.
			int a = (int) c.getAltitude();
			c.setAltitude(a + altAdjustment);
		}
	}

	/**
	 * Re-sends the last known location. Exceptions from the provider are printed and not passed
	 * on.
	 */
	public static void fireLocation() {
		if (This!=null) {
			try {
				This.notifyLocationListeners(This.getLastKnownLocation());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The sound plays only on a change into AVAILABLE. Any other state clears Compass.mhasSpeed.
	 */
	private void signal() {
		int status = getState();
		if (status != LocationProvider.AVAILABLE) {
			// reset speed and compass course if receiver gives no fix status
			Compass.mhasSpeed = 0;
		}
		else {
			if (mLastState != status) {
				// signalize new state
				GuiMaster.soundInfo();
			}
		}
		mLastState = status;
	}

	/**
	 * Runs on every notification, including start and stop, without holding the timer lock.
	 */
	private void processGpsTimers() {
		for (int i = 0; i < mScheduledTimers.size(); ++i) {
			GpsTimer curTimer = (GpsTimer) mScheduledTimers.elementAt(i);
			curTimer.checkTimer();
		}
	}

	/**
	 * Notifies all listeners of this object with the given location
	 */
	protected void notifyLocationListeners(ILocation location) {
		notifyLocationListeners(this, location);
	}

	/**
	 * Notifies all listeners of this object without a location.
	 * 
	 * @param provider GPS source which calls
	 */
	protected void notifyLocationListeners(LocationProvider provider) {
		notifyLocationListeners(provider, null);
	}

	/**
	 * Notifies all listeners of this object with this location
	 * 
	 * @param provider GPS source which calls
	 * @param location
	 */
	private void notifyLocationListeners(LocationProvider provider, ILocation location) {
		// State handling and timers run before the listeners. A failing listener is logged and the
		// remaining ones are still called. The loop reads mListeners by index without its lock.
		signal();
		processGpsTimers();
		// notify listeners
		ILocationListener listener = null;
		for (int i = 0; i < mListeners.size(); i++) {
			try {
				listener = (ILocationListener) mListeners.elementAt(i);
				if (listener!=null)
					listener.locationUpdated(provider, location);
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.logErrorNoUi("Notify LocationListener failed! " + listener, e);
			}
		}
	}

	@Override
	public synchronized void propertyChanged(String name) throws Exception
	{
		if (name.equals(PROPERTY_GPS_ALT_ADJ))
		{
			int value = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_GPS_ALT_ADJ);
			// Values outside -99..99 are ignored, and the previous adjustment stays in effect.
			if (value < 100 && value > -100) altAdjustment = value;
		}
		if (name.equals(PROPERTY_COORDINATE_FORMAT)) {
			String val = PropertyManagerMe.getInstance().getProperty(PROPERTY_COORDINATE_FORMAT);

			Coordinate.STD_COORDINATE_FORMAT = Coordinate.str2format(val);
		}
	}

	/**
	 * Interface method for GPS providers.
	 * 
	 * @return current gps state
	 */
	protected abstract int getStateImpl();

	/**
	 * Interface method for GPS providers.
	 * Reset gps completely.
	 */
	public abstract void reset();

	/**
	 * Interface method for GPS providers.
	 * Start gps with given type.
	 * 
	 * @param format GPS format
	 */
	protected abstract void startImpl(int format) throws Exception;

	/**
	 * Interface method for GPS providers.
	 * Stop gps.
	 */
	protected abstract void stopImpl();

	/**
	 * @return true, if stopped, else false
	 */
	public static boolean isStoppedState(int t) {
			// True for OUT_OF_SERVICE and GPS_STOPPED, and so also for SIMULATOR.
			return (t == OUT_OF_SERVICE || t == GPS_STOPPED);
		}

	
	/**
	 * Get last known location from provider.
	 * Can be null.
	 * 
	 * @return location info (can be null)
	 */
	public abstract ILocation getLastKnownLocation() throws Exception;
	
	/**
	 * Checks if receiver type is already set.
	 * If not, init it from property or set unknown.
	 */
	private static void init()
	{
		// Runs only while no type is settled. For source values 1 and 2 the flag stays false here;
		// getInstance(int) sets it afterwards.
		if (!mPropertiesInitialized)
		{
			type = UNKNOWN;
			
			try {
				
				PropertyValidatorChoice choice =
					new PropertyValidatorChoice(
							System.getProperty("com.sonyericsson.imei") == null ? StringTable.mPropGpsSourceValues : StringTable.mPropGpsSourceValues2);

				
				PropertyManagerMe.getInstance().setPropertyTypeInfo(
						PROPERTY_GPS_SOURCE, "0",
						new PropertyTypeInfo(PropertyTypeInfo.GRP_DEFAULT | PropertyTypeInfo.GRP_GPS, PropertyTypeInfo.TYPE_INTEGER,
								PhoneInfo.getPhone().PropertyHideFlag_GpsSource | PropertyTypeInfo.FLAG_NO_DELETE,
								"GPS Quelle",
								"Gibt an, welche GPS Anbindung verwendet werden soll.",
								choice,
								PropertyManagerMe.EXIT_REQUESTED));
				
				// check property
				int value = PropertyManagerMe.getInstance()
						.getPropertyInt(PROPERTY_GPS_SOURCE);

				// On vendor 5, the source falls back to automatic selection unless the MIDlet
				// declares a "Bluetooth" property.
				if (PhoneInfo.isVendor(5)
				&& Application.getInstance().getMidletProperty("Bluetooth")==null)
					value = 0;
				
				if (value==1) {
					type = LocationProvider.BLUETOOTH;
				}
				else if (value==2) {
					type = LocationProvider.HGE;
				}
				else {
					if (type == UNKNOWN) {
						// Automatic selection prefers the JSR-179 API over Bluetooth. Throwable is
						// caught because a missing class can surface as an Error as well as an
						// exception.
						try { 
							// check if we have class JSR179
							Class.forName("javax.microedition.location.LocationProvider");
							type = LocationProvider.JSR179;
						} catch (Throwable e) {
							try { 
								// check if we have the Bluetooth API
								Class.forName("javax.bluetooth.DiscoveryAgent");
								type = LocationProvider.BLUETOOTH;
							} catch (Throwable e2) {
								// nothing available
								type = UNKNOWN;
							}
						}
					}
					mPropertiesInitialized = true;
				}
			}
			catch (Exception e)
			{
				Log.logErrorNoUi("LocationProvider init", e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "LocationProvider";
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows toString(), so any two providers with the same text are equal, whatever
		// their type.
		return (obj != null) ? toString().equals(obj.toString()) : false;
	}
}
