/*
 * Keeps the fields of an unrecognized sentence by position in a fixed array of 20 slots, and
 * toString prints the placeholder type followed by every slot below the count.
 */
package fendelor.protocol.nmea0183;

import fendelor.util.Log;

public class SentenceUnknown implements ISentence {
	static final int MaxElements = 20;
	private String[] mElements = new String[MaxElements];
	int mElementCount = 0;

    public String getTypeName() {
        return "?????";
    }

    public String toString() {
		String ret = getTypeName() + " ";
		for (int i = 0; i < getValueCount(); i++) {
			ret += " " + getValue(i);
		}
		return ret;
	}

	public boolean setValue(int pPos, String pValue) {
		if (pValue == null || pValue.length() == 0) {
			return false;
		}
		if (pPos >= mElements.length) {
			Log.logErrorNoUi("setValue(" + pPos + ") exceeded MaxElements: "
					+ MaxElements);
			return false;
		}
		// The count is the highest position written plus one, so writing only position 5 gives 6,
		// and slots 0 to 4 then print as null.
		if (pPos >= mElementCount) {
			mElementCount = pPos + 1;
		}
		mElements[pPos] = pValue;
		return true;
	}

	public int getValueCount() {
		return mElementCount;
	}

	public String getValue(int pPos) {
		if (pPos >= mElements.length) {
			throw new RuntimeException("getValue(" + pPos
					+ ") exceeded MaxElements: " + MaxElements);
		}
		return mElements[pPos];
	}
}
