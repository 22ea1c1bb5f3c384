package javax.microedition.lcdui;

/**
 * A command is also its label as CharSequence, so it can be given to buttons and menus directly
 * and be found again as the menu item's title.
 */
public class Command implements CharSequence {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	public int commandType;
	private String mLabel;
	private String mLongLabel;
	private int mPriority;

	public Command(String label, int commandType, int priority) {
		this(label, null, commandType, priority);
	}

	public Command(String shortLabel, String longLabel, int commandType, int priority) {
		mLabel = shortLabel;
		mLongLabel = longLabel;
		this.commandType = commandType;
		mPriority = priority;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getLongLabel() {
		return mLongLabel;
	}

	public int getCommandType() {
		return commandType;
	}

	public int getPriority() {
		return mPriority;
	}

	public int length() {
		return mLabel.length();
	}

	public char charAt(int index) {
		return mLabel.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return mLabel.subSequence(start, end);
	}

	public String toString() {
		return mLabel;
	}
}
