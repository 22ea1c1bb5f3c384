package fendelor.gui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Note that w and h can be 0 in order to deactivate clipping to the backgound image!
 */

public abstract class Animation implements Runnable {

	/**
	 * Holds the pixels under the animation area so draw() can restore them.
	 */
	public Image mBgImage;
	protected boolean mBgImageFullSize;
	public boolean mAlive;
	/**
	 * Counter that is incremented on each requested repaint and decremented
	 * on each rendered frame.
	 */
	public int mRepaintCounter;
	public boolean mForceFullRepaint;
	protected long mDurationCur;
	/**
	 * Expected duration (could amount be milliseconds or frames, dependent on
	 * mDurationMode)
	 */
	protected int mDurationExp;
	public boolean mStopRendering;
	protected int mDurationMode;
	/**
	 * Set at construction, so the first frame delay is counted from creation.
	 */
	private long mPtime = time();

	protected Paintable mCanvas;
	protected boolean mHasFg = true;
	protected int mX, mY, mWidth, mHeight;
	protected int mDelay;
	protected int mBorder;
	protected boolean mDragEnabled;

	static public final int MODE_DURATION_FRAMES = 1;
	static public final int MODE_DURATION_MILLISECONDS = 2;
	static public final int MODE_DIRECT = 3;

	public boolean mSuppressKeyAndMouseEventsWhenRunning = true;

	public DecelerateInterpolator mDeInt = new DecelerateInterpolator();
	public AccelerateDecelerateInterpolator mAcDeInt = new AccelerateDecelerateInterpolator();

	protected boolean mOnce = false;

	protected boolean mSingleTimeExecution;

	public void setCanvas(Paintable c) {
		mCanvas = c;
	}

	public Animation(int x, int y, int width, int height, int delay) {
		// Defaults: border 0, duration 0 frames, single-time execution. With duration 0,
		// hasFrame() reports no frame at once.
		this(x, y, width, height, 0, delay, 0, MODE_DURATION_FRAMES, true);
	}

	public Animation(int x, int y, int width, int height, int delay,
			int duration_frames_seconds, int duration_mode,
			boolean singleTimeExecution) {
		this(x, y, width, height, 0, delay, duration_frames_seconds,
				duration_mode, singleTimeExecution);
	}

