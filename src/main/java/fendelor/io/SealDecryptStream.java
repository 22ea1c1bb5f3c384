/*
 * Input stream that decrypts only the first mDescryptSizeLimit bytes (512) of its data with a Seal
 * cipher and passes the rest through unchanged. All instances share one static Seal whose key
 * setup depends on the crypt mode; the static mode and content id let repeated opens in the same
 * mode skip re-keying. Each constructor resets that shared Seal, so streams must be read one after
 * another, not interleaved. The read methods count bytes in the inherited mByteCount to know where
 * the encrypted prefix ends.
 */
package fendelor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import fendelor.apps.common.ApplicationKey;
import fendelor.license.LicenseManager;
import fendelor.util.Seal;

public class SealDecryptStream extends FileInputStream {

    public static final int CRYPT_MODE_NOT_SET = -1;
    public static final int CRYPT_MODE_HANDY_SPECIFIC = 1;
    public static final int CRYPT_MODE_USER_SPECIFIC = 2;
    public static final int CRYPT_MODE_LICENSE_SPECIFIC = 3;
    public static final int CRYPT_MODE_PROF = 4;

    /**
     * Shared by every instance; initStatic clears it along with the remembered mode.
     */
    private static Seal mSealGlobal = null;
    /**
     * Mode of the last setupSeal call, compared with the next request to decide whether the key
     * must be loaded again.
     */
    private static int mSealGlobalMode = CRYPT_MODE_NOT_SET;
    /**
     * Copy of the content id last keyed in PROF mode, used to detect a change of content.
     */
    private static byte[] mSealGlobalContentId = null;
    /**
     * Scratch buffer so single-byte reads can use the array decrypt call.
     */
    private byte[] mSingleByteArray = new byte[1];
    /**
     * Bytes before this count are decrypted; later bytes pass through unchanged.
     */
    private int mDescryptSizeLimit = 512;

    private Seal mSeal = null;

