/*
 * Renders an altitude profile of a track, plotting altitude on the vertical axis against distance
 * along the track on the horizontal one. The constructor picks axis spacings from the track length
 * and altitude range and derives pixel scales from them. It then converts either the packed
 * samples in mGraph or the raw track points into pixel pairs stored in mTrack. draw paints the
 * grid, axis labels, curve and optional position marker at mX,mY, clipped to the visible width mSW
 * and shifted left by mOffset for scrolling. getImage renders the same into an offscreen image,
 * and setPos chooses the marker that draw paints.
 */
package fendelor.track;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.gui.Path;
import fendelor.util.VectorNS;

public class TrackGraph implements TrackInfo {

    /**
     * Color properties.
     */
    public int mTxtColor      = 0x505050;
    public int mGraphColor    = 0xff;
    /**
     * Size of the graph.
     */
    public int mW, mH;
    /**
     * Position of the graph.
     */
    public int mX, mY;
    /**
     * Horizontal scroll offset of the graph.
     */
    public int mOffset;
    /**
     * Axis steps.
     */
    private int mXStep        = 6;
    /**
     * Minimum numbers of grid columns and rows; the constructor replaces them with the step counts
     * it picks.
     */
    private int mYStep        = 5;
    /**
     * Data.
     */
    private int[] mTrack;
    /**
     * Data length.
     */
    private int mSize;
    /**
     * X position marked up on track.
     */
    private int mXPos;
    /**
     * Min altitude value of the axis.
     */
    private int mMin;
    /**
     * Font height.
     */
    private int mTH;
    /**
     * Sizes and positions.
     */
    private int mXOff, mYOff, mXDiv, mYDiv, mSW;
    /**
     * Start TrackPoint.
     */
    private TrackPoint        mStart;
    /**
     * Title of the graph and recording time in minutes.
     */
    private String            mTitle;
    private int mTime;
    /**
     * Horizontal scale in pixels per length unit, set once in the constructor and shared by the
     * point conversion and setPos.
     */
    private float            mMul;
    /**
     * Kept between draw calls in path mode and cleaned before each rebuild.
     */
    private Path             mPath;

