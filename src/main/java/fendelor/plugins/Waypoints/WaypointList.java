/*
 * Shows the waypoints of the POI provider's last loaded result as a native list, each with a
 * rounded distance, and acts on the selected row. fill() rebuilds the rows and the mWaypoints
 * vector together, so a row index is also an index into that vector; the placeholder row is never
 * in the vector. The constructor fills the list once. The list also passes itself as the Runnable
 * of the add dialog, so run() refills it after a waypoint is added. Show, Delete and target all
 * read the selected index and skip any index outside the vector.
 */
package fendelor.plugins.Waypoints;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.SetLocationReason;
import fendelor.gui.GuiMaster;
import fendelor.gui.ImageCommand;
import fendelor.gui.WmImageItem;
import fendelor.gui.WmListNative;
import fendelor.map.MapComponentAdapter;
import fendelor.util.Icons;
import fendelor.util.Log;

public class WaypointList extends WmListNative implements CommandListener,
		Runnable
{

	private Command mBackCommand = GuiMaster.BACK_CMD;

	private ImageCommand mShowCommand = new ImageCommand("Anzeigen", Command.ITEM, 1, WmImageItem.imageOnlyIfLargeIcons("edit_track.png"));

	private ImageCommand mAddCommand = new ImageCommand("Wegpunkt hinzufügen", Command.ITEM, 2, WmImageItem.imageOnlyIfLargeIcons("add.png"));

	private ImageCommand mTragetCommand = new ImageCommand("Als Zielpunkt", Command.ITEM, 3, WmImageItem.imageOnlyIfLargeIcons("zielpunkt_set.png"));

	private ImageCommand mDeleteCommand = new ImageCommand("Löschen", Command.ITEM, 4, WmImageItem.imageOnlyIfLargeIcons("close_wp.png"));

	/**
	 * Holds the TrackPoint of each list row at the same index; rows and elements are only added
	 * and removed in pairs.
	 */
	private Vector mWaypoints = new Vector();

	/**
	 * Index of the row the map was last centred on, or -1; a refill or a delete resets it.
	 */
	private int mItemPositioned = -1;


	public WaypointList(IApplication app)
	{
		super();
		addCommand(mBackCommand);
		addCommand(this.mDeleteCommand);
		addCommand(this.mShowCommand);
		addCommand(this.mTragetCommand);
		addCommand(this.mAddCommand);
		// Selecting a row runs the same path as the Show command.
		this.setSelectCommand(mShowCommand);
		this.setCommandListener((this));
		// At most five rows are visible, and the item area is capped at half the displayable's
		// height.
		this.mMaxVisibleItemCount = 5;
		this.setMaxItemsHeight(this.getHeight() / 2);
		this.setShowTextInInfopane(true);
		this.fill();
	}


	public void hide()
	{
		super.hide();
		if (!GuiMaster.PERSPECTIVE_VIEW)
		{
			// When the list closes outside the perspective view, the map's navigation offset goes
			// back to zero.
			MapComponentAdapter.mNavYOffset = 0;
		}
	}


	public void commandAction(Command c, Displayable d)
	{
		if (c == mBackCommand)
		{
			hide();
		}
		else if (c == mShowCommand)
		{
			int idx = getSelectedIndex();
			// The range check also rejects -1 when nothing is selected and the "Keine Wegpunkte"
			// placeholder row, which has no vector element.
			if (idx >= 0 && idx < mWaypoints.size())
			{
				fendelor.track.TrackPoint wp = (fendelor.track.TrackPoint) mWaypoints
						.elementAt(idx);
				if (Application.getInstance().getMap() != null)
				{
					if (Application.getInstance().getMap().isReticleEnabled())
					{
						Application.getInstance().getMap().enableReticle(false);
					}
					this.release();
					if (fendelor.location.Compass.getOrientation() == 0
							&& !GuiMaster.PERSPECTIVE_VIEW)
					{
						this.getHeight();
					}
					Application.getInstance().getMap().setLocationWithReason(
							SetLocationReason.GotoWaypoint, wp);
				}
				// The first Show on a row centres the map on it; a second Show on the row already
				// centred also asks the POI layer to show that waypoint.
				if (idx == mItemPositioned)
				{
					Application.getInstance().getPois().requestShowWaypoint(wp);
				}
				mItemPositioned = idx;
			}
		}
		else if (c == mDeleteCommand)
		{
			int idx = getSelectedIndex();
			if (idx >= 0 && idx < mWaypoints.size())
			{
				try
				{
					fendelor.track.TrackPoint wp = (fendelor.track.TrackPoint) mWaypoints
							.elementAt(idx);
					// PoiProvider.removePoi only queues the removal on the executor, so the row
					// and the vector element are dropped at once, both at the same index to keep
					// them aligned.
					Application.getInstance().getPois().removePoi(wp, null);
					remove(idx);
					mWaypoints.removeElementAt(idx);
					// Rows after the deleted one move up by one, so the remembered centred index
					// no longer fits.
					mItemPositioned = -1;
				}
				catch (Exception e)
				{
					Log.logErrorNoUi("ERROR: removePoi failed! " + e);
				}
			}
		}
		else if (c == this.mAddCommand)
		{
			// This list is the whenFinished callback, so its run() refills it once the dialog is
			// done.
			Application.getInstance().getPois().addPoiGui(this);
		}
		else if (c == this.mTragetCommand)
		{
			int idx = getSelectedIndex();
			if (idx >= 0 && idx < mWaypoints.size())
			{
				Application.getInstance().getTrack().setLocationAsDestination(
						(fendelor.location.Coordinate) mWaypoints.elementAt(idx));
				Log.println("set " + mWaypoints.elementAt(idx));
			}
		}
	}


	private void fill()
	{
		try
		{
			// Rows, vector and centred index are cleared together so they start aligned.
			this.removeAll();
			this.mWaypoints.removeAllElements();
			this.mItemPositioned = -1;
			IApplication app = Application.getInstance();
			fendelor.track.Track pois = app.getPois().getLastPois();
			if (pois != null)
			{
				fendelor.track.TrackPointWithDistance[] waypointsWithDistance = fendelor.track.TrackPointWithDistance
						.getTrackPointsWithDistance(pois.getWayPoints(), true);
				int a, limit = waypointsWithDistance.length;
				for (a = 0; a < limit; a++)
				{
					fendelor.track.TrackPoint wp = waypointsWithDistance[a].mTrackPoint;
					double distance = waypointsWithDistance[a].mDistance;
					String s = "";
					// The distance is cut down to whole tens: 1234.5 gives 123 tens, so 1230,
					// shown as " (1.23km)"; 987 gives " (980m)". Values from 1 up to 9.99 give "
					// (0m)", and exactly 1000 stays " (1000m)". A distance of zero or less gets no
					// suffix.
					if (distance > 0)
					{
						int dist = (int) (distance / 10.0);
						dist *= 10;
						if (dist > 1000)
						{
							s = " (" + (dist / 1000.0) + "km)";
						}
						else
						{
							s = " (" + dist + "m)";
						}
					}
					this.mWaypoints.addElement(wp);
					this.append(wp.getMetaInfoText() + s, Icons
							.getIcon("poi.png"));
				}
				// The placeholder appears only when the provider returned a track with no
				// waypoints; mWaypoints stays empty, so every command ignores it.
				if (this.size() == 0)
				{
					this.append("Keine Wegpunkte", Icons.getIcon("poi.png"));
				}
			}
			if (Application.getInstance().getMap() != null)
			{
				Application.getInstance().getMap().repaintApp();
			}
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("Error fill:", e);
		}
	}


	/**
	 * Runs as the add dialog's completion callback and rebuilds the list from the current result.
	 */
	public void run()
	{
		fill();
	}

}
