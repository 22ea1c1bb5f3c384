/*
 * Declares comparing against another object; Executor.removeItemPraedicate treats zero as a match.
 */
package fendelor.util;

public interface ICompareable {
    public int compareTo(Object to);
}
