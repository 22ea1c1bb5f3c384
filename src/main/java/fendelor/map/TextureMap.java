/*
 * Loads map tile images in the background and hands them to the caller. requestTile queues a
 * MapTile by pixel x, y and map index z and passes this runnable to Executor.exec; run then works
 * through the queue in two passes. The first pass decodes only tiles whose file already exists
 * locally, the second fetches the rest through FileDB, and each stops once MAX_TILES queued tiles
 * hold an image. The caller takes finished tiles with removeLastTile, and removing or cleaning up
 * a tile while the cap is reached restarts the loader. The queue and the tile images are guarded
 * by this object's monitor, while decoding runs outside it.
 */
package fendelor.map;

import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IImageEx;
import onyx.microedition.lcdui.ImageEx;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.io.FileDB;
import fendelor.io.FileInputStream;
import fendelor.io.FileIo;
import fendelor.io.HttpConnectionEx;
import fendelor.io.InvalidFileVersionException;
import fendelor.io.PatchInputStream;
import fendelor.io.SealDecryptStream;
import fendelor.location.Coordinate;
import fendelor.util.Executor;
import fendelor.util.ImageUtil;
import fendelor.util.Log;
import fendelor.util.VectorNS;

public class TextureMap implements Runnable {

	public static final int TASK_ID = 19;

	/**
	 * Cap on queued tiles that hold a decoded image; run stops loading once countText reaches it.
	 */
	private static final int MAX_TILES = 4;

	private MapDescriptor[] mMaps;

	private VectorNS mQueue = new VectorNS();

	/**
	 * Set by breakAll; only the second pass of run checks it, clears it and stops.
	 */
	private volatile boolean mBreak;

	/**
	 * File mode passed to FileDB.getFile: 2 when the first map is in package mode, otherwise 16.
	 */
	private int mFileMode;

	private int[] xy = new int[2];

	/**
	 * Subsampling factor for decoding tile images, chosen by init from memory, CPU speed and tile
	 * width.
	 */
	private int mTextureSamples;

	public TextureMap(MapAtlas atlas) {
		init(atlas);
	}

	public void init(MapAtlas atlas) {
		mMaps = new MapDescriptor[atlas.size()];
		if (mMaps.length > 0) {
			for (int i = 0; i < mMaps.length; i++) {
				mMaps[i] = atlas.getMapDescriptor(i);
			}
			String s = mMaps[0].mMapPath + mMaps[0].getDetail().mMapPath;
			mFileMode = mMaps[0].isPackageMode() ? 2 : 16;
		}

		int memtotal = PhoneInfo.getMemTotal();

		// A bogo-MIPS reading under 100 is replaced by the maximum frequency divided by 1000, so
		// 1200000 gives 1200.
		float bogo_mips = PhoneInfo.getCpuBogoMips();
		if (bogo_mips < 100) {
			bogo_mips = (float) (PhoneInfo.getFrequMax()) / 1000.f;
		}

		// Low memory gives factor 4; otherwise 800 or more gives 1, 300 to 799 gives 2, and slower
		// gives 4. Tiles 256 wide or less then halve any factor above 1, so 500 with 256-wide
		// tiles ends at 1.
		if (memtotal < 240000) {
			mTextureSamples = 4;
		} else if (bogo_mips >= 800f) {
			mTextureSamples = 1;
		} else if (bogo_mips >= 300f) {
			mTextureSamples = 2;
		} else {
			mTextureSamples = 4;
		}

		MapDescriptor mapdesc = mMaps.length > 0 ? mMaps[0] : null;
		int tex_size = mapdesc != null ? mapdesc.getDetail().mTiledWidth : 0;
		if (mapdesc != null && tex_size <= 256 && mTextureSamples > 1)
			mTextureSamples = mTextureSamples >> 1;
		Log.println("BOGO-MIPS:" + bogo_mips + " MEM:" + memtotal + " TEX:"
				+ tex_size + " SAMP: " + mTextureSamples);
	}

	public void notifyTile(String[] fn) {
		for (int i = 0; i < fn.length; i++) {
			System.out.println("notifyTile" + fn[i]);
		}
	}

	/**
	 * Counts queued tiles that already hold an image; every caller holds this object's monitor, so
	 * the count matches the queue.
	 */
	public int countText() {
		Object[] o = mQueue.getAllElements();
		int size = mQueue.size();
		int max = 0;
		MapTile t;
		for (int i = 0; i < size; i++) {
			t = (MapTile) o[i];
			if (t != null && t.mImg != null) {
				max++;
			}
		}
		return max;
	}

