/*
 * A form that shows a track's altitude graph as a single GraphItem, sized to the form, with a back
 * command. setPos passes a distance along to the item.
 */
package fendelor.track;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import fendelor.gui.GuiMaster;

/**
 * Dialog
 *
 */
class GraphDialog extends Form implements TrackInfo, CommandListener {
    /** the previous screen and the graph item */
    Displayable mPrevDisplayable;
    GraphItem mItem;

    /** constructor */
    public GraphDialog(Track track, Displayable prev) {
        super("H\u00f6henverlauf");

        mPrevDisplayable = prev;

        // create graph
        mItem = new GraphItem(track, getWidth(), getHeight());
        append(mItem);

        addCommand(GuiMaster.BACK_CMD);
        setCommandListener(this);
    }

    /**
     * Every command, not only back, returns the display to the screen passed in as prev.
     */
    public void commandAction(Command c, Displayable d) {
        GuiMaster.getDefaultDisplay().setCurrent(mPrevDisplayable);
    }

	public void setPos(float dis) {
		mItem.setPos(dis);
	}
}
