/*
 * Tests how an Alert is shown on a Robolectric-built TestMidlet. A timed alert stays up until its
 * timeout passes on the main looper's simulated clock, and then the next screen shows. A button
 * click hands the matching command to the listener and closes the alert. setUp makes a Form
 * current first, so setCurrent(alert, next) has a screen to return to.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fendelor.testing.J2meTestRunner;

/** An alert shows for its timeout (AlertBox.showInfo) or until one of its commands is chosen. */
@RunWith(J2meTestRunner.class)
public class AlertTest {
	private Display mDisplay;
	/**
	 * The screen the alert hands back to when it closes.
	 */
	private Form mNext;

	@Before
	public void setUp() {
		mDisplay = Display.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
		mNext = new Form("Karte");
		mDisplay.setCurrent(mNext);
	}

	@Test
	public void closesAfterTimeout() {
		Alert alert = new Alert("Info", "Text", null, AlertType.CONFIRMATION);
		// The timeout is in milliseconds, so this is 10 seconds.
		alert.setTimeout(10 * 1000);
		mDisplay.setCurrent(alert, mNext);
		// After 9 simulated seconds the alert is still shown; one more second reaches the
		// 10-second timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(alert.isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(alert.isShown());
		assertTrue(mNext.isShown());
	}

	@Test
	public void commandClosesAndReachesListener() {
		final Command[] got = new Command[1];
		Alert alert = new Alert("Speicherkarte", "Text", null, AlertType.CONFIRMATION);
		Command ok = new Command("OK", Command.ITEM, 2);
		alert.addCommand(new Command("Abbrechen", Command.EXIT, 1));
		alert.addCommand(ok);
		alert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				got[0] = c;
			}
		});
		// With FOREVER no timer can close the alert, only a command.
		alert.setTimeout(Alert.FOREVER);
		mDisplay.setCurrent(alert, mNext);
		// The positive button must map to ok, the ITEM command, and not to the EXIT command
		// "Abbrechen".
		alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the listener call and the close have happened before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ok, got[0]);
		assertFalse(alert.isShown());
	}
}
