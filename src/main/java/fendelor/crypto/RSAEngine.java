package fendelor.crypto;

import java.math.BigInteger;

import fendelor.crypto.params.RSAKeyParameters;

/**
 * Raw RSA: processBlock gives in^exponent mod modulus. For encryption the input block is one byte
 * shorter than the modulus (a full-length block is accepted if its value is below the modulus) and
 * the output is left-padded to the modulus length; for decryption the other way round.
 */
public class RSAEngine
    implements AsymmetricBlockCipher
{
    private RSAKeyParameters    key;
    private boolean             forEncryption;

    public void init(
        boolean             forEncryption,
        CipherParameters    param)
    {
        this.key = (RSAKeyParameters)param;
        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize()
    {
        int bitSize = key.getModulus().bitLength();

        if (forEncryption)
        {
            return (bitSize + 7) / 8 - 1;
        }
        else
        {
            return (bitSize + 7) / 8;
        }
    }

    public int getOutputBlockSize()
    {
        int bitSize = key.getModulus().bitLength();

        if (forEncryption)
        {
            return (bitSize + 7) / 8;
        }
        else
        {
            return (bitSize + 7) / 8 - 1;
        }
    }

    public byte[] processBlock(
        byte[]  in,
        int     inOff,
        int     inLen)
    {
        if (key == null)
        {
            throw new IllegalStateException("RSA engine not initialised");
        }

        int maxLength = (key.getModulus().bitLength() + 7) / 8;

        if (inLen > maxLength)
        {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        byte[] block = new byte[inLen];
        System.arraycopy(in, inOff, block, 0, inLen);

        BigInteger input = new BigInteger(1, block);

        if (input.compareTo(key.getModulus()) >= 0)
        {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        byte[] output = input.modPow(key.getExponent(), key.getModulus()).toByteArray();

        // toByteArray may add a sign byte or give fewer bytes than the block
        int outLen = getOutputBlockSize();
        int start = 0;
        while (output.length - start > outLen && output[start] == 0)
        {
            start++;
        }

        byte[] ret;
        if (forEncryption && output.length - start < outLen)
        {
            ret = new byte[outLen];
            System.arraycopy(output, start, ret, outLen - (output.length - start), output.length - start);
        }
        else
        {
            ret = new byte[output.length - start];
            System.arraycopy(output, start, ret, 0, ret.length);
        }
        return ret;
    }
}
