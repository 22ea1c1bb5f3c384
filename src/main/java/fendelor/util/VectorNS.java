package fendelor.util;

/**
 * Unsynchronised Vector. elementCount is public and getAllElements hands out the backing array,
 * whose first size() entries are valid.
 */
public class VectorNS
{
	protected Object[] elementData;

	public int elementCount;

	public VectorNS()
	{
		this(10);
	}

	public VectorNS(int initialCapacity)
	{
		elementData = new Object[initialCapacity > 0 ? initialCapacity : 1];
	}

	private void ensureCapacity(int minCapacity)
	{
		if (minCapacity > elementData.length)
		{
			int newCapacity = elementData.length * 2;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			Object[] data = new Object[newCapacity];
			System.arraycopy(elementData, 0, data, 0, elementCount);
			elementData = data;
		}
	}

	public int size()
	{
		return elementCount;
	}

	public boolean isEmpty()
	{
		return elementCount == 0;
	}

	public Object[] getAllElements()
	{
		return elementData;
	}

	public void trimToSize()
	{
		if (elementData.length != elementCount)
		{
			Object[] data = new Object[elementCount];
			System.arraycopy(elementData, 0, data, 0, elementCount);
			elementData = data;
		}
	}

	private int indexOf(Object o)
	{
		for (int i = 0; i < elementCount; i++)
		{
			if (o == null ? elementData[i] == null : o.equals(elementData[i]))
				return i;
		}
		return -1;
	}

	public boolean contains(Object o)
	{
		return indexOf(o) >= 0;
	}

	public Object elementAt(int index)
	{
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		return elementData[index];
	}

	public void setElementAt(Object obj, int index)
	{
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		elementData[index] = obj;
	}

	public void addElement(Object obj)
	{
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	public void insertElementAt(Object obj, int index)
	{
		if (index > elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
		ensureCapacity(elementCount + 1);
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}

	public void removeElementAt(int index)
	{
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		System.arraycopy(elementData, index + 1, elementData, index, elementCount - index - 1);
		elementData[--elementCount] = null;
	}

	public boolean removeElement(Object obj)
	{
		return removeElementObject(obj) != null;
	}

	/**
	 * Removes the first stored element equal to obj and returns it, or null if none is equal.
	 */
	public Object removeElementObject(Object obj)
	{
		int i = indexOf(obj);
		if (i < 0)
			return null;
		Object ret = elementData[i];
		removeElementAt(i);
		return ret;
	}

	public void removeAllElements()
	{
		for (int i = 0; i < elementCount; i++)
			elementData[i] = null;
		elementCount = 0;
	}

	public void clear()
	{
		removeAllElements();
	}

	public Object clone()
	{
		VectorNS v = new VectorNS(elementCount);
		System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
		v.elementCount = elementCount;
		return v;
	}
}
