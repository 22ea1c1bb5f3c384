/*
 * Parses one map description, given as key=value properties from a map.mf file or from a stored
 * record, into size, tile layout, licence data, projection and calibration. The resulting
 * projection then converts between world coordinates and map pixels. load fills the fields in a
 * fixed order: the reference sections come before the projection that is built from them, and the
 * tile info is created last and receives the descriptor itself. toString(boolean) writes the same
 * keys back. The static reload and scan methods walk directories recursively, build a descriptor
 * for each map.mf, save them all through saveRS, and load and getMap return descriptors through
 * loadRS.
 */
package fendelor.map;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.io.FileIo;
import fendelor.license.LicenseManager;
import fendelor.location.Coordinate;
import fendelor.location.MapProjectionBase;
import fendelor.location.OsmProjection;
import fendelor.location.ReferencePoint;
import fendelor.location.ReferenceSection;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;

/**
 * Loads a single map description file (map.mf): size, tiling, projection and calibration.
 * mMapPath holds the directory of the map.mf (with a trailing slash), which is the tile directory.
 */
public class MapDescriptor
	extends
		MapDescriptorBase
{
	private static final String MAP_FILE			= "map.mf";
	private static final String MAP_NAME			= "MapName";
	private static final String MAP_WIDTH			= "MapWidth";
	private static final String MAP_HEIGHT			= "MapHeight";
	private static final String TILED_WIDTH			= "TiledWidth";
	private static final String TILED_HEIGHT		= "TiledHeight";
	private static final String TILED_COLUMNS		= "TiledColumns";
	private static final String TILED_ROWS			= "TiledRows";
	private static final String TILED_DELIMITER		= "TiledDelimiter";
	private static final String TILE_PATH			= "TilePath";
	private static final String X_CAL				= "XCal";
	private static final String Y_CAL				= "YCal";
	private static final String PIXEL_METER_FACTOR	= "PixelMeterFactor";
	private static final String MAP_VERSION			= "MapVersion";
	private static final String ENCRYPTION_MODE		= "EncryptionMode";
	private static final String PATCH_MODE			= "PatchMode";
	private static final String PACKAGE_MODE		= "PackageMode";
	private static final String PROJECTION			= "Projection";
	private static final String REF_SECTION			= "RefSection";
	private static final String TILE_INFO			= "TileInfo";
	private static final String CONTENT_ID			= "ContentId";
	private static final String CONTENT_KEY_ID		= "ContentKeyId";
	private static final String LICENSE_ID			= "LicenseId";
	private static final String REMOTE_KEY_NR		= "RemoteKeyNr";

	public int mMapWidth, mMapHeight;

	private Details mDetail = new Details();

	private int mPatchMode;

	private boolean mPackageMode;

	/**
	 * Tiling, projection and licence values of one map.
	 */
	public static class Details
	{
		public int mTiledWidth, mTiledHeight;
		public int mTiledColumns, mTiledRows;
		public int mTiledDelimiter;
		/**
		 * Both default to 1 and are replaced only when the XCal or YCal key is present.
		 */
		public float mXCal = 1, mYCal = 1;
		public String mMapName;
		/**
		 * Separate from the descriptor's own mMapPath: this holds the TilePath value, which
		 * getImageName(col, row) passes as the directory, and the descriptor later prepends its
		 * map directory.
		 */
		public String mMapPath = "";
		public int mMapVersion;
		public MapProjectionBase mMapProjection;
		/**
		 * Metres per pixel. It stays 0 when there is neither a PixelMeterFactor key nor a
		 * reference section, and getKmStr then returns null.
		 */
		public double mPixelMeterFactor;
		/**
		 * Values 1, 3 and 4 make canOpen demand a licence for mContentId.
		 */
		public int mEncryptionMode;
		public byte[] mContentId;
		public int mContentKeyId;
		public byte[] mLicenseId;
		public int mRemotekeynr;

		private String mProjection = "";
		/**
		 * The raw RefSection strings, kept so that toString can write them back unchanged.
		 */
		private String[] mRefSections;
		private String mTileInfoString = "";
		private MapTileInfoBase mTileInfo;

		/**
		 * Relative name of a tile, below the map directory.
		 */
		public String getImageName(int col, int row)
		{
			return mTileInfo.getImageName(mMapPath, col, row, true);
		}

		public String getImageName(String dir, int col, int row)
		{
			return mTileInfo.getImageName(dir, col, row, true);
		}

		public String getImageNameFromXY(String dir, int px, int py, boolean ext)
		{
			// Pixels map to a tile by integer division, e.g. px 700 with 256-pixel tiles gives
			// column 2. A tile width of 0 throws ArithmeticException.
			return mTileInfo.getImageName(dir, px / mTiledWidth, py / mTiledHeight, ext);
		}

		/**
		 * Null for tiles that only exist locally.
		 */
		public String getImageRemoteUrl(int col, int row)
		{
			return mTileInfo.getImageUrl(col, row);
		}
	}

	public MapDescriptor(String file_name) throws Exception
	{
		super(TYPE_MAP);
		// getFilePath relies on the trailing slash added below, because it appends map.mf directly
		// to mMapPath.
		load(true, file_name);
		// the file's own URL becomes the map directory
		mMapPath = FileIo.getDirectoryFromPath(mMapPath) + "/";
	}

	public MapDescriptor(byte[] data, int rs_id) throws Exception
	{
		super(TYPE_MAP);
		// Unlike the file constructor, this one does not turn mMapPath into a directory. It also
		// records the record id in mRsId.
		load(false, data, "");
		mRsId = rs_id;
	}

	public MapDescriptor getMapDescriptor()
	{
		return this;
	}

	public Details getDetail()
	{
		return mDetail;
	}

	protected void load(boolean full, MyHashtable properties, String dbg_file_name) throws Exception
	{
		super.load(full, properties, dbg_file_name);
		Details d = mDetail;
		try
		{
			// Only MapWidth, MapHeight, TiledWidth and TiledHeight, plus XCal, YCal and
			// PixelMeterFactor when present, use the Throw getters. Every other key goes through
			// plain getters or behind containsKey checks.
			mMapWidth = properties.getIntThrow(MAP_WIDTH);
			mMapHeight = properties.getIntThrow(MAP_HEIGHT);
			d.mMapName = properties.containsKey(MAP_NAME) ? properties.getString(MAP_NAME) : mMapNickName;
			d.mTiledWidth = properties.getIntThrow(TILED_WIDTH);
			d.mTiledHeight = properties.getIntThrow(TILED_HEIGHT);
			d.mTiledColumns = properties.getInt(TILED_COLUMNS);
			d.mTiledRows = properties.getInt(TILED_ROWS);
			d.mTiledDelimiter = properties.getInt(TILED_DELIMITER);
			d.mMapPath = properties.getString(TILE_PATH);
			if (properties.containsKey(X_CAL))
				d.mXCal = properties.getFloatThrow(X_CAL);
			if (properties.containsKey(Y_CAL))
				d.mYCal = properties.getFloatThrow(Y_CAL);
			d.mMapVersion = properties.getInt(MAP_VERSION);
			d.mEncryptionMode = properties.getInt(ENCRYPTION_MODE);
			mPatchMode = properties.getInt(PATCH_MODE);
			// Any nonzero PackageMode counts as on, and toString writes it back as 1 or 0.
			mPackageMode = properties.getInt(PACKAGE_MODE) != 0;
			if (properties.containsKey(CONTENT_ID))
				d.mContentId = StringHelper.hex2bytes(properties.getString(CONTENT_ID));
			d.mContentKeyId = properties.getInt(CONTENT_KEY_ID);
			if (properties.containsKey(LICENSE_ID))
				d.mLicenseId = StringHelper.hex2bytes(properties.getString(LICENSE_ID));
			d.mRemotekeynr = properties.getInt(REMOTE_KEY_NR);

			Vector v = new Vector();
			// RefSection0, RefSection1, and so on are read until the first missing index. With
			// only RefSection0 and RefSection2, a single section is loaded.
			for (int i = 0; properties.containsKey(REF_SECTION + i); i++)
				v.addElement(properties.getString(REF_SECTION + i));
			d.mRefSections = new String[v.size()];
			v.copyInto(d.mRefSections);
			ReferenceSection[] sections = new ReferenceSection[d.mRefSections.length];
			for (int i = 0; i < sections.length; i++)
				sections[i] = new ReferenceSection(d.mRefSections[i]);
			d.mProjection = properties.getString(PROJECTION);
			// The projection comes from the parsed sections. If it is null, canOpen reports
			// OPEN_FAILED.
			d.mMapProjection = MapProjectionBase.create(d.mProjection, sections);

			if (properties.containsKey(PIXEL_METER_FACTOR))
				d.mPixelMeterFactor = properties.getDoubleThrow(PIXEL_METER_FACTOR);
			else if (sections.length > 0)
			{
				// metres per pixel along the diagonal of the first section
				ReferencePoint p0 = sections[0].mRefPoints[0];
				ReferencePoint p2 = sections[0].mRefPoints[2];
				// This needs reference points 0 and 2 in the first section. Example: points 1000 m
				// apart on the ground and 500 pixels apart in the image give 2 m per pixel.
				d.mPixelMeterFactor = p0.mWorldCoordinate.distanceWithoutAltitude(p2.mWorldCoordinate) / p0.distanceImage(p2);
			}

			d.mTileInfoString = properties.getString(TILE_INFO);
			// Created after every other field is set, with this descriptor passed in.
			d.mTileInfo = MapTileInfoBase.create(this, d.mTileInfoString);
		}
		catch (RuntimeException ex)
		{
			// Only RuntimeExceptions are rewrapped, with the file name added, or mMapNickName when
			// the name is null or empty. Checked exceptions, and anything thrown by super.load
			// before the try, pass through unchanged.
			throw new Exception("MapDescriptor(\"" + (dbg_file_name == null || dbg_file_name.length() == 0 ? mMapNickName : dbg_file_name) + "\") " + ex.getMessage());
		}
	}

	/**
	 * Writes every key that load reads, so the record store copy loads the same map.
	 */
	public String toString(boolean full)
	{
		Details d = mDetail;
		StringBuffer sb = new StringBuffer(1024);
		sb.append(super.toString(full)).append("\n");
		sb.append(MAP_NAME).append("=").append(d.mMapName).append("\n");
		sb.append(MAP_WIDTH).append("=").append(mMapWidth).append("\n");
		sb.append(MAP_HEIGHT).append("=").append(mMapHeight).append("\n");
		sb.append(TILED_WIDTH).append("=").append(d.mTiledWidth).append("\n");
		sb.append(TILED_HEIGHT).append("=").append(d.mTiledHeight).append("\n");
		sb.append(TILED_COLUMNS).append("=").append(d.mTiledColumns).append("\n");
		sb.append(TILED_ROWS).append("=").append(d.mTiledRows).append("\n");
		sb.append(TILED_DELIMITER).append("=").append(d.mTiledDelimiter).append("\n");
		sb.append(TILE_PATH).append("=").append(d.mMapPath).append("\n");
		sb.append(X_CAL).append("=").append(d.mXCal).append("\n");
		sb.append(Y_CAL).append("=").append(d.mYCal).append("\n");
		sb.append(PIXEL_METER_FACTOR).append("=").append(d.mPixelMeterFactor).append("\n");
		sb.append(MAP_VERSION).append("=").append(d.mMapVersion).append("\n");
		sb.append(ENCRYPTION_MODE).append("=").append(d.mEncryptionMode).append("\n");
		sb.append(PATCH_MODE).append("=").append(mPatchMode).append("\n");
		sb.append(PACKAGE_MODE).append("=").append(mPackageMode ? 1 : 0).append("\n");
		// ContentId and LicenseId are written only when non-null, so that load, which checks
		// containsKey, leaves them null again.
		if (d.mContentId != null)
			sb.append(CONTENT_ID).append("=").append(StringHelper.bytes2hex(d.mContentId)).append("\n");
		sb.append(CONTENT_KEY_ID).append("=").append(d.mContentKeyId).append("\n");
		if (d.mLicenseId != null)
			sb.append(LICENSE_ID).append("=").append(StringHelper.bytes2hex(d.mLicenseId)).append("\n");
		sb.append(REMOTE_KEY_NR).append("=").append(d.mRemotekeynr).append("\n");
		sb.append(PROJECTION).append("=").append(d.mProjection).append("\n");
		for (int i = 0; i < d.mRefSections.length; i++)
			sb.append(REF_SECTION).append(i).append("=").append(d.mRefSections[i]).append("\n");
		// TileInfo is written last and has no trailing newline.
		sb.append(TILE_INFO).append("=").append(d.mTileInfoString);
		return sb.toString();
	}

	public int[] toXyPoint(Coordinate c)
	{
		// Passes null as the result array. The two-argument overload passes the caller's array on
		// instead.
		return mDetail.mMapProjection.toXyPoint(c, null);
	}

	public int[] toXyPoint(Coordinate c, int[] xy)
	{
		return mDetail.mMapProjection.toXyPoint(c, xy);
	}

	public Coordinate toCoordinate(int x, int y)
	{
		return mDetail.mMapProjection.toCoordinate(x, y);
	}

	/**
	 * Ratio of the metres per pixel of map to this one's: above 1 when map shows a larger area.
	 */
	public double getDiff(MapDescriptor map)
	{
		// Example: map at 4 m per pixel and this at 2 m per pixel gives 2.0.
		return map.mDetail.mPixelMeterFactor / mDetail.mPixelMeterFactor;
	}

	/**
	 * Path of the map.mf file.
	 */
	public String getFilePath()
	{
		// The result is correct only when mMapPath ends with a slash, as the file constructor
		// ensures.
		return mMapPath + MAP_FILE;
	}

	/**
	 * Full local path of a tile.
	 */
	public String getImageName(int col, int row)
	{
		// The result joins the descriptor directory, the Details tile path and the tile name.
		return mMapPath + mDetail.getImageName(col, row);
	}

	public int getPatchMode()
	{
		return mPatchMode;
	}

	public boolean isPackageMode()
	{
		return mPackageMode;
	}

	/**
	 * Size as "<w> x <h> km"; null for world wide (OSM) maps.
	 */
	public String getKmStr()
	{
		if (mDetail.mMapProjection instanceof OsmProjection || mDetail.mPixelMeterFactor <= 0)
			return null;
		double f = mDetail.mPixelMeterFactor / 1000.0;
		// Example: 4000 x 3000 pixels at 2.5 m per pixel give f = 0.0025, so the widths round to
		// 10 and 7.5 rounds to 8, giving "10 x 8 km".
		return Math.round(mMapWidth * f) + " x " + Math.round(mMapHeight * f) + " km";
	}

	/**
	 * Licensed maps (sealed tiles) open only with a valid licence; otherwise a licence is offered
	 * and OPEN_NO_LICENSE returned.
	 */
	public int canOpen(StringBuffer message)
	{
		if (mDetail.mMapProjection == null)
		{
			if (message != null)
				message.append("Keine Projektion");
			return OPEN_FAILED;
		}
		int mode = mDetail.mEncryptionMode;
		// Any other encryption mode opens without a licence check.
		if (mode == 1 || mode == 3 || mode == 4)
		{
			try
			{
				// A missing content id counts as unlicensed. Exceptions from either licence call
				// are caught below and become OPEN_FAILED with their message.
				if (mDetail.mContentId == null || LicenseManager.me().findLicense(mDetail.mContentId) == null)
				{
					LicenseManager.me().requestLicenseUi(this);
					return OPEN_NO_LICENSE;
				}
			}
			catch (Exception ex)
			{
				if (message != null)
					message.append(ex.getMessage());
				return OPEN_FAILED;
			}
		}
		return OPEN_OK;
	}

	public boolean containsLocation(Coordinate location)
	{
		return containsPosition(location) != null;
	}

	/**
	 * True when any of the points lies on the map.
	 */
	public boolean containsLocation(VectorNS points)
	{
		Object[] pts = points.getAllElements();
		// The loop stops at size(), so only the first size() entries of the array are checked.
		int size = points.size();
		for (int i = 0; i < size; i++)
			if (containsLocation((Coordinate) pts[i]))
				return true;
		return false;
	}

	public boolean contains3DLocation(Coordinate location)
	{
		// Altitude plays no part: this is the same test as containsLocation.
		return containsLocation(location);
	}

	public int[] containsPosition(Coordinate position)
	{
		if (position == null)
			return null;
		int[] xy = toXyPoint(position);
		// Valid pixels are 0 to width-1 and 0 to height-1, so on a 1000-pixel-wide map x = 1000 is
		// outside. A null from the projection also counts as outside.
		if (xy == null || xy[0] < 0 || xy[1] < 0 || xy[0] >= mMapWidth || xy[1] >= mMapHeight)
			return null;
		return xy;
	}

	public static MapDescriptorBase[] load() throws Exception
	{
		return MapDescriptorBase.loadRS(TYPE_MAP);
	}

	public static MapDescriptorBase getMap(int rs_id) throws Exception
	{
		// Returns element 0 of the array loadRS gives for this id.
		return MapDescriptorBase.loadRS(TYPE_MAP, rs_id)[0];
	}

	/**
	 * Scans maps_dir (and the online map cache) for map.mf files, stores them in the record store
	 * and collects the atlas files found on the way.
	 */
	public static MapDescriptorBase[] reload(String maps_dir, StringBuffer err, Vector atlas_files, boolean online) throws Exception
	{
		Vector ds = new Vector();
		// Local maps are scanned before the online cache, so their descriptors come first in the
		// saved array.
		scan(StringHelper.ensureSlashAtTheEnd(maps_dir), ds, err, atlas_files);
		if (online)
		{
			String net = MapLoader.getLocalMapPath();
			if (net != null)
				scan(StringHelper.ensureSlashAtTheEnd(net), ds, err, atlas_files);
		}
		MapDescriptorBase[] ret = MapDescriptorBase.convert(ds);
		MapDescriptorBase.saveRS(TYPE_MAP, ret);
		return ret;
	}

	private static void scan(String dir, Vector ds, StringBuffer err, Vector atlas_files) throws Exception
	{
		// The connection is opened before the try, so a failure here leaves nothing to close. It
		// is closed in finally before any subdirectory is scanned, so only one directory
		// connection is open at a time.
		FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
		Vector dirs = new Vector();
		try
		{
			if (!fc.exists() || !fc.isDirectory())
				return;
			Enumeration en = fc.list("*", true);
			while (en.hasMoreElements())
			{
				String fn = en.nextElement().toString();
				String lower = fn.toLowerCase();
				// Entries starting with a dot are skipped, hidden directories included.
				if (lower.charAt(0) == '.')
					continue;
				if (fn.endsWith("/"))
					dirs.addElement(dir + fn);
				else if (lower.equals(MAP_FILE))
				{
					try
					{
						// A map that fails to load is logged and its message appended to err, and
						// the scan continues with the next entry.
						ds.addElement(new MapDescriptor(dir + fn));
					}
					catch (Exception ex)
					{
						Log.logErrorNoUi("Map load ", ex);
						if (err != null)
							err.append(ex.getMessage()).append("\n");
					}
				}
				else if (atlas_files != null && lower.endsWith("atlas.mf"))
					atlas_files.addElement(dir + fn);
			}
		}
		finally
		{
			fc.close();
		}
		// Subdirectories are visited only after every entry of the current directory, each one
		// recursively in turn.
		for (int i = 0; i < dirs.size(); i++)
			scan((String) dirs.elementAt(i), ds, err, atlas_files);
	}
}
