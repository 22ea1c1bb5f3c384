/*
 * Turns a table of font names and description strings into Font objects once, in the constructor,
 * through MyFont. A null table leaves the table empty.
 */
package fendelor.gui;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;

import fendelor.util.MyHashtable;

public class MyFontTable
{
  public static final int AUTO_CONST_11 = 1057217498;

  private MyHashtable mFontHash = new MyHashtable ();

  public MyFontTable(MyHashtable font_str_hash)
  {
    if (font_str_hash != null)
    {
      Enumeration myenum = font_str_hash.keys();
      while (myenum.hasMoreElements())
      {
        String key_font_name = (String) myenum.nextElement();
        String font_string = (String) font_str_hash.get(key_font_name);
        mFontHash.put(key_font_name, MyFont.getFont(font_string));
      }
    }
  }

  /**
   * Returns null for a name that is not in the table.
   */
  public Font getFont(String font_name)
  {
    return (Font) mFontHash.get(font_name);
  }

  /**
   * Substitutes the device default font for an unknown name.
   */
  public Font getFontAlways(String font_name)
    {
      Font font = getFont(font_name);
      if(font==null) font = Font.getDefaultFont();
      return font;
    }
}
