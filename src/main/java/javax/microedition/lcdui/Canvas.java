package javax.microedition.lcdui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.CanvasEx;

/**
 * J2ME Canvas as an Android View: paint draws through Graphics into a buffer that onDraw shows;
 * keys, touches and size changes go to the J2ME callbacks. With setFrameLayout(true) the canvas sits on top of a
 * FrameLayout in which the layers' own views (Painter) are stacked below it.
 */
public abstract class Canvas extends View implements Displayable, CanvasEx {
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	protected android.view.Display mDisplay;
	/**
	 * Commands and listener; MIDlet puts the commands into the options menu.
	 */
	public Vector<Command> mCommands = new Vector<Command>();
	public CommandListener mCommandListener;
	private Ticker mTicker;
	private String mTitle;
	private FrameLayout mFrame;
	private boolean mMultiPointer;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * paint draws into this buffer on the UI thread when a repaint is due; onDraw only shows it,
	 * so serviceRepaints can paint at once, as in J2ME.
	 */
	private Bitmap mBuffer;
	private Rect mDirty = new Rect();
	private boolean mRepaintPosted;

	public Canvas() {
		super(MIDlet.getContext());
		mDisplay = ((Activity) MIDlet.getContext()).getWindowManager().getDefaultDisplay();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	protected abstract void paint(Graphics g);

	protected void onDraw(android.graphics.Canvas c) {
		if (mBuffer != null) {
			c.drawBitmap(mBuffer, 0, 0, null);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mBuffer = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
		sizeChanged(w, h);
		repaint();
	}

	public void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
		repaint();
	}

	/**
	 * The canvas always fills the content area.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public void repaint() {
		repaint(0, 0, getWidth(), getHeight());
	}

	/**
	 * May be called from any thread; the areas asked for until the paint are painted together.
	 */
	public void repaint(int x, int y, int width, int height) {
		synchronized (mDirty) {
			mDirty.union(x, y, x + width, y + height);
			if (mRepaintPosted) {
				return;
			}
			mRepaintPosted = true;
		}
		mHandler.post(new Runnable() {
			public void run() {
				serviceRepaints();
			}
		});
	}

	/**
	 * On the UI thread the pending area is painted now; elsewhere it is painted by the posted
	 * repaint.
	 */
	public void serviceRepaints() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return;
		}
		Rect r;
		synchronized (mDirty) {
			mRepaintPosted = false;
			if (mBuffer == null || mDirty.isEmpty()) {
				return;
			}
			r = new Rect(mDirty);
			mDirty.setEmpty();
		}
		android.graphics.Canvas c = new android.graphics.Canvas(mBuffer);
		Graphics g = new Graphics(c, mBuffer.getWidth(), mBuffer.getHeight());
		g.setClip(r.left, r.top, r.width(), r.height());
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		paint(g);
		invalidate();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerPressed(int x, int y, int x2, int y2) {
	}

	protected void pointerReleased(int x, int y, int x2, int y2) {
	}

	protected void pointerDragged(int x, int y, int x2, int y2) {
	}

	/**
	 * The J2ME key code of an Android key: -1..-5 for the d-pad, -6 for MENU (soft key 1), -7 for
	 * BACK (soft key 2), else the character; 0 for none.
	 */
	static int toJ2meKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return KEY_POUND;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
		}
		return event.getUnicodeChar();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = toJ2meKey(keyCode, event);
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() > 0) {
			keyRepeated(key);
		} else {
			keyPressed(key);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = toJ2meKey(keyCode, event);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		keyReleased(key);
		return true;
	}

	/**
	 * One finger gives the two-argument callbacks. Once a second finger is down, the
	 * four-argument ones, until the last finger is lifted, which gives pointerReleased(x,y).
	 */
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX(0);
		int y = (int) e.getY(0);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMultiPointer = false;
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (e.getPointerCount() == 2) {
				mMultiPointer = true;
				pointerPressed(x, y, (int) e.getX(1), (int) e.getY(1));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() >= 2) {
				pointerDragged(x, y, (int) e.getX(1), (int) e.getY(1));
			} else if (!mMultiPointer) {
				pointerDragged(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointerReleased(x, y);
			mMultiPointer = false;
			break;
		}
		return true;
	}

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return true;
	}

	public boolean hasRepeatEvents() {
		return true;
	}

	/**
	 * The d-pad and select, or the digits 2, 4, 6, 8 and 5, give the game actions.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return UP;
		case -2:
		case KEY_NUM8:
			return DOWN;
		case -3:
		case KEY_NUM4:
			return LEFT;
		case -4:
		case KEY_NUM6:
			return RIGHT;
		case -5:
		case KEY_NUM5:
			return FIRE;
		}
		return 0;
	}

	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case UP:
			return -1;
		case DOWN:
			return -2;
		case LEFT:
			return -3;
		case RIGHT:
			return -4;
		case FIRE:
			return -5;
		}
		return 0;
	}

	public String getKeyName(int keyCode) {
		if (keyCode > 0) {
			return String.valueOf((char) keyCode);
		}
		switch (keyCode) {
		case -1:
			return "UP";
		case -2:
			return "DOWN";
		case -3:
			return "LEFT";
		case -4:
			return "RIGHT";
		case -5:
			return "SELECT";
		case -6:
			return "SOFT1";
		case -7:
			return "SOFT2";
		}
		return "";
	}

	// Displayable

	public void addCommand(Command cmd) {
		if (!mCommands.contains(cmd)) {
			mCommands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		mCommands.removeElement(cmd);
	}

	public void setCommandListener(CommandListener l) {
		mCommandListener = l;
	}

	public Ticker getTicker() {
		return mTicker;
	}

	public void setTicker(Ticker ticker) {
		mTicker = ticker;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * A canvas stays until another screen replaces it.
	 */
	public void close() {
	}

	public boolean isFlipp() {
		return true;
	}

	public Object getView() {
		return mFrame != null ? mFrame : this;
	}

	public Object getContentView() {
		return this;
	}

	// CanvasEx

	public void setFrameLayout(boolean on) {
		if (on && mFrame == null) {
			mFrame = new FrameLayout(getContext());
			mFrame.addView(this);
		} else if (!on && mFrame != null) {
			mFrame.removeView(this);
			mFrame = null;
		}
	}

	public boolean supportsSpeed() {
		return false;
	}

	public float pointerXSpeed() {
		return 0;
	}

	public float pointerYSpeed() {
		return 0;
	}

	/**
	 * layer is a View (a Painter); it is stacked below the canvas, on top of the layers added
	 * before.
	 */
	public boolean addLayer(final Object layer) {
		if (mFrame == null) {
			return false;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				View v = (View) layer;
				if (v.getParent() == null) {
					mFrame.addView(v, mFrame.getChildCount() - 1);
				}
			}
		});
		return true;
	}

	public boolean hasBgLayer() {
		return mFrame != null && mFrame.getChildCount() > 1;
	}

	public boolean removeLayer(final Object layer) {
		if (mFrame == null) {
			return false;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				mFrame.removeView((View) layer);
			}
		});
		return true;
	}

	private void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}
