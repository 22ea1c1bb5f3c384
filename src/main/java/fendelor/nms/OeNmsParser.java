/*
 * Strips "name=value;" properties out of free text and hands each one to a subclass through
 * onPropertyFound. parse looks for every separator. It uses find to step backwards over the name
 * characters and forwards to the next terminator or separator. Only a property the subclass
 * accepts is cut out, together with any line breaks right after its terminator; all other text is
 * copied through unchanged.
 */
package fendelor.nms;

abstract class OeNmsParser {

    /**
     * These static characters are shared by every parser and are read by parse on every call.
     */
    public static char PROPERTY_SEP_CHAR = '=';
    public static char PROPERTY_END_CHAR = ';';

    private interface ICharClassCondition {
        boolean eval(char ch);
    }

    /**
     * Parses a string for properties and remove them from the string.
     */
    public String parse(String text) {

        StringBuffer sb_remaining_text = new StringBuffer();
        int offset = 0, pos;
        int text_len = text.length();
        // Example: in "x ab=12;\ny" the '=' at index 4 gives a name start of 2 and a value end of
        // 6, so onPropertyFound("ab", "12") is called; if it accepts, the result is "x y".
        while ((pos = text.indexOf(PROPERTY_SEP_CHAR, offset)) >= 0) {

            boolean property_ok = false;
            int prop_start_pos = find(text, pos, -1, new ICharClassCondition() {
                @Override
                public boolean eval(char ch) {
                    return isValidPropertyNameCharacter(ch);
                }
            });

            int prop_end_pos = find(text, pos, 1, new ICharClassCondition() {
                @Override
                public boolean eval(char ch) {
                    return (ch != PROPERTY_END_CHAR) && (ch != PROPERTY_SEP_CHAR);
                }
            });

            // The name must have at least two characters. The value must be followed by the end
            // character, not by another separator or the end of the text. The value itself may be
            // empty, as in "ab=;".
            if ((prop_start_pos >= 0) && (prop_end_pos >= 0) && ((pos - prop_start_pos) > 1)) {
                property_ok = true;
                if (prop_end_pos >= (text.length() - 1))
                    property_ok = false;
                else if (text.charAt(prop_end_pos + 1) != PROPERTY_END_CHAR)
                    property_ok = false;

                if (property_ok) {
                    String prop_name = text.substring(prop_start_pos, pos);
                    String prop_value = text.substring(pos + 1, prop_end_pos + 1);

                    if (onPropertyFound(prop_name, prop_value)) {
                        if (prop_start_pos > 0)
                            sb_remaining_text.append(text.substring(offset, prop_start_pos));

                        // Skip all NL and CR chars directly after the property-end-char
                        for (pos = prop_end_pos + 2; pos < text_len; pos++)
                            if ((text.charAt(pos) != '\n') && (text.charAt(pos) != '\r'))
                                break;

                        offset = pos;
                        continue;
                    }
                    else
                        property_ok = false;
                }
            }

            // Reached whenever nothing was cut out at this separator; the text up to and including
            // the separator is kept, and scanning resumes just after it.
            sb_remaining_text.append(text.substring(offset, pos));
            if (!property_ok)
                sb_remaining_text.append(PROPERTY_SEP_CHAR);
            offset = pos + 1;
        }
        sb_remaining_text.append(text.substring(offset));
        return sb_remaining_text.toString();
    }

    public abstract boolean onPropertyFound(String prop_name, String prop_value);

    /**
     * Only lowercase ASCII letters and digits count, so "Ab=1;" yields the name "b", which is too
     * short to be accepted.
     */
    protected static boolean isValidPropertyNameCharacter(char ch) {

        return (('a' <= ch) && (ch <= 'z'))
                || (('0' <= ch) && (ch <= '9'));
    }

    /**
     * Steps from start_pos by direction and returns the index of the last character for which cond
     * holds. Running off the end gives len-1 and running off the start gives 0, so when the
     * neighbour of start_pos already fails, start_pos itself is returned.
     */
    protected static int find(String str, int start_pos, int direction, ICharClassCondition cond) {

        int len = str.length();
        int pos = start_pos + direction;
        while (pos >= 0) {
            if (pos >= len)
                return len - 1;
            if (!cond.eval(str.charAt(pos)))
                return pos - direction;
            pos += direction;
        }
        return 0;
    }
}
