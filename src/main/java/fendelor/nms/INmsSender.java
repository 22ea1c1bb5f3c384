package fendelor.nms;

/**
 * Sends either a whole NMS or raw bytes to one recipient.
 */
public interface INmsSender {
	// Send a NMS
	int sendMessage(NMS nms) throws Exception;

	// Send data (e.g. a track request) to the given recipient
	int sendMessage(byte[] message,String to) throws Exception;
}
