/*
 * Base for map layers that share one static view state: screen size, map size, screen centre, a
 * top-left anchor and edge offsets. Each constructor adds the instance to a static registry, and
 * init(width, height, desc) recomputes the shared sizes and calls initSize on every registered
 * component. setLocation clamps a map pixel into the map, derives the anchor that puts it at
 * screen centre and records how far it lies off centre. setAnchor stores that anchor and
 * anchorChanged copies it into the other enabled components that follow the map anchor. transform
 * turns screen points by compass orientation and scales them around the screen centre.
 */
package fendelor.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.Animation;
import fendelor.gui.GuiMaster;
import fendelor.location.Compass;
import fendelor.location.Coordinate;
import fendelor.util.Log;

public abstract class MapComponentAdapter implements MapComponent {
    /**
     * Screen size in pixels, shared by all components and set through the init methods.
     */
    public static int mHeight;
    public static int mWidth; // of screen

    /**
     * Set by setLocation only when useId is true, as the XOR of the anchor's x and y.
     */
    public static int mCurLocId;
    /**
     * True when the last setLocation request lay beyond the map height or width and was clamped to
     * it.
     */
    public static boolean mYEnd;
    public static boolean mXEnd;
    // for postion (not moving) maps witch can be smaller than screen

    public static boolean mColorSwitch = true;
    public static boolean mHasValidAnchor = true;

    /**
     * Cleared by initStatic and by finalizes when the last registered component leaves.
     */
    public static MapDescriptor mDesc; //static map descriptor
    /**
     * Registry of live components; init and anchorChanged iterate it.
     */
    protected static Vector mMapComponentAdapters;
    /**
     * When set, setLocation shrinks the usable map extent along the screen's longer axis by
     * mOffset.
     */
    static boolean mQuatTiled;

    protected static float mDistProPx;

    // for scroll
    public static int mXCenter;
    public static int mYCenter;

    /**
     * Map pixel drawn at the screen's top-left corner, shared by every component.
     */
    protected static int mYAnchor;
    protected static int mXAnchor;

    /**
     * Offset of the requested position from screen centre: negative when the view hit the left or
     * top edge, or a shift of mNavYOffset depending on orientation.
     */
    protected static int mYOffset;
    protected static int mXOffset;

    /**
     * Half the difference between screen height and width, e.g. 240x320 gives 40.
     */
    protected static int mOffset; // pixel offset for square maps

    public static int mNavYOffset; // to move the position x pixel up

    public static boolean mIsShown; // is map currently shown ?
    /**
     * Orientation seen by this instance's last transform call; starts at 0.
     */
    private int mLastOrientation;

    /**
     * Per-instance copies of the shared anchor and offsets, written by anchorChanged.
     */
    protected int mX; //screen anchor
    protected int mY;
    protected int mXOff; //x pixel offset
    protected int mYOff; //y pixel offset

    /**
     * Zoom factor used by transform and scaleX/scaleY; setScale accepts only values below 16.
     */
    protected int mScale = 1;
    /**
     * Map size, never smaller than the screen once init has run with a descriptor.
     */
    protected static int mMapWidth;
    protected static int mMapHeight;
    protected boolean mEnabled;

    /**
     * Creates the registry lazily; the contains check keeps an instance from being listed twice.
     */
    protected MapComponentAdapter() {
        super();
        if (mMapComponentAdapters == null) {
            mMapComponentAdapters = new Vector();
        }
        if (!mMapComponentAdapters.contains(this)) {
            mMapComponentAdapters.addElement(this);
        }
    }

    /**
     * init(0, 0, desc) keeps the current screen size, creates the registry and updates map size;
     * it notifies components registered before this one is added.
     */
    protected MapComponentAdapter(final MapDescriptor desc) {
        super();
        init(0, 0, desc);

        if (!mMapComponentAdapters.contains(this)) {
            mMapComponentAdapters.addElement(this);
        }
    }

    protected void setDrawingScaleImpl(final float tileScale) {
    }

    /**
     * Default false, so anchorChanged skips this component; subclasses return true to follow the
     * shared anchor.
     */
    public boolean useMapAnchor() {
        return false;
    }

    public void setMode(final int mode, final int value) {
    }

    public int getMode(final int mode) {
        return -1;
    }

