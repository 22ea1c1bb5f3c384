package fendelor.io;

import java.io.InputStream;

// on close closes all streams and tries to close the connection
public interface InputStreamContainer
{
    /**
     * Returns the held stream, which can't be used once close has run.
     */
    public InputStream getInputStream() throws Exception;

    public void close() throws Exception;
}
