package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.apps.common.Application;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.IinfoPane;
import fendelor.gui.GraphicsEx;
import fendelor.gui.WmImageItem;
import fendelor.gui.doc.Document;
import fendelor.poi.PoiProvider;
import fendelor.track.Track;
import fendelor.track.TrackClipping;
import fendelor.track.TrackPoint;
import fendelor.util.IPropertyListener;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;

public class PoiDrawingPane extends MapComponentAdapter implements IMenuCallback, IPropertyListener
{
  //--------------------------------------------------------------------------
  public static final String PROPERTY_WAYPOINT_SHOW_DISCTANCE = "wpt.show_distance";
  //--------------------------------------------------------------------------
  protected Track                                mTrack;
  /**
   * Waypoint vector currently drawn; draw compares it by reference with the track's vector to
   * detect replacement.
   */
  protected VectorNS                             mViewPoints;
  protected int[]                                mRange                   = new int[2];
                                                 
  private int                                    mTrackPointCount         = -1;
  /**
   * Index into mViewPoints of the selected waypoint, or -1 when none is selected.
   */
  protected int                                  mCurrentNaviPointIdx     = -1;
  /**
   * Holds the square of the configured meter distance, e.g. 300 becomes 90000, so it compares
   * directly with squared distances.
   */
  private int                                    mWaypointDistanceM;
  /**
   * Scratch buffer reused by every drawPoi call; transform overwrites it in place with screen
   * coordinates.
   */
  protected int[]                                mXY                      = new int [2];
  protected TrackClipping                        mTrackClipping           = new TrackClipping();
  private Image                                  mPoiImage;                // lazy access within drawPoi
  private Image                                  mPoiImageSelected;
  /**
   * Subtracted from the screen point to place the icon; set once, together with the lazily loaded
   * images.
   */
  private int                                    mPoiImageOffsetX;
  private int                                    mPoiImageOffsetY;
  private int                                    mPoiShowDistancePixelSquare;
  /**
   * Id of the Details button, or null when none is shown; kept so the button can be removed later.
   */
  private Object                                 mOverlayButtonId = null;
  private boolean                                mEnabledInfoTxt;
  /**
   * True makes initAnchor scan the POI provider's points; false re-scans mTrack.
   */
  private boolean mEnabledAnchor = true;
  
  public PoiDrawingPane() {
    try {
      setEnabled(true);
      
      // Passing this as listener routes later edits of the value to propertyChanged.
      PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_WAYPOINT_SHOW_DISCTANCE,"300",
          new PropertyTypeInfo(PropertyTypeInfo.GRP_WAYPOINT,PropertyTypeInfo.TYPE_INTEGER,PropertyTypeInfo.FLAG_NO_DELETE,"Wegpunkt Markier-Distanz (Meter)",
              "Der nächste Wegpunkt der näher als diese eingestellte Entfernung ist wird markiert und sein Titel in der Info-Zeile angezeigt",PropertyTypeInfo.NoValidator,this));
      
      // Loads the current value at once; if registration throws, this call is skipped and the
      // squared threshold stays 0.
      propertyChanged(PROPERTY_WAYPOINT_SHOW_DISCTANCE);
    }
    catch (Exception e) {
      Log.logErrorNoUi("PoiDrawingPane creation failed " + e);
    }
  }

  @Override
  public void propertyChanged(String name) throws Exception {
    // Reads whichever name is passed; this is the only property registered with this listener
    // here.
    mWaypointDistanceM = PropertyManagerMe.getInstance().getPropertyInt(name);
    // stored squared to compare against squared distances
    mWaypointDistanceM = mWaypointDistanceM * mWaypointDistanceM;
  }
  
  @Override
  public boolean setDrawingScale(float scale) {
    setDrawingScaleImpl(scale);
    return true;
  }
  

  public synchronized void updateMapDescriptor( MapDescriptor mapdesc ) {
 
    // mapdesc only gates the call and is not stored; selection is recomputed for the existing
    // track.
    if ((mapdesc != null) && (mTrack != null))
    {
      initAnchor();
    }
  }
  
