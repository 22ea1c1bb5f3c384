package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gui.MenuBar;
import fendelor.location.Compass;
import fendelor.map.GuiLayer;

public class CompassTest extends GpsRun {
	private SensorManager mSensors;
	private Sensor mOrientation;

	/** The phone's orientation sensor reports the azimuth. */
	private void turnTo(float azimuth) {
		shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mOrientation, new float[] { azimuth, 0, 0 }).build());
		Host.run(200);
	}

	/** Presses the position button of the map screen's button bar. */
	private static void pressPosition() throws Exception {
		Field f = GuiLayer.class.getDeclaredField("mHotMenu");
		f.setAccessible(true);
		((MenuBar) f.get(gui())).onMenuItemSelected(GuiLayer.mPos);
		Host.run(300);
	}

	@Test
	public void withThePhonesCompassTheSensorTurnsCompassAndMap() throws Exception {
		mSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		mOrientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(mSensors).addSensor(mOrientation);
		startWithMap();
		gps("Verbinden");
		fix(47.2950, 11.0150);
		fix(47.2950, 11.0150);
		assertTrue(waitUntil(() -> Application.getInstance().getMap().isReticleEnabled(), 3000));

		pressPosition(); // standing on the position: the map turns with the compass ("Kompass verwenden" is on)
		assertTrue(Compass.shouldRotateMap());
		turnTo(80);
		turnTo(90);
		assertEquals(85, Compass.getGeomagnetic());
		turnTo(350);
		turnTo(10); // two readings across north average to north
		assertEquals(0, Compass.getGeomagnetic());
	}
}