	public Animation(int x, int y, int width, int height, int border,
			int delay, int duration_frames_seconds, int duration_mode,
			boolean singleTimeExecution) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mDelay = delay;
		mBorder = border;
		mSingleTimeExecution = singleTimeExecution;
		setDuration(duration_frames_seconds, duration_mode);
	}

	public Runnable release() {
		mRepaintCounter = 0;
		mBgImage = null;
		mAlive = false;
		return this;
	}

	public Runnable release(Graphics g) {
		try {
			draw(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return release();
	}

	public boolean isAlive() {
		return mAlive;
	}

	public void stopRendering() {
		mStopRendering = true;
	}

	public void setDuration(int frames_or_ms, int mode) {
		mDurationMode = mode;
		mDurationCur = 0;
		if (mDurationMode == MODE_DURATION_MILLISECONDS) {
			mDurationExp = frames_or_ms;
			// -1 marks a timer that has not started; the first render() stores the start time.
			mDurationCur = -1;
		} else
			mDurationExp = frames_or_ms;
	}

	public static final long time() {
		return AnimationUtils.currentAnimationTimeMillis();
	}

	/**
	 * Render the animation into the graphics context g and wait for the
	 * remaining frame delay.
	 * 
	 * @param g
	 * @return null in MODE_DIRECT, otherwise this.
	 */
	public Runnable render(Graphics g) {
		Animation ret = this;
		// Each rendered frame uses up one requested repaint; the counter never drops below 0.
		if (mRepaintCounter > 0)
			mRepaintCounter--;
		if (mDurationMode == MODE_DURATION_FRAMES)
			mDurationCur++;
		else if (mDurationMode == MODE_DURATION_MILLISECONDS && mDurationCur < 0)
			mDurationCur = time();

		try {
			draw(g);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mDurationMode == MODE_DIRECT)
			/*
			 * In direct mode the caller is not called back for further
			 * frames.
			 */
			ret = null;
		else {

			long t = time();
			// Frame pacing: with mDelay 40 and 15 ms spent since the last frame, it sleeps 25 ms.
			// An overrun frame does not sleep.
			long delay = mDelay - (t - mPtime);
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
			}
			// Taken after the sleep, so the next delay is measured from the end of this frame.
			mPtime = time();
		}
		return ret;
	}

	/**
	 * Creates the background image: full screen size if the view is
	 * transformed, otherwise only the size of the animation area.
	 * 
	 * @return The graphics object to draw the background onto, or null if the
	 *         canvas already has a background.
	 */

	public Graphics initBg() {
		Graphics gr = null;
		// Returns null when the canvas already has a background, so mBgImage is left as it was.
		if (!mCanvas.hasBg())
			if (GuiMaster.hasTransformedView())
				gr = initBgImage(mCanvas.getScreenWidth(), mCanvas
						.getScreenHeight());
			else
				gr = initBgImage();
		return gr;
	}

	/**
	 * Create a sub image of the background that is only big enough to cover the
	 * space of the animation. This function also computes the correct
	 * translation matrix in order to paint directly to that image (for example
	 * in the method draw())
	 * 
	 * @return
	 */
	public Graphics initBgImage() {
		Graphics g = null;
		mBgImageFullSize = false;
		// A width or height of 0 turns the background image off.
		if (mWidth != 0 && mHeight != 0 && needBg()) {
			mBgImage = GraphicsImage.createImage(mWidth + mBorder * 2, mHeight
					+ mBorder * 2, false);
			g = mBgImage.getGraphics();
			// Moves drawing so that screen point (mX - mBorder, mY - mBorder) lands at image
			// (0,0); any translation already present is cancelled. Example: mX 100, mBorder 5
			// gives x = -95.
			int x = -(mX - mBorder) - g.getTranslateX();
			int y = -(mY - mBorder) - g.getTranslateY();
			g.translate(x, y);
		}
		return g;
	}

	/**
	 * Create a full sized background image in order to store information of
	 * where the animation has drawn over. Useful for small animated particles
	 * etc.
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public Graphics initBgImage(int width, int height) {
		Graphics g = null;
		mBgImageFullSize = true;
		if (width != 0 && height != 0 && needBg()) {
			mBgImage = GraphicsImage.createImage(width, height, false);
			g = mBgImage.getGraphics();
		}
		return g;
	}

	public Image getBgImage() {
		return mBgImage;
	}

	private int getDuration() {
		// Milliseconds since the first render (0 before it) or the number of frames rendered,
		// depending on the mode.
		return mDurationMode == MODE_DURATION_MILLISECONDS ? mDurationCur < 0 ? 0
				: (int) (time() - mDurationCur)
				: (int) mDurationCur;
	}

	public int getRemainingDuration() {
		int ret = mDurationExp - getDuration();
		return ret;
	}

	public float getAccelerateDecelerateInterpolator(float t) {
		return mAcDeInt.getInterpolation(t);
	}

	public float getAccelerationInterpolation(float t) {
		return mDeInt.getInterpolation(t);
	}

	private static double cosAcceleration(double t) {
		final double pi = 3.1415926535897931;

		// t 0 gives phi -pi and result 0, t 0.5 gives 0.5, t 1 gives 1.
		double phi = -pi + pi * t * 1;
		return (Math.cos(phi) + 1.) / 2;
	}

	/**
	 * 
	 * @return A progress value between 0.0 and 1.0 which is cosine shaped so
	 *         that the value 0 lasts longer at the start and the value 1 longer
	 *         at the end.
	 */
	public double getProgressCos() {
		// After the extra closing frame the progress is fixed at 1.
		return mOnce ? 1. : cosAcceleration(getProgress());
	}

	/**
	 * 
	 * @return A value between 0.0 and 1.0 for the current progress according to
	 *         when the animation started and the expected duration.
	 */
	public double getProgress() {
		double ret;
		// mDurationExp must be positive; 0 makes the division non-finite.
		ret = mOnce ? 1. : (double) getDuration() / mDurationExp;
		if (ret > 1.)
			ret = 1.;
		return ret;
	}

	/**
	 * Check if the animation has a frame to display now.
	 * 
	 * @return
	 */
	public boolean hasFrame() {
		boolean ret = false;
		if (mStopRendering)
			ret = mAlive = false;
		else {
			if (getDuration() < mDurationExp)
				ret = true;

			// In millisecond mode, one extra frame is granted once time runs out, so the last
			// frame is drawn at full progress.
			if (!ret && !mOnce && mDurationMode == MODE_DURATION_MILLISECONDS) {
				mOnce = true;
				ret = true;
			}
			mAlive = ret;
		}
		return ret;
	}

	public void draw(Graphics g) throws Exception {
		// Restores the saved background: a full-size image at the origin, otherwise at the clip
		// origin.
		if (g != null && mBgImage != null) {
			if (mBgImageFullSize)
				g.drawImage(mBgImage, 0, 0, 0);
			else
				g.drawImage(mBgImage, mX - mBorder, mY - mBorder,
						0);
		}
	}

	public void paint(Graphics g) {

	}

	public int getClipX() {
		// The clip area includes the border. Example: mX 100, mWidth 50, mBorder 5 gives x 95 and
		// width 60.
		return mX - mBorder;
	}

	public int getClipY() {
		return mY - mBorder;
	}

	public int getClipW() {
		return mWidth + mBorder * 2;
	}

	public int getClipH() {
		return mHeight + mBorder * 2;
	}

	public void run() {
		if (mCanvas != null) {
			int x = getClipX();
			int y = getClipY();
			int w = getClipW();
			int h = getClipH();

			// Single-time mode asks for one repaint. Otherwise this thread renders frames with no
			// graphics until the animation ends, then releases it.
			if (mSingleTimeExecution) {
				boolean validArea;
				// Without a valid clip area the whole animation is repainted.
				if (mForceFullRepaint || x < 0 || y < 0 || w <= 0 || h <= 0
						|| !mAlive)
					validArea = false;
				else
					validArea = true;

				if (!validArea)
					mCanvas.repaintAnim();
				else {
					mCanvas.repaint(x, y, w, h);
				}
				mRepaintCounter++;
			} else {
				while (hasFrame()) {
					render(null);
					mRepaintCounter++;
				}
				release();
			}
		}
	}

	/**
	 * This method is called on a pointer gesture event (multitouch) with an
	 * identifier for the gesture.
	 * 
	 */
	protected void pointerGesture(int gesture) {
	}

	/**
	 * Method is called on a pointer press event (one touch).
	 * 
	 * @param x
	 *            x coordinate of the pressed pointer
	 * @param y
	 *            y coordinate of the pressed pointer
	 */
	protected void pointerPressed(int x, int y) {
	}

	/**
	 * Method is called on a pointer release event (one touch).
	 * 
	 * @param x
	 *            x coordinate of the released pointer
	 * @param y
	 *            y coordinate of the released pointer
	 */
	protected void pointerReleased(int x, int y) {
	}

	/**
	 * Method is called on a pointer drag event (one touch).
	 * 
	 * @param x
	 *            x coordinate of the drag event
	 * @param y
	 *            y coordinate of the drag event
	 */
	protected void pointerDragged(int x, int y) {
	}

	/**
	 * Method is called on a double pointer press event (two touches).
	 * 
	 * @param x1
	 *            x coordinate of the first pressed pointer
	 * @param y1
	 *            y coordinate of the first pressed pointer
	 * @param x2
	 *            x coordinate of the second pressed pointer
	 * @param y2
	 *            y coordinate of the second pressed pointer
	 */
	protected void pointerPressed(int x1, int y1, int x2, int y2) {
	}

	/**
	 * Method is called on a double pointer release event (two touches).
	 * 
	 * @param x1
	 *            x coordinate of the first released pointer
	 * @param y1
	 *            y coordinate of the first released pointer
	 * @param x2
	 *            x coordinate of the second released pointer
	 * @param y2
	 *            y coordinate of the second released pointer
	 */
	protected void pointerReleased(int x1, int y1, int x2, int y2) {
	}

	/**
	 * Method is called on a double pointer drag event (two touches).
	 * 
	 * @param x1
	 *            x coordinate of the first drag position
	 * @param y1
	 *            y coordinate of the first drag position
	 * @param x2
	 *            x coordinate of the second drag position
	 * @param y2
	 *            y coordinate of the second drag position
	 */
	protected void pointerDragged(int x1, int y1, int x2, int y2) {
	}

	protected boolean keyCodePressed(int keyCode) {
		return false;
	}

	protected boolean needBg() {
		return true;
	}
	
	protected void setDragging(boolean drag){
		mDragEnabled = drag;
	}
	protected boolean needDragged(){
		return mDragEnabled;
	}

	@Override
	public String toString() {
		return "Alive = " + mAlive + "mStopRendering = " + mStopRendering;
	}
}
