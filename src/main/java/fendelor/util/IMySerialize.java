/*
 * Declares restoring state from a String and writing it back out.
 */
package fendelor.util;

public interface IMySerialize {
    public void fromString(String s) throws Exception;
    public String toString();
}
