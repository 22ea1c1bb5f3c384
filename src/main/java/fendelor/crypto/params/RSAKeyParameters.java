/*
 * Holds an RSA modulus and exponent, with the private flag kept by the superclass; RSAEngine reads
 * both to compute input^exponent mod modulus.
 */
package fendelor.crypto.params;

import java.math.BigInteger;

public class RSAKeyParameters
    extends AsymmetricKeyParameter
{
    /**
     * Its bit length sets RSAEngine's block sizes.
     */
    private BigInteger      modulus;
    private BigInteger      exponent;

    public RSAKeyParameters(
        boolean     isPrivate,
        BigInteger  modulus,
        BigInteger  exponent)
    {
        super(isPrivate);

        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getExponent()
    {
        return exponent;
    }
}
