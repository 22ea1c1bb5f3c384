/*
 * Works out which map tile images a track passes through and downloads the missing ones, running
 * as a background task with a progress display. Static helpers read map lists from the network
 * properties, fetch atlas and map descriptors, ask the user before preloading, pick a tile
 * resolution from the screen size and delete map folders of other resolutions. The track path is
 * walked by getTrackTiles, which calls addNextPos, addFileWithBuffer and addFile to fill a table
 * that maps each local tile file to its remote URL. Those helpers share mDetail, mCurMapPath and
 * pcol/prow, which getTrackTiles sets first, so they must not run before it.
 */
package fendelor.map;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.io.FileIo;
import fendelor.io.HttpException;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.location.ReferenceSection;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.RunnableWithParams;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;
import fendelor.util.UITask;
import fendelor.util.VectorNS;

/**
 * create, init and show override UITask: init does the blocking download work, and show reads the
 * inherited mErr to report a failure.
 */
public class MapLoader extends UITask {
	/**
	 * Set when a delayed preload prompt is posted and cleared when the posted runnable runs, so a
	 * second prompt is not posted while one is pending.
	 */
	private static boolean mAskingForDownloadAllPosted = false;
	/**
	 * hashCode of the last track that was declined or found to need no download; a later call for
	 * the same track returns false at once. It is reset to 0 when a prompt is posted.
	 */
	private static int mPreTrack;
	
    private MapAtlas mAtlas;
    private Track mTrack;
    /**
     * Optional action that init runs once after the tiles, then drops.
     */
    private ThreadLight mAktion;
    private MapDescriptor mMap;
    private MapDescriptor.Details mDetail;
    private String mCurMapPath;
    /**
     * Column and row of the last tile added, so addFile skips an immediate repeat and addNextPos
     * only samples when the tile changes; reset to -1 for each map.
     */
    private int prow, pcol;
    /**
     * Margin in map pixels around each sampled point; along a segment the sample step is BUF+1.
     */
    private final static int BUF=120;
    /**
     * Bit flags for getMapNames; FLAG_ALL_MAPS selects both normal and height maps.
     */
    public final static int FLAG_MAPS=1, FLAG_HEIGHT_MAPS=2, FLAG_ALL_MAPS=FLAG_MAPS | FLAG_HEIGHT_MAPS;

    public MapLoader(MapAtlas mapAtlas, Track track, ThreadLight commandAktion) {
        mAtlas = mapAtlas;
        mTrack = track;
        mAktion = commandAktion;
	}
    
    public MapLoader(MapAtlas mapAtlas, Track track) {
        mAtlas = mapAtlas;
        mTrack = track;
	}

    
    public void create(){
    	GuiMaster.startProgressAnimation(true);
    }
    
	/**
	 * Downloads only when both track and atlas are set, but the action runs either way; if
	 * downloadTiles throws, the action is not run.
	 */
	public void init() throws Exception{
		if( mTrack != null && mAtlas != null )
			downloadTiles(0);
		if(mAktion!=null){
			mAktion.run();
			mAktion = null;
		}
	}

	public void show(){
		if(mErr!=null)
			Log.logError("Herunterladen der Daten abgebrochen.", mErr, false);
		GuiMaster.startProgressAnimation(false);
	} 
	
    /**
     * Fetches the descriptor files first so the name lookup can find the atlas; the lookup is
     * retried with true if the first one finds nothing.
     */
    public static MapAtlas getAtlasNet( MapLoader.MapEntry mapname_and_file ) throws Exception{
    	requestDownloadMapDescriptor( mapname_and_file.mFile );

		MapAtlas atlas = MapAtlas.findAtlasByName( mapname_and_file.mName, false );
		if(atlas==null)
			atlas = MapAtlas.findAtlasByName( mapname_and_file.mName, true );
		return atlas;
    }

