/*
 * Reader that maps each byte from a stream straight to a char with the same value, 0 to 255, with
 * no charset decoding. The read calls go through a reusable byte buffer, and skip, ready, mark,
 * reset and close pass straight to the stream.
 */
package onyx.ftp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

class InputStreamReaderAscii extends Reader {

    private InputStream mStream;
    private byte[] buffer = new byte[2048];

    public InputStreamReaderAscii(InputStream stream) {
        mStream = stream;
    }

    public int read() throws IOException {
        // InputStream.read already gives 0 to 255 or -1 at end of stream, so no masking is needed
        // here.
        return mStream.read();
    }

    public int read(char[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int read(char[] buff, int off, int len) throws IOException {
        // The scratch buffer grows to the size of the caller's array and never shrinks, so it is
        // always at least len bytes when len fits that array.
        if (buffer.length < buff.length) {
            buffer = new byte[buff.length];
        }
        // At end of stream the stream returns -1, the copy loop does nothing, and -1 is passed
        // back to the caller.
        int read = mStream.read(buffer, 0, len);
        for (int i = 0; i < read; i++) {
            // The byte is masked, so values of 0x80 and above become chars 0x80 to
            // 0xFF.
            buff[off + i] = (char) (buffer[i] & 0xFF);
        }
        return read;
    }
    
    public long skip(long n) throws IOException {
        return mStream.skip(n);
    }
    
    public boolean ready() throws IOException {
        // Reports ready only while the stream says bytes are available without blocking.
        return mStream.available() > 0;
    }
    
    public void close() throws IOException {
        mStream.close();
    }
    
    public void mark(int readAheadLimit) throws IOException {
        mStream.mark(readAheadLimit);
    }
    
    public void reset() throws IOException {
        mStream.reset();
    }
    
    public boolean markSupported(){
        return mStream.markSupported();
    }

}
