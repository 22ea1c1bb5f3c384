/*
 * Shows a tiled raster map as a scrollable GUI component. Keys and drags are turned into anchor
 * positions, a TiledMap supplies the tile views for each anchor, and draw paints them, rotated for
 * the compass orientation or enlarged by the current scale. setAnchor stores the requested anchor
 * and calls run, which either loads views at once through setAnchorInt or, when tiles must still
 * load in blocking mode, reports DRAW_LOADING_INFO and queues itself with GuiMaster.callSerially
 * for a second pass. While a request is pending, mSetAnchorLock makes keys, drags and rotation
 * requests do nothing. setAnchorInt and draw both use the static SEM lock, with different owners,
 * around replacing and painting views.
 */
package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.Component;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;
import fendelor.location.Compass;
import fendelor.location.Coordinate;
import fendelor.util.AffineTransform;
import fendelor.util.IPropertyListener;
import fendelor.util.Lock;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;

/**
 * Implements Runnable so run can be queued with GuiMaster.callSerially, TileListener so the
 * TiledMap can report finished tiles through notifyTiled, and IPropertyListener to follow the
 * map-next and blocking properties.
 */
public class MapBase extends MapComponentAdapter implements Runnable, IPropertyListener,TileListener {
    
    /**
     * Codes passed to notify: DRAW after a direct anchor change or a tile callback,
     * DRAW_LOADING_INFO before a deferred load, DRAW_NO_LOADING_INFO after a deferred load has
     * finished, and NEXT_MAP when the map edge is reached.
     */
    public static final int DRAW_LOADING_INFO = 2;

    public static final int DRAW_NO_LOADING_INFO = 3;

    public static final int DRAW = 1;
    
    /**
     * Base key-scroll step in pixels. getSkip starts at this value and adds it on each fast
     * repeat, and requestRotation acts only once the step has grown past it.
     */
    public static final int SKIP = 2;
    
	public static final int NEXT_MAP = 4;

    /**
     * Shared by every MapBase instance. setAnchorInt takes it with this as owner and draw takes it
     * with the Graphics as owner.
     */
    private static final Lock SEM = new Lock();
    
	private static final String PROPERTY_MAP_NEXT = "map next";
	
    private static final String PROPERTY_MAP_BLOCKING = "map blocking";
    
    public static final String PROPERTY_MAP_ROTATION = "map rotation";

    /**
     * Mirrors the map-next boolean property and is refreshed in propertyChanged.
     */
    private boolean mMapNext;

	/**
	 * Lets NEXT_MAP be reported once per stay at an edge. run sets it back to true whenever the
	 * anchor is away from all edges.
	 */
	private boolean mFirstNextMap;
	
    /**
     * Requested anchor in calibrated map pixels. On each axis, setAnchorInt keeps a new value only
     * if a full display still fits inside the TiledMap on that axis.
     */
    public int mIntXAnchor, mIntYAnchor;
    
    private int mScale = 1;
    
    private TiledMap mTiledMap;
    
    /**
     * Views returned by TiledMap.getViews for the current anchor. When this is null, draw shows
     * the default screen instead. draw and getTmpImage copy it into a local before use.
     */
    private TiledView[] mTiledViews;

    /**
     * True only while setAnchorInt is replacing views under the loading lock. While it is true,
     * small drags are ignored and getSkip keeps its timestamp.
     */
    private boolean mLoading;

    /**
     * Set by setAnchor and cleared once the anchor is applied, on pointer release, after errors in
     * run, and in initSize. While it is set, keyAction, small drags and requestRotation do
     * nothing.
     */
    private boolean mSetAnchorLock;
    
    private boolean mBlockRun;

    /**
     * Off-screen image sized display/scale, filled by getTmpImage. The two int arrays are row
     * buffers for the pixel-replicating path in drawScaled.
     */
    private Image mTmpImage = null;
    
    private int[] mTmpBuffDst = null;

    private int[] mTmpBuffSrc = null;

    /**
     * Drag start point. -1 means not yet set. pointerPressed resets it, and the first drag event
     * only records it.
     */
    private int mLastDragStartX = -1;

    private int mLastDragStartY = -1;

    /**
     * Time of the last key step, used by getSkip to decide whether a key press continues a fast
     * repeat.
     */
    private long mLastUpdateTime;

    private int mSkip;
    
    /**
     * Raw key of the last keyAction, or -1 for a non-direction key. requestRotation and the cross
     * drawn in draw both read it.
     */
    private int mLastKey;
    
    /**
     * While true, draw returns false until every view has an image, then clears the flag.
     */
    public boolean mOpenMapMode;
       
    public boolean mScrollDirection;
    
    /**
     * Airway target in map pixels. draw connects the screen center to it when it lies off screen
     * or mAlways is set.
     */
    private int mXAirway, mYAirway;
    
    /**
     * False in animation mode. run then anchors directly, sends no draw codes and skips the
     * next-map check.
     */
    private boolean mNotifyDraw = true;

    private boolean mAlways;

    private int mLastYOffset, mLastXOffset;
    
    /**
     * Reused scratch arrays that avoid allocating during drawing. transform returns mXY_f itself,
     * so its values are overwritten on the next call.
     */
    private int[] mXY = new int[2];

    private float[] mXY_f = new float[2];
    
    /**
     * Set by the first run pass when tiles must load. The queued second pass then loads under the
     * loading lock and clears it.
     */
    private boolean mToLoad;
    
    private Component mDefaultScreen;
    
    /**
     * Rotations about the display center, used by transform: mTrans90 for orientation 5, mTrans180
     * for 3 and mTrans270 for 6.
     */
    private AffineTransform mTrans90 = new AffineTransform();
    
