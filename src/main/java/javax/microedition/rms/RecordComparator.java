package javax.microedition.rms;

public interface RecordComparator {
	/** Negative if rec1 comes first, 0 if equivalent, positive if rec1 follows rec2. */
	public int compare(byte[] rec1, byte[] rec2);
}
