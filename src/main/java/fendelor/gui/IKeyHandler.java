/*
 * Maps a key code to an int result chosen by the implementer.
 */
package fendelor.gui;

public interface IKeyHandler {
	int keyAction(int keyCode);
}
