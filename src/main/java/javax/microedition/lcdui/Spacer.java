package javax.microedition.lcdui;

/**
 * Form does not show spacers.
 */
public class Spacer {
	public Spacer(int minWidth, int minHeight) {
	}
}
