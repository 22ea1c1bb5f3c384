/*
 * Encodes file locations in an int pointer: bit 31, a 5-bit second level in bits 26 to 30 and a
 * 5-bit third level in bits 21 to 25. Non-zero third-level bits name a leaf file in a subfolder,
 * any other pointer a root node file; the step methods return -1 past either end.
 */
package fendelor.db.bptree;

public class Protocol { 

	public final static int POINTER_TAG = -1146121226;
	public final static  int MAXENTRIES_NODE =  31;          // per Node
	public final static  int MAXENTRIES_LEAF =  20;          // per File

	public final static  int FIRST_LEVEL_POINTER_MASK =  0x80000000;  

	public final static  int SECOND_LEVEL_POINTER_MASK = 0x7C000000;
	public final static  int THIRD_LEVEL_POINTER_MASK =  0x03E00000;

	public final static  int FIRST_LEVELSHIFT = 31; 
	public final static  int SECOND_LEVELSHIFT = 26;
	public final static  int THIRD_LEVELSHIFT =  21;

	public final static  int FIRST_LEVEL_BITS = 1;
	public final static  int SECOND_LEVEL_BITS =  5;
	public final static  int THIRD_LEVEL_BITS =  5;

	public static boolean isLeafNodePointer(int pointer) {
		return (pointer & THIRD_LEVEL_POINTER_MASK) != 0 ? true: false;
	}

	public static String getFilePath(int pointer) {

		int secondLvlEntry;
		int thirdLvlEntry;
		String path;

		if(isLeafNodePointer(pointer)) {

			// Example: second level 3, third level 10 gives "/3/a.bin"; the mask keeps bit 31 out.
			secondLvlEntry = (pointer & SECOND_LEVEL_POINTER_MASK) >> SECOND_LEVELSHIFT;
			thirdLvlEntry = (pointer & THIRD_LEVEL_POINTER_MASK) >> THIRD_LEVELSHIFT;

			path = "/" 
				+ Integer.toHexString(secondLvlEntry)
				+ "/" + Integer.toHexString(thirdLvlEntry) 
				+ ".bin";

		} else {

			int firstLvlEntry = pointer >> SECOND_LEVELSHIFT;

			// prepend only 1 "/"
			path = "/"
				+ Integer.toHexString(firstLvlEntry) 
				+ ".bin";
		}

		return path;
	}

	private static void log(Object msg) {
	}

	public static String getBinaryString(int num) {

		String b = Integer.toBinaryString(num);
		int miss = 32 - b.length();

		StringBuffer sb = new StringBuffer(b);

		for(int i = 0; i < miss; i++) {
			sb.insert(0, '0');
		}

		// Spaces go in from the right so earlier positions stay valid; 5 gives "0b00000000
		// 00000000 00000000 00000101".
		sb.insert(24, ' ');
		sb.insert(16, ' ');
		sb.insert(8, ' ');
		sb.insert(0, "0b");

		return sb.toString();
	}

	public static int getNextPointer(int pointer) {

		int secLevelNum = (pointer & SECOND_LEVEL_POINTER_MASK) >> SECOND_LEVELSHIFT;
		int leafNum = (pointer & THIRD_LEVEL_POINTER_MASK) >> THIRD_LEVELSHIFT;

		leafNum++;

		int nextPointer;

		// Leaf numbers run 1 to 31; second level 2 leaf 31 steps to second level 3 leaf 1. Bit 31
		// is not carried over.
		if(leafNum > MAXENTRIES_NODE) {
			nextPointer = (++secLevelNum) << SECOND_LEVELSHIFT | (1 << THIRD_LEVELSHIFT);

		} else {

			nextPointer = secLevelNum << SECOND_LEVELSHIFT | leafNum << THIRD_LEVELSHIFT;
		}

		// if we count more than 31 * 31
		// we invalidate the pointer
		if(secLevelNum > MAXENTRIES_NODE) {
			// Second level 31 leaf 31 steps to 32, which no longer fits five bits.
			nextPointer = -1;
		}

		return nextPointer;
	}

	public static int getPreviousPointer(int pointer) {

		int secLevelNum = (pointer & SECOND_LEVEL_POINTER_MASK) >> SECOND_LEVELSHIFT;
		int leafNum = (pointer & THIRD_LEVEL_POINTER_MASK) >> THIRD_LEVELSHIFT;

		leafNum--;

		int previousPointer;
		

		// Second level 3 leaf 1 steps back to second level 2 leaf 31.
		if(leafNum < 1) {
			previousPointer = (--secLevelNum) << SECOND_LEVELSHIFT | (MAXENTRIES_NODE << THIRD_LEVELSHIFT);

		} else {

			previousPointer = secLevelNum << SECOND_LEVELSHIFT | leafNum << THIRD_LEVELSHIFT;
		}

		// if we go before the first second level entry
		// we invalidate the pointer
		if(secLevelNum < 1) {
			// Second level 1 leaf 1 gives -1, as does any pointer with second level 0.
			previousPointer = -1;
		}

		return previousPointer;
	}
}
