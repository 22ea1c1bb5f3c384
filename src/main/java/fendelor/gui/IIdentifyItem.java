/*
 * Lets an item expose an identifier object of any type.
 */
package fendelor.gui;

public interface IIdentifyItem {
	public Object getId();
}
