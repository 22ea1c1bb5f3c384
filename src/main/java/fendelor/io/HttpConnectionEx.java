/*
 * Sends HTTP/1.1 GET or POST requests over one raw socket that stays open between calls, and
 * returns the response body as a byte array. getOrPost retries getOrPostInternal, which calls
 * getOrPostStreamInternal to pick host and port from the URL, write the request and parse the
 * status line and headers, then reads Content-Length bytes while reporting progress to an optional
 * listener. The socket and its two streams are opened lazily and shared by all calls on the
 * instance; reset closes them so the next call reconnects. The static mBreak flag lets a running
 * read be cancelled.
 */
package fendelor.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.SealLight;

public class HttpConnectionEx
{
    /**
     * Shared instance created by getInstance; initStatic resets and drops it so the next
     * getInstance builds a new one.
     */
    public static HttpConnectionEx mInstance;

    private String mServer;


    private SocketConnection mSocket;
    /**
     * Initial port, replaced by setServer whenever a request carries a full URL; a URL without an
     * explicit port gives 80.
     */
    private int mPort = 8080;
    private java.io.OutputStream mOutputStream;
    private DataInputStream mDataInputStream;
    private ProgressListener mProgressListener;
    private Random mRandom;
    private SealLight mSeal;
    private String[] pre_uris = new String[4];
    private String[] post_uris = new String[4];
    private int pre_counter;
    private int post_counter;
    private String last_break;

    /**
     * Closes the shared instance's connection before dropping it, so no open socket is left behind
     * when the static state is reset.
     */
    public static void initStatic()
    {
        if(HttpConnectionEx.mInstance != null)
        {
            HttpConnectionEx.mInstance.reset();
            HttpConnectionEx.mInstance = null;
        }
        mConnectionSuffix = "";

    
    }


    private byte[] createRandomPad(final int len)
    {
        if(mRandom == null)
        {
            mRandom = new Random();
        }

        byte[] randomData = new byte[20];

        for(int i = 0; i<randomData.length;i++)
        {
            randomData[i] = (byte)mRandom.nextInt();
        }

        return randomData;
    }


    /**
     * Output holder: after a request it carries the parsed status line and headers of the
     * response.
     */
    public static class ResponseInfo
    {
        public MyHashtable mHeaderProperties;



        /**
         * A response that reported HTTP/1.0, or no parsed response at all, means the socket should
         * not be reused.
         */
        public boolean canKeepConnection()
        {
            return (mHeaderProperties != null) && mHeaderProperties.getInt("httpversion") != 10;
        }
    }
    
    /**
     * Returns the response body, or null when no socket could be opened or both attempts failed
     * with a general exception. Cancellation and HTTP status errors are rethrown at once without a
     * second try.
     */
    public synchronized byte[] getOrPost(
            final String uri,
            final byte[] data_to_post,
            final String[] additionalHeaderLines,
            final ResponseInfo ret_responseinfo) throws Exception
    {
        // up to 2 attempts, the connection is reset after a failed one
        byte[] b= null;
        
        for(int i = 0; i <2; i++)
        {
            try
            {
                b = getOrPostInternal(uri,data_to_post,additionalHeaderLines,ret_responseinfo);
                break;
            }
            catch (InterruptedException ex)
            {
                // A cancelled read can leave unread body bytes on the socket, so the connection is
                // dropped before rethrowing.
                reset();
                throw ex;
            }
            catch (HttpException htex)
            {
                throw htex;
            }
            catch (Exception ex)
            {
                // Any other failure, such as a read error, drops the connection; the loop then
                // tries once more on a new socket, and if that also fails b stays null.
                reset();
            }
        }
        return b;
    }
    

    public void setProgressListener(ProgressListener listener)
    {
        mProgressListener = listener;
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static HttpConnectionEx getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new HttpConnectionEx();
        }

