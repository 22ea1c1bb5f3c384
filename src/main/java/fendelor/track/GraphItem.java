/*
 * A form item that draws a track's altitude graph with scroll arrows. The TrackGraph is built on
 * the first paint, and only for a track with points, altitude info and an altitude range. Until
 * then setPos only stores the distance, which is applied when the graph is built. Drags scroll by
 * the pointer's horizontal movement, while taps in the top band and left or right keys scroll by
 * half the item width.
 */
package fendelor.track;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import fendelor.gui.GuiMaster;
import fendelor.util.Icons;

/**
 * GraphItem
 *
 */
class GraphItem extends CustomItem {
    /** the graph */
    float mDis;
    TrackGraph mGraph;

    /** last pointer position */
    int mPointerX, mPointerY;

    Image mPointerImage = Icons.getIcon("move.png");
    int mIH = mPointerImage.getHeight();
	int mW, mH;

	Track mTrack;

    /** constructor */
    public GraphItem(Track track, int w, int h) {
        super(null);

		mW = w;
		// The graph takes half of the given height. The preferred height adds the icon height plus
		// 8 pixels for the arrow row.
		mH = h / 2;

		setPreferredSize(mW, mH + mIH + 8);
		mTrack = track;
    }

	public void setPos(float dis) {
		if (mGraph != null) mGraph.setPos(dis);
		mDis = dis;
    }

    /** pointer pressed */
    protected void pointerPressed(int x, int y) {
        mPointerX = x;
        mPointerY = y;
    }

    /** pointer dragged */
    protected void pointerDragged(int x, int y) {
        if (mPointerX != -1 && mGraph != null) {
            // The offset moves one pixel per pixel of drag, opposite to the pointer: moving left
            // raises the offset. It is then clamped to 0 and the graph width minus the item width.
            int dx = mPointerX - x;
            int w = mGraph.mW - mW;
            mGraph.mOffset += dx;
            if (mGraph.mOffset < 0) mGraph.mOffset = 0;
            if (mGraph.mOffset >= w) mGraph.mOffset = w;
            repaint();
        }
        mPointerX = x;
        mPointerY = y;
    }

    /** pointer released */
    protected void pointerReleased(int x, int y) {
        if (mGraph != null) {
            int w = mW;
            int e = mGraph.mW - w;
            w -= 8;
            if (y < mIH * 2) {
                if (mGraph.mOffset == e) evalKeyPressed(Canvas.LEFT);
                else {
                    if (x > w - mIH) evalKeyPressed(Canvas.RIGHT);
                    else evalKeyPressed(Canvas.LEFT);
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        evalKeyPressed(getGameAction(keyCode));
    }

    /** eval key */
    protected void evalKeyPressed(int key) {
        if (mGraph != null) {
            int w = mW, s = w / 2;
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
            }
            repaint();
        }
    }

    /** show */
    protected void paint(Graphics g, int width, int height) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        // The width follows the actual paint width, so the scroll range and arrow positions use
        // the laid-out size.
        if (mW != width) mW = width;
        if (mGraph == null && mTrack != null && mTrack.getTrackPointCount() > 0 &&
			mTrack.containsAltitudeInfo() && mTrack.hasAltRange()) {
			mGraph = new TrackGraph(mTrack, 0, mIH + 8, -1,
				mH - GuiMaster.FONT_SMALL.getHeight() * 2 - 3, mW - 8, null);
			mGraph.setPos(mDis);
			// The track reference is released once the graph has been built from it.
			mTrack = null;
		}

        // no graph for tracks without usable altitude data
        if (mGraph == null) return;

        int e = mGraph.mW - mW;

        // draw pointers
        if (mGraph.mOffset == 0) {
            // The arrow icons sit at the right edge and the left edge. Which ones are drawn
            // depends on whether the offset is at the start, at the end, or in between.
            g.drawRegion(mPointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT270, mW - mIH, 4, Graphics.LEFT | Graphics.TOP);
        }
        else if (mGraph.mOffset == e) {
            g.drawRegion(mPointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT90, 0, 4, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.drawRegion(mPointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT270, mW - mIH, 4, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(mPointerImage, 0, 0, mIH, mIH, Sprite.TRANS_ROT90, 0, 4, Graphics.LEFT | Graphics.TOP);
        }

        mGraph.draw(g);
    }

    /**
     * The minimum and preferred sizes report only the graph area mH, without the arrow row that
     * setPreferredSize adds.
     */
    protected int getMinContentHeight() {
        return mH;
    }

    protected int getMinContentWidth() {
        return mW;
    }

    protected int getPrefContentHeight(int width) {
        return mH;
    }

    protected int getPrefContentWidth(int height) {
        return mW;
    }
}
