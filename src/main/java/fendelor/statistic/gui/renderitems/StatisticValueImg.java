/*
 * Renders the statistic values from the statistic provider as a table of cells, drawn once into an
 * off-screen image several screens wide and shown one screen-wide page at a time. createTable sets
 * the page count, table bounds, per-page start offsets and each slot's place in the image. draw
 * repaints the image whenever mChanged is set or the image was discarded, then copies out the
 * current page. Swapping pages or dragging sideways moves mPageIdx, and page observers get the
 * 1-based page, the page count and a self-repaint flag after each change. MoveAnimation shares the
 * owner's image, markers and press position while it scrolls.
 */
package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.Animation;
import fendelor.gui.AnimationValueTranslator;
import fendelor.gui.CanvasLayer;
import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.Position;
import fendelor.track.Track;
import fendelor.track.TrackGraph;
import fendelor.util.Observable;
import fendelor.util.Observer;

public class StatisticValueImg extends RenderItem
{

	/*!< This class is used to display specified StatisticValue informations.		<BR>
			     We provide two views: landscaped and portrait.
	*/

	private static final int LANDSCAPE_VIEW = 3;
	private static final int PORTRAIT_VIEW  = 4;
	/**
	 * Compared with the squared horizontal drag distance, so a drag must move at least 8 pixels
	 * (64 > 60, 49 is not) before scrolling starts.
	 */
	private static final int THRESHOLD		= 60;

	private StatisticValueSlot[]	mSlots;
	private Track				mOpenTrack;

	private PageObservable		mPageObservable;
	private CanvasLayer			mCanvasLayer;
	private TrackGraph			mGraph;
	
	private IStatisticProvider	mStatisticProvider;
	private Image				mImage;
	
	/**
	 * Left x of each page inside mImage, one entry per page; mPageIdx indexes it when copying the
	 * visible region.
	 */
	private int[] mPageMarker;
	/**
	 * Image width is frame width times (pages + 2), plus one more frame width when a graph is
	 * shown; mTableBegin leaves one frame width of blank margin before the first cell.
	 */
	private int mTableWidth;
	private int mTableBegin;
	private int mTableEnd;
	private int mNumberOfValues;
	private int mPageIdx;
	private int mNumberOfPages;
	/**
	 * Mode 1 is the two-row layout with the optional track graph; any other value gives a single
	 * row of three cells per page.
	 */
	private int mCurViewMode;	
	private int mFontSize;
	private int mPressedXAt;
	private int mPressedYAt;

	private boolean mShortName;
	private boolean mAnimation;
	/**
	 * Set only by a press inside the frame's vertical band; a drag starts a scroll only while it
	 * is true.
	 */
	private boolean mHasPressedImage;
	/**
	 * Cleared by any drag past the threshold or by a release, so getPressedValue returns a value
	 * only for a press not yet moved.
	 */
	private boolean mIsHoldingImage;

	public boolean mChanged;

	public StatisticValueImg( CanvasLayer _layer )
	{
		mSlots				= null;
		mCanvasLayer		= null;
		mImage				= null;
		mStatisticProvider	= null;
		mOpenTrack			= null;
		mGraph				= null;
		mPageObservable		= null;			
		mPageMarker			= null;

		mTableWidth			= 0;
		mTableBegin			= 0;
		mTableEnd			= 0;
		mNumberOfValues		= 0;
		mPageIdx			= 0;
		mNumberOfPages		= 0;
		mCurViewMode		= 1;
		mFontSize			= 0;
		mPressedXAt			= 0;
		mPressedYAt			= 0;

		mShortName			= false;
		mAnimation			= false;
		mHasPressedImage	= false;
		mIsHoldingImage		= false;
		mChanged			= true;

		mCanvasLayer = _layer;
		
		mStatisticProvider = StatisticProvider.getInstance();
		mPageObservable = new PageObservable();
	}

	/**
	 * Disabling or re-enabling drops the cached image, so the next draw rebuilds it at the current
	 * table size.
	 */
	public void setEnabled(boolean _enable)
	{
		super.setEnabled(_enable);

		if(mImage != null)
		{
			mImage.recycle();
			mImage = null;
		}
	}


