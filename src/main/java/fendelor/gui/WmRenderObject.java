/*
 * Base for drawable GUI elements. It holds a position, a size, an optional height cap, the offset
 * last passed to draw, an enabled flag and a parent collection. Subclasses supply drawing and key
 * handling. Hit tests add the stored position to the last draw offset.
 */
package fendelor.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class WmRenderObject {
	public int mX, mY;
	public Font mFont;
	private Style mStyle;
	private boolean mEnabled = true;
	
	public int mHeight = 0;
	public int mWidth = 0;
	private int mMaxHeight = 0;
	public int mLastDrawX = 0;
	public int mLastDrawY = 0;

	public WmRenderObjectCollection mParent = null;
	
	/**
	 * When no height is set yet, the cap becomes the height, so the element starts at the full
	 * allowed height.
	 */
	public void setMaxHeight (int height) {
		mMaxHeight = height;
		if (mHeight == 0) mHeight = mMaxHeight;
	}
	
	public int getPosX () {
		return mX;
	}
	
	public int getPosY () {
		return mY;
	}
	
	public void setStyle(Style s) {
		mStyle = s;
	}
	
	public Style getStyle() {
		return mStyle;
	}

	public boolean pointerPressed(int x, int y) {
		return false;
	}
	
	abstract public void draw(int x, int y, Graphics g)  throws Exception;
	abstract public int keyAction(int keyCode);
	
	/**
	 * Returns the cap only when it is set and smaller than mHeight. For example, mHeight 80 with
	 * cap 50 gives 50, and cap 0 gives 80.
	 */
	public int getHeight() {
		return mMaxHeight > 0 && mMaxHeight < mHeight ? mMaxHeight : mHeight;
	}

	public boolean contains(int px, int py) {
		return (mX+mLastDrawX <= px && px <= mX+mLastDrawX+mWidth && mY+mLastDrawY <= py && py <= mY+mLastDrawY+mHeight);
	}
	
	protected boolean containsDraw(int px, int py) {
		return (mX+mLastDrawX <= px && px <= mX+mLastDrawX+mWidth && mY+mLastDrawY <= py && py <= mY+mLastDrawY+getHeight());
	}
	
	public void draw(Graphics g) throws Exception {
		draw(0, 0, g);
	}
	
	public void makeActionComponent() {
		if (mParent != null) {
			mParent.setActionComp(this);
		}
	}
	
	public boolean isActionComponent() {
		return (mParent != null && mParent.getActionComp() == this);
	}
	
	public void setEnabled(boolean en) {
		mEnabled = en;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
}
