/*
 * Picks the records an enumeration holds, judging each record's bytes.
 */
package javax.microedition.rms;

public interface RecordFilter {
	public boolean matches(byte[] candidate);
}
