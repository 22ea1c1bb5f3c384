/*
 * Tests List screens on a TestMidlet. Tapping a row sends List.SELECT_COMMAND and moves the
 * selection. A row appended from a worker thread shows up in the displayed ListView once the main
 * looper runs. A RichList row shows its description in the text2 view. show makes a list current,
 * runs pending main-looper work so the ListView is laid out, and returns that view.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fendelor.apps.navBrowser.R;
import fendelor.testing.J2meTestRunner;

/** List screens as AlertBox.showList and the settings list build them. */
@RunWith(J2meTestRunner.class)
public class ListTest {
	private Display mDisplay;
	private Command mCommand;

	@Before
	public void setUp() {
		mDisplay = Display.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
	}

	private ListView show(List list) {
		mDisplay.setCurrent(list);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.getContentView();
	}

	@Test
	public void tappedRowReachesCommandListener() {
		List list = new List("Speicher", List.IMPLICIT);
		list.append("/sdcard/", null);
		list.append("/extern/", null);
		list.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				mCommand = c;
			}
		});
		ListView view = show(list);
		// Clicking position 1 must select "/extern/", so getSelectedIndex follows the tap.
		view.performItemClick(view.getChildAt(1), 1, 1);
		// An IMPLICIT list reports a tap as SELECT_COMMAND.
		assertSame(List.SELECT_COMMAND, mCommand);
		assertEquals("/extern/", list.getString(list.getSelectedIndex()));
	}

	@Test
	public void rowAppendedByAWorkerDoesNotBreakTheShownList() throws Exception {
		final List list = new List("Speicher", List.IMPLICIT);
		list.append("/sdcard/", null);
		ListView view = show(list);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				// The append runs off the UI thread while the list is already shown.
				list.append("/extern/", null);
			}
		});
		worker.start();
		worker.join();
		// a layout pass (a scroll, a new ticker text) that comes before the posted notification
		view.layout(0, 0, view.getWidth(), view.getHeight() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the view must count both rows.
		assertEquals(2, view.getCount());
	}

	@Test
	public void richListRowShowsItsDescription() {
		RichList list = new RichList("Einstellungen", List.IMPLICIT);
		// The third argument is the description that the row must show.
		list.appendEx(new ListItem("Karten", null, "Darstellung, Kartenwechsel", -1, false, true));
		ListView view = show(list);
		// text2 inside the first row view is where the description is shown.
		TextView info = (TextView) view.getChildAt(0).findViewById(R.id.text2);
		assertEquals("Darstellung, Kartenwechsel", info.getText().toString());
	}
}
