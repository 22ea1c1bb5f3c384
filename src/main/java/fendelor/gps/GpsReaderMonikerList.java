/*
 * Keeps an ordered list of reader monikers and derives the display names offered for selection.
 */
package fendelor.gps;

import java.util.Vector;

public class GpsReaderMonikerList
{
  public static final int AUTO_CONST_9 = 442797852;
  private Vector mElements = new Vector();
  
  public void addElement(IGpsReaderMoniker elem)
  {
    mElements.addElement(elem);
  }
  
  public IGpsReaderMoniker elementAt(int index)
  {
    return (IGpsReaderMoniker)mElements.elementAt(index);
  }
  
  public int size()
  {
    return mElements.size();
  }
  
  public String[] getDeviceNames()
  {
    String[] decice_names = new String[size()];
    
    for (int i=0;i<size();i++)
    {
      // A null element leaves a null at its index, so the names stay aligned with elementAt(i).
      if (elementAt(i)!=null) decice_names[i]=elementAt(i).getDisplayName();
    }
    
    return decice_names;
  }
}
