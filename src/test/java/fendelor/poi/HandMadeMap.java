package fendelor.poi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmMenuList;
import fendelor.map.GuiLayer;
import fendelor.map.MapManagementDialog;

/**
 * A hand-made atlas "T" of one 512 px map T1 over 47.30/11.00 to 47.28/11.02, and the
 * person's way to it and to the menus of the map screen.
 */
public class HandMadeMap {
	/** A device without network whose storage is root, with the atlas "T" in it. */
	public static void offline(File root) throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		System.setProperty("navbrowser.storage", root.getAbsolutePath());
		write(root);
	}

	public static void write(File root) throws Exception {
		File t = new File(root, "navbr/maps/T");
		put(new File(t, "atlas.mf"), "Version=1\nMapNickName=T\nMapIcon=l_map.png\nType=2\nmapType0=1:1\nmapName0=T1\n");
		File m = new File(t, "T1");
		put(new File(m, "map.mf"), "Version=1\nMapNickName=T1\nMapIcon=l_map.png\nType=1\nMapWidth=512\nMapHeight=512\n"
				+ "TiledWidth=256\nTiledHeight=256\nTiledColumns=2\nTiledRows=2\nProjection=\n"
				+ "RefSection0=0,0,47.30,11.00,512,0,47.30,11.02,512,512,47.28,11.02\n");
		for (int c = 0; c < 2; c++) {
			for (int r = 0; r < 2; r++) {
				Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				b.eraseColor(0xff20a020);
				FileOutputStream out = new FileOutputStream(new File(m, "map_" + c + "_" + r + ".npg"));
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
		}
	}

	public static void put(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Opens the map through "Karten", as a person would. */
	public static void open(NavBrowser app) {
		menu(bar().getHideMenuItem().getMenu(), "Karten");
		Host.waitFor(MapManagementDialog.class, 20000);
		Host.run(1000);
		Host.click(app, "T");
		Host.waitFor(LayerCanvas.class, 20000);
		Host.runClock(2000);
	}

	public static fendelor.map.MenuBarPane_Main bar() {
		return ((GuiLayer) Application.getInstance().getGui()).getMainMenu();
	}

	/** Picks the entry of a menu of the bar; the clock runs on while a list slides in. */
	public static void menu(WmMenuList menu, String text) {
		for (int i = 0; i < menu.size(); i++) {
			if (text.equals(menu.getString(i))) {
				menu.invokeMenuItem(menu.getChild(i));
				Host.runClock(1000);
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}
}
