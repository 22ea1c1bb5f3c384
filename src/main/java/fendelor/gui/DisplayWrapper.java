/*
 * Wraps a Display and records the last shown Displayable, because getCurrent returns that record
 * instead of asking the Display. setCurrent chooses a path by the argument's type. A Displayable
 * is shown directly, and a CanvasLayer is added to its canvas, which is then shown. Anything else,
 * including null or a layer while GuiMaster.mAnimRefCount is above zero, clears the ticker of the
 * current displayable and shows the shared LayerCanvas.
 */
package fendelor.gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

/**
 * Ersetzt das Display in der Midlet-Klasse und zeigt neben normalen Displayables
 * auch Layer über das gemeinsame LayerCanvas an.
 */
public class DisplayWrapper {

    Displayable mCurrentDisplayable = null;

    public Display mDisplay = null;


    DisplayWrapper(Display display) {
        mDisplay = display;
        // Starts from whatever the Display already shows, which may be null.
        mCurrentDisplayable = mDisplay.getCurrent();
    }

    public void setCurrent(Object objectToDisplay) {
        if (objectToDisplay instanceof Displayable) {
            Displayable displayable = (Displayable) objectToDisplay;
            mDisplay.setCurrent(displayable);
            mCurrentDisplayable = displayable;
        } else if (objectToDisplay instanceof CanvasLayer && GuiMaster.mAnimRefCount <= 0) {
            CanvasLayer layer = (CanvasLayer) objectToDisplay;
            // Stops the running canvas animation before the layer is added.
            GuiMaster.This.mLayerCanvas.stopAnimation();
            layer.showDisplayable();
            mDisplay.setCurrent(layer.getDisplayable());
            mCurrentDisplayable = layer.getDisplayable();
        } else {
            if (mCurrentDisplayable != null)
                mCurrentDisplayable.setTicker(null);
            mDisplay.setCurrent(GuiMaster.This.mLayerCanvas);
            mCurrentDisplayable = GuiMaster.This.mLayerCanvas;
        }
    }

    public void setCurrent(Alert alert, CanvasLayer layer) {
        GuiMaster.This.mLayerCanvas.stopAnimation();
        layer.showDisplayable();
        mDisplay.setCurrent(alert, layer.getDisplayable());
        mCurrentDisplayable = layer.getDisplayable();
    }

    public void setCurrent(Alert alert, Displayable nextDisplay) {
        mDisplay.setCurrent(alert, nextDisplay);
        mCurrentDisplayable = nextDisplay;
    }

    public ICanvasLayer getCurrentLayer() {
        return GuiMaster.This.mLayerCanvas.getTopLayer();
    }

    public Displayable getCurrent() {
        return mCurrentDisplayable;
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public void setTicker(String t) {
        // Tickers are set only on non-Canvas displayables; a null text removes the ticker.
        if (mCurrentDisplayable != null && !(mCurrentDisplayable instanceof Canvas)) {
            if (t != null) {
                mCurrentDisplayable.setTicker(new Ticker(t));
            } else {
                mCurrentDisplayable.setTicker(null);
            }
        }
    }

    public static final int AUTO_CONST_6 = (-1323524655);
}
