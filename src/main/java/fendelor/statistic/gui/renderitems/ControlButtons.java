package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.Position;

/**
 * This class represents the two menu buttons
 */
public class ControlButtons extends RenderItem {
	/*************************************************************************
	 * Members
	 ************************************************************************/

	/**
	 * Position of the start/stop button
	 */
	private Position mControlPosition = null;

	/**
	 * Position of the property Button
	 */
	private Position mPropertyPosition = null;

	/**
	 * Indicates whether the buttons is currently seleceted or not
	 */
	private boolean mSelected;

	/**
	 * Image of the start button
	 */
	private Image mStartImage = null;

	/**
	 * Image of the stop button
	 */
	private Image mStopImage = null;

	/**
	 * Image of the property button
	 */
	private Image mPropertyImage = null;

	/**
	 * The selected button
	 * 1=Property, 2=Start/Stop
	 */
	private int mCurButtonIdx = -1;

	/**
	 * Cached reference to the statistic provider
	 */
	private IStatisticProvider mStatisticProvider = null;

	/**
	 * Cached image width
	 */
	private int mImgWidth = 0;

	/*************************************************************************
	 * Public
	 ************************************************************************/

	/**
	 * Contructor
	 */
	public ControlButtons() {
		// Both positions are empty until setFrame and an image setter run init. Both buttons use
		// the same width, mImgWidth.
		mControlPosition = new Position();
		mPropertyPosition = new Position();
		mStatisticProvider = StatisticProvider.getInstance();
	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#draw
	 */
	public void draw(final Graphics _g) {
		// Start/stop button
		if (!mStatisticProvider.isStarted()) {
			// The start and stop images share mControlPosition. Which one is drawn depends on the
			// provider state at paint time.
			if (mStartImage != null) {
				int y;

				// A pressed button is drawn 2 px above its resting place, an unpressed one 2 px
				// below. That gives a visible 4 px jump.
				if (mSelected && (mCurButtonIdx == 2)) {
					y = mControlPosition.mStart_YPosition - 2;
				} else {
					y = mControlPosition.mStart_YPosition + 2;
				}
				_g.drawImage(mStartImage, mControlPosition.mStart_XPosition,
								y, Graphics.LEFT|Graphics.TOP);
			}
		} else {
			if (mStopImage != null) {
				int i;

				if (mSelected && (mCurButtonIdx == 2)) {
					i = mControlPosition.mStart_YPosition - 2;
				} else {
					i = mControlPosition.mStart_YPosition + 2;
				}
				_g.drawImage(mStopImage, mControlPosition.mStart_XPosition,
								i, Graphics.LEFT|Graphics.TOP);
			}
		}
		// Property button
		if (mPropertyImage != null) {
			int i;

			if (mSelected && (mCurButtonIdx == 1)) {
				// The property button uses the control position's Y. init gives both the same
				// start Y.
				i = mControlPosition.mStart_YPosition - 2;
			} else {
				i = mControlPosition.mStart_YPosition + 2;
			}
			_g.drawImage(mPropertyImage, mPropertyPosition.mStart_XPosition,
							i, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#pointerPressed
	 */
	public boolean pointerPressed(final int _x, final int _y) {
		// mSelected is set before it is known which button is hit. With index -1 draw raises
		// neither button.
		if (contains(_x, _y)) {
			// For a fast feedback when the button is pressed
			mSelected = true;

			// Start/Stop button
			if ((mControlPosition.mStart_XPosition <= _x) &&
							(_x <= mControlPosition.mStart_XPosition + mStartImage.getWidth())) {
				// The start image width serves the stop button too. The start and property images
				// must be set before a press lands in the frame. The start/stop button is tested
				// first, so it wins where the ranges overlap.
				mCurButtonIdx = 2;
			}
			// Property button
			else if ((mPropertyPosition.mStart_XPosition <= _x) &&
							(_x <= mPropertyPosition.mStart_XPosition + mPropertyImage.getWidth()))
			{
				mCurButtonIdx = 1;
			} else {
				mCurButtonIdx = -1;

				return false;
			}
		} else {
			mCurButtonIdx = -1;

			return false;
		}
		return true;
	}

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#pointerReleased
	 */
	public boolean pointerReleased(final int _x, final int _y) {
		// For a fast feedback when the button is pressed
		mSelected = false;

		// A release counts only over the same button that was pressed. Sliding off onto the other
		// button or outside cancels it.
		if (contains(_x, _y)) {
			// Start button
			if ((((_x >= mControlPosition.mStart_XPosition) &&
					(_x <= mControlPosition.mStart_XPosition + mStartImage.getWidth())) &&
						mCurButtonIdx == 2)
				||
				// Property button
				(((_x >= mPropertyPosition.mStart_XPosition) &&
					(_x <= mPropertyPosition.mStart_XPosition + mPropertyImage.getWidth())) &&
						mCurButtonIdx == 1))
				return true;
		}
		// The index is cleared only on a miss. After a hit it stays, readable through
		// getButtonIdx, until setButtonIdx or the next press.
		mCurButtonIdx = -1;

		return false;
	}

	/**
	 * @param _image
	 */
	public void setStartButton(final Image _image) {
		// mImgWidth only grows, so it holds the widest of the three images. Example: widths 40, 48
		// and 44 give 48, and the property button spans end - 58 to end - 10.
		mStartImage = _image;

		// Store the width for the positions of the control buttons
		if (mStartImage.getWidth() > mImgWidth) {
			mImgWidth = mStartImage.getWidth();
			// init reads mFrame, so this must come after setFrame if the width grows.
			init();
		}
	}

	/**
	 * @param _image
	 */
	public void setStopButton(final Image _image) {
		mStopImage = _image;

		// Store the width for the positions of the control buttons
		if (mStopImage.getWidth() > mImgWidth) {
			mImgWidth = mStopImage.getWidth();
			init();
		}
	}

	/**
	 * @param _image
	 */
	public void setPropertyButton(final Image _image) {
		mPropertyImage = _image;

		// Store the width for the positions of the control buttons
		if (mPropertyImage.getWidth() > mImgWidth) {
			mImgWidth = mPropertyImage.getWidth();
			init();
		}
	}

	/**
	 * This method can be used to manually set the status of the buttons.
	 * This is important because when the back key is pressed while a button
	 * is selected, no pointerReleased event will be thrown
	 * @param _idx
	 * 			Status code of the buttons (-1=none, 1=Property, 2=Start/Stop)
	 */
	public void setButtonIdx(final int _idx) {
		mCurButtonIdx = _idx;
	}

	/**
	 * @return
	 * 			An index that indicates the state of both buttons (-1=none, 1=Property, 2=Start/Stop)
	 */
	public int getButtonIdx() {
		return mCurButtonIdx;
	}

	/*************************************************************************
	 * Private
	 ************************************************************************/

	/**
	 * @see fendelor.statistic.gui.renderitems.RenderItem#init
	 */
	protected void init() {
		// Start position of the Property button
		mPropertyPosition.setPosition(mFrame.mEnd_XPosition - 10 - mImgWidth,
										mFrame.mStart_YPosition,
										mFrame.mEnd_XPosition - 10,
										mFrame.mEnd_YPosition - 5);
		// Start position of the play/stop button
		mControlPosition.setPosition(mFrame.mStart_XPosition + 10,
										mFrame.mStart_YPosition,
										mFrame.mStart_XPosition + 10 + mImgWidth,
										mFrame.mEnd_YPosition - 5);
	}
}
