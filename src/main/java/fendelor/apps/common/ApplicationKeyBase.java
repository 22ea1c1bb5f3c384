package fendelor.apps.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Stream and key helpers of the licence classes. Keys are 20 bytes, derived by SHA-1 from their
 * inputs.
 */
public class ApplicationKeyBase {
	public ApplicationKeyBase() {
	}

	/**
	 * Unbuffered, so the same stream can be wrapped again and read on.
	 */
	public static DataInputStream convert2datainputstream(InputStream is) {
		if (is instanceof DataInputStream)
			return (DataInputStream) is;
		return new DataInputStream(is);
	}

	public static DataOutputStream convert2dataoutputstream(OutputStream os) {
		if (os instanceof DataOutputStream)
			return (DataOutputStream) os;
		return new DataOutputStream(os);
	}

	/**
	 * Little-endian, 4 bytes per int (the inverse of License.int2byte); trailing bytes are dropped.
	 */
	public static int[] byte2int(byte[] input) {
		int[] ret = new int[input.length / 4];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (input[i * 4] & 0xff) | ((input[i * 4 + 1] & 0xff) << 8)
					| ((input[i * 4 + 2] & 0xff) << 16) | ((input[i * 4 + 3] & 0xff) << 24);
		}
		return ret;
	}

	public static byte[] userid2key(String user_id) {
		return hash(user_id.getBytes());
	}

	/**
	 * SHA-1 over the parts in order: a 20-byte key.
	 */
	protected static byte[] hash(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (byte[] p : parts) {
				if (p != null)
					md.update(p);
			}
			return md.digest();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
