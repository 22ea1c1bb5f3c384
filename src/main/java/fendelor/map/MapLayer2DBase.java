/*
 * Shows a tiled map on a canvas layer and ties it to GPS updates, tracks, waypoints, a reticle and
 * touch and key input. openMap swaps the shown map descriptor, builds the Map and its track, trace
 * and POI panes on first use, and centres on a point. locationUpdated feeds provider fixes into
 * the reticle controller and the map. onPaint draws the map and then the overlays, applying
 * rotation and digital scale through IGraphicsEx. The open/closed state, the open lock and the
 * counter of running location updates are shared by the update, close and track paths, which wait
 * for each other through this object's monitor.
 */
package fendelor.map;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.apps.common.Application;
import fendelor.apps.common.IGui;
import fendelor.apps.common.IMap;
import fendelor.apps.common.Permissions;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.common.SetLocationReason;
import fendelor.gui.AlertBox;
import fendelor.gui.Animation;
import fendelor.gui.CanvasLayer;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.io.FileDB;
import fendelor.location.Compass;
import fendelor.location.Coordinate;
import fendelor.location.GpsTimer;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.Executor;
import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;
import fendelor.util.VectorNS;

public class MapLayer2DBase extends CanvasLayer implements IMapLayer, IMap, IPropertyListener {
	
	private static final String PROPERTY_GPS_AUTOPOS_MODE = "auto position mode";
	
	public static final int AUTO_CONST_4 = 1780358449;
	int mAg;
	/**
	 * Not read anywhere in this class.
	 */
	private int light_mode = 3;
	protected MapDescriptor mDesc;
	protected MapDescriptorBase mDescBase;
	protected Timer mKeyTimer;
	protected Map mMap;
	protected TrackPane mTrack;
	protected TrackDrawingPane mTrackDisplay;
	private Track mCurrentlyRecordingTrack;
	protected PoiDrawingPane mPoiDisplay;
	protected float[] mScales;
	protected boolean mValidDataExists;
	private IGui mGui;
	private ElevationMap mElevation;
	protected Logo mMapBg;
	/**
	 * Screen point of the last drag release that was handed to the map or that switched the
	 * reticle off.
	 */
	private int[] mLastReleasedLocation = new int[2];
	/**
	 * Provider state from the previous locationUpdated call; used to show the network message only
	 * on a change of state.
	 */
	private int mLastProviderState;
	protected ReticlePane mReticlePane;
	protected ReticlePaneStateController mReticleController;
	private NextMap mNextMap;
	/**
	 * Set while a map is being opened or a track is being swapped, so that locationUpdated drops
	 * fixes during that time.
	 */
	private boolean mNoLocUpdate;
	/**
	 * Alias of this, used by inner and anonymous classes to reach the outer layer's setAnimation,
	 * onPaint and monitor.
	 */
	private MapLayer2DBase This = this;
	public boolean mPreventEnableReticleOnce = false;

	/**
	 * Background job that picks the next atlas map for the current map position and opens it
	 * internally. It only switches when mLocation is set and the chosen map reports canOpen status
	 * 0.
	 */
	private class NextMap extends ThreadLight {
		public Coordinate mLocation;
		public MapDescriptorBase[] mMaps;
		public boolean mMapInit;

		@Override
		public void runProtected() throws Exception {
			// The candidate list is loaded once, when mMapInit is set; close and provider state 3
			// clear mMaps.
			if (mMapInit) {
				mMaps = MapAtlas.getMaps(3);
				mMapInit = false;
			}
			MapDescriptorBase next = MapAtlas.findNextMap(MapLayer2DBase.this.mDesc,
					MapLayer2DBase.this.mMap.getLocation(), mMaps);

			if (mLocation != null) {
				if (next != null) {
					final int status = next.canOpen(null);
					if (status == 0) {
						MapLayer2DBase.this.open(next, mLocation, true);
					}
				}
			}
		}
	}

	/**
	 * Builds the layer for the given GUI; size, symbols, background logo, reticle and selection
	 * rectangle must exist before initProperties, because the property callback configures the
	 * reticle controller.
	 */
	public MapLayer2DBase(IGui gui) throws Exception {
		requestAttachNativePainter();
		mGui = gui;
		mKeyTimer = new Timer();
		mNextMap = new NextMap();

		int h = getHeight();
		int w = getWidth();
		// Without full display, a size already stored in MapComponentAdapter wins over the canvas
		// size, one dimension at a time; zero or less keeps the canvas value.
		if (!GuiMaster.FULL_DISPLAY) {
			if (MapComponentAdapter.mHeight > 0) {
				h = MapComponentAdapter.mHeight;
			}
			if (MapComponentAdapter.mWidth > 0) {
				w = MapComponentAdapter.mWidth;
			}
		}

		MapComponentAdapter.init(w, h, null);
		MapSymbols.init(PhoneInfo.getPhone().getMapSymbolsSize(w, h));
		// Background logo shown while no map is open or a map is loading; its animations run
		// through this layer.
		mMapBg = new Logo("l_logo.png", null, w, h) {
			@Override
			public void setAnimation(Animation a) {
				MapLayer2DBase.this.This.setAnimation(a);
			}
		};
		mReticlePane = new ReticlePane();
		mReticleController = createReticlePaneStateController();
		// Selection rectangle whose text goes to the GUI info pane.
		mRect = new MapRectangle() {
			@Override
			public void setText(String t) {
				MapLayer2DBase.this.mGui.setInfoPaneText(t, -1, false);
			}
		};
		Compass.setGeomagnetic(false);
		initProperties();
	}

	/**
	 * Passes the drawing scale to each overlay that exists; a null pane is skipped.
	 */
	public void setDrawingScale(float scale) {
		if (mTrack != null) {
			mTrack.setDrawingScale(scale);
		}
		if (mTrackDisplay != null) {
			mTrackDisplay.setDrawingScale(scale);
		}
		if (mPoiDisplay != null) {
			mPoiDisplay.setDrawingScale(scale);
		}
		if (mRect != null) {
			mRect.setDrawingScale(scale);
		}
	}

	@Override
	public boolean isOpen() {
		// Open means a zoom descriptor is set and close has not been called since the last
		// successful open.
		return mDesc != null && !mClosed;
	}

	@Override
	public boolean isClosed() {
		return !isOpen();
	}

	public MapDescriptorBase getMapDescriptor() {
		return mDescBase;
	}

	@Override
	public MapDescriptorBase[] getOpenedMaps() {
		// Returns a new one-element array each call; the element is null when no map is open.
		return new MapDescriptorBase[] { mDescBase };
	}

	@Override
	public void repaintApp() {
		repaint();
	}

	/**
	 * Precondition: mDesc is set whenever mClosed is false.
	 */
	private boolean isValidLocation(Coordinate loc) {
		if (mClosed)
			return false;
		if (loc == null)
			return false;
		return mDesc.containsLocation(loc);

	}

	/**
	 * Returns the pixel position on the current map, or null when closed, when loc is null, or
	 * when the map does not contain loc.
	 */
	private int[] getValidPosition(Coordinate loc) {
		if (mClosed)
			return null;
		if (loc == null)
			return null;
		return mDesc.containsPosition(loc);
	}

	/**
	 * Moves the map to a fix only when the fix lies on the map and the reticle is on; otherwise
	 * returns null and leaves the map where it is.
	 */
	private int[] setLocation(ILocation gps_information) {
		Coordinate point = gps_information.getLocation();
		boolean valid = isValidLocation(point);
		if (!valid || !mReticleController.isReticleEnabled())
			return null;
		return setLocation(point);
	}

	/**
	 * Tries the precomputed pixel first and falls back to the coordinate when Map.setLocation
	 * reports false.
	 */
	public void setLocation(int[] xy, Coordinate point) {
		if (!setLocation(xy))
			setLocation(point);
	}

	/**
	 * Tells the reticle controller why the move happens before the move, so it can change its
	 * state first.
	 */
	@Override
	public void setLocationWithReason(SetLocationReason reason,
			Coordinate point) {
		mReticleController.onSetLocationWithReason(reason);
		setLocationAnimated(point);
	}

	/**
	 * The base version jumps without animation; subclasses may override it.
	 */
	protected void setLocationAnimated(Coordinate point) {
		setLocation(point);
	}

	/**
	 * @return Point in am Aktuellen Zoom Level welcher der übergebenen GPS Pos
	 *         entspricht.
	 */
	@Override
	public int[] setLocation(Coordinate point) {
		// The point is kept as mCurrentPoint even when no Map exists yet, so openMap can centre on
		// it later.
		try {
			mCurrentPoint = point;
			if (mMap != null) {

				return mMap.setLocation(point);
			}
		} catch (Exception ex) {
			Log.logError("0060 Set Location falied", ex);
		}
		return null;
	}
	
	/**
	 * Moves to pixel p[0], p[1] on the current map; exceptions are logged and give false.
	 * Precondition: mMap is not null.
	 */
	public boolean setLocation(int[] p) {
		boolean z = false;

		try {
			z = mMap.setLocation(p[0], p[1], false);
		} catch (Exception ex) {
			Log.logError("0060 Set Location falied", ex);
		}
		return z;

	}

