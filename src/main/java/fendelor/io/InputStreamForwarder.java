/*
 * Wraps another InputStream and passes every read, skip, mark, reset, available and close call
 * straight to it; mInputStream is protected so subclasses can reach it. The target is given at
 * construction or later through setForwardTo, and the no-argument constructor leaves it null, so
 * any stream call before setForwardTo throws NullPointerException.
 */
package fendelor.io;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamForwarder extends InputStream
{
    public static final int AUTO_CONST_11 = -77436338;

    protected InputStream mInputStream = null;


    public InputStreamForwarder()
    {
    }

    public InputStreamForwarder(InputStream is)
    {
        this.setForwardTo(is);
    }

    /**
     * Rejects null so the forwarding methods have a target once this has run; the stream is stored
     * as is, not wrapped.
     */
    public void setForwardTo(InputStream is)
    {
        if(is == null)
        {
            throw new RuntimeException("0111 Inputstream must not be null!");
        }

        this.mInputStream = is;
    }

    public int read() throws IOException
    {
        return this.mInputStream.read();
    }

    public void close() throws IOException
    {
        this.mInputStream.close();
    }

    public synchronized void reset() throws IOException
    {
        this.mInputStream.reset();
    }

    public int available() throws IOException
    {
        return this.mInputStream.available();
    }

    public int read(byte[] buffer) throws IOException
    {
        return this.mInputStream.read(buffer);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        return this.mInputStream.read(buffer,offset,length);
    }

    public synchronized void mark(int readlimit)
    {
        this.mInputStream.mark(readlimit);
    }

    public boolean markSupported()
    {
        return this.mInputStream.markSupported();
    }

    public long skip(long n) throws IOException
    {
        return this.mInputStream.skip(n);
    }
}
