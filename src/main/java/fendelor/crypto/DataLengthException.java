package fendelor.crypto;

/**
 * this exception is thrown if a buffer that is meant to have output
 * copied into it turns out to be too short, or if we've been given 
 * insufficient input.
 */
public class DataLengthException
    extends RuntimeException
{
    public static final int AUTO_CONST_6 = -1277845211;

    /**
     * base constructor.
     */
    public DataLengthException()
    {
    }

    /**
     * create a DataLengthException with the given message.
     *
     * @param message the message to be carried with the exception.
     */
    public DataLengthException(
        String   message)
    {
        // Extends RuntimeException, so it is unchecked and methods that throw it need not declare
        // it.
        super(message);
    }
}
