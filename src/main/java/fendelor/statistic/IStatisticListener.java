package fendelor.statistic;

/**
 * Listener to update new statistic values
 *
 */
public interface IStatisticListener {
   
   /**
    * Notifies the listener that the given StatisticsValue(s) were updated.
    *
    */
   void notifyStatisticValueChange();
}
