/*
 * Input stream that alters only the first four bytes of a file, either XORing them with
 * JPG_PATCH_XOR or overwriting them with JPG_PATCH, as chosen by the mode. Both read methods
 * honour the inherited byte limit and track in pos how many header bytes have been handled, so the
 * header is patched correctly however reads are split. The static helpers do the same to a whole
 * array in memory; XORing twice with the same key restores the data.
 */
package fendelor.io;

import java.io.IOException;

public class PatchInputStream extends FileInputStream {

    public static final int MODE_PATCH = 0;
    public static final int MODE_XOR = 1;

    private static final int[] JPG_PATCH = new int[]{0xFF, 0xD8, 0xFF, 0xE0};
    private static final int[] JPG_PATCH_XOR = new int[]{0xAA, 0xEA, 0x10, 0x15};

    /**
     * Count of header bytes already patched, carried across read calls; once it reaches 4, data
     * passes through unchanged.
     */
    private int pos = 0;
    private int mMode;

    public PatchInputStream(int mode) {
        super();
        mMode = mode;
    }

    /**
     * Arrays shorter than four bytes are left unchanged.
     */
    static public void patchXor(byte[] data) { // xor header with JPG_PATCH_XOR
        if (data.length >= JPG_PATCH_XOR.length) {
            data[0] ^= JPG_PATCH_XOR[0];
            data[1] ^= JPG_PATCH_XOR[1];
            data[2] ^= JPG_PATCH_XOR[2];
            data[3] ^= JPG_PATCH_XOR[3];
        }
    }

    /**
     * Replaces rather than combines, so the original header bytes are lost.
     */
    static public void patchDirect(byte[] data) { // overwrite header with JPG_PATCH
        if (data.length >= JPG_PATCH_XOR.length) {
            data[0] = (byte) JPG_PATCH[0];
            data[1] = (byte) JPG_PATCH[1];
            data[2] = (byte) JPG_PATCH[2];
            data[3] = (byte) JPG_PATCH[3];
        }
    }

    /**
     * Returns -1 once the inherited byte limit is reached, before touching the wrapped stream.
     */
    public int read() throws IOException {
        int i = 0;
        if (mByteCount >= mLimit)
            i = -1;
        else {
            i = mIs.read();
            if (i != -1) {

                // Only the first four bytes delivered by this stream are changed; pos advances
                // once per patched byte.
                if (mMode == MODE_XOR) {
                    if (pos < JPG_PATCH_XOR.length)
                        i ^= JPG_PATCH_XOR[pos++];
                } else {
                    if (pos < JPG_PATCH.length)
                        i = JPG_PATCH[pos++];
                }
                mByteCount++;
            }
        }
        return i;
    }

    /**
     * The request is capped at the bytes left before the limit, so the count never exceeds it.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int n;
        if (mByteCount >= mLimit)
            n = -1;
        else {
            n = mIs.read(b, off, (int) Math.min(len, mLimit - mByteCount));
            if (n > 0) {
                mByteCount += n;

                if (mMode == MODE_XOR) {
                    // E.g. a first read returning 2 bytes patches those two and leaves pos at 2;
                    // the next read patches its first two bytes and stops.
                    for (int i = 0; pos < JPG_PATCH_XOR.length && i < n; i++)
                        b[off++] ^= JPG_PATCH_XOR[pos++];
                } else {
                    for (int i = 0; pos < JPG_PATCH.length && i < n; i++)
                        b[off++] = (byte) JPG_PATCH[pos++];
                }
            }
        }
        return n;
    }

    /**
     * Patches the start of the full buffer in one pass using the static helpers.
     */
    public byte[] readFully() throws IOException {
        byte[] b;
        try {
            b = super.readFully();

            if (mMode == MODE_XOR)
                patchXor(b);
            else
                patchDirect(b);

            return b;
        } catch (IOException ex) {
            throw ex;
        }
    }

}
