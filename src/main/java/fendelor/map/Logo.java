/*
 * Shows a centred logo image with a caption and a version line on a filled background, or, once an
 * animation is set, hands drawing to the nested ScaleAnimation. That animation paints a grid or
 * background image and draws an image scaled about the centre. Its scale either steps toward a
 * target over five frames or follows a two-finger pinch. On pinch release it snaps to the nearest
 * entry of a scale list and writes the matching index back to mMapIdx. The Logo's width, height,
 * pre-scale, enabled flag and callback are read directly by the animation.
 */
package fendelor.map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.Animation;
import fendelor.gui.Component;
import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.MathUtil;

public class Logo implements Component{
	private boolean mEnabled;
	
	private String mImageName;
	private String mTxt;
	private Image mImage;
	
	private int mWidth;
	private int	mHeight;
	public ScaleAnimation mAnimation;
	public boolean mHasAnimation;
	private boolean mUseMapInfo;
	private Runnable mCallBack;
	
	public float mPreScale = 1f;
	public int mMapIdx;
	
	private int mBgColor = 0x00FFFFFF;
	private String mImageDefaultName;
	private boolean mLargeFont=true;
	
	private int mDiv;
	
	/**
	 * The default name is set before setLogo because setLogo may load the default icon when both
	 * name and text are null.
	 */
	public Logo(String imageDefaultName,String txt,int w,int h){
		mImageDefaultName = imageDefaultName==null?"l_map.png":imageDefaultName; 
		setLogo(null,txt,mBgColor);		
		initSize(w,h);
	}
	
	public boolean hasScaleAnimation() {
		return mAnimation!=null;
	}

	public boolean useMapAnchor() {
		return false;
	}
	
	/**
	 * Width and height are stored before the ScaleAnimation is built, because its constructor
	 * copies the logo's size into its bounds.
	 */
	@Override
	public void initSize(int width, int height) {
		mHeight=  height;
		mWidth = width;
		
		if (PhoneInfo.getPhone().IsFlagSet(128)){ 
			mAnimation =new ScaleAnimation(this,null);
		}
	}
	/**
	 * lazy initialization
	 */
	public void initAnimation(){
		if (mAnimation!=null && mAnimation.mImg==null){
			int w=  mWidth;
			int h = mHeight;
			mAnimation.mImg=GraphicsImage.createImage(w,h, false);
		}
	}
	
	public void setLogo(String imageName,String txt){
		setLogo(imageName, txt,0xffffff);
	}
	
	/**
	 * The cached image is dropped whenever the name is null or changes. The default icon is loaded
	 * only when no name and no text are given. The large font is chosen only if the text is
	 * narrower than the larger of MapComponentAdapter.mHeight and 200.
	 */
	public synchronized void setLogo(String imageName,String txt,int bgColor){
		if (imageName==null || !imageName.equals(mImageName)){
			mImage = null;
		} 
		if (mImage==null && imageName==null && mTxt==null){
			mImage = Icons.getIcon(mImageDefaultName, false);
		}
		mBgColor = bgColor;
		mImageName = imageName;
		mTxt = txt;
		if (mTxt!=null){
			int maxTxtW = MapComponentAdapter.mHeight > 200? MapComponentAdapter.mHeight : 200;

			int txtW = GuiMaster.FONT_LARGE.stringWidth(mTxt);
			mLargeFont = (maxTxtW>txtW);
		}
	}
	
	/**
	 * With an animation, the callback is kept and handed back by ScaleAnimation.release; otherwise
	 * it goes straight to Executor.exec.
	 */
	public void setCallback(Runnable callback){
		if (mHasAnimation)
			mCallBack=  callback;
		else
			Executor.exec(callback,0,700);
	}
	
