/*
 * Builds a MIDP Font from a ParameterHash with keys face, size, bold, italic and underlined. An
 * unknown face falls back to system and an unknown size to medium; each style key equal to "true"
 * ORs in its bit. Example: face monospace, size small and bold true give
 * Font.getFont(FACE_MONOSPACE, STYLE_BOLD, SIZE_SMALL).
 */
package fendelor.gui;

import javax.microedition.lcdui.Font;

import fendelor.util.ParameterHash;

public class MyFont
{
  public static final int AUTO_CONST_7 = 1768171215;

  public static Font getFont(ParameterHash params)
  {

    int face = str2face(params.getString("face"));
    int style = Font.STYLE_PLAIN;
    int size = str2size(params.getString("size"));

    if (params.getString("bold").equals("true"))
    {
      style |= Font.STYLE_BOLD;
    }
    if (params.getString("italic").equals("true"))
    {
      style |= Font.STYLE_ITALIC;
    }
    if (params.getString("underlined").equals("true"))
    {
      style |= Font.STYLE_UNDERLINED;
    }
    if (style == 0)
    {
      style = Font.STYLE_PLAIN;
    }
    return Font.getFont(face, style, size);
  }

  public static Font getFont(String font_str)
  {
    return getFont(new ParameterHash(font_str));
  }

  public static int str2face(String str)
  {
    return (str.equals("monospace") ? Font.FACE_MONOSPACE :
            (str.equals("proportional") ? Font.FACE_PROPORTIONAL :
             Font.FACE_SYSTEM));
  }

  public static int str2size(String str)
  {
    return (str.equals("large") ? Font.SIZE_LARGE :
            (str.equals("small") ? Font.SIZE_SMALL :
             Font.SIZE_MEDIUM));
  }
}
