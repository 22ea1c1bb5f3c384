/*
 * Registers receivers for NMS messages and sends them; sendMessage returns an int and may throw.
 */
package fendelor.apps.common;

import fendelor.nms.INmsReceiver;
import fendelor.nms.NMS;

public interface INms {
	public void registerNmsReceiver(INmsReceiver nms_receiver);
	public void unregisterNmsReceiver(INmsReceiver nms_receiver);
	public int sendMessage(NMS nms) throws Exception;
}
