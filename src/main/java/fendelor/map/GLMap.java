/*
 * Renders a map as an OpenGL surface by driving a native library from the GL callbacks. When the
 * surface is created it builds a table of callback method names, then initializes native GL, the
 * 3D scene, the base map and the atlas from the layer's opened maps. Each frame takes at most one
 * pending tile from the subclass, uploads its mipmap levels as a new texture, and hands the
 * texture id and tile position to the native draw step. Closing only clears a flag; the next frame
 * then performs the teardown on the render thread. Subclasses implement the abstract callbacks,
 * and the native side reaches them through the call* wrappers.
 */
package fendelor.map;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.ILayerPos;
import onyx.microedition.lcdui.ImageEx;

import fendelor.gui.CanvasLayer;
import fendelor.location.ReferencePoint;
import fendelor.util.Icons;
import fendelor.util.Log;

/**
 * 3D map drawn with OpenGL through a native library.
 */
public abstract class GLMap extends GLSurfaceView implements Renderer, ILayerPos {

	private boolean mSurfChanged = false;
	/**
	 * Cleared by close and destroy; while it is false, onDrawFrame calls destroy instead of
	 * drawing.
	 */
	private boolean mRun = true;
	/**
	 * Guards destroy so the native teardown runs at most once, and stops onDrawFrame from doing
	 * anything afterwards.
	 */
	public boolean mDestroyed = false;
	/**
	 * Set only after onSurfaceCreated has finished native initialization. A later surface creation
	 * checks it to tear down the old native state first, and onSurfaceChanged checks it before
	 * forwarding a resize.
	 */
	public boolean mCreated = false;
	/**
	 * The three acceleration values are scaled by setAcceleration and passed to every
	 * nativeDrawIteration.
	 */
	public double mAccelX = 0.0f;
	public double mAccelY = 0.0f;
	public double mAccelZ = 0.0f;
	public int mAzimuth = 0;
	/**
	 * Index of the atlas descriptor chosen by initAtlas; onDrawFrame subtracts it from each tile's
	 * z.
	 */
	public int mBestDescLevel = 0;
	/**
	 * Starting at -1 makes the first initAtlas call always differ from the stored zoom, so it runs
	 * even when the atlas is null.
	 */
	public int mZoom = -1;

	private int[] mTextures = new int[1];
	private MapAtlas mAtlas = null;
	
	private IMapLayer mMap;

	public GLMap(IMapLayer map) {
		super(MIDlet.getContext());
		mCreated = false;
		mMap = map;
		setRenderer(this);
		setFocusableInTouchMode(true);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}

