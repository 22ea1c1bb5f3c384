/*
 * Replays a track read from an input stream as a series of GPS fixes. setInputStream, or
 * setReader, must run first to build the Track; if that fails the track stays null and
 * readGpsInformation returns null. Each call either advances to the next track point and starts a
 * one-second window, or returns a position linearly interpolated between the current and next
 * point by the elapsed fraction of that window. After the last point it wraps to the first.
 */
package fendelor.protocol.trk;

import java.io.InputStream;

import fendelor.gps.IGpsInformation;
import fendelor.gps.IGpsProtocolHandler;
import fendelor.gps.IGpsReader;
import fendelor.location.Coordinate;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.Log;

/**
 * Protokoll-Handler für das TRK-Protokoll
 */
public class ProtocolHandler implements IGpsProtocolHandler {
    /** Standard-Wartezeit pro Punkt */
    private static final int DEFAULT_INTERVALL = 20000;

    /** Interne Objekte */
    private Track mTrack;
    private int   mCurrentPos = 0;

    /** Aktuelle Zeit */
    private long  mTimeForCurPoint = 0;
    private long  mTimeForNextPoint = 0;
    private TrackPoint mCurTp = null;

    /** Konstruktor */
    public ProtocolHandler() {
    }

    /**
     * Setzt den Reader, aus dem der Track gelesen wird
     */
     public void setReader(IGpsReader pReader) {
         setInputStream(pReader.getInputStream());
    }

    public void setInputStream(InputStream pIn) {
        try {
            // If construction throws, the error is logged and mTrack is cleared.
            mTrack       = new Track(false, 2, pIn, false);
        } catch (Exception e) {
            mTrack = null;
            Log.logError("trk.ProtocolHandler.setInputStream" + e);
        }
    }

    /**
     * Besorgt sich der nächsten Punkt aus dem Track und gibt
     * diesen zurück. Zwischen zwei Punkten wird die Position
     * zeitlich interpoliert.
     *
     * Enthält der Track keine Punkte, wird null zurückgegeben.
     *
     * @return neue Groundtrack Sentenz
     */
    public IGpsInformation readGpsInformation() throws Exception {

        if (mTrack == null) {
            return null;
        }

        // Nächste Position ermitteln
        int cnt = mTrack.getTrackPointCount();

        // Past the last point, playback wraps to the start; the second test only holds for an
        // empty track, which yields null.
        if (mCurrentPos >= cnt) {
            mCurrentPos = 0;
            if (mCurrentPos >= cnt) {
                return null;
            }
        }

        // Position ermitteln
        if ((mCurrentPos == 0)||(mTimeForNextPoint == 0)||
            (System.currentTimeMillis() > mTimeForNextPoint)) {

            // The point advances at the first point, when no window was set, or once the
            // one-second window has passed, and the chosen point becomes the start of the
            // interpolation.
            mCurTp = mTrack.getTrackPoint(mCurrentPos);

            // Position erhöhen
            mCurrentPos++;
            // A new window only starts when a following point exists; its length is a fixed 1000
            // ms, independent of the points' timestamps.
            if (mCurrentPos < cnt) {
                TrackPoint tp = mTrack.getTrackPoint(mCurrentPos);
                long diff = tp.getTimeStamp() - mCurTp.getTimeStamp();
                if (diff < 10) {

                }

                mTimeForCurPoint = System.currentTimeMillis();
                mTimeForNextPoint = mTimeForCurPoint + 1000;
            }
        }
        // gibt interpolierte Position aus
        else {
            if (mCurrentPos < cnt) {
                TrackPoint nextPoint = mTrack.getTrackPoint(mCurrentPos);

                // This is the fraction of the window that has elapsed: 250 ms after the start
                // gives 0.25, placing the fix a quarter of the way to the next point in latitude,
                // longitude and altitude.
                double xt = ((double)(System.currentTimeMillis() - mTimeForCurPoint)) / ((double)(mTimeForNextPoint - mTimeForCurPoint));
                double y  = mCurTp.getLatitude() + ((nextPoint.getLatitude() - mCurTp.getLatitude())*xt);
                double x  = mCurTp.getLongitude() + ((nextPoint.getLongitude() - mCurTp.getLongitude())*xt);
                float alt = (float)(mCurTp.getAltitude() + ((nextPoint.getAltitude() - mCurTp.getAltitude())*xt));

                return new TrkGpsInformation(new TrackPoint(new Coordinate(y, x, alt), null, null));
            }
        }

        // Ausgeben
        return new TrkGpsInformation(mCurTp);
    }

    /**
     * Wraps a single track point as a GPS fix with fixed values: course and speed report -1,
     * quality is 2 and the satellite count is always 4.
     */
    static class TrkGpsInformation implements IGpsInformation {
        private TrackPoint mTrackPoint;

        TrkGpsInformation(TrackPoint pPoint) {
            mTrackPoint = pPoint;
        }

        public Coordinate getLocation() {
            return new Coordinate(mTrackPoint.getLatitude(), mTrackPoint.getLongitude(), mTrackPoint.getAltitude());
        }

        public float getPrecision() {
            return 1;
        }

        public boolean isComplete() {
            return true;
        }

        public boolean hasLocation() {
            return true;
        }

        public float getCourse() {
            return -1;
        }

		public float getSpeed() {
			return -1;
		}

		public int getQualityLevel() {
			return -1;
		}

		public int getQuality() {
			return 2;
		}

		public int getSatelliteCount() {
			return 4;
		}

		public boolean isNewGpRmc() {
			return true;
		}

		public boolean isNewGpGga() {
			return true;
		}

		/**
		 * The clone shares the same TrackPoint instance.
		 */
		public IGpsInformation clone() {
		    return new TrkGpsInformation(mTrackPoint);
		}

		public int getLocationMethod() {
		    return 0;
		}
    }
}
