/*
 * Declares a setter receiving a String key and object value.
 */
package fendelor.util;

public interface IDbgComponent {
    public void dbgSetProperty(String key, Object value);
}
