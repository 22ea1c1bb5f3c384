/*
 * Called when a command attached to an item is chosen.
 */
package javax.microedition.lcdui;

public interface ItemCommandListener {
	public void commandAction(Command c, Item item);
}
