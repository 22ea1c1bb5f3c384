/*
 * Shows a list of statistic rows for the opened and recording tracks, plus an optional altitude
 * graph and a navigation button. updateFields rebuilds the rows from the bottom up by moving mPosY
 * upward for each added item. onLocationChanged then writes values that the shared TrackStatistic
 * computes into the row references kept as fields. showDisplayable does a first rebuild before the
 * dialog appears. On non-touch devices, location updates then refresh the values, and hide
 * unregisters the listener. Pointer events go to the rows first and fall back to the list.
 */
package fendelor.plugins.TrackStatistic;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import onyx.services.ServiceManager;

import fendelor.apps.common.IMenuCallback;
import fendelor.gui.AlertBox;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.gui.WmList;
import fendelor.gui.WmRenderObject;
import fendelor.gui.WmRenderObjectCollection;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.map.GuiLayer;
import fendelor.track.Track;
import fendelor.track.TrackInfo;
import fendelor.track.TrackInfoBuilder;
import fendelor.track.TrackPoint;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;

class TrackInformationDialog extends WmList implements CommandListener, ILocationListener, IMenuCallback {
	private Command mBackCommand = GuiMaster.BACK_CMD;

	private Command mGraphCommand = new Command("Höhenver.", Command.OK, 2);

	private WmRenderObjectCollection mItems = new WmRenderObjectCollection();

	private TrackInfoItem mTime;

	private TrackInfoItem mTrackLength;

	private TrackInfoItem mTrackHeightmeters;

	private TrackInfoItem mRecordingTrackLengthHeight;

	private TrackInfoItem mSpeed;

	private TrackGraphItem mGraph;

	private TrackInfoItem mDuration;

	/**
	 * Top edge of the next free slot. removeAll sets it to the top of the bottom bar, and each
	 * added item moves it up by the item's height plus a 2-pixel gap.
	 */
	private int mPosY;

	private TrackStatistic mInfo;

	/**
	 * When true, only the opened-track rows are built, and length and altitude show only the
	 * whole-track value without a current-position part.
	 */
	private boolean mTrackFieldsOnly;

	/**
	 * Last fix seen with the speed row present, and its wall-clock time. They are used to derive
	 * speed and as the position for the graph and for the graph command.
	 */
	private ILocation mPrevLocation;

	private long mPrevLocationTimeStamp;

	/**
	 * Distance from the canvas bottom to the top of the highest item added so far.
	 */
	private int mPaintedHeight;

	public TrackInformationDialog(TrackStatistic info, boolean track_fields_only) {
		super();
		addCommand(mBackCommand);

		Track track = TrackStatistic.mApp.getTrack().getOpenedTrackApp();
		// The graph command is offered only for a track with points, altitude info and an altitude
		// range; commandAction checks this again because the opened track can change meanwhile.
		if (track!=null && track.getTrackPointCount() > 0 && track.containsAltitudeInfo() && track.hasAltRange()) {
			addCommand(mGraphCommand);
		}

		mInfo = info;
		mTrackFieldsOnly = track_fields_only;
		setCommandListener(this);
	}

	@Override
	public void removeAll() {
		// The row references are cleared so that onLocationChanged skips any row the next
		// updateFields does not add again.
		mPosY = getHeight() - getBottomBarHeight();
		mItems.removeAll();
		mTime = mTrackLength = mTrackHeightmeters = mRecordingTrackLengthHeight = mSpeed = mDuration = null;
		mGraph = null;
	}
	
	/**
	 * The first row that claims the press wins and triggers a repaint; otherwise the list handles
	 * it.
	 */
	public boolean pointerPressed(int x,int y) {
		int limit = mItems.size();
		boolean ret;

		for (int i = 0; i < limit; i++) {
			WmRenderObject item = mItems.getChild(i);
			if (item instanceof TrackInfoItem) {
				ret = ((TrackInfoItem)item).pointerPressed(x,y);
				if (ret) {
					repaint();
					return true;
				}
			}
		}
		return super.pointerPressed(x,y);
	}

	public boolean pointerReleased(int x,int y) {
		boolean ret;
		int limit = mItems.size();

		for (int i = 0; i < limit; i++) {
			WmRenderObject item = mItems.getChild(i);
			if (item instanceof TrackInfoItem) {
				ret = ((TrackInfoItem)item).pointerReleased(x, y);
				if (ret) {
					repaint();
					return true;
				}
			}
		}
		// Repaints even when no row consumed the release.
		repaint();
		return super.pointerReleased(x,y);
	}

