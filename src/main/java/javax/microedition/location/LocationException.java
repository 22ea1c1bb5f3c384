/*
 * A checked exception for location errors, with an optional message.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException() {
		super();
	}

	public LocationException(String s) {
		super(s);
	}
}