	/**
	 * users acceleration
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setAcceleration(float x, float y, float z) {
		// Divides by 5 and negates x and y but not z; for example x=10 gives mAccelX=-2.0.
		mAccelX = -x / 5.0f;
		mAccelY = -y / 5.0f;
		mAccelZ = z / 5.0f;
	}

	/**
	 * initializes the right map (level of details)
	 * 
	 * @param atlas
	 * @param zoom
	 */
	public void initAtlas(MapAtlas atlas, int zoom) {
		// Repeats the work only when the atlas or the zoom changed; onSurfaceCreated resets mAtlas
		// to null so a recreated surface sends the atlas again.
		if (mAtlas != atlas || zoom != mZoom) {
			mAtlas = atlas;
			mZoom = zoom;

			String map_name = atlas != null ? atlas.getName() : "";
			int proj_type;
			
			// Matching is case-insensitive. A null atlas has an empty name and so gets type 1.
			if (map_name.equalsIgnoreCase("OpenCycleMap")
					|| map_name.equalsIgnoreCase("OpenStreetMap")) {
				proj_type = 0;
			} else {
				proj_type = 1;
			}

			if (atlas != null) {
				int[] adiv = atlas.getMapDivider();
				// Reference density is 256*8192 = 2097152 pixels over 359 degrees, about 5841.7
				// pixels per degree of longitude.
				float best_pixels_ocm = 256.0f * 8192.0f;
				float best_degr_ocm = 359.0f;
				float best_factor = best_pixels_ocm / best_degr_ocm;

				// Takes the first descriptor whose width per degree of longitude does not exceed
				// the reference; for example 1024 pixels over 0.5 degrees gives 2048, which
				// qualifies. If none qualifies, mBestDescLevel keeps its previous value.
				for (int i = 0; i < adiv.length; i++) {
					MapDescriptor mdi = atlas.getMapDescriptor(i);
					ReferencePoint tl = mdi.getDetail().mMapProjection.mRefsection.mRefPoints[0];
					ReferencePoint br = mdi.getDetail().mMapProjection.mRefsection.mRefPoints[2];
					double tl_lon = tl.mWorldCoordinate.getLongitude();
					double br_lon = br.mWorldCoordinate.getLongitude();
					float lon_diff = (float) (br_lon - tl_lon);
					float mdi_factor = ((float) mdi.mMapWidth) / lon_diff;

					if (mdi_factor <= best_factor) {
						// found best detail level
						mBestDescLevel = i;

						break;
					}
				}

				// Each adjustment lowers the level by one; for example found level 2 with zoom 2
				// and type 1 ends at 0.
				if (zoom > 1) {
					// take one step down (next best division) for zoom
					mBestDescLevel -= 1;
				}

				if (proj_type > 0) {
					// take one step down (next best division) for other
					// projection types
					mBestDescLevel -= 1;
				}

				if (mBestDescLevel < 0) {
					// clip at level 0
					mBestDescLevel = 0;
				}

				// Reference points 0 and 2 of the chosen descriptor give the corner coordinates
				// sent to the native side.
				MapDescriptor tex = atlas.getMapDescriptor(mBestDescLevel);
				ReferencePoint tl = tex.getDetail().mMapProjection.mRefsection.mRefPoints[0];
				ReferencePoint br = tex.getDetail().mMapProjection.mRefsection.mRefPoints[2];
				double tl_lat = tl.mWorldCoordinate.getLatitude();
				double tl_lon = tl.mWorldCoordinate.getLongitude();
				double br_lat = br.mWorldCoordinate.getLatitude();
				double br_lon = br.mWorldCoordinate.getLongitude();
				String str_cache_file = "NO_CACHE";

				nativeInitAtlas("", tex.mMapWidth, tex.mMapHeight, tex
						.getDetail().mTiledWidth, tex.getDetail().mTiledHeight,
						tex.getDetail().mPixelMeterFactor, tl_lat, tl_lon,
						br_lat, br_lon, zoom, proj_type, str_cache_file);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A repeated creation, such as after losing the GL context, destroys the old native state
		// and clears mAtlas so initAtlas will not skip.
		if (mCreated) {
			nativeOnDestroy();
			mAtlas = null;
		}

		// Expects a MapDescriptor at index 0 and a MapAtlas at index 1; the casts throw otherwise.
		MapDescriptorBase[] m = mMap.getOpenedMaps();
		MapDescriptor map = (MapDescriptor) m[0];

		// Builds the table of callbacks the native library needs to work
		String[] aFunc = new String[10];

		// getMethod checks that each method exists with the given parameter types and yields its
		// name. The slot order is fixed, and a failed lookup leaves its slot null.
		try {
			aFunc[0] = GLMap.class.getMethod("dbgLog", new Class[] { String.class }).getName();
			aFunc[1] = GLMap.class.getMethod("callRequestTile", new Class[] { Integer.TYPE, Integer.TYPE, Long.TYPE }).getName();
			aFunc[2] = GLMap.class.getMethod("getIcon", new Class[] { String.class }).getName();
			aFunc[3] = GLMap.class.getMethod("callSetAltitudeTxt", new Class[] { Integer.TYPE }).getName();
			aFunc[4] = GLMap.class.getMethod("callHL", new Class[] { Integer.TYPE }).getName();
			aFunc[5] = GLMap.class.getMethod("callToCoordinate", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE }).getName();
			aFunc[6] = GLMap.class.getMethod("callRequestTexTile", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE }).getName();
			aFunc[7] = GLMap.class.getMethod("callToPixel", new Class[] { Float.TYPE, Float.TYPE, Integer.TYPE }).getName();
			aFunc[8] = GLMap.class.getMethod("callBreakTexTile", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE }).getName();
			aFunc[9] = GLMap.class.getMethod("callBreakTexTileAll", new Class[0]).getName();
		} catch (SecurityException se) {
			
		} catch (NoSuchMethodException nsme) {
			
		}

		// Initializes the map and the drawing with all informations that
		// the native library needs to work
		nativeInitGL(mMap.getWidth(), mMap.getHeight(), mMap.getOffset(), aFunc);
		// Order is GL, then the 3D scene, then the base map, then the atlas at zoom 1.
		nativeInit3D();

