/*
 * IOException that carries the HTTP status code of a failed response in mErrorCode.
 */
package fendelor.io;

import java.io.IOException;

public class HttpException extends IOException
{
    public HttpException(final int code,final String message)
    {
        super(message);
        mErrorCode = code;
    }

    public int mErrorCode;
}
