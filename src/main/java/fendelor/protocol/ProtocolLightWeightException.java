package fendelor.protocol;

/**
 * Protocol exception carrying an info message.
 */
public class ProtocolLightWeightException extends Exception
{

    /**
     * @param info exception message
     */
    public ProtocolLightWeightException(String info)
    {
        // info is passed to Exception unchanged, so getMessage returns it.
        super(info);
    }
}
