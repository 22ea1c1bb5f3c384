package fendelor.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.IMenuCallback;
import fendelor.gui.Animation;
import fendelor.gui.GraphicsEx;
import fendelor.gui.WmMenuList;
import fendelor.util.Icons;

/**
 * The main menu bar at the bottom of the map: a row of icons (menu, zoom, search, waypoint,
 * NMS, track), each of which may open its WmMenuList above the bar. An item is shown while its
 * flag 1 is set. With a panel size, the icons are split into panes and the last slot turns to
 * the next pane.
 */
public abstract class MenuBarPane_Main
{
	public static final int ITEM_HIDE = 1;
	public static final int ITEM_ZOOM = 2;
	public static final int ITEM_SEARCH = 3;
	public static final int ITEM_WP = 4;
	public static final int ITEM_NMS = 5;
	public static final int ITEM_TRACK = 6;

	private static final int GAP = 4;
	/** a release further than this from the press is a drag */
	private static final int TAP = 10;

	public boolean mInAnimation;

	private MenuBarItem[] mItems = {
		new MenuBarItem(ITEM_HIDE, "e_menu.png", "Menü", Graphics.TOP),
		new MenuBarItem(ITEM_ZOOM, "e_zoom.png", "Zoom", Graphics.TOP),
		new MenuBarItem(ITEM_SEARCH, "e_search.png", "Suche", Graphics.TOP),
		new MenuBarItem(ITEM_WP, "e_wp.png", "Wegpunkt", Graphics.TOP),
		new MenuBarItem(ITEM_NMS, "e_nms.png", "NMS", Graphics.TOP),
		new MenuBarItem(ITEM_TRACK, "e_track.png", "Track", Graphics.TOP) };

	private MenuBarItem mNext = new MenuBarItem(0, "e_next.png", "Weiter", Graphics.TOP);

	/** the items of the current pane, in drawing order */
	private Vector mSlots = new Vector();

	private boolean mEnabled;
	private int mScreenW, mScreenH;
	private int mPanelSize = -1;
	private int mPane;
	private int mX, mY, mW, mH, mIconW;
	private int mSelIdx = -1;
	private int mPressIdx = -1;
	private int mPressX, mPressY;
	private boolean mPressInSub;
	private WmMenuList mSubMenu;
	private int mSubX;

	public MenuBarPane_Main(int w, int h)
	{
		for (int i = 0; i < mItems.length; i++)
			mItems[i].setFlag(1);
		initSize(w, h);
	}

	/**
	 * Called when an item is tapped or fired; 2 closes the menu when the item has no submenu.
	 */
	public abstract int onMenuItemSelected(MenuBarItem item);

	public void setAnimation(Animation a)
	{
	}

	/**
	 * Opens the atlas map with index idx.
	 */
	public void openZoom(int idx)
	{
	}

	public int getScale()
	{
		return 1;
	}

	public MenuBarItem getItem(int id)
	{
		for (int i = 0; i < mItems.length; i++)
			if (mItems[i].mId == id)
				return mItems[i];
		return null;
	}

	public MenuBarItem getHideMenuItem()
	{
		return getItem(ITEM_HIDE);
	}

	public MenuBarItem getTrackMenuItem()
	{
		return getItem(ITEM_TRACK);
	}

	public MenuBarItem getSearchMenuItem()
	{
		return getItem(ITEM_SEARCH);
	}

	public MenuBarItem getWpMenuItem()
	{
		return getItem(ITEM_WP);
	}

	public void setFlag(int id, int flag)
	{
		getItem(id).setFlag(flag);
		layout();
	}

	public void clearFlag(int id, int flag)
	{
		getItem(id).clearFlag(flag);
		layout();
	}

	public void initSize(int w, int h)
	{
		mScreenW = w;
		mScreenH = h;
		layout();
	}

	/**
	 * @param items icons per pane, -1 for one pane with all
	 */
	public void setPanelSize(int items)
	{
		mPanelSize = items;
		layout();
	}

	public void setFirstPane()
	{
		mPane = 0;
		layout();
	}