	/**
	 * Tiles of every map from zoom_start_idx to the end are gathered into one table first, so a
	 * file named by several maps is fetched once. For example, with three map references and a
	 * start index of 1, only maps 1 and 2 are scanned. Returns the number of tiles processed. A
	 * cancel stops early with the count so far, and a tile that raises HttpException is skipped
	 * but still counted.
	 */
	public int downloadTiles(int zoom_start_idx) throws Exception {
		MapReference[] maps = mAtlas.getMapReferences(); 
		mAtlas.getName();
			
		int count = 0;
		int limit = maps.length;
		Hashtable h=new Hashtable();
		
		for(int i = zoom_start_idx; i<limit; i++){
			h = getTrackTiles(maps[i].mMap, h);
		}
		
		// limit now holds the total tile count, shown as the maximum in the progress text.
		limit = h.size();
		String f;
		String rf;
		for(Enumeration en = h.keys(); en.hasMoreElements();){
			f = (String)en.nextElement();
			rf = (String)h.get(f);
			try{
				if(!downloadTiled( f, rf, count, limit ))
					return count;
			}catch(HttpException e){
			}
			count++;
		}
		
		return count;
	}
	
    public static boolean hasMapProperties(){
    	return NetContentLoader.getInstance().hasLocalProperties();
    }

	/**
	 * Returns true only when a prompt or download has been posted. It gives false for a null atlas
	 * or track, a track with fewer than two points, the last declined track, or when network use
	 * is off. Only map descriptor 0 is checked for missing tiles; when none are missing the track
	 * is remembered so it is not checked again.
	 */
	public static boolean downloadTrackTiledsAsync(final MapAtlas atlas, int idx, final Track track, final boolean askForDownload, int delay ){
		boolean ret = false;
		
		if(atlas==null || track==null || track.getPointCount()<=1 || track.hashCode() == mPreTrack || NetContentLoader.getInstance().isDontConnect())
			ret = false;
		else if(!mAskingForDownloadAllPosted  && checkHasDownload(track, atlas.getMapDescriptor(0))){
			mPreTrack = 0;
			ret = true;
			mAskingForDownloadAllPosted = true;
			GuiMaster.callSeriallyDelayed(new Runnable(){
                public void run(){
                	if(askForDownload){
	                	CommandListener cl = new CommandListener(){
	        	            // Captured when the listener is created, which is the screen shown
	        	            // before the question box; it is restored whatever the answer.
	        	            Displayable prev = GuiMaster.getDefaultDisplay().getCurrent();
	        	            public void commandAction(Command c, Displayable d) {
	        	                GuiMaster.getDefaultDisplay().setCurrent(prev);
	
	        	                if(c==AlertBox.YES)
	        	                	Executor.exec( new MapLoader( atlas, track ), 124 );
	        	                else 
	        	                	mPreTrack = track.hashCode();
	        	            }
	        	        };
	        	        String msg = "Alle Zoomstufen für die geöffnente Tour vorladen?";
	                	AlertBox.showYesNo("Laden", msg, cl);
                	} else {
                		Executor.exec( new MapLoader( atlas, track ), 124 );
                	}
                    // Cleared once the question is shown or the download started, not when the
                    // user answers.
                    mAskingForDownloadAllPosted = false; //result not relevant
                }
			}, delay);
		}else {
			mPreTrack = track.hashCode();
		}
		return ret;
	}
	
	/**
	 * Shows "n von m" with the zero-based tile count, so the first tile reads "0 von N". A file
	 * already on disk counts as done without any network use, and false is returned only when the
	 * user has canceled.
	 */
	private static boolean downloadTiled(String name, String rname, int tilenr, int maxtilenr) throws Exception {
		String m = tilenr + " von " + maxtilenr;
		GuiMaster.setProgressAnimationText(m);

	 	if(FileIo.exists(name))
	 		return true;
	 	
	 	if(GuiMaster.isProgressAnimationCanceled())
	 		return false;
	 	
        // "" stands for no remote URL in the tile table (a Hashtable holds no null): the URL is then
        // derived from the file name
        NetContentLoader.getInstance().downloadFileMarker( name, rname.length() == 0 ? null : rname, -1, null );
        return true;
	}

