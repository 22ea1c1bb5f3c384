/*
 * A command that carries an integer id, with fixed ids for the common dialog choices.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;

public class myCommandMe extends Command {
	private int mId;

	public static final int ID_ERROR = -99;
	public static final int ID_UNKNOWN = -98;
	public static final int ID_CANCEL = -1;
	public static final int ID_OK = 1; 
	public static final int ID_YES = 2;
	public static final int ID_NO = 3; 
	public static final int ID_SELECT = 4;
	
	public myCommandMe(String label, int commandType, int priority, int id) {
		super(label, commandType, priority);
		mId = id;
	}

	public int getId() {
		return mId;
	}
	
	/**
	 * Null gives ID_ERROR, and any command of another class gives ID_UNKNOWN, so every input maps
	 * to an int.
	 */
	public static int convertCommand2Id(Command cmd) {
		if (cmd == null) return ID_ERROR;
		if (cmd instanceof myCommandMe) {
			myCommandMe yc = (myCommandMe)cmd;
			return yc.getId();
		} else {
			return ID_UNKNOWN;
		}
	}
}
