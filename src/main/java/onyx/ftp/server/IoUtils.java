/*
 * Closes a reader or an FtpWriter for cleanup paths: a null argument is skipped and any exception
 * from close is swallowed.
 */
package onyx.ftp.server;

import fendelor.io.BufferedReader;

/**
 * Quiet, null-safe closing.
 */
public class IoUtils {

    public static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                // Exceptions are dropped, so a caller's finally block never throws from here.
                reader.close();
            } catch (Exception ex) {
                // ignore while disposing
            }
        }
    }

    public static void close(FtpWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception ex) {
                // ignore while disposing
            }
        }
    }
}