    private AffineTransform mTrans180;
    
    private AffineTransform mTrans270;

    /**
     * Details of the current descriptor: the calibration factors mXCal and mYCal that scale
     * descriptor points to map pixels, and the tile layout.
     */
    public MapDescriptor.Details mDescDetails;

    public MapBase(MapDescriptor desc, Component defaultScreen) throws Exception
    {
        super(desc);
        // The rotation transforms are built around the display center at construction time.
        // initSize rebuilds them for the new size.
        mTrans90.setToRotation((float)Math.toRadians(90), mWidth/2, mHeight/2);
        mTrans180 = new AffineTransform();
        mTrans180.setToRotation((float)Math.toRadians(180), mWidth/2, mHeight/2);
        mTrans270 = new AffineTransform();
        mTrans270.setToRotation((float)Math.toRadians(270), mWidth/2, mHeight/2);
        mDesc = desc;
        mDescDetails = mDesc.getDetail();
        
        // Local size for the TiledMap. For square tiles both sides become the longer display side,
        // e.g. a 240x320 display gives a 320x320 view, so the view still covers the screen when
        // rotated.
        int width = mWidth;
        int height = mHeight;
        if(PhoneInfo.isVendor(1)){
        }
        
		// Registers the map-next property with default "false" and this as listener. The following
		// propertyChanged call loads its current value into mMapNext at once.
		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_MAP_NEXT,
				"false",
				new PropertyTypeInfo(
						PropertyTypeInfo.GRP_MAP,
						PropertyTypeInfo.TYPE_BOOLEAN,
						PropertyTypeInfo.FLAG_NO_DELETE,
						"Autom. Kartenwechsel",
						"Führt zum automatischen Wechsel der Karte wenn bei der akutellen Karte der Rand erreicht wird und eine andere Karte vorhanden ist, die den Bereich abdeckt."
								, PropertyTypeInfo.NoValidator, this));
		propertyChanged(PROPERTY_MAP_NEXT);
        
        mDefaultScreen = defaultScreen;
        if (mDescDetails.mTiledWidth == mDescDetails.mTiledHeight)
        {// quatTiled
            if (height > width) {
                width = height;
            } else {
                height = width;
            }
            mQuatTiled = true;
        }
        else
            mQuatTiled = false;

        // Resets the shared Compass orientation and, below, its orientation mode, so a new map
        // starts unrotated.
        Compass.setOrientation(0);

        // Buffering is on when the descriptor has nonzero tile columns or rows. Non-blocking
        // loading is used only with buffering and when the "map blocking" property is false.
        boolean buffering = mDescDetails.mTiledColumns != 0
        || mDescDetails.mTiledRows != 0;

        mTiledMap = new TiledMap(width, height, buffering, !PropertyManagerMe.getInstance()
                .getPropertyBool(PROPERTY_MAP_BLOCKING) && buffering, desc);
        mTiledMap.setTiledListener(this);
        
