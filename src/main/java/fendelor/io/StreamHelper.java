package fendelor.io;

import java.io.InputStream;

import fendelor.util.StringAndIndex;

public class StreamHelper {
    public static int findCharacterInList(char c, char[] char_list) {
        int i;
        for (i = 0; i < char_list.length; i++) {
            if (c == char_list[i])
                break;
        }
        if (i == char_list.length)
            i = -1;
        return i;
    }

    /**
     *
     * @param is - stream to read char by char
     * @param characters - stop characters
     * @param max_len - maximum length to read
     * @return text read before the stop character and the index of the stop character found (-1 if none)
     * @throws Exception
     */
    public static StringAndIndex readUntilCharacterFound(InputStream is, char[] characters, int max_len) throws Exception {
        StringBuffer ret = new StringBuffer();
        int ic;
        int char_idx = -1;
        for (int i = 0; i < max_len && (ic = is.read()) >= 0; i++) {
            char c = (char) ic;
            if ((char_idx = findCharacterInList(c, characters)) >= 0)
                break;

            ret.append(c);
        }

        return new StringAndIndex(ret.toString(), char_idx);
    }

    /**
     *
     * @param is - stream to read byte by byte
     * @param pattern - byte sequence to search for
     * @param ret_data byte data to be read, may be null if no data is needed. The amount of bytes read depends on min(max_len, ret_data.length)
     * @param max_len maximum bytes to read
     * @return -1 if pattern not found OR final data position within the filestream (i.e. including pattern length)
     * @throws Exception
     */
    public static int readUntilBytesFound(InputStream is, byte[] pattern, int max_len, byte[] ret_data) throws Exception {
        byte data_byte;
        int ic;
        int ret = -1;
        int pattern_pos = 0;
        if (ret_data != null && ret_data.length < max_len)
            max_len = ret_data.length;

        for (int i = 0; i < max_len && (ic = is.read()) >= 0; i++) {
            data_byte = (byte) ic;
            if (ret_data != null)
                ret_data[i] = data_byte;
            if (data_byte == pattern[pattern_pos]) {
                ++pattern_pos;
                if (pattern_pos >= pattern.length) {
                    ret = i + 1;
                    break;
                }
            } else {
                // the bytes matched so far plus the mismatching byte may still end in a partial match
                pattern_pos = nextPatternPos(pattern, pattern_pos, data_byte);
                if (pattern_pos >= pattern.length) {
                    ret = i + 1;
                    break;
                }
            }

        }
        return ret;

    }

    private static int nextPatternPos(byte[] pattern, int matched, byte b) {
        for (int k = matched; k > 0; k--) {
            if (pattern[k - 1] != b)
                continue;
            boolean ok = true;
            for (int j = 0; j < k - 1; j++) {
                if (pattern[j] != pattern[matched + 1 - k + j]) {
                    ok = false;
                    break;
                }
            }
            if (ok)
                return k;
        }
        return 0;
    }

}
