/*
 * Holds the data for one list row (two texts, two icons, rating, commands, child rows) and derives
 * from which of these are present the layout type a list adapter uses to draw it. Identity is the
 * primary text alone, so list lookups and duplicate checks compare only mText.
 */
package javax.microedition.lcdui;

import java.util.ArrayList;

import onyx.microedition.lcdui.ListItem;

public class DataHolder {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_ICON_TEXT_TEXT = 2;
	public static final int TYPE_ICON_TEXT = 1;
	public static final int TYPE_ICON_TEXT_ICON = 4;
	public static final int TYPE_ICON_TEXT_INFO = 3;
	public static final int TYPE_ICON_TEXT_ICON_TEXT = 5;
	public static final int TYPE_ICON_TEXT_TEXT_RATING = 6;
	String mText;
	String mText2;
	int mType;
	Image mIcon;
	Image mIcon2;

	int mId = -1;
	int mRating;
	boolean mSelected;
	Command[] mCommands;
	boolean mOptions;
	ArrayList<DataHolder> mChilds;

	/**
	 * Returns the primary text, which list widgets use for the row's label.
	 */
	@Override
	public String toString() {
		return mText;
	}

	/**
	 * Equality and hash both use only mText, so two rows with the same text count as duplicates
	 * whatever their icons or ids.
	 */
	@Override
	public int hashCode() {
		return mText.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DataHolder) {
			String t = ((DataHolder) o).mText;
			return mText.equals(t);
		} else
			return false;
	}

	public DataHolder(String txt, Image ico) {
		mText = txt;
		mText2 = null;
		mRating = -1;
		mIcon = ico;
		mIcon2 = null;
		mType = ico != null ? TYPE_ICON_TEXT : TYPE_TEXT;
	}

	public DataHolder(ListItem li) {
		String diff;
		if (li.mDifficulty >= 0)
			diff = "Schwierigkeit:" + li.mDifficulty + " ";
		else
			diff = "";
		mText = li.mText;
		mText2 = diff + li.mDescriptionText;
		mRating = li.mRating;
		mIcon = li.mIcon;
		mIcon2 = li.mRightIcon;
		mCommands = li.mCommands;
		// Starting type, which the branches below override once a second text, right icon or
		// options are known.
		mType = mIcon != null ? TYPE_ICON_TEXT : TYPE_TEXT;
		mId = li.mId;
		// Options count as present when flagged on the item or when it carries at least one
		// command.
		mOptions = li.mOptions || (mCommands != null && mCommands.length > 0);
		// With a difficulty of -1 and an empty description, mText2 is "", so only the right-icon
		// check below can change the type. With description "x", no right icon, no options, not
		// aligned and rating 2, the type becomes TYPE_ICON_TEXT_TEXT_RATING.
		if (mText2 != null && mText2.length() > 0) {
			if (mIcon2 != null || mOptions) {
				mType = TYPE_ICON_TEXT_ICON_TEXT;
			} else if (li.mAligned) {
				mType = TYPE_ICON_TEXT_INFO;
			} else {
				mType = mRating > -1 ? TYPE_ICON_TEXT_TEXT_RATING
						: TYPE_ICON_TEXT_TEXT;
			}
		} else if (mIcon2 != null || mOptions) {
			mType = TYPE_ICON_TEXT_ICON;
		}
	}

}
