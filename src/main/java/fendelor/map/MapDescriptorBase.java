/*
 * Holds the shared state of a map or atlas descriptor (version, type bits, nick name, icon name)
 * and persists descriptors in MIDP record stores. load reads these fields from a property table,
 * toString(boolean) writes them back as Key=value lines, and transferValues copies them between
 * instances. The static loadRS and saveRS pick a store from the type, GPS_ATLAS for atlases and
 * GPS_MAPS for maps, and build a MapAtlas or a MapDescriptor from each record. The record id is
 * kept in mRsId so that the instance saveRS can overwrite the same record later.
 */
package fendelor.map;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import fendelor.apps.common.Application;
import fendelor.location.Coordinate;
import fendelor.util.LoadableObject;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.WmException;

public abstract class MapDescriptorBase extends LoadableObject
{
	public  int     mVersion;
	/**
	 * Bit set built from the TYPE_ constants below; the constructor value stays unless the loaded
	 * properties carry a Type key.
	 */
	public  int     mType = TYPE_MAP;			// TYPE_MAP, TYPE_ATLAS, TYPE_LIC bit decoded...
	private static final String VERSION         = "Version";
	private static final String MAP_TYPE        = "Type";
	private static final String MAP_NICK_NAME   = "MapNickName";
	private static final String MAP_ICON        = "MapIcon";

	public static final int OPEN_OK 			= 0;
	public static final int OPEN_FAILED 		= 1;
	public static final int OPEN_NO_LICENSE 	= 2;
	public static final int OPEN_EXPIRED 		= 3;
	
	/**
	 * Type bits are MAP 1, ATLAS 2, NET 4, LIC 8 and 3D 16; the combined values add them, so
	 * TYPE_NET_LIC_MAP is 4+8+1 = 13.
	 */
	public static final int TYPE_MAP			= 1;
	public static final int TYPE_ATLAS			= 2;
	public static final int TYPE_LIC			= 8;
	public static final int TYPE_NET			= 4;
	public static final int TYPE_NET_LIC_MAP	= TYPE_NET+TYPE_LIC+TYPE_MAP;
	public static final int TYPE_NET_LIC_ATLAS	= TYPE_NET+TYPE_LIC+TYPE_ATLAS;
	public static final int TYPE_NET_MAP		= TYPE_NET+TYPE_MAP;
	public static final int TYPE_NET_ATLAS		= TYPE_NET+TYPE_ATLAS;
	public static final int TYPE_3D				= 16;

	
	public    String    mMapNickName;
	public    String    mMapIconName;
	public    Image     mMapIcon;
	public    Coordinate mMatchedPosition;

    private    static final String REC_STORE_NAME_MAP     = "GPS_MAPS";
    private    static final String REC_STORE_NAME_ATLAS     = "GPS_ATLAS";

	/**
	 * Record id in the record store, or -1 while the descriptor has never been added; saveRS uses
	 * it to choose between setRecord and addRecord.
	 */
	protected  int     mRsId    = -1;
	public     int     mUsageCount=0; // could be used for usage statistics


	public MapDescriptorBase(int type)
	{
		mType = type;
	}
	
	public abstract MapDescriptor getMapDescriptor();
	
	public String getSizeKm() { return null; }
	
	public String getName() { return mMapNickName; }
	
	/**
	 * Copies the base fields of md, including the same Image reference, but leaves mRsId,
	 * mUsageCount and mMatchedPosition untouched.
	 */
	public void transferValues(MapDescriptorBase md)
	{
		super.transferValues(md);
		mVersion = md.mVersion;
		mType = md.mType;
		mMapNickName = md.mMapNickName;
		mMapIconName = md.mMapIconName;
		mMapIcon = md.mMapIcon;
	}
	
	/**
	 * Version, MapNickName and MapIcon are required and Type is optional. A RuntimeException from
	 * a missing or bad value is rethrown as a checked Exception whose message starts with the
	 * descriptor label built from dbg_file_name.
	 */
	protected void load(boolean full, MyHashtable properties, String dbg_file_name) throws Exception
	{
		super.load(full, properties, dbg_file_name);
		String dbg_output_name = "";
		if( dbg_file_name != null )
			dbg_output_name = dbg_file_name;
		else
			dbg_output_name = "";

		try
		{
			mVersion		= properties.getIntThrow(VERSION);
			mMapNickName	= properties.getThrow(MAP_NICK_NAME).toString();
			mMapIconName	= properties.getThrow(MAP_ICON).toString();
			if( properties.containsKey(MAP_TYPE) )
				mType		= properties.getIntThrow(MAP_TYPE);

			if( dbg_output_name.equals("") )
				dbg_output_name = mMapNickName;
		}
		catch( RuntimeException ex )
		{
			throw new Exception("MapDescriptor(\"" + dbg_output_name + "\") " + ex.getMessage());
		}
	}

	/**
	 * Appends the four base keys after the parent's output, in the same Key=value form that load
	 * reads; the last line has no trailing newline.
	 */
	public String toString(boolean full)
	{
		String base_str = super.toString(full);
		StringBuffer sb = new StringBuffer(512);
		sb.append(base_str);
		sb.append(VERSION).append("=").append(mVersion).append("\n");
		sb.append(MAP_TYPE).append("=").append(mType).append("\n");
		sb.append(MAP_NICK_NAME).append("=").append(mMapNickName).append("\n");
		sb.append(MAP_ICON).append("=").append(mMapIconName);
		return sb.toString();
	}

	public abstract int canOpen(StringBuffer message);  // in OPEN_.. Werten

	/**
	 * Testet ob der Location Point im Bereich diesen MapDescriptors liegt.
	 */
	public abstract boolean containsLocation(Coordinate location);

