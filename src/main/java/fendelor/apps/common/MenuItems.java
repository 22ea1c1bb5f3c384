/*
 * Keeps menu entries as four-element arrays of caption, icon name, callback and context. apply
 * appends them to an LCDUI List, and processItem maps a selected list index back to that entry's
 * callback. apply must run before processItem, because the index map is filled only there.
 */
package fendelor.apps.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import fendelor.util.Icons;

public class MenuItems implements IMenu {
	private Vector mItems = new Vector();
	
	public Object addMenuItem(String caption, String icon, IMenuCallback callback, Object context) {
		Object[] ret = {caption, icon, callback, context};
		mItems.addElement(ret);
		return ret;
	}

	public boolean removeMenuItem(Object item) {
		return mItems.removeElement(item);
	}

	public void updateItems() {
	}

	public void invokeMenuItem(Object item) {
	}

	/**
	 * apply casts every stored element to Object[] and reads slots 0 to 3, so items passed here
	 * need that same layout.
	 */
	public void addMenuItem(Object item) {
		mItems.addElement(item);
	}

	public boolean contains(Object item) {
		return mItems.contains(item);
	}
	
	/**
	 * Maps each List index returned by append to its entry; it is cleared and rebuilt on every
	 * apply.
	 */
	private Hashtable mActiveItems = new Hashtable();
	public void apply(List lst) {
		int size = mItems.size();
		mActiveItems.clear();
		for(int i=0;i<size;i++) {
			Object[] menu_item = (Object[])mItems.elementAt(i);
			Image icon = null;
			if(menu_item[1] != null) {
				icon = Icons.getDialogIcon((String)menu_item[1]);
			}
			int item_idx = lst.append((String)menu_item[0], icon);
			mActiveItems.put(new Integer(item_idx), menu_item);
		}
	}
	
	/**
	 * Returns false for an index apply did not register; otherwise it calls the entry's callback
	 * with its context object.
	 */
	public boolean processItem(int idx){
		Object obj = mActiveItems.get(new Integer(idx));
		if(obj != null) {
			Object[] menu_item = (Object[])obj;
			IMenuCallback callback = (IMenuCallback)menu_item[2];
			callback.onMenuItemSelected(menu_item[3]);
			return true;
		}
		return false;
	}
}
