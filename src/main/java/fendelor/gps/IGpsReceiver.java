/*
 * Declares a GPS data receiver that connects using one of three search modes, disconnects, and
 * reports whether it is connected.
 */
package fendelor.gps;

import fendelor.util.IDbgComponent;

/**
 * Interface for a receiver of gps data.
 */
public interface IGpsReceiver extends IDbgComponent {

    public static final int MODE_NO_SEARCH = 1;

    public static final int MODE_SEARCH = 2;

    public static final int MODE_FORCE_SEARCH = 3;

    public void connect(int searchMode) throws Exception;

    public void disconnect() throws Exception;

    public boolean isConnected();
}
