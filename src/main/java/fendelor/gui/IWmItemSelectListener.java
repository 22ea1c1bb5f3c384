package fendelor.gui;

/**
 * Callback for menu item selection, with a long-press flag and an integer tag.
 */
public interface IWmItemSelectListener {
	/*
	 * User selected some menu item.
	 * @param longPress long press flag.
	 * @param menuItem selected menu item object.
	 * @param tag additional information about event.
	 */
	public boolean onItemSelected(boolean longPress, Object menuItem, int tag);
}
