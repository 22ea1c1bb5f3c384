/*
 * Draws a translucent header panel over the map canvas. The panel has up to two text slots, a
 * satellite-quality or recording icon, an optional coordinate readout and, on pointer devices, a
 * row of overlay buttons. Callers push text through the setText overloads, which formatLines turns
 * into per-slot line arrays, fonts and pixel heights; draw reads those arrays later under the same
 * object lock. GPS updates arrive through stateUpdated, which sets the level and location that
 * drawLevel and the empty-slot fallback render. A boolean preference, registered in the
 * constructor with this object as listener, decides whether the current coordinate is shown when
 * slot 0 is empty.
 */
package fendelor.map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.IinfoPane;
import fendelor.gui.Component;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.gui.ICanvasLayer;
import fendelor.gui.TransparentRectangle;
import fendelor.gui.WmMenuList;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.util.Format;
import fendelor.util.IPropertyListener;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringTokenizer;

public class InfoPane implements Component,IinfoPane,IPropertyListener {
	public static final int MAX_LINES = 16;
	public static final String PROPERTY_POSITION_ON_TOP = "pos_on_top";
	private static final String map_level="map_level.png";
	private static final String sat_level_0="sat_level_0.png";
	private static final String sat_level_0_rec="sat_level_0_rec.png";
	private static final String sat_level_1="sat_level_1.png";
	private static final String sat_level_1_rec="sat_level_1_rec.png";
	private static final String sat_level_2="sat_level_2.png";
	private static final String sat_level_2_rec="sat_level_2_rec.png";
	private static final String sat_level_3="sat_level_3.png";
	private static final String sat_level_3_rec="sat_level_3_rec.png";
	private static final String sat_level_4="sat_level_4.png";
	private static final String sat_level_4_rec="sat_level_4_rec.png";

	public static final Font FONT_SMALL=GuiMaster.FONT_SMALL;
	public static final Font FONT_MEDIUM=GuiMaster.FONT_MEDIUM;
	public static final Font FONT_LARGE=GuiMaster.FONT_LARGE;
	
	protected int mX;
	protected int mY;
	private int mWidth;
	private int mHeight;
	/**
	 * Width of an 'o' in each font serves as an average character width for estimating how many
	 * characters fit across the pane.
	 */
	private int mWS=FONT_SMALL.charWidth('o');
	private int mWM=FONT_MEDIUM.charWidth('o');
	
	
    private boolean mEnabled;
    
    private TransparentRectangle mPanel=new TransparentRectangle(false, GuiMaster.ALPHA_SUPPORT);
    private int mSlotNr;
    private String mTxt;
    /**
     * Reused one-element array for short slot 0 text, so repeated one-line updates of slot 0 do
     * not allocate.
     */
    private String[] mFirstLine=new String[1];
    private boolean mPressed;

	private WmMenuList mOverlayButtons=null;
	/**
	 * Slot number locked by a negative slot argument to setText, or 0 for no lock; while set,
	 * positive updates to that slot return early.
	 */
	private int mChangeable;
	private boolean mHasButton;

	/**
	 * Wrapped lines per slot; null means the slot is empty, and a non-null array may end in null
	 * entries, which draw treats as the end of the text.
	 */
	private String[][] mSlotLines=new String[2][];
	private Font[] mSlotLinesFont=new Font[]{FONT_MEDIUM,FONT_MEDIUM};
	/**
	 * Pixel height of each slot's text; formatLines keeps slot 0 at least as tall as the level
	 * icon.
	 */
	private int[] mSlotHeight=new int[2];
	private ICanvasLayer mParent;
	private int mStrMaxLenS;
	private int mStrMaxLenM;
	private Coordinate mCoordinate;
	private ILocation mLocation;
	private boolean mSatellite;
	private int mLevel;
	private int mIconHeight;
	private Image mHotIcon;
	protected int mXOff;
	protected int mYOff;
	private boolean mPosInfo;
	private boolean mRecording;
	private boolean mNetPosition;
	
