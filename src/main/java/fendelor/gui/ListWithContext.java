/*
 * A rich list that keeps one caller-supplied context object per appended row, keyed by the index
 * that appendEx returns for that row. append builds the row's text either from a FileDetailView,
 * as name plus detail, or from the raw string with an empty detail, and then stores the context.
 * getContext reads it back by the same index.
 */
package fendelor.gui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

class ListWithContext extends RichList
{
  private Hashtable mItemContexts = new Hashtable();
   
  public ListWithContext(String title, int listType)
  {
    super(title, listType);
  }
  
  public int append(String stringPart,
      Image imagePart,
      Object context,
      boolean options, FileDetailView view)
  {
    int elementNum;
    
    if(view != null) {
    elementNum = appendEx(new ListItem(view.getName(stringPart), imagePart,view.getDetail(stringPart),-1 ,true));
    }else {
      elementNum = appendEx(new ListItem(stringPart, imagePart,"",-1 ,true));
    }
    // The index is boxed because a Hashtable needs object keys; Hashtable also rejects a null
    // value, so a null context makes this put throw.
    mItemContexts.put(new Integer(elementNum), context);
    return elementNum;
  }
  
  /**
   * Returns null for an index that was never appended through this method.
   */
  public Object getContext(int elementNum)
  {
    return mItemContexts.get(new Integer(elementNum));
  }
  
  public String toString()
  {
    return "FileDialog("+ super .toString()+")";
  }
}
