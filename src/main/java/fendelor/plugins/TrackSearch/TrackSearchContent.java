/*
 * Holds the selected track item and loads its track. loadTrack maps the item's path into the
 * application's touren directory, downloads the file over HTTP from the item's source URL if it is
 * not on the device yet, and then parses it into mTrack. Files ending in "trk" are read directly;
 * those ending in "pk" are read through the path with "/tour.trk" appended. A canceled progress
 * animation stops the download, deletes the partial file and makes loadTrack return false, while
 * loadMap does no work and reports success.
 */
package fendelor.plugins.TrackSearch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import fendelor.gui.GuiMaster;
import fendelor.io.FileDB;
import fendelor.map.MapDescriptorBase;
import fendelor.track.Track;
import fendelor.track.tour.TrackItem;
import fendelor.util.StringHelper;

public class TrackSearchContent
    {
    /**
     * Set only when loadTrack parses a file; its name is then set to the local file path.
     */
    public Track	      mTrack;
    public MapDescriptorBase      mMap;
    public TrackItem				mItem;
    
    
    public TrackSearchContent(TrackItem item)
        {
        mItem = item;
        }

    // return true if ok
    public boolean loadMap()
        {
        return true;
        }
    
    
    // returns true if the track was loaded
    public boolean loadTrack() throws IOException
        {
        InputStream hs = null;
        OutputStream fos = null;
        HttpConnection hc = null;
        FileConnection fc = null;       
                
        try
          {          
          String fn;
          // Rejects item paths containing a parent-directory segment before any connection is
          // opened.
          if (hasParentSegment(mItem.mUrl))
            throw new IOException("Invalid track path: " + mItem.mUrl);
          // A leading slash is dropped so "/a.trk" and "a.trk" resolve to the same file under the
          // touren directory.
          if (mItem.mUrl.startsWith("/"))
            fn = StringHelper.ensureSlashAtTheEnd(TrackSearch.mApp.getDirectory("touren")) + mItem.mUrl.substring(1);            
          else
            fn = StringHelper.ensureSlashAtTheEnd(TrackSearch.mApp.getDirectory("touren"))+  mItem.mUrl;
          
          
          // READ_WRITE is needed because a missing file is created and filled through this
          // connection.
          fc = (FileConnection) Connector.open(fn, Connector.READ_WRITE);
          
          if (fc.exists() == false) // not on Device yet - download....
            {
          
            try
              {
              String url = mItem.mFromUrl;
              // The true argument asks the connection to raise timeout exceptions instead of
              // waiting indefinitely.
              hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
              // Set the request method
              hc.setRequestMethod(HttpConnection.GET);
              
              int rc = hc.getResponseCode();
              hs = hc.openDataInputStream();
              // getLength returns -1 when the server sends no length, which the copy loop below
              // treats as read-to-end.
              int len = (int) hc.getLength();
              int cnt = 0;
              
              // A non-OK status or a stated length above 2000000 bytes stops before any file is
              // created; both cases report the response code.
              if (rc != HttpConnection.HTTP_OK || len > 2000000)
                throw new IOException("HTTP response code: " + rc);
              
              fc.create();
              fos = fc.openOutputStream();       
              
              // Copy the response into the file; an unknown length (-1) reads up to the end of the stream
              byte[] data = new byte[2048];
  
              do
                {
                int read = hs.read(data);
  
                if (read == -1) break;
                if (read > 0)
                  fos.write(data, 0, read);
                // read is at least 0 here because -1 already left the loop.
                cnt += read;
                }
              while ((len < 0 || cnt < len) && GuiMaster.isProgressAnimationCanceled() == false);
  
              fos.flush();
              
              // On cancel the partial file is deleted and false is returned; the finally blocks
              // still close every stream and connection.
              if (GuiMaster.isProgressAnimationCanceled())
                {
                if (fos != null) try{fos.close(); fos = null;}catch(Exception ex){}
                fc.delete();
                return false;
                }
              
              // With a known length, ending short without a cancel means the stream closed early,
              // e.g. 1500 of 2048 bytes.
              if (len >= 0 && cnt < len)
                throw new IOException("Incomplete download: " + cnt + " of " + len + " bytes");
              
              }
            catch (Exception x)
              {
              if (fos != null) try{fos.close(); fos = null;}catch(Exception ex){}
              // Deletes any partial file before rethrowing, so the next call downloads again
              // instead of parsing a truncated file.
              if (fc.exists()) fc.delete();
              throw x;              
              }
            finally
              {
              if (hs != null) try{hs.close(); hs = null;}catch(Exception ex){}
              if (hc != null) try{hc.close(); hc = null;}catch(Exception ex){}
              if (fos != null) try{fos.close(); fos = null;}catch(Exception ex){}
              // fc is closed and nulled here, so after a download the file is read again through
              // FileDB and the outer finally skips fc.
              if (fc != null) try{fc.close(); fc = null;}catch(Exception ex){}
              }           
            } // not on Device yet - download....
          
          
          // The extension decides how the file is read; any other ending leaves hs null and the
          // method returns false.
          if (fn.endsWith("trk") == true)
            {
            hs = FileDB.getFile(fn, null, 16);
            }
          else if (fn.endsWith("pk") == true)
            {
            fn += "/tour.trk";
            hs = FileDB.getFile(fn, null, 10); 
            }
          if (hs != null) 
            {
            mTrack = new Track( false, 2, hs, true );           
            hs.close(); hs = null;            
            mTrack.setName(fn);
            }
          else return false;
          }
        catch (Exception ex)
          {
          ex.printStackTrace();
          // Any failure reaches callers as an IOException carrying the original exception's text.
          throw new IOException(ex.toString());          
          }
        finally
          {
          if (hs != null) try{hs.close(); hs = null;}catch(Exception ex){}
          if (fos != null) try{fos.close(); fos = null;}catch(Exception ex){}
          if (fc != null) try{fc.close(); fc = null;}catch(Exception ex){}
          if (hc != null) try{hc.close(); hc = null;}catch(Exception ex){}
          }        
          return true;
        }
    
    // returns true if the path contains a ".." segment
    private static boolean hasParentSegment(String path)
        {
        // A null path has no segments and passes this check.
        if (path == null)
          return false;
        int start = 0;
        int len = path.length();
        // Letting i reach len treats the end of the string as a final separator, so the last
        // segment is checked too; e.g. "a/.." splits into "a" and "..", and the method returns
        // true.
        for (int i = 0; i <= len; i++)
          {
          if (i == len || path.charAt(i) == '/' || path.charAt(i) == '\\')
            {
            // Both slash kinds split segments and case is ignored, so "%2E%2e" is caught as well.
            String seg = path.substring(start, i).toLowerCase();
            if (seg.equals("..") || seg.equals("%2e.") || seg.equals(".%2e") || seg.equals("%2e%2e"))
              return true;
            start = i + 1;
            }
          }
        return false;
        }
    }