	public void run() {
		MapTile t = null;
		mBreak = false;
		int size = mQueue.size();
		int j = 0;
		try {
			int max;
			// first pass: only tiles already present locally
			while (j < size) {
				// Size and cap are re-read under the lock on each step because requestTile,
				// breakTile and removeLastTile change the queue meanwhile; the load itself runs
				// unlocked.
				synchronized (this) {
					max = countText();
					size = mQueue.size();
					if (size > j && max < MAX_TILES) {
						t = (MapTile) mQueue.elementAt(j);
					} else {
						break;
					}
				}
				if (t.mImg == null) {
					loadImage(t, true);
				}
				// A tile removed by breakTile or breakAll while it was loading is no longer
				// queued, so its fresh image is released here.
				synchronized (this) {
					if (!mQueue.contains(t)) {
						t.cleanUp();
					}
					j++;
				}
			}

			// second pass: load remaining tiles, remote included
			j = 0;
			while (j < size) {
				if (mBreak) {
					mBreak = false;
					break;
				}
				synchronized (this) {
					max = countText();
					size = mQueue.size();
					if (size > j && max < MAX_TILES) {
						t = (MapTile) mQueue.elementAt(j);
					} else {
						break;
					}
				}
				if (t.mImg == null) {
					loadImage(t, false);
				}
				synchronized (this) {
					if (!mQueue.contains(t)) {
						t.cleanUp();
					}
					j++;
				}
			}
		} catch (InterruptedException ie) {
			// An interrupt drops every queued tile; any other failure removes only the tile being
			// loaded, so it is not retried.
			breakAll();
		} catch (Exception ex) {
			synchronized (this) {
				if (t != null) {
					t = (MapTile) mQueue.removeElementObject(t);
					if (t != null)
						t.cleanUp();
				}
			}
			Log.logErrorNoUi("Laden fehlgeschlagen", ex);
		}
	}

	/**
	 * Decodes the tile image into tile.mImg and does nothing for a z outside the map array.
	 * Decoding errors are logged and leave mImg null; other errors in the read block are rethrown
	 * to run.
	 */
	private void loadImage(final MapTile tile, boolean lazyLocalLoad)
			throws Exception {
		int idx = tile.z;
		if (mMaps != null && (idx >= 0 && idx < mMaps.length)) {
			final MapDescriptor map = mMaps[idx];
			String fn;
			FileInputStream in;
			final MapDescriptor.Details details = map.getDetail();

			// Pixel position to tile column and row; the file name uses both minus one, so x 600
			// with 256-wide tiles gives column 2 and name index 1.
			int col = tile.x / details.mTiledWidth;
			int row = tile.y / details.mTiledHeight;

			fn = map.getImageName(col - 1, row - 1);

			// nicht in cache, dann lade nicht
			if (lazyLocalLoad && !FileIo.exists(fn))
				return;

			String remoteUrl = details.getImageRemoteUrl(col - 1, row - 1);
			try {
				in = FileDB.getFile(fn, remoteUrl, getDecryptStream(map),
						mFileMode, details.mMapVersion, null);
			} catch (InvalidFileVersionException ex) {
				// A version mismatch triggers a reload of the net maps UI and leaves the tile
				// without an image.
				Application.getInstance().reloadNetMapsGui(true);
				in = null;
			}

			try {
				if (in != null && !in.isEmpty()) {
					try {
						final Image img = ImageUtil.getImageSubSample(in,
								mTextureSamples);
						if (img != null) {
							ImageEx.createMipMapBitmaps(img);
							tile.mImg = img;
						}
					} catch (Exception ex) {
						Log.logErrorNoUi("load Image Error!(" + fn + ")", ex);
					}
				}
			} catch (Exception e) {
				Log.logErrorNoUi("load Image Err", e);
				throw e;
			} finally {
				if (in != null)
					in.close();
			}
		}
	}

	/**
	 * Picks the stream FileDB applies to the file: modes 1, 3 and 4 give a SealDecryptStream of
	 * that mode, 0 and 5 a PatchInputStream with the map's patch mode, and any other mode null.
	 */
	private FileInputStream getDecryptStream(MapDescriptor desc) {
		FileInputStream stream = null;
		MapDescriptor map = desc;
		MapDescriptor.Details details = desc.getDetail();
		int decrypt_mode = details.mEncryptionMode;
		switch (decrypt_mode) {
		case 1: // seal 1
			stream = new SealDecryptStream(1, details.mContentId,
					details.mContentKeyId);
			break;
		case 3:
			stream = new SealDecryptStream(3, details.mContentId,
					details.mContentKeyId);
			break;
		case 4:
			stream = new SealDecryptStream(4, details.mContentId,
					details.mContentKeyId);
			break;
		case 5:// no seal;
			stream = new PatchInputStream(map.getPatchMode());
			break;
		case 0:// no seal;
			stream = new PatchInputStream(map.getPatchMode());
			break;
		}
		return stream;
	}

