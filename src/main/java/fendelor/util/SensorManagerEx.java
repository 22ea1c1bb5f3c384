/*
 * Adapts Android orientation sensor updates to SensorEventListenerEx callbacks. create() builds
 * the instance, taking the Android SensorManager from the context returned by MIDlet.getContext().
 * Each registered listener gets its own SensorEventListener wrapper. The wrappers are kept in a
 * Hashtable keyed by the listener so unregisterListener can find and detach them.
 */
package fendelor.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class SensorManagerEx
{
  private Hashtable                   mRegisteredListeners= new Hashtable();
  private SensorManager               mAndroidSensorManager;
    
  public static SensorManagerEx create() {
    SensorManagerEx sensorManagerEx= new SensorManagerEx();
    return sensorManagerEx;
  }
  
  private SensorManagerEx()
  {
    mAndroidSensorManager= (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
  }
  
  public void registerListener(final SensorEventListenerEx listener) 
  {
    final SensorEventListener sensorListener = new SensorEventListener() 
    {
      public void onSensorChanged(SensorEvent event) 
      {
        // Only values[0] is forwarded, which for the orientation sensor is the azimuth.
        if (event.values != null) {
          listener.onSensorChangedEx(event.values[0]);
        }
      }

      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
    // Registering the same listener again replaces its wrapper and detaches the old one, so it
    // never gets duplicate callbacks.
    SensorEventListener previousListener = (SensorEventListener) mRegisteredListeners.put(listener, sensorListener);
    if (previousListener != null) {
      mAndroidSensorManager.unregisterListener(previousListener);
    }
    // Updates come from the default orientation sensor at the game delay rate.
    mAndroidSensorManager.registerListener(sensorListener, mAndroidSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
  }
 
  public void 	unregisterListener(SensorEventListenerEx listener) 
  {
    // A listener never registered is ignored, since remove then returns null.
    SensorEventListener sensorListener = (SensorEventListener) mRegisteredListeners.remove(listener);
    if (sensorListener != null) {
      mAndroidSensorManager.unregisterListener(sensorListener);
    }
  }
}
