package fendelor.map;

import fendelor.apps.common.SetLocationReason;
import fendelor.location.GpsTimer;
import fendelor.location.ILocation;

/**
 * Controller to manage the delayed and automatically enabling of the reticle pane.
 */
public abstract class ReticlePaneStateController {
    private final static int RETICLE_STATE_UDEFINED = -1;
    private final static int RETICLE_STATE_DISABLED = 0;
    private final static int RETICLE_STATE_ENABLED = 1;

    /**
     * Timeout (in seconds) for delayed reticle activation after the last user interaction.
     */
    private final static int UserInterActionTimeoutSeconds = 16;

    /**
     * Default timeout (in seconds) for automatic reticle activation.
     */
    private final static int AutoEnableReticleTimeoutSeconds = 16;

    /**
     * Timeout for automatic reticle activation after the map has been opened.
     */
    private final static int AutoEnableReticleTimeoutLongSeconds = 32;

    /**
     * Registered in the constructor and never removed. The auto-enable timer, by contrast, is
     * registered only through configure(true).
     */
    private DelayedEnableReticleTimer mDelayedEnableReticleTimer = new DelayedEnableReticleTimer(
            UserInterActionTimeoutSeconds);

    private AutoEnableReticleTimer mAutoEnableReticleTimer = new AutoEnableReticleTimer();
    private long mLastUserInterAction;
    /**
     * Stays UDEFINED until a position is lost. Only DISABLED blocks re-enabling when the position
     * returns, so UDEFINED, such as the first fix after a reset, also re-enables.
     */
    private int mReticleStateWhenGpsVanished = RETICLE_STATE_UDEFINED;
    private boolean mPreviousRecticleCouldBeVisible;
    /**
     * While true, the next re-enable after a position appears uses a delay of 0 and happens at
     * once. Any setEnabled call clears it, and resetStates sets it again.
     */
    private boolean mEnforceReticleActivationOnce = true;
    /**
     * Starts at -1 so that the first update with state 1 counts as a transition and signals GPS
     * availability.
     */
    private int mPreviousGpsState = -1;
    /**
     * Captured on every disable request and written back on the next enable request.
     */
    private boolean mMapWasRotating;


    /**
     * instance constructor
     */
    public ReticlePaneStateController() {
        externalAddGpsTimer(this.mDelayedEnableReticleTimer);
    }


    /**
     * Configure the reticle state controller with given settings.
     *
     * @param autoEnableReticle turns automatic activation of the reticle on/off
     */
    public void configure(boolean autoEnableReticle) {
        if (autoEnableReticle) {
            externalAddGpsTimer(this.mAutoEnableReticleTimer);
            this.mAutoEnableReticleTimer.start();
        } else {
            externalRemoveGpsTimer(this.mAutoEnableReticleTimer);
        }
    }

    /**
     * Called when the screen was pressed.
     *
     * @param x x
     * @param y y
     * @return true if processed
     */
    public boolean onPointerPressed(int x, int y) {
        onUserInteraction();
        return false;
    }

    /**
     * Called when a action key was pressed.
     *
     * @param key      key
     * @param keyCode  key code
     * @return true if processed
     */
    public boolean onKeyPressed(int key, int keyCode) {
        onUserInteraction();
        switch (key) {
            // Keys 6, 1, 2 and 5 all disable the reticle, with external updates. The method still
            // returns false for every key, so the key is never consumed.
            case 6:
            case 1: // fall through
            case 2: // fall through
            case 5:
                setEnabledAndUpdateExternalStates(false);
        }
        return false;
    }


    /**
     * Called when the coordinate was set manually.
     *
     * @param reason provides information about the context in which this position was set
     */
    public void onSetLocationWithReason(SetLocationReason reason) {
        // Every manual location change disables the reticle, whatever the reason.
        setEnabled(false);
    }


    /**
     * Called when the map was opened.
     *
     * @param mapWasVisible signals that the map was already visible
     */
    public void onOpenMap(boolean mapWasVisible) {
        boolean b = mapWasVisible;
        // Only a fresh open switches to the 32 s timeout. The timer goes back to 16 s after its
        // next firing.
        if (!b) {
            resetAutoEnableReticleTimerLong();
        }
    }

    public void onCloseMap(boolean showFlagView) {
    }

    /**
     * Called when a stored record was loaded.
     */
    public void onTrackOpened() {
    }


    /**
     * Called when the Mode map was switched to editable.
     */
    public void onTrackEditableChanged(boolean editable) {
        if (editable) {
            setEnabled(false);
        }
    }


