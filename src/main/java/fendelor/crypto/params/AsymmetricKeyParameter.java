/*
 * Base key parameter that records only whether the key is private, which it reports through
 * isPrivate.
 */
package fendelor.crypto.params;

import fendelor.crypto.CipherParameters;

public class AsymmetricKeyParameter
    implements CipherParameters
{
    public static final int AUTO_CONST_5 = 965466068;
    boolean privateKey;

    public AsymmetricKeyParameter(
        boolean privateKey)
    {
        this.privateKey = privateKey;
    }

    public boolean isPrivate()
    {
        return privateKey;
    }
}
