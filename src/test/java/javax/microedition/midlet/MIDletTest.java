package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import javax.microedition.lcdui.TestMidlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class MIDletTest {
	@Test
	public void theActivityLifecycleDrivesTheMidlet() {
		ActivityController<TestMidlet> c = Robolectric.buildActivity(TestMidlet.class).setup();
		TestMidlet m = c.get();
		assertEquals(m, MIDlet.getContext());
		assertEquals(1, m.mCreated);
		assertEquals(1, m.mStarted);
		c.pause();
		assertEquals(1, m.mPaused);
		c.stop().destroy();
		assertEquals(1, m.mDestroyed);
	}

	@Test
	public void notifyDestroyedFromAWorkerFinishesWithoutAnotherDestroyApp() throws Exception {
		ActivityController<TestMidlet> c = Robolectric.buildActivity(TestMidlet.class).setup();
		TestMidlet m = c.get();
		Thread worker = new Thread(m);
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
		c.pause().stop().destroy();
		assertEquals(0, m.mDestroyed);
	}

	@Test
	public void appPropertiesAsTheCodeReadsThem() {
		TestMidlet m = Robolectric.buildActivity(TestMidlet.class).setup().get();
		assertTrue(Integer.parseInt(m.getAppProperty("SdkVersion")) > 0);
		// below 10 the menus lose their icons
		assertTrue(Integer.parseInt(m.getAppProperty("MinItemHeight")) >= 10);
		// no SMS port: NMS uses its default port
		assertNull(m.getAppProperty("SMS-Port"));
	}
}
