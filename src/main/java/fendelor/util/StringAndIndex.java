/*
 * Mutable pair of a string and an int, printed as "s=<string> i=<index>".
 */
package fendelor.util;

public class StringAndIndex
{
  public String mString;
  public int    mIndex;

  public StringAndIndex(String s, int i) {mString= s; mIndex= i;}


  public String toString()
  {
    return "s=" + mString + " i=" + mIndex;
  }
}
