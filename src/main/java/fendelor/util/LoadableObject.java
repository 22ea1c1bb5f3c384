/*
 * Base for objects read from key/value descriptors. A file name is opened as a FileConnection,
 * which yields an InputStream that fills a MyHashtable. That table then reaches the protected
 * load, which subclasses extend for their own keys. Here only MapPath is handled. Writing goes the
 * other way through toString and getBytes, and array2hash indexes loaded objects by lower-case
 * name.
 */
package fendelor.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class LoadableObject {
  private static final String MAP_PATH = "MapPath";
  private static final int MAP_DESCRIPTOR_SIZE = 20;
  public String mMapPath;
  
  public abstract String getName();

  /**
   * An empty MapPath value leaves the current mMapPath as it is. A RuntimeException from the table
   * lookup is turned into a checked Exception that carries the file name.
   */
  protected void load(boolean full, MyHashtable ht, String dbg_file_name) throws Exception{
    try {
      String mapPath=ht.getString(MAP_PATH);
      if (mapPath.length()>0) mMapPath=mapPath;
    } catch (RuntimeException ex) {
      throw new Exception("LoadableObject(\"" + dbg_file_name + "\") " + ex.getMessage());
    }
  }

  public void transferValues(LoadableObject source) {
    mMapPath=source.mMapPath;
  }
  
  public void load(boolean full, InputStream dis, String dbg_file_name) throws Exception {
    MyHashtable ht=new MyHashtable(MAP_DESCRIPTOR_SIZE);
    ht.load(dis);
    load(full, ht,dbg_file_name);
  }
  
  /**
   * Every failure while reading, including the "could not open" case, is wrapped once more with
   * code 0115. The stream is closed whatever happens.
   */
  public void load(boolean full, FileConnection fc) throws Exception {
    if (fc == null) throw new WmException("0112 load(FileConnection) - fc==null");
    String file_name=fc.getURL();
    if (!fc.exists()) throw new WmException("0113 Mapdescriptor(\"@\") does not exist anymore, Please reload.",file_name);
    InputStream is = null;
    try {
      is = fc.openInputStream();
      if (is == null) throw new WmException("0114 Mapdescriptor(\"@\") Could not open InputStream!",file_name);
      load(full,is,file_name);
    } catch (Exception e) {
      throw new WmException("0115 Mapdescriptor(\"@\") " + e.getMessage(),file_name);
    } finally {
      if (is != null) is.close();
    }
    // normalize path of map
    mMapPath = (fc.getPath().indexOf('.') >= 0) ? fc.getPath() : fc.getPath() + fc.getName();
    if (mMapPath.charAt(0) == '/') mMapPath = "file://" + mMapPath;
    else mMapPath = "file:///" + mMapPath;
  }

  public void load(boolean full,String file_name) throws Exception {
    if (file_name == null) throw new WmException("0116 load(file_name) - file_name==null!");
    // The connection is opened read-only and closed in the finally block, even when load fails.
    FileConnection fc = (FileConnection) Connector.open(file_name, Connector.READ);
    try {
      load(full,fc);
    } catch (Exception e) {
      throw e;
    } finally {
      if (fc != null) fc.close();
    }
  }

  public void load(boolean full,byte[] data,String file_name) throws Exception {
    load(full, new ByteArrayInputStream(data),file_name);
  }

  public String toString(boolean full){
    return MAP_PATH + "=" + mMapPath + "\n";
  }

  public byte[] getBytes(boolean full){
    byte[] res;
    // ISO8859_1 keeps one byte per character; if that encoding is unsupported, the platform
    // default is used.
    try { res=toString(full).getBytes("ISO8859_1"); }
    catch (Exception ex) { res=toString(full).getBytes(); }
    return res;
  }

  public static Hashtable array2hash(LoadableObject[] array) {
    Hashtable ret;
    if (array == null) ret = null;
    else {
      int i;
      ret = new Hashtable();
      for (i = 0;
          i < array.length;
          i++) {
        // Keys are case-insensitive, so a later object with the same name replaces an earlier one.
        // A null array gives null, not an empty table.
        ret.put(array[i].getName().toLowerCase(), array[i]);
      }
    }
    return ret;
  }
}
