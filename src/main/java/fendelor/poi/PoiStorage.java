package fendelor.poi;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import fendelor.io.FileIo;
import fendelor.location.Coordinate;
import fendelor.track.ITrackLoadFilter;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;

/**
 * POI Storage uses files for storing POIs. Each file uses a defined area. Area
 * is defined in a grid which overlap in defined distance. If the center
 * location is within this distance a reload will not be performed.
 * <p>
 * The files are stored in the given base folder.
 * </p>
 * <p>
 * POI file names are built from the grid coordinate. Format is
 * "N####E#####.trk" (S/W for negative values). E.g: 52.3/8.5 is
 * "N5225E00850.trk".
 * </p>
 * <h4>Processing Steps for maintaining POIs</h4>
 * <ol>
 * <li>When maps and POIs are shown, the area is defined by a specific distance
 * from the screen center point.</li>
 * <li>On moving center distance is checked if a reload is necessary</li>
 * <li>On reload all POI files is loaded which are located in the given area.</li>
 * <li>On reload a list with POIs is exported to the user interface.</li>
 * <li>Deleting POIs is done by removing a POI from POI List and rewrite the file
 * containing the POI.</li>
 * <li>Adding POIs is done by appending the POI to the file.</li>
 * </ol>
 */
public class PoiStorage implements ITrackLoadFilter
{
    /**
     * Degree Multiplier
     */
    private static final int DegreeMultiplier = 100;
    /**
     * Degree sub division
     *
     * @see fendelor.poi.PoiStorage#DegreeSubValue
     */
    private static final int DegreeSubDivider = 4;

    /**
     * Degree sub value. Sub division of whole number (no sub divider important.
     * E.g. if this value is 25 and the divider is 4, then on possible POI Area
     * is 0.25 degrees in size.
     *
     * @see fendelor.poi.PoiStorage#DegreeSubDivider
     */
    private static final int DegreeSubValue = DegreeMultiplier / DegreeSubDivider;

    /**
     * Rational degree sub value.
     */
    private static final double DegreesSubValueRational = (double) 1
            / (double) DegreeSubDivider;

    /**
     * {@link Coordinate} center location used for displayed center. Will be
     * reseted on reload request
     */
    private Coordinate mCenterLocation;

    /**
     * Maximum distance from center location where POIs are located. It is used
     * for preventing reload of files if the current location is still in bounds
     */
    private double mMaxDistanceFromCenterLocation;

    /**
     * After this distance from previous POI storage update a reload will be
     * requested.
     */
    private int mOverlapDistance = 2000;

    /**
     * POI {@link Track} stored and loaded
     */
    private Track mLastPois = new Track(false, null);

    /**
     * POISs which couldn't stored in a file are located in this list.
     */
    private VectorNS mTempPois = new VectorNS();

    /**
     * Change flag for indicating that POIs has been modified (adde or removed)
     */
    private boolean mChanged = false;

    /**
     * Set if loading a POI file failed. No further POI files are loaded then.
     */
    private boolean mNoFile = false;

    /**
     * Folder where POI files are located.
     */
    private String mBaseFolder;

    /**
     * Create instance
     *
     * @param baseFolder folder where POI files are located
     */
    public PoiStorage(String baseFolder)
    {
        mBaseFolder = baseFolder;
    }

    /**
     * Remove a POI. If POI is stored in a file, the file will be rewritten with
     * all POIs except the given one.
     *
     * @param wp POI to delete
     * @return removed yes/no
     * @throws Exception
     */
    public synchronized boolean removePoi(TrackPoint wp) throws Exception
    {
        // Set before the lookup so requiresReload reports a change even when no matching POI is
        // found.
        mChanged = true;

        // Only storable POIs live in a file; unstorable ones exist only in mLastPois and
        // mTempPois.
        if (!wp.isNotStoreable())
        {
            String poisDir = StringHelper.ensureSlashAtTheEnd(mBaseFolder);
            // The cell file is derived from the POI's own coordinate, so the POI must still carry
            // the coordinate it was stored with, or a different cell file is searched.
            String poisDstFile = poisDir
                    + createFileNameForCoordinate(wp.getLatitude(), wp.getLongitude());

            // load track
            Track track = new Track(true, poisDstFile, false);

            // get wps and iterate
            VectorNS pts = track.getWayPoints();
            int limit = pts.size();

            Object[] elements = pts.getAllElements();

            for (int i = 0; i < limit; i++)
            {
                TrackPoint curwp = (TrackPoint) elements[i];

                // remove by text and first meta info item
                String c1 = curwp.toString();
                String c2 = wp.toString();

                // A match needs equal text and an equal first meta info item. A POI without meta
                // info items never matches here, and the method returns false.
                if ((c1.equals(c2)) && (curwp.getMetaInfoItemCount() > 0)
                        && wp.getMetaInfoItemCount() > 0
                        && curwp.getMetaInfoItem(0).equals(wp.getMetaInfoItem(0)))
                {
                    // Only the first match is removed. The file is rewritten with format 4, the
                    // same one storePoi writes, and mCenterLocation is cleared so the next getPois
                    // reloads from files.
                    pts.removeElementAt(i);

                    track.save(4);
                    mCenterLocation = null;
                    return true;
                }
            }

            return false;
        } else
        {
            // Removed from both lists by element. Clearing mCenterLocation forces a reload, which
            // rebuilds mLastPois from files plus mTempPois.
            mLastPois.getWayPoints().removeElement(wp);
            mTempPois.removeElement(wp);
            mCenterLocation = null;
            return true;
        }
    }