	public void requestTile(Coordinate c, int z) {
		// A z at or beyond the map count is ignored.
		if (z < mMaps.length) {
			MapDescriptor map = mMaps[z];
			int[] xy = map.toXyPoint(c);
			requestTile(xy[0], xy[1], z);
		}

	}

	/**
	 * Tiles match by x, y and z only, so a repeated request is not queued twice, yet the loader is
	 * executed on every call.
	 */
	public void requestTile(int x, int y, int z) {
		MapTile m = new MapTile(x, y, z, this);
		synchronized (this) {
			if (!mQueue.contains(m)) {
				mQueue.addElement(m);
			}
		}
		Executor.exec(this, TASK_ID, 0, false, 1000);
	}

	public Coordinate toCoordinate(int x, int y, int z) {
		Coordinate coordinate = null;
		if (z < mMaps.length) {
			MapDescriptor map = mMaps[z];
			coordinate = map.toCoordinate(x, y);
		}
		return coordinate;
	}

	/**
	 * Like toCoordinate, returns null when z is at or beyond the map count.
	 */
	public int[] toPixel(float lat, float lon, int z) {
		int[] pixel = null;
		if (z < mMaps.length) {
			MapDescriptor map = mMaps[z];
			Coordinate coord = new Coordinate(lat, lon, 0.0F);
			pixel = map.toXyPoint(coord);
		}
		return pixel;
	}

	/**
	 * Stays true while finished tiles not yet taken by removeLastTile remain queued.
	 */
	public boolean hasToLoad() {
		return !mQueue.isEmpty();
	}

	/**
	 * Scans from the end for a tile with an image and removes it, restarting the loader if the cap
	 * was reached. If no tile has an image, the head tile is returned still queued with a null
	 * image, so callers must check mImg; an empty queue gives null.
	 */
	public synchronized MapTile removeLastTile() {

		MapTile t = null;
		int size = mQueue.size();
		if (size > 0) {
			for (int j = size - 1; j >= 0; j--) {
				t = (MapTile) mQueue.elementAt(j);
				if (t.mImg != null) {
					break;
				}
			}
			if (t.mImg != null) {
				if (countText() >= MAX_TILES)
					Executor.exec(this, TASK_ID, 0, false);
				mQueue.removeElement(t);
			}
			return t;
		}
		return t;
	}

	public synchronized void breakAll() {
		breakAll(false);
	}

	/**
	 * Releases every queued image and empties the queue; hardbreak also sets the HTTP connection
	 * break flag.
	 */
	public synchronized void breakAll(boolean hardbreak) {
		mBreak = true;
		int size = mQueue.size();
		MapTile t;
		for (int i = 0; i < size; i++) {
			t = (MapTile) mQueue.elementAt(i);
			if (t != null) {
				t.cleanUp();
			}
		}
		mQueue.removeAllElements();
		if (hardbreak)
			HttpConnectionEx.mBreak = true;
	}

	public synchronized void breakTile(int x, int y, int z) {
		// Probe tile without a map reference, used only to find the queued tile by its
		// coordinates.
		MapTile t = new MapTile(x, y, z);
		if (mQueue.contains(t)) {
			// Checked before removal, because the slot this removal frees lets a loader stopped at
			// the cap resume.
			boolean full = countText() >= MAX_TILES;
			t = (MapTile) mQueue.removeElementObject(t);
			if (t != null)
				t.cleanUp();
			if (full)
				Executor.exec(this, TASK_ID, 0, false);
		}
	}

	public static class MapTile {

		/**
		 * Pixel position and map index; equals compares only these three.
		 */
		int x, y, z;

		Image mImg;

		int mTextureID;

		TextureMap mMap;

		MapTile(int x, int y, int z, TextureMap m) {
			this(x, y, z);
			mMap = m;
		}

		MapTile(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public boolean equals(Object obj) {
			MapTile m = (MapTile) obj;
			return x == m.x && y == m.y && z == m.z;
		}

		public String toString() {
			return "(" + x + "," + y + "," + z + ") " + mImg;
		}

		/**
		 * Counts before releasing, so freeing an image while MAX_TILES are held restarts the
		 * loader. Locks the owning TextureMap, so the tile needs its map reference.
		 */
		public void cleanUp() {
			int max;
			try {
				synchronized (mMap) {
					max = mMap.countText();
					if (mImg != null) {
						Image oimg = mImg;
						if (oimg instanceof IImageEx) {
							((IImageEx) oimg).recycle(false);
						}
						mImg = null;
					}
					if (max >= MAX_TILES) {
						Executor.exec(mMap, TASK_ID, 0, false);
					}
				}
			} catch (Exception e) {
				Log.logErrorNoUi("cleanUp ", e);
			}
		}
	}
}
