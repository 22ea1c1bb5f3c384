package fendelor.plugins;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenuItem;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.gui.PropertyViewerMe;
import fendelor.gui.WmMenuList;
import fendelor.map.GuiLayer;

/**
 * What a person does in the plugin tests beyond Host: the map screen's main menu, a list's options menu, a
 * long press on a row, the Back key, a key on the map.
 */
public class PluginHost {
	public static void put(File root, String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("ISO8859_1"));
		out.close();
	}

	/** "Karten" -> "Karten laden", then "Karten" -> the map "T" (HandMadeMap.write). */
	public static void openTestMap(NavBrowser app) {
		menu("Karten");
		command(app, "Karten laden");
		Host.run(3000);
		menu("Karten");
		Host.click(app, "T");
		Host.run(2000);
	}

	/** Chooses an entry of the map screen's main menu. */
	public static void menu(String text) {
		menu(((GuiLayer) Application.getInstance().getGui()).getMainMenu().getHideMenuItem().getMenu(), text);
	}

	/** Chooses an entry of the map screen's track menu. */
	public static void trackMenu(String text) {
		menu(((GuiLayer) Application.getInstance().getGui()).getMainMenu().getTrackMenuItem().getMenu(), text);
	}

	public static void menu(WmMenuList menu, String text) {
		for (int i = 0; i < menu.size(); i++) {
			if (text.equals(menu.getString(i))) {
				menu.onItemSelected(true, menu.getChild(i), i);
				Host.run(2000);
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Chooses a command of the current list from the options menu. */
	public static void command(NavBrowser app, String label) {
		for (Command c : ((List) Host.current()).getCommands()) {
			if (c.getLabel().equals(label)) {
				app.onOptionsItemSelected(new RoboMenuItem().setTitle(c));
				Host.run(1000);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Scrolls the row of the list on screen into view and holds a finger on it. */
	public static void longClick(NavBrowser app, int row) {
		AbsListView list = find(Host.top(app));
		list.setSelection(row);
		Host.run(300);
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, v, row, list.getItemIdAtPosition(row));
		Host.run(300);
	}

	/** On the Settings -> Plugins page: picks "Ein" for the plugin of that name and goes back. */
	public static void switchOn(NavBrowser app, String plugin) {
		Host.scrollTo(app, "Plugins");
		Host.click(app, "Plugins");
		Host.choose(app, plugin, "Ein");
		Host.run(500);
		back(app);
		Host.waitFor(PropertyViewerMe.class, 5000);
		back(app);
		Host.waitFor(LayerCanvas.class, 5000);
	}

	/** Runs the looper until the screen on top shows the text, at most ms milliseconds. */
	public static void waitText(NavBrowser app, String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (findText(Host.top(app), text) == null && System.currentTimeMillis() < end) {
			Host.run(50);
		}
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = findText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static AbsListView find(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView f = find(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The Back key, on the screen on top. */
	public static void back(NavBrowser app) {
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(1000);
	}

	public static void press(NavBrowser app, int keyCode) {
		app.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Host.run(1500);
	}
}