    /**
     * Converts each track point to map pixels with map.toXyPoint. The first point gets a margin of
     * half a tile width, and each later segment goes through addNextPos. Waypoints add only their
     * own tile, with no margin: for example, with 256-pixel tiles a waypoint at (600,100) adds
     * column 2, row 0. The table passed in, or a new one if null, is returned so calls for several
     * maps build up one set.
     */
    public Hashtable getTrackTiles( MapDescriptor map, final Hashtable h ) throws Exception {
    	mMap = map;
    	pcol = -1;
    	prow = -1;
    	Hashtable files = h;
    	if(files==null)
    		files = new Hashtable();
    	
    	mDetail = map.getDetail();
    	int mImageWidth = mDetail.mTiledWidth;
    	int mImageHeight = mDetail.mTiledHeight;
    	// Directory of the map file with a trailing slash; addFile builds local tile names from
    	// it.
    	mCurMapPath = StringHelper.ensureSlashAtTheEnd(FileIo.getDirectoryFromPath(map.getFilePath())); 
    	
		VectorNS t = mTrack.getTrackPoints();
        int size=t.size();
        int[] xy = new int[2];
        TrackPoint tp;
        Object[] ts = t.getAllElements();
        if(size>1){
        	tp=((TrackPoint)ts[0]);
        	map.toXyPoint( tp, xy );
        	addFileWithBuffer( xy[0], xy[1],  mImageWidth, mImageHeight, mImageWidth/2, files );
        	
            for (int i = 1; i < size; i++) { 
               tp=((TrackPoint)ts[i]);
               // Read before toXyPoint overwrites xy, so these still hold the previous point.
               int x1=xy[0], y1=xy[1];
               map.toXyPoint( tp, xy );
               int x2 = xy[0], y2 = xy[1];
               addNextPos(x1, y1, x2, y2, files);
            }
        }

        // waypoints
        t = mTrack.getWayPoints();
        size = t.size();
        if (size>0){
            for (int i = 0; i < size; i++) {
                tp = ((TrackPoint) t.elementAt(i));
                map.toXyPoint( tp, xy );
                addFile( xy[0]/mImageWidth, xy[1]/mImageHeight, files );
            }
        }

	    return files;
    }
    
	/**
	 * Acts only when the end point lies in a tile other than the last one added; it then adds that
	 * point with its margin. If the squared length is over 1000 it also walks the segment from the
	 * end with the smaller coordinate on the longer axis. For example, (0,0) to (500,100): dx is
	 * dominant and k=0.2, so the samples are at x=0,121,242,363,484 with y=0,24,48,72,96.
	 */
	private void addNextPos(int x1, int y1, int x2, int y2, Hashtable files) {
		float k, dx, dy;
		dx= x1-x2;
		dy= y1-y2;
		
		int w = mDetail.mTiledWidth;
		int h = mDetail.mTiledHeight;
		int ax = (int) (dx*dx);
		int ay = (int) (dy*dy);
		
		int col = x2/w;
		int row = y2/h;
		
		if(col!=pcol || row!=prow){
			addFileWithBuffer(x2, y2, w, h, BUF, files);
			if(ax+ay>1000){
				// The slope is taken from the signed deltas before they are made positive, so its
				// sign matches the segment's direction.
				boolean dbx = ax>ay; // step along the axis with the larger delta
				if(dbx)
					k = dy/dx;
				else
					k = dx/dy;
				
				// Made positive so the loop bounds below count the segment length.
				if(dx<0)
					dx*=-1;
				if(dy<0)
					dy*=-1;
				
				if(dbx){
					// Starting at the end with the smaller x lets the walk run in the positive x
					// direction.
					if(x1 > x2){
						ax = x2;
						ay = y2;
					} else {
						ax = x1;
						ay = y1;
					}
					for(int x = 0; x < dx; x+=BUF, x++){
						int cx = x+ax;
						int ry = (int) (x*k+ay);
						addFileWithBuffer(cx, ry, w, h, BUF, files);
					}
				} else {
					if(y1 > y2){
						ax = x2;
						ay = y2;
					} else {
						ax = x1;
						ay = y1;
					}
					for(int y = 0; y < dy; y+=BUF, y++){
						int cx = (int) (y*k+ax);
						int ry = y+ay;
						addFileWithBuffer(cx, ry, w, h, BUF, files);
					}
				}
			}
		}
	}

	/**
	 * Adds the centre tile and the tiles under the four corners of a square of half-size b, so
	 * tiles near the point are fetched too. With w=h=256, b=120 and a point at (250,10), the
	 * corners give (1,0), (1,0), (0,0) and (0,0), adding tiles (0,0) and (1,0). Java integer
	 * division truncates towards zero, so -110/256 is 0; only offsets below -w give negative
	 * indices, which addFile drops.
	 */
	private void addFileWithBuffer(int cx, int ry, int w, int h, int b, Hashtable files) {
		addFile( cx/w, ry/h, files ); // center
		addFile( (cx+b)/w, (ry+b)/h, files );
		addFile( (cx+b)/w, (ry-b)/h, files );
		addFile( (cx-b)/w, (ry+b)/h, files );
		addFile( (cx-b)/w, (ry-b)/h, files );
	}

