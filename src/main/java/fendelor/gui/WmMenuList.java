package fendelor.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.IMenu;
import fendelor.apps.common.IMenuCallback;
import fendelor.util.Icons;

/**
 * A painted vertical menu of WmImageItems with a border, selection, scrolling and touch/key
 * input. Items added through addMenuItem carry the context {callback, context} and are handled
 * here; any other item goes to onItemSelected's listener or to a subclass.
 */
public class WmMenuList extends WmRenderObjectCollection implements IMenu {

	private static final int BG_COLOR = 0xC0E0E0E0;
	private static final int BORDER_COLOR = 0x053868;
	private static final int SHIFT = 4;
	/** a release within this many pixels of the press is a tap */
	private static final int TAP = 10;

	/** common width of the image column */
	public int mMaxImageSizeX;
	/** items never draw as selected */
	public boolean mNoSelectedItem;
	public boolean mDontUseSmallFont;
	/** a first tap only selects an item, a tap on the selected item executes it */
	public boolean mSelectItemMode;
	/** widest the list may get, 0 = no limit */
	public int mMaxWidth;
	public boolean mShiftSelectedItemRight = true;

	private int mBorder = 2;
	private boolean mDrawBorder;
	private String mBorderText;
	private IWmItemSelectListener mListener;

	private int mPressX, mPressY;
	private int mPressScroll;
	private boolean mDragged;
	private boolean mPressed;

	/**
	 * The int is a tag kept for the callers; items keep their order of adding.
	 */
	public void add(WmImageItem item, int tag) {
		add(item);
	}

	public WmImageItem add(Image image, String text, Object context) {
		WmImageItem item = new WmImageItem(image, text, context);
		add(item);
		return item;
	}

	public Object addMenuItem(String caption, String icon, IMenuCallback callback, Object context) {
		WmImageItem item = new WmImageItem(icon == null ? null : Icons.getIcon(icon), caption, new Object[] { callback, context });
		add(item);
		return item;
	}

	public void addMenuItem(Object item) {
		add((WmRenderObject) item);
	}

	public boolean removeMenuItem(Object item) {
		boolean ret = remove(item);
		doItemAutoSize();
		return ret;
	}

	public void updateItems() {
		doItemAutoSize();
	}

	public void invokeMenuItem(Object item) {
		onItemSelected(true, item, indexOf(item));
	}

