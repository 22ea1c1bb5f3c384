package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.GraphicsEx;
import fendelor.statistic.helper.Position;

/**
 * This class represents the background behind the options column and the
 * statistic values
 */
public class Background extends RenderItem {
	/*************************************************************************
	 * Static
	 ************************************************************************/

	/**
	 * Default size of the button
	 */
	private static final int DEFAULT_BUTTON_SIZE = 50;

	/**
	 * Scale for the size of the statistic image frame
	 */
	private static final int SCALE = 1000;

	/**
	 * Default value for the vertical offset
	 */
	private static final int DEFAULT_OFFSET_MENU = -60;

	/**
	 * Height of the page number display
	 */
	private static final int PAGENUMBER_HEIGHT = 60;

	/**
	 * Number of the menu buttons
	 */
	private static final int NUMBER_BUTTON = 2;

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * The frame in which the statistic values are rendered
	 */
	private Position mMainRectangle = null;

	/**
	 * Frame for the two menu buttons
	 */
	private Position mControlRectangle = null;

	/**
	 * Triangle for the graphical round spin design
	 */
	private Position mTriangle = null;

	/**
	 * Size of the images used for the two menu buttons
	 */
	private int mButtonSize = 0;

	/**
	 * Vertical offset between the bottom and the two menu buttons
	 */
	private int mMenuButtonOffset = 0;

	/*************************************************************************
	 * Public
	 ************************************************************************/

