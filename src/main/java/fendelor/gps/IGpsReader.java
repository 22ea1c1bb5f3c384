package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fendelor.util.IMySerialize;

public interface IGpsReader extends IMySerialize {
    
    public boolean supportLines();

    public String readLine() throws IOException;

    /**
     * All open streams must be closed in this method.
     *
     * @throws java.lang.Exception
     */
    public void close() throws Exception;

    /**
     * Unlike getInputStream, getting the output stream can fail, so callers must handle the
     * exception.
     */
    public OutputStream getOutputStream() throws Exception;

    public InputStream getInputStream();
    
}
