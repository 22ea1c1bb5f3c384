package fendelor.crypto;

/**
 * all parameter classes implement this.
 */
public interface CipherParameters
{
}
