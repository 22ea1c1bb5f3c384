/*
 * Case-insensitive key comparisons for choosing tree entries and matching record keys against a
 * search prefix.
 */
package fendelor.db.bptree;

public class Utils {

    public final static int COMPARE_TAG = -1970115743;

    /**
     * Returns 0 when key starts with searchKey ignoring case, else their upper-cased compareTo
     * result: "Berlin" with "ber" gives 0, "Anna" negative.
     */
    public static int matches(String key, String searchKey) {

        int i;
        // 0 if the key starts with the search key (not case sensitive),
        // otherwise the comparison result

        String s = Utils.toUpperCase(searchKey);

        if(Utils.toUpperCase(key).regionMatches(true, 0, s, 0, s.length())) {
            i = 0;

        } else {
            i = Utils.compare(key, s);
        }

        return i;
    }

    public static String toUpperCase(String s) {
        return s.toUpperCase();
    }

    public static int compare(String s1, String s2) {
        return Utils.toUpperCase(s1).compareTo(Utils.toUpperCase(s2));
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return Utils.toUpperCase(s1).equals(Utils.toUpperCase(s2));
    }
}
