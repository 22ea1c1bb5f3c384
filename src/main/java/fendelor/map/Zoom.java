/*
 * Declares an empty Zoom class with no fields or methods.
 */
package fendelor.map;

public class Zoom {
}
