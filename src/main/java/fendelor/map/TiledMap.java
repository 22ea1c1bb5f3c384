package fendelor.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.gui.GraphicsImage;
import fendelor.io.FileDB;
import fendelor.io.FileInputStream;
import fendelor.io.InvalidFileVersionException;
import fendelor.io.PatchInputStream;
import fendelor.io.SealDecryptStream;
import fendelor.util.ImageUtil;
import fendelor.util.Log;

/**
 * The tile cache of the 2D map. Map tiles are composed into block images that are at least as
 * large as the view, so a view is always covered by at most four blocks, one per quadrant
 * (TiledView anchors). In blocking mode getViews loads missing tiles at once; otherwise a worker
 * thread loads them and the listener is told after each tile.
 */
public class TiledMap implements Runnable
{
	private static final int MAX_BLOCKS = 6;

	private static final int BG_COLOR = 0xE0E0E0;

	/** map size */
	public int mWidth, mHeight;

	public int mViewWidth, mViewHeight;

	/** tile size */
	public int mImageWidth, mImageHeight;

	public boolean mNonBlocking;

	/** 0: quadrant views drawn with drawRegion */
	public int mSize = 0;

	private MapDescriptor mDesc;

	private boolean mBuffering;

	private TileListener mListener;

	/** cached blocks, most recently used last */
	private Vector mBlocks = new Vector();

	/** tiles waiting for the worker: {Block, Integer col, Integer row} */
	private Vector mQueue = new Vector();

	private Thread mWorker;

	private boolean mLoading;

	private int mFileMode;

	private static class Block
	{
		int mCol, mRow;
		int mWidth, mHeight;
		Image mImage;
		int mMissing;
	}

	public TiledMap(int view_width, int view_height, boolean buffering, boolean non_blocking, MapDescriptor desc)
	{
		mViewWidth = view_width;
		mViewHeight = view_height;
		initMap(buffering, non_blocking, desc);
	}

	public synchronized void initMap(boolean buffering, boolean non_blocking, MapDescriptor desc)
	{
		finalizes();
		mDesc = desc;
		mBuffering = buffering;
		mNonBlocking = non_blocking;
		MapDescriptor.Details d = desc.getDetail();
		mWidth = desc.mMapWidth;
		mHeight = desc.mMapHeight;
		mImageWidth = d.mTiledWidth;
		mImageHeight = d.mTiledHeight;
		mFileMode = desc.isPackageMode() ? 2 : 16;
	}

	public void setTiledListener(TileListener listener)
	{
		mListener = listener;
	}

	/**
	 * A map without tile columns and rows is one image.
	 */
	public boolean isSingle()
	{
		return !mBuffering;
	}

	/**
	 * @return the previous blocking mode
	 */
	public boolean setBlockingMode(boolean blocking)
	{
		boolean old = !mNonBlocking;
		mNonBlocking = !blocking && mBuffering;
		return old;
	}

	private int blockWidth()
	{
		return mImageWidth * ((mViewWidth + mImageWidth - 1) / mImageWidth);
	}

	private int blockHeight()
	{
		return mImageHeight * ((mViewHeight + mImageHeight - 1) / mImageHeight);
	}

	/**
	 * True while tiles wait for the worker.
	 */
	public synchronized boolean hasToLoad()
	{
		return !mQueue.isEmpty() || mLoading;
	}

	/**
	 * True when a view at x/y needs a block that is not loaded completely.
	 */
	public synchronized boolean hasToLoad(int x, int y, boolean load)
	{
		int bw = blockWidth(), bh = blockHeight();
		int c0 = Math.floorDiv(x, bw), c1 = Math.floorDiv(x + mViewWidth - 1, bw);
		int r0 = Math.floorDiv(y, bh), r1 = Math.floorDiv(y + mViewHeight - 1, bh);
		for (int c = c0; c <= c1; c++)
			for (int r = r0; r <= r1; r++)
			{
				Block b = findBlock(c, r);
				if (b == null || b.mMissing > 0)
					return true;
			}
		return false;
	}

	public synchronized boolean isLoading()
	{
		return mLoading || !mQueue.isEmpty();
	}

	/**
	 * The views covering mViewWidth x mViewHeight from map pixel x/y, positioned from 0/0.
	 */
	public TiledView[] getViews(int x, int y, TiledView[] reuse) throws Exception
	{
		int bw = blockWidth(), bh = blockHeight();
		int c0 = Math.floorDiv(x, bw), c1 = Math.floorDiv(x + mViewWidth - 1, bw);
		int r0 = Math.floorDiv(y, bh), r1 = Math.floorDiv(y + mViewHeight - 1, bh);
		int count = (c1 - c0 + 1) * (r1 - r0 + 1);
		TiledView[] views = reuse != null && reuse.length == count ? reuse : new TiledView[count];
		int i = 0;
		for (int r = r0; r <= r1; r++)
		{
			for (int c = c0; c <= c1; c++)
			{
				Block b = getBlock(c, r);
				TiledView v = views[i] != null ? views[i] : new TiledView();
				views[i++] = v;
				v.mImage = b.mImage;
				v.mCol = c;
				v.mRow = r;
				v.mAnchor = (c == c0 ? 0 : 1) + (r == r0 ? 0 : 2);
				v.mX = c == c0 ? x - c * bw : 0;
				v.mY = r == r0 ? y - r * bh : 0;
				v.mWidth = (c == c1 ? x + mViewWidth - c * bw : bw) - v.mX;
				v.mHeight = (r == r1 ? y + mViewHeight - r * bh : bh) - v.mY;
				v.mXPosition = c == c0 ? 0 : c * bw - x;
				v.mYPosition = r == r0 ? 0 : r * bh - y;
			}
		}
		if (!mNonBlocking)
			waitForAll();
		return views;
	}