	/**
	 * Contructor
	 */
	public Background() {
		// The rectangles stay empty until setFrame runs init. The defaults give 50 px buttons and
		// pull the usable bottom up by 60 px.
		mMainRectangle = new Position();
		mControlRectangle = new Position();
		mTriangle = new Position();

		mButtonSize = DEFAULT_BUTTON_SIZE;
		mMenuButtonOffset = DEFAULT_OFFSET_MENU;

	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#draw
	 */
	public void draw(Graphics g) {
		// The caller's colour is saved and restored at the end, because the Graphics context is
		// shared with other items.
		final int c = g.getColor();
		GraphicsEx.setAlphaColor(g, mBG_Colour);
		// Statistic image frame
		g.fillRect(mMainRectangle.mStart_XPosition, mMainRectangle.mStart_YPosition,
						mMainRectangle.mWidth, mMainRectangle.mHeight);
		// Frame for the buttons
		g.fillRect(mControlRectangle.mStart_XPosition, mControlRectangle.mStart_YPosition,
						mControlRectangle.mWidth, mControlRectangle.mHeight);
		// Create graphical rountd edge design
		g.setColor(0xe0e0e0);
		// X positions for the triangle
		final int x1 = mMainRectangle.mStart_XPosition + mMainRectangle.mWidth - mControlRectangle.mWidth;
		// x2 is the right edge of the button frame. x1 lies one button-frame width left of the
		// main frame's right edge, where the step between both tops is drawn.
		final int x2 = mControlRectangle.mStart_XPosition + mControlRectangle.mWidth;
		// Draw the triangle
		g.drawLine(mControlRectangle.mStart_XPosition, mControlRectangle.mStart_YPosition,
						x2, mControlRectangle.mStart_YPosition);
		// Together with the line above, this outlines the top edges. The vertical line below joins
		// them at x1.
		g.drawLine(mMainRectangle.mStart_XPosition, mMainRectangle.mStart_YPosition,
						x1, mMainRectangle.mStart_YPosition);
		g.drawLine(x1, mControlRectangle.mStart_YPosition,
						x1, mMainRectangle.mStart_YPosition);
		g.setColor(c);
	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#contains
	 */
	public boolean contains(final int _x, final int _y) {
		// Check if the coordinates in frame of the pager
		return (((mMainRectangle.mStart_YPosition <= _y)
				&& (_y <= mMainRectangle.mEnd_YPosition + mMenuButtonOffset)
				&& (mMainRectangle.mStart_XPosition <= _x) && (_x <= mMainRectangle.mEnd_XPosition)))
				||
				((mControlRectangle.mStart_YPosition <= _y)
						&& (_y <= mControlRectangle.mEnd_YPosition)
							&& (_x >= mControlRectangle.mStart_XPosition));
	}

	/**
	 * Sets the image size, necessary for the correct scaling of the clipped
	 * graphics
	 * @param _size
	 * 			The size of the menu buttons
	 */
	public void setButtonSize(final int _size) {
		// init is only rerun on a real change. init reads mFrame, so a new size only takes effect
		// once a frame is set.
		if (mButtonSize != _size) {
			mButtonSize = _size;

			// Example: size 50 gives a button frame 150 px wide (50 * 2 * 1.5) reaching 50 px
			// above the frame top.
			init();
		}
	}

	/**
	 * Sets the vertical offset between the bottom and the two buttons
	 * @param _size
	 */
	public void setMenuButtonSize(final int _size) {
		// No init is needed, because the offset is only read later by contains and
		// getStatisticImageFramePosition. A negative value shrinks the area from the bottom.
		if (mMenuButtonOffset != _size) {
			mMenuButtonOffset = _size;
		}
	}

	/**
	 * @return
	 * 			The frame of the two menu buttons
	 */
	public Position getControlFramePosition() {
		// This is the live object. Later layouts move it in place through setPosition, so holders
		// of this reference see them.
		return mControlRectangle;
	}

	/**
	 * @return
	 * 			The frame in which the statistic values are rendered
	 */
	public Position getStatisticImageFramePosition() {
		// Add the space for the page number indicator
		return new Position(mMainRectangle.mStart_XPosition,
							mMainRectangle.mStart_YPosition + (mMainRectangle.mHeight * 70)/SCALE,
							mMainRectangle.mEnd_XPosition,
							mMainRectangle.mEnd_YPosition + mMenuButtonOffset);
	}

	/**
	 * @return
	 * 			The frame of the page number display
	 */
	public Position getPageNumberFramePosition() {
		// Example: a height of 400 places the display from top + 4 (400 * 10 / 1000) to top + 24
		// (400 * 60 / 1000).
		return new Position(mMainRectangle.mStart_XPosition,
							mMainRectangle.mStart_YPosition + (mMainRectangle.mHeight * 10)/SCALE,
							mMainRectangle.mStart_XPosition + mMainRectangle.mWidth/8,
							mMainRectangle.mStart_YPosition + (mMainRectangle.mHeight * PAGENUMBER_HEIGHT)/SCALE);
	}

	/*************************************************************************
	 * Private
	 ************************************************************************/

	protected void init() {
		// Set the position for the statistic image frame
		// Relative position if the main position has changed
		mMainRectangle.setPosition(mFrame.mStart_XPosition + mOffset_X,
										mFrame.mStart_YPosition + mOffset_Y,
										mFrame.mEnd_XPosition + mOffset_X,
										mFrame.mEnd_YPosition + mOffset_Y);

		// Set the position for the two menu buttons
		mControlRectangle.setPosition(mFrame.mEnd_XPosition - (int)(mButtonSize*NUMBER_BUTTON*1.5) + mOffset_X,
										mFrame.mStart_YPosition - mButtonSize + mOffset_Y,
										mFrame.mEnd_XPosition + mOffset_X,
										mFrame.mStart_YPosition + mOffset_Y);

		// Set the triangle position for the background design
		mTriangle.setPosition(mFrame.mEnd_XPosition - (int)(mButtonSize*NUMBER_BUTTON*1.5) - mButtonSize,
										mFrame.mStart_YPosition + mOffset_Y,
										mFrame.mEnd_XPosition - (int)(mButtonSize*NUMBER_BUTTON*1.5),
										mFrame.mStart_YPosition - (mButtonSize+10) + mOffset_Y);
	}
}
