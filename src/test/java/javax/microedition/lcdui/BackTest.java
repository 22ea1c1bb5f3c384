/*
 * Checks that the hardware Back key reaches a screen's CommandListener as GuiMaster.BACK_CMD. On a
 * Form the key event is sent to the form itself; on a List it goes through the Activity. The
 * shared listener records the last command in mCommand.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fendelor.gui.GuiMaster;
import fendelor.testing.J2meTestRunner;

/** The Back key of a form or a list screen reaches listeners that compare with GuiMaster.BACK_CMD. */
@RunWith(J2meTestRunner.class)
public class BackTest {
	private Activity mActivity;
	private Display mDisplay;
	private Command mCommand;
	private CommandListener mListener = new CommandListener() {
		public void commandAction(Command c, Displayable d) {
			mCommand = c;
		}
	};

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(TestMidlet.class).setup().get();
		mDisplay = Display.getDisplay((TestMidlet) mActivity);
	}

	@Test
	public void backOnForm() {
		Form form = new Form("Neuer Wert");
		// The form's only command is OK, so the BACK_CMD seen below must come from the Back key,
		// not from a listed command.
		form.addCommand(new Command("Ok", Command.OK, 0));
		form.setCommandListener(mListener);
		mDisplay.setCurrent(form);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(GuiMaster.BACK_CMD, mCommand);
	}

	@Test
	public void backOnListScreen() {
		List list = new List("Speicher", List.IMPLICIT);
		// BACK_CMD is added as a command here, and assertSame checks that this very object comes
		// back.
		list.addCommand(GuiMaster.BACK_CMD);
		list.append("/sdcard/", null);
		list.setCommandListener(mListener);
		mDisplay.setCurrent(list);
		// Runs pending main-looper work so the list is set up before the key is sent through the
		// Activity.
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(GuiMaster.BACK_CMD, mCommand);
	}
}
