package fendelor.map;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.apps.common.Application;
import fendelor.io.FileIo;
import fendelor.io.FileList;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.util.LoadableObject;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;
import fendelor.util.WmException;

/**
 * Loads a Map atlas description file
 */
public class MapAtlas
	extends
		MapDescriptorBase
{
    private static final String DEFAULT_TYPE = "default";

    private static final String MAP_TYPE = "mapType";

    private static final String MAP_NAME = "mapName";

    /** Include all atlanten */
    public static final int     INCLUDE_ATLANTEN = 1;

    /** include all flat maps */
    public static final int     INCLUDE_MAPS     = 2;

    /** Enforce reload of all flags and not cached values */
    public static final int     FORCE_RELOAD     = 4;

    /** Index value to indicate that the last map be displayed */
    public static final int     LAST_ZOOM_LEVEL  = 999999;

    /** Default sort order ascending */
    public static final int     SORT_ASCENDING   = 8;

    /** List all maps which are already referenced by some atlas */
    public static final int     INCLUDE_USED_MAPS= 16;

    /** List online maps */
    public static final int 	INCLUDE_ONLINE = 32;
    
    /** List only online maps */
    public static final int 	ONLY_ONLINE = 64;
    
    /** List only 3D maps */
    public static final int 	ONLY_3D = 128;
    

    /**
     * Maps belonging to this atlas with type info.
     */
    public Vector               mMaps          = new Vector();

    /**
     * Points to the current map
     */
    private int                 mCurrentMapIdx = 0;

    /**
     * Loads the atlas from a descriptor file; atlanten below "/net/" get
     * the online type.
     * 
     * @param file_name
     *            full path of the atlas descriptor
     * @throws Exception
     *             If the atlas could not be loaded
     */
    public MapAtlas(String file_name) throws Exception {
        // Paths containing "/net/" pass 14 instead of 2. The two values differ by bits 4 and 8,
        // and bit 4 is what the ONLY_ONLINE filter in getMaps tests on mType.
        super(file_name.indexOf("/net/") == -1 ? 2 : 14);
        load(true, file_name);
    }

    /**
     * Loads the atlas from stored record data.
     * 
     * @param data
     *            serialized atlas
     * @param rs_id
     *            record id
     * @throws Exception
     *             If the atlas could not be loaded
     */
    public MapAtlas(byte[] data, int rs_id) throws Exception {
        super(2);
        // Stored data has no file name, so an empty debug name is passed. The record id is set
        // only after a successful load.
        load(false, data, "");
        mRsId = rs_id;
    }
    
    /**
     * @return map version from atlas 
     */
    public int getMapVersion() {
    	int mapVersion = 0;
    	
    	if (mMaps.size() > 0){
    		try {
    			MapReference mapRef = (MapReference) mMaps.elementAt(0);
				String mapName = mapRef.mMapName;
  
				// The first referenced map is expected in a subfolder named after it, next to the
				// atlas file. Any failure, or an atlas without maps, yields 0.
				String atlasFolder = FileIo.getDirectoryFromPath(mMapPath);
              
				String mapFile = StringHelper.ensureSlashAtTheEnd(atlasFolder) + mapRef.mMapName + "/map.mf"; 
				MapDescriptor md = new MapDescriptor(mapFile);
				mapVersion = md.getDetail().mMapVersion;    			
    		}
    		catch (Exception e){
    			Log.logErrorNoUi("MapAtlas.getMapVersion() "+e);
    			e.printStackTrace();
    		}
    	}
    	return mapVersion;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see fendelor.util.LoadableObject#load(boolean, fendelor.util.MyHashtable,
     *      java.lang.String)
     */
    protected void load(boolean full, MyHashtable properties, String dbg_file_name) throws Exception {
        super.load(full, properties, dbg_file_name);
        int map_nr = 0;
        try {
            // Entries are read as mapType0/mapName0, mapType1/mapName1 and so on. The first
            // missing type ends the list, so a gap in the numbering hides every later entry.
            for (;;) {
                String map_type = (String) properties
                        .get(MAP_TYPE + map_nr);
                if (map_type == null){
                    // no more map entries
                	return;
                }
                // A type without a matching name throws here. The catch below ends loading quietly
                // and keeps the entries read so far.
                String map_name = properties.getThrow(MAP_NAME + map_nr);
                MapReference map_ref = new MapReference(map_type, map_name);
                mMaps.addElement(map_ref);
                map_nr++;
            }//for
        }
        catch (Exception e) {
            // if run runs in exception there is no more to load
        }
    }

    /**
     * Creates atlanten from atlas properties.
     * 
     * @param root
     *            root directory of the atlanten
     * @param atlas_files_in_maps_folder
     *            Vector for all atlas files in the maps folder, null if not
     *            required
     * @return all atlanten found
     * @throws Exception
     *             If an error occured
     */
    private static MapDescriptorBase[] reload(String root,
            Vector atlas_files_in_maps_folder) throws Exception {
        Vector ds = new Vector();
        // Opened read-only. It is closed once both scans have finished or one has failed.
        FileConnection fc = (FileConnection) Connector.open(root,
                Connector.READ);
        try {

        //load atlanten which are inside the maps folder
        if (atlas_files_in_maps_folder != null){
            int count = atlas_files_in_maps_folder.size();
            for (int i = 0; i < count; i++){
                //will result in an exception in case of an error
            	ds.addElement(new MapAtlas(
            			(String) atlas_files_in_maps_folder.elementAt(i)));
            }
        }
        //also scan atlas folder;
        if (fc.exists()) {
            if (!fc.isDirectory()) {
                throw new WmException("0058 MapAtlas.reload() - Root must be a diretory!");
            }
            Enumeration en = fc.list("*", true);

            while (en.hasMoreElements()) {
                String fn = en.nextElement().toString();
                // Hidden entries starting with '.' are ignored. The match is on the lowercased
                // name containing "atlas.mf".
                if (fn.charAt(0) != '.'
                        && fn.toLowerCase().indexOf("atlas.mf") != -1) {
                    String atlas_descriptor_full_path = fc.getURL() + fn;
                    try {
                        MapAtlas atlas = new MapAtlas(
                                atlas_descriptor_full_path);
                        ds.addElement(atlas);
                    }
                    catch (Exception ex) {
                        // Do not throw the exception, just skip the
                        // broken atlanten
                        Log.logErrorNoUi("Atlas load ", ex);
                    }
                }
            }//while
        }
        } finally {
            fc.close();
        }
        MapDescriptorBase[] ret = MapDescriptorBase.convert(ds);
        // Stored under INCLUDE_MAPS, which is the same key that load() reads back.
        MapDescriptorBase.saveRS(INCLUDE_MAPS, ret);
        return ret;
    }

    /**
     * @return the stored atlanten
     * @throws Exception
     */
    public static MapDescriptorBase[] load() throws Exception {
        MapDescriptorBase[] ret = MapDescriptorBase.loadRS(INCLUDE_MAPS);
        return ret;
    }

    /**
     * @param maps
     * @param nickName
     * @return map or null
     */
    public static MapDescriptorBase findMapByNickname(MapDescriptorBase[] maps,
            String nickName) {
        for (int i = 0; i < maps.length; i++) {
            if (maps[i].mMapNickName.equals(nickName)) {
                return maps[i];
            }
        }//for
        return null;
    }

    /**
     * Updated the MapReference field with the MapDescriptor associated by name
     * 
     * @param maps
     * @param atlanten
     * @throws Exception
     */
    private static void resolveMapnames(MapDescriptorBase[] maps,
            MapDescriptorBase[] atlanten) throws Exception {
        Hashtable hash = LoadableObject.array2hash(maps);
        for (int i = 0; i < atlanten.length; i++) {
            ((MapAtlas) atlanten[i])
                    .resolveMapnames(hash);
        }
    }

    private void resolveMapnames(Hashtable hash) throws Exception {
        for (int i = 0; i < mMaps.size(); i++) {
            MapReference ref = (MapReference) mMaps.elementAt(i);
            // The lookup uses the lowercased name, so it only finds maps whose hash keys are
            // lowercase.
            Object map = hash.get(ref.mMapName.toLowerCase());
            if (map == null || !(map instanceof MapDescriptor)) {
                // not found, remove the reference
                mMaps.removeElementAt(i);
                // Step back after removing an entry, so the element that moved into slot i is
                // checked too.
                i--;
            }
            else {
                ref.mMap = (MapDescriptor) map;
                // Each resolve adds one per reference. getMaps uses mUsageCount > 0 to drop maps
                // that an atlas already contains, so resolving must happen before that filter.
                ref.mMap.mUsageCount++;
            }
        }//for
    }

    /*
     * (non-Javadoc)
     * 
     * @see fendelor.util.LoadableObject#toString(boolean)
     */
    public String toString(boolean full) {
        StringBuffer sb = new StringBuffer(512);
        sb.append(super.toString(full));
        sb.append("\n");
        Enumeration en = mMaps.elements();
        int nr = 0;
        while (en.hasMoreElements()) {
            MapReference elem = (MapReference) en.nextElement();
            sb.append(MAP_NAME + nr + "=");
            sb.append(elem.mMapName);
            sb.append("\n");
            sb.append(MAP_TYPE + nr + "=");
            sb.append(elem.mMapType);
            sb.append("\n");
            nr++;
        }
        return sb.toString();
    }

    /**
     * reloads the descriptor from the real stuff
     * 
     * @param map_rs_id
     * @return map
     * @throws Exception
     */
    public static MapDescriptorBase getMap(int map_rs_id) throws Exception {
        return MapDescriptorBase.loadRS(INCLUDE_MAPS, map_rs_id)[0];
    }

    /**
     * @param map_name
     * @return map
     * @throws Exception
     */
    public static MapDescriptorBase getMap(String map_name) throws Exception {
        boolean is_atlas = false;
        // A leading '@' marks an atlas, matching the prefix that getMapId adds. The rest must
        // parse as an integer record id, otherwise NumberFormatException is thrown.
        if (map_name.startsWith("@")) {
            is_atlas = true;
            map_name = map_name.substring(1, map_name.length());
        }
        MapDescriptorBase ret;
        int map_rs_id = Integer.parseInt(map_name);
        if (is_atlas){
            ret = (MapAtlas) MapAtlas.getMap(map_rs_id);
            if (ret != null){
                ((MapAtlas) ret).resolveMapnames(LoadableObject
                        .array2hash(fendelor.map.MapDescriptor.load()));
            }
        }
        else{
            ret = fendelor.map.MapDescriptor.getMap(map_rs_id);
        }
        return ret;
    }

    public static MapDescriptorBase findNextMap(MapDescriptorBase currentMap,
            Coordinate location, MapDescriptorBase[] maps) {
        MapDescriptorBase result = null;
        try {
            double scale = 0;
            MapDescriptor cur = currentMap.getMapDescriptor();
            MapDescriptor next;
            if (maps == null) {
                // 3 is INCLUDE_ATLANTEN | INCLUDE_MAPS.
                maps = MapAtlas.getMaps(3);
            }
            for (int i = 0; i < maps.length; i++) {
                next = maps[i].getMapDescriptor();
                // must be different
                if (currentMap.mMapNickName.startsWith(next.mMapNickName)) {
                    continue;
                }

                // must be inside
                if (next.containsPosition(location) == null) {
                    continue;
                }
                double s = cur.getDiff(next);
                // must cover a bigger region
                if (scale < s) {
                    scale = s;
                    result = maps[i];
                }
            }//for
        }
        catch (Exception ex) {
            // On error the best candidate found so far is still returned.
            Log.logErrorNoUi("", ex);
        }
        return result;
    }

    public static MapDescriptorBase[] filterMaps(MapDescriptorBase[] maps,
            Coordinate location) {
        Vector vect = new Vector();
        for (int i = 0; i < maps.length; i++) {
            if (maps[i].containsLocation(location)) {
                vect.addElement(maps[i]);
            }
        }//for i
        return MapDescriptorBase.convert(vect);
    }

    /**
     * @param maps
     *            all available maps
     * @param locations
     *            all coordinates
     * @return the maps containing the coordinates
     */
    public static MapDescriptorBase[] filterMaps(MapDescriptorBase[] maps,
            VectorNS locations) {

        Vector vect = new Vector();
        MapDescriptorBase[] ret;
        Coordinate c;
        int l;

        int size = locations.size();
        // An empty location list gives null, not an empty array.
        if (size==0){
            return null;
        }
        Object[] lc = locations.getAllElements();

        for (l = 0; l < size; l++) {
            c = (Coordinate) lc[l];
            for (int i = 0; i < maps.length; i++) {
                if (maps[i].containsLocation(c)) {
                    // A map keeps the last coordinate in list order that falls inside it.
                    maps[i].mMatchedPosition = c;
                    // contains() uses equals, which for atlanten compares nickname and map count.
                    if (!vect.contains(maps[i]))
                        vect.addElement(maps[i]);
                }
            }
        }
        
        c = (Coordinate) locations.elementAt(size - 1);
        
        for (int i = 0; i < maps.length; i++) {
            if (maps[i].containsLocation(c)) {
                maps[i].mMatchedPosition = c;
                if (!vect.contains(maps[i]))
                    vect.addElement(maps[i]);
            }
        }//for
        ret = MapDescriptorBase.convert(vect);

        return ret;
    }

    /**
     * @return the maps and atlanten selected by flags
     * @throws Exception
     *             in case of an error
     */
    public static MapDescriptorBase[] getMaps(int flags) throws Exception {
        return getMaps(flags, null);
    }

    /*
     * Internally used by getMapsWhichNeedToBeDeleted
     */
    private static int findMapWithinArray(MapLoader.MapEntry[] maps, String mapName) {
        String n;
        for (int i=0;i<maps.length;i++){
            n = maps[i].mFile;
            if (n != null){
                if (n.trim().equals(mapName)){
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * @return hash over all file names inside the maps folder
     */
    public static int getMapsHash() {
    	FileConnection fc = null;
        int hash = 1;
        try {
            fc = (FileConnection) Connector.open(Application.getInstance()
                    .getDirectory("maps"), Connector.READ);
            if (!fc.exists() || !fc.isDirectory()) {
                return hash;
            }
            Enumeration en = fc.list("*", true);

            while (en.hasMoreElements()) {
                String fn = en.nextElement().toString().toLowerCase();
                // XOR makes the hash independent of listing order. It starts at 1, which is also
                // the value when the folder is missing. An error returns whatever was accumulated
                // up to that point.
                hash ^= fn.hashCode();
            }//while
        }
        catch (Exception e) {
        	
        }
        finally {
        	try { if (fc != null) { fc.close(); } } catch (Exception e) {}	
        }
        return hash;
    }
    
    private static String[] getMapsWhichNeedToBeDeleted() throws Exception{
        String netMapFolder = MapLoader.getLocalMapPath();
        Vector mapsToDelete = new Vector();
        FileList locallyAvailableNetMaps = new FileList(1, new String[]{netMapFolder});
        int file_count = locallyAvailableNetMaps.getFileCount();
        MapLoader.MapEntry[] mapsInPropertiesMf = MapLoader.getMapNames(3);
        int i;
        
        for (i=0;i<file_count;i++){
            String mapName = locallyAvailableNetMaps.getFile(i).mRealtivFullFileName;
            int offset = 0;
            if (mapName.startsWith("/")){
                offset = 1;
            }
            // Drops an optional leading "/" and the trailing "/atlas.mf" (9 characters), so
            // "/foo/atlas.mf" becomes "foo". The relative name must end in that suffix, or the cut
            // is wrong or throws.
            mapName = mapName.substring(offset, mapName.length() - "/atlas.mf".length());
            int idx = findMapWithinArray(mapsInPropertiesMf, mapName);
            
            String mapFullPath = StringHelper.ensureSlashAtTheEnd(netMapFolder) + mapName;
            // Local downloads that are not listed in the properties are deleted. Listed ones are
            // deleted too if their atlas descriptor fails to load or their map version is not the
            // listed one.
            if (idx < 0){
                mapsToDelete.addElement(mapFullPath);
            }
            else{
                //verify atlas
                try{
                    MapAtlas atlas = new MapAtlas(locallyAvailableNetMaps.getFile(i).mFullFileName);
                    MapLoader.MapEntry entry = mapsInPropertiesMf[idx];
                    if (atlas.getMapVersion() != entry.mVersion){
                        mapsToDelete.addElement(mapFullPath);
                    }
                }
                catch (Exception e){
                    mapsToDelete.addElement(mapFullPath);
                    e.printStackTrace();
                }
            }
        }
        int limit = mapsToDelete.size(); 
        String[] ret = new String[limit];
        for (i=0; i < limit;i++){
            ret[i] = (String) mapsToDelete.elementAt(i);
        }
        return ret;
    }

    /**
     * @param flags
     *            combination of the INCLUDE_, ONLY_, FORCE_RELOAD and
     *            SORT_ASCENDING flags
     * @param error_string
     *            receives error information, may be null
     * @return the maps and atlanten selected by flags
     * @throws Exception
     *             in case of an error
     */
    public static MapDescriptorBase[] getMaps(int flags, StringBuffer error_string)
            throws Exception{

        boolean force_reload = (flags & FORCE_RELOAD)>0;
        boolean include_atlanten = (flags & INCLUDE_ATLANTEN)>0;
        boolean include_maps = (flags & INCLUDE_MAPS)>0;
        boolean include_used_maps = ((flags & INCLUDE_USED_MAPS) > 0);
        boolean include_online_maps = ((flags & INCLUDE_ONLINE) > 0);
        boolean only_online_maps = ((flags & ONLY_ONLINE) > 0);
        boolean only_3d_maps = ((flags & ONLY_3D) > 0);

        MapDescriptorBase[] result = null;
        
        // Now detect online maps (atlanten and maps)
        // delete old installed stuff first
        if (include_online_maps && force_reload){
            NetContentLoader.getInstance().updateProperties();
            String[] mapsToDelete = getMapsWhichNeedToBeDeleted();
            for (int i=0;i<mapsToDelete.length;i++){
                Log.println("   toDelete: \""+mapsToDelete[i]+"\"");
            }
            try{
                FileIo.delete(mapsToDelete, true);
            } catch (Exception e){}

            MapLoader.MapEntry[] n = MapLoader.getMapNames(3);
            if (n != null){
                for (int i=0;i<n.length;i++){
                    MapLoader.getAtlasNet(n[i]);
                }
            }
        }

        Vector atlas_files_in_maps_folder = null;
        // The vector exists only when atlanten are wanted on a forced reload. The same vector goes
        // to MapDescriptor.reload and then to MapAtlas.reload, so the map reload must run first.
        if (include_atlanten && force_reload) {
            atlas_files_in_maps_folder = new Vector();
        }//if

        // Now start loading the maps
        if (force_reload) {  
                result = MapDescriptor.reload(Application.getInstance().getDirectory("maps"),
                        error_string, atlas_files_in_maps_folder, include_online_maps);
        }else{
        	result = MapDescriptor.load();
        }
        MapDescriptorBase[] atlas_monikers = null;
        if (include_atlanten) {
            if (force_reload){
                atlas_monikers = MapAtlas.reload(Application.getInstance().getDirectory(
                        "atlas"), atlas_files_in_maps_folder);
            } else {
            	atlas_monikers = load();
            }
            // Links atlas references to the loaded maps and counts their usage. Atlas references
            // with no matching map are removed here.
            resolveMapnames(result, atlas_monikers);
        }
        
        //now combine the maps and atlanten
        if (include_maps && include_atlanten) {
            MapDescriptorBase[] all_maps = new MapDescriptorBase[result.length
                    + atlas_monikers.length];
            System.arraycopy(atlas_monikers, 0, all_maps, 0,
                    atlas_monikers.length);
            System.arraycopy(result, 0, all_maps, atlas_monikers.length,
                    result.length);
            result = all_maps;
        }
        else if (include_maps) {
            // only maps return them
        }
        else if (include_atlanten) {
            result = atlas_monikers;
        }
        else {
            throw new Exception("Neither Maps nor Atlanten are requested, ??");
        }

        // Passing SORT_ASCENDING always throws, after all loading has been done.
        if ((flags & SORT_ASCENDING) > 0) {
            throw new Exception("Sorting is not implemented!");
        }

        // The 3D filter and the online filter both run when both flags are set, so the result is
        // their intersection. If nothing matches, the result is an empty array, not null.
        if (only_3d_maps && result != null){
            int _3d_maps = 0;
            int i;
            //retrieve the count
            for (i=0;i<result.length;i++){
                // Bit 0x10 of mType is the bit that containsLocationIdx also tests to choose the
                // 3D area check.
                if ((result[i].mType & 0x10) > 0){
                    _3d_maps++;
                }
            }
            MapDescriptorBase[] tmp = new MapDescriptorBase[_3d_maps];
            if (_3d_maps > 0){
                int cnt = 0;
                for (i=0;i<result.length;i++){
                    if ((result[i].mType & 0x10) > 0){
                        tmp[cnt] = result[i];
                        cnt++;
                    }
                }//for i            
            }
            result = tmp;
        }
        
        if (only_online_maps && result != null){
            int online_maps = 0;
            int i;
            //retrieve the count
            for (i=0;i<result.length;i++){
                if ((result[i].mType & 4) > 0){
                    online_maps++;
                }
            }
            MapDescriptorBase[] tmp = new MapDescriptorBase[online_maps];
            if (online_maps > 0){
                int cnt = 0;
                for (i=0;i<result.length;i++){
                    if ((result[i].mType & 4) > 0){
                        tmp[cnt] = result[i];
                        cnt++;
                    }
                }//for i            
            }
            result = tmp;
        }
        
        
        // Maps referenced by at least one atlas are removed unless INCLUDE_USED_MAPS is set.
        // Without resolving, every count stays as loaded.
        if (!include_used_maps && result != null){
            // dump all maps which are alredy included in an atlas
            int used_maps = 0;
            int i;
            //retrieve the count
            for (i=0;i<result.length;i++){
                if (result[i].mUsageCount > 0){
                    used_maps++;
                }
            }            
            if (used_maps > 0){
                //create a new array
                MapDescriptorBase[] tmp =  new MapDescriptorBase[result.length - used_maps];
                int cnt = 0;
                for (i=0;i<result.length;i++){
                    if (result[i].mUsageCount == 0){
                        tmp[cnt] = result[i];
                        cnt++;
                    }
                }//for i
                result = tmp;
            }
        }
        return result;
    }

    /**
     * 
     * @return Returns the contained maps
     */
    public MapReference[] getMapReferences() {
        MapReference[] ret = new MapReference[mMaps.size()];
        MapReference ref;
        for (int i = 0; i < mMaps.size(); i++) {
            ref = (MapReference) mMaps.elementAt(i);
            ret[i] = ref;
        }
        return ret;
    }

    /**
     * @return Returns the map divider
     */
    public int[] getMapDivider() {
        int[] divider = null;
        MapDescriptor p = null, m = null;
        Object o;
        if (mMaps.size() > 0) {
            divider = new int[mMaps.size()];
            o = mMaps.elementAt(0);
            // get the basemap which is the first element, the first has an
            // divider of 1
            if (o instanceof MapDescriptor) {
                p = (MapDescriptor) o;
            }
            else if (o instanceof MapReference) {
                p = ((MapReference) o).mMap;
            }
            for (int i = 0; i < mMaps.size(); i++) {
                m = null;
                o = mMaps.elementAt(i);
                if (o instanceof MapDescriptor) {
                    m = (MapDescriptor) o;
                }
                else if (o instanceof MapReference) {
                    m = ((MapReference) o).mMap;
                }
                if (p != null && m != null) {
                    // The divider is the base map height divided by this map's height, rounded
                    // down. For example, 1024 / 256 gives 4, and the first map always gets 1.
                    // Entries stay 0 when either descriptor is missing.
                    divider[i] = (int) java.lang.Math
                            .floor((double) p.mMapHeight / m.mMapHeight);
                }
            }
        }
        return divider;
    }

    /**
     * @param idx
     *            new index
     */
    public void setCurrentMapIdx(int idx) {
        // LAST_ZOOM_LEVEL selects the last map. Indexes at or beyond the map count are ignored,
        // and the current index is kept.
        if (idx == LAST_ZOOM_LEVEL) {
            idx = this.mMaps.size() - 1;
        }
        if (idx < this.mMaps.size()) {
            this.mCurrentMapIdx = idx;
        }
    }

    /**
     * @return the number of maps associated to this atlas
     */
    public int size() {
        // list size
        return this.mMaps.size();
    }

    /**
     * @return Returns the Index to the preselected map
     */
    public int getCurrentMapIdx() {
        return this.mCurrentMapIdx;
    }

    /**
     * @return Last or current loaded map
     */
    public String getCurrentMapName() {
        MapReference ref = (MapReference) this.mMaps
                .elementAt(this.mCurrentMapIdx);
        // Returns the type string of the current reference, not its name.
        return ref.mMapType;
    }

    /**
     * @param offset
     *            Offset to current map idx, can be positive and negative
     * @return TRUE if the offset could be applied, FALSE if the new offset
     *         would be out of range
     */
    public boolean incCurrentMapIndex(int offset) {
        // Refuses only when already at the end in the direction of the offset. Otherwise the
        // offset is applied and clamped, so with 5 maps, index 3 plus offset 3 lands on 4 and
        // returns true.
        if ((offset > 0 && this.mCurrentMapIdx >= (this.mMaps.size() - 1))
                || (offset < 0 && this.mCurrentMapIdx == 0)) {
            return false;
        }
        this.mCurrentMapIdx += offset;

        if (this.mCurrentMapIdx >= this.mMaps.size()) {
            this.mCurrentMapIdx = this.mMaps.size() - 1;
        }
        if (this.mCurrentMapIdx < 0) {
            this.mCurrentMapIdx = 0;
        }
        return true;
    }

    public MapDescriptor getMapDescriptor(int idx) {
        // Only the upper bound is checked. The exception text carries the state needed to trace a
        // bad index.
        if (mMaps == null || mMaps.size() <= idx) {
            throw new RuntimeException("No MapDescriptor MapCount: "
                    + (mMaps == null ? "(null)" : ("" + mMaps.size()))
                    + " idx: " + idx + " mCurrentMapIdx: " + mCurrentMapIdx
                    + " mMapNickName: " + mMapNickName);
        }
        MapReference ref = (MapReference) mMaps.elementAt(idx);
        // May be null while the references are unresolved.
        return ref.mMap;

    }

    /**
     * @return THe current map
     */
    public MapDescriptor getMapDescriptor() {
        return getMapDescriptor(mCurrentMapIdx);
    }

    public int hashCode() {
        // The map count is part of the hash, so removing references in resolveMapnames changes the
        // hash of an atlas already stored in a hashtable.
        return this.mMapNickName.hashCode() ^ this.mMaps.size();
    }

    public boolean equals(Object desc) {
        // Two atlanten are equal only with the same nickname and the same number of map
        // references.
        return (desc instanceof MapAtlas)
                && ((MapAtlas)desc).mMapNickName.equals(this.mMapNickName)
                && this.hashCode() == ((MapAtlas)desc).hashCode();
    }

    public int canOpen(StringBuffer ret_info) {
        return getMapDescriptor().canOpen(ret_info);
    }

    /**
     * Adjusts mCurrentMapIdx so that the correct map is returned by
     * getMapDescriptor()
     * 
     * @param location
     *            new location
     */
    public void setMapIndex(Coordinate location) {
        if (location == null) {
            return;
        }
        MapReference ref;
        // The current map wins if it still covers the location. Otherwise the first covering map
        // is chosen, and with none the index stays unchanged.
        if (mCurrentMapIdx >= 0) {
            ref = (MapReference) mMaps.elementAt(mCurrentMapIdx);
            if (ref.mMap.containsLocation(location))
                return; // current map works
        }
        for (int i = 0; i < mMaps.size(); i++) {
            ref = (MapReference) mMaps.elementAt(i);
            if (ref.mMap.containsLocation(location)) {
                mCurrentMapIdx = i;
                return;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fendelor.map.MapDescriptorBase#containsLocation(fendelor.location.Coordinate)
     */
    public boolean containsLocation(Coordinate location) {
        return containsLocationIdx(location) != -1;
    }

    public int containsLocationIdx(Coordinate location) {
        if (location == null || (this.mMaps.size() == 0)) {
            return -1;
        }

        MapReference ref;

        for (int i = 0; i < this.mMaps.size(); i++) {
            ref = (MapReference) this.mMaps.elementAt(i);
            // 3D atlanten check the 3D area of their maps
        	if ((mType & 0x10) != 0){
        		if (ref.mMap.contains3DLocation(location)){
                    return i;
                }
        	}
        	else{
                if (ref.mMap.containsLocation(location)){
                    return i;
                }
        	}
        }
        return -1;
    }

    public String getSizeKm() {
        try {
            if (mMaps.size() > 0){
                MapReference ref = ((MapReference)mMaps.elementAt(0));
                if (ref.mMap != null){
                    // The size comes from the first map only. The result is null while that map is
                    // unresolved.
                    return ref.mMap.getKmStr();
                }
            }
        }catch (Exception e){
            Log.logErrorNoUi("getSizeKm", e);
        }
        return null;
    }

    /**
     * Returns the position within the first Map matching the position
     * 
     * @param pos
     *            gps pos
     * @return position within the matching map or null
     */
    public int[] containsPosition(Coordinate pos) {
        if (pos != null) {
            for (int i = 0; i < this.mMaps.size(); i++) {
                MapReference ref = (MapReference) this.mMaps.elementAt(i);
                // Returns the pixel position in the first map, in list order, that contains the
                // point.
                int[] is = ref.mMap.containsPosition(pos);
                if (is != null){
                    return is;
                }
            }
        }
        return null;
    }

    /**
     * @return A string uniquely identifying this mapdescriptor
     */
    public String getMapId() {
        return '@' + super.getMapId();
    }

    static MapAtlas findAtlasByName(String name, boolean enforce_reload)
            throws Exception {
        // Without a reload, only stored atlanten are read. A reload also rescans maps, because
        // resolving needs them.
        int mode = MapAtlas.INCLUDE_ATLANTEN;
        if (enforce_reload) {
            mode |= INCLUDE_MAPS | FORCE_RELOAD;
        }

        MapDescriptorBase[] maps = MapAtlas.getMaps(mode);
        MapAtlas atlas;
        if (maps != null) {
            for (int i = 0; i < maps.length; i++) {
                if (maps[i] instanceof MapAtlas) {
                    atlas = (MapAtlas) maps[i];
                    // The first atlas with an equal name wins, and null is returned if none
                    // matches.
                    if (atlas.getName().equals(name)) {
                        return atlas;
                    }
                }
            }

        }
        return null;
    }
}