	/**
	 * Returns 0 when no elevation map was found or the lookup throws.
	 */
	@Override
	public int getLocalAltitude(Coordinate c) {
		try {
			if (mElevation != null) {
				return mElevation.getLocalAltitude(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getAltitude(Coordinate c) {
		try {
			if (mElevation != null) {
				return mElevation.getAltitude(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * @return Maps.getLocation() oder letzte Position
	 */
	@Override
	public Coordinate getLocation() {
		// With the reticle off, the map centre is taken as the current point; with it on, the last
		// fix or set point is returned.
		if (mMap != null) {
			Coordinate p = mMap.getLocation();
			if (!mReticleController.isReticleEnabled() && p != null && p.isValid()) {
				mCurrentPoint = p;
			}
		}
		return mCurrentPoint;
	}

	@Override
	public void enableRect(boolean f) {
		// The rectangle can only be switched at digital scale 1; at other scales the call does
		// nothing.
		if (getScale() == 1) {
			mRect.setEnabled(f);
			mGui.setOptionsMenu(f);
			repaint();
		}
	}

	@Override
	public boolean hasRect() {
		// An area the rectangle reports as too big is turned off with a message, so the method
		// then returns false.
		if (mRect.isAreaToBig()) {
			AlertBox
					.showInfo2("Info - ",
							"Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
			mRect.setEnabled(false);
		}

		return mRect.isEnabled();
	}

	@Override
	public Coordinate[] getRectLocation() {
		return new Coordinate[] { mRect.getTopLeft(), mRect.getBootonRight() };
	}

	/**
	 * The same array is filled and returned on each call, so a caller that keeps it must copy it.
	 * Precondition: mMap is not null.
	 */
	@Override
	public int[] getLocationPixel() {
		mXYPos[0] = mMap.getXLocation();
		mXYPos[1] = mMap.getYLocation();
		return mXYPos;
	}

	@Override
	public boolean hasValidLocation() {
		return mValidDataExists;
	}

	/**
	 * Last out-of-map state that was shown, so the info pane is only updated when the state
	 * changes.
	 */
	private boolean mGpsOutOfRangeSet;

	public void setGpsOutOfMap(boolean f, Coordinate c) {
		if (mGpsOutOfRangeSet != f) {
			if (f) {
				mGui.setInfoPaneText("GPS Position außerhalb der Karte!", 1);
			} else {
				mGui.setInfoPaneText(null, 1);
			}
			mGpsOutOfRangeSet = f;
		}
	}

	/**
	 * Position in ein Kartenpixel umrechnen und gegebenenfalls in der Map
	 * setzen
	 */
	@Override
	public void locationUpdated(LocationProvider provider,
			ILocation gps_information) {
		
		/**
		 * Darf ich nur einen Thread rechnen lassen!!!
		 */
		int providerState;
		int[] xy = null;
		Coordinate point = null;
		boolean validData = false;

		// A null fix is allowed: getValidPosition(null) gives null, so validData stays false.
		if (provider == null)
			return;
		providerState = provider.getState();

		if (gps_information != null)
			point = gps_information.getLocation();

		xy = getValidPosition(point);
		validData = xy != null;
		
		// A fix on the map is stored as the current point even when the layer is closed or the
		// update is dropped later on.
		if (validData) {
			mCurrentPoint = point;
		}

		// When closed and no open is running, the out-of-map message is cleared and nothing else
		// happens.
		if (!mNoLocUpdate && mClosed) {
			setGpsOutOfMap(false, null);
			return;
		}

		synchronized (this) {
			if (mThCounter > 0) {
				return;
			}
			if (mMap == null) {
				return;
			}

			if (mClosed || mNoLocUpdate) {
				return;
			}
			mThCounter++;
		}
		try {

			// The reticle controller sees each update that gets this far, before the state switch.
			mReticleController.onLocationUpdated(providerState, validData, gps_information);
			switch (providerState) {
			// States 1 and 4 carry a position; other states reset the GPS display.
			case 1:
			case 4: {
				if (point == null)
					break;

				mValidDataExists = validData;
				boolean sat_enabled = mGui.isSatelliteEnabled();
				// The quality level goes to the track pane only when the GUI has satellites
				// enabled.
				if (sat_enabled) {
					mTrack.setLevel(gps_information.getQualityLevel());
				}
				if (!mValidDataExists)
					setGpsOutOfMap(true, point);
				else
					setGpsOutOfMap(false, point);

				// Position durch Net?
				boolean net = gps_information.getLocationMethod() == ILocation.MTY_NETWORKBASED;
				// With a network fix, the message is shown only when the previous state was not 1;
				// otherwise the break leaves the switch at once, so the reticle follow-up below is
				// skipped for that update.
				if (mValidDataExists && sat_enabled) {

					String[] info_text = mGui.getInfoPaneText(1);
					if (net) {
						if (mLastProviderState != 1) {
							mGui.setInfoPaneText("Position mit Netzwerk", 1);
						} else
							break;
					} else {
						if (info_text != null
								&& info_text[0] == "Position mit Netzwerk") {
							mGui.setInfoPaneText(null, 1);
						}
					}
				}
				// A fix outside the map resets the compass orientation and redraws.
				if (!mValidDataExists) {
					Compass.setOrientation(0);
					mMap.update();
				}

				// Following the fix only happens with the reticle on; flag 2 is set only when
				// neither flag 2 nor flag 64 is set, so a mode chosen by hand is kept.
				if (xy != null && mReticleController.isReticleEnabled()) {
					// Tracking Position
					setLocation(xy, point);
					boolean en = GuiLayer.mPos.getFlag(2);
					boolean en2 = GuiLayer.mPos.getFlag(64);
					if (!en && !en2) { // damit manuell the auswahl nicht
										// umscheltet!
						GuiLayer.mPos.setFlag(2);
					}

				}
				break;
			}
			case 2:
				setGpsOutOfMap(false, null);
				mValidDataExists = false;
				mTrack.setLevel(-1);
				break;
			// Like state 2, but also resets orientation, redraws and drops the next-map candidates
			// so they are loaded again.
			case 3:
				setGpsOutOfMap(false, null);
				mValidDataExists = false;
				mTrack.setLevel(-1);
				Compass.setOrientation(0);
				mMap.update();
				mNextMap.mMaps = null;
				break;
			}
			mLastProviderState = providerState;
		} catch (RuntimeException rte) {
			throw (rte);

		} finally {
			synchronized (this) {
				mThCounter--;
				this.notify();
			}
		}

	}

	/**
	 * Fills mScales with the size ratio of the current zoom map to each atlas map, in atlas order,
	 * and returns it. It returns null for a plain descriptor, an empty atlas or no open zoom map,
	 * and then leaves mScales as it was.
	 */
	public float[] getCurrentMapScales() {

		if (mDescBase instanceof MapAtlas && mDesc != null) {
			MapAtlas atlas = (MapAtlas) mDescBase;
			Vector maps = atlas.mMaps;

			int size = maps.size();
			if (size > 0) {
				mScales = new float[size];
				for (int i = 0; i < size; i++) {
					mScales[i] = (float) mDesc
							.getDiff(((MapReference) maps.elementAt(i)).mMap);
				}
				return mScales;
			}
		}
		return null;

	}

	public boolean open(MapDescriptorBase descE) throws Exception {
		return open(descE, null);
	}

	@Override
	public boolean open(MapDescriptorBase descE, Coordinate point)
			throws Exception {
		return open(descE, point, false);
	}

	@Override
	public boolean open(MapDescriptorBase describe, MapDescriptorBase texE,
			Coordinate point) throws Exception {
		return open(describe, point, false);
	}

	/**
	 * canOpen fills info with the reason when it gives a non-zero status; that reason becomes the
	 * exception message. The map opens at digital scale 1.
	 */
	public boolean open(MapDescriptorBase descE, Coordinate point, boolean intern)
			throws Exception {
		StringBuffer info = new StringBuffer();

		if (descE.canOpen(info) != 0) {
			throw new Exception(info.toString());
		}

		boolean open = openMap(intern, descE, point, 1);

		return open;
	}

	/**
	 * Prints each atlas entry with its index to standard output, or null for an empty slot. It
	 * does nothing for other descriptor types.
	 */
	private void dbgShowMapContents(MapDescriptorBase dc) {
		if (dc instanceof MapAtlas) {

			MapAtlas atlas = null;
			System.out.println("[Map] ");
			if (dc == null) {
				System.out.println(" null");
			} else {
				atlas = (MapAtlas) dc;
				if (atlas.mMaps == null) {
					System.out.println(" mMaps==null");
				} else {
					for (int i = 0; i < atlas.mMaps.size(); i++) {
						MapReference ref = (MapReference) atlas.mMaps
								.elementAt(i);
						if (ref != null) {
							System.out.println(" [" + i + "] "
									+ ref.mMapName + " "
									+ ref.mMap.getFilePath());
						} else {
							System.out.println(" [" + i + "] null");
						}

					}
				}

			}

		}
	}

	/**
	 * Re-entry guard for immediatelyRepaint.
	 */
	private boolean exit = false;

	/**
	 * Builds the Map with callbacks into this layer. Notifications are ignored while the
	 * background runs an animation: code 1 repaints, code 2 shows the loading text and paints at
	 * once, code 3 clears it.
	 */
	protected Map createMap(MapDescriptor desc) throws Exception {
		Map nmap = new Map(desc, mMapBg) {
			@Override
			public void notify(int info) {

				if (!MapLayer2DBase.this.mMapBg.mHasAnimation) {
					switch (info) {
					case 1:
						MapLayer2DBase.this.repaint();
						break;
					case 2:
						if (!MapLayer2DBase.this.mClosed) {
							MapLayer2DBase.this.mGui.setInfoPaneText("Laden...", 1);
							MapLayer2DBase.this.immediatelyRepaint();
						}

						break;
					case 3:
						if (!MapLayer2DBase.this.mClosed) {
							MapLayer2DBase.this.mGui.setInfoPaneText(null, 1);
							MapLayer2DBase.this.repaint();
							break;
						}
						break;
					case 4:
						synchronized (MapLayer2DBase.this.This) {

							if (MapLayer2DBase.this.mThCounter > 1 || MapLayer2DBase.this.mClosed
									|| MapLayer2DBase.this.mDuringOpen) {
								return;
							}
							if (!MapLayer2DBase.this.mReticleController.isReticleEnabled()) {
								return;
							}

						}
						break;
					}
				}

			}

			@Override
			public void setAnimation(Animation a) {
				MapLayer2DBase.this.This.setAnimation(a);

			}
		};
		return nmap;
	}

	/**
	 * @return true if a different map was opened
	 * @throws Exception
	 */
	@Override
	public boolean openMap(boolean internal, MapDescriptorBase dc,
			Coordinate point, int dscale) throws Exception {
		boolean ret;
		boolean unlocked = false;

		if (lockOpen(true)) {
			ret = false;
		} else {
			try {

			mMapBg.setLogo(null, null);
			MapDescriptor desc = null;
			boolean setValidDataExists = false;

			boolean lastValidDataExists = mValidDataExists;
			MapDescriptorBase newDescBase = mDescBase;

			// A plain descriptor is used as is; an atlas gives its current zoom map. Reopening an
			// atlas with the same name keeps the previous valid-data flag.
			if (dc instanceof MapDescriptor) {
				desc = (MapDescriptor) dc;
			} else

			if (dc instanceof MapAtlas) {
				if (mDescBase != null && dc.getName().equals(mDescBase.getName())) {
					setValidDataExists = true;
				}
				MapAtlas atlas = (MapAtlas) dc;

				// With no point to centre on, the atlas is told to select index 999999.
				if (mCurrentPoint == null && point == null) {
					atlas.setCurrentMapIdx(999999);
				}

				if (!dc.equals(mDescBase)) {
					newDescBase = dc;
					newDescBase = ((MapAtlas) newDescBase);
				}
				desc = newDescBase.getMapDescriptor();

			}

			// A track point gets its pixel position for the new descriptor before it is used for
			// centring.
			if (point instanceof TrackPoint) {
				TrackPoint tp = (TrackPoint) point;
				Track.fillPixelPos(tp, desc);
			}

			if (!desc.equals(mDesc)) {

				Image mapBgImg = null;

				// An open from outside resets scales and valid data. An internal zoom change may
				// instead start a scale animation from a snapshot of the old map.
				if (!internal) {
					mScales = null;
					mValidDataExists = false;
					mReticleController.onOpenMap(internal);

				} else if (mMapBg.mAnimation != null) {
					// The ratio between old and new zoom map decides the animation: 2.0 or 0.5
					// animates, 1.1 does not, because only ratios above 1.3 or below 0.7 count.
					float scale = (float) mDesc.getDiff(desc);
					
					if ((scale > 1.3f || scale < 0.7f) && !mMapBg.isEnabled()
							&& !mMapBg.mHasAnimation) {

						Map map = mMap;

						boolean hasCurRotation = mCurRotation != 0
								&& mCurRotation != 360;
						int rotation = 0;
						if (mReticleController.isReticleEnabled()
								&& hasCurRotation) {
							rotation = Compass.getRotationAngle(30, mCurRotation,
									mTrackAngle);
						}

						mapBgImg = map.getTmpImage(1, rotation, true,
								mMapBg.mAnimation.mImg, false);

						if (mapBgImg != null) {
							map.mOpenMapMode = true;
							mMapBg.mHasAnimation = true;
							mMapBg.setCallback(mBgDelay);
							mMapBg.setAnimation(mapBgImg, 1.0f, scale);
							mMapBg.setEnabled(true);
						} else {
							mMapBg.setMapInfo(true);
							mMapBg.setEnabledAnimation(false);
							repaint();
						}
					}
				}

				// Location updates stay blocked until the new map is set up; the normal path and
				// the finally block both clear this flag.
				mNoLocUpdate = true;
				if (!mClosed) {
					if (mTrack != null) {
						TrackPoint tp = mTrack.getCurrentPoint();
						// The track stays open when its current point lies on the new map;
						// otherwise close also turns the track off.
						if (tp != null && desc.containsLocation(tp)) {
							close(internal, false);
						} else {
							close(internal, true);
						}
					} else {
						close(internal, true);
					}
				}
				mDesc = desc;
				if (newDescBase != null) {
					mDescBase = newDescBase;
				}

				if (setValidDataExists) {
					mValidDataExists = lastValidDataExists;
				}
				final MapDescriptor.Details detail = desc.getDetail();
				MapAtlas mapAtlas = null;
				if (mDescBase instanceof MapAtlas) {
					mapAtlas = (MapAtlas) mDescBase;
					mMapBg.setLogo("l_map.png", detail.mMapName + " "
							+ mapAtlas.getCurrentMapName());
				} else {
					mMapBg.setLogo("l_map.png", detail.mMapName);
				}
				// Without a snapshot animation, the logo is shown as a plain loading screen until
				// the map has a position.
				if (mapBgImg == null) {
					mMapBg.setEnabled(true);
					repaint();
				}

				// Map and overlay panes are created once, on the first open, and reused on later
				// opens through setMap.
				Map m = mMap;
				if (m == null) {
					m = createMap(desc);
					mMap = m;
					mTrack = new TrackPane(m, MapSymbols.TRACK_COLOR_REFERENCE) {
						@Override
						public void setEditable(boolean editable) {
							super.setEditable(editable);
							if (editable) {
								setCurrentLocation(true);
							}

							MapLayer2DBase.this.mReticleController.onTrackEditableChanged(editable);
							MapLayer2DBase.this.mGui.setOptionsMenu(editable);
						}
						
						@Override
						public void setText(String t) {
							MapLayer2DBase.this.mGui.setInfoPaneText(t, -1);
						}
					};
					mTrackDisplay = new TrackDrawingPane(m,
							MapSymbols.TRACE_COLOR_REFERENCE);
					configureTrackDisplay();
					mPoiDisplay = new PoiDrawingPane();

				} else {
					if (isReticleEnabled()) {
						mMap.setMap(desc, Compass.getOrientation(), point);
					} else {
						mMap.setMap(desc, 0, point);
					}

				}
				if (dc instanceof MapAtlas) {
					mMap.setMapAtlas((MapAtlas) dc);
				}

				if (!internal) {
					mMap.setEnabled(true);
					mGui.setSatelliteEnabled(true);

				}
				if (!m.isSingle()) {
					// Centring order: the given point, then the last known point, then the map
					// centre. A pixel beyond the map size also falls back to the centre: on a
					// 1000x800 map a point mapped to (1200, 300) gives (500, 400).
					if (point != null && desc.containsLocation(point)) {
						int[] p = desc.toXyPoint(point);
						if ((p[0] < desc.mMapWidth && p[1] < desc.mMapHeight)) {
							boolean wait = false;
							// During an internal zoom with a scale animation running,
							// waitForLocation is asked to wait.
							if (mMapBg.hasScaleAnimation() && internal) {
								wait = true;
							}
							m.waitForLocation(p[0], p[1], wait);
							mCurrentPoint = point;
						} else {
							m.waitForLocation(desc.mMapWidth / 2,
									desc.mMapHeight / 2);
						}
					} else if (mCurrentPoint != null
							&& desc.containsLocation(mCurrentPoint)) {
						int[] p = desc.toXyPoint(mCurrentPoint);
						if ((p[0] < desc.mMapWidth && p[1] < desc.mMapHeight)) {
							m.waitForLocation(p[0], p[1]);
						} else {
							m.waitForLocation(desc.mMapWidth / 2,
									desc.mMapHeight / 2);
						}

					} else {
						m.waitForLocation(desc.mMapWidth / 2,
								desc.mMapHeight / 2);
					}

					mMapBg.setEnabledAnimation(false);
					mMapBg.setEnabled(false);
					mClosed = false;
					setScale(dscale);
				} else {
					mMapBg.setEnabledAnimation(false);
					mMapBg.setEnabled(false);
					m.waitForLocation(0, 0);
					mClosed = false;
				}
				updateMapDescriptor(mDesc);
				mMap.mOpenMapMode = false;
				repaint();
				
				// Location updates and further opens are allowed again before the zoom menu and
				// elevation map are set up.
				mNoLocUpdate = false;
				lockOpen(false);
				unlocked = true;
				if (!internal) {
					mMapBg.initAnimation();
					getCurrentMapScales();
				}
				if (mapAtlas != null) {
					// The GUI zoom menu counts the other way round: an atlas of 5 maps at index 1
					// gives menu index 3.
					mGui.setMenuZoomIdx(mapAtlas.size()
							- mapAtlas.getCurrentMapIdx() - 1);
					mGui.setMap(this, internal);
				}

				// The elevation map is looked up once, from the first map MapAtlas.getMaps(131)
				// returns, and kept for later maps.
				if (mElevation == null) {
					MapDescriptorBase[] em = MapAtlas
							.getMaps(131);

					if (em != null && em.length > 0
							&& em[0].getMapDescriptor() != null) {
						mElevation = new ElevationMap(em[0].getMapDescriptor());
					}
				}
				ret = true;
			} else {
				if (point != null && desc.containsLocation(point)) {
					mPoiDisplay.initAnchor();
					mMap.setLocation(point);
					mCurrentPoint = point;
				}
				mMapBg.setEnabled(false);
				mMapBg.setEnabledAnimation(false);
				lockOpen(false);
				unlocked = true;
				ret = false;
			}
			} finally {
				if (!unlocked) {
					mNoLocUpdate = false;
					lockOpen(false);
				}
			}
		}
		return ret;
	}

	/**
	 * Re-applies the track to the new descriptor with the track pane turned off meanwhile, then
	 * restores its enabled state. Trace and POI panes get the descriptor too. A first waypoint
	 * with meta text Zielpunkt that lies on the map becomes the airway target.
	 */
	private void updateMapDescriptor(MapDescriptor md) {
		mDesc = md;
		if(mTrack != null && mTrack.getTrack() != null) {
			boolean e =mTrack.isEnabled();
			mTrack.setEnabled(false);
			setTrackInternal(mTrack.getTrack(), true, false);
			mTrack.setEnabled(e);			
		}
		if(mTrackDisplay != null)
			mTrackDisplay.updateMapDescriptor(md);
		if(mPoiDisplay != null)
			mPoiDisplay.updateMapDescriptor(md);
		// set arrow if exists
		if(mTrack != null && mTrack.mTrack != null) {
			// If the current map contains a navigation target point, mark
			// its position on the map.
			TrackPoint tp = mTrack.mTrack.getWayPoint(0);			
			if (tp != null && md.containsLocation(tp) && tp.getMetaInfoText().equalsIgnoreCase("Zielpunkt")) {
				setAirway(tp, true);
			}
		}
		
		mPoiDisplay.initAnchor();
		
	}

	/**
	 * Timer task that repeats a key or gesture action while held. Key 8 or a zero period runs once
	 * after the delay; other keys repeat every period ms. mRun records that the task has fired at
	 * least once, which stopKeyTask reports to the release handlers.
	 */
	private class KeyTask extends TimerTask {
		int mKey;
		boolean mRun;
		boolean mKeyboard;

		public KeyTask(int key, int delay, int period, boolean keyboard) {
			init(key, delay, period);
			mKeyboard = keyboard;
		}

		public KeyTask(int key, int delay, int period) {
			init(key, delay, period);

		}

		private void init(int key, int delay, int period) {
			mKey = key;
			if (key != 8 && period != 0) {
				mKeyTimer.schedule(this, delay, period);
			} else {
				mKeyTimer.schedule(this, delay);
			}
		}

		@Override
		public void run() {
			mRun = true;
			// Key 8 switches the reticle on when it is off and the application has GPS; it never
			// switches it off.
			if (mKey == 8) {
				if (!mReticleController.isReticleEnabled()
						&& Application.getInstance().hasGPS()) {
					enableReticle(true);
				}
			} else {
				// Any other key first switches the reticle off. Only tasks started from the
				// keyboard move the map, and only when it is open, not loading and not animating.
				if (mReticleController.isReticleEnabled()) {
					enableReticle(false);
				} else {
					if (mKeyboard && !mClosed && !mMap.isLoading()
							&& !isAnimationRunning()) {
						mMap.keyAction(mKey, -1, 12);
					}
				}
			}

		}

	}

	@Override
	public void close() {
		close(true);
	}

	@Override
	public void close(boolean closeTrackE) {
		close(false, closeTrackE);
		if (mKeyTask != null) {
			mKeyTask.cancel();
			mKeyTask = null;
		}
		mNoLocUpdate = false;
	}

	/**
	 * Marks the layer closed, then waits up to 40 times 100 ms for a running location update to
	 * end. If the wait runs out, the counter is forced to 0 and an error is logged. An internal
	 * close keeps descriptor base, background and map state for the reopen that follows.
	 */
	public synchronized void close(boolean internal, boolean closeTrackE) {
		mClosed = true;
		mNextMap.mMaps = null;
		int wait = 40;
		while (mThCounter > 0 && wait-- > 0) {
			try {
				this.wait(100);
			} catch (InterruptedException ex) {
			}
		}
		if (wait <= 0) {
			mThCounter = 0;
			Log.logErrorNoUi("MapCanvas sync. Error!");
		}

		if (mMap != null) {
			mMap.clear();
		}

		mDesc = null;

		mReticleController.onCloseMap(internal);

		if (!internal) {
			mValidDataExists = false;
			mMapBg.setLogo(null, null);
			mMapBg.setMapInfo(true);
			mMapBg.setEnabled(true);
			if (mMap != null) {
				mMap.setEnabled(false);
			}

			if (closeTrackE && mTrack != null) {
				mTrack.setEnabled(false);
			}

			mDescBase = null;
			FileDB.clear();
		}
	}

	public boolean openPerspective() {
		return false;
	}

	public boolean closePerspective() {
		return false;
	}

	/**
	 * Repaints and flushes pending paints at once; a call made while this one runs is skipped.
	 */
	private void immediatelyRepaint() {

		if (!exit) {
			exit = true;
			repaint();
			serviceRepaints();
			exit = false;
		}
	}

	/**
	 * Mode 0 turns the recorded trace off, mode 1 shows it only when no track is loaded, mode 2
	 * shows it. A missing or unreadable property or any other value leaves it on.
	 */
	private void configureTrackDisplay() {
		boolean spur_enabled = true;
		try {
			int spur_mode = PropertyManagerMe.getInstance().getPropertyInt(
					"auto track mode");
			switch (spur_mode) {
			case 0:
				spur_enabled = false;
				break;
			case 1:
				spur_enabled = mTrack != null && mTrack.getTrack() != null ? false : true;
				break;
			case 2:
				spur_enabled = true;
				break;
			}
		} catch (Exception e) {
			// IGNORE ...
		}
		mTrackDisplay.setEnabled(spur_enabled);
	}

	/**
	 * @param internal
	 *            aufruf nur von intern, ohne das tracle verlassen wird
	 */
	protected void setTrackInternal(final Track track, final boolean internal,
			final boolean editable) {
		// Does nothing before the first map exists. When closed, only a null track is applied, and
		// the pane is turned off.
		if (mMap != null) {

			if (mClosed) {
				if (track == null && mTrack != null) {
					mTrack.setTrack(track);
					mTrack.setEnabled(false);
				}
				return;
			}
			// Blocks new location updates and waits up to 4 s for a running one, so the track is
			// not swapped in the middle of an update.
			mNoLocUpdate = true;
			synchronized (this) {
				int wait = 40;
				while (mThCounter > 0 && wait-- > 0) {
					try {
						this.wait(100);
					} catch (InterruptedException ex) {
					}
				}
				if (wait <= 0) {
					mThCounter = 0;
					Log.logErrorNoUi("MapCanvas sync. Error!");
				}
			}
			if(mDesc!= null && track!= null) {
				track.setMapDescriptor(mDesc);
			}
			// When the pane does not take the track, an edit or selection started from outside is
			// ended and orientation is reset if the reticle is off.
			if (!mTrack.setTrack(track)) {
				if (!internal
						&& (mTrack.isEditable() || mTrack.isSelectable())) {
					mTrack.setEnabled(false);
					if (!mReticleController.isReticleEnabled()) {
						Compass.setOrientation(0);
					}
				}
				mTrack.setEditable(false);
			} else {
				// The UI switch to the new track runs through Executor and only when each point of
				// the track lies on the current map. An internal call only refreshes the anchor
				// and repaints.
				if (mDesc != null && track != null
						&& track.getTrackPointCount() > 0
						&& mDesc.containsLocation(track.getTrackPoints())) {
					Executor.exec(new Runnable() {
						@Override
						public void run() {
							if (!internal) {
								mGui.setSatelliteEnabled(false);
								mReticleController.onTrackOpened();
								mTrack.setSelectable(false);
								String info = track.getTrackPoint(0)
										.getMetaInfoItem(0);
								if (editable) {
									mTrack.setEditable(true);
								} else {

									// A single point with meta info becomes selectable; other
									// tracks reset orientation when the reticle is off.
									if (track.isSinglePoint() && info != null) {
										mTrack.setSelectable(true);
									} else {
										if (!mReticleController.isReticleEnabled()) {
											Compass.setOrientation(0);
										}
									}
								}
								mTrack.setEnabled(true);
							}
							mTrack.initAnchor();
							repaint();
						}
					});

				}

			}
			// A single-point track makes the first entry the current POI navigation point.
			if (track != null && track.isSinglePoint()) {
				mPoiDisplay.mCurrentNaviPointIdx = 0;
			}
			Application.getInstance().getPois().enforceReloadPois();
			mNoLocUpdate = false;
			configureTrackDisplay();
		}
	}

	public boolean hasErrDistance() {
		return mTrack != null ? mTrack.hasErrDistance() : false;
	}

	public int getId() {
		return 0;
	}

	/**
	 * Set when a drag went far enough or the reticle was just switched on; the next single release
	 * then skips tap handling.
	 */
	private boolean mIngnorReleased;
	/**
	 * Set by two-finger events so that the release that follows does not switch the reticle off.
	 */
	private boolean mIngnorReleased2;
	protected boolean mDuringOpen = false;
	private boolean mClosed = true;
	/**
	 * Number of location updates running; at most one, see locationUpdated.
	 */
	private int mThCounter = 0;
	private int[] mXYPos = new int[2];
	protected KeyTask mKeyTask;

	@Override
	public void initSize() {
		super.initSize();
		int w = getWidth();
		int h = getHeight();
		// When only the height shrank at the same width, the larger stored height is kept.
		if (w == MapComponentAdapter.mWidth && h < MapComponentAdapter.mHeight) {
			h = MapComponentAdapter.mHeight;
		}
		mMapBg.initSize(w, h);

		if (mMap != null && !mClosed) {
			try {
				// A map that rejects the new display size is closed, a message is shown and the
				// exception is passed on to the caller.
				mMap.initSize(w, h);
			} catch (IllegalArgumentException ex) {
				close();
				AlertBox.showInfoExit("Display",
						"Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
				throw ex;
			}
		} else {
			MapComponentAdapter.init(w, h, null);
		}
		
		repaint();

	}

	private boolean mInSetLocationAnimation;
	private int mPreOrientationMode;

	/**
	 * Scrolls the map to dest in 600 ms along a cosine curve; a call made while a move animation
	 * runs is ignored. The distance is divided by the digital scale: from x 100 to 300 at scale 2,
	 * halfway gives 100 + 200 / 2 * 0.5 = 150.
	 */
	public void setLocationAnimated(int dest_x, int dest_y) {
		if (!mInSetLocationAnimation) {
			mInSetLocationAnimation = true;
			final int px = mMap.getXLocation();
			final int py = mMap.getYLocation();
			final int s = getScale();
			final Map m = mMap;
			final MapDescriptor desc = mDesc;

			mPoiDisplay.setEnabledAnchor(false);

			Animation animation = new Animation(0, 0, 0, 0, 40, 600, 2, true) {
				@Override
				public void draw(Graphics g)
						throws Exception {
					double prog = this.getProgressCos();
					int cur_x = (int) (((dest_x - px) / s) * prog) + px;
					int cur_y = (int) (((dest_y - py) / s) * prog) + py;

					// The animation stops when another map was opened or the layer closed in the
					// meantime.
					if (desc == mDesc && !mClosed) {
						m.setLocation(cur_x, cur_y);
					} else {
						stopRendering();
					}

					MapLayer2DBase.this.This.onPaint(g);
				}

				@Override
				public Runnable release() {

					// The flag and the POI anchor are restored when the animation ends, however it
					// ended.
					Runnable r = super.release();
					mInSetLocationAnimation = false;
					mPoiDisplay.setEnabledAnchor(true);
					return r;
				}
			};
			setAnimation(animation);
		}
	}

	/**
	 * Angle used while a rotation animation runs; -1 when none runs.
	 */
	private float mRotation = -1;
	/** invalid rotation is = 0. */
	private int mCurRotation;
	private int mOrientation = 0;
	/**
	 * Track heading for the reticle rotation, or -1 when there is none.
	 */
	private int mTrackAngle = -1;

	private boolean mRotateIsRunning;

	private boolean mFilterBitmap;

	/**
	 * Animates the map rotation from start to end degrees in 2D.
	 */
	public void rotateAnimated(final float start, final float end,
			final int endRotation) {
		if (!mRotateIsRunning) {
			mRotateIsRunning = true;
			final long mStartTime = Animation.time();

			final float min = Compass.minRotAngle((int) start, (int) end);
			Animation animation = new Animation(0, 0, 0, 0, 30, 600, 2, true) {
				@Override
				public void draw(Graphics g) throws Exception {
					final float i = this.getAccelerateDecelerateInterpolator((Animation
							.time() - mStartTime) / 600f);
					if (v > i) {
						mRotation = -1;
						mCurRotation = endRotation;
						this.stopRendering();
					} else {
						mRotation = start + min * i;
						// Negative angles wrap into 0 to 360: -30 becomes 330.
						if (mRotation < 0) {
							mRotation = 360 + mRotation;
						}
					}
					v = i;
					MapLayer2DBase.this.This.onPaint(g);
				}

				float v = -1;

				@Override
				public Runnable release() {
					mRotation = -1;
					mCurRotation = endRotation;
					mRotateIsRunning = false;
					return super.release();
				}
			};
			setAnimation(animation);
		}
	}

	/**
	 * Fling after a fast drag: moves along the drag line against the drag direction, so the
	 * content follows the finger. The faster axis gives the speed: 0.4 times the velocity, capped
	 * at 2, divided by the map scale; velocity 3 at scale 2 gives 0.6.
	 */
	public void moveAnimated(final float dx, final float dy, float xs, float ys) {

		if (!mInSetLocationAnimation) {
			mInSetLocationAnimation = true;
			mPoiDisplay.setEnabledAnchor(false);

			final boolean xx = dx * dx > dy * dy;
			float vel = xx ? xs : ys;
			float speed;
			if (vel * .4f > 2) {
				speed = 2f / mMap.getScale();
			} else {
				speed = .4f * vel / mMap.getScale();
			}
			final int px = mMap.getXLocation();
			final int py = mMap.getYLocation();

			final long mStartTime = Animation.time() - 30;
			int l = GuiMaster.This.getMaxSize();
			// On screens larger than 600 px the travel is half the largest screen size, otherwise
			// the whole size.
			final int pixDelta = l > 600 ? GuiMaster.This.getMaxSize() / 2
					: GuiMaster.This.getMaxSize();
			final MapDescriptor desc = mDesc;
			final float acc = 0.002f;

			Animation animation = new Animation(0, 0, 0, 0, 20, 600, 2, true) {
				@Override
				public void draw(Graphics g) throws Exception {

					final float t = Animation.time() - mStartTime;
					final float i = getAccelerationInterpolation(t / 600f);            
					float d;
					// While the interpolation gives a value, it sets the distance; a negative
					// value falls back to uniform deceleration with acc 0.002.
					if (i >= 0) {
						d = speed * pixDelta * i;
					} else {
						d = speed * t - acc * (t * t / 2f);
					}

					// The fling ends when the distance stops growing, the map changed or the layer
					// closed.
					if (d < v || desc != mDesc || mClosed) {
						stopRendering();
					} else {
						v = d;
						if (xx) {
							// The distance runs along the main axis and the other axis follows the
							// slope: dx 100, dy 50, d 30 moves the location from (px, py) to (px -
							// 30, py - 15).
							float k = dy / dx;
							float x = d;
							float y = k * x;
							if (dx > 0) {
								mMap.setLocation((int) -x + px, (int) -y + py, false);
							} else {
								mMap.setLocation((int) x + px, (int) y + py, false);
							}
						} else {
							float k = dx / dy;
							float y = d;
							float x = k * y;
							if (dy > 0) {
								mMap.setLocation((int) -x + px, (int) -y + py, false);
							} else {
								mMap.setLocation((int) x + px, (int) y + py, false);
							}
						}

					}
					MapLayer2DBase.this.This.onPaint(g);

				}

				float v;

				@Override
				public Runnable release() {
					Runnable r = super.release();
					mInSetLocationAnimation = false;
					mPoiDisplay.setEnabledAnchor(true);
					return r;
				}

			};
			setAnimation(animation);
		}
	}

	/**
	 * True when both axis distances are below threshold, a square test rather than a circle.
	 */
	private boolean checkPointerDistance(int last_posX, int last_posY,
			int x, int y, int threshold) {
		return Math.abs(last_posX - x) < threshold
		&& Math.abs(last_posY - y) < threshold;
	}

	@Override
	public boolean pointerGesture(int gesture) {
		// Gestures start a key task after 750 ms, repeating every 25 ms; without the keyboard flag
		// it can only switch the reticle, so gestures never move the map.
		if (!mClosed && !mTrack.isEditable() && !mTrack.isSelectable()) {
			startKeyTask(gesture, 750);
			return true;
		}
		return false;
	}
	
	@Override
	public void pointerPressedGuiLayer(int x, int y) {
		mReticleController.onPointerPressed(x, y);
	}
	
	@Override
	public boolean pointerPressed(int x, int y) {
		// A press ends a running scroll animation and clears the two-finger and rotation flags;
		// the press reaches the track only when the map takes it and the track is editable.
		if (!mClosed) {
			if (mInSetLocationAnimation) {
				stopAnimation();
			}
			mIngnorReleased2 = false;
			mInSetLocationAnimation = false;
			mRotateIsRunning = false;
			
			if (mRect.isEnabled()) {
				mRect.pointerPressed(x, y);
			}
			if (mMap.pointerPressed(x, y)) {
				if (mTrack.isEnabled()) {
					if (mTrack.isEditable()) {
						mTrack.pointerPressed(x, y);
					}
				}
				return true;
			}

		}

		return false;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		if (mClosed) {
			return false;
		}

		// Every release while open updates the info pane position and re-enables the POI anchor;
		// stoped tells whether a long-press key task had fired.
		mGui.setInfoPaneLocation(getLocation());
		mPoiDisplay.setEnabledAnchor(true);
		boolean stoped = stopKeyTask();

		if (mRect.isEnabled()) {
			if (mRect.pointerReleased(x, y)) {
				repaint();
				return true;
			}
		}
		// With the reticle on, or when no long press fired and no far drag happened, the release
		// is handled as a tap or as the end of a drag.
		if (mReticleController.isReticleEnabled() || !(stoped || mIngnorReleased)) {

			if (mTrack.isEnabled() && mTrack.isEditable()) {
				mTrack.pointerReleased(x, y);
				repaint();
				return true;
			}
			// A release within 40 px of the press is a tap. Its point is turned into the unrotated
			// map frame for orientations 3, 5 and 6: under orientation 3 on 240x320, (10, 20)
			// becomes (230, 300).
			if ((checkPointerDistance(mCanvas.mLastPointerPressedLocationX, mCanvas.mLastPointerPressedLocationY,
					x, y, 40))) {
				int oldX = x;
				switch (Compass.getOrientation()) {
				case 3:
					x = MapComponentAdapter.mWidth - x;
					y = MapComponentAdapter.mHeight - y;
					break;
				case 5:
					x = MapComponentAdapter.mHeight - y;
					y = oldX;
					break;
				case 6:
					x = y;
					y = MapComponentAdapter.mWidth - oldX;
				}
				if (mPoiDisplay.isWaypointSelectedAndClicked(x, y)) {
					mPoiDisplay.requestShowWaypoint();
				} else {
					// A tap that misses the selected waypoint does nothing more.
					if (mReticleController.isReticleEnabled() || mDesc == null)
						return true; // nix machen.

					if (Compass.getOrientation() == 0) {

					}

				}
				return true;
			} else {
				// The end of a real drag with the reticle on switches it off and saves the
				// orientation mode, which updateReticleDependentStates restores when the reticle
				// comes back.
				if (mReticleController.isReticleEnabled() && !mIngnorReleased2) {
					mPreOrientationMode = Compass.mOrientationMode;
					enableReticle(false);
				} else {
					mMap.pointerReleased(x, y);
				}
				mLastReleasedLocation[0] = x;
				mLastReleasedLocation[1] = y;
				return false;
			}
		} else {

			// After a long press or a far drag the release is consumed; a fast drag with
			// orientation 0 and no fired key task starts a fling.
			mIngnorReleased = false;
			if (!stoped && mMap != null
					&& Compass.getOrientation() == 0) {

				float xs = Math.abs(pointerXSpeed());
				float ys = Math.abs(pointerYSpeed());
				if (xs > .1f || ys > .1f) {
					float dx = x - mCanvas.mLastPointerPressedLocationX;
					float dy = y - mCanvas.mLastPointerPressedLocationY;

					moveAnimated(dx, dy, xs, ys);

				}
			}

			return true;
		}
	}

	@Override
	public boolean pointerPressed(int x1, int y1, int x2, int y2) {
		if (mClosed) {
			return false;
		}
		// Overlays are switched off while the snapshot for the pinch animation is taken, and
		// restored to their previous states afterwards, also when the animation setup throws.
		mIngnorReleased2 = true;
		boolean p = mPoiDisplay.mEnabled;
		boolean t = mTrack.mEnabled;
		boolean d = mTrackDisplay.mEnabled;
		mPoiDisplay.mEnabled = false;
		mTrack.mEnabled = false;
		mTrackDisplay.mEnabled = false;

		if (mMapBg != null) {
			if (mMapBg.hasPointerDiv(x1, y1, x2, y2) && !mMapBg.isEnabled()) {
				Image mapBgImg = null;

				// The snapshot is rotated like the view only when the reticle is on and the map
				// has a rotation.
				boolean hasCurRotation = mCurRotation != 0
						&& mCurRotation != 360;
				int rotation = 0;
				if (mReticleController.isReticleEnabled() && hasCurRotation) {
					rotation = Compass
							.getRotationAngle(30, mCurRotation, mTrackAngle);
				}

				mapBgImg = mMap.getTmpImage(1, rotation, false,
						mMapBg.mAnimation.mImg, false);

				if (mMapBg != null) {
					try {

						mMapBg.mHasAnimation = true;
						mMapBg.setCallback(mBgDelay);
						float[] sc = getCurrentMapScales();
						mMapBg.mPreScale = getScale();
						mMapBg.mMapIdx = getCurrentMapIdx();
						mMapBg.setAnimation(mapBgImg, sc);
						mMapBg.setEnabled(true);
						mMapBg.pointerPressed(x1, y1, x2, y2);
					} catch (Exception ex) {
						Log.logError("Fehler ", ex);
					}

				}
			}
		}
		mPoiDisplay.mEnabled = p;
		mTrack.mEnabled = t;
		mTrackDisplay.mEnabled = d;
		return true;
	}

	@Override
	public boolean pointerReleased(int x1, int y1, int x2, int y2) {
		stopKeyTask();
		mIngnorReleased2 = true;
		// Ending a pinch opens the zoom index the background animation chose.
		if (mMapBg.isEnabled()) {
			mMapBg.pointerReleased(x1, y1, x2, y2);
			openZoom(mMapBg.mMapIdx);
		}

		return true;
	}

	@Override
	public boolean pointerDragged(int x1, int y1, int x2, int y2) {
		if (mClosed) {
			return false;
		}
		mIngnorReleased2 = true;
		mMapBg.pointerDragged(x1, y1, x2, y2);

		return true;
	}

	@Override
	public boolean pointerDragged(int x, int y) {
		if (!mClosed) {
			if (mReticleController.isReticleEnabled()) {
				return false;
			}

			mPoiDisplay.setEnabledAnchor(false);
			mMap.pointerDragged(x, y);
			if (mTrack.isEnabled() && mTrack.isEditable()) {
				mTrack.pointerDragged(x, y);
			} else {
				// A drag farther than 2500 by MathUtil.calcDis from the press cancels a pending
				// long press and marks the release to be ignored.
				if (2500  < MathUtil.calcDis(mCanvas.mLastPointerPressedLocationX,
								mCanvas.mLastPointerPressedLocationY, x, y)) {
					if (mKeyTask != null) {
						stopKeyTask();
					}
					mIngnorReleased = true;
				}

			}
		}

		return false;
	}

	protected void startKeyTask(int key, int delay) {
		startKeyTask(key, delay, 25);
	}

	/**
	 * key task with 25ms 0ms.
	 * 
	 * @param key
	 */
	protected void startKeyTask(int key) {
		if (mPoiDisplay != null) {
			mPoiDisplay.setEnabledAnchor(false);
		}
		if (mKeyTask == null && mKeyTimer != null) {
			mKeyTask = new KeyTask(key, 0, 25, true);
		}
	}

	protected void startKeyTask(int key, int delay, int period) {
		if (mPoiDisplay != null) {
			mPoiDisplay.setEnabledAnchor(false);
		}
		if (mKeyTask == null && mKeyTimer != null) {
			mKeyTask = new KeyTask(key, delay, period);
		}
	}

	/**
	 * 
	 * @return true when a key action was running.
	 */
	protected boolean stopKeyTask() {
		if (mPoiDisplay != null) {
			mPoiDisplay.setEnabledAnchor(true);
		}
		boolean mRun = false;
		if (mKeyTask != null && mKeyTimer != null) {
			mRun = mKeyTask.mRun;
			mKeyTask.cancel();
			mMap.mScrollDirection = false;
			mKeyTask = null;
			repaint();
		}
		return mRun;
	}

	/**
	 * Callback given to the background logo: hides it and repaints, so the map is shown again.
	 */
	Runnable mBgDelay = new Runnable() {
		@Override
		public void run() {
			if (mMapBg.isEnabled()) {
				mMapBg.setEnabled(false);
			}
			repaint();
		}
	};

	/**
	 * Test and set under the monitor: sets the flag and returns the old value, so openMap can tell
	 * that another open is running.
	 */
	protected synchronized boolean lockOpen(boolean flag) {
		boolean ret = mDuringOpen;
		mDuringOpen = flag;
		return ret;
	}

	@Override
	public void enableReticle(boolean f) {
		mReticleController.setEnabledAndUpdateExternalStates(f);
	}

	private boolean requestDownloadTileds(MapAtlas atlas, int curMapIdx,
			Track trk) {
		// Asks MapLoader to fetch tiles along the track for the given atlas index without waiting
		// for them.
		return MapLoader.downloadTrackTiledsAsync(atlas, curMapIdx, trk, true, 3000);
	}

	/**
	 * Moves to the more detailed atlas map. When incCurrentMapIndex(-1) gives false, the same map
	 * is reopened and the digital scale doubles, from 2 to 4 for example; at scale 4 the call does
	 * nothing. Tiles are requested first when the atlas type has bit 8 set.
	 */
	@Override
	public void zoomIn() throws Exception {
		final int scale = getScale();
		if (scale < 4) {
			if (mDescBase instanceof MapAtlas) {
				final MapAtlas atlas = (MapAtlas) mDescBase;
				int curMapIdx = atlas.getCurrentMapIdx();
				ThreadLight cmd = new ThreadLight("Open Zoom Map") {
					@Override
					public void runProtected() throws Exception {
						boolean b = atlas.incCurrentMapIndex(-1);
						boolean setScale = !b;
						openMap(true, atlas.getMapDescriptor(), getLocation(),
								1);
						if (setScale) {
							setScale(scale * 2);
							repaint();
						}
					}
				};

				if (curMapIdx > 0	&& (atlas.mType & 8) != 0) {
					requestDownloadTileds(atlas, curMapIdx - 1, getTrack());
				}
				// The command is run in the calling thread, not started as a thread.
				cmd.run();

			}

		}
	}

	/**
	 * Halves the digital scale first, 4 to 2 to 1, and only at scale 1 moves to the next atlas
	 * index. Atlases without type bit 8 need the zoom permission for that index.
	 */
	@Override
	public void zoomOut() throws Exception {
		if (getScale() > 1) {
			setScale(getScale() / 2);
			repaint();
		} else {
			if (mDescBase instanceof MapAtlas) {
				MapAtlas atlas = (MapAtlas) mDescBase;
				int curMapIdx = atlas.getCurrentMapIdx();
				if ((atlas.mType & 8) != 0) {
					atlas.incCurrentMapIndex(1);
					openMap(true, atlas.getMapDescriptor(), getLocation(), 1);
				} else {
					if (Permissions.getPERMISSION_ZOOM_BIGGER_THAN_TWO(
							curMapIdx + 1, true)) {
						atlas.incCurrentMapIndex(1);
						openMap(true, atlas.getMapDescriptor(), getLocation(),
								1);
					}

				}
			}

		}

	}

	/**
	 * Opens atlas zoom index idx in a background thread. A negative idx means map 0 with digital
	 * scale -idx: -2 gives scale 2; scales of 8 or more, idx -8 or lower, do nothing. A failed
	 * open restores the previous index.
	 */
	@Override
	public void openZoom(final int idx) {

		if (mDescBase instanceof MapAtlas) {
			final MapAtlas atlas = (MapAtlas) mDescBase;
			int curMapIdx = atlas.getCurrentMapIdx();
			ThreadLight cmd = new ThreadLight() {
				@Override
				public void runProtected() throws Exception {
					int scale = 1;
					int selected_map_idx = idx;
					if (selected_map_idx < 0) {
						scale = selected_map_idx * -1;
						selected_map_idx = 0;
					}
					if (scale < 8) {

						setScale(scale);
						if (mDescBase instanceof MapAtlas) {

							MapAtlas atlas = (MapAtlas) mDescBase;
							int curMapIdx = atlas.getCurrentMapIdx();
							try {
								atlas.setCurrentMapIdx(selected_map_idx);
								MapDescriptor newZoomMap = atlas
										.getMapDescriptor();
								openMap(true, newZoomMap, getLocation(), scale);
							} catch (Exception e) {
								Log
										.logError(
												StringHelper
														.replaceVariables(
																"0128 Öffnen der Karte \"@\" aus Atlas fehlgeschlagen!",
																new String[] { "zoom_"
																		+ curMapIdx }),
												e);
								atlas.setCurrentMapIdx(curMapIdx);
							}
						}
					}
				}
			};

			if ((atlas.mType & 8) != 0) {
				if (idx >= 0) {
					requestDownloadTileds(atlas, idx, getTrack());
				}
			} else {
				// Going to a larger index without permission hides the background animation and
				// opens nothing.
				if (curMapIdx < idx
						&& !Permissions.getPERMISSION_ZOOM_BIGGER_THAN_TWO(
								idx, true)) {
					mMapBg.setEnabled(false);
					mMapBg.setEnabledAnimation(false);
					repaint();
					return;
				}
			}
			cmd.start();
		}

	}

	@Override
	public Track getTrack() {
		return mTrack == null ? null : mTrack.mTrack;
	}

	private boolean mUpdateAutoPos = true;

	/**
	 * The recording track is handed to the trace pane only while a map is open; the field is set
	 * in each case.
	 */
	@Override
	public void setTrackRecording(Track track) {
		mCurrentlyRecordingTrack = track;
		if (mDesc != null) {
			if (mTrackDisplay != null) {
				if(track!= null) {
					track.setMapDescriptor(mDesc);
				}
				mTrackDisplay.setTrack(track);
				mTrackDisplay.initAnchor();
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// Paints itself only when the native painter is not a view.
		if (!mPainter.isView()) {
			onPaint(g);
		}
	}

	/**
	 * Draws the map and overlays. With a background shown or animating, only the background is
	 * drawn. Any throwable is logged so painting goes on.
	 */
	@Override
	public void onPaint(Graphics g) {
		try {

			if (!mClosed && mMap != null && !mMapBg.mHasAnimation) {
				if (!mMapBg.isEnabled()) {

					Map m = mMap;
					final int ax = MapComponentAdapter.getXAnchor();
					final int ay = MapComponentAdapter.getYAnchor();
					Compass.getOrientation();
					boolean reticleEnabled = mReticleController.isReticleEnabled();
					int scale = getScale();
					int rotation = 0;
					// A rotation of 0 or 360 counts as none.
					boolean hasCurRotation = mCurRotation != 0
							&& mCurRotation != 360;
					IGraphicsEx gex = null;

					if (g instanceof IGraphicsEx) {
						gex = (IGraphicsEx) g;
					}

					if (reticleEnabled) {

						rotation = Compass.getRotationAngle(30,
								mCurRotation, mTrackAngle);
					} else if (hasCurRotation) {
						rotation = Compass
								.getRotationAngle(30, mCurRotation, 0);
					}

					if (gex != null) {
						
						// Bitmap filtering is on while scaled or at rest in a rotation; turning it
						// off is passed to the graphics only on the change.
						if(scale > 1 || (hasCurRotation && mRotation == -1)){
							mFilterBitmap = true;
							
						} else {
							if(mFilterBitmap) {
								mFilterBitmap = false;
								gex.setFilterBitmap(mFilterBitmap);
							}
						}
						if (Compass.mOrientationMode != 0
								|| hasCurRotation) {
							if (mRotation > -1) {
								gex.setRotationCentered(mRotation);
								Compass.mUseOrientationOffset = false;
							} else {
								// A new target rotation starts an animation from 360 minus the
								// current angle to 360 minus the new one.
								if (mCurRotation != rotation) {
									int startAngle = 360 - mCurRotation;
									int endAngle = 360 - rotation;
									rotateAnimated(startAngle, endAngle,
											rotation);
								}
								if (hasCurRotation) {
									gex.setFilterBitmap(mFilterBitmap);
									gex.setRotationCentered(360
											- mCurRotation);
									Compass.mUseOrientationOffset = false;
								}
							}
						}

						if (scale > 1) {
							gex.setFilterBitmap(mFilterBitmap);
							gex.setScaleCentered(scale);
						}
					}
					
					boolean showPers = GuiMaster.PERSPECTIVE_VIEW
							&& getScale() == 1;
					if (showPers) {
						GraphicsEx.drawPerspectiveOn(g);
					}

					if (!m.draw(g)) {
						if (mMapBg.mAnimation != null) {
							mMapBg.mAnimation.draw(g);
						}

						if (showPers) {
							GraphicsEx.drawPerspectiveOff(g);
						}
					}
					// The map is drawn scaled; scaling by 1/scale afterwards keeps the overlays at
					// their own size.
					if (gex != null && scale > 1) {
						gex.setScaleCentered(1f / scale);
					}

					if (m.hasMapView()) {
						boolean trackPointer = false;
						boolean trackEnabled = mTrack.isEnabled();

						if (trackEnabled) {
							trackPointer = mTrack.draw(g, false, ax, ay);
						}
						if(mTrackDisplay != null && mTrackDisplay.isEnabled()) {
							if(reticleEnabled) {
								mTrackDisplay.draw(g, false, ax, ay);
							}  else {
								mTrackDisplay.drawLastPosition(g, ax, ay);
							}
							
						}
						if (mPoiDisplay != null && mPoiDisplay.isEnabled()) {
							if (!mTrack.isEditable()) {
								mPoiDisplay.draw(g, ax, ay);
							}
						}

						if (trackPointer) {
							mTrack.drawPosition(g);
							if (!mTrack.mInvDirection) {
								// The track angle is turned by 90 degrees for the reticle: 300
								// gives 30.
								mTrackAngle = (mTrack.mAngle + 90) % 360;
							} else {
								mTrackAngle = -1;
							}

							if (mTrack.mHideReticle) {
								reticleEnabled = false;
							}
						} else {
							mTrackAngle = -1;
						}
						if (reticleEnabled) {
							ReticlePane r = mReticlePane;
							if (trackEnabled && trackPointer) {
								r.drawTrackView(g);
							} else {
								r.draw(g);
							}
						}
						if (mTargetPoint != null) {
							// Distance shown with two decimals: 12345 becomes 1234 / 100 = 12.34.
							double d = mTargetPoint.distance(getLocation());
							String str = "Zielpunkt in "
									+ (int) d / 10
											/ 100d
									+ "km";
							mGui.setInfoPaneText(str, 1);
						}
						if (mRect.isEnabled()) {
							mRect.draw(g);
						}
						m.drawBorder(g);
						if (showPers) {
							GraphicsEx.drawPerspectiveOff(g);
						}

						MapComponentAdapter.mIsShown = true;
					} else {
						if (showPers) {
							GraphicsEx.drawPerspectiveOff(g);
						}
						
					}
				} else {
					mMapBg.draw(g);
					mMapBg.setCallback(mBgDelay);
				}
			} else {
				mMapBg.draw(g);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.logErrorNoUi("0061 Map paint failed!", e);
		}
	}

	protected Coordinate mTargetPoint;
	protected MapRectangle mRect;
	protected Coordinate mCurrentPoint;

	@Override
	public boolean showWP() {
		return mPoiDisplay != null && mPoiDisplay.isEnabled() ? mPoiDisplay
				.requestShowWaypoint() : false;
	}

	@Override
	public boolean keyRepeated(int keyCode) {
		// Game actions 1, 2, 5 and 6 start a repeating keyboard task that moves the map; other
		// keys do nothing here.
		final int k = getGameAction(keyCode);
		switch (k) {
		case 1:
		case 2:
			startKeyTask(k);
			break;
		case 5:
		case 6:
			startKeyTask(k);
			break;
		}
		return true;
	}

	@Override
	public boolean keyReleased(int keyCode) {
		stopKeyTask();
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode) {
		boolean z = true;
		if (mMap == null) {
			return false;
		}

		// Keys are ignored, returning true, while the map loads or an open runs. Key 8 edits the
		// track or shows a waypoint; other keys go to the map, and a result of -1 reports the key
		// as not handled.
		if (!mMap.isLoading() && !mDuringOpen) {
			int key = getGameAction(keyCode);
			mReticleController.onKeyPressed(key, keyCode);
			if (key == 8) {
				if (isTrackEditable()) {
					mTrack.keyAction(key, keyCode);
				} else {
					z = showWP();
				}

			} else {
				int id = mMap.keyAction(key, keyCode);
				if (id > 0) {
					mGui.setInfoPaneLocation(getLocation());
				}
				z = id > -1;
			}
		}

		return z;
	}

	@Override
	public int getScale() {
		return mMap != null ? mMap.getScale() : 1;
	}

	/**
	 * Passes the digital scale to the GUI, the map and each overlay. Precondition: openMap has
	 * created the map and panes.
	 */
	@Override
	public void setScale(int scale) {
		mGui.setScale(scale);
		mMap.setScale(scale);
		mTrack.setScale(scale);
		mTrackDisplay.setScale(scale);
		mPoiDisplay.setScale(scale);
		mReticleController.onSetScale(scale);
		mRect.setScale(scale);
	}

	@Override
	public int getLayerZPosition() {
		return 1;
	}

	@Override
	public String toString() {
		return "MapLayer2D";
	}

	@Override
	public int getCurrentTrackPointIdx() {
		return mTrack != null ? mTrack.getCurrentIdx() : -1;
	}

	/**
	 * Closes the view if open and cancels the key timer; after that no key task can be scheduled
	 * on this layer.
	 */
	@Override
	public void finalizes() {
		if (!mClosed) {
			mClosed = true;
			close();
			repaint();
		}

		if (mKeyTimer != null) {
			mKeyTimer.cancel();
			mKeyTask = null;
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		finalizes();
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public void setTrackEditable(boolean e) {
	}

	@Override
	public int getMode(int m) {
		return 0;
	}

	@Override
	public void setMode(int m, int val) {

	}

	/**
	 * Removing the target also clears its distance text; a null point sets the airway to pixel 0,
	 * 0.
	 */
	@Override
	public void setAirway(TrackPoint tp, boolean a) {
		if (tp == null && mTargetPoint != null) {
			mTargetPoint = null;
			// the distance to the destination goes with it
			mGui.setInfoPaneText(null, 1);
		}
		mTargetPoint = tp;
		if (tp == null) {
			setAirway(0, 0, a);
		} else {
			setAirway(tp.mPixelPosX, tp.mPixelPosY, a);
		}
	}

	@Override
	public boolean isReticleEnabled() {
		return mReticleController != null ? mReticleController.isReticleEnabled() : false;
	}

	@Override
	public void setAirway(int x, int y, boolean a) {
		if (mMap != null) {
			mMap.setAirway(x, y, a);
		}
	}

	@Override
	public void editTrack(Track track) {
		setTrackInternal(track, false, true);
	}

	@Override
	public void setTrack(Track track) {
		setTrackInternal(track, false, false);
	}

	@Override
	public boolean isTrackEditable() {
		return mTrack != null && mTrack.isEditable();
	}

	/**
	 * Saving runs in a background thread and only for an editable track with a name. Points of a
	 * hand-made track get their altitude from the elevation map first, 0 without one. Editing ends
	 * right away, whether saved or not.
	 */
	@Override
	public void saveTrack(boolean save) {
		if (mTrack != null) {
			if (save) {
				if (mTrack.isEditable()) {
					new ThreadLight("") {
						@Override
						public void runProtected() throws Exception {

							Track t = mTrack.getTrack();
							String name = t.getName();
							if (name != null) {
								mTrack.resetStartEndInfo();
								if (t.mHandMade) {
									VectorNS v = t.getTrackPoints();
									int size = v.size();
									for (int i = 0; i < size; i++) {
										Coordinate c = (Coordinate) v
												.elementAt(i);
										c.setAltitude(getAltitude(c));
									}
								}
								t.save(4);
								mTrack.setStartEndInfo();
							}

						}
					}.start();
				}
			}
			mTrack.setEditable(false);
			mTrack.clearPointer();
			mTrack.setCurrentIdx(0);
			if (mTrack.getTrack() != null) {
				mTrack.getTrack().initStartEndSegment();
			}

			Application.getInstance().getPois().enforceReloadPois();
		}
	}

	@Override
	public int getCurrentMapIdx() {
		return (mDescBase instanceof MapAtlas) ? ((MapAtlas) mDescBase)
				.getCurrentMapIdx() : 0;
	}

	@Override
	public MapDescriptor getOpenedMapZoom() {
		return mDesc;
	}

	@Override
	public MapDescriptorBase getOpenedMap() {
		return mDescBase;
	}

	/**
	 * The default is stored as the string true or false, depending on PhoneInfo.isVendor(9). The
	 * callback is called once so the reticle controller starts with the stored value.
	 */
	private void initProperties() throws Exception {
		String initVal = "" + !PhoneInfo.isVendor(9);

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_GPS_AUTOPOS_MODE,
				initVal,
				new PropertyTypeInfo(
						PropertyTypeInfo.GRP_MAP,
						PropertyTypeInfo.TYPE_BOOLEAN,
						PropertyTypeInfo.FLAG_NO_DELETE, "Auto-Position",
						"Wenn aktiv, wird nach einer 16s ohne Benutzer-Interkation das Fadenkreuz aktiviert und die Karte mit der aktuellen Position mitgeführt.",
						PropertyTypeInfo.NoValidator,
						this));
		propertyChanged(PROPERTY_GPS_AUTOPOS_MODE);
	}

	/**
	 * Property hat sich geändert, callback
	 */
	@Override
	public void propertyChanged(String property) throws Exception {
		if (property.equals(PROPERTY_GPS_AUTOPOS_MODE)) {
			mUpdateAutoPos = PropertyManagerMe.getInstance().getPropertyBool(
					PROPERTY_GPS_AUTOPOS_MODE);
		}
		mReticleController.configure(mUpdateAutoPos);
	}

	/**
	 * Connects the reticle controller to the reticle pane, the compass, the GPS provider and this
	 * layer. Enabling with updateOthers also updates the GUI and compass states.
	 */
	private ReticlePaneStateController createReticlePaneStateController() {
		return new ReticlePaneStateController() {
			@Override
			protected boolean externalIsReticleEnabled() {
				return mReticlePane.isEnabled();
			}

			@Override
			protected void externalSetReticleEnabled(boolean newState,
					boolean updateOthers) {
				boolean previousState = externalIsReticleEnabled();
				mReticlePane.setEnabled(newState);
				if (updateOthers) {
					updateReticleDependentStates(previousState, newState);
				}
			}

			@Override
			protected void externalSetReticleScale(int scale) {
				mReticlePane.setScale(scale);
			}

			@Override
			protected void externalSetReticleNavStyle(boolean f) {
				mReticlePane.setNavStyle(f);
			}
			
			@Override
			protected void externalSignalGspAvailable() {
				GraphicsEx.click();
			}

			@Override
			protected boolean externalIsMapRotating() {
				return Compass.shouldRotateMap();
			}

			@Override
			protected void externalSetMapRotating(boolean f) {
				// Turning map rotation on moves the position flag from 2 to 64.
				Compass.setShouldRotateMap(f);
				if (f) {
					GuiLayer.mPos.clearFlag(2);
					GuiLayer.mPos.setFlag(64);
				}
			}

			@Override
			protected void externalAddGpsTimer(GpsTimer timer) {
				Application.getInstance().getProvider().addGpsTimer(timer);
			}
			
			@Override
			protected void externalRemoveGpsTimer(GpsTimer timer) {
				Application.getInstance().getProvider().removeGpsTimer(timer);
			}

			@Override
			protected boolean externalHasValidLocation() {
				return MapLayer2DBase.this.hasValidLocation();
			}

			@Override
			protected boolean externalIsMapLayerVisible() {
				return MapLayer2DBase.this.isVisible();
			}
		};

	}

	/**
	 * Dient zur korrekten Aktualisierung der vom Reticle abhängigen externen
	 * Datenstrukturen.
	 * 
	 */
	private void updateReticleDependentStates(boolean previousState,
			boolean newState) {
		if (mClosed) {
			return;
		}
		
		if (previousState && !newState) {
			GuiLayer.mPos.clearFlag(2);
			GuiLayer.mPos.clearFlag(64);
			Compass.setGeomagnetic(false);
			mGui.setSatelliteEnabled(false);
			mTrack.setCurrentIdx(0);
			mMap.initAnchor();
			mGui.repaint();
		}
		if (!previousState) {
			mGui.setSatelliteEnabled(newState);
			if (newState) {
				boolean en = GuiLayer.mPos.getFlag(2);
				boolean en2 = GuiLayer.mPos.getFlag(64);

				if (mPreOrientationMode == 1) {
					Compass.setGeomagnetic(true);
					Compass.mOrientationMode = mPreOrientationMode;
					mPreOrientationMode = 0;
					GuiLayer.mPos.clearFlag(2);
					GuiLayer.mPos.setFlag(64);
				} else {
					if (!en && !en2) { // damit manuell the auswahl nicht
										// umscheltet!
						GuiLayer.mPos.setFlag(2);
					}
				}
				LocationProvider.fireLocation();
				mGui.repaint();
			}

			mIngnorReleased = true;
		}
		mTrack.setSelectable(false);
	}
}