    /**
     * Called when the GPS position was updated.
     */
    public void onLocationUpdated(int gpsState, boolean newLocation, ILocation gps_information) {
        // States 6 and 5 change nothing, not even the nav style.
        switch (gpsState) {
            case 6:
            case 5:
                return;
            default:
                // nothing to do
        }

        boolean couldBeVisible = false;
        // The reticle may show only for state 1 or 4 together with a new location.
        if (gpsState == 1 ||
                gpsState == 4) {
            if (newLocation) {
                couldBeVisible = true;
            }
        } else {
            couldBeVisible = false;
        }

        switch (gpsState)
        {
        // State 4 clears all tracking and returns. It skips the availability signal, the restore
        // logic and the nav-style update.
        case 4:
            resetStates();
            return;
        default:
        }


        // Signals only on the transition into state 1, not on every update in that state.
        if (gpsState == 1
                && this.mPreviousGpsState != gpsState) {
            externalSignalGspAvailable();
        }
        this.mPreviousGpsState = gpsState;

        // Acts only on a change of couldBeVisible, not on every update.
        if (couldBeVisible != this.mPreviousRecticleCouldBeVisible) {
            if (!couldBeVisible) {
                // Remembers whether the reticle was on when the position vanished, so it can be
                // restored later.
                this.mReticleStateWhenGpsVanished = externalIsReticleEnabled() ? 1 : 0;
                System.out
                        .println("Reticle State gesichert: " + this.mReticleStateWhenGpsVanished);
            }
            this.mPreviousRecticleCouldBeVisible = couldBeVisible;
            if (couldBeVisible) {
                if (this.mReticleStateWhenGpsVanished != RETICLE_STATE_DISABLED) {
                    // The first activation after a reset is immediate. Later ones wait until 16 s
                    // have passed since the last user interaction.
                    int timeoutSeconds = this.mEnforceReticleActivationOnce ? 0 //
                            : UserInterActionTimeoutSeconds;
                    setEnableReticleDelayed(timeoutSeconds, couldBeVisible);
                }
                // The saved state is used once and then cleared.
                this.mReticleStateWhenGpsVanished = RETICLE_STATE_UDEFINED;
            }
        }

        if (!couldBeVisible) {
            // always prevent reticle from appearing on the screen when no valid
            // position exists:
            setEnableReticleDelayed(RETICLE_STATE_DISABLED, couldBeVisible);
        }

        // A null location leaves the nav style unchanged. The style is turned off only for
        // location method 131072.
        if (gps_information != null) {
            boolean externalGPS = (gps_information != null)
                    && (gps_information.getLocationMethod() == ILocation.MTY_NETWORKBASED);
            externalSetReticleNavStyle(!externalGPS);
        }
    }

    /**
     * Called when the user zoomed the map.
     *
     * @param scale_val Current scale value.
     */
    public void onSetScale(int scale_val) {
        externalSetReticleScale(scale_val);
    }


    /**
     * Enables/disables the reticle.
     *
     * @param enable enable/disable
     */
    private void setEnabled(final boolean enable) {
        setEnabled(enable, false);
    }

    /**
     * Enables/disables the reticle.
     *
     * @param enable            enable/disable
     * @param doExternalUpdates should external states be updated as well?
     */
    private void setEnabled(final boolean enable, final boolean doExternalUpdates) {
        // Clearing the timestamp makes later delayed enables treat the last interaction as long
        // past, so they apply at once.
        if (enable) {
            this.mLastUserInterAction = 0;
        }

        // do the final actions:
        this.mEnforceReticleActivationOnce = false;
        externalSetReticleEnabled(enable, true);
    }


    /**
     * Enables/disables the reticle and updates external states (e.g. canvas
     * state) as well.
     *
     * @param enable enable/disable
     */
    public void setEnabledAndUpdateExternalStates(boolean enable) {
        setEnabled(enable, true);
    }


    public boolean isReticleEnabled() {
        return externalIsReticleEnabled();
    }

    /**
     * updates the timer parameters in response to user interaction
     */
    private void onUserInteraction() {
        // Each interaction cancels a pending delayed enable and restarts the auto-enable
        // countdown.
        this.mLastUserInterAction = System.currentTimeMillis();
        this.mDelayedEnableReticleTimer.stop();
        this.mAutoEnableReticleTimer.start();
    }

