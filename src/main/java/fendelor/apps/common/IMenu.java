/*
 * Declares a menu that items are added to, removed from, invoked and refreshed; WmMenuList
 * implements it.
 */
package fendelor.apps.common;

public interface IMenu {
	/**
	 * Returns a handle that removeMenuItem takes.
	 */
	public Object addMenuItem(String caption, String icon, IMenuCallback callback, Object context);
	public boolean removeMenuItem(Object item);
	public void updateItems();
	public void invokeMenuItem(Object item);
	public void addMenuItem(Object item);
	public boolean contains(Object item);
}
