/*
 * Called when a menu item is chosen; WmMenuList passes the context given to addMenuItem.
 */
package fendelor.apps.common;

public interface IMenuCallback {
	public void onMenuItemSelected(Object context);
}
