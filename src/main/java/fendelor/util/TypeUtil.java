/*
 * Reads and writes 16-bit values as two big-endian bytes or as decimal text in a string array
 * slot.
 */
package fendelor.util;

public class TypeUtil {
	
	public static short getShort(int offset,byte[] rec){
		// 0xFF masks stop sign extension: 0x12, 0xFF gives 0x12FF.
		return (short)((rec[offset]&0xFF)<<8 | ((rec[offset+1])&0xFF));
	}
	public static void setShort(int offset, byte[] rec, int v) { 
		rec[offset  ]= (byte)(v>>>8&0xFF);
		rec[offset+1]= (byte)(v>>>0&0xFF);
	}
	
	public static short getShort(int offset, String[] rec) throws Exception { 
		return Short.parseShort(rec[offset]);
	}
	public static void setShort(int offset, String[] rec, int v) { 
		rec[offset]=""+v;	
	}
	
	

}
