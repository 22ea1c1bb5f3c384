package fendelor.gui;

/**
 * Measures the pointer speed of the last drag, in pixels per second, from the points of the
 * last 100 ms before the release.
 */
public class TouchSpeedCalculator {

	private static final long WINDOW = 100;

	private LayerCanvas mCanvas;

	private int mX, mY;
	private long mTime;
	private int mLastX, mLastY;
	private long mLastTime;

	private float mXSpeed, mYSpeed;

	public TouchSpeedCalculator(LayerCanvas canvas) {
		mCanvas = canvas;
	}

	public void pointerPressed(int x, int y) {
		mX = mLastX = x;
		mY = mLastY = y;
		mTime = mLastTime = System.currentTimeMillis();
		mXSpeed = 0;
		mYSpeed = 0;
	}

	public void pointerDragged(int x, int y) {
		long t = System.currentTimeMillis();
		// the start of the window follows the drag
		if (t - mTime > WINDOW) {
			mX = mLastX;
			mY = mLastY;
			mTime = mLastTime;
		}
		mLastX = x;
		mLastY = y;
		mLastTime = t;
	}

	public void pointerReleased(int x, int y) {
		long t = System.currentTimeMillis();
		// a pause before the release means no fling
		if (t - mLastTime > WINDOW) {
			mXSpeed = 0;
			mYSpeed = 0;
			return;
		}
		long dt = t - mTime;
		if (dt <= 0)
			dt = 1;
		mXSpeed = (x - mX) * 1000f / dt;
		mYSpeed = (y - mY) * 1000f / dt;
	}

	public float pointerXSpeed() {
		return mXSpeed;
	}

	public float pointerYSpeed() {
		return mYSpeed;
	}
}
