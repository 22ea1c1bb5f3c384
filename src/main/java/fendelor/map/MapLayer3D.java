/*
 * Shows a 3D terrain map through a native-backed GLMap view, acting both as a canvas layer and as
 * a map implementation. open() takes an elevation descriptor for an ElevationMap and, optionally,
 * a MapAtlas for a TextureMap. The anonymous GLMap callbacks route the native side's tile requests
 * back into these two loaders. Showing and hiding the layer resumes or pauses the view, and a
 * hidden layer is closed after ten minutes unless it is shown again. Accelerometer, compass and
 * touch input are forwarded to GLMap, and touches carry an action code of 0 for press, 1 for
 * release and 2 for drag.
 */
package fendelor.map;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.IGui;
import fendelor.apps.common.IMap;
import fendelor.apps.common.SetLocationReason;
import fendelor.gui.AlertBox;
import fendelor.gui.CanvasLayer;
import fendelor.gui.GuiMaster;
import fendelor.gui.LayerCanvas;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.AccelerometerListener;
import fendelor.util.AccelerometerManager;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.SensorEventListenerEx;
import fendelor.util.SensorManagerEx;
import fendelor.util.UITask;
import fendelor.util.VectorNS;

public class MapLayer3D extends CanvasLayer implements IMapLayer, IMap,
		AccelerometerListener, SensorEventListenerEx {

	private IrrlichtEvent mLastEvent = new IrrlichtEvent();

	// Does the 3D Map has a Reticle to set the position?
	public boolean mHasReticle;

	/**
	 * Last known position. It is set by setLocation, by getLocation from the native view, by
	 * locationUpdated in provider state 1, and from the first track point in setTrack.
	 */
	protected Coordinate mCurrentPoint;

	protected Coordinate mFirstPoint;

	/**
	 * Stays null until createNewView runs, and becomes null again after close().
	 */
	protected GLMap mGLMap;

	protected MapDescriptor mDesc;

	protected MapDescriptorBase mDescBase;

	protected MapDescriptorBase mTexDescBase;

	/**
	 * Created lazily in open() and reinitialised whenever the elevation descriptor changes.
	 */
	private ElevationMap mLoader;

	private TextureMap mTex;

	protected Track mTrack;

	/**
	 * Pixel position from mDesc.toXyPoint for the last valid point given to
	 * setLocation(Coordinate).
	 */
	protected int mLocationX, mLocationY;

	protected int mWidth, mHeight;

	protected int mYHeaderOffset;

	/**
	 * True once createNewView has built a GLMap, and cleared by cleanGL and close. isCreated also
	 * requires GLMap.mCreated.
	 */
	public boolean mHasView;

	/**
	 * Holds only 0 or 1, stored by setMode for mode 1.
	 */
	private int mAccelMode = 0;

	/**
	 * Last altitude reported by the native view, so that setAlt runs only when the altitude
	 * changes.
	 */
	private int mAlt;

	private boolean mInitMap = false;

	public float mAccelX = 0.0F;
	public float mAccelY = 0.0F;
	public float mAccelZ = 0.0F;
	public int mAzimuth = 0;

	private IGui mGui;
	
	private LayerCanvas mCanvas;
	

	/**
	 * Only stores references; no native resources exist until init3D runs.
	 */
	public MapLayer3D(IGui gui) {
		mGui = gui;
		mCanvas = GuiMaster.getInstance().mLayerCanvas;
	}

	/**
	 * The init step loads the native library and creates the cleanup timer only when no GLMap
	 * exists. The show step builds the view at the layer size only when mErr is null. If building
	 * fails, mHasInit3D is cleared and the error is logged.
	 */
	public void init3D() {
		Executor.exec(new UITask() {
			public void init() throws Exception {
				if (mGLMap == null) {
					mCleanUpTimer = new Timer();
					System.loadLibrary("map3d");
				}
			}

			public void show() {
				if (mErr == null) {
					try {
						createNewView(MapLayer3D.this.getWidth(),
								MapLayer3D.this.getHeight());
						addThisLayer();
					} catch (Exception ex) {
						mHasInit3D = false;
						Log.logErrorNoUi("createNewView", ex);
					}
				} else {
					Log.logError("Error!", mErr);
				}
			}
		}, 123);
	}

	public Object getNativeLayer() {
		return mGLMap;
	}

	private boolean mHasInit3D;

	/**
	 * Clears mHasView before closing, so isCreated is false afterwards and createNewView will
	 * build a new GLMap even though mGLMap is not nulled.
	 */
	public void cleanGL() {
		mHasView = false;
		mGLMap.close();
	}

	/**
	 * An existing view is resumed; otherwise init3D starts only when no view exists. The pending
	 * cleanup task is cancelled, so hiding and re-showing within ten minutes keeps the view.
	 */
	public void showDisplayable() {
		if (isCreated()) {
			resume();
		} else if (!mHasView) {
			init3D();
		}
		if (mCleanUpTask != null)
			mCleanUpTask.cancel();
	}

	public void hideDisplayable() {
		pause();
		// Closes the layer after 10 * 60000 ms = 600000 ms, ten minutes. If the timer is null
		// because init3D never ran or close() already cancelled it, the task is created but never
		// scheduled.
		mCleanUpTask = new TimerTask() {
			public void run() {
				MapLayer3D.this.close();
			}
		};
		
		if(mCleanUpTimer != null){
			mCleanUpTimer.schedule(mCleanUpTask, 10 * 60000);
		}
	}

	/**
	 * There are three cases: a created view is resumed; when no view exists a new GLMap is built;
	 * when a view exists but is not yet created, only the size is stored.
	 */
	public void createNewView(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (isCreated()) {
			mGLMap.resume();
		} else if (!mHasView) {
			final MapLayer3D layer = this;
			// Elevation tiles go to this layer's requestTile and breakTile. Texture tiles go to
			// mTex at level mGLMap.mBestDescLevel + z, so best level 10 with z 2 gives level 12.
			// toCoordinate and toPixel use mBestDescLevel without z. Each texture callback does
			// nothing or returns null when mTex is null.
			mGLMap = new GLMap(this) {
				public void breakTile(String fn) {
					layer.breakTile(fn);
				}

				public String requestTile(int x, int y, long context) {
					return layer.requestTile(x, y, context);
				}

				public void breakTexTile(int x, int y, int z) {
					if (mTex != null) {
						mTex.breakTile(x, y,
								mGLMap.mBestDescLevel + z);
					}
				}

				public void breakTexTileAll() {
				}

				public void requestTexTile(int x, int y, int z) {
					if(mTex!=null)
					mTex.requestTile(x, y, mGLMap.mBestDescLevel + z);
				}

				public fendelor.map.TextureMap.MapTile removeLastTile() {
					return mTex != null ? mTex.removeLastTile() : null;
				}

				public float[] toCoordinate(int x, int y, int z) {
					if (mTex != null) {
						Coordinate c = mTex.toCoordinate(x, y, mGLMap.mBestDescLevel);
						if (c != null)
							return new float[] { (float) c.getLatitude(),
									(float) c.getLongitude() };
					}
					return null;
				}

				public int[] toPixel(float lat, float lon, int z) {
					return mTex != null ? mTex.toPixel(lat, lon,
							mGLMap.mBestDescLevel) : null;
				}

				public boolean hL(int license_id) {
					return layer.hL(license_id);
				}

				public void setAltitudeTxt(int alt) {
					if (MapLayer3D.this.mAlt != alt) {
						setAlt(alt);
						MapLayer3D.this.mAlt = alt;
					}
				}

				// Returns null when the icon fails to load; the failure is only logged.
				public byte[] getIcon(String name) {
					byte[] iconBytes = null;
					try {
						iconBytes = Icons.getIconBytes(name, true);
					} catch (Exception ex) {
						Log.logErrorNoUi("load byte icon faild", ex);
					}
					return iconBytes;
				}

				public void dbgLog(String strlog){
					Log.println(strlog);
				}
			};
			// The sensor manager is created once and kept across views. The accelerometer is
			// started with each new view and stopped in close().
			if (AccelerometerManager.isSupported()) {
				AccelerometerManager.startListening(this);
			}
			if (mSensorManager == null) {
				mSensorManager = SensorManagerEx.create();
			}
			mHasView = true;
		}
	}

	/**
	 * Enabling re-applies the current point through setLocation; disabling clears flag 2 on
	 * GuiLayer.mPos.
	 */
	public void enableReticle(boolean f) {
		mHasReticle = f;
		if (f) {
			setLocation(mCurrentPoint);
		} else {
			GuiLayer.mPos.clearFlag(2);
		}
	}

	public boolean isReticleEnabled() {
		return mHasReticle;
	}

	/**
	 * Constant answers: this layer always reports a valid location and never offers a rectangle
	 * selection.
	 */
	public boolean hasValidLocation() {
		return true;
	}

	public boolean hasRect() {
		return false;
	}

	public void enableRect(boolean f) {
	}

	public MapDescriptorBase[] getOpenedMaps() {
		return new MapDescriptorBase[] { mDesc, mTexDescBase };
	}

	public Coordinate[] getRectLocation() {
		return null;
	}

	/**
	 * Returns 0 both when no loader exists and when the loader throws, so 0 cannot be told apart
	 * from a real altitude of 0. getAltitude below behaves the same way.
	 */
	public int getLocalAltitude(Coordinate c) {
		try {
			if (mLoader != null) {
				return mLoader.getLocalAltitude(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public int getAltitude(Coordinate c) {
		try {
			if (mLoader != null) {
				return mLoader.getAltitude(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the current position as coordinate.
	 * 
	 * @return Position as coordinate, null if no position is known.
	 */
	public Coordinate getLocation() {
		if (mDesc != null && mGLMap != null) {
			// Altitude is fixed at 0. Only a valid reading replaces mCurrentPoint, so an invalid
			// native position leaves the last point in place.
			Coordinate c = new Coordinate(
				mGLMap.nativeGetLocationLat(), 
				mGLMap.nativeGetLocationLon(),
				0.0f);
			if (c != null && c.isValid())
				mCurrentPoint = c;
		}
		return mCurrentPoint;
	}

	/**
	 * Sets the location a specified point.
	 * 
	 * @param point
	 *            Specified point
	 * @param reason
	 *            Initiating reason of this operation
	 */
	public void setLocationWithReason(SetLocationReason reason,
			Coordinate point) {
		// The reason is ignored; only the point matters.
		setLocation(point);
	}

	/**
	 * Needs mDesc, otherwise it returns null. A valid point is stored, converted to pixels, sent
	 * to the native view only if the view is created, and the pixel pair is returned.
	 */
	public int[] setLocation(Coordinate point) {
		try {
			if (mDesc != null) {
				if (point != null && point.isValid()) {
					if (mFirstPoint == null)
						mFirstPoint = point;
					mCurrentPoint = point;
					int[] xy = mDesc.toXyPoint(point);
					if (isCreated()) {
						mGLMap.nativeSetLocationLatLon(
							(float)point.getLatitude(), 
							(float)point.getLongitude());
					}
					mLocationX = xy[0];
					mLocationY = xy[1];
					return xy;
				} else {
					// A null or invalid point re-applies the position read back through
					// getLocation, and the method returns null.
					Coordinate location = getLocation();
					if (location != null)
						setLocation(location);
					return null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Always returns true, even when no view is open and nothing is sent.
	 */
	public boolean setLocation(int x, int y) throws Exception {
		if (isOpen()) {
			mGLMap.nativeSetLocation(x, y);
		}
		return true;
	}

	/**
	 * getLocationPixel reuses this array, so a caller that keeps the result sees it overwritten by
	 * the next call.
	 */
	private int[] mXYPos = new int[2];
	
	public int[] getLocationPixel() {
		mXYPos[0] = getXLocation();
		mXYPos[1] = getYLocation();
		return mXYPos;
	}

	public int getXLocation() {
		return isOpen() ? mGLMap.nativeGetXLocation() : 0;
	}

	public int getYLocation() {
		return isOpen() ? mGLMap.nativeGetYLocation() : 0;
	}

	public void setAirway(TrackPoint tp, boolean enabled) {
	}

	public void setScale(int scale) {
	}

	public void setAlt(int alt) {
		mGui.setScale(alt);
	}

	/**
	 * The camera height serves as the scale, and the value is 1 while no view is open.
	 */
	public int getScale() {
		return isOpen() ? mGLMap.nativeGetCameraHeight() : 1;
	}

	/**
	 * Acts only while a GLMap exists. For mode 1, a value of 0 or 1 is stored as the accelerometer
	 * mode, and a value of 2 turns on compass mode with a one-time calibration hint. Any other
	 * value turns the compass listener off.
	 */
	public void setMode(int mode, int value) {
		if (mGLMap != null) {
			if (mode == 1) {
				if (value == 0 || value == 1)
					mAccelMode = value;

				if (hL(0)) {
					mCompassMode = value == 2;
					setCompass(mCompassMode);
					if (mCompassMode && mCompassModeFirst) {
						AlertBox
								.showInfo2(
										"3D Gipfelsucher",
										"Bitte kalibrieren Sie den Kompass mit einigen 8er-Bewegungen und halten dann das Handy senkrecht!");
						mCompassModeFirst = false;
					}
				} else if (value == 2) {
							AlertBox.showInfo2("3D-DEMO:",
									"Der Gipfelsucher ist in der Demo deaktiviert. Zum Freischalten können Sie eine Lizenz für die 3D Map im Shop erwerben.");
							return;
				}
			}
			mGLMap.nativeSetMode(mode, value);
		}
	}

	/**
	 * Only mode 1 is tracked; any other mode returns -1.
	 */
	public int getMode(int mode) {
		return mode == 1 ? mAccelMode : -1;
	}

	public void setTrackEditable(boolean e) {
	}

	public Track getTrack() {
		return mTrack;
	}

	public boolean isTrackEditable() {
		return false;
	}

	public int getCurrentTrackPointIdx() {
		return 1;
	}

	public boolean isOpen() {
		return isCreated();
	}

	public boolean open(MapDescriptorBase desc, Coordinate point)
			throws Exception {
		return open(desc, null, point);
	}

	/**
	 * elevationDesc must be non-null. The point is kept only if the descriptor contains it. A
	 * texture descriptor is taken only when it is a MapAtlas different from the current one;
	 * switching atlases drops all pending tiles first.
	 */
	public boolean open(MapDescriptorBase elevationDesc,
			MapDescriptorBase texDesc, final Coordinate point) throws Exception {

		mDescBase = elevationDesc;
		final MapDescriptor descriptor = mDescBase.getMapDescriptor();

		if (point != null && descriptor.containsLocation(point)) {
			mCurrentPoint = point;
		}

		if (mDesc != descriptor) {
			mDesc = descriptor;
			if (mLoader == null) {
				mLoader = new ElevationMap(mDesc) {
					public void notifyTile(String[] fn) {
						try {
							if (fn != null && isOpen())
								mGLMap.nativeNotifyTile(fn[0], fn[1]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			} else {
				mLoader.init(mDesc);
			}
		}

		if (texDesc != null && texDesc instanceof MapAtlas
				&& mTexDescBase != texDesc) {
			mTexDescBase = texDesc;
			final MapAtlas atlas = (MapAtlas) mTexDescBase;
			if (mTex == null) {
				mTex = new TextureMap(atlas);
			} else {
				mTex.breakAll();
				mLoader.breakAll();
				mTex.init(atlas);
				// Zoom index 0 maps to atlas zoom 1, and any other index maps to zoom 2.
				int zoom = mZoomIdx == 0 ? 1 : 2;
				if (mGLMap != null)
					mGLMap.initAtlas(atlas, zoom);
			}
		}
		// wait for the 3D view, then restore track and location
		Executor.exec(new UITask() {

			// Polls every 100 ms up to 200 times, about 20 seconds, until the native view is
			// created. On timeout it throws, and show sees the error as mErr.
			public void init() throws Exception {
				int i;
				for (i = 0; i < 200
						&& (!mHasView || mGLMap == null || !mGLMap.mCreated); i++) {
					Thread.sleep(100);
				}
				if (i >= 200) {
					throw new Exception("Init 3D Timeout!");
				}
			}

			@Override
			public void show() {
				// Track and location are re-applied only after the view exists, so that setTrack
				// reaches openTrack and draws the track.
				if (mErr == null) {
					try {
						if(MapLayer3D.this.getTrack() != null){
							MapLayer3D.this.setTrack(MapLayer3D.this.getTrack());
						}
						MapLayer3D.this.setLocation(mCurrentPoint);
						mGui.disableMenu();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					mErr.printStackTrace();
				}
			}
		});
		return true;
	}

	public boolean openMap(boolean internal, MapDescriptorBase dc,
			Coordinate point, int dscale) throws Exception {
		// The internal flag and dscale are ignored.
		return open(dc, point);
	}

	private void notifyImageTile(Image img) {
		if (isOpen())
			mGLMap.notifyImageTile(img);
	}

	public MapDescriptor getOpenedMapZoom() {
		return mDesc;
	}

	public MapDescriptorBase getOpenedMap() {
		return mDescBase;
	}

	/**
	 * Stops the compass, drops loader and texture tiles, and cancels the cleanup timer before
	 * closing the native view. The wait loop sleeps 100 ms per pass and breaks once cnt passes 50,
	 * at most 52 passes or about 5.2 s, even if mDestroyed never becomes true.
	 */
	public void close() {

		setCompass(false);
		if (mLoader != null) {
			mLoader.breakAll(true);
		}
		if (mTex != null) {
			mTex.breakAll(true);
		}
		if(mCleanUpTimer != null){
			mCleanUpTimer.cancel();
			mCleanUpTimer = null;
		}
		
		if (mGLMap != null) {
			if (AccelerometerManager.isSupported()) {
				AccelerometerManager.stopListening();
			}
			mGLMap.close();
			int cnt = 0;
			do {
				try {
					Thread.sleep(100);
					if (cnt++ > 50)
						break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!mGLMap.mDestroyed);
		}
		// Reset so that the next showDisplayable rebuilds the view through init3D.
		mHasView = false;		
		mGLMap = null;
	}

	private TimerTask mCleanUpTask;
	private Timer mCleanUpTimer;
	
	private SensorManagerEx mSensorManager;

	private int[] mLastReleasedLocation = new int[2];

	private static final float TOUCH_SCALE_FACTOR = 180.0f / 320;

	private float mPreviousX;

	private float mPreviousY;

	private static final int ACTION_DOWN = 0;
	private static final int ACTION_UP = 1;
	private static final int ACTION_MOVE = 2;

	/**
	 * Remembered so that resume() can register the sensor listener again.
	 */
	private boolean mCompassMode = false;

	/**
	 * Does nothing while no sensor manager exists; the manager is created in createNewView.
	 */
	public void setCompass(boolean en) {
		if (en) {
			if (mSensorManager != null) {
				mSensorManager.registerListener(this);
			}
		} else {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
		}
	}

	/**
	 * mLoader is created by open(), so this requires a prior open.
	 */
	public boolean isLoading() {
		return mLoader.hasToLoad();
	}

	public void initSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Steps the camera by -1 through nativeScale; zoomIn below steps by +1.
	 */
	public void zoomOut() throws Exception {
		if (isOpen()) {
			mGLMap.nativeScale(-1);
			setScale(mGLMap.nativeGetCameraHeight());
		}
	}

	public void zoomIn() throws Exception {
		if (isOpen()) {
			mGLMap.nativeScale(1);
			setScale(mGLMap.nativeGetCameraHeight());
		}
	}

	public int getCurrentMapIdx() {
		return 1;
	}

	public void close(boolean closeTrackE) {
	}

	public boolean isClosed() {
		return false;
	}

	/**
	 * Closes only when a view exists.
	 */
	public void finalizes() {
		if (mGLMap != null)
			close();
	}

	private int mZoomIdx = 0;

	/**
	 * Requires an open MapAtlas texture and existing mTex, mLoader and mGLMap. Track and location
	 * are captured before the atlas is reinitialised, then either the track or the location is
	 * restored.
	 */
	public void openZoom(final int idx) {
		if (mZoomIdx != idx) {
			Track current_track = getTrack();
			Coordinate current_loc = getLocation();

			final MapAtlas atlas = (MapAtlas) mTexDescBase;
			int zoom = idx == 0 ? 1 : 2;
			mTex.breakAll();
			mLoader.breakAll();
			mGLMap.initAtlas(atlas, zoom);

			if (current_track != null)
				setTrack(current_track);
			else
				setLocation(current_loc);
			mZoomIdx = idx;
		}
	}


	public void saveTrack(boolean save) {
	}

	public void editTrack(Track track) {
	}

	/**
	 * Before the view is created it only stores the track and its first point, which open()'s UI
	 * task applies later. Once created, it keeps any existing current point, draws the track and
	 * recenters. Passing null removes the track from the native view.
	 */
	public void setTrack(Track track) {
		if (track != null) {
			track.setMapDescriptor(mDesc);
			if (!isCreated()) {
				mTrack = track;
				try {
					mCurrentPoint = track.getTrackPoint(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (mCurrentPoint == null)
						mCurrentPoint = track.getTrackPoint(0);
					mTrack = track;
					openTrack(track);
					setLocation(mCurrentPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mFirstPoint = mCurrentPoint;
		} else {
			if (isCreated()) {
				mGLMap.nativeCloseTrack();
			}
			mTrack = null;
		}
	}

	/**
	 * A view counts as created only when all three conditions hold.
	 */
	public boolean isCreated() {
		return mHasView && mGLMap != null && mGLMap.mCreated;
	}

	public void setTrackRecording(Track track) {
	}

	/**
	 * Flattens track points into latitude and longitude pairs, so 3 points give
	 * [lat0,lon0,lat1,lon1,lat2,lon2]. Waypoints are flattened the same way, with their meta text
	 * at the same index i, and everything is sent in one native call.
	 */
	protected void openTrack(Track track) {
		if (!hL(0)) {
			AlertBox.showInfo2("3D-DEMO:",
					"Tracks sind in der Demo deaktiviert. Zum Freischalten können Sie eine Lizenz für die 3D Map im Shop erwerben.");
		} else {
			if (isCreated()) {
				if (track != null) {
					VectorNS points = track.getTrackPoints();
					int size = points.size();
					TrackPoint tp;
					float[] latLonTrack = new float[size * 2];
					int i = 0, j = 0;
					while (i < size) {
						tp = (TrackPoint) (points.elementAt(i));
						latLonTrack[j] = (float) tp.getLatitude();
						latLonTrack[j + 1] = (float) tp.getLongitude();
						i++;
						j += 2;
					}
					points = track.getWayPoints();
					size = points.size();
					float[] latLonWp = new float[size * 2];
					String[] txtWp = new String[size];
					i = 0;
					j = 0;
					while (i < size) {
						tp = (TrackPoint) (points.elementAt(i));
						latLonWp[j] = (float) tp.getLatitude();
						latLonWp[j + 1] = (float) tp.getLongitude();
						txtWp[i] = tp.getMetaInfoText();

						i++;
						j += 2;
					}
					mGLMap.nativeSetTrack(latLonTrack, latLonWp, txtWp);
				}
			}
		}
	}

	public void breakTile(String fn) {
		mLoader.breakTile(fn);
	}

	/**
	 * The context argument is unused; the tile path comes from x and y alone.
	 */
	public String requestTile(int x, int y, long context) {
		String fn = mLoader.getTilePath(x, y);
		return mLoader.requestTile(fn);
	}

	/**
	 * Always true here, so the license checks in setMode and openTrack pass.
	 */
	public boolean hL(int license_id) {
		return true;
	}

	/**
	 * Pausing also drops pending texture tiles, and the compass is unregistered even when there is
	 * no view.
	 */
	public void pause() {
		if (mHasView && mGLMap != null) {
			mGLMap.pause();
			if (mTex != null)
				mTex.breakAll();
		}
		setCompass(false);
	}

	public void resume() {
		setCompass(mCompassMode);
		if (mHasView && mGLMap != null) {
			mGLMap.resume();
		}
	}

	public int getPriority() {
		return 0;
	}

	/**
	 * Only provider state 1 with a location updates mCurrentPoint. The view is not moved here.
	 */
	public void locationUpdated(LocationProvider provider,
			ILocation gps_information) {
		if (provider != null) {
			Coordinate point = null;
			int state = provider.getState();
			if (gps_information != null) {
				point = gps_information.getLocation();
			}
			switch (state) {
			case 1: {
				if (point != null) {
					mCurrentPoint = point;
				}
				break;
			}
			default:
				break;
			}

		}
	}

	public void setAirway(int x, int y, boolean enabled) {
	}

	public void repaintApp() {
	}

	/**
	 * The -1, -1 second pointer marks a single touch, and action code 0 means press.
	 */
	public boolean pointerPressed(int x, int y) {
		if (isCreated()) {
			mGLMap.nativeSetTouch(x, y, -1, -1, pointerXSpeed(),
					pointerYSpeed(), 0);
		}
		return true;
	}

	public void pointerPressedGuiLayer(int x, int y) {
    }
    
	/**
	 * Also clears flag 2 on GuiLayer.mPos even without a view. The single-pointer handlers always
	 * return true, unlike the two-pointer ones.
	 */
	public boolean pointerReleased(int x, int y) {
		if (isCreated()) {
			mGLMap.nativeSetTouch(x, y, -1, -1, pointerXSpeed(),
					pointerYSpeed(), 1);
		}
		GuiLayer.mPos.clearFlag(2);
		return true;
	}

	public boolean pointerDragged(int x, int y) {
		if (isCreated()) {
			mGLMap.nativeSetTouch(x, y, -1, -1, pointerXSpeed(),
					pointerYSpeed(), 2);
		}
		return true;
	}

	public boolean pointerPressed(int x1, int y1, int x2, int y2) {
		boolean handled = false;
		if (isCreated()) {
			mGLMap.nativeSetTouch(x1, y1, x2, y2, pointerXSpeed(),
					pointerYSpeed(), 0);
			handled = true;
		}
		return handled;
	}

	public boolean pointerReleased(int x1, int y1, int x2, int y2) {
		boolean handled = true;
		if (isCreated()) {
			mGLMap.nativeSetTouch(x1, y1, x2, y2, pointerXSpeed(),
					pointerYSpeed(), 1);
		} else {
			handled = false;
		}
		return handled;
	}

	public boolean pointerDragged(int x1, int y1, int x2, int y2) {
		boolean handled = false;
		if (isCreated()) {
			mGLMap.nativeSetTouch(x1, y1, x2, y2, pointerXSpeed(),
					pointerYSpeed(), 2);
			handled = true;
		}
		return handled;
	}

	/**
	 * Adds 90 degrees per rotation step and wraps once: a value of 300 with rotation 1 gives 390,
	 * which becomes 30.
	 */
	public void onSensorChangedEx(float value) {
		int rot = (int) value + (AccelerometerManager.getRotation() * 90);
		rot = rot >= 360 ? rot - 360 : rot;
		if (mHasView && mGLMap != null) {
			mGLMap.mAzimuth = rot;
		}
	}

	/**
	 * Forwards raw acceleration whenever a GLMap exists, even before it is created.
	 */
	public void onAccelerationChanged(float x, float y, float z) {
		if (mGLMap != null) {
			mGLMap.setAcceleration(x, y, z);
		}
	}

	public void onShake(float force) {
	}

	private static int cnt_msg = 0;

	private boolean mCompassModeFirst = true;

	/**
	 * Draws a placeholder logo until the view exists. The "3D" label's top sits at cy + 16 + half
	 * the logo height, so a height of 400 and a 64-pixel logo give 200 + 16 + 32 = 248. The
	 * original font is restored afterwards.
	 */
	public void paint(Graphics g) {
		if (!isCreated()) {
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			int logoHeight = cy + 16;
			Font f = g.getFont();
			Image logo = Icons.getIcon("l_logo.png");
			g.drawImage(logo, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			logoHeight += (logo.getHeight() / 2);
			g.setFont(GuiMaster.FONT_LARGE);
			g.setColor(0x64ca);
			g.drawString("3D", cx, logoHeight, Graphics.TOP
					| Graphics.HCENTER);
			g.setFont(f);
		}
	}

	/**
	 * Returns false while no view exists.
	 */
	public boolean isShown() {
		return mHasView && mGLMap != null ? mGLMap.isShown() : false;
	}
	
	public String toString() {
		return "Map3D";
	}

	public boolean showWP() {
		return false;
	}

	public int getLayerZPosition() {
		return 0;
	}

}
