/*
 * Creates the track info as a GraphDialog over the display's current screen.
 */
package fendelor.track;

import fendelor.gui.GuiMaster;

public class TrackInfoBuilder {
    public static TrackInfo createInstance(Track track) {
        return new GraphDialog(track, GuiMaster.getDefaultDisplay().getCurrent());
    }
}
