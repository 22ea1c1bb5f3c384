/*
 * A panel that shows a TrackGraph for a track, with the graph inset 3 pixels on a filled
 * background; setValue moves the graph's position marker to a given distance.
 */
package fendelor.plugins.TrackStatistic;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.WmRenderObject;
import fendelor.track.Track;
import fendelor.track.TrackGraph;

class TrackGraphItem extends WmRenderObject
{
	TrackGraph mGraph;

	public
	TrackGraphItem(int width, int height, Track track)
	{
		// The graph gets 12 pixels less than the item's width, which leaves room for the margins
		// around it.
		mGraph = new TrackGraph(track, 0, 0, width-12, height, 0, "H\u00f6henverlauf");
		
		mWidth = width;
		// The item's height comes from the graph's actual height plus 3 pixels above and below, so
		// it may differ from the requested height.
		mHeight = mGraph.getHeight()+6;
	}
	
	public void
	setValue(float dis)
	{
		mGraph.setPos(dis);
	}
	

	@Override
	public void 
	draw(int x, int y, Graphics g) throws Exception
	{
		int absX = x+mX;
		int absY = y+mY;
		
		g.setColor(0xe0ffffff);
		g.fillRect(absX, absY, mWidth, mHeight);
		
		// The graph is offset by 3 on both axes to match the 6 pixels added to the height.
		mGraph.draw(absX+3, absY+3, g);
		
		
	}
	
	@Override
	public int 
	keyAction(int key)
	{
		
		return -1; // none handled
	}
}
