/*
 * Defines a fixed set of reasons for setting a location; the private constructor allows only these
 * six instances, so callers compare them by identity.
 */
package fendelor.apps.common;

public class SetLocationReason {
	public static final SetLocationReason PluginCall = new SetLocationReason();
	public static final SetLocationReason OpenMap = new SetLocationReason();
	public static final SetLocationReason OpenNms = new SetLocationReason();
	public static final SetLocationReason OpenTrack = new SetLocationReason();
	public static final SetLocationReason LocationSearch = new SetLocationReason();
	public static final SetLocationReason GotoWaypoint = new SetLocationReason();
	
	private SetLocationReason() {
	}
}