	private void layout()
	{
		Vector shown = new Vector();
		for (int i = 0; i < mItems.length; i++)
			if (mItems[i].getFlag(1) && mItems[i].mEnabled)
				shown.addElement(mItems[i]);
		mSlots.removeAllElements();
		if (mPanelSize > 1 && shown.size() > mPanelSize)
		{
			int per = mPanelSize - 1;
			int panes = (shown.size() + per - 1) / per;
			if (mPane >= panes)
				mPane = 0;
			for (int i = mPane * per; i < shown.size() && i < (mPane + 1) * per; i++)
				mSlots.addElement(shown.elementAt(i));
			mSlots.addElement(mNext);
		}
		else
		{
			mPane = 0;
			for (int i = 0; i < shown.size(); i++)
				mSlots.addElement(shown.elementAt(i));
		}
		Image img = Icons.getIcon(mItems[0].getIconName());
		mIconW = img.getWidth();
		mH = img.getHeight() + 2 * GAP;
		mW = mSlots.size() * (mIconW + GAP) + GAP;
		mX = 2;
		mY = mScreenH - mH - 2;
		for (int i = 0; i < mSlots.size(); i++)
		{
			int x = mX + GAP + i * (mIconW + GAP);
			((MenuBarItem) mSlots.elementAt(i)).initClickRegion(x - GAP / 2, mY, x + mIconW + GAP / 2, mY + mH);
		}
		if (mSelIdx >= mSlots.size())
			mSelIdx = -1;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	/**
	 * Disabling also closes an open submenu.
	 */
	public void setEnabled(boolean en)
	{
		mEnabled = en;
		if (!en)
		{
			closeSubMenu();
			mSelIdx = -1;
		}
	}

	public boolean isSubMenuActive()
	{
		return mSubMenu != null;
	}

	public boolean isSubMenuVisible()
	{
		return mEnabled && mSubMenu != null;
	}

	public void showHidePopup()
	{
		showHidePopup(false);
	}

	/**
	 * Opens the main menu; select also selects its first entry (for key use).
	 */
	public void showHidePopup(boolean select)
	{
		openSubMenu(getHideMenuItem());
		if (select && mSubMenu != null)
			mSubMenu.setSelectedIndex(0, false);
	}

	/**
	 * Opens the main menu with its last entry (exit) selected.
	 */
	public void showExitPopup()
	{
		openSubMenu(getHideMenuItem());
		if (mSubMenu != null)
			mSubMenu.setSelectedIndex(mSubMenu.size() - 1, false);
	}

	/**
	 * While the options (track editing) are shown, the menu item reads "Optionen".
	 */
	public void showOptions(boolean options)
	{
		getHideMenuItem().mTxt = options ? "Optionen" : "Menü";
		closeSubMenu();
	}

	/**
	 * Selects the zoom entry idx (counted from the overview).
	 */
	public void zoomIdx(int idx)
	{
		WmMenuList zoom = getItem(ITEM_ZOOM).getMenu();
		if (zoom != null && idx >= 0 && idx < zoom.size())
			zoom.setSelectedIndex(idx, false);
	}

	/**
	 * Builds the zoom menu from the levels of an atlas, the overview first.
	 */
	public void onMapOpened(MapDescriptorBase map)
	{
		WmMenuList zoom = null;
		if (map instanceof MapAtlas)
		{
			MapAtlas atlas = (MapAtlas) map;
			zoom = new WmMenuList();
			IMenuCallback cb = new IMenuCallback()
			{
				public void onMenuItemSelected(Object context)
				{
					openZoom(((Integer) context).intValue());
				}
			};
			for (int i = atlas.size() - 1; i >= 0; i--)
				zoom.addMenuItem(((MapReference) atlas.mMaps.elementAt(i)).mMapType, null, cb, Integer.valueOf(i));
			zoom.doItemAutoSize();
		}
		getItem(ITEM_ZOOM).setMenu(zoom);
		closeSubMenu();
	}

	private void openSubMenu(MenuBarItem item)
	{
		closeSubMenu();
		WmMenuList menu = item.getMenu();
		if (menu == null)
			return;
		menu.setMaxHeight(0);
		menu.doItemAutoSize();
		menu.setMaxHeight(mY - 2 * GAP);
		mSubMenu = menu;
		int x = item.mClickRegion != null ? item.mClickRegion.mTopLeftX : mX;
		if (x + menu.mWidth > mScreenW)
			x = mScreenW - menu.mWidth;
		mSubX = x < 0 ? 0 : x;
	}

	private void closeSubMenu()
	{
		if (mSubMenu != null)
			mSubMenu.release();
		mSubMenu = null;
	}

	private int subMenuY()
	{
		return mY - GAP - mSubMenu.getHeight();
	}

	public void draw(Graphics g) throws Exception
	{
		if (!mEnabled)
			return;
		int c = g.getColor();
		GraphicsEx.setAlphaColor(g, 0xC0E0E0E0);
		g.fillRoundRect(mX, mY, mW, mH, 10, 10);
		g.setColor(c);
		for (int i = 0; i < mSlots.size(); i++)
		{
			MenuBarItem item = (MenuBarItem) mSlots.elementAt(i);
			Image img = Icons.getIcon(item.getIconName());
			boolean sel = i == mSelIdx || (mSubMenu != null && item.getMenu() == mSubMenu);
			g.drawImage(img, mX + GAP + i * (mIconW + GAP), mY + GAP - (sel ? GAP : 0), Graphics.TOP | Graphics.LEFT);
		}
		if (mSubMenu != null)
			mSubMenu.draw(mSubX, subMenuY(), g);
	}

	public boolean contains(int x, int y)
	{
		if (!mEnabled)
			return false;
		int o = mH / 3;
		if (x >= mX && x <= mX + mW && y >= mY - o && y <= mY + mH + o)
			return true;
		return mSubMenu != null && x >= mSubX && x <= mSubX + mSubMenu.mWidth && y >= subMenuY() && y < mY;
	}

	private int slotAt(int x, int y)
	{
		for (int i = 0; i < mSlots.size(); i++)
		{
			MenuBarItem item = (MenuBarItem) mSlots.elementAt(i);
			if (item.mClickRegion.contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * @return true when the press is outside the bar and its submenu
	 */
	public boolean pointerPressed(int x, int y)
	{
		mPressX = x;
		mPressY = y;
		mPressInSub = false;
		mPressIdx = slotAt(x, y);
		if (mPressIdx >= 0)
		{
			mSelIdx = mPressIdx;
			return false;
		}
		if (mSubMenu != null && mSubMenu.pointerPressed(x, y))
		{
			mPressInSub = true;
			return false;
		}
		return true;
	}

	public boolean pointerDragged(int x, int y)
	{
		return mPressInSub && mSubMenu != null && mSubMenu.pointerDragged(x, y);
	}

	/**
	 * @return true when an action was run and the menu can close
	 */
	public boolean pointerReleased(int x, int y)
	{
		boolean tap = Math.abs(x - mPressX) <= TAP && Math.abs(y - mPressY) <= TAP;
		if (mPressInSub)
		{
			mPressInSub = false;
			WmMenuList sub = mSubMenu;
			return sub != null && sub.pointerReleased(x, y) && tap;
		}
		int idx = slotAt(x, y);
		if (idx >= 0 && idx == mPressIdx)
			return activate(idx);
		return false;
	}

	/**
	 * Runs the item in slot idx: the next-pane slot turns the pane, an item with a submenu opens
	 * it.
	 */
	private boolean activate(int idx)
	{
		MenuBarItem item = (MenuBarItem) mSlots.elementAt(idx);
		mSelIdx = idx;
		if (item == mNext)
		{
			mPane++;
			closeSubMenu();
			layout();
			return false;
		}
		if (mSubMenu != null && item.getMenu() == mSubMenu)
		{
			closeSubMenu();
			return false;
		}
		if (item.getMenu() != null)
		{
			openSubMenu(item);
			return false;
		}
		return onMenuItemSelected(item) == 2;
	}

	/**
	 * Left/right (2/5) move along the bar, fire (8) or up (1) open the item; in an open submenu
	 * the keys go there. Returns the id of a run action (the menu closes) or -1.
	 */
	public int keyAction(int key, int keyCode)
	{
		if (keyCode == -6 || keyCode == -7)
			return 0;
		if (mSubMenu != null && key != 2 && key != 5)
		{
			int r = mSubMenu.keyAction(key);
			return r >= 0 ? r : -1;
		}
		int n = mSlots.size();
		if (n == 0)
			return -1;
		switch (key)
		{
			case 2:
				closeSubMenu();
				mSelIdx = mSelIdx <= 0 ? n - 1 : mSelIdx - 1;
				break;
			case 5:
				closeSubMenu();
				mSelIdx = mSelIdx < 0 || mSelIdx >= n - 1 ? 0 : mSelIdx + 1;
				break;
			case 1:
			case 8:
				if (mSelIdx < 0)
					mSelIdx = 0;
				MenuBarItem item = (MenuBarItem) mSlots.elementAt(mSelIdx);
				if (activate(mSelIdx))
					return item.mId;
				if (mSubMenu != null)
					mSubMenu.setSelectedIndex(0, false);
				break;
		}
		return -1;
	}
}
