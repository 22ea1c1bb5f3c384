package fendelor.crypto;

/**
 *            implementations of this interface provide support for asymmetric
 *            block ciphers.
 */
public interface AsymmetricBlockCipher 
{
    /**
     * return the size of the input block of an asymmetric cipher.
     *
     * @return size of the input block, in bytes.
     */
    public int getInputBlockSize();

    /**
     * return the size of the output block of an asymmetric cipher.
     *
     * @return size of the output block, in bytes.
     */
    public int getOutputBlockSize();

    /**
     * initialise the cipher.
     *
     * @param forEncryption if true the cipher is initialised for
     *  encryption, if false for decryption.
     * @param params the key and other data required by the cipher.
     */
    public void init(
        boolean      forEncryption,
        CipherParameters params);
    /**
     * process a single block of data.
     * 
     * @param in the input data.
     * @param inOff the offset in the array where the valid data starts.
     * @param len the length of the data to be processed.
     */
    public byte[] processBlock(byte[] in, int inOff, int len) throws Exception;

}