	private Block findBlock(int col, int row)
	{
		for (int i = 0; i < mBlocks.size(); i++)
		{
			Block b = (Block) mBlocks.elementAt(i);
			if (b.mCol == col && b.mRow == row)
				return b;
		}
		return null;
	}

	/**
	 * The cached block, or a new one whose tiles are queued; the least recently used block
	 * gives its image.
	 */
	private synchronized Block getBlock(int col, int row)
	{
		int bw = blockWidth(), bh = blockHeight();
		Block b = findBlock(col, row);
		if (b != null && b.mWidth == bw && b.mHeight == bh)
		{
			mBlocks.removeElement(b);
			mBlocks.addElement(b);
			return b;
		}
		if (b != null)
			removeBlock(b);
		Image img = null;
		if (mBlocks.size() >= MAX_BLOCKS)
		{
			Block old = (Block) mBlocks.elementAt(0);
			removeBlock(old);
			if (old.mWidth == bw && old.mHeight == bh)
				img = old.mImage;
		}
		if (img == null)
			img = GraphicsImage.createImage(bw, bh, false);
		b = new Block();
		b.mCol = col;
		b.mRow = row;
		b.mWidth = bw;
		b.mHeight = bh;
		b.mImage = img;
		Graphics g = img.getGraphics();
		g.setColor(BG_COLOR);
		g.fillRect(0, 0, bw, bh);
		int tc = bw / mImageWidth, tr = bh / mImageHeight;
		for (int c = col * tc; c < (col + 1) * tc; c++)
			for (int r = row * tr; r < (row + 1) * tr; r++)
				if (c >= 0 && r >= 0 && c * mImageWidth < mWidth && r * mImageHeight < mHeight)
				{
					mQueue.addElement(new Object[] { b, Integer.valueOf(c), Integer.valueOf(r) });
					b.mMissing++;
				}
		mBlocks.addElement(b);
		if (!mQueue.isEmpty() && mNonBlocking && mWorker == null)
		{
			mWorker = new Thread(this, "TiledMap");
			mWorker.start();
		}
		return b;
	}

	private void removeBlock(Block b)
	{
		mBlocks.removeElement(b);
		for (int i = mQueue.size() - 1; i >= 0; i--)
			if (((Object[]) mQueue.elementAt(i))[0] == b)
				mQueue.removeElementAt(i);
	}

	/**
	 * Loads the next queued tile into its block; false when the queue is empty.
	 */
	private boolean loadNext()
	{
		Object[] task;
		synchronized (this)
		{
			if (mQueue.isEmpty())
				return false;
			task = (Object[]) mQueue.elementAt(0);
			mQueue.removeElementAt(0);
			mLoading = true;
		}
		Block b = (Block) task[0];
		int col = ((Integer) task[1]).intValue();
		int row = ((Integer) task[2]).intValue();
		Image tile = null;
		try
		{
			tile = loadTile(col, row);
		}
		catch (Exception ex)
		{
			Log.logErrorNoUi("Kachel laden " + col + "/" + row, ex);
		}
		synchronized (this)
		{
			if (tile != null)
			{
				if (mBlocks.contains(b))
				{
					int tc = b.mWidth / mImageWidth, tr = b.mHeight / mImageHeight;
					b.mImage.getGraphics().drawImage(tile, (col - b.mCol * tc) * mImageWidth,
							(row - b.mRow * tr) * mImageHeight, Graphics.TOP | Graphics.LEFT);
				}
				tile.recycle();
			}
			b.mMissing--;
			mLoading = false;
		}
		return true;
	}

	private Image loadTile(int col, int row) throws Exception
	{
		MapDescriptor.Details d = mDesc.getDetail();
		FileInputStream in;
		try
		{
			in = FileDB.getFile(mDesc.getImageName(col, row), d.getImageRemoteUrl(col, row), getDecryptStream(),
					mFileMode, d.mMapVersion, null);
		}
		catch (InvalidFileVersionException ex)
		{
			Application.getInstance().reloadNetMapsGui(true);
			return null;
		}
		if (in == null || in.isEmpty())
		{
			if (in != null)
				in.close();
			return null;
		}
		return ImageUtil.getImage(in);
	}

	/**
	 * As in TextureMap: modes 1, 3 and 4 decrypt, 0 and 5 patch the header.
	 */
	private FileInputStream getDecryptStream()
	{
		MapDescriptor.Details d = mDesc.getDetail();
		switch (d.mEncryptionMode)
		{
			case 1:
			case 3:
			case 4:
				return new SealDecryptStream(d.mEncryptionMode, d.mContentId, d.mContentKeyId);
			case 0:
			case 5:
				return new PatchInputStream(mDesc.getPatchMode());
		}
		return null;
	}

	public void run()
	{
		while (true)
		{
			boolean loaded = loadNext();
			synchronized (this)
			{
				if (!loaded)
				{
					mWorker = null;
					notifyAll();
					return;
				}
			}
			if (mListener != null)
				mListener.notifyTiled();
		}
	}

	/**
	 * Loads every queued tile (blocking mode) or waits for the worker to finish.
	 */
	public void waitForAll()
	{
		if (!mNonBlocking)
		{
			while (loadNext())
				;
			return;
		}
		synchronized (this)
		{
			while (mWorker != null)
			{
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	/**
	 * Drops every block and pending tile.
	 */
	public synchronized void finalizes()
	{
		mQueue.removeAllElements();
		mBlocks.removeAllElements();
	}
}
