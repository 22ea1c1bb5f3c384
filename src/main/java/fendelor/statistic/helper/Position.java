/*
 * Holds a rectangle as start and end corners plus their derived width and height.
 */
package fendelor.statistic.helper;

/** Simple class to store a rectangular position. */
public class Position {
    public int mStart_XPosition = 0;
    public int mStart_YPosition = 0;
    public int mEnd_XPosition = 0;
    public int mEnd_YPosition = 0;
    public int mWidth = 0;
    public int mHeight = 0;

    public Position() {
    }

    public Position(int _x1, int _y1, int _x2, int _y2) {
        setPosition(_x1, _y1, _x2, _y2);
    }

    public void setPosition(int _x1, int _y1, int _x2, int _y2) {
        mStart_XPosition = _x1;
        mStart_YPosition = _y1;
        mEnd_XPosition = _x2;
        mEnd_YPosition = _y2;
        // Width and height are end minus start, so (10,5,40,25) gives 30 by 20. A start beyond the
        // end gives negative sizes. Assigning the public fields directly leaves these two stale.
        mWidth = mEnd_XPosition - mStart_XPosition;
        mHeight = mEnd_YPosition - mStart_YPosition;
    }
}
