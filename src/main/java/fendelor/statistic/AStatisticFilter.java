package fendelor.statistic;

/**
 * 
 * Abstract class which is solving the problem to enter different filter values from different type. 
 *
 */
public abstract class AStatisticFilter {
   
   /**
    * Constant used to desable the use of a filter
    */
   protected final static int UNDEFINED = -333333333;
   /**
    * Constant used to desable the use of a filter
    */
   protected final static long UNDEFINED_LONG = -333333333;
   /**
    * Constant used to desable the use of a filter
    */
   protected final static float UNDEFINED_FLOAT = -333333333.3333333333f;
}
