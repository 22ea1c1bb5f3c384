/*
 * A container element that keeps an ordered list of children and gives each added child its own
 * style and itself as parent. It draws the enabled children inside a clip rectangle, shifted by
 * its scroll offsets. Index access counts only non-null, enabled children, so the start and end
 * indices used by draw refer to that filtered order. Key presses go to every child and the results
 * are summed. Marking a child as the action component also enables it.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.util.VectorNS;

public class WmRenderObjectCollection extends WmRenderObject {
	private int mEndItem;
	private int mStartItem;
	protected WmRenderObject mActionComponent;

	public int mScrollPosX;
	public int mScrollPosY;
	
	protected VectorNS mChildren = new VectorNS();
	protected Style mStyle;
	private static WmRenderObject mDummyObject = new WmRenderObject() {public void draw(int x, int y, Graphics g) throws Exception {} public int keyAction(int keyCode) { return 0; }};
	private static int mH;
	private static int mW;
		
	/**
	 * Screen height and width go into static fields shared by all collections, and each new
	 * collection overwrites them. draw uses the height to keep the clip above the screen bottom.
	 */
	public WmRenderObjectCollection() {
		mH = GuiMaster.getInstance().getHeight();
		mW = GuiMaster.getInstance().getWidth();
	}
	
	protected void setStartItem(int index) {
		if (index < 0) {
			mStartItem = 0;
		} else {
			mStartItem = index;
		}
	}
	
	/**
	 * Clamps to the last child index: with 5 children, index 9 becomes 4. An empty list gives -1.
	 */
	protected void setEndItem(int index) {
		int s = mChildren.size() - 1;
		if (index >= s) {
			mEndItem = s;
		} else {
			mEndItem = index;
		}
	}
	
	public int size() {
		Object[] children = mChildren.getAllElements();
		int size = 0;
		for (int i = 0, s = mChildren.size(); i < s; i++) {
			WmRenderObject obj = (WmRenderObject) children[i];
			if (obj != null && obj.isEnabled()) size++;
		}
		return size;
	}

	public WmRenderObject getChild(int item_nr) {
		Object[] children = mChildren.getAllElements();
		int nr = 0;
		for (int i = 0, s = mChildren.size(); i < s; i++) {
			WmRenderObject object = (WmRenderObject) children[i];
			if (object != null && object.isEnabled()) {
				if (item_nr == nr++){
					return object;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches by toString() over all children, enabled or not. When nothing matches it returns a
	 * shared element that draws nothing and returns 0 for keys, never null.
	 */
	public WmRenderObject getChild(String item) {
		for (int i = 0, s = mChildren.size(); i < s; i++) {
			WmRenderObject object = (WmRenderObject) mChildren.elementAt(i);
			if (object != null && object.toString().equals(item)){
				return object;
			}
		}
		return mDummyObject;
	}

	public void setStyle(Style s) {
		mStyle = s;
	}
	
	public Style getStyle() {
		return mStyle;
	}
	
	public void add(WmRenderObject child) {
		add(child, false);
	}
	
	/**
	 * Removing the child first keeps it from being listed twice, so adding it again moves it to
	 * the front or the end.
	 */
	public void add(WmRenderObject child, boolean top) {
		mChildren.removeElement(child);
		if (top) {
			mChildren.insertElementAt(child, 0);
		} else {
			mChildren.addElement(child);
		}
		child.mParent = this;
		child.setStyle(mStyle);
	}

	public void removeAll() {
		mChildren.removeAllElements();
	}
	
	public boolean remove(Object o) {
		return mChildren.removeElement(o);
	}
	
	public boolean contains(Object o) {
		return mChildren.contains(o);
	}

	public void draw(int x, int y, Graphics g) throws Exception {
		mLastDrawX = x;
		mLastDrawY = y;
		if (!isEnabled()) return;
		IGraphicsEx gex = null;
		if (g instanceof IGraphicsEx) {
			gex = (IGraphicsEx)g;
		}
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_w = g.getClipWidth();
		int clip_h = g.getClipHeight();
		int new_clip_w;
		int new_clip_h;
		int h = getHeight();
		boolean clip;

		if (mWidth > 0) {
			new_clip_w = mWidth;
		} else {
			new_clip_w = clip_w;
		}
		if (h > 0) {
			new_clip_h = h;
		} else {
			new_clip_h = clip_h;
		}
		
		clip = true;
		if (gex != null) gex.saveState();
		
		if (clip) {
			y += mY;
			// Cuts the clip at the screen bottom. For example, a screen height of 320, y of 300
			// and height 40 give a clip height of 20.
			if (new_clip_h + y > mH) {
				new_clip_h = mH - y;
			}
			g.setClip(mX+x, y, new_clip_w, new_clip_h);
		}
		
		x = mX + x + mScrollPosX;
		y = y + mScrollPosY;
		
		int limit;
		
		// An end index of 0 means no end limit, so the loop runs up to the raw child count.
		// getChild returns null for indices past the enabled count, and those are skipped.
		if (mEndItem > 0) {
			limit = mEndItem+1; 
		} else {
			limit = mChildren.size();
		}

		for (int index = mStartItem; index < limit; index++) {
			WmRenderObject obj = getChild(index);
			if (obj == null) {
				continue;
			}
			if (obj.isEnabled()) {
				obj.draw(x, y, g);
			}
		}

		// With the extended graphics interface the saved state is restored; otherwise the clip
		// read at the start is set again.
		if (gex != null) {
			gex.restoreState();
		} else if (clip){
			g.setClip(clip_x, clip_y, clip_w, clip_h);
		}
	}
	
	public int keyAction(int key) {
		int ret = 0;
		if (!isEnabled()) return ret;
		for (int i = 0, s = mChildren.size(); i < s; i++) {
			ret += ((WmRenderObject)mChildren.elementAt(i)).keyAction(key);
		}
		return ret;
	}
	
	public void setActionComp (WmRenderObject c) {
		if (c != null) {
			c.setEnabled(true);
		}
		mActionComponent = c;
	}
	
	public void initIdx(int i) {
	}
	
	public WmRenderObject getActionComp() {
		return mActionComponent;
	}
	
	public void setEnabled(boolean en) {
		super.setEnabled(en);
		initIdx(-1);
	}
}
