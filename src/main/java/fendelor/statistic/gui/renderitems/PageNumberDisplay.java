package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.CanvasLayer;
import fendelor.statistic.helper.Position;
import fendelor.util.Observable;
import fendelor.util.Observer;

/**
 * This class is responsible for the displaying of the current screen on which
 * the statistics are currently displayed
 */
public class PageNumberDisplay extends RenderItem implements Observer {
	/*************************************************************************
	 * Static
	 ************************************************************************/

	/**
	 * Default number of pages
	 */
	private final static int DEFAULT_NUMBER = 5;

	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * Cached reference to the canvas layer
	 */
	private CanvasLayer mCanvasLayer = null;

	/**
	 * The displayed page icons
	 */
	private Position[] mPageIcons = null;

	/**
	 * Currently displayed page, starting at 1
	 */
	private int mCurPage = 1;

	/**
	 * Total number of the available statistic screens
	 */
	private int mNumberOfPages = 0;

	/**
	 * Color of all non active pages
	 */
	private int mInactiveColor = RenderItem.COLOUR_WHITE;

	/**
	 * Color of the active page
	 */
	private int mActiveColor = RenderItem.COLOUR_WHITE;

	/*************************************************************************
	 * Public
	 ************************************************************************/

	/**
	 * Contructor
	 */
	public PageNumberDisplay(final CanvasLayer _canvas) {
		// The array is sized here, but its entries stay null until init runs with a frame. draw
		// needs setFrame first.
		mCanvasLayer = _canvas;

		// Set a default value
		mNumberOfPages = DEFAULT_NUMBER;

		// Initialize the array with the needed number
		mPageIcons = new Position[mNumberOfPages];
	}

	/**
	 * Observer method for observering the current page number
	 * @see fendelor.util.Observer
	 */
	public void update(final Observable o, final Object arg) {
		// Current value where myval[2] indicates if the element has to be repainted
		final int[] updateVal = (int[])arg;

		// Arrays of any other length are ignored. [0] is the 1-based current page, [1] the page
		// count, [2] the repaint flag.
		if (updateVal.length == 3) {
			// Set the different values
			mCurPage = updateVal[0];
			setNumberOfPages(updateVal[1]);

			// If necessary repaint the element
			if (updateVal[2] == 1) {
				mCanvasLayer.repaint(mFrame.mStart_XPosition,
										mFrame.mStart_YPosition,
										mFrame.mEnd_XPosition,
										mFrame.mEnd_YPosition);
			}
		}
	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#draw
	 */
	public void draw(final Graphics _g) {
		// All inactive pages
		_g.setColor(mInactiveColor);

		for (int i = 0; i < mPageIcons.length; ++i) {
			_g.fillRect(mPageIcons[i].mStart_XPosition, mPageIcons[i].mStart_YPosition,
							mPageIcons[i].mWidth, mPageIcons[i].mHeight);
		}

		// The active page with a different color
		if (mCurPage <= mPageIcons.length) {
			// Pages above the count are not highlighted. mCurPage must be at least 1, because it
			// indexes from mCurPage - 1.
			_g.setColor(mActiveColor);
			_g.fillRect(mPageIcons[mCurPage-1].mStart_XPosition, mPageIcons[mCurPage-1].mStart_YPosition,
							mPageIcons[mCurPage-1].mWidth, mPageIcons[mCurPage-1].mHeight);
		}
	}

	private void setNumberOfPages(final int _number) {
		// The icons are only rebuilt when the count changes, not on every page update.
		if (mNumberOfPages != _number) {
			// Set other number of pages
			mNumberOfPages = _number;
			// The count must be positive once a frame is set, because init divides the frame width
			// by it.
			mPageIcons = new Position[mNumberOfPages];

			init();
		}
	}

	/**
	 * @param _color
	 * 			Color of all non active pages
	 */
	public void setInactivePageColor(final int _color) {
		mInactiveColor = _color;
	}

	/**
	 * @param _color
	 * 			Color of the active page
	 */
	public void setActivePageColor(final int _color) {
		mActiveColor = _color;
	}

	/*************************************************************************
	 * Private
	 ************************************************************************/

	protected void init() {
		// Before setFrame nothing is laid out.
		if (mFrame != null) {
			// Example: width 200 with 5 pages gives len 40. Icon i is 20 px wide starting at start
			// + 5 + 40 * i, leaving 20 px gaps.
			final int len = (mFrame.mWidth/mNumberOfPages);

			int position = mFrame.mStart_XPosition + 5;

			// All pages
			for (int i = 0; i < mPageIcons.length; i++) {
				mPageIcons[i] = new Position(len*i + position, mFrame.mStart_YPosition,
											len*i + position + len/2, mFrame.mEnd_YPosition);
			}
		}
	}
}
