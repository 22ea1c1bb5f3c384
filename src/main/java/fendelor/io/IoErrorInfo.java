/*
 * Holder a caller passes in to receive an HTTP error code.
 */
package fendelor.io;

public class IoErrorInfo {
    public static final int AUTO_CONST_10 = -1650663265;
    public int mHttpErrorCode;

}
