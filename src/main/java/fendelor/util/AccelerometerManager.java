/*
 * Feeds accelerometer readings from Android's SensorManager to one AccelerometerListener, rotated
 * into screen axes. All state is static, so every caller shares one registration, one listener and
 * one cached rotation, and the Context comes from MIDlet.getContext(). startListening captures the
 * display rotation, registers the shared sensorEventListener for the accelerometer and then the
 * magnetic sensor, and stores the callback. onSensorChanged then remaps each accelerometer event
 * by that rotation and forwards it, and stopListening unregisters the same listener object.
 */
package fendelor.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import javax.microedition.midlet.MIDlet;

public class AccelerometerManager
{

	private static Sensor sensor_accel;
	private static SensorManager sensorManager;
	private static Sensor sensor_compass;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;

	private static float threshold = 0.2f;

	private static int interval = 1000;

	/**
	 * Filled lazily by isSupported; null means the check has not run yet.
	 */
	private static Boolean supported;
	/**
	 * Read only in startListening, so later screen rotations are not picked up until listening is
	 * started again.
	 */
	private static int _rotation = 0;

	private static boolean running = false;

	public static boolean isListening()
	{
		return running;
	}

	public static int getRotation()
	{
		return _rotation;
	}

	/**
	 * running is cleared first. Unregistering the single listener object detaches it from both the
	 * accelerometer and the magnetic sensor, and any exception is swallowed.
	 */
	public static void stopListening()
	{
		running = false;
		try
		{
			if (sensorManager != null && sensorEventListener != null)
			{
				sensorManager.unregisterListener(sensorEventListener);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static boolean isSupported()
	{
		// The answer is cached after the first call: when no Context exists yet, FALSE is stored
		// and later calls never retry. As a side effect sensorManager is set.
		if (supported == null)
		{
			Context cx = MIDlet.getContext();
			if (cx != null)
			{
				sensorManager = (SensorManager) cx.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				boolean z = sensors.size() > 0;
				supported = new Boolean(z);
			}
			else
			{
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	public static void configure(int threshold, int interval)
	{
		AccelerometerManager.threshold = threshold;
		AccelerometerManager.interval = interval;
	}

	public static void startListening(AccelerometerListener accelerometerListener)
	{
		sensorManager =
				(SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor_accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// running holds registerListener's result, so it is false when the accelerometer could not
		// be registered.
		running = sensorManager.registerListener(
						sensorEventListener, sensor_accel, SensorManager.SENSOR_DELAY_GAME);
		sensor_compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// The magnetic sensor is registered only if the accelerometer registration
		// succeeded. running reflects only the accelerometer registration.
		if (running)
		{
								sensorManager.registerListener(
						sensorEventListener, sensor_compass, SensorManager.SENSOR_DELAY_GAME);
		}
		WindowManager w = (WindowManager) MIDlet.getContext()
			.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		_rotation = d.getRotation();
		// Only one callback is kept, so this replaces any earlier listener.
		listener = accelerometerListener;
	}

	public static void startListening(AccelerometerListener accelerometerListener, int threshold, int interval)
	{
		WindowManager w = (WindowManager) MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		_rotation = d.getRotation();
		// configure runs before startListening so the new values are already in place when
		// listening begins.
		AccelerometerManager.configure(threshold, interval);
		startListening(accelerometerListener);
	}

	/**
	 * Single shared listener for both sensors; its x, y, z fields keep the last mapped values
	 * between events.
	 */
	private static SensorEventListener sensorEventListener = new SensorEventListener()
	{
		private float x = 0;
		private float y = 0;
		private float z = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		} 

		public void onSensorChanged(SensorEvent event) 
		{
			int sensor_type = event.sensor.getType();
			// Many sensors return 3 values, one for each axis.
			if (Sensor.TYPE_ACCELEROMETER == sensor_type)
			{
				// map device axes to screen axes according to display rotation
				switch (_rotation)
				{
					case Surface.ROTATION_0:
						x = event.values[0];
						y = event.values[1];
						z = event.values[2];
						break;
					// Example at ROTATION_90: device values (1, 2, 9.8) become x = -2, y = 1, z =
					// 9.8.
					case Surface.ROTATION_90:
						y = event.values[0];
						x = -event.values[1];
						z = event.values[2];
						break;
					case Surface.ROTATION_180:
						x = -event.values[0];
						y = -event.values[1];
						z = event.values[2];
						break;
					case Surface.ROTATION_270:
						y = -event.values[0];
						x = event.values[1];
						z = event.values[2];
						break;
				}
				// Reached for every accelerometer event, even when no rotation case matched, in
				// which case the previous values are resent; magnetic-field events skip this block
				// and produce no callback.
				listener.onAccelerationChanged(x, y, z);
			}
		}
	};

}
