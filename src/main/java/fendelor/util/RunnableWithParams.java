/*
 * Callback that takes one untyped argument, adapted to Runnable by Runnable2RunnableWithParams.
 */
package fendelor.util;

public interface RunnableWithParams
{
    public void run(Object param);
}
