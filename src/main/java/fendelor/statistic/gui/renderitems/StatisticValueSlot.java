package fendelor.statistic.gui.renderitems;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.helper.Position;

/**
 * Each slot keeps two positions: mFrame for the layout inside the cell, and mImagePosition for
 * where the cell lies in the table image.
 */
public class StatisticValueSlot
{
//---------------------------------------------------------------
/*!< This class describes a cell of StatisticValueImg - Table.			<BR>
 * This class generates an instance which is included by StatisticValueImg.
 * The object's state includes a text and a value of an AStatisticValue and the
 * icon that's corresponding with the object too.
 */
//---------------------------------------------------------------

	private static final int SCALE			= 1000;
	private static final int ICON_OFFSET_X	= 50;
	private static final int NAME_OFFSET_Y	= 100;
//
// State:

    /*!< Object-State
    */
	private AStatisticValue	mValue;

  /*!< This attribute is a position  										<BR>
   * The position is retrieved from StatisticValueImg as a cell of a matrix, 
   * specifying the part of image-view, in which the object is drawn. 
   */
	private Position	mFrame;
	private int			IconX;
	private int			IconY;
	private int			NameX;
	private int			NameY;
	private int			ValueX;
	private int			ValueY;

/*< A slot could be used in different images, so the position of those could be different
 */
	private int mNextSlots;
	private Position mImagePosition;

//
// Constructor:
//
  /*!< Constructor 				<BR>
   * Initialise an object of StatisticValueSlot. 			<BR>
   * @param _value 		The statistic value shown in <i>this</i>
   * @param _frame 		The cell frame of <i>this</i>
   */
	public StatisticValueSlot(AStatisticValue _value, Position _frame)
	{
		mImagePosition = new Position();
		init(_value, _frame);
	}

  /*!< This function fixes	<BR>
   * position of the icon, the name and the value in the cell given through <i>_frame</i>.
   * Call this function before you call draw.					<BR>
   * @param _value 		The statistic value (speed, odometer,...)
   * @param _frame 		The frame
   */
	public void init(AStatisticValue _value, Position _frame)
	{
		mValue	= _value;
		mFrame = _frame;

		// Example: cell 120x80 with a 32-pixel-high icon: IconX 6, IconY 24, NameY 72.
		IconX = (mFrame.mWidth * ICON_OFFSET_X)/SCALE;
		IconY = (mFrame.mHeight/2) - (mValue.getImage().getHeight()/2);
		// An icon taller than the cell is pinned to the top instead of going negative.
		IconY = IconY < 0 ? 0 : IconY;
		// The name starts after the icon with a gap equal to the icon's left margin on each side.
		NameX = IconX * 2 + mValue.getImage().getWidth();
		NameY = mFrame.mHeight - (mFrame.mHeight * NAME_OFFSET_Y)/SCALE;

		ValueX = NameX;
		// The value shares the name's column and is aligned with the top of the icon.
		ValueY = IconY;
	}

  /*!< Draws	<BR>
   * the statistic value in <i>this</i> at the correct position.	<BR>
   * @param shortname 	The shortname
   * @param fontsize 	The fontsize
   * @param x 			The x coordinate to draw
   * @param y 			The y coordinate to draw
   * @param g 			The graphic object which contains informations about
   * 					how to draw the given specification
   */
	public void draw(boolean shortname, int fontsize, int x, int y, Graphics g)
	{
		//Draw icon
		g.drawImage(mValue.getImage(), IconX + x, IconY + y, 0x0014);

		//Draw value's name
		g.setColor(GuiMaster.MENU_COLOR);
		GraphicsEx.drawString(g, (shortname ? mValue.getShortName() : mValue.getName()),
											fontsize, NameX + x, NameY + y, 0);

		//Draw value
		g.setFont(GuiMaster.FONT_LARGE_BOLD);
		g.drawString(mValue.getFromatedValue() , ValueX + x, ValueY + y, 0x0014);    
	}

	public void setImagePosition(int _x, int _y, int _width, int _height)
	{
		// Stores end coordinates rather than a size, so the cell covers _x to _x+_width.
		mImagePosition.setPosition(_x, _y, _x + _width, _y + _height);
	}

	public void setNumberOfNextSlots(int _slots)
	{
		mNextSlots = _slots;
	}

	public AStatisticValue getStatisticValue()
	{
		return mValue;
	}

	public Position getImagePosition()
	{
		return mImagePosition;
	}

	public int getNumberOfNextSlots()
	{
		return mNextSlots;
	}

	public boolean contains(int _x, int _y)
	{
		// Both edges are inclusive, so a point on a shared border lies in both neighbouring cells.
		return (mImagePosition.mStart_XPosition <= _x && _x <= mImagePosition.mEnd_XPosition) && (mImagePosition.mStart_YPosition <= _y && _y <= mImagePosition.mEnd_YPosition);
	}
}