public void setEnabledAnchor(boolean en){
	mEnabledAnchor = en;
}

  private TrackPoint getCurrentWaypoint() {
    // Index is bounds-checked, so an index that no longer fits the vector yields null rather than
    // an exception.
    return mCurrentNaviPointIdx >= 0 && mViewPoints.size() > mCurrentNaviPointIdx 
        ? (TrackPoint) mViewPoints.elementAt(mCurrentNaviPointIdx) : null;
  }

  public synchronized void initAnchor() {
	  PoiProvider p = PoiProvider.getInstance();
	  if(mEnabledAnchor){
		  initAnchor(p.getPois());
	  }else{
		  initAnchor(mTrack);
	  }
  }
  
  public void initAnchor(Track track) {
    mTrack = track;
    IinfoPane infoPane = Application.getInstance().getInfoPane();
    if (mTrack != null) {
      mViewPoints = mTrack.getWayPoints();
      int minDis = Integer.MAX_VALUE;
      int minPos = -1;
      for (int i = 0, limit = mViewPoints.size(); i < limit; i++) {
        TrackPoint tp = (TrackPoint) mViewPoints.elementAt(i);
        // This value is compared against squared thresholds, so it is used as a squared pixel
        // distance; strict < keeps the first of equal candidates.
        final int distance = MathUtil.calcDis(getXAnchor() + mXCenter, getYAnchor() + mYCenter, tp.mPixelPosX, tp.mPixelPosY);
        if (distance < minDis) {
          minDis = distance;
          minPos = i;
        }
      }
      if (minPos >= 0) {
        if (isWaypointWithinReach( minDis )) {
          mCurrentNaviPointIdx = minPos;
          TrackPoint ctp = getCurrentWaypoint();
          // Rounds to the nearest 10 m: 1234.6 m gives 123.46 + 0.5 = 123.96, truncated to 123,
          // then 1230.
          int distanceM = ((int) (Application.getInstance().getMap().getLocation().distance(ctp) / 10.0 + 0.5)) * 10;
          String distanceStr; 
          // 1230 m shows as " (1.23km)"; exactly 1000 m stays " (1000m)".
          if (distanceM > 1000) {
            distanceStr =  " (" + distanceM/1000.0  + "km)";
          } else {
            distanceStr =  " (" + distanceM + "m)";
          }
          
          if (infoPane != null)
          {
            infoPane.setText(ctp.getMetaInfoText() + distanceStr, 1);
            mEnabledInfoTxt = true;
          }
          
          String doc_url =  getCurrentWaypoint().getMetaInfoDocumentUrl();
          // Any earlier button is removed before a new one may be added, so at most one stays on
          // the pane.
          if (mOverlayButtonId != null) {
            Application.getInstance().getInfoPane().removeButton(mOverlayButtonId);
            mOverlayButtonId = null;
          }
          if (doc_url != null && infoPane!=null) 
          {
            // Passes this as callback, so pressing the button reaches onMenuItemSelected.
            mOverlayButtonId = infoPane.addButton( "Details...", "poi.png", this, null ); 
          }
        } else {
          mCurrentNaviPointIdx = -1;
        }
      } else {
        mCurrentNaviPointIdx = -1;
      }
    } else
    {
      mViewPoints = null;
      mCurrentNaviPointIdx = -1;
    }
    // Clears the info line and the button when nothing is selected, but touches the text only if
    // this pane set it.
    if ( mCurrentNaviPointIdx < 0  && infoPane != null) {
      if (mEnabledInfoTxt) 
      {
        infoPane.setText(null, 1 );
        mEnabledInfoTxt = false;
      }
      if (mOverlayButtonId != null) {
        infoPane.removeButton(mOverlayButtonId);
        mOverlayButtonId = null;
        
      }
    }
  }
  
  @Override
  public boolean draw(Graphics g)
  {
    return draw( g, -1, -1 );
  }
  
  public synchronized boolean draw(Graphics g, int anchorX, int anchorY){
	// A replaced waypoint vector triggers re-selection, so mCurrentNaviPointIdx indexes the vector
	// being drawn.
	if(mTrack != null && mViewPoints != mTrack.getWayPoints()){
		initAnchor(mTrack);
	}
    // -1 is the sentinel from the one-argument draw; only anchorX is checked, and both anchors are
    // then taken from the map.
    if (anchorX == -1) {
       anchorX = getXAnchor();
       anchorY = getYAnchor();
    }
    if (mViewPoints != null) {
      try {
        int limit = mViewPoints.size();
        // Returning inside try still runs finally, so anti-aliasing is reset.
        if (limit == 0 ) return false;
        VectorNS pointsVec = mViewPoints;
        Object ps[] = pointsVec.getAllElements();
        GraphicsEx.setAntiAlias( g, true);
        g.setColor(0xffffffff);
        
        TrackPoint ctp = null;
        if (mCurrentNaviPointIdx >= 0 && mCurrentNaviPointIdx < limit) {
          ctp = (TrackPoint) ps[mCurrentNaviPointIdx];
        }
        for (int i = 0; i < limit; i++) {
          TrackPoint tp = (TrackPoint) ps[i];
          if (ctp == tp) {
            // The selected waypoint is matched by identity and drawn with the selected icon.
            drawPoi( g, true, ctp.mPixelPosX - anchorX, ctp.mPixelPosY- anchorY );
          } else {
            drawPoi( g, false, tp.mPixelPosX - anchorX, tp.mPixelPosY- anchorY );
          }
        }
      }
      catch (Exception e) {
        // drawing errors are ignored
      }
      finally {
        GraphicsEx.setAntiAlias( g, false);
      }
    }
    // Always reports false, whatever was painted.
    return false;
  }

  private void drawPoi( Graphics g, boolean selected, int posX, int posY )
  {
    mXY[0] = posX;
    mXY[1] = posY;
    boolean isExtendedGraphics = g instanceof IGraphicsEx;
      // Converts the anchor-relative point to screen coordinates.
      transform( mXY );
      int screenX = mXY[0]; 
      int screenY = mXY[1];
      if (mPoiImage == null) {
        mPoiImage = Icons.getIcon("poi.png");
        mPoiImageSelected = Icons.getIcon("poi_selected.png");
        // Without the poi.png icon, the fallback symbols are centred on the point; otherwise the
        // icon is anchored at its bottom centre.
        if (mPoiImage == null) {
          mPoiImage = MapSymbols.POINT_RED;
          mPoiImageSelected = MapSymbols.POINT_BLUE;
          mPoiImageOffsetX = mPoiImage.getWidth() / 2;
          mPoiImageOffsetY = mPoiImage.getHeight() / 2;
        } else {
          mPoiImageOffsetX = mPoiImage.getWidth() / 2 - 1;
          mPoiImageOffsetY = mPoiImage.getHeight();
        }
      }
      // Sets a scaling centre at the marker's screen point for this draw and clears it afterwards.
      GraphicsEx.setScalingCenter( g, screenX,screenY );
      
      if (selected) {
        g.drawImage( mPoiImageSelected, screenX - mPoiImageOffsetX, screenY - mPoiImageOffsetY , Graphics.TOP | Graphics.LEFT );
      } else {
        g.drawImage( mPoiImage, screenX - mPoiImageOffsetX, screenY - mPoiImageOffsetY , Graphics.TOP | Graphics.LEFT );
      }
      GraphicsEx.clearScalingCenter( g );
  }

  public String getTxt() {
    return "";
  }

  public int keyAction(int keyCode, int gameAction) {
    return 0;
  }

  public void finish() {
  }

  public Track getTrack() {
    return mTrack;
  }

  public boolean useMapAnchor()
  {
    return true;
  }

  private boolean isWaypointWithinReach( int distance_square_px )
  {
    boolean result = false;
    
    // With a non-zero navigation y offset, no waypoint counts as reachable, and the selection is
    // cleared here too.
    if (mNavYOffset != 0) {
      mCurrentNaviPointIdx = -1;
    } 
    else 
    {      
      double pixel_factor = 1.0;
      if ( mDesc != null )
      {
        pixel_factor = mDesc.getDetail().mPixelMeterFactor;
      }
      
      // Squared pixels become squared meters via the factor squared: 400 px² at 2.5 m/px gives
      // 2500 m², which is under 90000, so the result is true.
      int distance_square_m = (int) ( distance_square_px * pixel_factor * pixel_factor );
      
      if (distance_square_m <= mWaypointDistanceM) {
        result = true;
      }
    }

    return result;
  }

  public boolean isWaypointSelectedAndClicked( int x, int y )
  {
    boolean result = false;
    TrackPoint tp = getCurrentWaypoint(); 
    
    if ( tp != null )
    {
      // x and y are anchor-relative, the same space drawPoi receives before transform.
      int d = MathUtil.calcDis( x, y, tp.mPixelPosX - getXAnchor(), tp.mPixelPosY - getYAnchor() );
      int minItemHeight = WmImageItem.getMinItemHeight();
      
      // Compared with the squared item height: with height 20, a hit needs a value below 400.
      if ( d < minItemHeight * minItemHeight  )
      {
        result = true;
      }
    }
    return result;
  }

  public static boolean requestShowWaypoint( TrackPoint tp )
  {
    boolean result = false;
    if (tp != null) {
      try {
        String doc_url =  tp.getMetaInfoDocumentUrl();
        if ( doc_url != null  ) 
        {
          // The document URL is resolved against the track's directory: "/a/b/t.gpx" gives "/a/b/"
          // plus the URL. A path without '/' makes substring throw, which is logged, and false is
          // returned.
          String track_path = tp.getMetaInfo().mTrackPath;
          String track_directory = track_path.substring(0,
              track_path.lastIndexOf('/'));
          String absolute_path = StringHelper.ensureSlashAtTheEnd(track_directory) + doc_url;
          
          // waypoints in the upper half of the screen get the smaller document view
          int ypos = tp.mPixelPosY - mYAnchor;
          int size_mode = 1;
          if (ypos < mHeight / 2) {
            size_mode = 2;
          }
          Document.buildAndShowDocumentAsync( absolute_path, size_mode, null, "" );
          // True means the request was issued; the document is built and shown asynchronously.
          result = true;
        }
      }
      catch (Exception e) {
        Log.logErrorNoUi( "0150 Öffnen des Waypoint Dokuments fehlgeschlagen!", e );
      }
    }
    return result;
  }

  public synchronized boolean requestShowWaypoint()
  {
    return requestShowWaypoint( getCurrentWaypoint() );
  }

  /**
   * Invoked by the Details button added in initAnchor.
   */
  public void onMenuItemSelected(Object context) {
    requestShowWaypoint();
  }
}