	/**
	 * Skips a repeat of the last tile and negative indices. A missing remote URL is stored as ""
	 * because a Hashtable cannot hold null. The first entry for a file is kept, and pcol/prow move
	 * only when a tile is newly added.
	 */
	private void addFile( int col, int row, Hashtable files ) {
		if(col==pcol && row==prow) return;
		if(col<0 || row<0)         return;
		String f = mDetail.getImageName(mCurMapPath, col,row);
		String rf = mDetail.getImageRemoteUrl(col, row);
		if(rf==null)
			rf = "";
		if(!files.containsKey(f)){
			files.put(f, rf);
			pcol = col;
			prow = row;
		}
	}

	
	/**
	 * Bounds are inclusive on all four edges.
	 */
	private static boolean contains( int xStart, int xEnd, int yStart, int yEnd, int x, int y ){
		return xStart<=x && xEnd>=x && yStart<=y && yEnd>=y;
	}
	
    /**
     * Only normal maps are listed; getMapNames returns null when there are none, which the loop
     * condition allows.
     */
    public static MapEntry findMap(Coordinate tl, Coordinate br) throws Exception{
    	int flags = FLAG_MAPS;
    	MapEntry[] mapArray;
    	MapEntry value;
    	mapArray = getMapNames(flags);
		// Only normal maps are searched; the first entry covering both corners wins. No listed map gives null.
		for(int i=0;mapArray!=null && i<mapArray.length;i++) if(mapArray[i].containsPoints(tl, br)){
			value = mapArray[i];
			return value;
		}
		value=null;
		return value;
	}
    
	/**
	 * One map listed in the properties. str holds the name and the file separated by ';'.
	 * mHeightMap is set by getMapNamesInt after construction.
	 */
	public static class MapEntry {
		public ReferenceSection[] mReferenceSections;
		public boolean mHeightMap;
		public int mVersion;
		public String mName, mFile; 	
		
