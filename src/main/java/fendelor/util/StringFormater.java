/*
 * Fills a template with up to three integers. The constructor splits the format at '@' markers and
 * records the letter after each. formatXyz rebuilds the string, substituting x, y or z for X, Y or
 * Z.
 */
package fendelor.util;

public class StringFormater {
  //X,Y,Z die 3 Parameter werden unterstützt
  private char[]   mStringVariables;
  private String[] mStringSegments;

  public StringFormater(String format)
  {
    mStringSegments= StringHelper.split(format, (int) '@', (int) 'c');
    // Index 0 stays unused because the first segment precedes any marker.
    mStringVariables= new char[mStringSegments.length];
    for (int i = 1; i < mStringSegments.length; i++)
    {
      // Each later segment must be non-empty. If split yields "Pos ", "X," and "Y", the letters
      // are X and Y and the literal parts become "," and "".
      mStringVariables[i]= mStringSegments[i].charAt(0);
      mStringSegments[i]= mStringSegments[i].substring(1);
    }
  }

  public String formatXyz(int x, int y, int z)
  {
    StringBuffer sb = new StringBuffer();

    sb.append(mStringSegments[0]);
    for (int i= 1; i < mStringSegments.length; i++)
    {
      char varName= mStringVariables[i];
      // Any other letter inserts only the following literal text. With x=3 and y=4, the example
      // gives "Pos 3,4".
      if (varName == 'X')      sb.append(x);
      else if (varName == 'Y') sb.append(y);
      else if (varName == 'Z') sb.append(z);
      sb.append(mStringSegments[i]);
    }

    return sb.toString();
  }
}