        Compass.setOrientationMode(0);
         // Created at full display size. getTmpImage replaces it when a scale needs a different
         // size.
         mTmpImage = GraphicsImage.createImage(mWidth, mHeight, false);
    }

    @Override
    public void finalizes() {
        mTiledMap.finalizes();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        finalizes();
        if (mTmpImage != null && mTmpImage.mBitmap != null && !mTmpImage.mBitmap.isRecycled()) {
            mTmpImage.recycle();
        }
        mTmpImage = null;
        mTmpBuffSrc = null;
        mTmpBuffDst = null;
    }

    @Override
    public boolean setDrawingScale(float scale) {
        return false;
    }
    
    @Override
    public void setMap(MapDescriptor desc) throws Exception {
    	setMap(desc, 0, null);
    }
    
    /**
     * Order matters: clear releases the old map and views before the new descriptor is read, and
     * mHasValidAnchor is false so setAnchorInt accepts only an anchor whose x^y equals mCurLocId.
     * Map size is clamped to at least the display, e.g. a 200 px map height on a 320 px display
     * gives mMapHeight 320. With a point, the point is converted to raw xy, scaled by the
     * calibration factors and shifted by the center so it lands mid-screen. super.setAnchor
     * bypasses this class's anchor lock.
     */
    public synchronized void setMap(MapDescriptor desc, int orientation, Coordinate point) throws Exception {
        mHasValidAnchor = false;
        clear();
        mDesc = desc;
        mDescDetails = mDesc.getDetail();
        mMapHeight = desc.mMapHeight < mHeight ? mHeight : desc.mMapHeight;
        mMapWidth = desc.mMapWidth < mWidth ? mWidth : desc.mMapWidth;
        boolean buffering;
        if (mDescDetails.mTiledWidth == mDescDetails.mTiledHeight)
        {// quatTiled
            if (mHeight > mWidth) {
                mTiledMap.mViewWidth = mTiledMap.mViewHeight = mHeight;
            } else {
                mTiledMap.mViewHeight = mTiledMap.mViewWidth = mWidth;
            }
            mQuatTiled = true;
        }
        else{
            mQuatTiled = false;
            mTiledMap.mViewWidth = mWidth;
            mTiledMap.mViewHeight = mHeight;
        }
        Compass.setOrientation(orientation);
        buffering = mDescDetails.mTiledColumns != 0
        || mDescDetails.mTiledRows != 0;

        mTiledMap.initMap(buffering, !PropertyManagerMe.getInstance()
        		.getPropertyBool(PROPERTY_MAP_BLOCKING) && buffering, desc);
        mTiledMap.setTiledListener(this);
        if(point!=null){
        	int[] p = mDesc.toXyPoint(point);
        	int x = (int) (p[0] * mDescDetails.mXCal);
        	int y = (int) (p[1] * mDescDetails.mYCal);
        	super.setAnchor(x - mXCenter, y - mYCenter);
        }
    }
    
    @Override
    public synchronized void initSize(int w, int h) {
        if(mDesc == null)return;
        mDescDetails = mDesc.getDetail();
        int x = getXLocation();
        int y = getYLocation();
        init(w, h, mDesc);
        mTrans90.setToRotation((float)Math.toRadians(90), mWidth/2, mHeight/2);
        mTrans180.setToRotation((float)Math.toRadians(180), mWidth/2, mHeight/2);
        mTrans270.setToRotation((float)Math.toRadians(270), mWidth/2, mHeight/2);
        if (mDescDetails.mTiledWidth == mDescDetails.mTiledHeight)
        {// quatTiled
            if (mHeight > mWidth) {
                mTiledMap.mViewWidth = mHeight;
                mTiledMap.mViewHeight = mHeight;
            } else {
                mTiledMap.mViewHeight = mWidth;
                mTiledMap.mViewWidth = mWidth;
            }
            mQuatTiled = true;
        }
        else{
            mQuatTiled = false;
            mTiledMap.mViewWidth = mWidth;
            mTiledMap.mViewHeight = mHeight;
        }
        // For a non-square tile image smaller than the view, throws IllegalArgumentException.
        // mSetAnchorLock is cleared first so input is not left blocked.
        if(mTiledMap.mImageHeight != mTiledMap.mImageWidth 
        		&& (mTiledMap.mImageHeight < mTiledMap.mViewHeight || mTiledMap.mImageWidth < mTiledMap.mViewWidth)){
        	mSetAnchorLock = false;
        	throw new IllegalArgumentException("Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
        }
        // Failures while restoring the location are logged, not thrown, and the finally block
        // always clears mBlockRun and mSetAnchorLock.
        try
        {
            mBlockRun = true;
            setLocation(x, y);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Log.logError("0057 set map Anchor failed!", ex);
        }
        finally
        {
            mBlockRun = false;
            mSetAnchorLock = false;
        }
    }

    @Override
    public void notifyTiled()
    {
        notify(DRAW);
    }

    @Override
    public synchronized void propertyChanged(String name) throws Exception {

        if (!name.equals(PROPERTY_MAP_ROTATION))
        {
            if (name.equals(PROPERTY_MAP_BLOCKING)) {
                mTiledMap.setBlockingMode(PropertyManagerMe.getInstance().getPropertyBool(name));
            }
            else if(name.equals(PROPERTY_MAP_NEXT)){
                mMapNext = PropertyManagerMe.getInstance().getPropertyBool(name);
            }
        }
    }

    public boolean setBlockingMode(boolean blocking) {
        return mTiledMap.setBlockingMode(blocking);
    }
    
    public boolean getBlockingMode() {
        // The TiledMap stores the opposite flag, so blocking mode is reported as the inverse of
        // mNonBlocking.
        return !mTiledMap.mNonBlocking;
    }
    /**
     * Converts the coordinate the same way setLocation(Coordinate) does, then retries through
     * waitForLocation(int, int).
     */
    public void waitForLocation(Coordinate c)throws Exception {
        int[] p = mDesc
                .toXyPoint(c);
        int x = (int) (p[0] * mDescDetails.mXCal);
        int y = (int) (p[1] * mDescDetails.mYCal);
        waitForLocation(x, y);
    }
    /**
     * With wait set, it also calls mTiledMap.waitForAll after positioning. The same applies to the
     * int overload below.
     */
    public void waitForLocation(Coordinate c, boolean wait)throws Exception {
        waitForLocation(c);
        if(wait)
        mTiledMap.waitForAll();
    }
    public void waitForLocation(int x, int y, boolean wait)throws Exception {
        waitForLocation(x, y);
        if(wait)
        mTiledMap.waitForAll();
    }
    /**
     * Calls the three-argument setLocation up to 40 times with 50 ms pauses and stops at the first
     * true result. It gives up silently after about two seconds.
     */
    public void waitForLocation(int x, int y) throws Exception{
        for(int i = 0; i < 40; i++)
        {
            if(setLocation(x, y, true))
            {
                break;
            }
            Thread.sleep(50);
        }
    }
    @Override
    public int[] setLocation(Coordinate c) throws Exception {
    	if (c == null || mDesc == null) return null;
        int[] p = mDesc
                .toXyPoint(c);
        int x = (int) (p[0] * mDescDetails.mXCal);
        int y = (int) (p[1] * mDescDetails.mYCal);
        setLocation(x, y, false);
        return p;
    }

    public boolean setLocation(int x, int y) throws Exception {
    	return setLocation(x, y, false);
    }
    
    /**
     * Unlike the three-argument form, this leaves mAlways unchanged.
     */
    public void setAirway(int x, int y)
    {
        mXAirway = x;
        mYAirway = y;
    }

    @Override
    public void setAirway(int x, int y, boolean a)
    {
        mXAirway = x;
        mYAirway = y;
        mAlways = a;
    }
    
    /**
     * Repeats setAnchorInt's coordinate rules without changing state. On an axis where the
     * requested display would not fit, e.g. x=800 with mWidth 240 and TiledMap width 1000 (1040
     * not < 1000), it keeps the current anchor. In non-blocking mode it always returns false, so
     * run never defers.
     */
    public boolean hasToLoad(int x, int y)
    {
        int at_x = mIntXAnchor, at_y = mIntYAnchor;
        int px = x + mWidth;
        int py = y + mHeight;
        if (px < mTiledMap.mWidth)
            at_x = x;
        if (py < mTiledMap.mHeight)
            at_y = y;
        if(mTiledMap.mNonBlocking)return false;
        
        // With square tiles the view is wider than the display on its short side, so the anchor is
        // moved back by mOffset on that axis and clamped at 0.
        if (mQuatTiled)
        {// quatTiled
            if (mHeight > mWidth)
            {
                if (at_x > mOffset)
                {
                    at_x -= mOffset;
                }
                else
                {
                    at_x = 0;
                }
            }
            else
            {
                if (at_y > mOffset)
                {
                    at_y -= mOffset;
                }
                else
                {
                    at_y = 0;
                }
            }
        }

        return mTiledMap.hasToLoad(mXOffset + at_x, mYOffset + at_y,false);
    }
    
    /**
     * Animation on makes run anchor without draw notifications. Animation off restores normal
     * behavior.
     */
    public void setAnimationMode(boolean ani) {
        if(ani){
            mBlockRun = true;
            mNotifyDraw = false;
        }else{
            mBlockRun = false;
            mNotifyDraw = true;
        }
    }

    @Override
    public boolean setAnchor(int x, int y)
    {
        if(!mSetAnchorLock){
            mSetAnchorLock = true;
            mIntXAnchor = x;
            mIntYAnchor = y;       
            run();
            return true;
        }
        return false;
    }


    /**
     * If the anchor is not yet valid and x^y does not match mCurLocId, the views are left
     * unchanged and the superclass anchor is set from the previously stored values.
     */
    private void setAnchorInt(int x, int y) throws Exception {
        try
        {
            synchronized (this) {
                if (mHasValidAnchor || (x ^ y) == mCurLocId) {
                    mHasValidAnchor = true;
                    int px = x + mWidth;
                    int py = y + mHeight;
                    if (px < mTiledMap.mWidth)
                        mIntXAnchor = x;
                    if (py < mTiledMap.mHeight)
                        mIntYAnchor = y;

                    int at_x = mIntXAnchor, at_y = mIntYAnchor;
                    // Square-tile views are larger than the display, so the view origin is moved
                    // back by mOffset along the display's long axis. It is zeroed when there is no
                    // navigation offset and the view offset is negative.
                    if (mQuatTiled) {
                        if (mHeight > mWidth) {
                            at_x -= mOffset;
                            if(mNavYOffset == 0 && mXOffset < 0)at_x = 0;
                        } else {
                            at_y -= mOffset;
                            if(mNavYOffset == 0 && mYOffset < 0)at_y = 0;
                        }
                    }

                    // The loading lock is taken only on a deferred pass that still has tiles to
                    // load. mTiledViews is then nulled so getViews builds fresh views; otherwise
                    // the existing array is passed in to be reused.
                    if (mToLoad && mTiledMap.hasToLoad(mXOffset + at_x, mYOffset + at_y,true)) {
                        SEM.waitForLoadingLock(this);
                        mLoading = true;
                        mTiledViews = null;
                    }
                    mTiledViews = mTiledMap.getViews(mXOffset + at_x, mYOffset + at_y, mTiledViews);
                    mLoading = false;
                }
            }
            super.setAnchor(mIntXAnchor, mIntYAnchor);
        }
        catch(Exception ex)
        {
            throw ex;
        }
        finally
        {
            // Always runs, so mLoading and mSetAnchorLock are cleared even when getViews throws.
            SEM.relaseLoadingLock(this);
            mLoading = false;
            mSetAnchorLock = false;
        }
    }

    /**
     * Resets offsets and scale, drops views and descriptor, and releases the TiledMap's resources.
     * After this, getLocation returns null and initSize does nothing until setMap supplies a new
     * descriptor.
     */
    public synchronized void clear()
    {
        mXOffset = 0;
        mYOffset = 0;
        mTiledViews = null;
        mDescDetails = null;
        mDesc = null;
        if(mTiledMap!=null) mTiledMap.finalizes();
        Application.gc();
        setScale(1);
        clearBuffers();
    }

    public synchronized boolean hasMapView()
    {
        return mTiledViews != null;
    }

    public void notify(int DrawingInfo) {
    }
    
    public boolean isMapLoading() {
        return mTiledMap.isLoading();
    }

    @Override
    public boolean isBlockingMode() {
        return !mTiledMap.mNonBlocking;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    public boolean isSingle() {
        return mTiledMap.isSingle();
    }

    @Override
    public int keyAction(int key, int keyCode) {
        return keyAction(key, keyCode, getSkip());
    }
    
    /**
     * After the first event has recorded the start, a drag moves the map only when no anchor is
     * pending, nothing is loading, and MathUtil.calcDis for the start and current points exceeds
     * 16. A release (small_cnt false) always moves.
     */
    private boolean pointerDragged(int x, int y, boolean small_cnt) {
        boolean ret = false;
        if (mLastDragStartX < 0)
            mLastDragStartX = x;

        if (mLastDragStartY < 0)
            mLastDragStartY = y;

        if (!small_cnt || (!mSetAnchorLock && !mLoading && 16 < MathUtil.calcDis(mLastDragStartX,
                mLastDragStartY, x, y)))
        {
            int xnew = getXLocation();
            int ynew = getYLocation();
            int dx = 0;
            int dy = 0;
            // Turns screen movement into map movement for the orientation. At 0 the map follows
            // the finger by inverting the drag, at 3 the sign is kept, and at 5 and 6 the axes are
            // swapped. Example at 0: finger from (100,100) to (130,90) gives dx=-30, dy=10.
            switch (Compass.getOrientation())
            {
            case 0:
                dx = (x - mLastDragStartX) * -1;
                dy = (y - mLastDragStartY) * -1;
                break;
            case 3:
                dx = (x - mLastDragStartX) * 1;
                dy = (y - mLastDragStartY) * 1;
                break;
            case 5:
                dy = (x - mLastDragStartX) * 1;
                dx = (y - mLastDragStartY) * -1;
                break;
            case 6:
                dy = (x - mLastDragStartX) * -1;
                dx = (y - mLastDragStartY) * 1;
                break;
            default:
                break;
            }

            // Divided by scale so the map moves at finger speed when enlarged: at scale 2 the
            // example gives (-15,5). Each event is then clamped to ±50 px per axis.
            int scale = getScale();
            dx = dx / scale;
            dy = dy / scale;

            if (dx > 50)
                dx = 50;
            else if (dx < -50)
                dx = -50;

            if (dy > 50)
                dy = 50;
            else if (dy < -50)
                dy = -50;

            xnew += dx;
            ynew += dy;

            mLastDragStartX = x;
            mLastDragStartY = y;
            // Errors from setLocation are ignored, and the event still counts as handled.
            try
            {
                setLocation(xnew, ynew);
            }
            catch(Exception ex)
            {
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean pointerDragged(int x, int y) {
        return pointerDragged(x, y, true);
    }

    @Override
    public boolean pointerReleased(int x, int y) {
        // Clears a pending anchor lock so the release position is always applied.
        mSetAnchorLock = false;
        return pointerDragged(x, y, false);
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        mLastDragStartX = -1;
        mLastDragStartY = -1;
        return true;
    }

    /**
     * Acts only when no anchor is pending and the step from getSkip exceeds SKIP, i.e. a direction
     * key was repeated within a second. Calling getSkip here also advances the step. Keys 1, 2, 5
     * and 6 target orientations 0, 6, 5 and 3, and the ROT_CROSS animation starts only if that
     * differs from the current one.
     */
    public void requestRotation() {
        if(!mSetAnchorLock){
            int ori = Compass.getOrientation();
            if(getSkip() > SKIP){
                switch(mLastKey){
                case 1:
                    if(ori != 0){
                        MapSymbols.ROT_CROSS.init(ori,0,this);	
                        setAnimation(MapSymbols.ROT_CROSS);
                    }
                    break;
                case 2:
                    if(ori != 6){
                        MapSymbols.ROT_CROSS.init(ori,6,this);	
                        setAnimation(MapSymbols.ROT_CROSS);
                    }
                    break;
                case 5:
                    if(ori != 5){
                        MapSymbols.ROT_CROSS.init(ori,5,this);	
                        setAnimation(MapSymbols.ROT_CROSS);
                    }
                    break;
                case 6:
                    if(ori != 3){
                        MapSymbols.ROT_CROSS.init(ori,3,this);	
                        setAnimation(MapSymbols.ROT_CROSS);
                    }
                    break;
                }
            }
        }
    }
    
    public void setMapAtlas(MapAtlas atlas) {
    }
    
    /**
     * Returns -1 while an anchor is pending or when skip is -1, 0 for a non-direction key, and 1
     * after moving.
     */
    public int keyAction(int key, int keyCode, int skip)
    {
        int ret = -1;
        if(!mSetAnchorLock){
            mLastKey = key;
    
            if (skip != -1)
            {
                int ori = Compass.getOrientation();
                int x = getXLocation();
                int y = getYLocation();
                mLastKey = key;
                // map the key to the scroll direction of the current orientation
                switch (key)
                {
                // Rotates the key by the current orientation so the screen direction pressed
                // matches the map direction moved. Example: at orientation 3, key 1 becomes 6, so
                // the map scrolls by y += skip.
                case 1:
                    switch (ori)
                    {
                    case 3:
                        key = 6;
                        break;
                    case 5:
                        key = 2;
                        break;
                    case 6:
                        key = 5;
                        break;
                    default:
                        break;
                    }
                    mScrollDirection = true;
                    break;
                case 2:
                    switch (ori)
                    {
                    case 3:
                        key = 5;
                        break;
                    case 5:
                        key = 6;
                        break;
                    case 6:
                        key = 1;
                        break;
                    default:
                        break;
                    }
                    mScrollDirection = true;
                    break;
                case 5:
                    switch (ori)
                    {
                    case 3:
                        key = 2;
                        break;
                    case 5:
                        key = 1;
                        break;
                    case 6:
                        key = 6;
                        break;
                    default:
                        break;
                    }
                    mScrollDirection = true;
                    break;
                case 6:
                    switch (ori)
                    {
                    case 3:
                        key = 1;
                        break;
                    case 5:
                        key = 5;
                        break;
                    case 6:
                        key = 2;
                        break;
                    default:
                        break;
                    }
                    mScrollDirection = true;
                    break;
                default:
                    mLastKey = -1;
                    return 0;
                }
    
                // After remapping, 1 moves up, 2 left, 5 right and 6 down by skip pixels.
                switch (key)
                {
                case 1:
                    y -= skip;
                    break;
                case 2:
                    x -= skip;
                    break;
                case 5:
                    x += skip;
                    break;
                case 6:
                    y += skip;
                    break;
                default:
                    return 0;
                }
    
                try
                {
                    setLocation(x, y);
                }
                catch(Exception ex)
                {
                }
                ret = 1;
            }
        }
        return ret;
    }

    @Override
    public void update() {
        run();
    }
    
    @Override
    public void run() {
        
        try
        {

            if(!mNotifyDraw || mToLoad || !hasToLoad(mIntXAnchor, mIntYAnchor))
                {
                setAnchorInt(mIntXAnchor, mIntYAnchor);
                mSetAnchorLock = false;
                if(mNotifyDraw){
                    if(mToLoad){
                        notify(DRAW_NO_LOADING_INFO);
                    }else{
                        notify(DRAW);
                    }
                }
                mToLoad = false;
            }else{  
                mToLoad = true;
                notify(DRAW_LOADING_INFO);
                GuiMaster.callSerially(this);
            }
            
            // At an edge (mXEnd or mYEnd, or an anchor at or below 0) with map-next on, it
            // requests the next map. Anywhere else, it resets mFirstNextMap so the next edge visit
            // reports again.
            if(mNotifyDraw && mMapNext && (mXEnd || mYEnd || mIntXAnchor<=0 || mIntYAnchor<=0)){
            	tryOpenNextMap();
            } else mFirstNextMap = true;
            
        }
        catch(Exception ex)
        {
            mSetAnchorLock = false;
            Log.logError("0057 set map Anchor failed!", ex);
        }
    }
    
	public void tryOpenNextMap() {
		// Reports NEXT_MAP only once until run sees the anchor leave the edge.
		if(mFirstNextMap && mMapNext){
			notify(NEXT_MAP);
			mFirstNextMap = false;
		}
	}
    
    @Override
    public Coordinate getLocation()
    {
        // An anchor at exactly (0,0) counts as unset, and null is returned then, as it is without
        // a descriptor.
        if ((mXAnchor != 0 || mYAnchor != 0) && mDesc != null)
        	return mDesc.toCoordinate(getXLocation(), getYLocation()); 
		return null;	
    }

    @Override
    public String getTxt()
    {
        // Shows the location's coordinate text when one exists, otherwise a fixed label.
        Coordinate c = getLocation();
        if (c != null)
        {
        	return c.toString();
        }
        else
            return "ape@map 1.3.0";
    }

    /**
     * Renders the views into an image of display/scale size showing the display's central part. It
     * returns null when abortOnLoading is set, views exist and the TiledMap still has tiles to
     * load. Example: 240x320 at scale 2 gives a 120x160 image with offsets (60,80).
     */
    public Image getTmpImage(int scale, int angle, boolean abortOnLoading,
            Image image, boolean neverRotate)
    {
        int orientation = Compass.getOrientation();
        int w = mWidth / scale;
        int h = mHeight / scale;
        boolean reg_trans = false;
        IGraphicsEx ge = null;
        
        int offX = (mWidth - w)/2;
        int offY = (mHeight - h)/2;

        TiledView[] views = mTiledViews;

        Image rot_image = null;

        if(!(abortOnLoading && (views != null && mTiledMap.hasToLoad()))){

	        if (image == null) {
	            if (mTmpImage == null
	            		|| mTmpImage.getWidth() != w
	            		|| mTmpImage.getHeight() != h
	            ) {
	            	// Reused while its size matches, so repeated calls at the same scale allocate
	            	// nothing.
	            	mTmpImage = GraphicsImage.createImage(w, h, false);
	            }
	            image = mTmpImage;
	        }
	        Graphics g = image.getGraphics();
	        int color = g.getColor();
	        
	        boolean pers = false;
	        // Perspective drawing is used only at scale 1.
	        if (GuiMaster.PERSPECTIVE_VIEW && getScale() == 1) {
	            pers = true;
	        } 
	        if (pers) {
	            GraphicsEx.drawPerspectiveOn(g);
	        }
	        // With an angle and an IGraphicsEx target, the graphics rotates the whole image.
	        // orientation is forced to 0 so drawRegion does not rotate a second time, and
	        // filtering is switched off again after drawing.
	        if (!neverRotate && g instanceof IGraphicsEx) {
	            ge = (IGraphicsEx) g;
	            if(angle!=0){
	                ge.setFilterBitmap(true);
	                ge.setRotationCentered(360-angle);
	                Compass.mUseOrientationOffset = false;
	                orientation = 0;
	                reg_trans = true;
	            }
	        }
	        if (views != null)
	        {
	            if (mTiledMap.mSize == 0 && (orientation != 0 || mQuatTiled))
	                TiledView.transform(views, mWidth, mHeight, mOffset, orientation, mQuatTiled);
	            for (int i = 0; i < views.length; i++)
	            {
	                TiledView view = views[i];
	                if (view != null)
	                {
	                    if(scale != 1){
	                    	// Sets the absolute translation to (-offX,-offY) whatever translation
	                    	// was there before, so the central area lands at the image origin.
	                    	g.translate(-offX - g.getTranslateX(), -offY - g.getTranslateY());
	                    }
	                    if (view.mImage != null)
	                    {
	                        if (mTiledMap.mSize != 0)
	                            g.drawImage(view.mImage, view.mXPosition, view.mYPosition, 0);
	                        else
	                            g.drawRegion(view.mImage, view.mX, view.mY, view.mWidth, view.mHeight, orientation, view.mXPosition, view.mYPosition,
	                                    0);
	                    }
	                    else
	                    {
	                        drawCleanArea(g, view, orientation);
	                        g.setColor(color);
	                    }
	                }
	            }
	        }
	        if (ge != null && reg_trans) {
	            ge.setFilterBitmap(false);
	        }
	        if (pers) {
	            GraphicsEx.drawPerspectiveOff(g);
	        }
	        
	        rot_image = image;
       }
        return rot_image;
    }

    /**
     * A key press more than a second after the last recorded one restarts at SKIP. Quicker presses
     * add SKIP each time until the step reaches 32, giving 2, 4, 6 … 32. While loading, the
     * timestamp is not updated.
     */
    private int getSkip() {
        long time = System.currentTimeMillis();
        if(time - mLastUpdateTime > 1000){
            mSkip = SKIP;
        }else if(mSkip < 32){
            mSkip += SKIP;
        }
        if(!isLoading())
        mLastUpdateTime = time;
        return mSkip;
    }
    
    /**
     * Drops the scaled-drawing image and row buffers together. Nothing happens if the image is
     * already gone.
     */
    private synchronized void clearBuffers() {
        if (mTmpImage != null) {
            mTmpImage = null;
            mTmpBuffSrc = null;
            mTmpBuffDst = null;
        }
    }
    
    /**
     * Gets an unrotated image at 1/scale size and enlarges it to the full display. IGraphicsEx
     * targets scale it in one call; otherwise pixels are replicated.
     */
    private void drawScaled(Graphics g, int scale)
    {
        Image src_image = getTmpImage(scale, 0, false, null, true);
        if (src_image != null)
        {
            Graphics ge = g;
            if (ge instanceof IGraphicsEx) {
                IGraphicsEx ige = (IGraphicsEx) ge;
                ige.drawImageScaled(src_image, 0, 0, mWidth, mHeight, true);
            }
            else
            {
                int width_src = src_image.getWidth();
                int width = width_src * scale;
                int height_src = src_image.getHeight();
                int line_width = width_src * scale;
                // Row buffers are reallocated only when the source row width changes.
                if (mTmpBuffDst == null || (mTmpBuffDst.length != line_width || mTmpBuffSrc.length != width_src))
                {
                    mTmpBuffSrc = new int[width_src];
                    mTmpBuffDst = new int[line_width];
                }
                int x, y;
                y = 0;
                int y_scaled = 0;
                int x_scaled;
                int argb1;
                int dst;
                for (; y < height_src; y++)
                {
                    src_image.getRGB(mTmpBuffSrc, 0, width_src, 0, y, width_src, 1);
                    x = 0;
                    x_scaled = 0;
                    // Each source pixel is repeated scale times and each row is drawn scale times.
                    // Example at scale 2: row [A,B] becomes [A,A,B,B], drawn at y_scaled and
                    // y_scaled+1.
                    for (; x < width_src; x++)
                    {
                        argb1 = mTmpBuffSrc[x];
                        for (dst = 0; dst < scale; dst++)
                            mTmpBuffDst[x_scaled + dst] = argb1;
                        x_scaled += scale;
                    }
                    for (dst = 0; dst < scale; dst++)
                        g.drawRGB(mTmpBuffDst, 0, width, 0, y_scaled + dst, width, 1, false);
                    y_scaled += scale;
                }
            }
        }
    }

    /**
     * In sideways orientations 5 and 6 with non-square tiles, fills bands of width mOffset in
     * white along the display's long axis: top and bottom for portrait, left and right for
     * landscape.
     */
    public void drawBorder(Graphics g) throws Exception {
        int ori = Compass.getOrientation();
        if((ori == 6 || ori == 5) && !mQuatTiled){
            g.setColor(0xFFFFFF);
            if (mWidth < mHeight) {
                g.fillRect(0, 0, mWidth, mOffset);
                g.fillRect(0, mHeight - mOffset - 1, mWidth, mHeight);
            } else {
                g.fillRect(0, 0, mOffset, mHeight);
                g.fillRect(mWidth - mOffset, 0, mWidth, mHeight);
            }
        }
    }
    
    /**
     * Placeholder for a view without an image: light gray with a grid. Width and height are
     * swapped for orientations 5 and 6 because the view is drawn rotated.
     */
    private void drawCleanArea(Graphics g, TiledView view, int orientation) {
    	
    	int h = view.mHeight;
    	int w = view.mWidth;
    	if(orientation == 5 || orientation == 6){
    		h = view.mWidth;
    		w = view.mHeight;
    	}
    	
        // clean view area
        g.setColor(0xFFDDDDDD);
        g.fillRect(view.mXPosition, view.mYPosition, w, h);
        // draw grid
        g.setColor(0xFFB0B0B0);
        // Grid spacing is the longer display side divided by 25, e.g. 320 gives 12 px. No line is
        // started within half a cell of the far edge.
        int smax;
        if(mHeight > mWidth)smax = mHeight/25;
        else smax = mWidth/25;
        h = h+view.mYPosition;
        w = w + view.mXPosition;
        
        for (int y = view.mYPosition; y < h - smax/2; y += smax)
        {
            g.drawLine(view.mXPosition, y, w, y);
        }
        for (int x = view.mXPosition; x < w - smax/2; x += smax)
        {
            g.drawLine(x, view.mYPosition, x, h);
        }
    }
    
    /**
     * Returns the current owner of the shared loading lock: a MapBase, or the Graphics used in
     * draw.
     */
    public Object getSEM() 
    {   
        return SEM.lockOwner;
    }
    
    /**
     * Rotates the view's top-left point about the display center, then moves back by the view size
     * because rotation turns that corner into another one. Example: 240x320 display, orientation
     * 3, view at (0,0) sized 100x80 gives (240,320) and then (140,240). Other orientations leave
     * the position unchanged.
     */
    public float[] transform(int ori, TiledView view)
    {
        mXY_f[0] = view.mXPosition;
        mXY_f[1] = view.mYPosition;
        switch (ori)
        {
        case 3:
            mTrans180.transform(mXY_f, 0, mXY_f, 0, 1);
            mXY_f[0] -= view.mWidth;
            mXY_f[1] -= view.mHeight;
            break;
        case 5:
            mTrans90.transform(mXY_f, 0, mXY_f, 0, 1);
            mXY_f[0] -= view.mWidth;
            break;
        case 6:
            mTrans270.transform(mXY_f, 0, mXY_f, 0, 1);
            mXY_f[1] -= view.mHeight;
            break;
        default:
            break;
        }
        return mXY_f;
    }
    
    @Override
    public boolean draw(Graphics g) throws Exception {
        boolean ready = true;
        // Paints only if the loading lock was obtained or the clip does not start at y 0.
        // Otherwise it returns false as not ready.
        if(SEM.getLoadingLock(g) || g.getClipY()!=0){
            
            int ori = Compass.getOrientation();
            boolean shift = false;
    
            int color = g.getColor();
            TiledView[] views = null;
            try
            {
                views = mTiledViews;
                shift = views != null;
                int scale = getScale();
                if (shift)
                {                
                    // Refuses to draw until all views have images. The finally block still
                    // releases the lock on this early return.
                    if(mOpenMapMode){
                    	for(TiledView view:views)
                    	if(view == null || view.mImage == null)return false;
                        mOpenMapMode = false;
                    }
                    
                    // transform
                    boolean ege = g instanceof IGraphicsEx;
                    // For IGraphicsEx targets, orientation is treated as 0 and scale is capped at
                    // 1, so the drawScaled path is never used for them.
                    if(ege){
                        ori = 0;
                        if(scale > 1)scale = 1;
                    }
                    
                    // Tile-sized views (mSize 0) are repositioned by TiledView.transform and drawn
                    // at their positions. Otherwise non-IGraphicsEx targets get each position from
                    // transform.
                    if (mTiledMap.mSize == 0 && (ori != 0 || mQuatTiled))
                        TiledView.transform(views, mWidth, mHeight, mOffset, ori, mQuatTiled);
                    if (scale == 1)
                    {
                        // Scaled-drawing buffers are not needed at scale 1 and are released.
                        clearBuffers();
                        int s = views.length;
                        for (int i = 0; i < s; i++)
                        {
                            TiledView view = views[i];
                            if (view != null && view.mWidth > 0 && view.mHeight > 0)
                            {
                                if (view.mImage != null)
                                {
                                    if (mTiledMap.mSize != 0){
                                        if(ege){
                                            g.drawImage(view.mImage, view.mXPosition, view.mYPosition, 0);
                                        }else{
                                            mXY_f = transform(ori,view);
                                            g.drawRegion(view.mImage, view.mX, view.mY, view.mWidth, view.mHeight, ori, (int)mXY_f[0], (int)mXY_f[1], 0);
                                        }
                                    }
                                    else
                                        g.drawRegion(view.mImage, view.mX, view.mY, view.mWidth, view.mHeight, ori, view.mXPosition, view.mYPosition, 0);
                                }
                                else
                                {
                                    drawCleanArea(g, view, ori);
                                    g.setColor(color);
                                }
                            }
                        }
                    }
                    else
                        drawScaled(g, scale);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw ex;
            }
            finally
            {
                g.setColor(color);
                SEM.relaseLoadingLock(g);
            }
    
            if(shift)
            {
                // Overlays are drawn only when the clip starts at x 0. The center point shifts
                // along y by the view offset matching the orientation when a navigation offset is
                // set.
                if(g.getClipX()==0){
                    
                    int x = mXCenter;
                    int y = mYCenter;
                    if(mNavYOffset != 0){
                        switch (ori)
                        {
                        case 0:
                            x = mXCenter;
                            y = mYCenter - mYOffset;
                            break;
                        case 3:
                            x = mXCenter;
                            y = mYCenter + mYOffset;
                            break;
                        case 5:
                            x = mXCenter;
                            y = mYCenter - mXOffset;
                            break;
                        case 6:
                            x = mXCenter;
                            y = mYCenter + mXOffset;
                            break;
                        default:
                            break;
                        }
                    }
                    
                    // draw cross
                    if (!mTiledMap.isSingle())
                    {
                        int type = 1;
                        if (getScale() == 4)
                            type = 2;
                        if (mScrollDirection)
                            MapSymbols.drawCross(g, x, y, mLastKey, type);
                        else
                            MapSymbols.drawCross(g, x, y, 0, type);
                    }
                    
                    // draw end
                    g.setColor(0xFF0000FF);
                    // At a map end, a line through the center marks the reached edge, with a text
                    // label.
                    if (mXEnd || mYEnd)
                    {
                        if (mXEnd)
                            g.drawLine(x, 0, x, mHeight);
                        else
                            g.drawLine(0, y, mWidth, y);
                        g.drawString("Ende", x + 7, y + 7, Graphics.TOP | Graphics.LEFT);
                    }
    
                    // draw airway
                    if (mXAirway > 0 && mYAirway > 0)
                    {
                        int x_y_current_x = (mXAirway - getXAnchor());
                        int x_y_current_y = (mYAirway - getYAnchor());
                        if (x_y_current_x < 0 || x_y_current_x > mWidth || x_y_current_y < 0 || x_y_current_y > mHeight || mAlways)
                        {
                            g.setColor(MapSymbols.TRACE_COLOR_REFERENCE[0]);
                            mXY[0] = x_y_current_x;
                            mXY[1] = x_y_current_y;
                            transform(mXY);
                            MapSymbols.drawLine(g, x, y, mXY[0], mXY[1], MapSymbols.TRACK_PEN_SIZE);
                        }
                    }
                }
            }else if(mDefaultScreen!=null){
                // Without views, the default screen is drawn with enabled forced on, and its
                // previous state is restored afterwards.
                boolean hadEn = mDefaultScreen.isEnabled();
                mDefaultScreen.setEnabled(true);
                mDefaultScreen.draw(g);
                mDefaultScreen.setEnabled(hadEn);
            } else {
                // Without views or a default screen, the view area is filled black.
                g.setColor(0x000000);
                g.fillRect(0, 0, mTiledMap.mViewWidth, mTiledMap.mViewHeight);
            }
            
            g.setColor(color);
        }
        else ready = false;
        return ready;
    }

    @Override
    public String toString() {
        return "Map";
    }

    @Override
    public boolean useMapAnchor() {
        return true;
    }

}
