/*
 * Subclass of WmList that adds no fields or behavior of its own.
 */
package fendelor.gui;

public class WmListNative extends WmList {
}
