package fendelor.map;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.WmMenuList;
import fendelor.util.Region;

/**
 * One icon of a menu bar. Items made with a managed-flags argument are state icons: mIcon is
 * the base name and the drawn name gets the state prefix ("e_" highlighted, "d_" idle, "ad_"
 * idle and alive (flag 2), "ae_" idle in the second state (flag 64)). Items made without it draw
 * mIcon as given.
 */
public class MenuBarItem
{
	public int mId;
	public String mIcon;
	public String mTxt;
	public boolean mEnabled = true;
	/** right-aligned in the bar */
	public boolean mAnchor;
	/** the bar toggles flag 2 when the item is pressed */
	public boolean mManagedFlags;
	public Region mClickRegion;

	private int mFlags;
	private boolean mStateIcon;
	private WmMenuList mMenu;

	public MenuBarItem(int id, String icon, String txt, int anchor)
	{
		mId = id;
		mIcon = icon;
		mTxt = txt;
		mAnchor = (anchor & Graphics.RIGHT) != 0;
	}

	public MenuBarItem(int id, String icon, String txt, int anchor, boolean managed_flags)
	{
		this(id, icon, txt, anchor);
		mManagedFlags = managed_flags;
		mStateIcon = true;
	}

	public MenuBarItem(int id, String icon, String txt, int anchor, boolean managed_flags, boolean enabled)
	{
		this(id, icon, txt, anchor, managed_flags);
		mEnabled = enabled;
	}

	public void setFlag(int flag)
	{
		mFlags |= flag;
	}

	public void clearFlag(int flag)
	{
		mFlags &= ~flag;
	}

	public boolean getFlag(int flag)
	{
		return (mFlags & flag) != 0;
	}

	public boolean isAlive()
	{
		return getFlag(2);
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	/**
	 * Icon of the highlighted (pressed) item.
	 */
	public String getIconName()
	{
		return mStateIcon ? "e_" + mIcon : mIcon;
	}

	/**
	 * Icon of the idle item, showing its state.
	 */
	public String getAliveIconName()
	{
		if (!mStateIcon)
			return mIcon;
		if (getFlag(64))
			return "ae_" + mIcon;
		return (isAlive() ? "ad_" : "d_") + mIcon;
	}

	public void initClickRegion(int x1, int y1, int x2, int y2)
	{
		mClickRegion = new Region(x1, y1, x2, y2);
	}

	public WmMenuList getMenu()
	{
		return mMenu;
	}

	public void setMenu(WmMenuList menu)
	{
		mMenu = menu;
	}
}