    /**
     * w == -1 with a positive screenWidth asks for a graph two or three screens wide, and h == -1
     * for a height of half the screen width; the track needs at least one point, since element 0
     * is read without a check.
     */
    public TrackGraph(Track track, int x, int y, int w, int h, int screenWidth, String title) {
        VectorNS v;
        TrackPoint ptp;
        int xp, pixelX;
        float dis = 0;

        v = track.getTrackPoints();
        mStart = (TrackPoint) v.elementAt(0);
        mTitle = title;

        // create graph width
        if (screenWidth > 0 && w == -1) {
            // Tracks longer than 50000 get three screen widths and a tripled minimum column count,
            // others get two of each, so a column stays about a sixth of the screen wide either
            // way.
            if (track.mTrackLength > 50000) {
                mW = screenWidth * 3;
                mXStep *= 3;
            } else {
                mW = screenWidth * 2;
                mXStep *= 2;
            }
        } else {
            // With a fixed width, the visible width equals the graph width, so there is nothing to
            // scroll.
            mW = screenWidth = w;
        }
        mSW = screenWidth;

        mY = y;
        mX = x;
        mH = (h == -1) ? screenWidth / 2 : h;

        // Left margin wide enough for a four-digit altitude label.
        mXOff = GuiMaster.FONT_SMALL.stringWidth("0000") + 3;
        mTH = GuiMaster.FONT_SMALL.getHeight();
        // A title row is reserved on top only when a title is given.
        mYOff = (title == null) ? 0 : mTH;

        float min = track.mMinAltTrackPoint.getAltitude();
        float max = track.mMaxAltTrackPoint.getAltitude();
        dis = max - min;

        int mul;
        mXDiv = 0;
        // Tries spacings 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100, 50, 25
        // (1250 and 125 become 2000 and 200) and takes the first whose column count reaches
        // mXStep; e.g. length 12000 with mXStep 12 gives 1, 1, 2, 3, 5, 7, then 13 at spacing
        // 1000, so 13 columns of 1000 cover 13000.
        for (mul = 40000; mul >= 25; mul /= 2) {

            if (mul == 1250)
                mul = 2000;
            if (mul == 125)
                mul = 200;

            float val = track.mTrackLength / mul;
            int d = (int) val + 1;

            if (d >= mXStep) {
                mXDiv = mul;
                mXStep = d;
                break;
            }
        }
        if (mXDiv == 0) {
            // shorter than every spacing: the smallest one
            mXDiv = 25;
            mXStep = (int) (track.mTrackLength / 25) + 1;
        }

        // Pixels per length unit, so the whole axis of mXStep * mXDiv spans the plot width right
        // of the margin.
        mMul = (mW - mXOff) / (float) (mXStep * mXDiv);

        mYDiv = 0;
        // Same search for the altitude spacing over 400, 200, 100, 50, 25, 20, 10, 5, 2, 1, with
        // two spare rows; e.g. a range of 230 first reaches 5 rows at spacing 25 (9 rows), giving
        // mYStep 11 and an axis of 275.
        for (mul = 400; mul >= 1; mul /= 2) {
            if (mul == 12) mul = 20;
            int d = (int)dis / mul;

            if (d >= mYStep) {
                mYDiv = mul;
                mYStep = d + 2;
                break;
            }

        }
        if (mYDiv == 0) {
            // smaller than every spacing: the smallest one
            mYDiv = 1;
            mYStep = (int) dis + 2;
        }
        // Pixels per altitude unit over the plot height below the title row.
        float mult = (float) (mH - mYOff) / (float) (mYDiv * mYStep);

        // Axis base is the minimum truncated to a multiple of the spacing, kept in mMin for the
        // labels and in min for the point conversion.
        mMin = (int) (min / mYDiv) * mYDiv;
        min -= min % mYDiv;

        // y2 is the bottom edge in graph coordinates; altitudes are plotted upward from it.
        int n = track.mGraph.size(), y2 = mH;

        if (n > 0) {
            int fix;

            mTrack = new int[n * 2];

            for (int i = 0, j = 0; i < n; i++) {
                // Each packed sample holds a distance in steps of 4 in its low 17 bits and an
                // altitude in the bits above; both become pixel offsets relative to mX,mY.
                fix = ((Integer) track.mGraph.elementAt(i)).intValue();
                mTrack[j++] = (int) (((0x1ffff & fix) * 4) * mMul) + mXOff;
                mTrack[j++] = y2 - (int) (((fix >> 17) - min) * mult);
                mSize += 2;
            }
        } else {
            // Without packed samples, distances are summed point to point starting from the first
            // point, which adds zero for itself.
            ptp = mStart;
            n = v.size();
            mTrack = new int[n * 2];
            xp = -1;
            dis = 0;

            for (int i = 0, j = 0; i < n; i++) {
                TrackPoint tp2 = (TrackPoint)v.elementAt(i);
                dis += (float) tp2.distance(ptp);
                ptp = tp2;
                pixelX = (int) (dis * mMul) + mXOff;

                // A point at the same or a lower pixel is not written. mSize counts the written
                // pairs.
                if (pixelX > xp) {
                    mTrack[j++] = pixelX;
                    mTrack[j++] = y2 - (int) ((tp2.getAltitude() - min) * mult);
                    xp = pixelX;
                    mSize += 2;
                }
            }
        }
    }

    @Override
    public void setPos(float x) {
        // Positions outside the open range from 0 to the axis length hide the marker, since draw
        // treats 0 as no marker.
        if (!(mXStep * mXDiv > x && x > 0))
            mXPos = 0;
        else
            mXPos = (int) (mMul * x);
    }

    /**
     * The minute value is stored only when above 1; otherwise the previous one stays.
     */
    public void setPos(float x, int time_min) {
        setPos(x);
        if (time_min > 1)
            this.mTime = time_min;
    }

