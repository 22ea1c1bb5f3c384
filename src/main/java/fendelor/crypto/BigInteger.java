package fendelor.crypto;

/**
 * The big integer of the licence key constants, on java.math.BigInteger.
 */
public class BigInteger extends java.math.BigInteger
{
	public BigInteger(String val, int radix)
	{
		super(val, radix);
	}
}
