/*
 * Plugin entry point that holds the shared state for the track statistic dialog. init stores the
 * application and registers a property group with six boolean visibility switches defaulting to
 * "true". It also adds a Track Info entry to the track menu and starts listening for application
 * changes. Selecting the entry opens TrackInformationDialog, which calls updateTrack and
 * updateRecordingTrack and reads the three TrackInformation fields filled here. On touch devices,
 * application events 1 and 2 enable and disable the menu entry.
 */
package fendelor.plugins.TrackStatistic;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IApplicationCallback;
import fendelor.apps.common.IMenuCallback;
import fendelor.gui.GuiMaster;
import fendelor.gui.WmImageItem;
import fendelor.track.Track;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;

public class TrackStatistic implements IMenuCallback,
		IApplicationCallback {

	/**
	 * Menu group id returned by the property menu; every visibility property is filed under it.
	 */
	static int GRP_TRACK_STATISTIC;

	private static final int MENU_ID_START = 1;

	/**
	 * Shared with the dialog, which reaches tracks, map and provider through it; null after
	 * uninit.
	 */
	static IApplication mApp;

	static final String PROPERTY_SHOW_TRACK_LENGTH = "trackstatistic.show.tracklength";

	static final String PROPERTY_SHOW_TRACK_HEIGHT = "trackstatistic.show.trackheight";

	static final String PROPERTY_SHOW_RECORDING_TRACK = "trackstatistic.show.recording.track";

	static final String PROPERTY_SHOW_TIME = "trackstatistic.show.time";

	static final String PROPERTY_SHOW_SPEED = "trackstatistic.show.speed";

	static final String PROPERTY_SHOW_DURATION = "trackstatistic.show.duration";

	private static TrackStatistic mInst;

	WmImageItem mTrackInfo;

	/**
	 * Whole opened track, marked static on creation.
	 */
	TrackInformation mTrackInformation;

	/**
	 * Opened track up to the current point.
	 */
	TrackInformation mTrackInformationCurPos;

	/**
	 * Currently recording track.
	 */
	TrackInformation mRecordingTrackInformation;

	public static String getPluginName() {
		return "TrackStatistic";
	}

	/**
	 * Both objects are created together on first use, so the null check on one covers the other;
	 * both are refreshed on every call.
	 */
	public void updateTrack(final Track opentrack, final int cur_pos) {
		if (mTrackInformation == null) {
			mTrackInformation = new TrackInformation();
			mTrackInformation.mStatic = true;
			mTrackInformationCurPos = new TrackInformation();
		}
		mTrackInformation.update(opentrack);
		mTrackInformationCurPos.update(opentrack, cur_pos);
	}

	public void updateRecordingTrack(final Track recordingtrack) {
		if (mRecordingTrackInformation == null) {
			mRecordingTrackInformation = new TrackInformation();
		}
		mRecordingTrackInformation.update(recordingtrack);
	}

	public static void init(final IApplication app) throws Exception {
		mApp = app;
		mInst = new TrackStatistic();
		// The returned object is unboxed from Integer, so addMenuItem must return one here.
		GRP_TRACK_STATISTIC = (Integer) mApp.getPropertyMenu().addMenuItem(
				getPluginName(), null, null, null);

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_TRACK_LENGTH, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Track-Länge", "Track-Länge"));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_TRACK_HEIGHT, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Track-Höhenmeter", "Track-Höhenmeter"));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_RECORDING_TRACK, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Weg/Höhenmeter", "Weg/Höhenmeter"));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_DURATION, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Dauer", "Dauer"));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_TIME, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Zeit", "Zeit"));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(
				PROPERTY_SHOW_SPEED, "true",
				new PropertyTypeInfo(GRP_TRACK_STATISTIC,
						PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
						"Geschwindigkeit", "Geschwindigkeit"));

		// Track-Info
		mInst.mTrackInfo = (WmImageItem) mApp.getTrackMenu().addMenuItem(
				"Track Info", "info_track.png", mInst, "Track Info");
		// On touch devices the entry starts disabled when no track is opened.
		if (GuiMaster.TOUCH_SUPPORT) {
			if (mApp.getTrack().getOpenedTrackApp()==null)
				mInst.mTrackInfo.setEnabled(false);
		}
		mApp.getTrackMenu().updateItems();

		Application.addApplicationListener(mInst);
	}

	public static void uninit(final IApplication app) {
		mApp = null;
		mInst = null;
	}

	private TrackStatistic() throws Exception {
		super();
	}

	@SuppressWarnings("unused")
	private static String getPluginDir() throws Exception {
		return StringHelper.ensureSlashAtTheEnd(mApp.getDirectory("app"));
	}

	/**
	 * Reason 1 enables the Track Info entry and reason 2 disables it, on touch devices only; other
	 * reasons are ignored.
	 */
	public void onApplicationChanged(final int reason, final Object context) {
		boolean haveDoc = false;
		switch (reason) {

		case 1:
			if (context instanceof Track) {
				Track track = (Track) context;
				String docUrl = track.getProperties().getString("doc");
				if (docUrl != null && docUrl.length() > 0) {
					haveDoc = true;
				}
				if (track.getTrackPointCount() > 1 && !haveDoc) {
				}
			}
			
			if (GuiMaster.TOUCH_SUPPORT) {
				mTrackInfo.setEnabled(true);
				Application.getInstance().getTrackMenu().updateItems();
			}	
			
			break;
		case 2:
			if (GuiMaster.TOUCH_SUPPORT) {
				mTrackInfo.setEnabled(false);
				Application.getInstance().getTrackMenu().updateItems();
			}				
					
			break;
		}

	}

	public void onMenuItemSelected(final Object context) {
		// Reference comparison works because the same string literal was registered as the context
		// in init, and Java interns literals.
		if (context == "Track Info") {
			try {
				mApp.getGui().disableMenu();
				// The dialog is opened in full mode with recording, time and speed rows allowed.
				TrackInformationDialog dlg = new TrackInformationDialog(
						this, false);
				dlg.showDisplayable();

			} catch (Exception e) {
				Log.logErrorNoUi("TrackStatistic.onMenuItemSelected", e);
			}
		}
	}

	public String toString() {
		return getPluginName();
	}

	/**
	 * Equality is by plugin name through toString, so any object whose toString is
	 * "TrackStatistic" counts as equal.
	 */
	public boolean equals(final Object obj) {
		return obj != null ? toString().equals(obj.toString()) : false;
	}
}