    public boolean hasOffset() {
        // True when either offset is non-zero.
        return mYOffset != 0 || mXOffset != 0;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * No-op hook that the three-argument init calls on every registered component.
     */
    public void initSize() {
    }

    /**
     * Stores only the size; centres and mOffset are not recomputed here.
     */
    public static void init(final int w, final int h) {
        mHeight = h;
        mWidth = w;
    }

    @Override
    public void initSize(final int width, final int height) {
        init(width, height);
    }

    /**
     * Only stores the descriptor; map size changes when init is called with it.
     */
    @Override
    public void setMap(final MapDescriptor desc) throws Exception {
        mDesc = desc;
    }

    public static void init(final int width, final int height, final MapDescriptor desc) {
        if (mMapComponentAdapters == null) {
            mMapComponentAdapters = new Vector();
        }
        // A zero width or height keeps the existing screen size, centres and mOffset.
        if (width != 0 && height != 0) {
            mWidth = width;
            mHeight = height;

            mXCenter = mWidth / 2;
            mYCenter = mHeight / 2;
            mOffset = mHeight > mWidth ? (mHeight - mWidth) / 2 : (mWidth - mHeight) / 2;
        }
        if (desc != null) {
            // Map size is raised to the screen size, e.g. a 100-pixel-wide map on a 240-pixel
            // screen gives 240.
            mMapHeight = (desc.mMapHeight < mHeight ? mHeight : desc.mMapHeight);
            mMapWidth = (desc.mMapWidth < mWidth ? mWidth : desc.mMapWidth);
        }

        int len = mMapComponentAdapters.size();
        MapComponentAdapter mc;
        for (int i = 0; i < len; ++i) {
            if ((mc = ((MapComponentAdapter) mMapComponentAdapters.elementAt(i))) != null) {
                mc.initSize();
            }
        }
    }



    /**
     * After this, initScale and hasScaleComponent need a component to be constructed or init
     * called first, since they read the registry without a null check.
     */
    public static void initStatic() {
        if (mMapComponentAdapters != null) {
            mMapComponentAdapters.removeAllElements();
            mMapComponentAdapters = null;
            mDesc = null;
        }
    }

    /**
     * Resets every registered component's scale to 1.
     */
    public static void initScale() {
        final int len = mMapComponentAdapters.size();
        for (int i = 0; i < len; i++) {
            ((MapComponentAdapter) mMapComponentAdapters.elementAt(i)).setScale(1);
        }
    }

    public static boolean hasScaleComponent() {
        final int len = mMapComponentAdapters.size();
        for (int i = 0; i < len; i++) {
            if (((MapComponentAdapter) mMapComponentAdapters.elementAt(i)).hasScale()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Propagation is skipped while the layer canvas runs an exclusive animation; without GuiMaster
     * it always runs.
     */
    protected synchronized void anchorChanged() {
        MapComponentAdapter mc;
        int len = mMapComponentAdapters == null ? 0 : mMapComponentAdapters.size();
        if (len == 0 || GuiMaster.This == null || !GuiMaster.This.mLayerCanvas.isAnimationExclusive()
            || !GuiMaster.This.mLayerCanvas.isAnimationRunning()) {
            for (int i = 0; i < len; i++) {
                mc = (MapComponentAdapter) mMapComponentAdapters.elementAt(i);
                // Only enabled components that use the map anchor and hold stale values are
                // updated; each initAnchor call re-enters this method from that component.
                if (mc != this && mc.isEnabled() && mc.useMapAnchor() && (mXAnchor != mc.mX || mYAnchor != mc.mY
                        || mXOffset != mc.mXOff || mYOffset != mc.mYOff)) {
                    mc.mX = mXAnchor;
                    mc.mY = mYAnchor;
                    mc.mXOff = mXOffset;
                    mc.mYOff = mYOffset;
                    mc.initAnchor();
                }
            }
        }
    }

    @Override
    public Coordinate getLocation() {
        return null;
    }

    public int[] getLocationPixel() {
        return null;
    }

    @Override
    public int[] setLocation(final Coordinate point) throws Exception {
        return null;
    }

    /**
     * Example on a 240x320 screen with a 1000x1000 map: (50, 500) gives ax = -70, ay = 340, so the
     * left branch sets anchor (0, 340) and mXOffset = -70; getXLocation then yields 0 + 120 - 70 =
     * 50.
     */
    @Override
    synchronized public boolean setLocation(int x, int y, final boolean useId) throws Exception {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        mXEnd = x > mMapWidth;
        if (mXEnd) {
            x = mMapWidth;
        }
        mYEnd = y > mMapHeight;
        if (mYEnd) {
            y = mMapHeight;
        }

        final int ax = x - mXCenter;
        final int ay = y - mYCenter;

        final int ex = x + mXCenter;
        final int ey = y + mYCenter;

        int mapWidth = mMapWidth;
        int mapHeight = mMapHeight;

        int xOffset = 0;
        int yOffset = 0;

        int mWidth = MapComponentAdapter.mWidth;
        int mHeight = MapComponentAdapter.mHeight;

        // With quarter tiling the offset band is removed from the map extent and folded into the
        // offsets; getXLocation and getYLocation add it back.
        if (mQuatTiled) {
            if (MapComponentAdapter.mHeight > MapComponentAdapter.mWidth) {
                mapWidth -= mOffset;
                xOffset = mOffset;
            } else {
                mapHeight -= mOffset;
                yOffset = mOffset;
            }
        }

        int rx;
        int ry;

        // first check bounds
        if (ax < 0 || ay < 0 || ex > mapWidth || ey > mapHeight) {
            //correct values, we are out of bounds
            if (ax < 0 && ay < 0) {
                // left top
                rx = ry = 0;
                mXOffset = ax - xOffset;
                mYOffset = ay - yOffset;
            } else if (ax < 0) {
                //left
                rx = 0;
                ry = ay;
                mXOffset = ax - xOffset;
                mYOffset = 0;
            } else if (ay < 0) {
                //top
                rx = ax;
                ry = 0;
                mYOffset = ay - yOffset;
                mXOffset = 0;
            } else {
                // Only the right or bottom edge is exceeded here: the anchor stays at ax/ay and
                // the offsets are cleared.
                rx = ax;
                ry = ay;
                mXOffset = 0;
                mYOffset = 0;
            }
        } else {
            rx = ax;
            ry = ay;

            // Orientation 0 gives -mNavYOffset in y, 3 gives +mNavYOffset in y, 6 and 5 give + and
            // - in x; any other value clears both offsets.
            if (mNavYOffset != 0) {
                switch (Compass.getOrientation()) {
                case 0:
                    mXOffset = 0;
                    mYOffset = -mNavYOffset;
                    break;
                case 3:
                    mXOffset = 0;
                    mYOffset = mNavYOffset;
                    break;
                case 6:
                    mXOffset = mNavYOffset;
                    mYOffset = 0;
                    break;
                case 5:
                    mXOffset = -mNavYOffset;
                    mYOffset = 0;
                    break;
                default:
                    mXOffset = 0;
                    mYOffset = 0;
                    break;
                }
            } else {
                // reset to center
                mXOffset = 0;
                mYOffset = 0;
            }
        }
        if (useId) {
            mCurLocId = rx ^ ry;
        }
        return (rx != -1 && setAnchor(rx, ry));
    }

    /**
     * Inverse of setLocation: anchor plus centre plus offset, adding mOffset back for a negative
     * offset on a quarter-tiled portrait screen.
     */
    @Override
    public int getXLocation() {
        return mXOffset == 0 ? mXAnchor + mXCenter :
            mXOffset < 0 ? mHeight > mWidth && mQuatTiled ? mXAnchor + mXCenter + mXOffset + mOffset :
                mXAnchor + mXCenter + mXOffset : mXAnchor + mXCenter + mXOffset;
    }

    @Override
    public int getYLocation() {
        return mYOffset == 0 ? mYAnchor + mYCenter :
            mYOffset < 0 ? mHeight < mWidth && mQuatTiled ? mYAnchor + mYCenter + mYOffset + mOffset :
                mYAnchor + mYCenter + mYOffset : mYAnchor + mYCenter + mYOffset;
    }

    public int getXOffset() {
        return mXOff;
    }

    public int getYOffset() {
        return mYOff;
    }

    /**
     * Re-applies the shared anchor; exceptions are logged rather than thrown, so anchorChanged's
     * loop continues.
     */
    public synchronized void initAnchor() {
        try {
            setAnchor(mXAnchor, mYAnchor);
        } catch (Exception ex) {
            Log.logErrorNoUi("setAnchor faild X:" + mXAnchor + ", Y:" + mYAnchor, ex);
        }
    }

    synchronized public boolean setAnchor(final int x, final int y) throws Exception {
        mXAnchor = x;
        mYAnchor = y;
        anchorChanged();
        return true;
    }

    /**
     * An exclusive animation set here suppresses anchor propagation while it runs.
     */
    public void setAnimation(final Animation animation) {
        GuiMaster.getInstance().mLayerCanvas.setAnimation(animation);
    }

    /**
     * Effective left edge; on a portrait screen a negative offset also adds mOffset, e.g. anchor
     * 0, offset -70, mOffset 40 gives -30.
     */
    public static int getXAnchor() {
        return mXOffset == 0 ? mXAnchor :
            mXOffset < 0 ? mHeight > mWidth ? mXAnchor + mXOffset + mOffset :
                mXAnchor + mXOffset : mXAnchor + mXOffset;
    }

    public static int getYAnchor() {
        return mYOffset == 0 ? mYAnchor :
            mYOffset < 0 ? mHeight > mWidth ? mYAnchor + mYOffset :
                mYAnchor + mYOffset + mOffset : mYAnchor + mYOffset;
    }

    /**
     * Query a component for its width.
     *
     * @return component width
     */
    public final int getWidth() {
        // Shared map width, the same for every component.
        return mMapWidth;
    }

    /**
     * Query a component for its height.
     *
     * @return component height
     */
    public final int getHeight() {
        return mMapHeight;
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    @Override
    public abstract boolean draw(final Graphics g) throws Exception;

    @Override
    public boolean pointerPressed(final int x, final int y) {
        return false;
    }

    @Override
    public boolean pointerReleased(final int x, final int y) {
        return false;
    }

    @Override
    public boolean pointerDragged(final int x, final int y) {
        return false;
    }

    @Override
    public void pointerPressed(final int x1, final int y1, final int x2, final int y2) {
    }

    @Override
    public void pointerReleased(final int x1, final int y1, final int x2, final int y2) {
    }

    @Override
    public void pointerDragged(final int x1, final int y1, final int x2, final int y2) {
    }

    /**
     * Disabled components receive no anchor updates from anchorChanged.
     */
    @Override
    public void setEnabled(final boolean en) {
        mEnabled = en;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public int getTxtSlotNr() {
        return 0;
    }

    @Override
    public void setScale(final int scale) {
        // Values of 16 or more are ignored and the previous scale stays.
        if (scale < 0x10) {
            mScale = scale;
        }
    }

    @Override
    public int getScale() {
        return mScale;
    }

    /**
     * True only for a zoom above 1, which is what hasScaleComponent looks for.
     */
    public boolean hasScale() {
        return mScale > 1;
    }

    // return true if orientation changed
    public boolean transform(final int[] xy) {
        // Rewrites xy in place; orientation is taken as 0 unless the compass orientation offset is
        // in use.
        int x = xy[0];
        int y = xy[1];

        // orientation is only applied if the compass orientation offset is in use
        int o = !Compass.mUseOrientationOffset ? 0 : Compass.getOrientation();

        switch (o) {
        // Mirrors both axes, e.g. (10, 20) on 240x320 becomes (230, 300); cases 5 and 6 swap axes
        // and use mOffset to recentre, and other values leave the point unchanged.
        case 3:
            xy[0] = mWidth - x;
            xy[1] = mHeight - y;
            break;
        case 5:
            if (mHeight > mWidth) {
                xy[0] = mHeight - y - mOffset;
                xy[1] = mOffset + x;
            } else {
                xy[0] = mHeight - y + mOffset;
                xy[1] = x - mOffset;
            }
            break;
        case 6:
            if (mHeight > mWidth) {
                xy[0] = y - mOffset;
                xy[1] = mWidth - x + mOffset;
            } else {
                xy[0] = mOffset + y;
                xy[1] = mWidth - x - mOffset;
            }
            break;
        }

        // Scaling runs after rotation, so zoom is around the rotated screen centre.
        if (mScale > 1) {
            xy[0] = transformXY(xy[0], mWidth);
            xy[1] = transformXY(xy[1], mHeight);
        }
        // Compares with this instance's previous call, so the first call at orientation 0 returns
        // false.
        if (mLastOrientation == o) {
            return false;
        }
        mLastOrientation = o;
        return true;
    }

    public void setAirway(final int x, final int y, final boolean a) {
    }

    @Override
    public void update() {
    }

    @Override
    public boolean isBlockingMode() {
        return false;
    }

    @Override
    public abstract int keyAction(int keyCode, int action);

    public abstract boolean setDrawingScale(final float tileScale);

    /**
     * Applies only the zoom step of transform, without rotation.
     */
    public int scaleX(final int x) {
        return transformXY(x, mWidth);
    }

    public int scaleY(final int y) {
        return transformXY(y, mHeight);
    }

    @Override
    public abstract String getTxt();

    /**
     * Scales the distance from the screen's midpoint, e.g. scale 2, size 240, value 100 gives (100
     * - 120) * 2 + 120 = 80.
     */
    private int transformXY(final int xxyy, final int max_width) {
        if (mScale > 1) {
            final int half_width = max_width / 2;
            final int xxyy_transf = (xxyy - half_width) * mScale;
            return xxyy_transf + half_width;
        }
        return xxyy;
    }

    /**
     * Removes this component from the registry.
     */
    public void finalizes() {
        if (mMapComponentAdapters != null) {
            mMapComponentAdapters.removeElement(this);
            if (mMapComponentAdapters.isEmpty()) {
                mDesc = null;
            }
        }
    }

    /**
     * Runs the deregistration when the collector finalizes the object.
     */
    public void finalize() throws Throwable {
        super.finalize();
        finalizes();
    }
}