	public void draw(Graphics _g)
	{
		//Draw a new image when previous image is out of date
		if (mImage == null)
		{
			try
			{
				// If the image cannot be allocated, draw returns without painting and tries again
				// on the next call.
				mImage = Image.createImage(mTableWidth, mFrame.mHeight);
			}
			catch(Exception e)
			{
				return;
			}

			// A fresh image is blank, so a full repaint is forced even if nothing else changed.
			mChanged = true;
		}

		if (mChanged == true)
		{
			mChanged = false;
			Graphics imgGraphic = mImage.getGraphics();

			//set background color
			imgGraphic.setColor(mBG_Colour);
			imgGraphic.fillRect(0, 0, mTableWidth, mFrame.mHeight);

			Position curSlotPosition;

			if(mCurViewMode == 1)
			{
				int offset = 0;

//In landscapemode we can draw our trackgraph			
				if( mGraph != null )
				{
					Coordinate location = Application.getInstance().getMap().getLocation();
					if(location != null && mOpenTrack != null)
					{
						// Marks on the graph how far along the open track the current map location
						// lies; without a location the mark sits at the start.
						mGraph.setPos( mOpenTrack.getTrackLength(location) );
					}
					else
					{
						mGraph.setPos( 0.0F );
					}

					mGraph.draw(mTableBegin, LANDSCAPE_VIEW, imgGraphic);
					// Cells are shifted right by the graph width, so the graph takes the first
					// page and the values follow it.
					offset =  mGraph.getWidth();
				}
//---

				for(int ii = 0; ii < mNumberOfValues; ++ii)
				{
					if( mSlots[ii]!=null )
					{
						curSlotPosition = mSlots[ii].getImagePosition();
						mSlots[ii].draw(mShortName, mFontSize, curSlotPosition.mStart_XPosition+offset, curSlotPosition.mStart_YPosition, imgGraphic);
					}
				}

				//Draw a horizontal line which separates the two rows
				imgGraphic.setColor(COLOUR_GRAY);
				imgGraphic.drawLine(mTableBegin+offset, mFrame.mHeight/2, mTableEnd+offset, mFrame.mHeight/2);

				//Draw vertical lines in front- & background colour
				for(int ii = 0; ii < mNumberOfValues; ii+=2)
				{
					if( mSlots[ii]!=null )
					{
						curSlotPosition = mSlots[ii].getImagePosition();
						imgGraphic.drawLine(curSlotPosition.mStart_XPosition+offset, 0,
										curSlotPosition.mStart_XPosition+offset, mFrame.mHeight);
					}					
				}
				imgGraphic.drawLine(mTableEnd+offset, 0, mTableEnd+offset, mFrame.mHeight);
			}
			else
			{
				for(int ii = 0; ii < mNumberOfValues; ++ii)
				{
					if( mSlots[ii] != null )
					{
						curSlotPosition = mSlots[ii].getImagePosition();

						if( mSlots[ii] != null )
						{
							mSlots[ii].draw(mShortName, mFontSize, curSlotPosition.mStart_XPosition, curSlotPosition.mStart_YPosition, imgGraphic);
						}
					}
				}

				imgGraphic.setColor(COLOUR_GRAY);
				for(int ii = 0; ii < mNumberOfValues; ++ii)
				{
					curSlotPosition = mSlots[ii].getImagePosition();
					imgGraphic.drawLine(curSlotPosition.mStart_XPosition, 0, curSlotPosition.mStart_XPosition, mFrame.mHeight);
				}

				imgGraphic.drawLine( mTableEnd, 0, mTableEnd, mFrame.mHeight );
			}
		}

		//Draw pages of image
		_g.drawRegion(mImage, mPageMarker[mPageIdx], 0, mFrame.mWidth, mFrame.mHeight, 0, mFrame.mStart_XPosition,
										mFrame.mStart_YPosition, 0x0014 );
	}

	protected void init()
	{
		if(mFrame != null)
		{
			createTable();
		}
	}

	public void swap()
	{
		boolean isRepaint;

		// With one page or fewer nothing scrolls, so the index is reset and no repaint or
		// notification happens.
		if(mNumberOfPages <= 1)
		{
			isRepaint = false;
			mPageIdx=0;
		}
		else
		{
			mChanged = true;
			isRepaint = true;
			// Steps through the pages cyclically: after the last marker it wraps back to page 0.
			if(mPageIdx < mPageMarker.length - 1)
			{
				mPageIdx++;
			}
			else
			{
				mPageIdx=0;
			}
		}

		if(isRepaint && mCanvasLayer != null)
		{
			notifyPageObserver(true);
			repaint();
		}
	}

