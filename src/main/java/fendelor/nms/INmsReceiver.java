package fendelor.nms;

/**
 * Receives incoming NMS either as a parsed message or as raw bytes with sender.
 */
public interface INmsReceiver {
    // Get received messages via this method
    public abstract boolean notifyMessage(NMS message);

    // Get received messages (e.g. tracks) via this method
    public abstract boolean notifyMessage(byte[] message,String from);
}
