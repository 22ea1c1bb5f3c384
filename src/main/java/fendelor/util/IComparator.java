/*
 * Declares a comparison of two objects returning an int.
 */
package fendelor.util;

public interface IComparator {
    public int compare(Object obj1, Object obj2);
}