	/**
	 * Returns false when the animation painted and true after a full static repaint. Text starts
	 * 16 pixels below the centre, or 16 pixels below the image's lower edge. The version line is
	 * drawn only for a non-zero background, one bold line height plus 4 below, and the caller's
	 * font is restored at the end.
	 */
	public synchronized boolean draw(final Graphics g) throws Exception {
		boolean repaintAll = false;
		if (mHasAnimation && !mUseMapInfo && mAnimation!=null){
			mAnimation.draw(g);
		} else {
			int midX = mWidth/2;
			int midY = mHeight/2;
			int offsetY = midY+16;
			Font f = g.getFont();
			g.setColor(mBgColor);
			g.fillRect(0,0,mWidth,mHeight);
			if (mImage!=null){
				g.drawImage(mImage, midX, midY, Graphics.HCENTER|Graphics.VCENTER);
				offsetY = midY+mImage.getHeight()/2+16 ;
			}
			if (mTxt!=null){
				if (mLargeFont)
					g.setFont(GuiMaster.FONT_LARGE);
				else
					g.setFont(GuiMaster.FONT_SMALL);
					
				g.setColor(0x0064ca);
				g.drawString(mTxt,midX,offsetY,Graphics.HCENTER|Graphics.TOP);
			} 
			if (mBgColor!=0){
				if (mLargeFont){
					g.setFont(GuiMaster.FONT_LARGE_BOLD);
					offsetY += GuiMaster.FONT_LARGE_BOLD.getHeight()+4;
				} else {
					g.setFont(GuiMaster.FONT_SMALL_BOLD);
					offsetY += GuiMaster.FONT_SMALL_BOLD.getHeight()+4;
				}
				if (Application.mHasCommercialLicenses)
					g.drawString("Voll Version",midX,offsetY,Graphics.HCENTER|Graphics.TOP);
				else
					g.drawString("Standard Version",midX,offsetY,Graphics.HCENTER|Graphics.TOP);
			}
			g.setFont(f);
			
			repaintAll = true;
		}
		
		return repaintAll;
		
	}

	public int keyAction(final int key,final int key_code) {
		if (key == 8 || key_code == -6 || key_code == -7){
			return 0;
		}
		return -1;
	}

	public String getTxt() {
		return "Logo";
	}

	public void update() {
		// NOTHING
		
	}

	public boolean isEnabled() {
		return mEnabled;
	}
	
	/**
	 * Without touch support the image is loaded on enable and dropped on disable. With touch
	 * support it is only loaded, with the second flag true, when missing.
	 */
	public synchronized void setEnabled(boolean enabled) {
		mEnabled = enabled;
		if (!GuiMaster.TOUCH_SUPPORT){
			if (enabled){
				if (mImageName==null){
					mImage = Icons.getIcon(mImageDefaultName, false);
				}else{
					mImage = Icons.getIcon(mImageName, false);
				}
			}else{
				mImage=null;
			}
		} else if (GuiMaster.TOUCH_SUPPORT && mImage==null){
			if (mImageName==null){
				mImage = Icons.getIcon(mImageDefaultName, true);
			}else{
				mImage = Icons.getIcon(mImageName, true);
			}
		}
	}
	
	public String toString() {
		return "Logo";
	}

	public void setMapInfo(boolean mapInfo) {
		mUseMapInfo = mapInfo;
	}

	/**
	 * Clears the animation's background image and loads or drops the logo image to match.
	 */
	public void setEnabledAnimation(boolean enabledAnimation) {
		if (mAnimation!=null)
			mAnimation.mBgImage = null;
		mHasAnimation = enabledAnimation;
		setEnabled(enabledAnimation);
	}

	public void setAnimation(Animation animation){

	}
	
	/**
	 * Does nothing when no ScaleAnimation was created in initSize; otherwise it switches drawing
	 * from map info to the animation.
	 */
	public synchronized void setAnimation(Image img,float from,float to){
		if (this.mAnimation!=null){
			this.mHasAnimation = true ;
			this.mUseMapInfo = false ;
			this.mAnimation.init(img, from, to);
			setAnimation(this.mAnimation);
		}
	}
	
	public synchronized void setAnimation(Image bMap,float [] scales){
		if (this.mAnimation!=null){
			this.mHasAnimation= true;
			this.mUseMapInfo = false ;
			this.mAnimation.init(bMap, scales);
			setAnimation(this.mAnimation);
		}
	}

	@Override
	public boolean pointerPressed(int x, int y) {
		return false;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		return false;
	}

	@Override
	public boolean pointerDragged(int x, int y) {
		return false;
	}

	/**
	 * true if the distance between the two pointers changed by more than 100
	 * since the last handled drag
	 */
	public boolean hasPointerDiv(int x1, int y1, int x2, int y2) {
		int d = MathUtil.calcDis(x1, y1, x2, y2) - mDiv;
		return d > 100 || d < -100;
	}

