package fendelor.location;

public abstract class GpsTimer {

    /**
     * This shrinks durations set after the change. Example: 30 s with factor 10 gives 3000 ms.
     */
    public static int DbgSpeedUpFactor = 1;

    /**Timer Dauer in Millisekunden.*/
    private int mTimerDurationSeconds;
    private long mStartTime;

    public GpsTimer(int durationSeconds) {
        setDuration(durationSeconds);
    }

    /**Setzt die Timerdauer in Sekunden (gespeichert in Millisekunden).*/
    public void setDuration(int durationSeconds) {
        if (DbgSpeedUpFactor == 1) {
            mTimerDurationSeconds = durationSeconds * 1000;
        } else {
            mTimerDurationSeconds = durationSeconds *
                    1000 / DbgSpeedUpFactor;
        }
    }

    /**Liefert die Timerdauer in Millisekunden.*/
    public int getDurationMs() {
        return mTimerDurationSeconds;
    }

    /**Liefert true zurück wenn der Timer aktiv ist, ansonsten false.*/
    public boolean isRunning() {
        // A start time of 0 is the stopped state.
        return mStartTime != 0;
    }

    /**Stoppt den Timer.*/
    public void stop() {
        mStartTime = 0;
    }

    /**Startet den Timer (neu).*/
    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    /**Muss regelmässig aufgerufen werden. Ist der Timer abgelaufen, wird er neu gestartet und
     * timerFired() aufgerufen.
     * Retourniert true wenn der Timerablauf erreicht ist.
     */
    public boolean checkTimer() {
        if (mStartTime != 0) {
            // Despite the name, this difference is in milliseconds.
            long diffSeconds = System.currentTimeMillis() - mStartTime;
            if (diffSeconds >= mTimerDurationSeconds) {
                // The restart comes before timerFired, so a stop() or start() inside timerFired
                // wins. It fires at most once per call, however late the call is.
                start();         // Timer neu starten
                timerFired();
                return true;
            }
        }
        return false;
    }

    /**Wird aufgerufen, wenn der Timer abgelaufen ist.*/
    protected abstract void timerFired();

}