    /**
     * Store POI in a file. File Name is created dependent on POI Coordinate.
     * File is located in the base folder
     */
    public synchronized void storePoi(TrackPoint wp) throws Exception
    {
        // requiresReload returns true from here until getPois runs next.
        mChanged = true;

        // create file name
        String poisDir = StringHelper.ensureSlashAtTheEnd(mBaseFolder);
        String poisDstFile = poisDir + createFileNameForCoordinate(wp.getLatitude(), wp.getLongitude());

        // add poi to current POI list
        mLastPois.getWayPoints().addElement(wp);

        // The POI is already in mLastPois, so it shows before any reload. Unstorable ones also go
        // to mTempPois so they survive reloads, which clear mLastPois.
        if (wp.isNotStoreable())
        {
            // store POI into temporary POI list which will not be saved to file
            mTempPois.addElement(wp);
        } else
        {
            // store POiS to file
            new FileIo(poisDstFile, 515)
            {
                @Override
                protected void process(InputStream istream,
                                       OutputStream ostream, Object context) throws Exception
                {
                    // An empty file is written through Track.save as a new track. A non-empty one
                    // only gets one appended line in the same format 4.
                    if (getFileSize() == 0)
                    {
                        Track trk = new Track(false, poisDstFile);
                        trk.getWayPoints().addElement(wp);
                        trk.save(ostream, 4);
                    } else
                    {
                        PrintStream pstream = new PrintStream(ostream);
                        pstream.println(wp.toStringFormat(4));
                        pstream.flush();
                    }
                }

            }.process();
        }
    }

    /**
     * Check if a reload is necessary depending on distance. If distance are
     * hight enough then reload is necessary.
     * @param newCenterLocation
     * @return
     */
    public boolean requiresReload(Coordinate newCenterLocation)
    {
        // True when the center moved at least mOverlapDistance, or when POIs were added or removed
        // since the last getPois.
        return distanceCheck(newCenterLocation) || mChanged;
    }

    /**
     * Check if distance between old and new address is insight of the overlap radius.
     * <p>
     * On first call returns should be true allowing to reload POIs.
     * </p>
     * @param newCenterLocation
     * @return true when newCenterLocation is out of distance from old coordinate
     */
    private boolean distanceCheck(Coordinate newCenterLocation)
    {
        // Without a previous or a new center a reload is reported. The first call and every call
        // after a remove therefore load.
        if ((mCenterLocation != null) && (newCenterLocation != null))
        {
            // Distance is truncated to int; exactly mOverlapDistance already triggers a reload.
            int distance = (int) newCenterLocation.distance(mCenterLocation);

            if (distance < mOverlapDistance)
            {
                return false; // reload not necessary
            }
        }

        return true; // reload necessary
    }

