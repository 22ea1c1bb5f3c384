/*
 * Draws into an off-screen mutable image and imitates see-through colours where the graphics
 * context cannot blend alpha itself. The colour setters record the current alpha. Each shape
 * method then either draws straight through, or, for a non-opaque colour without direct support,
 * compares one scan line before and after drawing. From that comparison it learns which RGB the
 * shape produced and remembers it together with the alpha. createImage rebuilds the picture,
 * swapping each remembered RGB for its alpha-carrying value. Static helpers draw images grayed
 * out, using a prepared gray image when the image type offers one.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;
import onyx.microedition.lcdui.IImageEx;

/** Collection of Functionality for the Compatibility of Graphics and Image
 *
 */
 
public class GraphicsImage 
{
  public static final int AUTO_CONST_7 = 623405077;

  /**
   * Creates a mutable image of the given size and keeps its Graphics. Direct alpha drawing is
   * enabled only when that Graphics is an IGraphicsEx that reports alpha support; otherwise the
   * shape methods use the scan-line method.
   */
  public GraphicsImage(int width, int height)
  {
    mImage = Image.createImage(width, height); 
    mGraphics = mImage.getGraphics();
    
    if (mGraphics instanceof IGraphicsEx)
    {
      mGraphicsEx = (IGraphicsEx)mGraphics;
      mCanAlphaDirect = mGraphicsEx.hasAlphaSupport();
    }
  }
  
  public Graphics getGraphics()
  {
    return mGraphics;
  }
  
  /**
   * Fills the whole image with black at alpha 0x01, so on the sampling path black is recorded as
   * almost fully transparent. Areas not drawn over later then turn nearly invisible in
   * createImage, and pure black drawn afterwards shares that same mapping.
   */
  public void initAlpha()
  {
    setAlphaColor(0x1000000);
    fillRect(0, 0, mImage.getWidth(), mImage.getHeight());
  }
  
  /**
   * Sets an opaque colour: the alpha is forced to 0xFF, so following shapes take the direct
   * drawing path, and any high byte passed in rgb is not kept as alpha.
   */
  public void setColor(int rgb)
  {
    mAlpha = 0xFF000000;
    mGraphics.setColor(rgb);
  }
  
  /**
   * Keeps only the top byte of aargb as the alpha for later mappings and hands the whole value to
   * setColor, which uses only its low 24 bits. Example: 0x80FF0000 gives mAlpha 0x80000000, and a
   * red shape drawn next records the mapping 0x80FF0000.
   */
  public void setAlphaColor(int aargb)
  {
    mAlpha = aargb & 0xFF000000;
    mGraphics.setColor(aargb);
  }

