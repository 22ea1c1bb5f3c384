/*
 * Maps a 0..1 progress fraction linearly onto an integer range between two endpoints.
 */
package fendelor.gui;

public class AnimationValueTranslator {

    public static final int AUTO_CONST_5 = 1143127718;
    private int mStart;
    private int mEnd;

    public AnimationValueTranslator(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public int getValue(double rel) {
        // Rounds by adding 0.5 before truncating: start 10, end 20 at 0.25 gives 13.
        return (int) ((mEnd - mStart) * rel + mStart + 0.5);
    }
}
