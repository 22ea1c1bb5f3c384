package fendelor.apps.common;

/**
 * The device id the licences are bound to, and 20-byte key derivation.
 */
public class ApplicationKeyEx extends ApplicationKeyBase {
	public static byte[] getDeviceId() {
		return ApplicationKey.getDeviceId();
	}

	public static byte[] generate(byte[] key) {
		return hash(key);
	}
}
