package fendelor.map;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.apps.common.Application;
import fendelor.io.FileDB;
import fendelor.io.FileInputStream;
import fendelor.io.FileIo;
import fendelor.io.HttpConnectionEx;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.VectorNS;

/**
 * A map used to store elevation data.
 */
public class ElevationMap implements Runnable
{
	private MapDescriptor mMap;
	private MapDescriptor.Details mDetails;
	private byte[] mBuf;

	/// Erzwingt das unterbrechen des Ladevorganges
	private boolean mBreak;
	private String mMapPath;
	private String mMapName;

	private VectorNS mQueue = new VectorNS();

	public static final int TASK_ID = 18;
	int mSize;

	public ElevationMap(MapDescriptor map)
	{
		init(map);
	}

	/**
	 * Lets the implementation init the variables
	 */
	public void init(MapDescriptor map)
	{
		mMap = map;
		mDetails = mMap.getDetail();
		mMapPath = mMap.mMapPath + mDetails.mMapPath;
	}

	/** 
	 * Wrapper for getAltitude to make coding easier
	 * loads elevtion tiles from the web if needed
	 */
	public int getAltitude(Coordinate c) throws Exception
	{
		// Get the x,y Point
		int[] xy = mMap.toXyPoint(c);
		return getAltitude(xy[0], xy[1], true);
	}

	/** 
	 * Wrapper for getAltitude to make coding easier.
	 * Only loads elevtion from local file system
	 */
	public int getLocalAltitude(Coordinate c) throws Exception
	{
		// Get the x,y Point
		int[] xy = mMap.toXyPoint(c);
		return getAltitude(xy[0], xy[1], false);
	}

	/** 
	 * returns the elevation value at the given position
	 */
	public int getAltitude(int x, int y) throws Exception
	{
		return getAltitude(x, y, true);
	}

	/** 
	 * returns the elevation value at the given position
	 */
	private int getAltitude(int x, int y, boolean useNet) throws Exception
	{
		String fn = mDetails.getImageNameFromXY(mMapPath, x, y, true);

		if (!fn.equals(mMapName) || mBuf == null)
		{
			mBuf = null;
			mMapName = fn;

			int mode;

			if (useNet && Application.hasNet())
			{
				mode = 16;
			}
			else
			{
				mode = 0;
			}

			FileInputStream in = FileDB.getFile(fn, null, mode);
			if (in == null)
			{
				throw new Exception("File Not found!");
			}
			else
			{
				mBuf = in.readFully();
			}
		}

		// Depends on the map detail factor
		int w = mMap.getDetail().mTiledWidth;
		// Calculate position in byte array
		int i = (x % w);
		// Rows hold w + 1 samples of two bytes each. For example, w = 256, x = 300, y = 10 gives i
		// = 44 and pos = 44 + 257 * 10 = 2614, read from bytes 5228 and 5229.
		int pos = i + (w + 1) * (y % mMap.getDetail().mTiledHeight);
		// Return altitude
		return mBuf[pos * 2 + 0] << 8 | (mBuf[pos * 2 + 1]) & 0xff;
	}

	public void notifyTile(String[] fn)
	{
		for (int i = 0; i < fn.length; i++)
		{
			System.out.println("notifyTile" + fn[i]);
		}
	}

	@Override
	public void run()
	{
		// The local-only pass runs first, so tiles already on disk are reported before any
		// download starts.
		processItemsInQueue(true);
		processItemsInQueue(false);
	}

	/**
	 * @param dont_connect_to_net if set, missing files are skipped instead of downloaded
	 */
	private void processItemsInQueue(boolean dont_connect_to_net)
	{
		// Load Elevation map
		VectorNS queue;
		synchronized (this)
		{
			// Works on a copy so that requestTile and breakTile can change mQueue while files are
			// opened and downloaded without holding the lock.
			queue = (VectorNS) mQueue.clone();
		}
		int size = queue.size();

		for (int j = 0; j < size; j++)
		{
			if (mBreak)
			{
				// The flag is cleared when it is consumed, so a later run is not stopped by an old
				// break.
				mBreak = false;
				break;
			}
			String f = queue.elementAt(j).toString();
			FileConnection ffc = null;

			String[] fn = { f + ".npg", f + ".loc" };
			for (int i = 0; i < fn.length; i++)
			{
				try
				{
					// Zu ladende Datei
					ffc = (FileConnection) Connector.open(fn[i], Connector.READ);

					// Datei ist da
					if (FileIo.exists(fn[i], ffc))
					{
						// Datei gefunden
						continue;
					}
					else if (dont_connect_to_net)
					{
						// Kein Netz zum Laden erlaubt: Datei überspringen
						fn[i] = null;
					}
					else if (fn[i].indexOf("/navbr/net/") > 0)
					{
						int checkLength = 0;
						// ist die elevtion Map
						if (i == 0)
						{
							// A check length is passed only for the .npg file.
							checkLength = 132000;
						}
						try
						{
							byte[] data = NetContentLoader.getInstance().downloadFile(fn[i], checkLength, 0);
							if (data == null)
							{
								// The "ERROR " prefix marks failed files in the names passed to
								// notifyTile.
								fn[i] = "ERROR " + fn[i];
							}
						}
						catch (InterruptedException e)
						{
							// An interrupted download drops every queued tile and ends this run.
							synchronized (this)
							{
								mQueue.removeAllElements();
							}
							fn[i] = "ERROR " + fn[i];
							return;
						}
						catch (Exception e)
						{
							Log.logErrorNoUi("Laden fehlgeschlagen", e);
							fn[i] = "ERROR " + fn[i];
							e.printStackTrace();
						}
					}
				}
				catch (Exception e2)
				{
					break;
				}
				finally
				{
					if (ffc != null)
					{
						try
						{
							ffc.close();
						}
						catch (Exception ign)
						{
						}
						ffc = null;
					}
				}
			}

			// fn[0] is null only when the pass without net skipped a missing tile, so that tile
			// stays queued for the net pass.
			if (fn[0] != null)
			{
				// remove unless the tile was skipped for lack of net access
				synchronized (this)
				{
					mQueue.removeElement(f);
				}
				mSize--;
				notifyTile(fn);
			}
		}
	}

	public String requestTile(Coordinate c)
	{
		// Get the x,y Point
		int[] xy = mMap.toXyPoint(c);
		return requestTile(xy[0], xy[1]);
	}

	public String requestTile(int x, int y)
	{
		return requestTile(mDetails.getImageNameFromXY(mMapPath, x, y, false));
	}

	public String requestTile(String fn)
	{
		// Check if tile not yet queued
		synchronized (this)
		{
			if (!mQueue.contains(fn))
			{
				mSize++;
				mQueue.addElement(fn);
			}
		}
		// Execution is requested even when the tile was already queued.
		Executor.exec(this, TASK_ID, 0, false);
		return fn;
	}

	public String getTilePath(int x, int y)
	{
		return mDetails.getImageNameFromXY(mMapPath, x, y, false);
	}

	public boolean hasToLoad()
	{
		return !mQueue.isEmpty();
	}

	public synchronized boolean breakTile(String fn)
	{
		return mQueue.removeElement(fn);
	}

	public synchronized void breakAll()
	{
		breakAll(false);
	}

	/**
	 * @param hardbreak also interrupts running http connections
	 */
	public synchronized void breakAll(boolean hardbreak)
	{
		mQueue.removeAllElements();
		mBreak = true;
		if (hardbreak)
		{
			HttpConnectionEx.mBreak = true;
		}
	}
}