	public void showDisplayable() {
		// Builds the rows with no location, so the speed row keeps its placeholder until a fix
		// arrives.
		onLocationChanged(true, null);
		if (!GuiMaster.TOUCH_SUPPORT)
			TrackStatistic.mApp.getProvider().addLocationListener(this);
		super.showDisplayable();
	}

	public void hide() {
		TrackStatistic.mApp.getProvider().removeLocationListener(this);
		if (GuiLayer.mHotStat.isAlive()) {
			GuiLayer.mHotStat.clearFlag(2);
			GraphicsEx.click();
		}
		super.hide();
	}


	public void initSize() {
		// A size change closes the dialog instead of laying it out again.
		hide();
	}

	public void locationUpdated(LocationProvider provider, ILocation location) {
		// Updates are ignored unless the provider is AVAILABLE and a location was delivered.
		if (provider == null || provider.getState() != LocationProvider.AVAILABLE || location == null)
			return;

		onLocationChanged(false, location);

	}

	public int getPriority() {
		return 1;
	}

	/**
	 * Add order matters: each item is stacked above the previous one, so the first added row sits
	 * lowest on screen.
	 */
	private void updateFields(Track opened_track, Track recording_track) throws Exception {
		removeAll();
		if (opened_track != null) {
			if (PropertyManagerMe.getInstance().getPropertyBool(
					TrackStatistic.PROPERTY_SHOW_TRACK_LENGTH)) {
				mTrackLength = addItem("Länge", "0.00 / 0.00 km");
			}

			if (PropertyManagerMe.getInstance().getPropertyBool(
					TrackStatistic.PROPERTY_SHOW_TRACK_HEIGHT)
					&& opened_track.containsAltitudeInfo()) {
				mTrackHeightmeters = addItem("Höhenm.", "0 / 0 m");
			}

			if (PropertyManagerMe.getInstance().getPropertyBool(
					TrackStatistic.PROPERTY_SHOW_DURATION)
					&& opened_track.containsTimestampInfo()) {
				mDuration = addItem("Dauer", "00:00:00");
			}
		}

		if (!mTrackFieldsOnly) {
			if (recording_track != null) {
				if (PropertyManagerMe.getInstance().getPropertyBool(
						TrackStatistic.PROPERTY_SHOW_RECORDING_TRACK)) {
					mRecordingTrackLengthHeight = addItem("Höhenm.", "0.00 km / 0 m");
				}

				// Duration is one shared row, added here only if the opened track did not already
				// add it.
				if (mDuration == null
						&& (PropertyManagerMe.getInstance()
								.getPropertyBool(TrackStatistic.PROPERTY_SHOW_DURATION))) {
					mDuration = addItem("Dauer", "00:00:00");
				}
			}
		}

		if (!mTrackFieldsOnly) {
			if (PropertyManagerMe.getInstance().getPropertyBool(
					TrackStatistic.PROPERTY_SHOW_TIME)) {
				mTime = addItem("Zeit", "00:00:00");
			}
		}

		if (!mTrackFieldsOnly) {
			if (PropertyManagerMe.getInstance().getPropertyBool(
					TrackStatistic.PROPERTY_SHOW_SPEED)) {
				mSpeed = addItem("Geschw.", "0.00 km/h");
			}
		}

		if (opened_track != null) {
			// The graph goes above the text rows and may be left null when too little height
			// remains.
			mGraph = addItem(opened_track);
		}


		// The button starts navigation from the map location to the first point of the opened
		// track; any failure is only logged.
		if (ServiceManager.me().getRouteService()!=null) {
			addItem(new TrackInfoItemButton() {
				protected void buttonClicked() {
					try {
						GraphicsEx.click();
						Coordinate coord_start = TrackStatistic.mApp.getMap().getLocation();
						TrackPoint coord_end = TrackStatistic.mApp.getTrack().getOpenedTrackApp().getTrackPoint(0);
						AlertBox.showIntentGeo(coord_start, coord_end);
					} catch (Exception ex) {
						Log.logErrorNoUi("Fehlerhafter Track", ex);
					}
				}
			}, null, "Zum Startpunkt navigieren");
		}
		doItemAutoSize();
	}

