/*
 * Declares a callback receiving the changed key, allowed to throw Exception.
 */
package fendelor.util;

public interface IPropertyListener {
    public void propertyChanged(String key) throws Exception;    
}