  /**
   * Draws directly when the colour is opaque or alpha is supported. Otherwise it reads row y1
   * before and after drawing, and if any pixel on that row changed, it records the first changed
   * pixel's RGB with the current alpha. A line that never touches row y1, or paints the colour
   * already there, records nothing.
   */
  public void drawLine(int x1, int y1, int x2, int y2)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.drawLine(x1, y1, x2, y2);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y1);
      mGraphics.drawLine(x1, y1, x2, y2);
      int[] sacne_line_new = getPixelScan(y1);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }
  
  /**
   * Same before-and-after sampling of row y1 as drawLine; the rectangle's top edge lies on that
   * row.
   */
  public void drawRect(int x1, int y1, int x2, int y2)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.drawRect(x1, y1, x2, y2);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y1);
      mGraphics.drawRect(x1, y1, x2, y2);
      int[] sacne_line_new = getPixelScan(y1);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }
  
  /**
   * Same sampling of row y1 as drawLine; the straight part of the top edge lies on that row.
   */
  public void drawRoundRect(int x1, int y1, int w, int h, int arcW, int arcH)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.drawRoundRect(x1, y1, w, h, arcW, arcH);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y1);
      mGraphics.drawRoundRect(x1, y1, w, h, arcW, arcH);
      int[] sacne_line_new = getPixelScan(y1);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }

  /**
   * Same sampling of row y1 as drawLine; a filled rectangle covers that row from x1 across its
   * width.
   */
  public void fillRect(int x1, int y1, int x2, int y2)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.fillRect(x1, y1, x2, y2);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y1);
      mGraphics.fillRect(x1, y1, x2, y2);
      int[] sacne_line_new = getPixelScan(y1);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }
  
  /**
   * Same sampling of row y1 as drawLine, applied to the filled rounded rectangle.
   */
  public void fillRoundRect(int x1, int y1, int w, int h, int arcW, int arcH)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.fillRoundRect(x1, y1, w, h, arcW, arcH);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y1);
      mGraphics.fillRoundRect(x1, y1, w, h, arcW, arcH);
      int[] sacne_line_new = getPixelScan(y1);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }
  
  /**
   * Samples row y + 2, two rows below the top of the bounding box, rather than row y. An arc whose
   * span never reaches that row records no mapping.
   */
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y + 2);
      mGraphics.drawArc(x, y,width, height, startAngle, arcAngle);
      int[] sacne_line_new = getPixelScan(y + 2);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
  }
  
  /**
   * Same sampling of row y + 2 as drawArc, applied to the filled arc.
   */
  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    if (mCanAlphaDirect || mAlpha == 0xFF000000)
    {
      mGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }
    else 
    {
      int[] sacne_line_old = getPixelScan(y + 2);
      mGraphics.fillArc(x, y,width, height, startAngle, arcAngle);
      int[] sacne_line_new = getPixelScan(y + 2);
      int pixel = getPixel(sacne_line_old, sacne_line_new);
      if (pixel != -1)
      {
        addAlphaMapping(pixel);
      }      
    }
   
  }
  
  
  /**
   * With direct alpha support the live drawing image is returned as it is. Otherwise a new image
   * is built with processAlpha on, and mImage stays the drawing image.
   */
  public Image createImage()
  {
    if (mCanAlphaDirect)
    {
      return mImage;
    }
    else 
    {
      // Fetches every pixel, then replaces each pixel whose RGB equals a recorded mapping with
      // that mapping's alpha-carrying value. Because addAlphaMapping keeps RGB values unique, at
      // most one mapping matches. Pixels with no mapping keep the value getRGB returned, and the
      // work grows with pixels times mappings.
      int width  = mImage.getWidth();
      int height = mImage.getHeight();
      int[] image = new int[width * height];
      mImage.getRGB(image, 0, width, 0, 0, width, height);
      for (int i = 0; i < image.length; ++i)
      {
        for (int j = 0; j < mAlphaCounter ; ++j)
        {
          int rgbColor = image[i] & 0x00FFFFFF;
          int rgbMapping = mAlphaMapping[j] & 0x00FFFFFF;
          if (rgbColor == rgbMapping)
          {
            image[i] = mAlphaMapping[j];
          }
        }
      }
      
      // processAlpha true makes the new image honour the alpha bytes written in the loop above.
      return Image.createRGBImage(image, width, height, true);
    }
  }
  
  /**
   * Adds rgb with the current alpha unless an entry with the same low 24 bits exists; in that case
   * the first alpha recorded for that colour stays. The array starts at 6 entries and doubles when
   * full, so the seventh distinct colour grows it to 12.
   */
  private void addAlphaMapping(int rgb)
  {
    for (int i = 0; i < mAlphaCounter; i++)
    {
      if ((rgb & 0x00FFFFFF) == (mAlphaMapping[i] & 0x00FFFFFF))
      {
        return;
      }
    }
    
    if (mAlphaCounter == mAlphaMapping.length)
    {
      int[] grown = new int[mAlphaMapping.length * 2];
      System.arraycopy(mAlphaMapping, 0, grown, 0, mAlphaCounter);
      mAlphaMapping = grown;
    }
    mAlphaMapping[mAlphaCounter % mAlphaMapping.length] = mAlpha | rgb;
    ++mAlphaCounter;
    
  }
  
  /**
   * Copies one full-width row of mImage; yPos must lie inside the image, because getRGB rejects
   * regions outside its bounds.
   */
  private int[] getPixelScan(int yPos)
  {
    int width = mImage.getWidth();
    int[] scanLine = new int[width];
    mImage.getRGB(scanLine, 0, width, 0, yPos, width, 1);
    return scanLine;
  }
  
  /** Returns the rgb value of the first changed pixel, or -1 if nothing changed. */
  private int getPixel(int[] lineOld, int[] lineNew)
  {
    for (int xPos = 0; xPos < lineOld.length; ++xPos)
    {
      if (lineOld[xPos] != lineNew[xPos])
      {
        // The mask clears the alpha byte, so a found value is never negative and cannot be
        // confused with the -1 returned for no change.
        return lineNew[xPos] & 0x00FFFFFF;
      }      
    }
    return -1;
  }
    
  
  private Image mImage; 
  private Graphics mGraphics;
  private IGraphicsEx mGraphicsEx;

  /**
   * Number of valid entries in mAlphaMapping; slots at or beyond it are unused.
   */
  private int mAlphaCounter;
  /**
   * Entries are alpha|rgb, unique by their low 24 bits.
   */
  private int[] mAlphaMapping = new int[6];
  /**
   * Alpha byte in the top 8 bits, set by the colour setters; 0xFF000000 means opaque and selects
   * direct drawing.
   */
  private int mAlpha = 0xFF000000;
  /**
   * True only when the Graphics blends alpha itself; createImage then hands back mImage unchanged.
   */
  private boolean mCanAlphaDirect = false;
  
  
  
  /**
   * Passes straight through to the three-argument Image.createImage.
   */
  public static Image createImage(int width, int height, boolean transparent_support)
  {
    return Image.createImage(width, height, transparent_support);
  }
  
  /**
   * An IImageEx supplies its own gray version, which is drawn as it is. For any other image, the
   * paint alpha is lowered to 170 of 255 around a per-row conversion and then set back to full
   * opacity.
   */
  public static void drawImageGray(Graphics g, Image src_img, int x, int y, int anchor)
  {
      // Check for special support of grayed image:
      if (src_img instanceof IImageEx) {
          // special grayed image stored: Just draw it:
          Image gray_img = ((IImageEx)src_img).getGrayImage();
          g.drawImage(gray_img, x, y, anchor);
      } else {
          // No special support of grayed image: draw half transparent
          g.mPaint.setAlpha(170);
          // Draw the grey image (slow manually converted):
          drawImageGrayManuallyConverted(g, src_img, x, y, anchor);
          // Restore full opacity:
          g.mPaint.setAlpha(255);
      }
  }
  
  
  /**
   * Row buffer shared by every manual gray conversion; it only grows, to the widest image seen so
   * far.
   */
  private static int[] mGrayImageRgbDataOneScaneLine = null;
  
  /**
   * Turns the anchor into a top-left corner, then handles the image one row at a time. Each row's
   * pixels are read, each pixel is replaced by a gray built from its green channel, and the row is
   * drawn with drawRGB. Example: a 40 by 20 image anchored HCENTER|VCENTER at (100, 50) starts at
   * (80, 40).
   */
  private static void drawImageGrayManuallyConverted(Graphics g, Image src_img, int x, int y, int anchor)
  {
    int columns_count = src_img.getWidth();
    int rows_count = src_img.getHeight();

        // Map the anchor to the top left corner:
        if ((anchor & Graphics.VCENTER) > 0) {
            y -= (rows_count / 2);
        } else {
             if ((anchor & Graphics.BOTTOM) > 0) {
                y -= rows_count;
             }
        }
        if ((anchor & Graphics.HCENTER) > 0) {
            x -= (columns_count / 2);
        } else {
            if ((anchor & Graphics.RIGHT) > 0) {
                  x -= columns_count;
            }
        }

    // Cache one line pixel scan:
        if (mGrayImageRgbDataOneScaneLine == null ||
        		mGrayImageRgbDataOneScaneLine.length < columns_count) {
        mGrayImageRgbDataOneScaneLine = new int[columns_count];
    }
    for (int row = 0; row < rows_count; row++) {
            
        // Get line pixels:
        src_img.getRGB(mGrayImageRgbDataOneScaneLine, // rgbData, 
                0,                     // offset, 
                src_img.getWidth(),    // scanlength, 
                0,                     // x_, 
                row,                   // y_, 
                src_img.getWidth(),    // width, 
                1);                    // height
        for (int col = 0; col < columns_count; col++) {

            int alpha = (mGrayImageRgbDataOneScaneLine[col] &              0xff000000);
            // Example: 0xFF3080C0 has green 0x80 and becomes 0xFF808080; the alpha byte passes
            // through unchanged.
            int gr    = (mGrayImageRgbDataOneScaneLine[col] & 0x0000ff00) >>>  8;

            // Use the green channel as gray level:
            int b     = alpha | (gr << 16) | (gr << 8) | gr;
            
            mGrayImageRgbDataOneScaneLine[col] = b;
            
        }
        // Now draw one scan line:
        g.drawRGB(mGrayImageRgbDataOneScaneLine, 
                0,                     // offset, 
                columns_count,         // scanlength, 
                x, 
                y + row, 
                columns_count,         // width, 
                1,                     // height
                true);                 // processAlpha);
    }
  }

  /**
   * plain_scale true draws the image normally; false draws it grayed through drawImageGray.
   */
  public static void drawImageEx(Graphics g, Image src_img, int x, int y, int anchor, boolean plain_scale)
  {
      if (plain_scale) {
          g.drawImage(src_img, x, y, anchor);
      } else {
          drawImageGray(g, src_img, x, y, anchor);
      }
  }
  
  
}
