package fendelor.statistic;

import fendelor.apps.common.ITrack;
import fendelor.statistic.helper.IMovementType;

/**
 * AStatisticValue reaches this through the shared instance from StatisticProvider.getInstance().
 */
public interface IStatisticProvider {

   IMovementType getMovementTypeInstance();

   boolean isQuality();

   AStatisticValue getStatistcValue(int _key);

   Object[] getStatistcValues(int _key);

   void reset();

   void enableStatisticValue(int _index);

   void disableStatisticValue(int _idx);

   /**
    * @return whether is started 
    */
   boolean start();

   void stop();

   String[] getStatistiValuesName(int _value);

   /**
    * @return whether has received new value
    */
   boolean hasNewValue();

   void initTrack();

   /**
    * Verify if is already started
    * 
    * @return True, if is already started
    */
   boolean isStarted();

   void addListener(IStatisticListener _listener);

   void removeListener(IStatisticListener _listener);

   /**
    * @return total statistic nuber
    */
   int getNumberOfValue();

	/**
	 * Holds one flag per statistic value, switched by enableStatisticValue and
	 * disableStatisticValue.
	 */
	boolean[] getStatisticValuesEnabled();

	void setTrack(ITrack mRoute);
}
