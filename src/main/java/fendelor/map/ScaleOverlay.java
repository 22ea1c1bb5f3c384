package fendelor.map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.gui.BufferedDrawer;
import fendelor.gui.Component;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;
import fendelor.gui.ICanvasLayer;
import fendelor.location.Coordinate;
import fendelor.location.MapProjectionBase;
import fendelor.util.Icons;

/**
 * Draws a map scale bar: a rounded distance label above a four-segment bar, with two magnifier
 * icons at its ends on touch devices. initSize lays the overlay out from the canvas size.
 * requestUpdateScaleOverlay measures the ground distance across mXOff pixels and rounds it down to
 * a leading digit times a power of ten. It also publishes metres per pixel through
 * MapComponentAdapter.mDistProPx. draw sizes the area and hands painting to bufferedDrawer, which
 * calls back into drawInternal.
 */
public class ScaleOverlay implements Component {

    /**
     * Painting goes through this drawer; it is reset at the start of every
     * requestUpdateScaleOverlay call.
     */
    BufferedDrawer bufferedDrawer = new BufferedDrawer(false) {

        @Override
        protected void draw(int x, int y, boolean viewOnly, Graphics g) throws Exception {
            ScaleOverlay.this.drawInternal(x, y, g);
        }
    };


    protected int mX;
    protected int mY;
    protected int mXOff;
    protected int mYOff;

    private boolean mEnabled;
    private Image mBgDrawer;

    private Font mFont = GuiMaster.FONT_SMALL_BOLD;

    private Image img1, img2;

    private float mScale = 1f;

    private boolean mIs3D;

    /**
     * Unit suffix of the label, "m" or "km".
     */
    private String mEinheit;

    private MapProjectionBase mProjection;

    private MapDescriptorBase mDesc;

    /**
     * Rounded real length of the bar in the label's unit, and the bar's length on screen in
     * pixels.
     */
    private int mWidthReal;
    private int mWidthPixel;

    private String mText;

    private Coordinate mRefCoordinate;

    /**
     * Set by initSize so the next update recomputes even if projection and scale are unchanged;
     * cleared only when the non-alpha background image is rebuilt.
     */
    private boolean mChangeSize = true;

    private int mWidth;
    private int mHeight;
    private int mMaxWidth;


    public ScaleOverlay(final ICanvasLayer l) {

        if (GuiMaster.TOUCH_SUPPORT) {
            img1 = Icons.getIcon("lupe1.png");
            img2 = Icons.getIcon("lupe2.png");
        }

        initSize(l.getWidth(), l.getHeight());

    }


    /**
     * Setzt die Sichtbarkeit des Overlays
     *
     * @param visible true, wenn das Overlay sichtbar sein soll
     */
    public void setEnabled(boolean visible) {
        mEnabled = visible;
    }

    public boolean isEnabled() {
        return mEnabled;
    }


    public void update() {
    }


