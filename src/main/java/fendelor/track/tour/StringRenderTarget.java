/*
 * Collects rendered HTML. While mEnabled is false or mCurrent is null, append silently discards
 * text, which lets a filter hide output.
 */
package fendelor.track.tour;

public class StringRenderTarget
{
    public StringBuffer mCurrent = new StringBuffer();
    public boolean mEnabled = true;

    public StringRenderTarget append(String str)
    {
        if(mCurrent != null && mEnabled)
        {
            mCurrent.append(str);
        }
        return this;
    }

    public String toString()
    {
        return mCurrent.toString();
    }
}
