/*
 * Loads images by name and caches them in a static table keyed by name. Names come either from
 * bundled resources, in a folder chosen by display size, or from paths beginning with '/' opened
 * through Connector. Gray variants are cached under name + "_g", and dialog variants under "dlg/"
 * + name with a fallback to the plain image. A missing icon can be replaced by dot.png when
 * caching is on.
 */
package fendelor.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IImageEx;

import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;

public class Icons {
    
    /**
     * Class used as the anchor for getResourceAsStream.
     */
    public static Class mResClass = new Icons().getClass();
    private static boolean mIconSizeMode;

    private static Hashtable cache = new Hashtable();
    
    public static Image getDialogIcon(String name) {return getDialogIcon(name,true);}

    /**
     * Looks for "dlg/" + name first, without a placeholder. If absent, loads the plain icon
     * uncached and stores it under the dialog key, so the next call hits the cache directly.
     */
    public static Image getDialogIcon(String name, boolean useCache) {
	if (!GuiMaster.DIALOG_ICONS)
	    return getIcon(name,useCache);
        Image ret;
        String dlg_name = "dlg/" + name;
        ret = getIcon(dlg_name,useCache,false, false);
        if (ret == null) {
            ret = getIcon(name,false);
            if (ret != null && useCache) {
                cache.put(dlg_name, ret);
            }
        }
        return ret;
    }
    
    public static Image getIcon(String name) {return getIcon(name,true,true, false);}
    public static Image getIcon(String name, boolean useCache) {return getIcon(name,useCache,true,false);}
    /**
     * The cache lookup uses name + "_g" for gray requests. On a miss the image is read from its
     * stream; when no stream exists and both use_dummy_image and useCache are set, dot.png is
     * cached under this name. Any load error is logged and null returned.
     */
    public static Image getIcon(String name, boolean useCache,boolean use_dummy_image, boolean gray) {
	Image img;
	if (gray)
	    img = (Image) cache.get(name + "_g");
	else
	    img = (Image) cache.get(name);    
	if (img == null) {
            InputStream in = null;
            try {
                in = getInputStream(name,false);
                if (in != null) {
            	    img = Image.createImage(in);
            	    if (useCache)
            		cache.put(name, img);
                } else if (use_dummy_image && useCache){
                    img = getIcon("dot.png",true,false, false);
                    if (img!=null)
                	cache.put(name, img);
                }
            } catch (Exception e) {
                Log.logError("Icon " + name + " not found!", e);
                return null;
            } finally {
                if (in != null)
                    try { in.close(); } catch (Exception e) {}
            }
    	    // Gray conversion happens only after a fresh load. The color image is recycled unless
    	    // the cache holds it, so with useCache false only the gray copy survives.
    	    if (gray && img != null) {
    		Image gray_img;
    		if (img instanceof IImageEx) {
    		    gray_img = ((IImageEx) img).getGrayImage();
    		} else {
    		    gray_img = Image.createImage(img.getWidth(), img.getHeight());
    		    GraphicsImage.drawImageGray(gray_img.getGraphics(), img, 0, 0, Graphics.TOP | Graphics.LEFT);
    		}
    		if (!cache.containsValue(img))
    		    img.recycle();
    		if (useCache)
    		    cache.put(name+"_g", gray_img);
    		return gray_img;
    	    }
	}
	return img;
    }
    public static byte[] getIconBytes(String name,boolean single) throws Exception{
	InputStream is = getInputStream(name,single);
	// Copies the whole stream in 512-byte reads and returns null when the resource is absent.
	// single forces the default drawable folder.
	if (is != null) {
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    byte data[] = new byte[512];
	    int len;
	    while ((len=is.read(data)) >= 0)
		os.write(data,0,len);
	    is.close();
	    return os.toByteArray();
	}
	return null;
    }

    private static InputStream getInputStream(String name, boolean single) throws Exception {
        InputStream in=null;
        // Names not starting with '/' are bundled resources, looked up lowercased. Display size
        // codes 1 to 4 select the ldpi, default, mdpi and hdpi folders, and any other code yields
        // null.
        if (name.indexOf('/') != 0) {
            int c;
            if (single)
                c=2;
            else
                c=Display.This.mDisplaySize;
            
            switch (c) {
                case 1:
                    in = mResClass.getResourceAsStream("/res/drawable-ldpi/" + name.toLowerCase());
                    break;
                case 2:
                    in = mResClass.getResourceAsStream("/res/drawable/" + name.toLowerCase());
                    break;
                case 3:
                    in = mResClass.getResourceAsStream("/res/drawable-mdpi/" + name.toLowerCase());
                    break;
                case 4:
                    in = mResClass.getResourceAsStream("/res/drawable-hdpi/" + name.toLowerCase());
                    break;
            }
        } else {
            // Names starting with '/' are opened as connection strings, and the result is null
            // when the file does not exist.
            FileConnection fc = (FileConnection) Connector.open(name,Connector.READ);
            try {
                if (fc.exists()) {
                    in = fc.openInputStream();
                }
            } finally {
                try { fc.close(); } catch (Exception e) {}
            }
        }
        return in;
    }

    /**
     * Atlas icons ignore opened. For other maps, opened adds "a", then valid adds "e" or "d";
     * opened and invalid give "ad_map.png".
     */
    public static Image getMapDialogIcon(boolean atlas, boolean valid, boolean opened) {
        StringBuffer map_name = new StringBuffer();
        if (atlas) {
            if (valid) {
                map_name.append("e_atlas.png");
            } else {
                map_name.append("d_atlas.png");
            }
        } else {
            if (opened) {
                map_name.append("a");
            }
            if (valid) {
                map_name.append("e");
            } else {
                map_name.append("d");
            }
            map_name.append("_map.png");
        }
        return getDialogIcon(map_name.toString());
    }
    /**
     * Same naming as non-atlas dialog map icons, loaded as a regular icon: valid and not opened
     * give "e_map.png".
     */
    public static Image getMapIcon(boolean atlas, boolean valid, boolean opened) {
        StringBuffer map_name = new StringBuffer();
        if (opened) {
	    map_name.append("a");
	}
	if (valid) {
	    map_name.append("e");
	} else {
	    map_name.append("d");
	}
	map_name.append("_map.png");
	return getIcon(map_name.toString());
    }
    /**
     * Returns the dialog icon without caching it.
     */
    public static Image getDifficultyIcon(String name, int r) {
	return getDialogIcon(name,false);
    }

    /**
     * An entry is null when its icon fails to load.
     */
    public static Image[] getIcons(String[] names) {
	Image[] icons = new Image[names.length];
	for (int i=0;i<names.length;i++) {
	    icons[i] = getIcon(names[i]);
	}
	return icons;
    }

}
