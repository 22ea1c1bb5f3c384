/*
 * Checks that a plain IMPLICIT List puts a SCREEN command in the Activity's options menu and an
 * ITEM command in a row's long-press menu, and that choosing either reaches the CommandListener.
 * The menus are driven by hand. onPrepareOptionsMenu fills a RoboMenu, and the row's long-click
 * listener is called directly before the first item of the latest dialog is clicked.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fendelor.testing.J2meTestRunner;

/** The commands of a plain (non-dialog) List: screen ones in the options menu, row ones in a context menu. */
@RunWith(J2meTestRunner.class)
public class ListMenuTest {
	private Command mCommand;

	@Test
	public void screenAndRowCommandsReachTheListener() {
		Activity a = Robolectric.buildActivity(TestMidlet.class).setup().get();
		Command reset = new Command("Reset", Command.SCREEN, 1);
		Command delete = new Command("L\u00f6schen", Command.ITEM, 2);
		List list = new List("Einstellungen", List.IMPLICIT);
		list.append("Karten", null);
		list.addCommand(reset);
		list.addCommand(delete);
		list.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				mCommand = c;
			}
		});
		Display.getDisplay((javax.microedition.midlet.MIDlet) a).setCurrent(list);
		shadowOf(Looper.getMainLooper()).idle();

		// RoboMenu gives the Activity a menu to fill without any menu UI.
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		// The first options item must be the SCREEN command reset.
		MenuItem item = menu.getItem(0);
		a.onOptionsItemSelected(item);
		assertSame(reset, mCommand);

		ListView view = (ListView) list.getContentView();
		// Long-pressing row 0 must open a dialog of row commands whose item 0 is delete.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(0), 0, 0);
		// Runs pending main-looper work so the dialog exists before it is fetched as the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(delete, mCommand);
	}
}
