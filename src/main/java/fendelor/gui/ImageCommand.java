/*
 * A Command that also carries an Image, held in a package-visible field set by the constructor.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ImageCommand extends Command {
    public static final int AUTO_CONST_8 = -616660114;

    public ImageCommand(String label, int commandType, int priority, Image image) {
        super(label, commandType, priority);
        mImage = image;
    }

    Image mImage;
}
