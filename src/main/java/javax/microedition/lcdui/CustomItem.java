/*
 * Maps Android view callbacks onto a J2ME custom item: onDraw wraps the view's canvas in a
 * Graphics for paint, onMeasure sizes the view from the preferred size, and touch, key and focus
 * events call the overridable hooks. A size given to setPreferredSize replaces the subclass's
 * preferred content size until it is set back to -1. Commands and the command listener are only
 * stored and returned.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A View that the subclass paints through Graphics. Touches go to the pointer methods; the D-pad
 * goes to traverse and, when traverse does not take it, to keyPressed with the J2ME key codes
 * -1 to -5 (up, down, left, right, select).
 */
public abstract class CustomItem extends View implements Item {
	private String mLabel;
	/**
	 * -1 means no size was set, so the preferred-size getters ask the subclass instead.
	 */
	private int mPrefWidth = -1;
	private int mPrefHeight = -1;
	/**
	 * Passed as visRect_inout to every traverse call.
	 */
	private int[] mVisRect = new int[4];
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;

	protected CustomItem(String label) {
		super(MIDlet.getContext());
		mLabel = label;
		setFocusable(true);
	}

	protected abstract void paint(Graphics g, int w, int h);

	protected abstract int getMinContentWidth();

	protected abstract int getMinContentHeight();

	protected abstract int getPrefContentWidth(int height);

	protected abstract int getPrefContentHeight(int width);

	protected void keyPressed(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		return false;
	}

	protected void traverseOut() {
	}

	protected final void repaint() {
		// postInvalidate can be called from any thread and leads to onDraw, which calls paint
		// again.
		postInvalidate();
	}

	protected int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
			return Canvas.UP;
		case -2:
			return Canvas.DOWN;
		case -3:
			return Canvas.LEFT;
		case -4:
			return Canvas.RIGHT;
		case -5:
			return Canvas.FIRE;
		}
		return 0;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		// A new Graphics over the view's canvas, sized to the view, is made for each draw.
		paint(new Graphics(canvas, getWidth(), getHeight()), getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the preferred size unless the parent's measure spec fixes the size or
		// caps it below the preferred one.
		setMeasuredDimension(resolveSize(getPreferredWidth(), widthMeasureSpec),
				resolveSize(getPreferredHeight(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
			// DPAD_UP (19) to DPAD_CENTER (23) become -1 to -5.
			int code = KeyEvent.KEYCODE_DPAD_UP - 1 - keyCode;
			// Example: DPAD_LEFT (21) gives 18 - 21 = -3, which getGameAction maps to Canvas.LEFT.
			// If traverse takes the key it is consumed and keyPressed is skipped; otherwise
			// keyPressed gets the J2ME code and the key still goes on to the superclass.
			if (traverse(getGameAction(code), getWidth(), getHeight(), mVisRect)) {
				return true;
			}
			keyPressed(code);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus) {
			// Losing focus tells the item that traversal has left it.
			traverseOut();
		}
	}

	public int getPreferredWidth() {
		// The height argument is -1, so the subclass gets no fixed height to fit.
		return mPrefWidth != -1 ? mPrefWidth : getPrefContentWidth(-1);
	}

	public int getPreferredHeight() {
		return mPrefHeight != -1 ? mPrefHeight : getPrefContentHeight(-1);
	}

	public void setPreferredSize(int width, int height) {
		mPrefWidth = width;
		mPrefHeight = height;
		// requestLayout makes onMeasure run again with the new size.
		requestLayout();
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public void addCommand(Command cmd) {
		if (!mCommands.contains(cmd)) {
			mCommands.addElement(cmd);
		}
	}

	public Vector<Command> getCommands() {
		return mCommands;
	}

	public ItemCommandListener getItemCommandListener() {
		return mCommandListener;
	}

	public void setItemCommandListener(ItemCommandListener l) {
		mCommandListener = l;
	}

	public void setItemStateListener(ItemStateListener l) {
	}
}