	public void repaint()
	{
		if(mFrame != null)
		{
			mCanvasLayer.repaint(mFrame.mStart_XPosition, mFrame.mStart_YPosition, 
														mFrame.mWidth, mFrame.mHeight);
		}
	}

	//Generates a table with the statistic values of a certain state
	public void createTable()
	{
		if( mImage != null )
		{
			mImage.recycle();
			mImage = null;
		}

		int maxcell;

		int tableend_correction = 0;
		// Each rebuild asks the provider again, so the number of cells can change between calls.
		Object[] values = mStatisticProvider.getStatistcValues(1);
		mNumberOfValues = values.length;
		Position frame = new Position();

		//Number of cells per page ( 4 for landscapemode; 3 for portraitmode)
		if(mCurViewMode == 1)
		{
			maxcell = 4;
			frame.setPosition( 0, 0, mFrame.mWidth/2, mFrame.mHeight/2 );

		}
		else
		{
			maxcell = 3;
			frame.setPosition( 0, 0, mFrame.mWidth/3, mFrame.mHeight );
		}

		// Pages are the cell count divided by cells per page, rounded up; the correction trims the
		// unused part of a partial last page from the table end.
		if( mNumberOfValues % maxcell == 0 )
		{
			mNumberOfPages = mNumberOfValues / maxcell;
		}
		else
		{
			mNumberOfPages = (mNumberOfValues / maxcell) + 1;
			if( mCurViewMode == 1 )
			{			
				if( mNumberOfValues % maxcell <= 2 )
				{
					// In the two-row layout a remainder of one or two fills only the left column,
					// so half a frame width is cut; three fills both columns, leaving nothing to
					// cut.
					tableend_correction = mFrame.mWidth/2;
				}
				else
				{
					tableend_correction = 0;
				}
			}
			else
			{
				// Each unused third is removed, e.g. width 240 with 7 values leaves remainder 1,
				// so 240*2/3 = 160 is cut.
				tableend_correction = mFrame.mWidth * (maxcell - (mNumberOfValues % maxcell)) / maxcell;
			}
		}

		mTableWidth  = mFrame.mWidth * (mNumberOfPages+2);
		mTableBegin  = mFrame.mWidth;
		// With width 240 and 7 values in three-column mode: 3 pages, table width 1200, begin 240,
		// end 1200-240-160 = 800.
		mTableEnd    = mTableWidth - mFrame.mWidth - tableend_correction;

		setGraph();

		// Keeps at least one page so setPageMarker always allocates a non-empty marker array and
		// draw can index it.
		if( mNumberOfPages==0 && mGraph == null)
		{
			mNumberOfPages = 1;
		}
		else if ( mGraph !=  null )
		{
			// The graph adds one full page and one more frame width to the image.
			mNumberOfPages+=1;
			mTableWidth+=mFrame.mWidth;
		}

		mSlots = StatisticValueSlotFactory.getInstance().createSlots(mSlots, values, frame);

		setPageMarker();
		notifyPageObserver(false);

		//Set the values to the cell
		if(mCurViewMode == 1)
		{
			// Starts half a frame left of the table so the first even index moves it onto
			// mTableBegin; each even index opens a new column with its top cell, each odd index
			// fills the lower cell.
			int coox = mTableBegin - mFrame.mWidth/2;
			int cooy;

			for(int ii = 0; ii < mNumberOfValues; ++ii)
			{
				if(ii % 2 == 0)
				{
					coox+=mFrame.mWidth/2;
					cooy = 0;
				}
				else
				{
					cooy = mFrame.mHeight/2;
				}

				if( mSlots[ii] != null )
				{
					mSlots[ii].setImagePosition(coox,cooy,mFrame.mWidth/2, mFrame.mHeight/2);
				}
			}
		}
		else
		{
			int coox = mTableBegin;

			for(int ii = 0; ii < mNumberOfValues; ++ii)
			{

				if( mSlots[ii] != null )
				{
					mSlots[ii].setImagePosition(coox,0,mFrame.mWidth/3, mFrame.mHeight);
				}
				// mTableBegin equals the frame width here, so each cell is placed one third of a
				// frame to the right of the previous one: 240, 320, 400 and so on for width 240.
				coox+=mTableBegin/3;
			}
		}
	}

