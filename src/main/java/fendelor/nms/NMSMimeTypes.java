package fendelor.nms;

// Instead of text messages, other data (like byte arrays) can be send
// via our normal NMS messages.
public class NMSMimeTypes {

    /**
     * Type code for a payload that carries track data instead of text.
     */
    public static final int TRACK = 1;
}
