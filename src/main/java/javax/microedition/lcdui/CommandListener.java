package javax.microedition.lcdui;

public interface CommandListener {
	/**
	 * d may be null.
	 */
	public void commandAction(Command c, Displayable d);
}
