/*
 * An abstract bar of icon buttons, laid out and drawn only for the Graphics.TOP anchor. initSize
 * places left-anchored items (mAnchor false) from x 2 rightward and right-anchored items from mX
 * to the screen edge, giving each a click region. draw calls initSize lazily while mX and mY are
 * both 0, then paints a rounded background and the icons. A press selects the item whose region
 * holds the point, and a later release inside the bar hands it to the subclass's
 * onMenuItemSelected. Enabling the bar starts a 100 ms window in which presses are ignored.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.map.MenuBarItem;
import fendelor.util.Icons;

public abstract class MenuBar implements Component {

	private MenuBarItem mItems[];

	protected boolean mAktion;

	private boolean mEnabled;

	/**
	 * Index of the pressed item, -1 when none.
	 */
	private int mCurIdx;

	private int mX;

	private int mY;

	private int mH;

	protected int mHeight;

	protected int mHeightTxt;

	protected int mWidthBg;

	private int mW;
	protected int mWidth;

	/**
	 * Time the bar was last enabled; 0 means presses are not delayed.
	 */
	private long mDelay;

	private int mAnchor;

	public MenuBar(MenuBarItem[] items, int anchor) {
		super();
		mAnchor = anchor;
		setMenuItems(items);
	}

	/**
	 * Linear search by mId; returns null when no item matches.
	 */
	public MenuBarItem getItem(int id) {
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].mId == id) {
				return mItems[i];
			}
		}
		return null;
	}

	/**
	 * Every icon is laid out with the first item's icon size. Flag 2 is cleared on each non-null
	 * item so none starts out marked.
	 */
	protected void setMenuItems(MenuBarItem[] items) {
		mItems = items;
		if (mItems != null && mItems.length > 0) {
			mH = Icons.getIcon(mItems[0].mIcon).getHeight();
			mW = Icons.getIcon(mItems[0].mIcon).getWidth();
		}
		mHeight = mH;
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i] != null)
				mItems[i].clearFlag(2);
		}
	}

	public boolean useMapAnchor() {
		return false;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public void drawBg(Graphics g) {
		if (mEnabled) {
			int c = g.getColor();
			GraphicsEx.setAlphaColor(g, 0xC0E0E0E0);
			if (mAnchor == Graphics.TOP) {
				g.fillRoundRect(2, mY, mWidthBg, mHeight, 10, 10);
				g.setColor(c);
				Image img = Icons.getIcon("apemap.png");
				int w = img.getWidth();
				// The logo ends mHeight pixels left of mX. Example: mX 200, height 32, logo 60
				// wide gives d = 168 - 60 = 108; when there is no room it goes to x 0.
				int d = mX - mHeight;
				if (d > w)
					d = d - w;
				else
					d = 0;
				g.drawImage(img, d, mY + mHeight / 2,
						Graphics.LEFT | Graphics.VCENTER);
			}
		}
	}

	/**
	 * The band reaches a third of the bar height above and below it; with mY 4 and height 30, y
	 * must lie strictly between -6 and 44. When disabled, only the right corner, past mWidthBg -
	 * mHeight - h, counts.
	 */
	public boolean contains(int x, int y) {
		int h = this.mHeight / 3;
		return mEnabled ? x >= 0 && mY - h < y && y < mY + mHeight + h
				: mWidthBg - mHeight - h < x && mY - h < y && y < mY + mHeight
						+ h;
	}

	public boolean draw(Graphics g) throws Exception {
		if (mX == 0 && mY == 0)
			initSize();

		drawBg(g);

		if (mEnabled) {
			int r;
			// rl is the left-side cursor and r the right-side cursor; each advances by one icon
			// width plus 2.
			int rl = 2;
			int length = mItems.length;
			r = (mAnchor == Graphics.TOP) ? mX : mY;
			boolean selected;
			String name;
			Image img;

			IGraphicsEx alphaGraphics = null;
			if (g instanceof IGraphicsEx)
				alphaGraphics = (IGraphicsEx) g;

			for (int i = 0; i < length; i++) {
				selected = (i == mCurIdx);

				MenuBarItem item = mItems[i];

				if (item.mEnabled) {
					name = selected ? item.getIconName() : item
							.getAliveIconName();

					img = Icons.getIcon(name);

					// The selected item is drawn opaque and 4 px higher, the others at alpha 170.
					if (alphaGraphics != null)
						alphaGraphics.setAlpha(selected ? 255 : 170);

					if (mAnchor == Graphics.TOP) {
						if (item.mAnchor == false) {

							g.drawImage(img, rl, selected ? mY - 4 : mY,
									Graphics.LEFT | Graphics.TOP);

							rl = rl + mW + 2;
						} else {
							g.drawImage(img, r, selected ? mY - 4 : mY,
									Graphics.LEFT | Graphics.TOP);
							r = r + mW + 2;
						}
					}
				}
			}
			// Alpha is reset so later drawing on the same Graphics is opaque.
			if (alphaGraphics != null) {
				alphaGraphics.setAlpha(255);
			}
		}
		return mEnabled;
	}

	public MenuBarItem getCurItem() {
		return mCurIdx >= 0 && mCurIdx < mItems.length ? mItems[mCurIdx] : null;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean en) {
		// Only a change from disabled to enabled starts the press delay; every call clears the
		// selection.
		if (en && mEnabled != en)
			mDelay = System.currentTimeMillis();
		else
			mDelay = 0;
		mEnabled = en;
		mAktion = false;
		mCurIdx = -1;
	}

	public int keyAction(int key, int key_code) {
		return -1;
	}

	public void pointerPressed(int x1, int y1, int x2, int y2) {
	}

	public void pointerReleased(int x1, int y1, int x2, int y2) {
	}

	public void pointerDragged(int x1, int y1, int x2, int y2) {
	}

	public void update() {
	}

	public void initSize() {
		initSize(GuiMaster.This.getWidth(), GuiMaster.This.getHeight());
	}

	public void initSize(int width, int height) {

		int r;
		int rl = 2;
		int length = 0;
		int lengthLeft = 0;
		int lengthRight = 0;
		// mWidthBg is the width minus 4 because the background is filled from x 2.
		mWidthBg = width - 4;
		mHeightTxt = GuiMaster.FONT_LARGE.getHeight();
		int i;
		for (i = 0; i < mItems.length; i++) {
			if (mItems[i].mEnabled) {
				if (mItems[i].mAnchor == true)
					lengthRight++;
				else
					lengthLeft++;
				length++;
			}
		}
		int o;
		switch (mAnchor) {
		case Graphics.TOP:
			mHeight = mH;
			mWidth = (mW + 2) * length;
			mY = 4;
			// Example: width 240, icon width 32 and two right-anchored items give mX = 240 - 34 *
			// 2 = 172.
			mX = width - (mW + 2) * lengthRight;
			r = mX;
			o = mHeight / 3;
			for (i = 0; i < mItems.length; i++) {
				MenuBarItem item = mItems[i];
				if (item.mEnabled) {

					if (item.mAnchor == true) {
						int x;
						// The first right-anchored item's region starts half the bar height
						// further left than its icon.
						if (r == mX)
							x = r - mHeight / 2;
						else
							x = r;
						item.initClickRegion(x, mY - o, mW + r + 4, mHeight
								+ o);
						r = r + mW + 2;
					} else {
						int x = rl;
						item.initClickRegion(x, mY - o, mW + rl + 4, mHeight
								+ o);
						rl = rl + mW + 2;
					}

				}
			}
			break;

		}
	}

	public boolean pointerReleased(int x, int y) {
		// A release outside the bar clears flag 2 on a managed pressed item and selects nothing.
		if (!contains(x, y)) {
			if (mCurIdx != -1) {
				if (mItems[mCurIdx].mManagedFlags)
					mItems[mCurIdx].clearFlag(2);
			}
			return false;
		}

		// mCurIdx is left as it is after the callback.
		if (mCurIdx != -1 && contains(x, y)) {
			MenuBarItem item = mItems[mCurIdx];
			onMenuItemSelected(item);
			return true;
		}

		return false;
	}

	public abstract int onMenuItemSelected(MenuBarItem item);

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		if (mEnabled && contains(x, y)) {

			mCurIdx = -1;
			// Presses within 100 ms of enabling fall through and return false. Example: enabled at
			// t, pressed at t + 50 gives 50 > 100, false, so the press is ignored.
			if (mDelay == 0
					|| System.currentTimeMillis() - mDelay > 100L) {
				for (int i = 0; i < mItems.length; i++) {

					MenuBarItem item = mItems[i];
					if (item.mEnabled && item.mClickRegion != null
							&& item.mClickRegion.contains(x, y)) {
						mCurIdx = i;
						// Managed items toggle flag 2 on press, based on whether they are alive.
						if (item.mManagedFlags) {
							if (item.isAlive())
								item.clearFlag(2);
							else
								item.setFlag(2);
						}

						GraphicsEx.click();
						return true;

					}
				}
				// A press inside the bar that hits no item ends the delay window.
				mDelay = 0;
				return false;
			}
		}
		return false;
	}

	public String toString() {
		return "Menu Bar";
	}

	/**
	 * Returns the pressed item's text, or an empty string when nothing is pressed.
	 */
	public String getTxt() {
		return mCurIdx != -1 ? mItems[mCurIdx].mTxt : "";
	}
}
