package javax.microedition.io;

/**
 * Android starts no MIDlet for incoming connections: nothing is registered, so callers open
 * their connection themselves (NmsManager falls back to Connector.open("sms://:port")).
 */
public class PushRegistry {
	public static String[] listConnections(boolean available) {
		return new String[0];
	}

	public static void registerConnection(String connection, String midlet, String filter) {
	}

	public static boolean unregisterConnection(String connection) {
		return false;
	}

	public static String getMIDlet(String connection) {
		return null;
	}
}
