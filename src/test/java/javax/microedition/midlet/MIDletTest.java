/*
 * Checks that running a TestMidlet's run() on a worker thread leaves its activity finishing, and
 * that the later lifecycle teardown still leaves mDestroyed at 0.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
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
	public void notifyDestroyedFromAWorkerFinishesWithoutAnotherDestroyApp() throws Exception {
		ActivityController<TestMidlet> c = Robolectric.buildActivity(TestMidlet.class).setup();
		TestMidlet m = c.get();
		Thread worker = new Thread(m);
		worker.start();
		worker.join();
		// Runs the tasks queued on the main looper, so isFinishing is read only after they have
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
		c.pause().stop().destroy();
		assertEquals(0, m.mDestroyed);
	}
}
