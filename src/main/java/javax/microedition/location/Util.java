package javax.microedition.location;

/**
 * This class contains essential support functions.
 * 
 */
class Util {
   
    /**
     * Check if the value is in the expected range. If it is not in range, throw an 
     * <code>IllegalArgumentException</code> with an informational
     * comment.
     * 
     * @param val           numerical value to be checked for being within the range
     * @param minimum       minimum allowable value of val
     * @param maximum       maximum allowable value of val
     * @param exceptionComment the part of the string that is used in exception detailed string.
     */
    static void checkRange(float val, float minimum, float maximum, String exceptionComment) 
    {
        if (val < minimum || val > maximum) {
            throw new IllegalArgumentException(exceptionComment + val);
        }

        if (Float.isNaN(val)) {
            throw new IllegalArgumentException(exceptionComment+"NaN");
        }
    }
}
