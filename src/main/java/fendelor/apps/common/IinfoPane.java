/*
 * Declares an info pane that shows flagged text and adds or removes callback buttons.
 */
package fendelor.apps.common;

public interface IinfoPane {
	public Object addButton(String caption, String icon_name, IMenuCallback callback, Object context);
	public boolean removeButton(Object button);
	public void setText(String t, int flags);
}
