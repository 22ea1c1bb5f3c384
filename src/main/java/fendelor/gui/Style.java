/*
 * Lets a style object expose and replace the Font used for its text.
 */
package fendelor.gui;

import javax.microedition.lcdui.Font;

public interface Style
{
	public Font getFont();
	public void setFont(Font font);
}