    /**
     * Resets the state of the reticle controller to its initial state.
     */
    private void resetStates() {
        this.mLastUserInterAction = 0;
        this.mReticleStateWhenGpsVanished = RETICLE_STATE_UDEFINED;
        this.mAutoEnableReticleTimer.start();
        this.mPreviousRecticleCouldBeVisible = false;
        this.mEnforceReticleActivationOnce = true;
        this.mPreviousGpsState = -1;
    }

    /**
     * Changes the timeout interval for automatic activation of the reticle
     * to an higher timeout value.
     */
    private void resetAutoEnableReticleTimerLong() {
        // The long duration lasts only until the timer fires. timerFired resets it to
        // AutoEnableReticleTimeoutSeconds.
        this.mAutoEnableReticleTimer.setDuration(AutoEnableReticleTimeoutLongSeconds);
        this.mAutoEnableReticleTimer.start();
    }

    /**
     * The first parameter is in seconds. The rotation state is saved or restored before the
     * enabled check, so this happens even when the reticle already has the requested state.
     */
    private void setEnableReticleDelayed(int minimalDelayAfterLastUserInteraction, boolean enable) {
        if (enable == false) {
            this.mMapWasRotating = externalIsMapRotating();
        } else {
            externalSetMapRotating(this.mMapWasRotating);
        }

        final boolean needUpdates = true;
        if (externalIsReticleEnabled() != enable) {
            int minimalDelay = minimalDelayAfterLastUserInteraction * 1000;
            // Disabling ignores the delay. A delay of 0 or less enables immediately.
            if ((enable == false) || (minimalDelay <= 0)) {
                setEnabled(enable, needUpdates);
            } else {
                // With mLastUserInterAction at 0 this is the full current time in ms, so it always
                // exceeds the minimal delay.
                long delay = System.currentTimeMillis() - this.mLastUserInterAction;
                if (delay > minimalDelay) {
                    setEnabled(enable, needUpdates);
                } else {
                    // reactivate reticle with a timer:
                    int newTimeout = (int) (minimalDelay - delay) / 1000 + 1;
                    // A timer that is already running is left alone, so its earlier deadline
                    // stands.
                    if (!this.mDelayedEnableReticleTimer.isRunning()) {
                        this.mDelayedEnableReticleTimer.stop();
                        this.mDelayedEnableReticleTimer.setDuration(newTimeout);
                        this.mDelayedEnableReticleTimer.start();
                    }
                }
            }
        }
    }


    /**
     * Timer to delay the automatic enabling of the reticle after a user interaction with
     * the application.
     */
    class DelayedEnableReticleTimer extends GpsTimer {

        public DelayedEnableReticleTimer(int initialDurationSeconds) {
            super(initialDurationSeconds);
        }

        /**
         * One-shot: it enables the reticle, then stops itself.
         */
        @Override
        protected void timerFired() {
            // reactivate the reticle after a delay:
            setEnabled(true, true);
            stop();
        }
    }


    /**
     * Timer to signal the automatic enabling of the reticle after certain timeout.
     */
    class AutoEnableReticleTimer extends GpsTimer {

        public AutoEnableReticleTimer() {
            super(AutoEnableReticleTimeoutSeconds);
        }

        /**
         * Enables the reticle when a valid location exists and the map layer is visible.
         */
        @Override
        protected void timerFired() {
            // Fires only when the reticle is off and a valid location exists.
            if (!isReticleEnabled() && externalHasValidLocation()) {

                // Returns before stop() and the duration reset below.
                if(!externalIsMapLayerVisible()){
                    return;
                }

                setEnabled(true, true);
            }

            stop();
            // Restores the 16 s default after a long 32 s run set by onOpenMap.
            setDuration(AutoEnableReticleTimeoutSeconds);
        }
    }



    // abstract interface:


    protected abstract boolean externalIsReticleEnabled();


    protected abstract void externalSetReticleEnabled(boolean enable, boolean doExternalUpdate);


    protected abstract void externalSetReticleNavStyle(boolean b);


    protected abstract void externalSetReticleScale(int scale_val);


    protected abstract boolean externalHasValidLocation();


    protected abstract void externalAddGpsTimer(GpsTimer timer);


    protected abstract void externalRemoveGpsTimer(GpsTimer timer);

    protected abstract void externalSignalGspAvailable();


    /**
     * Has the map layer been made visible?
     */
    protected abstract boolean externalIsMapLayerVisible();

    protected abstract boolean externalIsMapRotating();

    protected abstract void externalSetMapRotating(boolean b);
}