	@Override
	public final void pointerPressed(int x1, int y1, int x2, int y2) {
		if (mAnimation != null) {
			mAnimation.pointerPressed(x1, y1, x2, y2);
		}
	}

	@Override
	public final void pointerReleased(int x1, int y1, int x2, int y2) {
		if (mAnimation != null) {
			mAnimation.pointerReleased(x1, y1, x2, y2);
		}
	}

	@Override
	public final void pointerDragged(int x1, int y1, int x2, int y2) {
		// mDiv is updated only after a forwarded drag, so small jitters below 100 pixels are
		// ignored.
		if (mAnimation != null && hasPointerDiv(x1, y1, x2, y2)) {
			mAnimation.pointerDragged(x1, y1, x2, y2);
			mDiv = MathUtil.calcDis(x1, y1, x2, y2);
		}
	}

	public static class ScaleAnimation extends fendelor.gui.Animation{
		public Image mImg;
		private Image mImgBg;
		private float mScale;
		private float mScaleTo;
		private float mStep;
		private int mCount;
		private static final int STEPS=5;
		private boolean mUp;
		private Logo mLogo;
		private float[] mScales;
		private boolean mPointerPressed;
		
		
		public ScaleAnimation(Logo logo, Image bgImg){
			super(0,0,logo.mWidth,logo.mHeight,70,STEPS,1,true);
			mHasFg = false;
			mImgBg=  bgImg;
			mLogo = logo;
			mForceFullRepaint = true;
		}
		
		public Graphics initBgImage() {
			return null;
		}
		
		/**
		 * Duration mode 3 stops draw from stepping mScale, so the scale changes only through
		 * pointer gestures.
		 */
		public void init(Image mBMap, float[] scales) {
			setDuration(10000,3);
			mImg = mBMap;
			mCount= 0;
			mScale = mLogo.mPreScale;
			mScaleTo = mLogo.mPreScale;
			mScales = scales;
		}
		
		/**
		 * A null image keeps the previous one. The step is one fifth of the distance: from 1 to 2
		 * gives 0.2 per frame, so five frames reach 2.
		 */
		public void init(Image img,float from,float to){
			setDuration(STEPS,1);
			if (img!=null)
				mImg = img;
			mScale = from;
			mScaleTo = to;
			mUp = to>from;
			mStep =  mUp?(to-from)/STEPS:(from-to)/STEPS;
			mCount = 0;
		}
		
		public Image getBgImage() {
			return mImg;
		}

		public void draw(Graphics g) throws Exception {
			if (mImgBg==null){
				g.setColor(0xFFDDDDDD);
				g.fillRect(0,0,mLogo.mWidth,mLogo.mHeight);
				g.setColor(0xFFB0B0B0);	
				
				// The grid spacing is the larger side divided by 25, so 240x320 gives lines every
				// 12 pixels.
				int step = (mLogo.mHeight>mLogo.mWidth)?mLogo.mHeight:mLogo.mWidth;
				step = step/25;
				
				int max = mLogo.mHeight-step/2;
				for (int y =0;y<max;y+=step) {
					g.drawLine(0, y, mLogo.mWidth, y);
				}
				max = mLogo.mWidth-step/2;
				for (int x =0;x<max;x+=step) {
					g.drawLine(x, 0, x, mLogo.mHeight);
				}
			} else {
				g.drawImage(mImgBg,0,0,Graphics.TOP|Graphics.LEFT);
			}
			
			if (3!=mDurationMode){
				if (mCount++<STEPS){
					mScale = mUp?mScale+mStep:mScale-mStep;
				}
			}
			
			// The image is centred: width 240 at scale 0.5 gives w = 120, x0 = 60 and x1 = 180.
			if (mImg!=null && mScale!=0f){
				int w = (int)(mLogo.mWidth*mScale);
				int h = (int)(mLogo.mHeight*mScale);
				
				int x0 = (mLogo.mWidth-w)/2;
				int y0 = (mLogo.mHeight-h)/2;
				int x1 = x0+w;
				int y1 = y0+h;
				
				drawBitmap(g,mImg,x0,y0,x1,y1);
			}
		}
		
