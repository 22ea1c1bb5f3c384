package fendelor.util;

/**
 * Wraps a RunnableWithParams and its parameter
 * so it can be used as a Runnable
 */
public class Runnable2RunnableWithParams implements Runnable
{
    public RunnableWithParams mRunnableWithParams;
    public Object mParam;
    
    /**
     * The parameter is passed unchanged when run is called. Both fields are public and can be
     * replaced before that.
     */
    public Runnable2RunnableWithParams(RunnableWithParams runnable, Object param)
    {
        mRunnableWithParams = runnable;
        mParam = param;
    }
    
    /**
     * Does nothing when no target is set.
     */
    public void run() 
    {
        if (mRunnableWithParams != null)
        {
            mRunnableWithParams.run(mParam);
        }
    }

}