	public void setItemSelectListener(IWmItemSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Items added through addMenuItem call their callback; others go to the listener. Returns
	 * false when nobody handled the item.
	 */
	public boolean onItemSelected(boolean execute, Object item, int idx) {
		if (item instanceof WmImageItem) {
			Object ctx = ((WmImageItem) item).mContext;
			if (ctx instanceof Object[] && ((Object[]) ctx).length == 2 && ((Object[]) ctx)[0] instanceof IMenuCallback) {
				if (execute) {
					((IMenuCallback) ((Object[]) ctx)[0]).onMenuItemSelected(((Object[]) ctx)[1]);
				}
				return true;
			}
		}
		if (mListener != null) {
			return mListener.onItemSelected(execute, item, idx);
		}
		return false;
	}

	public void setBorder(int border) {
		mBorder = border;
	}

	/**
	 * Draws a frame, with text (may be null) in its top edge.
	 */
	public void setBorder(boolean border, String text) {
		mDrawBorder = border;
		mBorderText = text;
	}

	public int getBorder() {
		return mBorder;
	}

	/**
	 * Lays the enabled items out below each other, all as wide as the widest one.
	 */
	public void doItemAutoSize() {
		int n = size();
		int txt_w = 0, txt_h = 0, img_w = 0, img_h = 0;
		for (int i = 0; i < n; i++) {
			WmImageItem item = (WmImageItem) getChild(i);
			if (item.mInitText == null) {
				item.mInitText = item.mText;
			}
			if (item.mText != null) {
				txt_w = Math.max(txt_w, item.mFont.stringWidth(item.mText) + 5);
				txt_h = Math.max(txt_h, item.mFont.getHeight());
			}
			if (item.mImage != null) {
				img_w = Math.max(img_w, item.mImage.getWidth());
				img_h = Math.max(img_h, item.mImage.getHeight());
			}
		}
		mMaxImageSizeX = img_w;
		int shift = mShiftSelectedItemRight ? SHIFT : 0;
		if (mMaxWidth > 0 && txt_w + img_w + 6 + 2 * mBorder + shift > mMaxWidth) {
			txt_w = mMaxWidth - img_w - 6 - 2 * mBorder - shift;
		}
		int y = mBorder + (mBorderText != null ? txt_h / 2 : 0);
		int w = 0;
		int gap = WmImageItem.getMinItemDistanceY();
		for (int i = 0; i < n; i++) {
			WmImageItem item = (WmImageItem) getChild(i);
			item.mTextToDraw = null;
			item.initSize(txt_w, txt_h, img_w, img_h, true);
			item.mX = mBorder;
			item.mY = y;
			y += item.mHeight + gap;
			w = Math.max(w, item.mWidth);
		}
		mWidth = w + 2 * mBorder + shift;
		mHeight = y + mBorder;
		scrollToSelected();
	}

	public int getHeightTotal() {
		return mHeight;
	}

	public int getItemHeight(int idx) {
		WmRenderObject item = getChild(idx);
		return item != null ? item.mHeight : 0;
	}

	public int getSelectedIndex() {
		return indexOf(mActionComponent);
	}

	/**
	 * @param notify also report the selection (without executing) to onItemSelected
	 */
	public void setSelectedIndex(int idx, boolean notify) {
		WmRenderObject item = getChild(idx);
		setActionComp(item);
		scrollToSelected();
		if (notify && item != null) {
			onItemSelected(false, item, idx);
		}
	}

	public String getString(int idx) {
		WmRenderObject item = getChild(idx);
		return item instanceof WmImageItem ? ((WmImageItem) item).mText : null;
	}

	private int indexOf(Object item) {
		for (int i = 0, n = size(); i < n; i++) {
			if (getChild(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scrolls so that the selected item is inside the visible height.
	 */
	private void scrollToSelected() {
		int h = getHeight();
		WmRenderObject sel = mActionComponent;
		if (sel != null && indexOf(sel) >= 0) {
			if (sel.mY + mScrollPosY < 0) {
				mScrollPosY = -sel.mY + mBorder;
			} else if (sel.mY + sel.mHeight + mScrollPosY > h) {
				mScrollPosY = h - sel.mY - sel.mHeight - mBorder;
			}
		}
		clampScroll();
	}

	private void clampScroll() {
		int min = getHeight() - mHeight;
		if (mScrollPosY < min) {
			mScrollPosY = min;
		}
		if (mScrollPosY > 0) {
			mScrollPosY = 0;
		}
	}

	public void draw(int x, int y, Graphics g) throws Exception {
		mLastDrawX = x;
		mLastDrawY = y;
		if (!isEnabled() || size() == 0) {
			return;
		}
		int h = getHeight();
		int c = g.getColor();
		GraphicsEx.setAlphaColor(g, BG_COLOR);
		g.fillRoundRect(mX + x, mY + y, mWidth, h, 10, 10);
		if (mDrawBorder) {
			g.setColor(BORDER_COLOR);
			g.drawRoundRect(mX + x, mY + y, mWidth - 1, h - 1, 10, 10);
			if (mBorderText != null) {
				g.setFont(GuiMaster.FONT_SMALL);
				g.drawString(mBorderText, mX + x + mWidth / 2, mY + y, Graphics.TOP | Graphics.HCENTER);
			}
		}
		g.setColor(c);
		WmRenderObject sel = mActionComponent;
		boolean shift = mShiftSelectedItemRight && !mNoSelectedItem && sel != null;
		if (shift) {
			sel.mX += SHIFT;
		}
		super.draw(x, y, g);
		if (shift) {
			sel.mX -= SHIFT;
		}
		mLastDrawX = x;
		mLastDrawY = y;
	}

	/**
	 * Up/down (1/6) move the selection, fire (8) executes it. Returns the executed index or -1.
	 */
	public int keyAction(int key) {
		int n = size();
		if (n == 0) {
			return -1;
		}
		int idx = getSelectedIndex();
		switch (key) {
			case 1:
				setSelectedIndex(idx <= 0 ? n - 1 : idx - 1, true);
				break;
			case 6:
				setSelectedIndex(idx < 0 || idx >= n - 1 ? 0 : idx + 1, true);
				break;
			case 8:
				if (idx >= 0) {
					onItemSelected(true, getChild(idx), idx);
					return idx;
				}
				break;
		}
		return -1;
	}

	private int itemAt(int x, int y) {
		if (!containsDraw(x, y)) {
			return -1;
		}
		int ry = y - mY - mLastDrawY - mScrollPosY;
		for (int i = 0, n = size(); i < n; i++) {
			WmRenderObject item = getChild(i);
			if (item.mY <= ry && ry < item.mY + item.mHeight) {
				return i;
			}
		}
		return -1;
	}

	public boolean pointerPressed(int x, int y) {
		mPressed = containsDraw(x, y);
		mPressX = x;
		mPressY = y;
		mPressScroll = mScrollPosY;
		mDragged = false;
		int idx = itemAt(x, y);
		if (idx >= 0 && !mSelectItemMode) {
			setActionComp(getChild(idx));
		}
		return mPressed;
	}

	public boolean pointerDragged(int x, int y) {
		if (!mPressed) {
			return false;
		}
		if (Math.abs(y - mPressY) > TAP) {
			mDragged = true;
		}
		if (mDragged && mHeight > getHeight()) {
			mScrollPosY = mPressScroll + y - mPressY;
			clampScroll();
		}
		return true;
	}

	/**
	 * A tap on an item executes it (in select mode the first tap selects it). Returns true when
	 * the release hit the list.
	 */
	public boolean pointerReleased(int x, int y) {
		if (!mPressed) {
			return containsDraw(x, y) && itemAt(x, y) >= 0 && select(itemAt(x, y));
		}
		mPressed = false;
		if (mDragged || Math.abs(x - mPressX) > TAP) {
			return true;
		}
		int idx = itemAt(x, y);
		return idx >= 0 && select(idx);
	}

	private boolean select(int idx) {
		WmRenderObject item = getChild(idx);
		if (mSelectItemMode && item != mActionComponent) {
			setActionComp(item);
			onItemSelected(false, item, idx);
			return true;
		}
		setActionComp(item);
		onItemSelected(true, item, idx);
		return true;
	}

	/**
	 * As pointerReleased; a drag goes on by the finger speed (pixels per second) for a fifth of
	 * a second.
	 */
	public boolean pointerReleased(int x, int y, float xSpeed, float ySpeed) {
		boolean dragged = mDragged;
		boolean ret = pointerReleased(x, y);
		if (dragged) {
			mScrollPosY += (int) (ySpeed / 5);
			clampScroll();
		}
		return ret;
	}

	/**
	 * Drops the selection and the scroll position.
	 */
	public void release() {
		mActionComponent = null;
		mScrollPosY = 0;
		mPressed = false;
	}
}