    /**
     * Fails with an IllegalStateException carrying a user-facing licence message when no Seal can
     * be set up, i.e. for an unhandled mode or when key setup throws.
     */
    public SealDecryptStream(DataInputStream is, int crypt_mode, byte[] content_id, int contentkey_id) {
        mIs = is;
        mSeal = getSeal(crypt_mode, content_id, contentkey_id);
        if (mSeal == null)
            throw new IllegalStateException("0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
        // Reset after every setup so decryption always starts from the beginning of the cipher
        // stream.
        mSeal.seal_reset();
    }

    public static void initStatic() {
        mSealGlobal = null;
        mSealGlobalMode = CRYPT_MODE_NOT_SET;
    }

    /**
     * Records the new mode before the switch, so even a failed or unhandled mode replaces the
     * remembered one and forces a re-key on the next request.
     */
    private static Seal setupSeal(Seal seal, int crypt_mode, byte[] content_id, int contentkey_id) throws Exception {
        int old_mode = mSealGlobalMode;
        mSealGlobalMode = crypt_mode;
        switch (crypt_mode) {
            case CRYPT_MODE_HANDY_SPECIFIC:

                // The device key does not depend on the content, so it is loaded only when
                // switching into this mode.
                if (old_mode != CRYPT_MODE_HANDY_SPECIFIC) {
                    seal.seal_key(ApplicationKey.createContentKey(null, 0).Key, 0);
                }
                break;

            case CRYPT_MODE_LICENSE_SPECIFIC:

                // Licence mode delegates every time, with no caching by mode or content id.
                seal = (Seal) LicenseManager.me().setupSeal(seal, content_id);
                break;

            case CRYPT_MODE_PROF:
                // Re-keys when entering this mode or when the content id differs; Arrays.equals
                // treats two null ids as equal.
                if (old_mode != CRYPT_MODE_PROF || !Arrays.equals(mSealGlobalContentId, content_id)) {
                    seal.seal_key(ApplicationKey.createContentKey(content_id, 0).Key, 0);
                    mSealGlobalContentId = content_id == null ? null : content_id.clone();
                }
                break;

            // NOT_SET, USER_SPECIFIC and any other value yield null, which the constructor turns
            // into an exception.
            default:
                seal = null;
        }

        return seal;
    }

    /**
     * Creates the shared Seal on first use; any setup exception is mapped to null.
     */
    private static Seal getSeal(int crypt_mode, byte[] content_id, int contentkey_id) {
        if (mSealGlobal == null) {
            mSealGlobal = new Seal();
        }

        try {
            return setupSeal(mSealGlobal, crypt_mode, content_id, contentkey_id);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a stream without an underlying input.
     */
    public SealDecryptStream(int crypt_mode, byte[] content_id, int contentkey_id) {
        this((DataInputStream) null, crypt_mode, content_id, contentkey_id);
    }

    /**
     * Returns one byte as 0 to 255, or -1 at end of data or once the inherited limit is reached.
     */
    public int read() throws IOException {
        try {
            int ret = 0;

            if (mByteCount >= mLimit) {
                ret = -1;
            } else {
                if ((ret = mIs.read()) != -1) {

                    // A limit of 0 or less decrypts every byte; otherwise only bytes whose
                    // position is below the limit.
                    if (mDescryptSizeLimit <= 0 || mByteCount < mDescryptSizeLimit) {
                        mSingleByteArray[0] = (byte) ret;
                        mSeal.seal_decrypt(mSingleByteArray, 0, 1);
                        ret = mSingleByteArray[0] & 0xFF;
                    }
                    mByteCount++;
                }
            }
            return ret;
        } catch (IOException ex) {
            throw ex;
        }

    }

    /**
     * Reads at most up to the inherited limit, then decrypts only the part of the chunk that falls
     * below mDescryptSizeLimit.
     */
    public int read(byte[] b, int off, int len) throws IOException {

        try {
            int n = 0;

            if (mByteCount >= mLimit) {
                n = -1;
            } else {

                int l = len;
                // Shortens the request so no more than mLimit bytes are ever returned.
                if (mByteCount + len > mLimit)
                    l = mLimit - mByteCount;
                n = mIs.read(b, off, l);
                if (n > 0) {
                    int byte_to_decrypt = n;
                    // E.g. mByteCount 500 and n 100 gives 12 remaining bytes to decrypt; past the
                    // limit the count goes negative and nothing is decrypted.
                    if (mDescryptSizeLimit >= 0) {
                        int remaining_byte = mDescryptSizeLimit - mByteCount;
                        if (remaining_byte < byte_to_decrypt)
                            byte_to_decrypt = remaining_byte;
                    }

                    if (byte_to_decrypt > 0)
                        mSeal.seal_decrypt(b, off, byte_to_decrypt);
                    mByteCount += n;
                }
            }
            return n;
        } catch (IOException ex) {
            throw ex;
        }
    }


    /**
     * Uses an already loaded buffer in mByteArray when present, otherwise reads everything through
     * the superclass, then decrypts the prefix that has not yet been counted as read.
     */
    public byte[] readFully() throws IOException {
        try {
            byte[] b = mByteArray;
            if (b == null)
                b = super.readFully();

            // As in read(byte[], int, int), only the bytes before mDescryptSizeLimit, less those
            // already counted, are decrypted.
            int byte_to_decrypt = b.length;
            if (mDescryptSizeLimit >= 0) {
                int remaining_byte = mDescryptSizeLimit - mByteCount;
                if (remaining_byte < byte_to_decrypt)
                    byte_to_decrypt = remaining_byte;
            }

            if (byte_to_decrypt > 0)
                mSeal.seal_decrypt(b, 0, byte_to_decrypt);

            mByteCount += b.length;

            return b;
        } catch (IOException ex) {
            throw ex;
        }
    }


}
