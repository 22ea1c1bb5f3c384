/*
 * A screen shown modally that returns an int and maps commands to ids.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;

public interface IModalDisplayable {
	/**
	 * Модальный показ.
	 */
	int showModal();
	
	void showDisplayable();
	
	int convertCommand2Id(Command c);
	
	void hide();
}