	/**
	 * liefert die x/y Position in diesem Mapdescriptor
	 */
	public abstract int[] containsPosition(Coordinate position);
	
	/**
	 * Casts every element to MapDescriptorBase, so a Vector holding another type throws
	 * ClassCastException; an empty Vector gives an empty array.
	 */
	public static MapDescriptorBase[] convert(Vector ds)
	{
		MapDescriptorBase[] ret = new MapDescriptorBase[ds.size()];
		for( int i=0; i<ds.size(); i++ )
		{
			Object obj = ds.elementAt(i);
			ret[i] = (MapDescriptorBase)obj;
		}
		return ret;
	}


	public String toString()
	{
		return getName();
	}


    /**
     * Only the exact values TYPE_ATLAS and TYPE_MAP map to a store and combined values such as 13
     * return null, so the instance saveRS masks mType first.
     */
    private static String getRecordStoreName(int type)
    {
    	if( type == MapDescriptorBase.TYPE_ATLAS )
    		return REC_STORE_NAME_ATLAS;
    	else if( type == MapDescriptorBase.TYPE_MAP )
    		return REC_STORE_NAME_MAP;
    	else
    		return null;
    }

	private static MapDescriptorBase create(int type, byte[] data, int rs_id) throws Exception
	{
    	if( type == MapDescriptorBase.TYPE_ATLAS )
    		return new MapAtlas(data, rs_id);
    	else if( type == MapDescriptorBase.TYPE_MAP )
    		return new MapDescriptor(data, rs_id);
    	else
    		return null;
	}


	/**
	 * With rs_id below zero every record is read into an array sized by getNumRecords, each
	 * becoming a MapAtlas or MapDescriptor that remembers its id; otherwise only record rs_id is
	 * read. Errors are logged rather than thrown, so the result can be null, and the enumeration
	 * and store are released and Application.gc runs in every case.
	 */
	public static MapDescriptorBase[] loadRS(final int type, int rs_id) throws Exception
	{
		String rs_name = getRecordStoreName(type);
        RecordStore rs = null;
        RecordEnumeration re = null;
        MapDescriptorBase[] desc = null;
        try
        {
        	// Opening with create set to true makes an empty store on first use, which gives a
        	// zero-length array.
        	rs = RecordStore.openRecordStore(rs_name, true);
        	re = rs.enumerateRecords(null, null, true);
        	if( rs_id < 0 )
        	{
	            desc = new MapDescriptorBase[rs.getNumRecords()];
	            int    count=0;
	            while( re.hasNextElement() )
	            {
	                int id = re.nextRecordId();
	                desc[count++] = create(type, rs.getRecord(id), id);
	            }
        	}
        	else
        	{
        		desc = new MapDescriptorBase[1];
        		desc[0] = create(type, rs.getRecord(rs_id), rs_id);
        	}
        }
        catch( Exception ex )
        {
        	Log.logErrorNoUi("Load Descriptor", ex);
        }
        finally
        {
        	if( re != null )
        		try { re.destroy(); } catch( Exception ex ) {}
        	if( rs != null )
        		try { rs.closeRecordStore(); } catch( Exception ex ) {}
        	Application.gc();
        }
        return desc;
	}
    /**
     * Loads every record of the store for the given type.
     */
    public static MapDescriptorBase[] loadRS(final int type) throws Exception
	{
    	return loadRS(type, -1);
	}

    /**
     * Rewrites the whole store: because it is deleted first, every map gets a fresh record id, in
     * array order, written back into its mRsId.
     */
    public static void saveRS(final int type, MapDescriptorBase[] maps) throws Exception
	{
		String rs_name = getRecordStoreName(type);
        RecordStore rs = null;
        try
        {
       		// Deleting throws when the store does not exist yet, which is expected on the first
       		// save and ignored.
       		RecordStore.deleteRecordStore(rs_name);
        }
        catch( Exception e )
        {
        	// ok does not exist...
        }

        rs = RecordStore.openRecordStore(rs_name, true);
        try
        {
	        for( int i=0; i<maps.length; i++ )
	        {
	        	byte[] data = maps[i].getBytes(false);
	        	maps[i].mRsId = rs.addRecord(data, 0, data.length);
	        }
        }
        catch( Exception e )
        {
        	throw e;
        }
        finally
        {
	        if( rs != null )
	        	rs.closeRecordStore();
        }
	}

    public void saveRS() throws Exception
	{
		// Masking with MAP|ATLAS strips the NET, LIC and 3D bits, so type 13 (NET+LIC+MAP) gives
		// 13 & 3 = 1 and saves into GPS_MAPS.
		String rs_name = getRecordStoreName(mType & (TYPE_MAP | TYPE_ATLAS));
        RecordStore rs = RecordStore.openRecordStore(rs_name, true);
        try
        {
        	byte[] data = getBytes(false);

        	// An existing id overwrites that record in place; otherwise the new id returned by
        	// addRecord is kept for later saves.
        	if( mRsId != -1 )
        		rs.setRecord(mRsId, data, 0, data.length);
        	else
        		mRsId = rs.addRecord(data, 0, data.length);
        }
        catch(Exception ex)
        {
			throw new WmException("0063 Write MapDescriptor to RS failed" + ex.getMessage());
        }
        finally
        {
        	try { rs.closeRecordStore(); } catch( Exception ex ) {}
        }
	}
	
	public int getRsId()
	{
		return mRsId;
	}

	/**
	 * The map id is the record id as text, so a descriptor that was never saved yields "-1".
	 */
	public String getMapId()
	{
		return String.valueOf(getRsId());
	}
}