		public MapEntry( String str, ReferenceSection[] refSections, int version ) {
			String[] sp = StringHelper.split(str, ';', 2);
			mName = sp[0];
			mFile = sp[1];
			mReferenceSections = refSections;
			mVersion	       = version;
		}
		/**
		 * True when any one reference section's area, taken between its reference points 0 and 2,
		 * holds both corners as judged by Coordinate.contains. With no sections the result is
		 * false.
		 */
		public boolean containsPoints(Coordinate tl, Coordinate br) {
			if(mReferenceSections!=null){
				for(int i = 0; i<mReferenceSections.length; i++){
					ReferenceSection refSection = mReferenceSections[i];
					if(tl.contains( refSection.mRefPoints[0].mWorldCoordinate, refSection.mRefPoints[2].mWorldCoordinate )){
						if(br.contains( refSection.mRefPoints[0].mWorldCoordinate, refSection.mRefPoints[2].mWorldCoordinate )){
							return true;
						}
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Keys take the prefix "height_" for height maps, for example "height_map_refsection3_0". At
	 * most 100 maps are read, stopping at the first missing map_nameN. For each map, up to 20
	 * sections are read, stopping at the first empty string. The scratch array is reused across
	 * maps and copied to the exact count, and a map with no sections gets null.
	 */
	private static void getMapNamesInt(MyHashtable props, boolean height_map, Vector entrysBuf) throws Exception {
       	MapEntry curMapEntry;
       	String keyPrefix = height_map?"height_":"";
       	String key;
       	String mapNameFull;
       	int version;    	
       	ReferenceSection[] refSections = new ReferenceSection[20];
       	ReferenceSection[] refSectionsExact;
       	int refSectionCount;
       	
		for(int i=0; i<100; i++){
			key = keyPrefix+"map_name"+i;
			mapNameFull = (String)props.get(key);
			if(mapNameFull==null) break;
			
			version = props.getInt(keyPrefix+"map_version"+i);
			
			// Alle ReferenceSections der MapNames einlesen
			for(refSectionCount=0;refSectionCount<20; refSectionCount++){
				key = keyPrefix+"map_refsection"+i+"_"+refSectionCount;
				String refSectionStr = props.getString(key);
				if(refSectionStr.length()==0)
				    break;
				refSections[refSectionCount] = new ReferenceSection(refSectionStr);
			}
			if(refSectionCount>0){
				refSectionsExact = new ReferenceSection[refSectionCount];
				System.arraycopy(refSections, 0, refSectionsExact, 0, refSectionsExact.length);
			} else {
				refSectionsExact = null;
			}

			// Map Names übernehmen
			curMapEntry = new MapEntry( mapNameFull, refSectionsExact, version );
			curMapEntry.mHeightMap = height_map;
			entrysBuf.addElement(curMapEntry);
		}
	}
	
	/**
	 * Normal maps come first and height maps after, as the flags select. No entries give null
	 * rather than an empty array.
	 */
	public static MapEntry[] getMapNames( int flags ) throws Exception {
        MapEntry[] entrys;
       	MyHashtable props = NetContentLoader.getInstance().getProperties();
        if(props==null){
        	throw new Exception("Einstellungen konnten nicht geladen werden. Eventuell keine Netzverbindung(z.B. kein APN aktiv?)"  );
       	}
        Vector buf = new Vector();
        
        if( (flags & FLAG_MAPS) != 0 )
        	getMapNamesInt( props, false, buf );

        if( (flags & FLAG_HEIGHT_MAPS) != 0 )
        	getMapNamesInt( props, true, buf );
       	
        int size=buf.size();
       	if(size>0){
            entrys = new MapEntry[buf.size()];
           	for(int i=0;i<size;i++)
           		entrys[i] = ((MapEntry)buf.elementAt(i));
       	} else {
       		entrys = null;
       	}
		return entrys;
    }

    /**
     * Width and height pair read from the properties mapsize.widthN and mapsize.heightN.
     */
    static class MapResolution {
    	 public int mWidth, mHeight;
    	 
    	 public boolean isQuadratic(){
    		 return mWidth==mHeight;
    	 }
    	 
    	 public String toString(){
    		 return mWidth+"x"+mHeight;
    	 }

		/**
		 * Stops at the first missing width key, at most 100 entries. The height key is read with
		 * getInt whether or not it is present.
		 */
		public static MapResolution[] fromHash(MyHashtable properties) {
	       	Vector map_sizes;
	       	map_sizes = new Vector();
	       	for(int i=0; i<100; i++){
		       	String width_value;
		       	String height_value;	       	 
	       		MapResolution res = new MapResolution();
	       		
		       	width_value = "mapsize.width"+i;
		       	height_value = "mapsize.height"+i;
		       	
		       	if(properties.get(width_value)==null)
		       		break;
		       	
		       	res.mWidth = properties.getInt(width_value);
		       	res.mHeight = properties.getInt(height_value);
		       	map_sizes.addElement(res);
	       	}
	       	MapResolution[] ret = new MapResolution[map_sizes.size()]; 
	       	for(int i=0; i<map_sizes.size(); i++)
	       		ret[i] = (MapResolution)map_sizes.elementAt(i);
	       	return ret;
		}
    };
    
	/**
	 * Force-downloads <local map path>/<map_name>/atlas.mf and reads it as properties. Each
	 * mapNameN value, up to 100 and stopping at the first gap, names a subfolder whose map.mf is
	 * downloaded. On any failure the local atlas.mf is deleted, a failed delete is ignored, and
	 * the original exception is rethrown.
	 */
	public static void requestDownloadMapDescriptor(String map_name) throws Exception {
		String map_fullpath, atlas_mf_fullname, map_mf_fullname, atlas_mf_val;
		map_fullpath = getLocalMapPath() + "/" + map_name;
		atlas_mf_fullname = map_fullpath+"/atlas.mf";
		NetContentLoader net = NetContentLoader.getInstance(); 
		
		try{
			byte[] atlas_mf_data = net.downloadFileForceDownload(atlas_mf_fullname);
			if(atlas_mf_data!=null){
				MyHashtable atlas_mf_props = new MyHashtable();
				atlas_mf_props.load(new ByteArrayInputStream(atlas_mf_data));
				for(int i=0; i<100; i++){
					atlas_mf_val = ((String)atlas_mf_props.get("mapName"+i));
					if(atlas_mf_val==null) break;
					map_mf_fullname = map_fullpath+"/"+atlas_mf_val+"/map.mf";
					net.downloadFile(map_mf_fullname);
				}
			}
		} catch(Exception e){
			try{
				FileIo.delete(atlas_mf_fullname);
			}catch(Exception e2){
				;
			}
			throw e;
		}
    }
    
    /**
     * Samples about ten points: every size/10-th one, or with fewer than ten points, where d
     * becomes size, only point 0. For example, 25 points give d=2 and samples 0, 2, ..., 24. A
     * sample in the same tile as the previous one is skipped. pcol/prow start at 0, so a first
     * sample in tile (0,0) is skipped too. Returns true at the first sampled tile whose file is
     * missing, and false on any exception.
     */
    private static boolean checkHasDownload(Track track, MapDescriptor md) {
    	try{
			MapDescriptor.Details detail = md.getDetail();
			VectorNS t = track.getTrackPoints();
			Object[] ts = t.getAllElements();
	
			int size = t.size();
			int d = size/10;
			if(d==0) d=size;
	        if(size>1 && md!=null){
	        	int[] xy = new int[2];
	        	TrackPoint tp;
	        	int col=0, row=0, pcol=0, prow=0;
	            for (int i = 0; i < size; i+=d) { 
	               tp=((TrackPoint)ts[i]);
	               xy = md.toXyPoint(tp, xy);
	
	       		   col = xy[0] / detail.mTiledWidth;
	       		   row = xy[1] / detail.mTiledHeight;
	
	       		   if(col==pcol && row==prow)
	                   continue; // same tile as the previous sampled point
	       		   
	       		   pcol = col; prow = row;
	               String file_name = StringHelper.ensureSlashAtTheEnd(FileIo.getDirectoryFromPath(md.getFilePath()))+detail.getImageName(col,row); 
	               if(!FileIo.exists( file_name ))
	            	   return true;
	            }
	        }
    	}catch(Exception e){
    		; // dont care since this is a avoidable error
    	}
    	
       return false;
    }

	/**
	 * Gives <base>/<resolution>/maps, or null when no resolution is known.
	 */
	public static String getLocalMapPath() throws Exception{
		NetContentLoader net = NetContentLoader.getInstance();
		String basePath = net.getLocalBasePath();
		String map_res = getMapResolution();
		if(map_res==null)
			return null;
		else
			return basePath+"/"+map_res+"/maps"; 
	}

	/**
	 * Lists the entries under the base path and keeps those that are existing directories whose
	 * path does not contain the current resolution string. The array has the listing's length,
	 * with null at skipped places. null is returned when none match or on any error.
	 */
	public static String[] getUnusedMapsPath() {
		try {
			NetContentLoader net = NetContentLoader.getInstance();
			String basePath = net.getLocalBasePath();
			
			String map_res = getMapResolution();
			if(map_res!=null){
				VectorNS v = new VectorNS();
				FileIo.dir2Vector(basePath, v);
				Object[] p = v.getAllElements();
				FileConnection fc = null;
				String[] fs = new String[v.size()];
				String path;
				boolean exists = false;
				for(int i = 0; i < v.size(); i++){
					if(p[i] == null)
						 continue;
					path = p[i].toString();
					try{
						fc = (FileConnection) Connector.open(path);
						
						if(fc.exists() && fc.isDirectory()){
							if(path.indexOf(map_res)==-1){
								fs[i] = path; 
								exists = true;
							}
						}
					}catch(Exception e){
					}finally{
						if(fc!=null)
							fc.close();
					}
				}
				if(exists)
					return fs;
			}
		}catch(Exception e){
			; // avoidable error
		}
		return null;
	}
	
	public static void deleteUnusedMaps(){
		try{
			String[] fs = getUnusedMapsPath(); 
			if(fs!=null){
				FileIo.delete(fs, false);
			}
		}catch(Exception e){
			; // no big deal
		}
	}

	/**
	 * Chooses by the larger screen side: over 512 gives 512x512, over 256 gives 256x256, otherwise
	 * 128x128. For example, 480x800 gives 512x512 and 240x320 gives 256x256. A zero width or
	 * height gives 512x512, and the vendor check forces 128x128.
	 */
	private static String getMapResolution() throws Exception{
		String ret; // result
		
		int h = GuiMaster.This.getHeight();
		int w = GuiMaster.This.getWidth();
		int s; // squarelength
		if(h>w)
			s = h;
		else
			s = w;
		
		if(w==0 || h==0)
			ret = "512x512"; // dont care
		else if(PhoneInfo.isVendor(1))
			ret =  "128x128";
		else if(s>512)
			ret =  "512x512"; 
		else if(s>256)
			ret =  "256x256"; 
		else
			ret =  "128x128"; 
		
		return ret;
	}

	/**
	 * Returns the first resolution, in array order, at least as large as the screen in both sides.
	 * The first pass skips square ones, and the recursive second pass allows them. For example,
	 * with [256x256, 320x480] a 240x320 screen gives 320x480; a 400x600 screen matches nothing and
	 * gives null. A zero width gives null.
	 */
	private static String convertScreenSizeToMapResolution(int screen_width, int screen_height, boolean quadractic_allowed, MapResolution[] resolutions) {
		if(screen_width==0)
			return null;
		
		for(int i = 0; i<resolutions.length; i++){
			if(screen_width<=resolutions[i].mWidth && screen_height<=resolutions[i].mHeight){
				if(!resolutions[i].isQuadratic())
					return resolutions[i].toString();
				else
					if(quadractic_allowed)
						return resolutions[i].toString();
			}
		}

		if(!quadractic_allowed)
			return convertScreenSizeToMapResolution(screen_width, screen_height, true, resolutions);
		else
			return null;
	}
	
	/**
	 * When no question is needed the listener is called directly with YES and a null displayable,
	 * so no ticker is set. Loading runs as a task; on success without asking, the loaded maps go
	 * to the callback if any exist; after asking, the display returns to disp or the layer canvas.
	 */
	public static void loadNetMaps(final Displayable disp, final RunnableWithParams callbackWithLoadedMaps) {
		String msg;
		boolean loadNetMapsWithoutAsking = PhoneInfo.getPhone().IsFlagSet(256);
		if(!loadNetMapsWithoutAsking)
			loadNetMapsWithoutAsking = PhoneInfo.isVendor(5) && Application.hasNet();
		final boolean z = loadNetMapsWithoutAsking;
        CommandListener cl = new CommandListener(){
            public void commandAction(Command c, final Displayable d) {
                if(c==AlertBox.YES){
                	
                    // spawn inet loader
            		Ticker ticker = new Ticker("Lade Netzkarten...");
            		if(d!=null)
            			d.setTicker(ticker);
            		
                	Executor.exec(new UITask() {
                		MapDescriptorBase[] maps = null;
                		public void init() throws Exception {
                			StringBuffer error_string = new StringBuffer();
                			// Problems in single descriptors are collected in error_string; any
                			// text there sets mErr, so show logs it instead of going on.
                			maps = MapAtlas.getMaps(39, error_string);
                			if(error_string.length()>0)
                				mErr = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! "+ error_string.toString());
                		};
                		public void show(){
                			if(d!=null)
                				d.setTicker(null);
                			if(mErr==null){
                    			if(!z){
		                            if(disp != null){
		                            	GuiMaster.getDefaultDisplay().setCurrent( disp ); // default Auswahl
		                            } else {
		                            	GuiMaster.getDefaultDisplay().setCurrent( GuiMaster.getInstance().mLayerCanvas );
		                            }
                                } else if(z && maps != null && maps.length > 0 && callbackWithLoadedMaps!=null){
                                	callbackWithLoadedMaps.run(maps);
                				}
                			} else {
                				Log.logError("Verbindungsfehler", mErr);
                			}
                		};
                	}, 124);
                } else {
                    // just quit atlas work
                	 GuiMaster.getDefaultDisplay().setCurrent( GuiMaster.getInstance().mLayerCanvas );
                }
            }
        };
        
		if(loadNetMapsWithoutAsking){
			cl.commandAction(AlertBox.YES, null);
		} else {
	        msg = "Es liegen noch keine Netzkarten am Handy vor welche für den Tourenservice notwendig sind. Mit der Option 'Ok' werden diese jetzt ONLINE geladen.";
	        if(PhoneInfo.isVendor(5))
	        	AlertBox.showYesNoTickerForm( "Netzkarten", msg, cl );
	        else
	        	AlertBox.showYesNo( "Netzkarten", msg, cl );
		}
	}
}
