package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;

import fendelor.statistic.helper.Position;

/**
 * Base class for all items which should be rendered on the screen
 */
public abstract class RenderItem {
	/*************************************************************************
	 * Static
	 ************************************************************************/

	/**
	 * Colour codes
	 */
	protected final static int COLOUR_WHITE = 0xffffff;
	protected final static int COLOUR_GRAY = 0xd1d1d1;

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * Main view frame position
	 */
	protected Position mFrame = null;

	/**
	 * Indicates if the item can be moved
	 */
	protected boolean mMoveable = false;

	/**
	 * Indicates if the item is currently enabled or not
	 */
	protected boolean mEnabled = false;

	/**
	 * Background color
	 */
	protected int mBG_Colour = COLOUR_WHITE;

	/**
	 * Horizontal offset
	 */
	protected int mOffset_X = 0;

	/**
	 * Vertical offset
	 */
	protected int mOffset_Y = 0;

	/*************************************************************************
	 * Public
	 ************************************************************************/

	/**
	 * @return
	 * 			true if the item is enabled otherwise false
	 */
	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * @return
	 * 			true if the item is moveable otherwise false
	 */
	public boolean isMoveable() {
		return mMoveable;
	}

	/**
	 * @param _x
	 * 			X-position
	 * @param _y
	 * 			Y-position
	 * @return
	 * 			true if the x- and y-position are inside this element
	 */
	public boolean contains(final int _x, final int _y) {
		// Without a frame no point is inside. All four edges count as inside.
		boolean returnVal = false;

		if (mFrame != null) {
			if ((mFrame.mStart_XPosition <= _x) && (_x <= mFrame.mEnd_XPosition))
				returnVal = true;
			else returnVal = false;

			returnVal &= ((mFrame.mStart_YPosition <= _y) && (_y <= mFrame.mEnd_YPosition));
		}

		return returnVal;
	}

	/**
	 * @param x
	 * 			X-position
	 * @param y
	 * 			Y-position
	 * @return
	 * 			true if the event is handeled other false
	 */
	public boolean pointerPressed(final int x, final int y) {
		// The default handlers report every event as not handled. Subclasses override the ones
		// they react to.
		return false;
	}

	/**
	 * @param x
	 * 			X-position
	 * @param y
	 * 			Y-position
	 * @return
	 * 			true if the event is handeled otherwise false
	 */
	public boolean pointerDragged(final int x, final int y) {
		return false;
	}

	/**
	 * @param x
	 * 			X-position
	 * @param y
	 * 			Y-position
	 * @return
	 * 			true if the event is handeled otherwise false
	 */
	public boolean pointerReleased(final int x, final int y) {
		return false;
	}

	/**
	 * Sets the main view frame position of this element
	 * @param _x1
	 * 			Start x-position
	 * @param _y1
	 * 			Start y-position
	 * @param _x2
	 * 			End x-position
	 * @param _y2
	 * 			End y-position
	 */
	public void setFrame(final int _x1, final int _y1, final int _x2, final int _y2) {
		// init runs after every frame change, so subclasses recompute their derived positions.
		// Their setup must therefore be ready before setFrame is called.
		mFrame = new Position(_x1, _y1, _x2, _y2);
		init();
	}

	/**
	 * @param _position
	 */
	public void setFrame(final Position _position) {
		// The given object itself is kept, not a copy. Changes the caller makes to it are shared,
		// but derived positions only follow on the next init.
		mFrame = _position;
		init();
	}

	/**
	 * @param _enable
	 */
	public void setEnabled(final boolean _enable) {
		mEnabled = _enable;
	}

	/**
	 * @param _move
	 */
	public void setMoveable(final boolean _move) {
		mMoveable = _move;
	}

	/**
	 * @param _colour
	 */
	public void setBGColour(final int _colour) {
		// No init is needed, because the colour is only read when drawing.
		mBG_Colour = _colour;
	}

	/**
	 * @param _offset
	 */
	public void setOffsetX(final int _offset) {
		// init runs only on a real change. Offsets take effect only where a subclass's init adds
		// them, as Background does.
		if (mOffset_X != _offset) {
			mOffset_X = _offset;
			init();
		}
	}

	/**
	 * @param _offset
	 */
	public void setOffsetY(final int _offset) {
		if (mOffset_Y != _offset) {
			mOffset_Y = _offset;
			init();
		}
	}

	/**
	 * @return
	 * 			The main view frame position
	 */
	public Position getFrame() {
		// This is the live frame object, not a copy.
		return mFrame;
	}

	/**
	 * @return
	 * 			Returns the background color
	 */
	public int getBGColour() {
		return mBG_Colour;
	}

	/**
	 * Abstract method which has to be implemented in the derived classes.
	 * In this method all necessary things for the drawing of the class have to be done
	 * @param _g
	 * 			Graphics context
	 */
	public abstract void draw(final Graphics _g);

	/*************************************************************************
	 * Private
	 ************************************************************************/

	/**
	 * Abstract method which has to be implemented in the derived classes.
	 * In this method should all necessary calculations be performed
	 */
	protected abstract void init();
}
