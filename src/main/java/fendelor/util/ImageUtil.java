/*
 * Loads images from streams or byte arrays and draws placeholder images when no picture is
 * available. Every loader decodes through the platform Image factory or ImageEx. An Exception
 * reaches the caller. Any other Throwable, such as an out-of-memory error, is logged with an alert
 * and the loader returns null. The placeholder builders draw plain, icon-marked or test-pattern
 * images. The icon is loaded on first use and then kept in static fields shared by all calls.
 */
package fendelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.ImageEx;

import fendelor.gui.GraphicsImage;
import fendelor.io.FileInputStream;

public class ImageUtil {
  /**
   * Map icon and half its width, filled in by the first defaultImage call and reused after that.
   */
  private static Image mImage;
  private static int mOff;
  public static byte[] JPG_PATCH = new byte[] {-1,-40,-1,-32};
  private static int BLOCKS = 2;

  /** Load an image and convert to JAVA-Image.
   */
  public static Image getImage(InputStream in) throws Exception{
    Image img=null;
    if (in == null) throw new IOException("0110 Image dosen't exist.");
    try {
      // A FileInputStream that holds a byte array is read in full and decoded from memory; if
      // readFully gives null, no image is made and null is returned. Any other stream is decoded
      // directly.
      if (in instanceof FileInputStream) {
        FileInputStream fin = (FileInputStream) in;
        if (fin.hasByteArray()) {
          byte[] d = fin.readFully();
          if (d != null) img = Image.createImage(d, 0  , d.length, false);
        }
        else {
          // do standard loading
          img = Image.createImage(in);
        }
      }
      else {
        img = Image.createImage(in);
      }
    }
    catch (Exception ex) {
      // The finally block still closes the stream before this rethrow, so the stream is closed on
      // every path past the null check.
      throw ex;
    }
    catch (Throwable ex) {
      Log.logError("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", ex);
    } finally {
      in.close();
    }
    return img;
  }

  /**
   * Same error handling as the stream loader, but the whole array is decoded and there is nothing
   * to close.
   */
  public static Image getImage(byte[] in) throws Exception{
    Image img=null;
    if (in == null) throw new IOException("0110 Image dosen't exist.");
    try {
      img = Image.createImage(in, 0, in.length);
    }
    catch (Exception ex) {
      throw ex;
    }
    catch (Throwable ex) {
        Log.logError("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", ex);
    }
    return img;
  }

  /**
   *
   * @param in the iputstream that provides the data for the image.
   * @param samples amount of subsampling for the original size.
   */
  public static Image getImageSubSample(InputStream in, int samples) throws Exception {
    Image img=null;
    if (in == null) throw new IOException("0110 Image dosen't exist.");
    try {
      // samples is passed to ImageEx unchanged; as above, an Error gives null and the stream is
      // closed in every case.
      img = ImageEx.createImageSubSample(in,samples);
    }
    catch (Exception ex) {
      throw ex;
    }
    catch (Throwable ex) {
        Log.logError("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", ex);
    }
    finally { in.close(); }
    return img;
  }

  public static Image whiteImage(int width,int height) {
    Image img=GraphicsImage.createImage(width,height,false);
    Graphics g=img.getGraphics();
    g.setColor(0xffffff);
    g.fillRect(0,0,width,height);
    return img;
  }

  public static Image defaultImage(int width,int height) {
    Image img=GraphicsImage.createImage(width,height,false);
    Graphics g=img.getGraphics();
    // Light gray fill with a blue (255 = 0x0000FF) frame and the map icon drawn in the centre.
    g.setColor(0xdddddd);
    g.fillRect(0,0,width,height);
    g.setColor(255);
    g.drawRect(0,0,width,height);
    if (mImage==null) {
      mImage=Icons.getIcon("l_map.png",false);
      mOff=mImage.getWidth()/2;
    }
    // The icon's half width is used as both the x and the y offset.
    g.drawImage(mImage,width/2-mOff,height/2-mOff,Graphics.TOP|Graphics.LEFT);
    return img;
  }


  /**
   * Create an image that looks like a test pattern. If something fails at creation
   * time, then the default-image is returned.
   *
   * @param width width of the testpattern image
   * @param height height of the testpattern image.
   * @return a testpattern image.
   */
  public static Image defaultImagePattern(int width, int height) {
    Image img;
    try {
      img = Image.createImage(width, height);
      Graphics g = img.getGraphics();
      Random r = new Random();
      // The cell size comes from the larger side, with integer division done before the float
      // conversion. For width 215 and height 100: cell 10, size 7, pitch 10, margin 1, inset 2.
      float cell = (width < height ? height : width)/ 20;
      int size = (int) (cell / 4.0F * 3.0F);
      int pitch = (int) cell;
      int margin = (pitch - size) / 2;
      int inset = (size/3);
      // Continuing the example, restx = 5 and resty = 0, so stepx = 10 + 5/21 = 10, offx = 2 and
      // endx = 210, which gives 21 columns and 10 rows. If the larger side is under 20 px, pitch
      // is 0 and this modulo throws ArithmeticException, which ends in the defaultImage fallback.
      int restx=width%pitch;
      int resty=height%pitch;
      // spread the remaining pixels over the cells
      int stepx=pitch+restx/(width/pitch);
      int stepy=pitch+resty/(height/pitch);
      int offx=restx/2;//px-border
      int offy=resty/2;

      int sv = 240;

      int endx=width-restx;
      int endy=height-resty;
      g.setColor(sv, sv, sv);// surrounding gray
      g.fillRect(0, 0, width, height);
      for (int i = offx; i < endx; i += stepx) {
          for (int j = offy; j < endy; j += stepy) {
              // Each cell gets a random gray from 150 to 199 and an inner square 20 levels
              // lighter, all darker than the 240 background.
              sv = r.nextInt(50) + 150;
              g.setColor(sv,sv,sv);
              g.fillRoundRect(margin + i, margin + j, size, size, 6, 6);
              sv+=20;//fill lighter than background
              g.setColor(sv, sv, sv);
              // The inner square is moved by inset and shrunk by the same amount, so it shares the
              // outer square's bottom-right corner.
              g.fillRoundRect(margin + i + inset, margin + j + inset, size - inset, size - inset, 4,4);
          }
      }
    } catch (Exception e) {
        // Any Exception while drawing returns the icon placeholder instead, at the same size.
        img = ImageUtil.defaultImage(width, height);
    }
    return img;
  }
}
