/*
 * Callback that is handed an input stream to consume and may throw any exception.
 */
package fendelor.io;

import java.io.InputStream;

public interface IInputStreamProcessor
{
    public void process(InputStream in) throws Exception;
    
}
