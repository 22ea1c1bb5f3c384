/*
 * Sends the device's position to a configurable address while a boolean setting is on. init
 * registers the plugin's settings and then applies the current on/off value once through
 * propertyChanged. When that value changes, propertyChanged adds or removes an interval adapter on
 * the application's provider; getLocationListener builds that adapter once from the seconds and
 * meters settings. The adapter calls locationUpdated, which stores a new NMS built from the latest
 * valid coordinate under this object's lock and hands this object to Executor. run then takes that
 * latest message under the same lock, sends it outside the lock and logs any failure instead of
 * throwing.
 */
package fendelor.plugins.LifeTracking;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IProvider;
import fendelor.gps.GpsInformationListenerIntervallAdapter;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.nms.NMS;
import fendelor.util.Executor;
import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorInteger;

public class LifeTracking  implements IPropertyListener, ILocationListener, Runnable
  {

  static final String                   PLUGIN_NAME    = "Live Tracking";
  static final String                   PROPERTY_LIFE_TRACK   = "live track";
  static final String                   PROPERTY_LIFE_TRACK_NAME   = "live name";
  static final String                   PROPERTY_LIFE_TRACK_ADDRESS   = "live address";
  static final String                   PROPERTY_LIFE_TRACK_INTERVALL_SECONDS   = "live intervall seconds";
  static final String                   PROPERTY_LIFE_TRACK_INTERVALL_METERS   = "live intervall meters";
  
  /**
   * Menu group id returned when the plugin's menu item is added; every setting registered in init
   * is placed in this group.
   */
  private static int                    GRP_LIFE_TRACK;  

  private static IApplication   mApp;
  /**
   * Single instance created by init; it is registered as the application listener, and uninit
   * drops the reference.
   */
  private static LifeTracking  mThis;
  
  /**
   * Mirrors the on/off setting; written in the synchronized propertyChanged and read by
   * locationUpdated outside the lock.
   */
  private boolean mRun;
  private String mAddress;
  private String mName;
  /**
   * Latest message to send, replaced on each accepted fix and read by run, both under this
   * object's lock, so a run that starts late sends only the newest position.
   */
  private NMS mNms;
  /**
   * Created lazily by getLocationListener and kept afterwards, so a later change to the interval
   * settings does not reach an adapter that already exists.
   */
  private GpsInformationListenerIntervallAdapter mListener = null;
  
  public static String getPluginName()
    {
    return PLUGIN_NAME;
    }
  

  public static void init( IApplication app ) throws Exception
    {
    mApp = app;
    mThis = new LifeTracking();
    
    GRP_LIFE_TRACK = (Integer) mApp.getPropertyMenu().addMenuItem( LifeTracking.getPluginName(), null, null, null );
    
    // Shared by both interval settings: only values from 1 to 100000 are accepted.
    PropertyValidatorInteger validator = new PropertyValidatorInteger(1, 100000);
    // The default "0" does not equal "true", so with this default propertyChanged leaves tracking
    // off.
    PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LIFE_TRACK, "0",
        new PropertyTypeInfo( GRP_LIFE_TRACK, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, null, LifeTracking.getPluginName(), null, mThis ));
    PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LIFE_TRACK_NAME, "Hello, here I am!",
        new PropertyTypeInfo( GRP_LIFE_TRACK, PropertyTypeInfo.TYPE_STRING, PropertyTypeInfo.FLAG_NONE, "Name:", "Name:" ));
    PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LIFE_TRACK_ADDRESS, "www.maps.example/tracking/live.jsp",
        new PropertyTypeInfo( GRP_LIFE_TRACK, PropertyTypeInfo.TYPE_STRING, PropertyTypeInfo.FLAG_NONE, "Adresse:", "Adresse:" ));
    PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LIFE_TRACK_INTERVALL_SECONDS, "20",
        new PropertyTypeInfo( GRP_LIFE_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, null, "Trackpunkt alle XX Sekunden", validator ));
    PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_LIFE_TRACK_INTERVALL_METERS, "50",
        new PropertyTypeInfo( GRP_LIFE_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, null, "Trackpunkt alle XX Meter", validator ));   

    // Applies the current on/off value once at startup, so a stored "true" registers the adapter
    // without waiting for a change.
    mThis.propertyChanged(PROPERTY_LIFE_TRACK);
    
    Application.addApplicationListener( mThis );
    }
  
  public static void uninit( IApplication app )
    {
    mApp = null;
    mThis = null;
    }
  
  //-----------------------------------------------

  /* (non-Javadoc)
   * @see fendelor.util.IPropertyListener#propertyChanged(java.lang.String)
   */
  public synchronized void propertyChanged( String name ) throws Exception
    {  
    
    if (name.equals(PROPERTY_LIFE_TRACK) )  
      {
      // Only the exact string "true" turns tracking on; name and address are reread only here, so
      // edits to them take effect the next time this setting changes.
      mRun = "true".equals(PropertyManagerMe.getInstance().getProperty(PROPERTY_LIFE_TRACK));
      mName = PropertyManagerMe.getInstance().getProperty(PROPERTY_LIFE_TRACK_NAME);
      mAddress = PropertyManagerMe.getInstance().getProperty(PROPERTY_LIFE_TRACK_ADDRESS);
      
      IProvider provider = mApp.getProvider();
      if (provider != null)
        {
        if (mRun)
          {
          // Ensures mListener exists before it is added; repeated calls reuse the same adapter.
          getLocationListener();
          provider.addLocationListener(mListener);
          }
        else
          {
          // Removes the same adapter instance that was added, since mListener is never replaced
          // once created.
          provider.removeLocationListener(mListener);
          }
        }            
      }    
    }


  // Called by GpsInformationListenerIntervallAdapter
  public void locationUpdated( LocationProvider provider, ILocation gps_information )
    {
    // Fixes are ignored unless the provider reports AVAILABLE and the information carries a
    // location.
    if (provider != null && (provider.getState()==LocationProvider.AVAILABLE) && gps_information != null && gps_information.hasLocation())
      {
      Coordinate coordinate = gps_information.getLocation();
      // A null or empty address stops any sending even while tracking is on.
      if (coordinate.isValid() && mRun && mAddress != null && mAddress.length() > 0 )        
        {
        synchronized (this)
          {
          // A newer fix overwrites a message that has not been sent yet.
          mNms = new NMS(2, null, mAddress, mName, coordinate);			
          }
        // Hands this Runnable to Executor; run then performs the send.
        Executor.exec(this, 3457);
        }
      }
    }


  public int getPriority()
    {
    return 1;
    }
  
  
  public void run()
    {
    try
      {
      NMS nms;
      synchronized (this)
        {
        // Copies the reference under the lock and sends outside it, so a slow send does not hold
        // up locationUpdated or propertyChanged.
        nms = mNms;
        }
      if (nms != null)
        nms.send();
      }
    catch( Exception ex )
      {
      // Errors go to the log without UI, so a failed send leaves tracking running for the next
      // fix.
      Log.logErrorNoUi("Live tracking error", ex);  
      } 
    }  
  
  
  public ILocationListener getLocationListener() throws Exception
    {        
    if (mListener == null)
      {
      // Seconds are converted to milliseconds, e.g. the default 20 gives 20000; the validator's
      // maximum of 100000 gives 100000000, which still fits in an int.
      int record_intervall_ms = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_LIFE_TRACK_INTERVALL_SECONDS) * 1000;
      int record_intervall_meter =  PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_LIFE_TRACK_INTERVALL_METERS);
      mListener = new GpsInformationListenerIntervallAdapter(this, record_intervall_ms, record_intervall_meter);
      }    
    return mListener;
    }

  public String toString()
    {
  return PLUGIN_NAME;
    }

  /**
   * Equality goes by toString, so any object whose string is the plugin name counts as equal; null
   * never does.
   */
  public boolean equals( Object obj )
    {
    return (obj != null ? toString().equals(obj.toString()) : false);
    }
  
  
  }
