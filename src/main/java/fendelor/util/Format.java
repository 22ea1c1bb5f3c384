/*
 * Declares one method that turns an object into a String.
 */
package fendelor.util;

public interface Format {
    public String parseObject(Object src);
}