	//Set the beginposition of the pages
	private void setPageMarker()
	{
		// Every rebuild returns to the first page.
		mPageIdx = 0;
		int length;
		if(mSlots != null)
		{
			mPageMarker = new int[mNumberOfPages];
			mPageMarker[0] = mTableBegin;

			for(int ii = 1; ii < mPageMarker.length; ++ii)
			{
				mPageMarker[ii] = mPageMarker[ii - 1] + mFrame.mWidth;
//The page would reach beyond the end of the table
				if( (mPageMarker[ii] + mFrame.mWidth)  >= (mTableEnd+10))
				{
//There's enough space to put the rest of cell to the last page
					if(mPageMarker[ii] < (mTableEnd-10))
					{	length = mTableEnd - mPageMarker[ii];
						// Pulls the last page back so it ends exactly at mTableEnd: with begin
						// 240, end 800 and width 240, the third marker becomes 480 + 80 = 560
						// instead of 720.
						mPageMarker[ii] = mPageMarker[ii-1] + length;
					}
//Otherwise the page starts at the table end if a graph is shown, else at 0
					else if( mGraph != null  )
					{
						mPageMarker[ii] = mTableEnd;				
					}
					else
					{
						mPageMarker[ii] = 0;
					}
				}
			}
		}
		else
		{
			mPageMarker = new int[1];
			mPageMarker[0] = mTableBegin;
		}
	}

	//Creates a trackgraph which contents the currently opened track and push it to the frontside
	private void setGraph()
	{
		mOpenTrack = Application.getInstance().getTrack().getOpenedTrackApp();

		// A graph is built only for an open track that has points, altitude data and an altitude
		// range; otherwise any existing graph is dropped.
		if(mOpenTrack != null && mOpenTrack.getTrackPointCount() > 0 && mOpenTrack.containsAltitudeInfo() 
								&& mOpenTrack.hasAltRange() )
		{
			mGraph = new TrackGraph(mOpenTrack, mFrame.mStart_XPosition, mFrame.mStart_YPosition, 
										mFrame.mWidth, mFrame.mHeight - 30, 0, null );

			// Adding or removing the graph changes the table width, so the cached image is
			// discarded in both cases.
			if( mImage != null)
			{
				mImage.recycle();
			}
			mImage = null;
		}
		else if( mGraph != null )
		{
			mGraph = null;
			if(mImage != null)
			{
				mImage.recycle();
			}
			mImage = null;
		}
	}

	private void notifyPageObserver(boolean _selfrepaint)
	{
		// The page index is sent 1-based together with the page count and 1 when the caller
		// repaints itself, 0 otherwise.
		int[] update = new int[3];
		boolean repaint = _selfrepaint;

		update[0] = mPageIdx + 1;
		update[1] = mNumberOfPages;
		update[2] = repaint ? 1 : 0;

		mPageObservable.callChanged();
		mPageObservable.notifyObservers( update );
	}


//*****************************************************************************************************************
//*****************************************************************************************************************
//***************************************** Touch Screen Events and Handling: *************************************
//*****************************************************************************************************************
//*****************************************************************************************************************

	public boolean pointerPressed(int x, int y)
	{
		// Only the vertical band of the frame is checked; the x position is stored for later drag
		// distances and hit tests.
		if ( mFrame.mStart_YPosition <= y && y <= mFrame.mEnd_YPosition)
		{
			mPressedXAt = x;
			mPressedYAt = y;

			mHasPressedImage = true;
			mIsHoldingImage = true;
			return true;
		}
		else
		{
			mHasPressedImage = false;
			mIsHoldingImage = false;
			return false;
		}
	}

