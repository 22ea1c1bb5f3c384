/*
 * Measures elapsed time from a start stamp taken on the first timed location update, and
 * separately adds up break time while the distance value reports steps under 10 m. While the
 * provider is not started and no time is stored yet, it shows the duration of the track opened in
 * the app instead. Only a standstill lasting more than five minutes is added to the break total.
 * The formatted value renders the elapsed milliseconds as [h:]mm:ss.
 */
package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.Track;
import fendelor.util.Log;

/**
 * An instance of this class calculates the elapsed time since the start of the statistic recording.
 * Standstill periods of more than 5min are accumulated as break time.
 * */
public class StatisticValueTime extends AStatisticValue {

    private static final String DESCRIPTION = "Dieser Wert zeigt die verstrichene Zeit seit dem Start der Statistikaufzeichnung!";
    private static final String NAME = "Zeit (min)";
    public static int KEY = UNDEFINED;


    private long mTimeStart = UNDEFINED_LONG;
    private long mTimeNew = 0;
    private long mTimeDifference = 0;
    private long mTimeBreak = 0;
    private long mTimeBreakBuffer = UNDEFINED_LONG;
    private long mTimeBreakDelta = UNDEFINED_LONG;
    /**
     * Delta distance below which an update counts as standstill; the constructor sets it to 10.
     */
    private int mThreshold_Standstill = UNDEFINED;
    private int mDeltaDistance = UNDEFINED;
    private AStatisticValue mDistanceValue = null;
    protected static final int SECOND = 1000;
    protected static final int MINUTE = 60 * SECOND;
    protected static final int HOUR = 60 * MINUTE;
    private static final long THRESHOLD_BREAK = 5 * MINUTE;



    public StatisticValueTime(int _key) {
        super(_key, NAME, DESCRIPTION,  "statistic_hourglass.png");
        KEY = _key;

        //if the delta distance is less than 10m assume we are not moving
        mThreshold_Standstill = 10;

    }


    public void receiveLocationUpdate(ILocation _location) {

        IStatisticProvider p = StatisticProvider.getInstance();
        // After the track duration has been taken, later updates fall through to normal timing.
        // The first of these only sets mTimeStart, and the one after it overwrites
        // mTimeDifference.
        if(!p.isStarted() && mTimeDifference == 0) {
            //stats not started so try to take the duration of the opened track

            Track t = Application.getInstance().getTrack().getOpenedTrackApp();
            if (t != null) {
                int openApp = (int)t.getTrackDurationSeconds();
                // Converts seconds to milliseconds; for example, a 90 s track gives 90000.
                mTimeDifference = openApp * SECOND;
                return;
            }
        }

        //calculate the current time difference
        if (mTimeStart == UNDEFINED_LONG) {
            // The first timed update only stamps the start, so elapsed time and break detection
            // begin with the next update.
            mTimeStart = System.currentTimeMillis();
        } else {

            //get deltaDistance (DistanceValue provides the current deltaDistance)
            if(mDistanceValue == null && StatisticValueDistanceStart.KEY != UNDEFINED) {
                // The distance value is looked up once and cached. If no instance is found, this
                // update returns before any time is computed.
                mDistanceValue = p.getStatistcValue(StatisticValueDistanceStart.KEY);
                if(mDistanceValue == null) {
                    Log.logErrorNoUi("ERROR: Couldn't get wanted statistic value instance! "+this.getClass().getName());
                    return;
                }
            }
            mTimeNew = System.currentTimeMillis();
            mTimeDifference = mTimeNew - mTimeStart;
            mDeltaDistance = ((StatisticValueDistanceStart)mDistanceValue).getDeltaDistance();

            // An UNDEFINED delta distance fails this test, so an unknown distance is treated as
            // movement and clears the buffer.
            if (mDeltaDistance < mThreshold_Standstill && mDeltaDistance != UNDEFINED) { //probably standstill
                // The first standstill update only stamps mTimeBreakDelta. Each later one adds the
                // time since the previous update to the buffer.
                if (mTimeBreakBuffer == UNDEFINED_LONG) { //is it our first break since we were moving?
                    mTimeBreakBuffer = 0l;
                    mTimeBreakDelta = mTimeNew;
                } else {
                    long step = mTimeNew - mTimeBreakDelta;
                    mTimeBreakBuffer = mTimeBreakBuffer + step;
                    mTimeBreakDelta = mTimeNew;

                    // On the update that crosses five minutes, the whole buffer goes into the
                    // break total; after that, only each new step does. For example, a buffer of
                    // 280 s plus a 30 s step gives 310 s, all of which is added; a further 30 s
                    // step adds just 30 s.
                    if (mTimeBreakBuffer > THRESHOLD_BREAK) {
                        mTimeBreak = mTimeBreak + (mTimeBreakBuffer - step > THRESHOLD_BREAK ? step : mTimeBreakBuffer);
                    }

                }

            } else { //we moved
                // Movement discards the pending buffer, so standstills of five minutes or less
                // never reach mTimeBreak.
                mTimeBreakBuffer = UNDEFINED_LONG; //reset breaktimebuffer
            }




        }
        return;
    }

    public String getFromatedValue() {
        String s;
        // No elapsed time yet shows a placeholder.
        if (mTimeDifference == 0) {
            s = "--:--";
        }
        else {
            //build hours
            long minutes = mTimeDifference / MINUTE;
            // Hours appear only when nonzero, and the minutes are then reduced to the remainder.
            // For example, 3725000 ms gives 62 min, which becomes hours 1 and minutes 2, seconds
            // 5, and is shown as 1:02:05.
            long hours = minutes / 60;
            String str_hours = "";
            if (hours > 0) {
                str_hours = hours + ":";
                minutes = minutes - (hours * 60);
            }

            //build seconds
            long seconds = (mTimeDifference / SECOND) % 60;
            String str_sec = "" + seconds;
            if (seconds < 10) {
                str_sec = "0" + str_sec;
            }

            //build minutes
            String str_min = "" + minutes;
            if (minutes < 10) {
                str_min = "0" + str_min;
            }

            s = str_hours + str_min + ":" + str_sec;
        }
        return s;
    }

    
    public long getTimePeriod() {
        return mTimeDifference;
    }

    
    public long getBreak() {
        return mTimeBreak;
    }


    public int getIntValue() {
        // Both numeric getters return elapsed milliseconds.
        return (int)mTimeDifference;
    }


    public float getFloatValue() {
        return mTimeDifference;
    }


    /**
     * mTimeBreakDelta is not cleared here. It is rewritten before its next use because the buffer
     * returns to UNDEFINED_LONG.
     */
    public void reset() {
        mTimeStart = UNDEFINED_LONG;
        mTimeDifference = 0;
        mTimeBreak = 0;
        mTimeBreakBuffer = UNDEFINED_LONG;
        return;
    }

}
