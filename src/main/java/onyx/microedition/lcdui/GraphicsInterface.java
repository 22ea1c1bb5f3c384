/*
 * Empty subclass of Graphics, adding no members, that serves as the base type of
 * GraphicsScaleAdapter.
 */
package onyx.microedition.lcdui;

import javax.microedition.lcdui.Graphics;

public class GraphicsInterface extends Graphics {
}