	public boolean pointerDragged( int x, int y )
	{
		boolean success = false;
		int d = x - mPressedXAt;

		if( ( d * d) > THRESHOLD )
		{
			mIsHoldingImage	= false;
			if( mHasPressedImage == true )
			{
				Animation move = (Animation) GuiMaster.getInstance().mLayerCanvas.getCurrentAnimation();
				// A new scroll animation is installed only when no animation is current or the
				// current one has finished, so repeated drag events reuse the running one.
				if( move == null || move.isAlive() == false)
				{
					mAnimation = true;
					move = new MoveAnimation( this, mFrame.mStart_XPosition, mFrame.mStart_YPosition, mFrame.mWidth, mFrame.mHeight, 10000, 3 );
					GuiMaster.getInstance().mLayerCanvas.setAnimation( move );
				}
				success = true;
			}
		}
		return success;
	}

	public boolean pointerReleased(int x, int y)
	{
			mIsHoldingImage	= false;
			return false;
	}

	public void setViewMode(int _mode)
	{
		if(mCurViewMode != _mode)
		{
			mCurViewMode = _mode;
			createTable();
		}
	}

	public void setShortName(boolean _enable)
	{
		mShortName = _enable;
	}

	//Sets the fontsize for the monitor texts
	public void setFontSize(int _size)
	{
		mFontSize = _size;
	}

	public AStatisticValue getPressedValue()
	{
		int idx=-1;
		AStatisticValue value = null;

		if(mIsHoldingImage)
		{
			// Converts the press from screen to image coordinates: page marker plus press x, minus
			// the graph width when the graph precedes the cells, and y relative to the frame top.
			int offset = (mCurViewMode == 1 && mGraph != null) ? mGraph.getWidth() : 0;
			for(int ii = 0; ii < mNumberOfValues; ++ii )
			{
					if(mSlots[ii].contains(mPageMarker[mPageIdx]+mPressedXAt-offset, mPressedYAt - mFrame.mStart_YPosition))
					{
						idx = ii;
						break;
					}
			}

			// Returns the value of the first slot whose image rectangle contains the press, or
			// null if none does or the press turned into a drag.
			if( idx < mNumberOfValues && idx != -1 )
			{
				value = mSlots[idx].getStatisticValue();
			}
		}
		return value;
	}
  
	/*!
	 * <BR>Function:	getNumberOfPages								<BR>
	 * @return			number of pages to display.
	 */
	public int getNumberOfPages()
	{
		return mNumberOfPages;
	}


//**************************************************************************************
//************** Observerpattern:
//**************************************************************************************

	public void registerObserver( Observer _observer )
	{
		mPageObservable.addObserver( _observer );
	}

	public void unregisterObserver(Observer _observer )
	{
		mPageObservable.deleteObserver( _observer );
	}

	public boolean isAnimated()
	{
		return mAnimation;
	}

	public boolean isHolding()
	{
		return mIsHoldingImage;
	}

	public class PageObservable extends Observable
	{
		public PageObservable()
		{}

		public void callChanged()
		{
			setChanged();
		}
	}


	public class MoveAnimation extends Animation
    {
		private int                        mScrollPosX = 0;
		private long                       mLastTime = 0;
		private long                       mCurrTime = 0;
		private int                        mXDrawLast = -1;
		private boolean                    mStopAnimation = false;
		private AnimationValueTranslator   mValueTranslator = null;
		private StatisticValueImg		   mOwner = null;

		public MoveAnimation(StatisticValueImg _image, int _x, int _y, int _width, int _height, int _duration, int _mode)
		{
			// Passes 15 instead of 30 to the base animation when phone flag 16 is set.
			super( _x, _y, _width, _height, PhoneInfo.getPhone().IsFlagSet( 16 )?     15: 30, _duration, _mode, true );
			mOwner = _image;
			mHasFg = false;
			mDragEnabled = true;
			mStopAnimation = false;
		}

		public boolean hasFrame()
		{
			// In duration mode 3 the animation is held alive and repeating regardless of elapsed
			// time, so it follows the finger until stopSmooth switches to mode 2.
			if( mDurationMode == 3 )
			{
				super.hasFrame();
				mAlive = true;
				mOnce = false;
				return true;
			}
			else
			{
				return super.hasFrame();
			}
		}

		protected boolean needBg()
		{
			return false;
		}

