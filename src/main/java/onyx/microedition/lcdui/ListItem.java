/*
 * Holds one list entry as public fields: text, left and right icons, description, rating,
 * difficulty, commands, id, flags and a parent item. Each constructor forwards its arguments to
 * init and fills the rest with defaults.
 */
package onyx.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ListItem {
	public String mText;
	public Image mIcon;
	public Image mRightIcon;
	public String mDescriptionText;
	/**
	 * Rating and difficulty are -1 when the constructor used does not take them.
	 */
	public int mRating;
	public int mDifficulty;
	/**
	 * mCommands and mParent are set by no constructor and start as null.
	 */
	public Command[] mCommands;
	/**
	 * Every constructor sets the id to -1.
	 */
	public int mId;
	public boolean mOptions;
	public boolean mAligned;
	public ListItem mParent;
	public static final int LIST_ITEM_KEY = 1188865902;

	public String toString() {
		return mText;
	}

	/**
	 * The description defaults to the empty string here, not null.
	 */
	public ListItem(String text, Image icon) {
		init(text, icon, "", -1, null, -1, false, -1, false);
	}

	public ListItem(String text, Image icon, String descriptionText) {
		init(text, icon, descriptionText, -1, null, -1, false, -1, false);
	}

	public ListItem(String text, Image icon, String descriptionText, int rating) {
		init(text, icon, descriptionText, rating, null, -1, false, -1, false);
	}

	public ListItem(String text, Image icon, String descriptionText,
			int rating, int difficulty) {
		init(text, icon, descriptionText, rating, null, -1, false, difficulty,
				false);
	}

	public ListItem(String text, Image icon, String descriptionText,
			int rating, boolean opt) {
		init(text, icon, descriptionText, rating, null, -1, opt, -1, false);
	}

	public ListItem(String text, Image icon, String descriptionText,
			int rating, boolean opt, boolean aligned) {
		init(text, icon, descriptionText, rating, null, -1, opt, -1, aligned);
	}

	/**
	 * Every constructor passes null for rightIcon.
	 */
	private void init(String text, Image icon, String descriptionText,
			int rating, Image rightIcon, int id, boolean opt, int difficulty,
			boolean aligned) {
		mText = text;
		mIcon = icon;
		mDescriptionText = descriptionText;
		mRating = rating;
		mRightIcon = rightIcon;
		mId = id;
		mOptions = opt;
		mAligned = aligned;
		mDifficulty = difficulty;
	}
}
