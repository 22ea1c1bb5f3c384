/*
 * Holds an axis-aligned rectangle as two corner points and tests whether a point lies inside it,
 * edges included.
 */
package fendelor.util;

/**
 * A rectangular region
 */
public class Region
{
    /**
     * The coordinates of the top left point
     */
    public int mTopLeftX = 0, mTopLeftY = 0;

    /**
     * The coordinates of the bottom right point
     */
    public int mBottomRightX = 0, mBottomRightY = 0;
    
    public Region()
    {
    }
    
    public Region(int tl_x, int tl_y,
                  int br_x, int br_y)
    {
        mTopLeftX = tl_x;
        mTopLeftY = tl_y;
        mBottomRightX = br_x;
        mBottomRightY = br_y;
    }

    public void updateRegion(   int x1, int y1,
                                int x2, int y2)
    {
        mTopLeftX       = x1;
        mTopLeftY       = y1;
        mBottomRightX   = x2;
        mBottomRightY   = y2;

    }

    /**
     * Converts size to the bottom-right corner: (10, 20) with width 5 and height 3 gives corner
     * (15, 23). contains then accepts x from 10 to 15 inclusive, one more column than the width.
     */
    public void updateRegionWidth(int x1, int y1, int width, int height)
    {
        mTopLeftX       = x1;
        mTopLeftY       = y1;
        mBottomRightX   = x1 + width;
        mBottomRightY   = y1 + height;
    }

    /**
     * The corners are not checked for order, so a bottom-right above the top-left gives a negative
     * height.
     */
    public int getHeight(){
       return mBottomRightY - mTopLeftY;
    }
    
    public boolean contains(int x, int y)
    {
        return mTopLeftX <= x && x <= mBottomRightX &&
               mTopLeftY <= y && y <= mBottomRightY;
    }

}
