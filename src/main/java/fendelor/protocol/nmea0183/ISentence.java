package fendelor.protocol.nmea0183;

/**
 * Common interface to support sentences.
 * <p>
 * Allows to set a value as string. Depending on the implementation of the
 * sentence the value will be parsed.
 * </p>
 * <p>
 * Nr of value is also configured on each implementation.
 * </p>
 */
public interface ISentence
{
    /**
     * Set one value of sentence expressed as a string. Depending on the
     * implementation it will be parsed to internal format.
     * 
     * @param nr number of value
     * @param value value as string
     * @return true - value accepted and set, false if value has not been set
     */
    boolean setValue(int nr, String value);

    /**
     * Return type of a sentence as string
     * @return type described as string
     */
    String getTypeName();

    /**
     * Redeclared for documentation only; every object already inherits toString from Object, so
     * implementations are not forced to override it.
     */
    @Override
    String toString();
}