		public void draw( Graphics _g ) throws Exception
		{
			if (mValueTranslator != null)
			{
				double prog = getProgressCos();
				mScrollPosX = mValueTranslator.getValue( prog );
			}

			// Subtracting the scroll offset shifts the visible window left as the finger moves
			// right, revealing the previous page.
			_g.drawRegion( mOwner.mImage, StatisticValueImg.this.mPageMarker[StatisticValueImg.this.mPageIdx]-mScrollPosX, 0, mOwner.mFrame.mWidth,
								StatisticValueImg.this.mFrame.mHeight, 0, mOwner.mFrame.mStart_XPosition, mOwner.mFrame.mStart_YPosition, 0x0014 );
		}

		public Runnable release()
		{
			Runnable r = super.release();

			// Commits the page change in the direction the drag went, matching the target
			// stopSmooth chose, then lets the owner start new scrolls.
			if( mScrollPosX < 0 && mOwner.mPageIdx < mOwner.mNumberOfPages-1 )
			{
				StatisticValueImg.this.mPageIdx++;
				StatisticValueImg.this.notifyPageObserver(false);
			}
			else if( mScrollPosX > 0 && mOwner.mPageIdx > 0)
		    {
				StatisticValueImg.this.mPageIdx--;
				StatisticValueImg.this.notifyPageObserver(false);
			}
		  mOwner.mAnimation = false;
		  return r;
		}

		public void animate( int _x )
		{
			mCurrTime = time();
			// Scroll offset is the finger's horizontal distance from the original press.
			mScrollPosX = _x - mOwner.mPressedXAt;
			int dx = _x - mXDrawLast;

			// Redraws only after more than 30 ms or a move of more than 6 pixels since the last
			// redraw, limiting repaint rate.
			if( (mCurrTime - mLastTime) > 30  ||   ( dx * dx )>36 )
			{
				mLastTime = mCurrTime;
				mXDrawLast = _x;
				run();
			}
		}

		public void stopSmooth()
		{
			int start_pos = mScrollPosX;
			int end_pos   = 0;
			int position;

			// Scrolling left snaps to the next page one frame width away, or only to the table end
			// when the next page is the shortened last page.
			if( mScrollPosX < 0 && mOwner.mPageIdx < mOwner.mNumberOfPages-1 )	// Move left
			{
				end_pos -= mOwner.mFrame.mWidth;
				position=mOwner.mTableBegin+(mOwner.mPageIdx+1)*mOwner.mFrame.mWidth;
				if((position+mOwner.mFrame.mWidth)>=(mOwner.mTableEnd+10) && position<(StatisticValueImg.this.mTableEnd-10))
				{
					end_pos=0;
					// With begin 240, end 800, width 240 on page index 1, position is 720, so the
					// snap target is -(800-720) = -80.
					end_pos-=(mOwner.mTableEnd-position);
				}
			}
			else if( mScrollPosX > 0 && mOwner.mPageIdx > 0)		// Move right
			{
				// Scrolling right snaps one frame width back unless the same near-end test on
				// position holds, then only by the distance to the table end; at the first or last
				// page the target stays 0 and the view springs back.
				end_pos += mOwner.mFrame.mWidth;
				position=(mOwner.mPageIdx+1)*mOwner.mFrame.mWidth;
				if((position+mOwner.mFrame.mWidth)>=(mOwner.mTableEnd+10) && position<(StatisticValueImg.this.mTableEnd-10))
				{
					end_pos=0;
					end_pos+=(mOwner.mTableEnd-position);
				}
			}

			mValueTranslator = new AnimationValueTranslator( start_pos, end_pos );
			// The glide lasts one millisecond per pixel, e.g. releasing at -50 toward -240 takes
			// 190 ms.
			int duration_ms = Math.abs( end_pos-start_pos );
			setDuration( duration_ms, 2 );
			run();
		}

		protected void pointerPressed( int x, int y )
		{

		}

		protected void pointerDragged( int _x, int _y )
		{
			// Leaving the frame's vertical band ends the drag and starts the snap; mStopAnimation
			// then stays set, so further drags are ignored.
			if( ( ( StatisticValueImg.this.mFrame.mStart_YPosition <= _y && _y <= StatisticValueImg.this.mFrame.mEnd_YPosition ) || mStopAnimation ) == true )
			{
				if( mStopAnimation == false )
				{
					animate( _x );
				}
			}
			else
			{
				mOwner.mHasPressedImage = false;
				mStopAnimation			= true;
				stopSmooth();
			}
		}

		protected void pointerReleased( int x, int y )
		{
			stopSmooth();
		}
	}
}
