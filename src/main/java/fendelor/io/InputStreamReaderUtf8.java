/*
 * Reads text as bytes and maps them to characters by hand, covering plain 7-bit characters plus
 * seven two-byte sequences that start with 0xC3; every other byte or pair becomes a space. read()
 * decodes one character from the wrapped stream, and read(char[], int, int) calls it once per
 * slot. getStringUtf8 and getBytesUtf8 apply the same table to whole arrays, one in each
 * direction, so text written by one decodes the same way through the other.
 */
package fendelor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamReaderUtf8 extends InputStreamReader {
    /**
     * Kept separately because read() pulls bytes from it directly, so no byte passes through the
     * superclass's own decoding.
     */
    private InputStream mIstr;

    public InputStreamReaderUtf8(InputStream istr) {
        super(istr);
        mIstr = istr;
    }

    /**
     * Returns one char value, or -1 at end of stream; a lead 0xC3 consumes a second byte, so one
     * call can take two bytes.
     */
    public int read() throws IOException {
        int i = -1;
        int val = mIstr.read();
        if (val >= 0) {
            // The byte comparison makes the lead-byte test independent of how read() widened the
            // value.
            if ((byte) val == (byte) 0xC3) {
                val = mIstr.read();
                if (val >= 0) {
                    byte b2 = (byte) val;
                    // An unlisted second byte yields a space (32); if the stream ends right after
                    // the lead byte, i keeps its initial -1 and the call reports end of stream.
                    i = b2 == (byte) 0x84 ? 196
                            : b2 == (byte) 0xA4 ? 228
                            : b2 == (byte) 0x96 ? 214
                            : b2 == (byte) 0xB6 ? 246
                            : b2 == (byte) 0x9C ? 220
                            : b2 == (byte) 0xBC ? 252
                            : b2 == (byte) 0x9F ? 223
                            : 32;
                }
            } else
                i = val <= 127 ? val : 32;
        }
        return i;
    }

    /**
     * Fills cbuf one decoded char at a time and returns how many were stored, stopping early at
     * end of stream.
     */
    public int read(char cbuf[], int off, int len) throws IOException {
        int read = 0;
        for (int i = 0; i < len; i++) {
            int ch = read();
            // A zero result ends the batch, so a NUL byte stops reading just like end of stream
            // and is consumed without being stored.
            if (ch > 0) {
                cbuf[off + i] = (char) ch;
                read++;
            } else
                break;
        }
        // Reports -1 when nothing was stored, including when len is 0.
        if (read <= 0)
            read = -1;
        return read;
    }

    /**
     * Array form of the same decoding; a zero byte and any byte with the high bit set other than
     * 0xC3 each become a single space.
     */
    public static String getStringUtf8(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            if (b > 0 && b <= 127)
                sb.append((char) b);
            else if (b == (byte) 0xC3) {
                i++;
                // A lone 0xC3 as the last byte is dropped and decoding stops.
                if (i >= data.length)
                    break;
                byte b2 = data[i];
                if (b2 == (byte) 0x84)  // AE
                    sb.append((char) 196);
                else if (b2 == (byte) 0xA4) // ae
                    sb.append((char) 228);
                else if (b2 == (byte) 0x96) // OE
                    sb.append((char) 214);
                else if (b2 == (byte) 0xB6) // oe
                    sb.append((char) 246);
                else if (b2 == (byte) 0x9C) // UE
                    sb.append((char) 220);
                else if (b2 == (byte) 0xBC) // ue
                    sb.append((char) 252);
                else if (b2 == (byte) 0x9F) // ss
                    sb.append((char) 223);
                else
                    sb.append(' ');
            } else
                sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * This only handles UTF-8 characters: AE ae OE oe UE ue ss
     **/
    static public byte[] getBytesUtf8(String str) {
        // At most two bytes per char, so twice the length is always enough; the result is trimmed
        // below.
        byte[] tmpBytes = new byte[str.length() * 2];
        int len = str.length();
        int pos = 0;
        int i;

        for (i = 0; i < len; i++) {
            char ch = str.charAt(i);
            byte b = (byte) ch;
            // Char 0 and every char outside the seven listed values become a single space byte,
            // e.g. "a" then char 228 encodes to 0x61, 0xC3, 0xA4, three bytes in all.
            if (ch > 0 && ch <= 127) {
                tmpBytes[pos] = b;
                pos++;
            } else if (ch == 196)  // AE
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0x84;
                pos += 2;
            } else if (ch == 228) // ae
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0xA4;
                pos += 2;
            } else if (ch == 214) // OE
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0x96;
                pos += 2;
            } else if (ch == 246) // oe
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0xB6;
                pos += 2;
            } else if (ch == 220) // UE
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0x9C;
                pos += 2;
            } else if (ch == 252) // ue
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0xBC;
                pos += 2;
            } else if (ch == 223) // ss
            {
                tmpBytes[pos + 0] = (byte) 0xC3;
                tmpBytes[pos + 1] = (byte) 0x9F;
                pos += 2;
            } else {
                tmpBytes[pos] = ' ';
                pos++;
            }
        }

        // Copies only the pos bytes actually written.
        byte[] ret = new byte[pos];
        for (i = 0; i < ret.length; i++)
            ret[i] = tmpBytes[i];

        return ret;
    }

}
