/*
 * Called when the state of an item has changed.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