        return mInstance;
    }
    static StringBuffer Buffer = new StringBuffer();
    private SealLight getSeal(byte[] key)
    {
        if(mSeal == null)
        {
            mSeal = new SealLight();
        }
        mSeal.seal_key(key,0);
        mSeal.seal_reset();
        return mSeal;
    }
    
    
    /**
     * Reads the body of a 200 response into an array of exactly Content-Length bytes, or returns
     * null when no connection was available. Reads happen in chunks, the buffer grows by doubling,
     * progress goes to the listener in steps of at least 5 percent, and mBreak is checked between
     * reads.
     */
    private synchronized byte[] getOrPostInternal(
            final String uri,
            final byte[] data_to_post,
            final String[] additionalHeaderLines,
            ResponseInfo ret_responseinfo) throws Exception
    {
        DataInputStream istr;
        byte[] data = null;
        int len,n;
        int d;
        int c;
        int p;
        int cc;
        int dlen;
        int count;

        
        // Cleared first so that a cancel left over from an earlier request does not stop this one.
        mBreak = false;
        int[] ret_contentLength = new int[1];

        
        // A local holder is used when the caller does not want the headers, because the stream
        // call stores them into it.
        if(ret_responseinfo == null)
        {
            ret_responseinfo = new ResponseInfo();
        }

        istr = getOrPostStreamInternal(uri,data_to_post,additionalHeaderLines,ret_contentLength,ret_responseinfo);
        
        if(istr != null)
        {
            // Content-Length 0 gives an empty array, since the loop below does not run.
            len = ret_contentLength[0];
            if(len < 0)
            {
                throw new Exception("Content-Length err: " + len);
            }

            // the buffer grows with the data actually received
            data = new byte[Math.min(len,8192)];
            n=0;
            d = len/100;
            if(d<1)
            {
                d =1;
            }
            p=0;
            // Chunk size is a tenth of the body, at least 1 byte; for 20000 bytes each read asks
            // for at most 2000.
            dlen = len / 10;
            if(dlen<1)
            {
                dlen = 1;
            }

            cc=0;
            while(!mBreak && (n < len))
            {                
                // Example with 20000 bytes: the buffer starts at 8192, grows to 16384 when full,
                // then to 20000.
                if(n == data.length)
                {
                    data = growBuffer(data,n,len);
                }
                // The request never reaches past the end of the buffer, so a read can fill it
                // exactly but not overflow it.
                count = istr.read(data,n,Math.min(dlen,data.length - n));
                // End of stream before Content-Length bytes have arrived is an error and the
                // partial data is dropped.
                if(count < 0)
                {
                    throw new EOFException("count err");
                }

                n+=count;
                // The product is computed in long because n * 100 overflows int once n exceeds
                // about 21 million bytes.
                c = (int)((long)n * 100 / len);
                
                // Reports only when at least 5 points above the last report; with 2000-byte reads
                // of a 20000-byte body each read adds 10 points, so every read is reported.
                if(c >= (p+5))
                {
                    if(mProgressListener != null)
                    {
                        mProgressListener.onStatusChanged(c);
                    }
                    p=c;
                }
                // Gives up after 1000 reads in a row that return no data. Each read asks for at most a tenth of the length.
                if(count > 0)
                {
                    cc = 0;
                }
                else if(++cc > 1000)
                {
                    throw new EOFException("count err");
                }
            }

            // 100 is reported even when the loop ended through a cancel.
            if(mProgressListener != null)
            {
                mProgressListener.onStatusChanged(100);
            }
            // A cancel ends the loop early; the flag is cleared and InterruptedException makes
            // getOrPost drop the connection.
            if(mBreak)
            {
                mBreak = false;
                throw new InterruptedException();
            }
        }
        return data;        
    }
    
    /**
     * Returns a copy of the first used bytes in a buffer twice as large, capped at max; the
     * doubling is done in long so a very large buffer cannot wrap to a negative size.
     */
    private static byte[] growBuffer(final byte[] data,final int used,final int max)
    {
        byte[] grown = new byte[(int)Math.min((long)max,2L * data.length)];
        System.arraycopy(data,0,grown,0,used);
        return grown;
    }

    static private String mConnectionSuffix;


    /**
     * Picks host and port from an absolute URL, writes the request, parses the response header and
     * leaves the input stream positioned at the body. Returns null when a stream is missing,
     * throws HttpException for any status other than 200, and on success puts Content-Length into
     * ret_contentLength[0].
     */
    private synchronized DataInputStream getOrPostStreamInternal(
            final String uri,
            final byte[] data_to_post,
            final String[] additionalHeaderLines,
            int[] ret_contentLength,
            final ResponseInfo ret_responseinfo
            ) throws Exception
    {
        MyHashtable responseHeader;
        DataInputStream istr;
        int contentLength;
        OutputStream out;
        DataInputStream in;
        String feedbackUrl;
        
        
        String[] host_uri;
        String suri = uri;
        
        // An absolute URL switches server and port, and only the path goes into the request line;
        // a relative path reuses the last server.
        if(suri.startsWith("http://"))
        {
            host_uri = splitUrl(suri);
            setServer(host_uri[0]);
            suri = host_uri[1];
        }

        if(mServer == null)
        {
            throw new Exception("No Host specified, either pass a fully http url, or specify a server during construction!");
        }
        // Streams come from the shared socket; if it could not be opened both stay null and the
        // method returns null.
        out = getOutputStream();
        in = getInputStream();
        istr = null;
        if((out != null) && (in != null))
        {
            // The header is read from the same socket right after the request has been flushed.
            writeRequest(out,mServer,suri,additionalHeaderLines,data_to_post);
            responseHeader = readResponseHeader(in);

            if(ret_responseinfo != null)
            {
                ret_responseinfo.mHeaderProperties = responseHeader;
            }
            contentLength = responseHeader.getInt("Content-Length");
            istr = in;

            // The request echoes its path in a FeedbackUrl header; when the response sends one
            // back it must equal the requested path, so a response naming a different path is
            // rejected.
            feedbackUrl = (String) responseHeader.get("FeedbackUrl");
            if((feedbackUrl != null) && (feedbackUrl.length() > 0))
            {
                if(!suri.equals(feedbackUrl))
                {
                    throw new Exception("FeedbackUrl check failed: requested URL: \"" + suri + "\" got-feedback: \"" + feedbackUrl + "\"!");
                }
            }

            // The body is read up to Content-Length, or only available bytes are skipped without
            // it, before the HttpException. getOrPost keeps the connection in this case.
            if(!responseHeader.get("responsecode").equals("200"))
            {
                if(contentLength > 0)
                {
                    in.readFully(new byte[contentLength]);
                }
                else
                {
                    in.skip(in.available());
                }
                // The numeric status from the header is carried in the exception for the caller.
                throw new HttpException(responseHeader.getInt("responsecode"),
                        "Failed: " + responseHeader.get("responsecode") + " " + responseHeader.get("responseinfo") + " \"" + (mServer + suri) + "\"");
            }
            else
            {
                // The array must have exactly one slot; this is checked only on the success path.
                if((ret_contentLength == null) || (ret_contentLength.length != 1))
                {
                    throw new Exception("ret_contentLength must not be null and size must be 1!");
                }
                ret_contentLength[0] = contentLength;
            }
        }
        else
        {
            istr = null;
        }

        return istr;
    }

    /**
     * Static and public, so one flag cancels reads on every instance; getOrPostInternal clears it
     * at start and after acting on it.
     */
    public static boolean mBreak;

    /**
     * Closes input, output and socket in that order, ignoring close errors, then clears the fields
     * so the next request reconnects.
     */
    public synchronized void reset()
    {
        if(mDataInputStream != null)
        {
            try
            {
                mDataInputStream.close();
            }
            catch (Exception ex)
            {
            }
        }

        if(mOutputStream != null)
        {
            try
            {
                mOutputStream.close();
            }
            catch (Exception ex)
            {
            }
        }

        if(mSocket != null)
        {
            try
            {
                mSocket.close();
            }
            catch (Exception ex)
            {
            }
        }

        mDataInputStream = null;
        mOutputStream = null;
        mSocket = null;
    }




    /**
     * Opening the input stream may first open the socket; null when the socket cannot be opened.
     */
    private DataInputStream getInputStream() throws Exception
    {
        if(mDataInputStream == null)
        {
            getSocket();
            if(mSocket != null)
            {
                mDataInputStream = mSocket.openDataInputStream();
            }
        }

        return mDataInputStream;
    }

    private OutputStream getOutputStream() throws Exception
    {
        if(mOutputStream == null)
        {
            getSocket();
            if(mSocket != null)
            {
                mOutputStream = mSocket.openOutputStream();
            }
        }

        return mOutputStream;
    }

    public static String getIPConnectionSuffix()
    {
        return "";
    }

    /**
     * Opens a read-write socket to the current server and port with timeout exceptions requested;
     * a failure is logged and leaves the socket null rather than throwing.
     */
    private synchronized SocketConnection getSocket()
    {
        if(mSocket == null)
        {
            try
            {
                mSocket = (SocketConnection)Connector.open("socket://" + mServer + ":" + mPort,Connector.READ_WRITE,true);
            }
            catch (Exception ex)
            {
                Log.logErrorNoUi("Socket Err",ex);
            }
        }

        return mSocket;
    }



    /**
     * Parses "host" or "host:port" and returns true when either part changed, in which case the
     * old connection is closed. Example: "h:81" sets port 81 and server "h"; plain "h" sets port
     * 80. A non-numeric port makes Integer.valueOf throw NumberFormatException.
     */
    private boolean setServer(String srv)
    {
        boolean ret = false;
        int port;
        int idx;
        
        port = 80;
        idx = srv.indexOf(":");
        if(idx >= 0)
        {
            port = Integer.valueOf(srv.substring(idx + 1));
            srv = srv.substring(0,idx);
        }

        if(mPort != port)
        {
            ret = true;
            mPort = port;
        }
        
        if((mServer == null) || (!mServer.equals(srv)))
        {
            ret = true;
            mServer = srv;
        }

        if(ret)
        {
            reset();
        }

        return ret;
    }




    /**
     * Splits an absolute http URL after the 7-character scheme at the first following slash: for
     * host part "Host:81" and path "/a" it returns "host:81" lower-cased and "/a". A URL with no
     * slash after the host throws.
     */
    private static String[] splitUrl(String url) throws Exception
    {
        String[] ret;

        if(!url.startsWith("http://"))
        {
            throw new Exception("Unkown protcol, must start with http://!");
        }

        int pos;

        pos = url.indexOf("/",7);
        if(pos <= 0)
        {
            throw new Exception("Could not extract host from url \"" + url + "\"");
        }

        ret = new String[] {url.substring(7,pos).toLowerCase(),url.substring(pos)};
        return ret;
    }


    /**
     * Builds the request head: GET without data, POST with a Content-Length header otherwise, then
     * the caller's extra lines, fixed client headers and a blank line; the head is sent as
     * default-encoded bytes, followed by the body, and flushed.
     */
    private static void writeRequest(
            final OutputStream ostr,
            final String host,
            final String url,
            final String[] additionalHeaderLines,
            final byte[] data) throws Exception
    {
        StringBuffer sb = new StringBuffer();

        if(data == null)
        {
            sb.append("GET ");
        }
        else
        {
            sb.append("POST ");
        }
        sb.append(url);
        sb.append(" HTTP/1.1\r\n");

        sb.append("Host: ");
        sb.append(host);
        sb.append("\r\n");

        if(data != null)
        {
            sb.append("Content-Length: ");
            sb.append(String.valueOf(data.length));
            sb.append("\r\n");
        }

        
        // Extra lines are written as given, each ending in CRLF, so the caller supplies complete
        // "Name: value" text.
        if(additionalHeaderLines != null)
        {
            for(int i = 0; i < additionalHeaderLines.length; i++)
            {                
                sb.append(additionalHeaderLines[i]);
                sb.append("\r\n");
            }
        }
        sb.append("User-agent: apemap\r\n");
        sb.append("Accept: text/html, image/png, image/jpeg, image/gif, */*;q=0.1\r\n");

        // Keep-alive asks the server to leave the socket open so the next call can reuse it.
        sb.append("Connection: keep-alive\r\n");
        sb.append("FeedbackUrl: ");
        sb.append(url);
        sb.append("\r\n");

        sb.append("\r\n");

        ostr.write(sb.toString().getBytes());

        if(data != null)
        {
            ostr.write(data);
        }
        ostr.flush();
    }

    /**
     * Reads one header line byte by byte, dropping every CR and LF; it ends at CR LF or at end of
     * stream, where it returns what was read, possibly "". A lone LF is dropped without ending the
     * line.
     */
    private String readLineHeader(InputStream istr) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        char ch;
        char prev_char = ' ';
        int count=1000;
        int ret;
        
        for(;;)
        {
            ret = istr.read();
            if(ret < 0)
            {
                break;
            }
            ch = (char) ret;

            if(ch == '\n')
            {
                if(prev_char == '\r')
                {
                    break;
                }
            }
            else if(ch != '\r')
            {
                sb.append(ch);
            }

            prev_char = ch;
            // Guard against an endless line: the 1002nd character read without a line end throws
            // InterruptedException.
            if(count-- < 0)
            {
                throw new InterruptedException();
            }
        }

        return sb.toString();
    }



    /**
     * Parses the status line and header lines into a table holding the status code, reason text
     * and version (11 or 10) plus each header.
     */
    private MyHashtable readResponseHeader(InputStream istr) throws Exception
    {
        MyHashtable hash = new MyHashtable();

        String line;
        int httpVersion;
        int pos;
        int response_code;
        String response_info;

        line = readLineHeader(istr);


        if(line.startsWith("HTTP/1.1"))
        {
            httpVersion = 11;
        }
        else if(line.startsWith("HTTP/1.0"))
        {
            httpVersion = 10;
        }
        else
        {
            httpVersion = 0;
        }

        // Anything other than an HTTP/1.0 or 1.1 status line fails here.
        if(httpVersion == 0)
        {
            throw new Exception("Response does not start with HTTP/1.X: " + line+" EE:" + this.Buffer);
        }

        // Fixed positions: in "HTTP/1.1 404 Not Found" characters 9 to 11 give 404 and the text
        // from index 13 gives "Not Found".
        response_code = Integer.valueOf(line.substring(9,12)).intValue();
        response_info = (line.length() >= 13) ? line.substring(13) : "";

        hash.put("responsecode",String.valueOf(response_code));
        hash.put("responseinfo",response_info);
        hash.put("httpversion",String.valueOf(httpVersion));

        for(;;)
        {
            line = readLineHeader(istr);

            if(line == null)
            {
                break;
            }

            // readLineHeader never returns null, so the loop ends at the blank line after the
            // headers, or at end of stream, which also reads as "".
            if(line.length() == 0)
            {
                break;
            }

            // Each header line must contain a colon; the name is kept as sent and the value is
            // trimmed. Without a colon pos is -1 and substring throws.
            pos = line.indexOf(":");
            hash.put(line.substring(0,pos),line.substring(pos + 1).trim());
        }
        return hash;
    }

    private static boolean ping(String url)
    {
        HttpConnection con = null;
        InputStream is = null;

        try
        {
            con = (HttpConnection) Connector.open(url);
            con.setRequestMethod(HttpConnection.GET);
            is = con.openInputStream();
            con.getResponseCode();

        }
        catch (Exception e)
        {
            Log.println("E: " + e + " url = " + url);
            return false;
        }
        finally
        {
            if(is !=null)
            {
                try
                {
                    is.close();
                }
                catch (Exception ex1)
                {
                }
            }
            if(con != null)
            {
                try
                {
                    con.close();
                }
                catch (Exception ex1)
                {
                }
            }
        }
        return true;
    }
}
