/*
 * Chooses and draws a GPS status icon in the bottom-right corner of the map, with an optional red
 * "REC" or "PAU" marker beside it. stateUpdated records each incoming state in mLastState and,
 * while the component is enabled, also queues it in mNewState. setEnabled either restores the last
 * state or maps it to a hidden-mode state. draw turns a changed mNewState into the matching icon
 * only when it is next painted.
 */
package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.gui.GuiMaster;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.util.Icons;

public class Satellite extends MapComponentAdapter {
    /**
     * Internal state for a valid fix without a valid map; chosen so it cannot clash with the
     * incoming state codes 0 to 3.
     */
    private final static int NO_VALID_MAP = 99;

    private int mState;

    private int mNewState;
    private Image mImage;
    /**
     * Read once from the initial icon and reused for both x and y placement, so every icon is
     * assumed to be that size.
     */
    private int mImageHeight;


    public boolean mRecording;
    public boolean mPause;

    private int mLastState;

    public Satellite() {
        super();
        mImage = Icons.getIcon("d_sat.png");
        if (mImage != null) {
            mImageHeight = mImage.getHeight();
        }
        mNewState = 3;
        mLastState = mNewState;
        setEnabled(true);
    }


    public boolean setDrawingScale(float drawing_scale) {
        return false;
    }


    public void stateUpdated(int state, ILocation gps_information, boolean validMap) {
        // Only state 1 is refined: a missing or invalid location becomes 2, and a missing map
        // becomes NO_VALID_MAP.
        if (state == 1) {
            if (gps_information == null || gps_information.getLocation().isValid() == false) {
                state = 2;
            } else if (validMap == false) {
                state = NO_VALID_MAP;
            }
        }

        mLastState = state;
        // While disabled, only state 3 (no icon) gets through, but mLastState still tracks the
        // real state so setEnabled(true) can restore it.
        if (mEnabled || state == 3) {
            mNewState = state;
        }
    }

    public void initAnchor() {
    }

    public int keyAction(int keyState, int keyCode) {
        return 0;
    }

    /**
     * Zeichnen
     *
     * @param graphics Zeichenlayer
     * @throws Exception
     */
    public boolean draw(Graphics graphics) throws Exception {
        // The icon is reloaded only when the state changes; an unmatched state keeps the previous
        // image.
        if (mState != mNewState) {
            mState = mNewState;

            switch (mState) {
                case 3:
                    mImage = null;
                    break;
                case 2:
                    mImage = Icons.getIcon("e_sat.png");
                    break;
                case 1:
                    mImage = Icons.getIcon("ae_sat.png");
                    break;
                case 0:
                    mImage = Icons.getIcon("d_sat.png");
                    break;
                case NO_VALID_MAP:
                    mImage = Icons.getIcon("ad_sat.png");
                    break;
            }
        }

        if (mImage != null) {
            final int x = mWidth - mImageHeight;
            final int y = mHeight - mImageHeight - 5;
            graphics.drawImage(mImage, x, y, Graphics.LEFT | Graphics.TOP);

            if(mRecording){
                graphics.setColor(0xFF0000);
                graphics.setFont(GuiMaster.FONT_SMALL_BOLD);
                if(mPause){
                    graphics.drawString("PAU",mWidth - 2, y , Graphics.BASELINE | Graphics.RIGHT);
                } else {
                    graphics.drawString("REC",mWidth - 2, y , Graphics.BASELINE | Graphics.RIGHT);
                }
            }

        }
        return true;
    }

    public void setEnabled(boolean visible) {
        super.setEnabled(visible);

        if (visible) {
            LocationProvider.fireLocation();
            mNewState = mLastState;
        } else {
            // When hidden, any state with a fix or a fix attempt falls back to icon state 0; every
            // other state clears the icon (3).
            if (mLastState == 1
                    || mLastState == 2) {
                mNewState = 0;
            } else if(mLastState == NO_VALID_MAP) {
                mNewState = 0;
            } else {
                mNewState = 3;
            }
        }
    }


    public boolean useMapAnchor() {
        return false;
    }


    public String getTxt() {
        return null;
    }

    public String toString() {
        return "Satellite";
    }
}
