/*
 * Draws the reticle overlay at the map centre: crosshair lines, a ring around the centre, an
 * optional blue position dot, a direction pointer, and a compass rose with an orientation arrow.
 * The constructor registers three integer properties with this object as their listener.
 * propertyChanged copies their values into mLocPointer, mCompass and mCentralPoint, and draw reads
 * those fields on every frame. The constructor also builds the letter background image and
 * measures the "N" glyph to set the letter offset mTxtH. The compass rose path and arrow are
 * cached across frames, and taps or keys toggle a map-move flag that initAnchor clears.
 */
package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.PhoneInfo;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;
import fendelor.gui.Path;
import fendelor.lang.StringTable;
import fendelor.location.Compass;
import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;

public class ReticlePane extends MapComponentAdapter implements IPropertyListener
{
	private static final String PROPERTY_CENTRAL_POINT_SWITCH =  "central point";
	private static final String PROPERTY_COMPASS =  "compass";
	private static final String PROPERTY_DIRECTION_POINTER =  "direction pointer";
	private int mCentralPoint; // 0 not show
	private int mCompass;
	/**
	 * Built lazily on the first drawCompassNew call from that call's radius and text thickness,
	 * then reused unchanged.
	 */
	MapSymbols.TriangleWithBorder mCompassArrow;
	/**
	 * Cached outline of the compass ring, valid only for the centre stored in mCompassRosePathX/Y;
	 * drawCompassNew rebuilds it when the centre moves.
	 */
	private Path mCompassRosePath;
	private int mCompassRosePathX;
	private int mCompassRosePathY;

	private int mLocPointer;
	/**
	 * Toggled by keyAction and cleared by initAnchor; it decides whether keyAction returns -1
	 * (entering) or 3 (leaving).
	 */
	private boolean mMapMove;
	/**
	 * Press position saved by pointerPressed so pointerReleased can tell a tap from a drag.
	 */
	private int mPointerX;
	private int mPointerY;

    public ReticlePane() {
        try {
            // Location 0: none 1: direct 2: course 3: compass 4: Geomag
            String DirectionPointerDefault = "1"; //$NON-NLS-1$
            // Each registration passes this object as listener, and the propertyChanged call that
            // follows loads the stored or default value into the matching field at once.
            PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_DIRECTION_POINTER,
                                                                DirectionPointerDefault,
                                                                new PropertyTypeInfo(PropertyTypeInfo.GRP_MAP,
                                                                                     PropertyTypeInfo.TYPE_INTEGER,
                                                                                     PropertyTypeInfo.FLAG_NO_DELETE,
                                                                                     "Richtungszeiger", //$NON-NLS-1$
                                                                                     "Legt den Modus für den Richtungszeiger (Oranger Pfeil in der Mitte) fest.", //$NON-NLS-1$
                                                                                     new PropertyValidatorChoice(StringTable
              .mMapCanvas_DirectionPointerValues), this));
            propertyChanged(PROPERTY_DIRECTION_POINTER);


            PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_COMPASS,
                                                                "2", //$NON-NLS-1$
                                                                new PropertyTypeInfo(PropertyTypeInfo.GRP_MAP,
                                                                                     PropertyTypeInfo.TYPE_INTEGER,
                                                                                     PropertyTypeInfo.FLAG_NO_DELETE,
                                                                                     "Richtungszeiger(Kompass)", //$NON-NLS-1$
                                                                                     "Richtungszeiger(Kompass)", //$NON-NLS-1$
                                                                                     new PropertyValidatorChoice(StringTable
              .mMapCanvas_CompassPointerValues), this));
            propertyChanged(PROPERTY_COMPASS);


            PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_CENTRAL_POINT_SWITCH, "2",
                    new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI | PropertyTypeInfo.GRP_MAP, PropertyTypeInfo.TYPE_INTEGER,
                    		PropertyTypeInfo.FLAG_NO_DELETE, "Richtungszeiger(Kompass)", //$NON-NLS-1$
                    		"Legt den Modus für den Kompass-Richtungszeiger (Oranger dreieckiger Pfeil am Kompasskreis) fest.", //$NON-NLS-1$
                    		new PropertyValidatorChoice(StringTable.mMapCanvas_CentralPointValues), this));
            propertyChanged(PROPERTY_CENTRAL_POINT_SWITCH);

            // mH is half the bold font height and serves as the radius of each circular letter
            // background.
            int h = GuiMaster.FONT_MEDIUM_BOLD.getHeight();
        	mH = h>>1;

    		// For vendor 5 no image is built, so mBg stays null and the drawing code falls back to
    		// plain fillArc circles and a thicker centre ring.
    		if (!PhoneInfo.isVendor(5))
    		{
	            GraphicsImage gi = new GraphicsImage(h, h);
	            gi.initAlpha();
				gi.setAlphaColor( 0xa0ffffff );
	            gi.fillArc( 0, 0, h, h, 0, 360 );
				gi.setAlphaColor( 0xc0efefef );
	            gi.drawLine(0,mH, h, mH);
	            gi.drawLine(mH,0, mH, h);
	            mBg = gi.createImage();
    		}

			// measure the vertical extent of the rendered "N" to center the compass letters
			io = Image.createImage(h, h );
			Graphics gg = io.getGraphics();
			gg.setFont(GuiMaster.FONT_MEDIUM_BOLD);
			gg.setColor(0);
			gg.fillRect(0,0,h,h);
			gg.setColor(255);
			gg.drawString("N",0,h,Graphics.LEFT|Graphics.BASELINE);

			// Scans the glyph image row by row; a pixel counts as lit when its low (blue) byte is
			// nonzero, which matches the colour 255 used to draw the "N".
			int w = io.getWidth();
			int[] data = new int[w];
			int yoff1 = 0;
			for (int y=0;y<h;y++)
			{
				io.getRGB(data, 0, w, 0, y, w, 1);
				for (int i=0;i<w;i++)
				{
					if ((data[i] & 0xff) != 0)
					{
						yoff1 = y-1;
						y = h;
						break;
					}
				}
			}
			int yoff2 = 0;
			// Bottom-up scan for the last lit row; the loop stops at row 1, so row 0 is never
			// tested here.
			for (int y=h-1;y>0;y--)
			{
				io.getRGB(data, 0, w, 0, y, w, 1);
				for (int i=0;i<w;i++)
				{
					if ((data[i] & 0xff) != 0)
					{
						yoff2 = h-(y+1);
						y = 0;
						break;
					}
				}
			}
			// Example: h=20, first lit row 5 gives yoff1=4, last lit row 16 gives yoff2=3; mTxtH =
			// 20-(4-3) = 19, odd, so it becomes 19/2+1 = 10. If no row is lit, both offsets stay 0
			// and mTxtH becomes h/2 rounded up.
			mTxtH = h-(yoff1-yoff2);
			if (mTxtH%2 == 0) mTxtH /=2;
			else mTxtH = mTxtH/2+1;
        }
        catch (Exception e) {
            // A failure at any step skips everything after it, which can leave mBg null and mTxtH
            // at 0.
            Log.logErrorNoUi("Can't init Reticle properties", e);
        }
    }

	@Override
	public synchronized void propertyChanged( String name )
	throws Exception
	{
		// Any name other than the first two re-reads the central point property, so unrelated
		// names refresh mCentralPoint as well.
		if (name.equals(PROPERTY_DIRECTION_POINTER))
		{
			mLocPointer = PropertyManagerMe.getInstance().getPropertyInt(name);
		}
		else if (name.equals(PROPERTY_COMPASS))
		{
			mCompass = PropertyManagerMe.getInstance().getPropertyInt(name);
		}
		else
		{
			mCentralPoint = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_CENTRAL_POINT_SWITCH);
		}
	}

	@Override
	public boolean setDrawingScale(float scale) { return false; }

	@Override
	public void initAnchor()
	{
	    mMapMove = false;
	}

	private boolean contains( int x, int y )
	{
	    int ax = getXAnchor();
	    int ay = getYAnchor();
	    // Bounds are strict, so points exactly on the anchor edge or the far edge count as
	    // outside.
	    return (x > ax && x < mWidth + ax && y > ay && y < mHeight + ay);
	}


	private int mOrientation = 0;
	private boolean mUserEnabled = true;
    private boolean mNavStyle = true;

    /**
     * Angles run clockwise from north: deg=90, len=10 gives x = centre+10 and, in getHandY, y =
     * centre, since cos 90 truncates to 0.
     */
    private static int getHandX( double deg, double len )
    {
        double a = Math.toRadians(deg);
        return mXCenter + (int)( Math.sin(a) * len );
    }

    private static int getHandY( double deg, double len )
    {
        double a = Math.toRadians(deg);
        return mYCenter - (int)( Math.cos(a) * len );
    }


    Image io = null;
    private int mH;
    private Image mBg;
    private int mTxtH;

    // new: angle dependent
    private void drawCompassNew(Graphics g, int r, double orientation)
    {
		int x = mXCenter;
		int y = mYCenter + mNavYOffset;

    	int circleThickness = MapSymbols.CIRCLE_SIZE;
		// The letter band is about 2.3 times mTxtH wide; for mTxtH=10 that is 23 px.
		int txtThickness = (int)(mTxtH*2.3f);
    	float txtAngle = 10.0f;
    	float gabAngle = 3.0f;
    	float txtAngleHalf = txtAngle/2;
    	float spaceangle = 90.0f-txtAngle;

    	// r2 is the outer edge, r1 the inner edge of the solid ring, and r0 the inner edge of the
    	// wider band where the letters sit.
    	int r2 = r;
    	int r1 = r2-circleThickness;
    	int r0 = r1-txtThickness;

    	// The path is rebuilt only when the centre moves; changes to r alone keep the old path.
    	if ((mCompassRosePathX != x) || (mCompassRosePathY != y))
    	{
    		mCompassRosePath = null;
    	}
    	if (mCompassRosePath == null)
    	{
	    	mCompassRosePath = new Path();
	    	mCompassRosePathX = x;
	    	mCompassRosePathY = y;

	    	// Each of the four quarters is a 10° arc at r0 under a letter, a 3° step, a 74° arc at
	    	// r1, and another 3° step, totalling 90°. This relies on addArc returning the angle
	    	// where it ended.
	    	float curAngle = -txtAngleHalf;
	    	for (int i = 0;i<4;i++)
	    	{
	    		curAngle = mCompassRosePath.addArc(x, y, r0, curAngle, curAngle+txtAngle);
	    		curAngle = mCompassRosePath.addArc(x, y, r1, curAngle+gabAngle, curAngle+spaceangle-gabAngle);
	    		curAngle +=gabAngle;
	    	}
	    	mCompassRosePath.closePath();
	    	// After the notched inner outline is closed, the full outer circle at r2 is added as
	    	// two half arcs, starting at the rightmost point.
	    	mCompassRosePath.moveTo(x+r2,y);
	    	mCompassRosePath.addArc(x, y, r2, 0f, 180f);
	    	mCompassRosePath.addArc(x, y, r2, 180f, 360f);
    	}

        g.setColor(MapSymbols.COLOR_BLUE );

        mCompassRosePath.draw(g);
    	mCompassRosePath.fill(g);

    	// Buchstaben
    	g.setColor(0xffffff);
    	g.setFont(GuiMaster.FONT_MEDIUM_BOLD);

    	// Letters sit midway in the letter band, minus 2 px; mTxtH shifts each baseline down so
    	// the glyph is centred on that point.
    	int rh = r - txtThickness/2 - 2;
        g.drawString(Compass.getOrientationPoint(0),x+1,y-rh+mTxtH,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(2),x+1,y+rh+mTxtH,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(3),x -rh+1,mTxtH+y,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(1),x+rh+1,mTxtH+y,Graphics.HCENTER|Graphics.BASELINE);

        g.setColor(MapSymbols.COLOR_BLUE); // Kompasscross

        int offset = MapSymbols.POINTER.getXOffset();
        int offset2 = offset<<1;
        // Each crosshair axis is drawn only when the centre lies on screen along the other axis.
        // Lines stop at offset so the centre pointer stays clear.
        if (x >= 0 && x <= mWidth)
        {
	        g.drawLine(x, y-r0, x, y - offset);
	        g.drawLine(x, y + offset, x, y+r0 );
        }
        if (y >= 0 && y <= mHeight)
        {
	        g.drawLine(x-r0, y, x - offset, y);
	        g.drawLine(x + offset, y, x+r0, y );
        }
        if (mCompassArrow == null)
        {
	        int triangleWidth = (int)(txtThickness * 0.7f);
	        int trangleHeight = (int)(triangleWidth * 1.41);
	        mCompassArrow = new MapSymbols.TriangleWithBorder( r1-trangleHeight-MapSymbols.PEN/2,0,-triangleWidth,0,triangleWidth,trangleHeight,0);
        }

		int fillColor = MapSymbols.COLOR_BLUE;
        // The arrow keeps the blue fill unless the compass mode is 2 or more and mColorSwitch is
        // set. In that case geomagnetic data without speed selects a fixed alternate colour;
        // otherwise alpha 0xa0 is added to the pointer colour.
        if (mCompass >= 2 && mColorSwitch)
    	{
    		if (Compass.mGeomagnetic && Compass.mhasSpeed == 0)
    			fillColor = 0xa0a0ff40;
    		else
    			fillColor = 0xa0000000 | MapSymbols.POINTER_COLOR;
    	}
        mCompassArrow.draw(g,x,y,orientation,fillColor,MapSymbols.POINTER_COLOR);
        GraphicsEx.setPenSize(g,1);
    }

    public void drawCompass( Graphics g, double orientation )
    {
    	// Radius is 7 px less than the centre coordinate on the shorter screen axis; for a 240×320
    	// screen with mXCenter 120 that gives r=113.
    	int r = mWidth<mHeight?mXCenter-7:mYCenter-7;

            drawCompassNew(g, r,orientation);
    }

    private void drawCompassOld( Graphics g, int r, double orientation )
    {
	    // Letter distance from the centre; for r=113 it is 113/4*3-10 = 74 in integer math.
	    int rh = (r/4*3 - 10);
    	int x = mXCenter;
    	int y = mYCenter + mNavYOffset;
    	g.setFont(GuiMaster.FONT_MEDIUM_BOLD);

    	// erst Hintergrund
	    if (mBg == null)
	    {
	    	// Without the prebuilt image, each letter background is drawn directly as a filled
	    	// circle of radius mH.
	    	int h = mH+mH;
	        g.setColor(0xa0ffffff);
	        g.fillArc(x-mH,y-rh-mH,h,h, 0, 360 );
	        g.fillArc(x-mH,y+rh-mH,h,h, 0, 360 );
	        g.fillArc(x-rh-mH,y-mH,h,h, 0, 360 );
	        g.fillArc(x+rh-mH,y-mH,h,h, 0, 360 );
	    }
	    else
	    {
		    g.drawImage( mBg, x,y-rh,Graphics.HCENTER|Graphics.VCENTER);
		    g.drawImage( mBg, x,y+rh,Graphics.HCENTER|Graphics.VCENTER);
		    g.drawImage( mBg, x-rh,y,Graphics.HCENTER|Graphics.VCENTER);
		    g.drawImage( mBg, x+rh,y,Graphics.HCENTER|Graphics.VCENTER);
	    }

    	// Buchstaben
    	g.setColor(GuiMaster.MENU_COLOR);
        g.drawString(Compass.getOrientationPoint(0),x+1,y-rh+mTxtH,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(2),x+1,y+rh+mTxtH,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(3),x -rh+1,mTxtH+y,Graphics.HCENTER|Graphics.BASELINE);
        g.drawString(Compass.getOrientationPoint(1),x+rh+1,mTxtH+y,Graphics.HCENTER|Graphics.BASELINE);

        g.drawArc(x-r, y-r, r<<1, r<<1, 0, 360);

        // The needle is a triangle: its base points lie 7° either side of the heading at radius
        // r-25, and its tip is at the heading at radius r.
        int ht1 = r - 25;
        int ht2 = r;
        int ht3 = r - 50;
        int h1 = getHandX((orientation-7)%360, ht1 );
        // getHandY measures from mYCenter only, so the navigation offset is added separately to
        // each y value.
        int h2 = getHandY((orientation-7)%360, ht1 )+mNavYOffset;
        int h3 = getHandX((7+orientation)%360, ht1 );
        int h4 = getHandY((7+orientation)%360, ht1 )+mNavYOffset;
        int h5 = getHandX(orientation, ht2 );
        int h6 = getHandY(orientation, ht2 )+mNavYOffset;

        if (mCompass >= 2 && mColorSwitch)
    	{
    		if (Compass.mGeomagnetic && Compass.mhasSpeed == 0)
        		g.setColor(0xa0a0ff40);
    		else
    			g.setColor(0xa0000000 | MapSymbols.POINTER_COLOR);
    	}
		else
			g.setColor( MapSymbols.COLOR_BLUE);
        g.fillTriangle(h1,h2,h3,h4,h5,h6);

        g.setColor( MapSymbols.POINTER_COLOR );
        GraphicsEx.setPenSize( g, MapSymbols.PEN );
        g.drawLine(h5,h6,h3,h4);
        g.drawLine(h1,h2,h5,h6);

		GraphicsEx.setPenSize( g, 1 );

        int x1 = mXCenter;
        int y1 = mYCenter + mNavYOffset;
        int offset = MapSymbols.POINTER.getXOffset();
        int offset2 = offset<<1;
        if (x1 >= 0 && x1 <= mWidth)
        {
	        g.drawLine(x1, y1-r, x1, y1 - offset);
	        g.drawLine(x1, y1 + offset, x1, y1+r );
        }
        if (y1 >= 0 && y1 <= mHeight)
        {
	        g.drawLine(x1-r, y1, x1 - offset, y1);
	        g.drawLine(x1 + offset, y1, x1+r, y1 );
        }
    }

	public boolean drawTrackView( Graphics g )
	{
		// Sets the central point mode to 0 for one draw call so the blue dot is left out, then
		// restores the user's setting.
		int p = mCentralPoint;
		mCentralPoint = 0;
		draw(g);
		mCentralPoint = p;
		return true;
	}

    @Override
    public boolean draw( Graphics g )
    {
    	int x = mXCenter;
    	int y = mYCenter + mNavYOffset;
    	Compass.getOrientation();

		GraphicsEx.setAntiAlias( g, true );

    	g.setColor(GuiMaster.MENU_COLOR);
        int offset = MapSymbols.POINTER.getXOffset();
        int offset2 = offset<<1;
        // With the compass off, the crosshair runs across the whole screen rather than only inside
        // the rose.
        if (mCompass == 0)
        {
            if (x >= 0 && x <= mWidth)
            {
    	        g.drawLine(x, 0, x, y - offset);
    	        g.drawLine(x, y + offset, x, mHeight );
            }
            if (y >= 0 && y <= mHeight)
            {
    	        g.drawLine(0, y, x - offset, y);
    	        g.drawLine(x + offset, y, mWidth, y );
            }
        }

	    // The dot, the ring, the pointer and the compass are drawn only when the centre is more
	    // than 7 px inside every screen edge.
	    if (x > 7 && x < mWidth-7 && y > 7 && y < mHeight-7)
	    {
	    	// blaue Mitte
    		if (mCentralPoint > 0 && mDistProPx<16 && (mColorSwitch || mCentralPoint==1) )
    		{
	    		int d = MapSymbols.RP;
	    		g.setColor(MapSymbols.COLOR_BLUE);
	    		if (mBg == null)
	    		{
	    			g.fillArc(x-d, y-d, d<<1, d<<1, 0, 360);
	    		}
	    		else
	    			MapSymbols.drawBlueDot(g,x,y);
    		}


			g.setColor( GuiMaster.MENU_COLOR );
			// Without the image, one 2-px ring marks the centre; with it, two 1-px rings 2 px
			// apart are drawn instead.
			if (mBg == null)
			{
				GraphicsEx.setPenSize( g, 2 );
				g.drawArc( x-offset, y-offset, offset2, offset2, 0, 360 );
				GraphicsEx.setPenSize( g, 1 );
			}
	        else
	        {
		        g.drawArc( x-offset, y-offset, offset2, offset2, 0, 360 );
		        g.drawArc( x-offset-2, y-offset-2, offset2+4, offset2+4, 0, 360 );
	        }

		// The mode numbers follow the constructor's comment; mode 0 or an unknown mode draws no
		// pointer. In the compass switch below, modes 1 and 3 use the compass heading, modes 2 and
		// 4 use the geomagnetic heading, and 0 draws no rose.
		if (mNavStyle && Compass.hasCompass()) // only in Navi Mode Pointer with Compasses
		    {
				// center Pointer
				switch (mLocPointer)
				{
					case 1:
						MapSymbols.POINTER.draw(g, x, y, Compass.getDirectCourse());
						break;
					case 2:
						MapSymbols.POINTER.draw(g, x, y, Compass.getCourse());
						break;
					case 3:
						MapSymbols.POINTER.draw(g, x, y, Compass.getCompass());
						break;
					case 4:
						MapSymbols.POINTER.draw(g, x, y, Compass.getGeomagnetic());
						break;
				}
    			// Kompass Pointer
				switch (mCompass)
				{
					case 1:
						drawCompass( g, Compass.getCompass());
					break;
					case 2:
						drawCompass( g, Compass.getGeomagnetic());
						break;
					case 3:
						drawCompass( g, Compass.getCompass());
						break;
					case 4:
						drawCompass( g,Compass.getGeomagnetic());
						break;
				}

		}
	}

	GraphicsEx.setAntiAlias( g, false );
	mIsShown = true;
	return true;
    }

    @Override
	public boolean pointerPressed( int x, int y )
    {
    	mPointerX = x;
    	mPointerY = y;
        return false;
    }

    @Override
	public boolean pointerReleased( int x, int y )
    {
        // A release counts as a tap when each axis moved at most 5 px, since squares of 25 or less
        // pass. Example: press (100,100), release (104,97) gives 16 and 9, so map-move is toggled
        // as for key type 8.
        int dx = mPointerX-x;
        int dy = mPointerY-y;
        int qx = dx*dx;
        int qy = dy*dy;
        if (qx < 26 && qy < 26)
        {
            keyAction( 8, 0 );
        }
        // Returns false whether or not a tap was detected, and keyAction's result is not passed
        // on.
        return false;
    }

	@Override
	public int keyAction( int type, int keyCode )
	{
		// Key types 1, 2, 5, 6 and 8 toggle map-move. Entering it returns -1 and leaving it returns
		// 3. Any other type returns 0 and leaves the state unchanged.
		switch (type)
		{
		case 1:
		case 2:
		case 5:
		case 6:
		case 8:
		if (mMapMove)
		{
			mMapMove = false;
			return 3;
		}

		mMapMove = true;
		return -1;
		}
		return 0;
	}

	public void setUserEnabled( boolean en )
	{
	    mUserEnabled = en;
	}

	@Override
	public void setEnabled( boolean en )
	{
	    // Compass sensing follows the enabled state of this pane.
	    super.setEnabled( en );
	    Compass.enableCompass( en );
	    // Pan offsets are cleared only when a navigation offset is present; otherwise mXOffset and
	    // mYOffset keep their values.
	    if (mNavYOffset != 0)
	    {
    	    mXOffset = 0;
    	    mYOffset = 0;
    	    mNavYOffset = 0;
	    }
	}

	@Override
    public boolean isEnabled() { return super.isEnabled(); }

	public void setNavStyle( boolean en ) { mNavStyle = en; }
	@Override
	public String getTxt() { return null; }

    @Override
    public String toString() { return "ReticlePane"; }

    @Override
    public boolean useMapAnchor() { return true; }
}