	/**
	 * With first=true the rows are rebuilt before filling in values; a null location leaves speed
	 * and graph position unchanged.
	 */
	private void onLocationChanged(boolean first, ILocation location) {
		try {
			Track opened_track = TrackStatistic.mApp.getTrack().getOpenedTrackApp();
			Track recording_track = TrackStatistic.mApp.getTrack()
					.getRecordingTrackApp();

			// show or hide fields

			if (first) {
				try {
					updateFields(opened_track, recording_track);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// update data

			String value_track_dauer_gesamt = null;
			String value_track_dauer_bisher = null;

			if (opened_track != null) {
				// The current position is the track point nearest to the map location, which
				// splits the track into a covered part and the whole.
				int cur_pos = opened_track.getNearestPoint(TrackStatistic.mApp.getMap().getLocation());

				mInfo.updateTrack(opened_track, cur_pos);

				if (mTrackLength != null) {
					if (!mTrackFieldsOnly) {
						// Shown as covered length / total length.
						mTrackLength.setValue(mInfo.mTrackInformationCurPos.getLength()
								+ " / " + mInfo.mTrackInformation.getLength() + "km");
					} else {
						mTrackLength.setValue(mInfo.mTrackInformation.getLength() + "km");
					}
				}

				if (mTrackHeightmeters != null) {

					if (!mTrackFieldsOnly) {
						// Altitude meters up to the current position / the track's mTrackAltitude
						// truncated to int.
						mTrackHeightmeters.setValue(mInfo.mTrackInformationCurPos.mAltitude
								+ " / " + (int) opened_track.mTrackAltitude + "m");
					} else {
						mTrackHeightmeters.setValue(mInfo.mTrackInformation.mAltitude
								+ "m");
					}
				}

				if (mDuration != null && opened_track.containsTimestampInfo()) {
					value_track_dauer_gesamt = mInfo.mTrackInformation.getDuration();
				}
			}

			if (!mTrackFieldsOnly) {

				if (recording_track != null) {

					mInfo.updateRecordingTrack(recording_track);

					if (mRecordingTrackLengthHeight != null) {
						mRecordingTrackLengthHeight
								.setValue(mInfo.mRecordingTrackInformation.getLength()
										+ "km" + "/"
										+ mInfo.mRecordingTrackInformation.mAltitude
										+ "m");
					}

					if (mDuration != null) {
						value_track_dauer_bisher = mInfo.mRecordingTrackInformation
								.getDuration();
					}
				}
			}

			// Both durations give "recording / opened total"; only one gives that one alone;
			// neither gives an empty value.
			if (mDuration != null) {
				StringBuffer durataion_info = new StringBuffer();

				if (value_track_dauer_bisher != null) {
					durataion_info.append(value_track_dauer_bisher);
				}

				if (value_track_dauer_gesamt != null) {
					if (value_track_dauer_bisher != null) {
						durataion_info.append(" / ");
					}
					durataion_info.append(value_track_dauer_gesamt);
				}

				mDuration.setValue(durataion_info.toString());
			}

			if (mTime != null) {
				mTime.setValue(TrackInformation.getCurrentTimeString());
			}

			if (mSpeed != null) {
				if (location != null) {
					double speed = location.getSpeed();
					long timestamp = System.currentTimeMillis();

					// no speed from the device: derive it from the previous fix
					if (speed < 0 && mPrevLocation != null) {
						// Metres over milliseconds times 1000 gives m/s. For example, 50 m in
						// 10000 ms gives 5.0 m/s.
						int duration_ms = (int)(timestamp - mPrevLocationTimeStamp);
						double dist_m = mPrevLocation.getLocation().distance(location.getLocation());

						speed = 1000.0*dist_m / duration_ms;
					}

					// no previous fix either: show zero
					if (speed < 0) {
						speed = 0;
					}

					// The fix is stored even when the device supplied a speed, so the next derived
					// speed uses the latest fix.
					mPrevLocation = location;
					mPrevLocationTimeStamp = timestamp;

					// The factor 3.6 turns m/s into km/h, truncated: 5.0 m/s shows as "18 km/h".
					mSpeed.setValue(String.valueOf((int) (3.6 * speed)) + " km/h");
				}
			}
			
			if (mGraph != null && opened_track != null) {
                // The graph marker moves only with a location and when the track's mTrackAltitude
                // exceeds 6.
                if (location != null && opened_track.mTrackAltitude > 6) {
                    mGraph.setValue(opened_track.getTrackLength(location.getLocation()));
                }   
			}

			repaint();
		} catch (Exception e) {
			Log.logErrorNoUi("TrackStatistic.onLocationChanged", e);
		}
	}

	/**
	 * The graph takes a third of the canvas height. If less space remains, it takes that space
	 * minus 20 when at least 60 is left, else it is not added. Example: height 300 gives 100;
	 * mPosY 80 gives 60; mPosY 50 gives no graph.
	 */
	protected TrackGraphItem addItem(Track track)
	{
		if (track == null || !track.containsAltitudeInfo() || track.mGraph.size() == 0)
			return null;

		TrackGraphItem item = null;
		int h = getHeight()/3;
		if (mPosY<h) {
			if (mPosY>=60) {
				h = mPosY - 20;
			} else {
				h=0;
			}
		}
		if (h>0 && track.hasAltRange()) {
			item = new TrackGraphItem(getWidth() - 10, h,track);
			mPosY -= item.mHeight + 2;
			item.mX = 5;
			item.mY = mPosY;
			mItems.add(item);
			mPaintedHeight = getHeight() - mPosY;
		}
		if (item != null) {
			// Initial marker position is the track length at the last fix, or at the map location
			// if none.
			item.setValue(track.getTrackLength(mPrevLocation==null?TrackStatistic.mApp.getMap().getLocation():mPrevLocation.getLocation()));
		}
		return item;
	}
	
    protected TrackInfoItem addItem(TrackInfoItem item, final String label, final String value) {
        // Width and x leave a 5-pixel margin on both sides.
        item.setupItem(getWidth() - 10, label, value);
        mPosY -= item.mHeight + 2;
        item.mX = 5;
        item.mY = mPosY;
        mItems.add(item);
        mPaintedHeight = getHeight() - mPosY;
        return item;
    }	

    protected TrackInfoItem addItem(final String label, final String value) {
        return addItem(new TrackInfoItem(), label, value);
    }

	protected int getPaintedHeight() {
		return mPaintedHeight;
	}

	/**
	 * Aligns all value columns by giving every text row the widest label width found, then limits
	 * the collection to the canvas height.
	 */
	public void doItemAutoSize() {
		int limit = mItems.size();
		int max_label_width = 0;
		int h = 0;

		for (int i = 0; i < limit; i++) {
			WmRenderObject it = mItems.getChild(i);

			if (it instanceof TrackInfoItem) {
				int label_width = ((TrackInfoItem) it).mLabelWidth;
				if (label_width > max_label_width)
					max_label_width = label_width;
			}
		}

		for (int i = 0; i < limit; i++) {
			WmRenderObject it = mItems.getChild(i);
			if (it instanceof TrackInfoItem) {
				((TrackInfoItem) it).mLabelWidth = max_label_width;
			}
			h += it.mHeight;
		}

		mItems.setMaxHeight(getHeight());
	}


	protected void paintClientArea(Graphics g) throws Exception {
		mItems.draw(0, mOffsetY, g);
	}

	/**
	 * Back closes the dialog. The graph command opens a TrackInfo view positioned like the graph
	 * marker, or just closes if the track no longer qualifies.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == mBackCommand) {
			hide();
		} 		
		else if (cmd == mGraphCommand) {
            Track track = TrackStatistic.mApp.getTrack().getOpenedTrackApp();
            if (track!=null && track.getTrackPointCount() > 0 && track.containsAltitudeInfo() && track.hasAltRange()) {
                TrackInfo ti = TrackInfoBuilder.createInstance(track);
                ti.setPos(track.getTrackLength(mPrevLocation==null?TrackStatistic.mApp.getMap().getLocation():mPrevLocation.getLocation()));
    		    hide();
    		    GuiMaster.getDefaultDisplay().setCurrent(ti);
            }  else {
                hide();
            }  		    
        }
	}

	/**
	 * Menu callback rebuilds the rows and values.
	 */
	public  void onMenuItemSelected(Object context) {
		onLocationChanged(true, null);
	}
	
	/**
	 * FIRE closes the dialog.
	 */
	protected void keyPressedUnhandled(int k) {
		int ga = getGameAction(k);
		if (ga==Canvas.FIRE) {
			hide();
		}
	}

	public boolean keyReleased(int keyCode) {
		return super.keyReleased(keyCode);
	}
}