    /**
     * Retrieve POIs within a distance from the current location determined by
     * maxDistanceFromCenterLocation and return it a given {@link VectorNS}.
     * Finally POIs will be stored as {@link TrackPoint}.
     *
     * @param wayPoints result list
     * @return true if) POIs has been reloaded, false) nor reloaded
     */
    @SuppressWarnings("unused")
	public synchronized boolean getPois(Coordinate newCenterLocation,
                                        double maxDistanceFromCenterLocation, VectorNS wayPoints)
            throws Exception
    {
        // Cleared before the early returns, so the change is acknowledged even when nothing is
        // reloaded.
        mChanged = false;

        // loading POI files failed before, nothing is returned
        if (mNoFile)
        {
            // mNoFile is only ever set to true. After one failed load every later call returns
            // here, and wayPoints receives nothing.
            return false;
        }

        // no center location or center location still within overlap distance
        if ((newCenterLocation == null) || !distanceCheck(newCenterLocation))
        {
            // no reload necessary; transfer old POIS to result list
            MathUtil.transferEntries(mLastPois.getWayPoints(), wayPoints);
            return false;
        }

        // reload necessary; set new centre location and max distance
        mCenterLocation = newCenterLocation;
        // Both must be set before files are loaded, because useTrackPoint filters each loaded
        // point against them.
        mMaxDistanceFromCenterLocation = maxDistanceFromCenterLocation;

        // reset last POIS
        VectorNS wayPois = mLastPois.getWayPoints();
        // Cleared in place; loaded points are appended into this same list.
        wayPois.removeAllElements();

        // Latitude bounds of the cells to load: the lower edge of the center's cell, moved down in
        // 0.25 steps, and its upper edge, moved up. Each is moved until it lies beyond
        // maxDistanceFromCenterLocation or five candidates were tried. E.g. center 52.3 gives a
        // start at 52.25 or below and an end at 52.5 or above.
        double lat_start = calcValue(true, newCenterLocation, -DegreesSubValueRational,
                maxDistanceFromCenterLocation).getLatitude();
        double lat_end = calcValue(true, newCenterLocation, +DegreesSubValueRational,
                maxDistanceFromCenterLocation).getLatitude();

        double lon_start = calcValue(false, newCenterLocation, -DegreesSubValueRational,
                maxDistanceFromCenterLocation).getLongitude();
        double lon_end = calcValue(false, newCenterLocation, +DegreesSubValueRational,
                maxDistanceFromCenterLocation).getLongitude();

        Coordinate startPoi = new Coordinate(lat_start,
                newCenterLocation.getLongitude(), 0);
        Coordinate endPoi = new Coordinate(lat_end,
                newCenterLocation.getLongitude(), 0);

        String poisDir = StringHelper.ensureSlashAtTheEnd(mBaseFolder);

        {
            // center Location changed, reload POIS
            for (double lat = lat_start; lat < lat_end || (lat == lat_end && lat <= 0); lat = lat
                    + DegreesSubValueRational)
            {
                // Each visited lat/lon pair maps to its cell file. A positive end bound is
                // exclusive; one at or below zero is included, as its file holds the cell below
                // it. The values accumulate in 0.25 steps.
                for (double lon = lon_start; lon < lon_end || (lon == lon_end && lon <= 0);
                        lon += DegreesSubValueRational)
                {
                    String poisDstFile = poisDir
                            + createFileNameForCoordinate(lat, lon);

                    try
                    {
                        // load track only if file exists
                        if (FileIo.exists(poisDstFile))
                        {
                            final PoiStorage storage = this;
                            new FileIo(poisDstFile, 1, 1)
                            {
                                @Override
                                protected void process(InputStream istream,
                                                       OutputStream ostream, Object context) throws Exception
                                {
                                    // append recorded POIS to the last stored POIS; a doc= link is
                                    // resolved beside the file the point came from
                                    mLastPois.setName(poisDstFile);
                                    mLastPois.loadString(istream, false, storage, false);
                                }
                            }.process();
                        }
                    } catch (Exception e)
                    {
                        // The failure is logged and the remaining cells of this pass are still
                        // tried; later calls skip loading entirely.
                        mNoFile = true;
                        // loading failed, report error

                        Log.logErrorNoUi("Load POI File \"" + poisDstFile
                                + "\" failed! " + e);
                    }
                }
            }

            // append temporary POIS to the loaded POIS
            int size = mTempPois.size();
            Object[] elements = mTempPois.getAllElements();

            // Unstorable POIs are never in a file, so they are appended again after every reload.
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    wayPois.addElement(elements[i]);
                }
            }
        }

        // transfer POIs to result; POIs loaded
        MathUtil.transferEntries(mLastPois.getWayPoints(), wayPoints);
        return true;
    }

    /**
     * Round down a degree.
     * <p>
     * For the sub areas for POIs round down latitude or longitude to defined
     * sub area
     * </p>
     * <p>
     * E.g. with sub areas of 0.25 degrees 52.45 results in 52.25
     * </p>
     *
     * @param val value wanted for rounding
     * @return rounded down value
     */
    public static double roundDown(double val)
    {
        // The cast truncates toward zero, so negative values also round toward zero. E.g. 52.45:
        // 209.8 becomes 209, 209 * 25 = 5225, and / 100 = 52.25.
        int value = (int) (val * DegreeSubDivider);
        double ret = value * DegreeSubValue;

        return ret / DegreeMultiplier;

    }

    /**
     * Create POI file name depending on POI location
     *
     * @param latE latitude
     * @param lonE longitude
     * @return generated file name
     */
    public static String createFileNameForCoordinate(double latE, double lonE)
    {
        StringBuffer sb = new StringBuffer();

        // Same truncation as roundDown, kept in hundredths of a degree. E.g. 52.3 gives 209 * 25 =
        // 5225, 8.5 gives 34 * 25 = 850, and -52.3 gives -5225, written as S5225. Any value
        // between -0.25 and 0.25 maps to 0.
        int lat = (int) (latE * DegreeSubDivider) * DegreeSubValue;
        int lon = (int) (lonE * DegreeSubDivider) * DegreeSubValue;

        if (lat < 0)
        {
            sb.append("S");
            // The sign goes into the letter, so only the magnitude is padded: four digits for
            // latitude and five for longitude.
            appendIntZeroPadded(sb, lat * -1, 4);
        } else
        {
            sb.append("N");
            appendIntZeroPadded(sb, lat, 4);
        }

        if (lon < 0)
        {
            sb.append("W");
            appendIntZeroPadded(sb, lon * -1, 5);
        } else
        {
            sb.append("E");
            appendIntZeroPadded(sb, lon, 5);
        }

        sb.append(".trk");

        return sb.toString();
    }

    /**
     * Append a given number the target buffer as Zero padded format.
     * @param sb Target buffer
     * @param val value to be append
     * @param digits number of digits
     */
    private static void appendIntZeroPadded(StringBuffer sb, int val, int digits)
    {
        // Values longer than digits are appended whole, not cut.
        String str = String.valueOf(val);
        int limit = digits - str.length();

        for (int i = 0; i < limit; i++)
        {
            sb.append("0");
        }

        sb.append(str);

    }

    /**
     * Get a Location depending on current pos.
     *
     * @param dirLat direction lat yes/no
     * @param pos position
     * @param step direction negative/positive
     * @param min_distance min. distance from pos to result pos
     * @return new position with distance somewhere between min_distance and
     *         min_distance+calculated diff value
     */
    private static Coordinate calcValue(boolean dirLat, Coordinate pos,
                                        double step, double min_distance)
    {
        // read current value; round in the given direction

        double cur_lat;
        // Only the axis being moved is snapped to the grid; the other keeps the exact center
        // value.
        if (dirLat)
        {
            cur_lat = roundDown(pos.getLatitude());
        } else
        {
            cur_lat = pos.getLatitude();
        }

        double cur_lon;
        if (!dirLat)
        {
            cur_lon = roundDown(pos.getLongitude());
        } else
        {
            cur_lon = pos.getLongitude();
        }

        // shift positive shift
        if (step > 0)
        {
            // A positive step starts at the upper edge of the cell, a negative one at the lower
            // edge.
            if (dirLat)
            {
                cur_lat += step;
            } else
            {
                cur_lon += step;
            }
        }

        // normalize cur lat/lon

        if (cur_lat < -85)
        {
            // Clamped once, before stepping; the loop below does not clamp again.
            cur_lat = -85;
        }

        if (cur_lat > 85)
        {
            cur_lat = 85;
        }

        if (cur_lon < -179)
        {
            cur_lon = -179;
        }

        if (cur_lon > 179)
        {
            cur_lon = 179;
        }

        Coordinate cur_pos = new Coordinate(0, 0, 0);

        // step until distance exceeds min_distance, at most 5 times
        for (int i = 0; i < 5; i++)
        {
            // Up to five candidates are tried. The first one farther than min_distance is
            // returned, otherwise the fifth, which is four steps beyond the start edge.
            cur_pos.setLatitude(cur_lat);
            cur_pos.setLongitude(cur_lon);

            double dist = pos.distance(cur_pos);

            if (dist > min_distance)
            {
                break;
            }

            // adjust next step

            if (dirLat)
            {
                cur_lat += step;
            } else
            {
                cur_lon += step;
            }
        }

        return cur_pos;
    }

    @Override
    public void beginTrackLoadFilter()
    {
        // nothing here
    }

    @Override
    public void endTrackLoadFilter()
    {
        // nothing here
    }

    /**
     * Called for each point read by loadString in getPois, which sets mCenterLocation beforehand.
     * Points exactly at the maximum distance are dropped.
     */
    @Override
    public boolean useTrackPoint(TrackPoint tp)
    {
        // accept track point only if it is inside the distance around the
        // center location

        return (tp.distance(mCenterLocation) < mMaxDistanceFromCenterLocation);
    }
}
