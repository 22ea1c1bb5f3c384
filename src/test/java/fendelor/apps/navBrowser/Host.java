package fendelor.apps.navBrowser;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import fendelor.gui.LayerCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: launches NavBrowser as Android does, runs the main looper while the app's threads
 * work, and tells what a person would see (texts of the screen on top, a PNG of the window).
 */
public class Host {
	/** The phone's contacts (its contacts provider). */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
			c.addRow(new Object[] { "+43664111", "Anna Berger", phone });
			c.addRow(new Object[] { "+43664222", "Bernd Huber", phone });
			c.addRow(new Object[] { "+43664333", "Clara Moser", phone });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	public static ActivityController<NavBrowser> start() {
		// the device's storage has the size and free space of the disk under it
		File disk = new File(System.getProperty("navbrowser.storage", "/"));
		ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		freshProcess();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<NavBrowser> app = Robolectric.buildActivity(NavBrowser.class).setup();
		run(1000);
		return app;
	}

	/**
	 * Starts the app and goes on to its map screen as a person would: accepts the terms of a first start and
	 * closes the notice that this device has no 3D.
	 */
	public static ActivityController<NavBrowser> startToMap() {
		ActivityController<NavBrowser> app = start();
		if (waitFor(Form.class, 3000) != null && "Nutzungsbedingungen".equals(current().getTitle())) {
			click(app.get(), "Zustimmen");
		}
		waitFor(LayerCanvas.class, 10000);
		run(500);
		if (find(top(app.get()), "ERR") != null) {
			click(app.get(), "Zur\u00fcck");
		}
		return app;
	}

	/** Runs the main looper for ms milliseconds of real time, so that the app's own threads get on. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the current screen is of the given class, at most ms milliseconds. */
	public static <T> T waitFor(Class<T> screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
			run(50);
		}
		return screen.isInstance(current()) ? screen.cast(current()) : null;
	}

	public static Displayable current() {
		return Display.This == null ? null : Display.This.getCurrent();
	}

	/** The view on top: the showing dialog's window, else the activity's. */
	public static View top(NavBrowser app) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : app.getWindow().getDecorView();
	}

	/** Clicks the view on top that shows the text (a button, a list row), as a person would. */
	public static void click(NavBrowser app, String text) {
		View v = find(top(app), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + describe(app));
		}
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		run(300);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	public static String describe(NavBrowser app) {
		StringBuilder sb = new StringBuilder();
		Displayable d = current();
		sb.append("screen: ").append(d == null ? "-" : d.getClass().getName());
		if (d != null && d.getTitle() != null) {
			sb.append("\ntitle: ").append(d.getTitle());
		}
		texts(top(app), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof AbsListView) {
			Adapter a = ((AbsListView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				sb.append("\n  - ").append(a.getItem(i));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	public static void png(NavBrowser app, File file) throws Exception {
		View root = app.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		root.draw(c);
		View top = top(app);
		if (top != root) {
			c.translate((root.getWidth() - top.getWidth()) / 2, (root.getHeight() - top.getHeight()) / 2);
			top.draw(c);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Types text into the text field with that label on the screen on top, as a person would. */
	public static void type(NavBrowser app, String label, String text) {
		javax.microedition.lcdui.TextField f = (javax.microedition.lcdui.TextField) item(top(app), javax.microedition.lcdui.TextField.class, label);
		if (f == null) {
			throw new AssertionError("no field \"" + label + "\" on the screen:\n" + describe(app));
		}
		((TextView) f.getChildAt(1)).setText(text);
		run(300);
	}

	/** Picks the option of the popup choice with that label on the screen on top. */
	public static void choose(NavBrowser app, String label, String option) {
		javax.microedition.lcdui.ChoiceGroup c = (javax.microedition.lcdui.ChoiceGroup) item(top(app), javax.microedition.lcdui.ChoiceGroup.class, label);
		android.widget.Spinner s = c == null ? null : (android.widget.Spinner) c.getChildAt(1);
		for (int i = 0; s != null && i < s.getCount(); i++) {
			if (option.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				run(300);
				return;
			}
		}
		throw new AssertionError("no choice \"" + label + "\" with \"" + option + "\" on the screen:\n" + describe(app));
	}

	private static View item(View v, Class<?> type, String label) {
		if (type.isInstance(v) && v instanceof javax.microedition.lcdui.Item && label.equals(((javax.microedition.lcdui.Item) v).getLabel())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = item(((ViewGroup) v).getChildAt(i), type, label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Scrolls the list on top so that the row showing text is on the screen (then click() finds it). */
	public static void scrollTo(NavBrowser app, String text) {
		AbsListView list = list(top(app));
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.setSelection(i);
				run(300);
				return;
			}
		}
	}

	private static AbsListView list(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView f = list(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper for ms milliseconds with the device's clock going on in real time, one task at a time,
	 * so that animations (a list sliding in) and delayed posts come to their end. run() keeps the clock still,
	 * where a running animation would never end.
	 */
	public static void runClock(long ms) {
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long last = System.currentTimeMillis();
		long end = last + ms;
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(now - last));
			last = now;
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Android starts the app in a new process; Robolectric keeps the classes of earlier tests loaded, with the
	 * settings singleton of an earlier test's storage (its record ids then fail here). Dropping it makes the app
	 * read its settings from this run's storage, as a new process would.
	 */
	public static void freshProcess() {
		try {
			java.lang.reflect.Field f = fendelor.util.PropertyManagerMe.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The screen as the device's compositor shows it: the window, with what each SurfaceView paints (the 2D
	 * map) at its place under the views above it. Robolectric gives a SurfaceView no surface, and a window
	 * picture leaves it out.
	 */
	public static Bitmap screen(NavBrowser app) {
		View root = app.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		root.draw(c);
		surfaces(root, c);
		return bmp;
	}

	private static void surfaces(View v, Canvas c) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (child instanceof android.view.SurfaceView && child.getVisibility() == View.VISIBLE) {
				for (int j = i; j < ((ViewGroup) v).getChildCount(); j++) {
					View above = ((ViewGroup) v).getChildAt(j);
					int[] xy = new int[2];
					above.getLocationInWindow(xy);
					c.save();
					c.translate(xy[0], xy[1]);
					above.draw(c);
					c.restore();
				}
			} else {
				surfaces(child, c);
			}
		}
	}
}