		ReferencePoint tl = map.getDetail().mMapProjection.mRefsection.mRefPoints[0];
		ReferencePoint br = map.getDetail().mMapProjection.mRefsection.mRefPoints[2];

		nativeInitMap(map.getDetail().mMapName, map.mMapWidth, map.mMapHeight,
				map.getDetail().mTiledWidth, map.getDetail().mTiledHeight,
				map.getDetail().mPixelMeterFactor,
				tl.mWorldCoordinate.getLatitude(),
				tl.mWorldCoordinate.getLongitude(),
				br.mWorldCoordinate.getLatitude(),
				br.mWorldCoordinate.getLongitude());

		MapAtlas atlas = (MapAtlas) m[1];
		initAtlas(atlas, 1);

		// Set last, so it is true only after every native init step has run.
		mCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mCreated) {
			nativeResize(width, height);
		}
		
		mSurfChanged = true;
	}

	public void generateMipmapsForBoundTexture(TextureMap.MapTile tile) {
		// Uploads each prepared mipmap level to whatever texture is currently bound, so the caller
		// must bind first. getNewTexture calls it right after ImageEx.createTexture. cleanUp then
		// runs on the tile.
		for (int level = 0; level < tile.mImg.mImgMipMapLevelsCount; ++level) {
			Bitmap curBitmap = (Bitmap) tile.mImg.mImgMipMapLevels[level];
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, curBitmap, 0);
		}
		
		tile.cleanUp();
	}


	private TextureMap.MapTile getNewTexture(GL10 gl) {
		// One tile per frame. A null tile, or one without an image or bitmap, yields null so the
		// frame draws with no new texture.
		TextureMap.MapTile t = removeLastTile();

		if (t != null && t.mImg != null && t.mImg.mBitmap != null) {
			// create gl texture
			t.mTextureID = ImageEx.createTexture(gl);

			// Locks on the tile's map so the upload does not overlap other code synchronized on
			// the same object.
			synchronized (t.mMap) {
				generateMipmapsForBoundTexture(t);
			}
		} else {
			t = null;
		}

		return t;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mDestroyed) {
			if (mRun) {
				TextureMap.MapTile t = getNewTexture(gl);

				if (t != null) {
					// Shifts the tile level by the chosen detail level; for example tile z 5 with
					// level 2 sends 3.
					nativeDrawIteration(mAccelX, mAccelY, mAccelZ, mAzimuth,
							t.mTextureID, t.x, t.y, t.z - mBestDescLevel);
				} else {
					// -1 in every texture argument means no new texture this frame.
					nativeDrawIteration(mAccelX, mAccelY, mAccelZ, mAzimuth,
							-1, -1, -1, -1);
				}
			} else {
				// update for release and destroy is in the render thread
				destroy();
			}
		}
	}

	public void pause() {
		// Tells the native side to pause, then stops continuous drawing; frames then run only on
		// request.
		nativeOnPause();
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void resume() {
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		setFocusableInTouchMode(true);
		requestRender(); // render once
	}

	/**
	 * Forces one more frame so that onDrawFrame sees mRun false and runs destroy on the render
	 * thread.
	 */
	public void close() {
		// signal exit
		mRun = false;
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		requestRender();
	}

	/**
	 * Requests a frame, tears down the native state, switches to on-demand rendering, and detaches
	 * the layer when it is a CanvasLayer. Because mDestroyed becomes true, later frames and later
	 * calls do nothing.
	 */
	public void destroy() {
		if (!mDestroyed) {
			mRun = false;
			setRenderMode(RENDERMODE_CONTINUOUSLY);
			requestRender();

			nativeOnDestroy();

			setRenderMode(RENDERMODE_WHEN_DIRTY);

			mDestroyed = true;
			mCreated = false;
			
			if (mMap instanceof CanvasLayer)
				((CanvasLayer)mMap).removeThisLayer();
		}
	}

	public void notifyImageTile(Image img) {
		// Allocates 2 bytes per pixel, matching 16-bit pixels; for example 256x256 needs 131072
		// bytes.
		int pixel_size = img.getWidth() * img.getHeight() * 2;
		ByteBuffer bb = ByteBuffer.allocateDirect(pixel_size);
		ShortBuffer buffer = bb.asShortBuffer();
		
		img.mBitmap.copyPixelsToBuffer(buffer);

		nativeNotifyImageTile(buffer);
	}

	/**
	 * Load a icon using a name
	 * 
	 * @param name
	 * @return
	 */
	public byte[] getIcon(String name) {
		// Returns null after logging if loading throws.
		byte[] icon = null;
		try {
			icon = Icons.getIconBytes(name, true);
		} catch (Exception e) {
			Log.logErrorNoUi("load byte icon faild", e);
		}
		return icon;
	}

	/**
	 * logging from native library
	 */
	public void dbgLog(String strlog) {
		Log.println(strlog);
	}

	@Override
	public boolean isVisible() {
		// Continuous mode holds after construction, resume and close; pause and destroy switch to
		// on-demand mode, which reads as not visible.
		return (getRenderMode() == RENDERMODE_CONTINUOUSLY ? true : false);
	}

	@Override
	public String toString() {
		return "GLMap";
	}

	// native
	public native void nativeOnCreate();

	public native void nativeOnPause();

	public native void nativeOnResume();

	public native void nativeOnDestroy();

	public native void nativeSetJNIEnv();

	public native void nativeSetMode(int x, int y);

	public native void nativeResize(int width, int height);

	public native void nativeSetMultiTouch(int x1, int y1, int x2, int y2,
			int text_state);

	public native void nativeSetTouch(int event_type, int mouse_x, int mouse_y,
			int mouse_buttons, float touch_w, float touch_h,
			int multitouch_event);

	public native void nativeInitGL(int width, int height, int screen_factor,
			String[] function_table);

	public native void nativeInit3D();

	public native void nativeInitMap(String map_name, int map_w, int map_h,
			int tiled_w, int tiled_h, double pixde_meter_factor, double tl_lat,
			double tl_lon, double br_lat, double br_lon);

	public native void nativeInitAtlas(String str_Atlas_dir, int map_w,
			int map_h, int tiled_w, int tiled_h, double pixde_meter_factor,
			double tl_lat, double tl_lon, double br_lat, double br_lon,
			int zoom, int projection_type, String str_cache_file);

	public native void nativeSendEvent(IrrlichtEvent evt);

	public native void nativeDrawIteration(double i_accel_x, double i_accel_y,
			double i_accel_z, int i_azimuth, int tex_id, int tex_x, int tex_y,
			int tex_z);

	public native void nativeNotifyTile(String s_abs_x, String s_abs_y);

	public native void nativeNotifyImageTile(ShortBuffer buffer);

	public native void nativeScale(int x);

	public native float nativeGetLocationLat();

	public native float nativeGetLocationLon();

	public native void nativeSetLocationLatLon(float lat, float lon);

	public native int nativeGetXLocation();

	public native int nativeGetYLocation();

	public native void nativeSetLocation(int abs_x, int abs_y);

	public native void nativeCloseTrack();

	public native int nativeGetCameraHeight();

	public native void nativeSetTrack(float[] lat1, float[] lon1,
			String[] ident);

	public native void nativeSetAcceleration(double i_accel_x, double i_accel_y,
			double i_accel_z, int i_azimuth);

	// Callbacks
	public abstract boolean hL(final int id); // HL callback

	public abstract void breakTile(String str_doc_id);

	public abstract void breakTexTile(int x, int y, int z);

	public abstract void breakTexTileAll();

	public abstract void requestTexTile(int x, int y, int z);

	public abstract void setAltitudeTxt(int x);

	public abstract float[] toCoordinate(int x, int y, int id);

	public abstract int[] toPixel(float x, float y, int id);

	/**
	 * Gives the next tile to upload, or null when none is pending; onDrawFrame calls it once per
	 * frame.
	 */
	public abstract TextureMap.MapTile removeLastTile();

	public abstract String requestTile(int x, int y, long id);

	/**
	 * The call* methods are the names placed in the callback table; each forwards unchanged to its
	 * abstract counterpart.
	 */
	public String callRequestTile(int x, int y, long id) {
		return requestTile(x, y, id);
	}

	public boolean callHL(int id) {
		return hL(id);
	}

	public void callSetAltitudeTxt(int x) {
		setAltitudeTxt(x);
	}

	public float[] callToCoordinate(int x, int y, int id) {
		return toCoordinate(x, y, id);
	}

	/**
	 * The third argument reaches requestTexTile as its z.
	 */
	public void callRequestTexTile(int x, int y, int id) {
		requestTexTile(x, y, id);
	}

	public int[] callToPixel(float x, float y, int id) {
		return toPixel(x, y, id);
	}

	public void callBreakTexTile(int x, int y, int id) {
		breakTexTile(x, y, id);
	}

	public void callBreakTexTileAll() {
		breakTexTileAll();
	}
}