	public InfoPane(ICanvasLayer parent) {
		initSize(parent.getWidth(), parent.getHeight());
		mParent=parent;
		// Characters per line by font, e.g. width 240 with a 6-pixel 'o' gives 40.
		mStrMaxLenS=mWidth/mWS;
		mStrMaxLenM=mWidth/mWM;
		// -1 selects the map icon in drawLevel until a location state arrives.
		mLevel=-1;
		mIconHeight=Icons.getIcon(map_level).getHeight();
		mHotIcon=Icons.getIcon("hot_menu.png");
		mSlotHeight[0]=mIconHeight;
		try {
			PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_POSITION_ON_TOP, "false", new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "Positionsinfo in Kopfzeile", "Dadurch kannst du die akutelle Position in der Informations-Zeile anzeigen lassen.", PropertyTypeInfo.NoValidator,this));
			// Loads the stored value into mPosInfo now rather than waiting for a change
			// notification.
			propertyChanged(PROPERTY_POSITION_ON_TOP);
		} catch (Exception e) {
			Log.logError("InfoPane init err", e);
		}
		// Overlay buttons exist only with pointer input; every button method checks for null.
		if(GuiMaster.getInstance().mLayerCanvas.hasPointerEvents()) {
			mOverlayButtons=new WmMenuList();
			mOverlayButtons.mNoSelectedItem=true;
		}
		mPanel.setColor(0xc0e0e0e0);
	}
	public void setEnabled(boolean en) {
		mEnabled=en;
		mTxt=null;//<= forces a reformat on the next setText
	}
	public boolean isEnabled() {
		return mEnabled;
	}
	public void update() {}
	public void initSize(int width,int height) {
		mHeight=height;
		mWidth=width;
	}
	@Override
	public void propertyChanged(String name) throws Exception {
		mPosInfo=PropertyManagerMe.getInstance().getPropertyBool(PROPERTY_POSITION_ON_TOP);
	}
	public boolean useMapAnchor() {
		return false;
	}
	public void setText(String txt) {
		setText(txt, 0);
	}
	public void setText(String txt,int slot_nr) {
		setText(txt, slot_nr, true);
	}
	public void setText(String txt,int slot_nr,boolean trySingleLine) {
		// Work is skipped only when both the slot and the same String object repeat; the
		// comparison is by reference, so an equal but distinct String is reformatted.
		if(slot_nr!=mSlotNr || txt!=mTxt) {
			mSlotNr=slot_nr;
			mTxt=txt;
			// a negative slot number locks that slot against plain updates
			if(slot_nr<0) {
				// Example: setText("x",-1) locks slot 1; a later setText("y",1) stores mSlotNr and
				// mTxt but returns before formatting, until setText(null,-1) clears the lock.
				slot_nr=-slot_nr;
				if(txt==null || txt=="")
					mChangeable=0;
				else
					mChangeable=slot_nr;
			} else if(mChangeable!=0 && mChangeable==slot_nr)
				return;
			// Slot wraps into the two entries, e.g. 3 becomes 1, while the lock check above uses
			// the unwrapped number.
			slot_nr=slot_nr %(mSlotLines.length);
			try {
				// This one text object empties the slot instead of being formatted.
				if("ape@map 1.3.0"==txt)
					mSlotLines[slot_nr]=null;
				else
					formatLines(txt, slot_nr, trySingleLine);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Repaint is requested even when formatting threw.
			mParent.repaint();
		}
	}
	public boolean hasText(int slot_nr) {
		// Indexes the array directly, so slot_nr must be 0 or 1 here, unlike setText.
		return mSlotLines[slot_nr]!=null;
	}
	public String[] getText(int slot_nr) {
		return mSlotLines[slot_nr];
	}
	public void setText(Object txtObj,Format format) {
		if(format!=null)
			setText(txtObj, format, 0);
	}
	public void setText(Object txtObj,Format format,int slot_nr) {
		if(format!=null)
			setText(format.parseObject(txtObj), slot_nr);
		// Repaints even when format is null or the text was unchanged.
		mParent.repaint();
	}
	public int[] setLocation(Coordinate point) {
		this.mCoordinate=point;
		return null;
	}
	/**
	 * Without pointer support no button is created, null is returned and only a repaint happens.
	 */
	public Object addButton(String text,String iconName,IMenuCallback callback,Object context) {
		Object o=null;
		if(mOverlayButtons!=null) {
			o=mOverlayButtons.addMenuItem(text, iconName, callback, context);
			mOverlayButtons.doItemAutoSize();
			mHasButton=true;
		} else {
			mParent.repaint();
		}
		return o;
	}
	public boolean removeButton(Object item) {
		boolean r=false;
		if(mOverlayButtons!=null) {
			int n=mOverlayButtons.size();
			mOverlayButtons.removeMenuItem(item);
			// True only when the removal actually shrank the list.
			r=mOverlayButtons.size()<n;
			mHasButton=mOverlayButtons.size()>0;
		} else
			mHasButton=false;
		mParent.repaint();
		return r;
	}
	public boolean removeAllButtons() {
		if(mOverlayButtons!=null) {
			mOverlayButtons.removeAll();
		}
		mHasButton=false;
		mParent.repaint();
		return true;
	}
	public ILocation getSatelliteLocation() {
		return mLocation;
	}
	public void setSatelliteEnabled(boolean en) {
		mSatellite=en;
		if(en) {
			LocationProvider.fireLocation();
		}
	}
	public boolean isSatelliteEnabled() {
		return mSatellite;
	}
	public void setRecordingEnabled(boolean en) {
		mRecording=en;
	}
	public boolean contains(int x,int y) {
		int h=mSlotHeight[0];
		// Hit area is a square at the top-left, 1.5 times slot 0's height: height 20 accepts 0..30
		// on both axes, covering the level icon.
		h+=h/2;
		return x>=0 && x<=h && y>=0 && y<=h;
	}
	public boolean stateUpdated(int state,ILocation gps_information) {
		boolean ret=true;
		// Missing info or any state other than 1 drops the location; a stopped state shows the map
		// icon (-1), otherwise the searching text (0).
		if(gps_information==null || state!=1) {
			mLocation=null;
			mLevel=LocationProvider.isStoppedState(state)?-1:0;
		} else {
			Coordinate c=gps_information.getLocation();
			if(c.isValid()) {
				// When mNetPosition is set, the quality is treated as 0.
				int l=mNetPosition?0:gps_information.getQualityLevel();
				// Returns false only for a valid fix whose level did not change.
				if(mLevel==l)
					ret=false;
				mLevel=l;
				// The location is exposed only for quality levels above 0.
				mLocation=mLevel>0?gps_information:null;
				// The coordinate follows GPS only in satellite mode; otherwise it keeps what
				// setLocation stored.
				if(mSatellite)
					mCoordinate=c;
			} else {
				mLocation=null;
				mLevel=LocationProvider.isStoppedState(state)?-1:0;
			}
		}
		return ret;
	}
	public void drawLevel(Graphics g,int l) {
		// With satellite mode off, the map icon is always drawn.
		if(!mSatellite)
			l=-1;
		Image img=null;
		// Recording selects the _rec icon variants; any level that is 0 or at least 5 uses the
		// level-0 icon.
		if(mRecording) {
			if(l>=0) {
				switch(l) {
				case 1:
					img=Icons.getIcon(sat_level_1_rec);
					break;
				case 2:
					img=Icons.getIcon(sat_level_2_rec);
					break;
				case 3:
					img=Icons.getIcon(sat_level_3_rec);
					break;
				case 4:
					img=Icons.getIcon(sat_level_4_rec);
					break;
				default:
					img=Icons.getIcon(sat_level_0_rec);
					break;
				}
			} else {
				img=Icons.getIcon(map_level);
			}
		} else {
			if(l>=0) {
				switch(l) {
				case 1:
					img=Icons.getIcon(sat_level_1);
					break;
				case 2:
					img=Icons.getIcon(sat_level_2);
					break;
				case 3:
					img=Icons.getIcon(sat_level_3);
					break;
				case 4:
					img=Icons.getIcon(sat_level_4);
					break;
				default:
					img=Icons.getIcon(sat_level_0);
					break;
				}
			} else {
				img=Icons.getIcon(map_level);
			}
		}
		if(img!=null) {
			// Vertical centre matches the one draw uses for the hot icon: slot height 20 gives y
			// 14.
			int hi=mSlotHeight[0]/2+4;
			g.drawImage(img, 3, hi, Graphics.VCENTER|Graphics.LEFT);
		}
	}
	/**
	 * Checks only that the canvas and application singletons exist.
	 */
	private boolean isMapCanvasActive() {
		return GuiMaster.This!=null && 
			GuiMaster.This.mLayerCanvas!=null && 
			Application.getInstance()!=null;
	}
	/**
	 * Synchronized with formatLines so the slot arrays are never read halfway through a rebuild.
	 */
	synchronized public boolean draw(Graphics g) throws Exception {
		String str=mSlotLines[0]==null?null:mSlotLines[0][0];
		int h=mSlotHeight[0];
		int hi=h/2+4;
		// With slot 1 empty, a single-row layout shows only the first line of slot 0.
		if(mSlotLines[1]==null) {
			mPanel.draw(g,3, 3, mWidth-6, h+3);
			Font f=mSlotLinesFont[0];
			g.setColor(GuiMaster.MENU_COLOR);
			g.setFont(f);
			if(str!=null) {
				g.drawString(str, mWidth/2, 7, Graphics.HCENTER|Graphics.TOP);
			} else {
				if(mPosInfo && mCoordinate!=null) {
					g.setFont(FONT_SMALL);
					if(GuiMaster.TOUCH_SUPPORT)
						g.drawString(mCoordinate.toStringWithAlt(), mWidth/2, 7, Graphics.HCENTER|Graphics.TOP);
					else
						g.drawString(mCoordinate.toStringWithAlt(), mWidth-4, 7, Graphics.RIGHT|Graphics.TOP);
				} else if(mLevel==0) {
					g.drawString("Suche nach Satelliten...", mWidth/2, 7, Graphics.HCENTER|Graphics.TOP);
				} else {
					g.drawImage(Icons.getIcon("apemap.png"), mWidth/2, hi, Graphics.HCENTER|Graphics.VCENTER);
				}
			}
			// Button row starts below the hot icon: an icon of height 24 gives 25, then 32 after
			// the +7 below.
			h=mHotIcon.getHeight()+1;
			drawLevel(g,mLevel);
		} else {
			h=0;
			int i=0;
			// Panel height is the sum of both slot heights.
			for(;i<mSlotLines.length;i++)
				h+=mSlotHeight[i];
			// Slot 1 gets a double rounded frame only when its first line exists; the extra 2
			// pixels of panel height and the +4 later make room for it.
			if(mSlotLines[1]!=null && mSlotLines[1][0]!=null) {
				mPanel.draw(g,3, 3, mWidth-6, h+5);
				g.setColor(GuiMaster.MENU_COLOR_BRIGHT);
				g.drawRoundRect(3, mSlotHeight[0]+6, mWidth-7, mSlotHeight[1]+4, 9, 9);
				g.setColor(GuiMaster.MENU_COLOR);
				g.drawRoundRect(4, mSlotHeight[0]+7, mWidth-9, mSlotHeight[1]+2, 7, 7);
			} else {
				mPanel.draw(g,3, 3, mWidth-6, h+3);
			}
			h=0;
			for(i=0;i<mSlotLines.length;i++) {
				if(mSlotLines[i]!=null) {
					for(int j=0;j<mSlotLines[i].length;j++) {
						str=mSlotLines[i][j];
						// Arrays are sized by estimate, so the first null entry ends the slot.
						if(str==null)
							break;
						Font f=mSlotLinesFont[i];
						g.setColor(GuiMaster.MENU_COLOR);
						g.setFont(f);
						// Slot 0 lines are centred and each advances by the whole slot height,
						// while slot 1 lines advance by font height.
						if(i==0) {
							if(str!=null)
								g.drawString(str.trim(), mWidth/2, 7+h, Graphics.HCENTER|Graphics.TOP);
							h+=mSlotHeight[i];
						} else {
							g.drawString(str.trim(), 7, 7+h, Graphics.LEFT|Graphics.TOP);
							h+=f.getHeight();
						}
					}
				} else {
					// An empty slot 0 falls back to the coordinate, the searching text or the
					// logo, in that order.
					if(i==0) {
						if(mPosInfo && mCoordinate!=null) {
							g.setFont(FONT_SMALL);
							if(GuiMaster.TOUCH_SUPPORT)
								g.drawString(mCoordinate.toStringWithAlt(), mWidth/2, 7, Graphics.HCENTER|Graphics.TOP);
							else
								g.drawString(mCoordinate.toStringWithAlt(), mWidth-4, 7, Graphics.RIGHT|Graphics.TOP);
						} else if(mLevel==0) {
							g.setFont(mSlotLinesFont[0]);
							g.drawString("Suche nach Satelliten...", mWidth/2, 7, Graphics.HCENTER|Graphics.TOP);
						} else {
							g.drawImage(Icons.getIcon("apemap.png"), mWidth/2, hi, Graphics.HCENTER|Graphics.VCENTER);
						}
						h+=mSlotHeight[i];
					}
				}
			}
			drawLevel(g,mLevel);
			h+=4;
		}
		h+=7;
		int posy=h;
		if(GuiMaster.TOUCH_SUPPORT)
			g.drawImage(mHotIcon, mWidth-6, hi, Graphics.RIGHT|Graphics.VCENTER);
		if(mHasButton && mOverlayButtons!=null && isMapCanvasActive()) {
			// Button border is about 2% of the longer side, e.g. 320x240 gives 6, so buttons start
			// at x 6 and y posy+6.
			int i=mWidth>mHeight?mWidth/50:mHeight/50;
			mOverlayButtons.setBorder(i);
			mOverlayButtons.draw(i,posy+i,g);
		}
		return true;
	}
	public int keyAction(int key,int key_code) {
		return 0;
	}
	public String getTxt() {
		return null;
	}

	synchronized private void formatLines(String txt,int slot_nr,boolean trySingleLine) {
		if(txt!=null) {
			int len=txt.length();
			// The one-line path is taken only when trySingleLine is set and the text is shorter
			// than the small-font character limit.
			if(trySingleLine?len<mStrMaxLenS:false) {
				String[] l=slot_nr==0?mFirstLine:new String[1];
				l[0]=txt.replace('_', ' ');
				mSlotLines[slot_nr]=l;
				if(len <= mStrMaxLenM) {
					// Slot 0 keeps the small font if it already has it; otherwise the medium font
					// is used.
					if(!(slot_nr==0 && mSlotLinesFont[slot_nr]==FONT_SMALL)) {
						mSlotLinesFont[slot_nr]=FONT_MEDIUM;
					}
					mSlotHeight[slot_nr]=mSlotLinesFont[slot_nr].getHeight();
				} else
				if(len <= mStrMaxLenS) {
					mSlotLinesFont[slot_nr]=FONT_SMALL;
					mSlotHeight[slot_nr]=FONT_SMALL.getHeight();
				} else {
					mSlotLines[slot_nr]=null;
					mSlotHeight[slot_nr]=0;
				}
				return;
			}

			int i=0,h;
			// More than six medium lines' worth switches to the small font, e.g. 30 characters per
			// line and length 210 gives 7.
			if(len/mStrMaxLenM>6) {
				mSlotLinesFont[slot_nr]=FONT_SMALL;
				mSlotLines[slot_nr]=new String[len/mStrMaxLenS+1];
				h=FONT_SMALL.getHeight();
			} else {
				mSlotLinesFont[slot_nr]=FONT_MEDIUM;
				mSlotLines[slot_nr]=new String[len/mStrMaxLenM+1];
				h=FONT_MEDIUM.getHeight();
			}
			// Delimiters are returned as tokens so spaces, hyphens, commas and newlines stay in
			// the text; breaks depend only on pixel width.
			StringTokenizer st=new StringTokenizer(txt.trim()," -,\n",true);
			StringBuffer line=new StringBuffer();
			mSlotHeight[slot_nr]=0;
			len=0;
			int l;
			String token;
			// Leaves 8 pixels of margin on each side.
			int max=mWidth-8-8;
			while(st.hasMoreTokens()){
				token=st.nextToken();
				l=mSlotLinesFont[slot_nr].stringWidth(token);
				len+=l ;
				// The token that overflows starts the next line, and its width seeds the new
				// running length.
				if(len>max){							
					mSlotLines[slot_nr][i]=line.toString().replace('_',' ');
					mSlotHeight[slot_nr]+=h;
					line=new StringBuffer();
					len=l;
					i++;
					if(i>=mSlotLines[slot_nr].length) {
						// Doubles the estimated line array when the wrap outgrows it.
						String[] grown=new String[i*2];
						System.arraycopy(mSlotLines[slot_nr], 0, grown, 0, i);
						mSlotLines[slot_nr]=grown;
					}
				}
				line.append(token);
			}
			if(line.length()>0) {
				mSlotLines[slot_nr][i]=line.toString().replace('_',' ');
				mSlotHeight[slot_nr]+=h;
			}
		} else {
			mSlotLines[slot_nr]=null;
			mSlotHeight[slot_nr]=0;
		}
		// Slot 0 never gets shorter than the level icon, even when it is cleared.
		if(mIconHeight>mSlotHeight[0])
			mSlotHeight[0]=mIconHeight;
	}
	public String toString() {
		return "infoPane";
	}
	/**
	 * Four-coordinate pointer callbacks are ignored.
	 */
	public void pointerPressed(int x1, int y1, int x2, int y2) {
	}
	public void pointerReleased(int x1, int y1, int x2, int y2) {
	}
	public void pointerDragged(int x1, int y1, int x2, int y2) {
	}
	public boolean pointerPressed(int x, int y) {
		if(mHasButton && isMapCanvasActive() && mOverlayButtons!=null) {
			// A press is passed to the buttons' release handler, so a button acts as soon as it is
			// touched.
			mPressed=mOverlayButtons.pointerReleased(x, y);
			if(mPressed)
				GraphicsEx.click();
		} else
			mPressed=false;
		return mPressed;
	}
	public boolean pointerReleased(int x, int y) {
		mPressed = false;
		return mPressed;
	}
	public boolean pointerDragged(int x, int y) {
		// A drag is consumed only while a press that hit a button is in effect.
		return mPressed;
	}
}
