package fendelor.statistic.gui.renderitems;

import fendelor.statistic.AStatisticValue;
import fendelor.statistic.helper.Position;

public class StatisticValueSlotFactory
{
//---------------------------------------------------------------
/*!< This class serves "StatisticValueSlot" objects								<BR>
 * Using this class you are able to instantiate the class StatisticValueSlot. Every time,
 * you call "createSlots" you will get an array of "StatisticValueSlot" objects.
 */
//---------------------------------------------------------------

//
// State:

  /*!< This attribute is the unique instance of StatisticValueSlotFactory.  <BR>
   * We use the so called "Singleton-Pattern". 
   */
private static StatisticValueSlotFactory mInstance		= null;


  /*!< The Constructor of StatisticValueSlotFactory is private. 			<BR>
   * For access to the object, use getInstance(). 
   */
  private StatisticValueSlotFactory()
  {
  }
	
	
  /*!< <b>Function:</b>  getInstance			<BR><BR>
   * getInstance is the access method to the StatisticValueSlotFactory Singleton-Instance.
   */
	public static StatisticValueSlotFactory getInstance()
	{
		if ( mInstance == null )
		{
			synchronized ( StatisticValueSlotFactory.class )
			{
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if ( mInstance == null )
				{
					mInstance = new StatisticValueSlotFactory();
				}
			}
		}
		return mInstance;
	}


  /*!< <b>Function:</b>  createSlots			<BR><BR>
   * If you pass an array of AStatisticValue,				<BR>
   * an array of StatisticValueSlot-instances for those values is returned.
   * The passed slots are reused if their number matches.
   * @param _statisticvalue are informations about specificate statisticvalues
   * (speed, current time, odometer...)
   * @param _frame is the specified area to draw the statistic value
   */
  public StatisticValueSlot[] createSlots(StatisticValueSlot[] slots, Object[] _statisticvalue, Position _frame)
  {
		int numberOfSlots = _statisticvalue.length;

		// Reuses the given slots only when their count matches; otherwise a new array is built and
		// the old one is dropped.
		if(slots != null && slots.length == numberOfSlots)
		{
			for (int ii = 0; ii < _statisticvalue.length; ++ii)
			{
				// All slots are given the same _frame object.
				slots[ii].init((AStatisticValue)_statisticvalue[ii], _frame);
				// Each slot gets the count of slots after it: for 3 values this gives 2, 1, 0.
				slots[ii].setNumberOfNextSlots(--numberOfSlots);
			}
		}
		else
		{
			slots = new StatisticValueSlot[_statisticvalue.length];

			for (int ii = 0; ii < _statisticvalue.length; ++ii)
			{
				slots[ii] = new StatisticValueSlot((AStatisticValue)_statisticvalue[ii], _frame);
				slots[ii].setNumberOfNextSlots(--numberOfSlots);
			}
		}
		return slots;
  }//createSlots
}