    /**
     * Get the GraphImage.
     *
     * @return GraphImage.
     */
    public Image getImage() {

        // The extra font rows below leave room for the x labels. The translate maps mX,mY to the
        // image origin.
        Image img = Image.createImage(mW, mH + mTH * 2);
        Graphics g = img.getGraphics();
        g.translate(-mX, -mY);
        this.draw(g);
        return img;
    }

    /**
     * Get the Image width.
     */
    public int getWidth() {
        return mW;
    }

    /**
     * Get the Image height.
     */
    public int getHeight() {
        return mH + mYOff;
    }

    public void draw(int x, int y, Graphics g) {
        mX = x;
        mY = y;
        this.draw(g);
    }

    /**
     * Draws the graph.
     */
    public void draw(Graphics g) {
        int x, y, d, ya;
        float xa;

        // Row height in pixels; a plot too low for its rows draws nothing, which also keeps the
        // altitude label division below from dividing by zero.
        d = (mH - mYOff) / mYStep;
        if (d == 0)
            return;

        int ey = mY + mH;
        int ex = mX + mW;
        // sx is the right end of grid and border, cut to the visible width when the graph is wider
        // than the screen.
        int sx = ex;
        int ox = mX + mXOff;
        int oy = mY + mYOff;

        g.setFont(GuiMaster.FONT_SMALL);
        g.setColor(mGraphColor);

        if (mYOff > 0) {
            g.drawString(" m", mX + 1, mY, Graphics.LEFT | Graphics.TOP);

            // The unit label and title go to the right end of the visible part, not of the full
            // graph width.
            if (mSW >= ex) {
                g.drawString("km", ex, mY, Graphics.RIGHT | Graphics.TOP);
                if (mTitle != null)
                    g.drawString(mTitle, (mX + ex) / 2, mY, Graphics.HCENTER | Graphics.TOP);
            } else {
                sx = mSW + mX;
                g.drawString("km", sx, mY, Graphics.RIGHT | Graphics.TOP);
                if (mTitle != null)
                    g.drawString(mTitle, (mX + sx) / 2, mY, Graphics.HCENTER | Graphics.TOP);
            }
        }

        // y grid
        g.setColor(0xd0d0d0);
        y = oy;
        for (int i = 0; i < mYStep; i++) {
            g.drawLine(ox, y, sx, y);
            y += d;
        }

        /* Draw Yaxis Values */
        // y axis value
        int mult = (mTH + 4) / d;  // 4 = y-bottom gap
        g.setColor(mTxtColor);
        ya = mYDiv * mYStep;
        // mult is how many rows one label needs: 0 labels every row, 1 every second row, 2 only
        // top, middle and bottom, and more only top and bottom; labels count down from mMin +
        // mYDiv * mYStep, e.g. font height 12 and rows of 10 give 1.
        switch (mult) {
        case 0:
            for (y = oy; y < ey; y += d * 1) {
                g.drawString("" + (mMin + ya), mX + 1, y, Graphics.LEFT | Graphics.TOP);
                ya -= mYDiv;
            }
            break;
        case 1:
            for (y = oy; y < ey; y += d * 2) {
                g.drawString("" + (mMin + ya), mX + 1, y, Graphics.LEFT | Graphics.TOP);
                ya -= mYDiv * 2;
            }
            break;
        case 2:
            g.drawString("" + (mMin + ya / 2), mX + 1, (mH - mYOff) / 2 + oy,
                         Graphics.LEFT | Graphics.TOP);
            g.drawString("" + (mMin + ya), mX + 1, oy, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + mMin, mX + 1, ey, Graphics.LEFT | Graphics.TOP);
            break;
        default:
            g.drawString("" + (mMin + ya), mX + 1, oy, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + mMin, mX + 1, ey, Graphics.LEFT | Graphics.TOP);
            break;
        }
        // End Y axis value

        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();

        // Extended graphics state is saved when available because clip and translation change
        // below; the caller's clip is also kept in cx to ch for the end.
        IGraphicsEx ex2 = null;
        if (g instanceof IGraphicsEx) {
            ex2 = (IGraphicsEx) g;
        }

        if (ex2 != null) {
            ex2.saveState();
        }
        // Translate
        g.setClip(ox, oy, mSW - mXOff, ey - oy);
        g.translate(-mOffset, 0);

        // x axis
        xa = 0;
        // d is reused as the column width in pixels.
        d = (mW - mXOff) / mXStep;
        // x grid
        g.setColor(0xd0d0d0);
        for (x = ox; x < ex; x += d) {
            g.drawLine(x, oy, x, ey);
        }

        g.setColor(mGraphColor);

        // graph as path or as single lines
        final boolean useSmoothDrawing = GraphicsEx.hasPathMode();
        // Path mode draws one connected curve; the stored points are relative, so mX and mY are
        // added here.
        if (useSmoothDrawing) {
            if (mPath == null)
                mPath = new Path();
            else
                mPath.clean();

            mPath.initTo(mTrack[0] + mX, mTrack[1] + mY);
            for (int i = 0; i < mSize; i += 2) {
                mPath.lineTo(mTrack[i] + mX, mTrack[i + 1] + mY);
            }
            GraphicsEx.setPenSize(g, 3);
            mPath.setEffect(1, g);
            mPath.draw(g);
            mPath.setEffect(0, g);
            GraphicsEx.setPenSize(g, 1);
        } else {
            // The fallback draws each segment between consecutive pairs; stopping at mSize - 4
            // keeps the second pair within the written data.
            for (int i = 0; i <= mSize - 4; i += 2) {
                final int sx1 = mX + mTrack[i];
                final int sy1 = mY + mTrack[i + 1];
                final int sx2 = mX + mTrack[i + 2];
                final int sy2 = (mY + mTrack[i + 3]);
                GraphicsEx.drawLine(g, sx1, sy1, sx2, sy2, 3);
            }
        }
        // Reset translate
        g.translate(mOffset, 0);

        // Restoring and saving again leaves one saved state for the restore at the end.
        if (ex2 != null) {
            ex2.restoreState();
            ex2.saveState();
        }
        // The clip now reaches below the plot so the distance labels under the bottom edge show.
        g.setClip(ox, oy, mSW - mXOff, mH + oy + mTH * 2);

        // x axis value
        g.translate(-mOffset, 0);
        // Same density rule for distance labels, by margin width against column width: every
        // column, every second column, or only 0 and the total mXDiv * mXStep in thousands (e.g.
        // 1000 * 13 shows 13.0).
        mult = (mXOff + 4) / d;
        g.setColor(mTxtColor);
        switch (mult) {
        case 0:
            for (x = ox; x < ex; x += d * 1) {
                g.drawString("" + xa / 1000.0F, x, ey + 3, Graphics.LEFT | Graphics.TOP);
                xa += (float) mXDiv;
            }
            break;
        case 1:
            for (x = ox; x < ex; x += d * 2) {
                g.drawString("" + xa / 1000.0F, x, ey + 3, Graphics.LEFT | Graphics.TOP);
                xa += (float) (mXDiv * 2);
            }
            break;
        default:
            g.drawString("0", ox, ey + 3, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + (mXDiv * mXStep / 1000f), mX - mXOff + mXStep * d,
                         ey + 3, Graphics.LEFT | Graphics.TOP);

            break;
        }

        // mark position
        if (mXPos > 0) {
            // The marker is drawn while translated, so it scrolls together with the curve.
            g.setColor(0xff0000);
            g.drawString("POS.", ((mXPos + ox) + 1), (ey - 2), Graphics.BASELINE | Graphics.LEFT);
            GraphicsEx.drawLine(g, mXPos + ox, oy, (mXPos + ox), ey, 2);
        }

        // reset offset
        g.translate(mOffset, 0);

        // The caller's clip is restored; the border is drawn unscrolled along the bottom and left
        // plot edges.
        g.setClip(cx, cy, cw, ch);
        g.setColor(0xd0d0d0);
        if (ex2 != null) {
            ex2.restoreState();
        }
        // draw border
        GraphicsEx.drawLine(g, ox, ey, sx, ey, 3); // horizontal
        GraphicsEx.drawLine(g, ox, oy, ox, ey, 3); // vertical
    }

}