		/**
		 * Draws only when the Graphics is an IGraphicsEx; otherwise nothing is drawn.
		 */
		public void drawBitmap(Graphics g,Image img,int x0,int y0, int x1,int y1){			
			if(g instanceof IGraphicsEx) {
				final IGraphicsEx gex = (IGraphicsEx) g;
				gex.drawImageScaled(img, x0, y0, x1, y1,false);
			}
		}
		public Graphics initBgImage(int width,int height) {
			return null;
		}
		
		/**
		 * Stops the animation, disables the owning logo and returns its stored callback.
		 */
		public Runnable release() {
			mRepaintCounter = 0 ;
			mAlive=  false;
			mLogo.mEnabled=  false;
			return mLogo.mCallBack;
		}

		public final void pointerPressed(final int x,final int y,final int x1,final int y1) {
			this.mPointerPressed = true ;
			int a = (x-x1);
			int b = (y-y1);
			// mScaleTo temporarily holds the squared finger distance at press time, the reference
			// for pointerDragged.
			this.mScaleTo= a*a + b*b;
			this.mScale= mLogo.mPreScale;
			this.mUp = false;
		}

		public final void pointerDragged(final int x, final int y, final int x1, final int y1) {
			int a = (x-x1);
			int b = (y-y1);
			int c = a*a + b*b;
			
			// The ratio uses squared distances. For example, a press at 100 pixels apart (10000)
			// and a drag to 200 (40000) give 4 * 0.7 + 0.3 = 3.1 before the pre-scale.
			this.mScale = c/this.mScaleTo*0.7f+0.3f;

			this.mScale *= mLogo.mPreScale;
			
			this.run();
		}

		
		public final void pointerReleased(final int x,final int y,final int x1,final int y1) {
			// While mMapIdx is negative or out of range, a release only clears the press flag.
			if (this.mCanvas!=null && this.mPointerPressed  && this.mScales!=null && mLogo.mMapIdx<this.mScales.length && mLogo.mMapIdx>=0){
				float d0 = 1000f;
				int idx=0;
				// tmpS expresses the gesture scale relative to the current map's scale and picks
				// the new map index below.
				float tmpS = this.mScale*this.mScales[mLogo.mMapIdx];

				// The nearest entry wins. For example, scales {1,2,4} and mScale 3.4 give
				// distances 2.4, 1.4 and 0.6, so the target is 4.
				for (int i = 0; i < this.mScales.length; i++) {
					float d = this.mScales[i]-this.mScale;
					if (d<0) d*=-1;
					if (d<d0){
						d0 = d;
						idx=i;
					}
				}
				mScaleTo= this.mScales[idx];
				// If the nearest is the last entry but more than 1 away, the previous entry is
				// used: mScale 5.5 with {1,2,4} targets 2.
				if (idx==this.mScales.length-1 && d0>1 && idx>0)
					mScaleTo= this.mScales[--idx];
				
				if (idx==0){
					// also consider twice and four times the first scale
					float d = this.mScales[0]*2 - this.mScale;
					if (d<0) d*=-1;
					if (d<d0){
						d0 = d;
						mScaleTo= this.mScales[0]*2;
					}
					if ( ((d = this.mScales[0]*4 - this.mScale)<0? d*-1:d) < d0){
						mScaleTo= this.mScales[0]*4;
					}
				}
				// set mapIdx
				d0 = 1000f;
				for (int i = 0; i < this.mScales.length; i++) {
					float d =  this.mScales[i]-tmpS;
					if (d<0) d*=-1;
					if (d<d0){
						d0 = d;
						idx=i;
					}
				}
				if (idx== this.mScales.length-1 && d0>1)
					idx--;
				if (idx==0){
					// also consider twice and four times the first scale
					float d = this.mScales[0]*2 - tmpS;
					if (d<0) d*=-1;
					if (d<d0){
						d0 = d;
						// -2 and -4 mark twice and four times the first scale instead of a list
						// position.
						idx= -2;
					}
					if ( ((d = this.mScales[0]*4 - tmpS)<0? d*-1:d) < d0){
						idx= -4;
					}
				}
				mLogo.mMapIdx = idx;
				// Starts a five-frame transition from the gesture scale to the snapped target and
				// registers it with the canvas.
				init(null,mScale,mScaleTo);
				this.mCanvas.setAnimation(this);
				this.run();
			}
			this.mPointerPressed=  false;
		}
	}

}
