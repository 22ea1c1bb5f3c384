/*
 * A canvas layer that shows a track's altitude graph in a framed panel, with a title and arrow
 * icons. Only one instance is open at a time: the static mThis holds it, and building a new one
 * removes the previous one. Key presses, taps on the title band and drags of more than 32 pixels
 * all go through evalKeyPressed. That method shifts the graph offset by half the screen width,
 * within 0 and the graph width minus the screen width. Any other key, or a tap below the panel,
 * closes the layer.
 */
package fendelor.track;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import fendelor.gui.CanvasLayer;
import fendelor.gui.GuiMaster;
import fendelor.util.Icons;

/**
 * GraphCanvas
 */
public class GraphCanvas extends CanvasLayer implements TrackInfo {
    /** this one */
    private static CanvasLayer mThis;

    /** the graph */
    private TrackGraph mGraph;

    /** last pointer position */
    private int mPointerX, mPointerY;

    /** icon height */
    private int mIH;

    /** constructor */
	public GraphCanvas(Track track) {
		// close old graph
		if (mThis != null) mThis.remove();
		mThis = this;

		// The graph is half the screen height minus two small-font lines and 3 pixels, and 8
		// pixels narrower than the screen to match the frame inset.
		mGraph = new TrackGraph(track, 0, 0, -1, getHeight() / 2 - GuiMaster.FONT_SMALL.getHeight() * 2 - 3,
			getWidth() - 8, null);
	}

	/** init all static attributes */
	public static void initStatic() {
		mThis = null;
	}

	public void setPos(float dis) {
		mGraph.setPos(dis);
	}

	private int getDrawHeight() {
		Image pointerImage = Icons.getIcon("move.png");
		return getHeight() / 2 + pointerImage.getHeight();
	}

	/** show */
	public void paint(Graphics g) {
		Image pointerImage = Icons.getIcon("move.png");

		mIH = pointerImage.getHeight();
		// e is the largest offset, the amount by which the graph is wider than the screen.
		int w = getWidth(), e = mGraph.mW - w, h = getHeight() / 2 + mIH, x = 4, y = 4;
		w -= 8;

		// draw frame
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(0xD0D0D0);
		g.drawRect(x, y, w, h);
		g.fillRect(x, y, w, mIH);
		g.setColor(0x0090FF);

		// draw title
		g.setFont(GuiMaster.FONT_LARGE);
		g.drawString("H\u00f6henverlauf", 8, (mIH - GuiMaster.FONT_LARGE.getHeight()) / 2 + y, Graphics.LEFT | Graphics.TOP);

		// draw pointers
		if (mGraph.mOffset == 0) {
			// One icon rotation is drawn at offset 0 and the other at the end offset. Between them
			// both are drawn, the second shifted one icon width to the left.
			g.drawRegion(pointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT270, w - mIH, y, Graphics.LEFT | Graphics.TOP);
		}
		else if (mGraph.mOffset == e) {
			g.drawRegion(pointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT90, w - mIH, y, Graphics.LEFT | Graphics.TOP);
		}
		else {
			g.drawRegion(pointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT270, w - mIH, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(pointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT90, w - mIH * 2, y, Graphics.LEFT | Graphics.TOP);
		}

		// draw graph
		mGraph.draw(12, mIH + 12, g);
    }

    /** close */
    private void close() {
        remove();
        mGraph = null;
        mThis = null;
    }

    /** pointer pressed */
    public boolean pointerPressed(int x, int y) {
        mPointerX = x;
        mPointerY = y;
        // Taps below the drawn panel close the layer.
        if (y > getDrawHeight()) close();
        return true;
    }

	/** pointer dragged */
	public boolean pointerDragged(int x, int y) {
		// mPointerX is set to -1 once a swipe fires, so a drag triggers at most one scroll until
		// the next press. Moving the pointer left or up scrolls right.
		if (mPointerX != -1) {
			int dx = mPointerX - x;
			int dy = mPointerY - y;

			if (dx > 32 || dy > 32) {
				mPointerX = -1;
				evalKeyPressed(Canvas.RIGHT);
			}
			else if (dx < -32 || dy < -32) {
				mPointerX = -1;
				evalKeyPressed(Canvas.LEFT);
			}
		}
		return true;
	}

    /** pointer released */
    public boolean pointerReleased(int x, int y) {
        if (mGraph != null) {
            int w = getWidth();
            int e = mGraph.mW - w;
            w -= 8;
            // Taps within two icon heights of the top scroll the graph. At the end offset they
            // always scroll left; otherwise a tap on the rightmost icon scrolls right and any
            // other tap scrolls left.
            if (y < mIH * 2) {
                if (mGraph.mOffset == e) evalKeyPressed(Canvas.LEFT);
                else {
                    if (x > w - mIH) evalKeyPressed(Canvas.RIGHT);
                    else evalKeyPressed(Canvas.LEFT);
                }
            }
        }
        return true;
    }

    /** key pressed */
    public boolean keyPressed(int keyCode) {
        evalKeyPressed(getGameAction(keyCode));
        return true;
    }

    /** eval key */
    public void evalKeyPressed(int key) {
        // s is the step, half the screen width. For example, a 240 screen and a 600 graph give w
        // 360 and a step of 120, so repeated right presses move the offset through 0, 120, 240 and
        // 360 and then stay at 360.
        int w = getWidth(), s = w / 2;
        w = mGraph.mW - w;

        switch (key) {
            case Canvas.LEFT:
                if (w > 0 && mGraph.mOffset > 0) {
                    mGraph.mOffset -= s;
                    if (mGraph.mOffset < 0) mGraph.mOffset = 0;
                }
                break;

			case Canvas.RIGHT:
                if (w > 0 && mGraph.mOffset <= w) {
                    mGraph.mOffset += s;
                    if (mGraph.mOffset >= w) mGraph.mOffset = w;
                }
                break;
            default:
                // Any game action other than left or right closes the layer.
                close();
        }
        repaint();
    }
}
