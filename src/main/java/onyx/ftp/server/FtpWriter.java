/*
 * Character writer over a socket's output stream that flushes after every write, so each reply is
 * pushed to the client at once instead of staying in a buffer. All writing and closing pass
 * through to one wrapped writer.
 */
package onyx.ftp.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.SocketConnection;

public class FtpWriter extends Writer {
    private OutputStreamWriter  mOriginalWriter;
    private FtpConfig 			mConfig;
    
    public FtpWriter(SocketConnection socket,FtpConfig config) throws IOException {
        // Opens the socket's output stream at construction and uses the platform default charset
        // to encode characters.
        mOriginalWriter=new OutputStreamWriter(socket.openOutputStream());
        mConfig=config;
    }

    @Override
    public void write(char[] cbuf) throws IOException {
    	// The explicit flush after every write overload is what makes each call reach the socket
    	// immediately.
    	mOriginalWriter.write(cbuf);
    	mOriginalWriter.flush();
    }

    @Override
    public void write(char[] cbuf,int off,int len) throws IOException {
    	mOriginalWriter.write(cbuf,off,len);
    	mOriginalWriter.flush();
    }

    @Override
    public void write(int c) throws IOException {
    	mOriginalWriter.write(c);
    	mOriginalWriter.flush();
    }

    @Override
    public void write(String str) throws IOException {
    	mOriginalWriter.write(str);
    	mOriginalWriter.flush();
	}
    

    @Override
    public void write(String str,int off,int len) throws IOException {
    	mOriginalWriter.write(str,off,len);
    	mOriginalWriter.flush();
	}

    @Override
    public void close() throws IOException {
    	//close
        mOriginalWriter.close();
    }

    @Override
    public void flush() throws IOException {
    	mOriginalWriter.flush();
    }
}