    public void initSize(int width, int height) {
        mHeight = height;
        mWidth = width;
        // The layout is based on the shorter side. For example, with mMaxWidth 240, touch gives mX
        // = 60 - 48 = 12 and mXOff = 96, and non-touch gives mX = 20 and mXOff = 80.
        mMaxWidth = mWidth > mHeight ? mHeight : mWidth;


        mX = GuiMaster.TOUCH_SUPPORT ? mMaxWidth / 4 - mMaxWidth / 5 : mMaxWidth / 4 - mMaxWidth / 6;
        mY = 0;

        mXOff = GuiMaster.TOUCH_SUPPORT ? mMaxWidth / 5 * 2 : mMaxWidth / 6 * 2;
        mYOff = 0;
        mChangeSize = true;

        int width2 = 0;
        if (img1 != null) {
            final int h = img1.getHeight();
            // Large font is chosen only if it fits under the icon height and four lines of it fit
            // in mXOff; otherwise medium, then small.
            if (GuiMaster.FONT_LARGE_BOLD.getHeight() < h && GuiMaster.FONT_LARGE_BOLD.getHeight()*4 < mXOff) {
                mFont = GuiMaster.FONT_LARGE_BOLD;
            } else if (GuiMaster.FONT_MEDIUM_BOLD.getHeight() < h) {
                mFont = GuiMaster.FONT_MEDIUM_BOLD;
            } else {
                mFont = GuiMaster.FONT_SMALL_BOLD;
            }
            mYOff = img1.getHeight() > mFont.getHeight() ? img1.getHeight() : mFont.getHeight();
            width2 = h;
       } else {
            mFont = GuiMaster.FONT_MEDIUM_BOLD;
            mYOff = mFont.getHeight();
        }

        // Mind. Breite
        int min = mFont.stringWidth("OOOO") + 2*width2;

        // On touch devices the width is widened to fit four characters plus both icons.
        if (GuiMaster.TOUCH_SUPPORT && mXOff < min) {
            mXOff = min;
        }

        try {
            // Recomputes the label for the new size using the stored map and scale; it returns
            // early if no map has been set yet.
            requestUpdateScaleOverlay(mDesc, mScale, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pot Rechning
     *
     * @param valE Wert
     * @return Ergebniss
     */
    private int cardinalLog(double valE) {

        // Returns the largest power of ten not above the integer part of valE, and 1 for values
        // below 10. For example, 347.2 becomes 347, then 34 (ret 10), then 3 (ret 100), then 0,
        // which stops the loop, so the result is 100.
        int ret = 1;
        int val = (int) valE;
        for (; ; ) {
            val = val / 10;
            if (val < 1) {
                break;
            }
            ret *= 10;
        }
        return ret;
    }


    /**
     * Aktualisiert das Overlay
     *
     * @param desc  Karte
     * @param scale Skalierungsfaktor
     * @param ref   Koordinate
     * @throws Exception Fehler
     */
    public void requestUpdateScaleOverlay(MapDescriptorBase desc, float scale, Coordinate ref) throws Exception {

        bufferedDrawer.reset();

        // A null ref keeps the previously stored reference coordinate.
        if (ref != null) {
            mRefCoordinate = ref;
        }

        if (desc == null) {
            desc = mDesc;
            if (desc == null) {
                return;
            }
        }

        // An atlas is unwrapped to its inner descriptor; bit 0x10 of its type marks 3D mode. In
        // that mode the label is just the integer scale in metres and no bar length is computed.
        if (desc instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) desc;
            mIs3D = (desc.mType & 0x10) != 0;
            desc = atlas.getMapDescriptor();
        }

        MapProjectionBase proj = ((MapDescriptor) desc).getDetail().mMapProjection;

        // Recalculates only when the projection or scale changed or a resize is pending.
        if (proj != mProjection || scale != mScale || mChangeSize) {
            if (proj != null) {
                if (mIs3D) {
                    final int max_width = mXOff;
                    mEinheit = "m";

                    mText = ((int) scale) + mEinheit;
                    mBgDrawer = null;
                } else {

                    int max_width = mXOff;

                    mEinheit = "m";
                    Coordinate p1 = null;
                    Coordinate p2 = null;
                    if (mRefCoordinate != null) {
                        p1 = mRefCoordinate;
                        int xy[] = proj.toXyPoint(mRefCoordinate);

                        // Measures mXOff pixels to the left of the reference point, or else
                        // upward. If neither fits, it falls back to the top edge starting at pixel
                        // (0,0).
                        if (xy[0] > max_width) {
                            int x = xy[0] - max_width;
                            p2 = proj.toCoordinate(x, xy[1]);
                        } else if (xy[1] > max_width) {
                            int y = xy[1] - max_width;
                            p2 = proj.toCoordinate(xy[0], y);
                        }
                    }

                    if (p1 == null || p2 == null) {
                        p1 = proj.toCoordinate(0, 0);
                        p2 = proj.toCoordinate(max_width, 0);
                    }

                    double dist = p1.distance(p2);
                    MapComponentAdapter.mDistProPx = (float) dist / max_width;
                    int power = cardinalLog(dist);
                    // For example, with dist 347.2 m over 96 px: mDistProPx ≈ 3.617, power 100,
                    // mWidthReal 300, and mWidthPixel ≈ 82. Dividing by scale then gives the label
                    // value.
                    mWidthReal = ((int) (dist / power)) * power;
                    mWidthPixel = (int) (mWidthReal / MapComponentAdapter.mDistProPx);
                    mWidthReal = (int) (mWidthReal / scale);

                    // Lengths from 1000 m upward switch to km; integer division truncates, and the
                    // pixel length is recomputed from the whole kilometres.
                    if (mWidthReal >= 1000) {
                        mWidthReal /= 1000;
                        mWidthPixel = (int) (((mWidthReal * 1000) / MapComponentAdapter.mDistProPx) * scale);
                        mEinheit = "km";
                    }

                    mText = mWidthReal + mEinheit;
                    mBgDrawer = null;

                }
            }
            mProjection = proj;
            mDesc = desc;
            mScale = scale;
        }
    }


    public boolean useMapAnchor() {
        return false;
    }


    public void pointerPressed(int mapX, int mapY, int offX, int offY) {
    }


    public void pointerReleased(int mapX, int mapY, int offX, int offY) {
    }


    public void pointerDragged(int mapX, int mapY, int offX, int offY) {
    }


    public boolean pointerPressed(int x, int y) {
        return false;
    }


    public int keyAction(int keyState, int keyCode) {
        return -1;
    }


    /**
     * Inside the left half of the shorter side and below mY, this returns 1 for the left quarter
     * and -1 for the second quarter. It returns 0 outside that area.
     */
    public int contains(int x, int y) {

        if (x >= 0 && x <= mMaxWidth / 2 && mY <= y && y <= mHeight) {
            return x > (mMaxWidth / 4) ? -1 : 1;
        }
        return 0;
    }


    public boolean pointerReleased(int x, int y) {
        return false;
    }


    public boolean pointerDragged(int x, int y) {
        return x >= 0 && x <= mMaxWidth / 2 && mY <= y && y <= mHeight;
    }


    /**
     * Zeichnet das Scale Overlay
     *
     * @param graphics Zeichenlayer
     * @throws Exception Fehler
     */
    public boolean draw(Graphics graphics) throws Exception {
        // mY is derived lazily on the first draw, placing the overlay just above the bottom edge.
        if (mY == 0) {
            mY = mHeight - mYOff - 11;
        }
        int w = mXOff;
        // The area height is mYOff, rounded to an odd value (+1 if even, +6 if odd), plus 10 for
        // the 6-pixel bar below the label.
        int h = mYOff % 2 == 0 ? mYOff + 1 : mYOff + 6;
        h += 10;

        bufferedDrawer.draw(false, graphics, mX, mY, w, h);
        return true;

    }

    private boolean drawInternal(final int x, final int y, final Graphics graphics) throws Exception {
        if (mProjection != null) {
            graphics.setColor(GuiMaster.MENU_COLOR);
            graphics.setFont(mFont);

            // h is kept odd so that d = h/2 centres the background between the two icons.
            int h = mYOff % 2 == 0 ? mYOff + 1 : mYOff;
            int w = mXOff;
            int d = h / 2;
            // With alpha support the translucent background is filled directly; otherwise an image
            // is built once and reused until a resize.
            if (GuiMaster.ALPHA_SUPPORT) {
                GraphicsEx.setAlphaColor(graphics, 0xC0E0E0E0);
                graphics.fillRect(x + d, y + 1, w - h, h - 3);
            } else {
                if (mBgDrawer == null || mChangeSize) {
                    mChangeSize = false;
                    GraphicsImage gi = new GraphicsImage(w, h);
                    gi.initAlpha();
                    gi.setAlphaColor(0xC0E0E0E0);
                    gi.fillRect(0, 0, w - h, h);
                    mBgDrawer = gi.createImage();
                }
            }

            if (mBgDrawer != null) {
                graphics.drawImage(mBgDrawer, x + d, y, Graphics.TOP | Graphics.LEFT);
            }

            if (GuiMaster.TOUCH_SUPPORT) {
                GraphicsEx.setAlphaColor(graphics, 0x00000000);

                graphics.drawImage(img1, x + 0, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(img2, x + (w - h), y, Graphics.TOP | Graphics.LEFT);
            }

            int lineWidth;
            // Bars shorter than 10 pixels are drawn at a quarter of mMaxWidth instead, so they
            // stay visible.
            if (mWidthPixel < 10) {
                lineWidth = mMaxWidth / 4;
            } else {
                lineWidth = mWidthPixel;
            }

            int lineX = x + ((w - lineWidth) / 2);
            int lineY = y + h;

            // Four segments of lineWidth/4 alternate in colour. The outline is off*4 wide, so it
            // can be up to 3 pixels shorter than lineWidth.
            int off = lineWidth / 4;
            graphics.setColor(GuiMaster.MENU_COLOR);
            graphics.fillRect(lineX, lineY, off, 6);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(lineX + off, lineY, off, 6);
            graphics.setColor(GuiMaster.MENU_COLOR);
            graphics.fillRect(lineX + off * 2, lineY, off, 6);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(lineX + off * 3, lineY, off, 6);
            graphics.setColor(GuiMaster.MENU_COLOR);
            graphics.drawRect(lineX, lineY, off * 4, 6);
            // Anchored at its bottom, the label sits centred directly above the bar.
            graphics.drawString(mText, lineX + (lineWidth / 2), lineY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        return true;
    }

    public String getTxt() {
        return null;
    }

}
