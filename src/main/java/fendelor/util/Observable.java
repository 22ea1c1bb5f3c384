package fendelor.util;

import java.util.Vector;

/**
 * java.util.Observable for fendelor.util.Observer: notifyObservers reaches the observers only
 * after setChanged, and clears the flag.
 */
public class Observable
{
	private boolean mChanged = false;

	private Vector mObservers = new Vector();

	public synchronized void addObserver(Observer o)
	{
		if (o == null)
			throw new NullPointerException();
		if (!mObservers.contains(o))
			mObservers.addElement(o);
	}

	public synchronized void deleteObserver(Observer o)
	{
		mObservers.removeElement(o);
	}

	public void notifyObservers(Object arg)
	{
		Object[] observers;
		synchronized (this)
		{
			if (!mChanged)
				return;
			observers = new Object[mObservers.size()];
			mObservers.copyInto(observers);
			mChanged = false;
		}
		for (int i = observers.length - 1; i >= 0; i--)
			((Observer) observers[i]).update(this, arg);
	}

	protected synchronized void setChanged()
	{
		mChanged = true;
	}
}
