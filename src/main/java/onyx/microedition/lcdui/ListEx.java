/*
 * Declares list operations for appending ListItem entries and looking up an item id by name.
 */
package onyx.microedition.lcdui;

public interface ListEx {
	public static final int EXPAND = 5;
	public static final int DIALOG = 16;

	public int append(onyx.microedition.lcdui.ListItem obj);

	public int getItemIdByItemName(String name);
}
