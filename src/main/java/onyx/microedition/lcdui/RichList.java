package onyx.microedition.lcdui;

import javax.microedition.lcdui.List;

/**
 * A List of ListItems, which may carry a second text, a rating, a right icon and commands.
 * listEx marks the multi-line form, in which deletion is an item command.
 */
public class RichList extends List {
	private boolean mListEx;

	public RichList(String title, int listType) {
		this(title, listType, false);
	}

	public RichList(String title, int listType, boolean listEx) {
		super(title, listType);
		mListEx = listEx;
	}

	public int appendEx(ListItem item) {
		return append(item);
	}

	public boolean isListEx() {
		return mListEx;
	}

	public int getItemIdByItemNameExt(String name) {
		return getItemIdByItemName(name);
	}
}
