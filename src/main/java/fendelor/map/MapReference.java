/*
 * Holds a map type and name; the constructor leaves mMap unset, and MapPreloader reads it.
 */
package fendelor.map;

public class MapReference
{
	public MapDescriptor			mMap;
	public String					mMapType;
	public String					mMapName;
	
	public MapReference(String type, String name)
	{
		mMapType = type;
		mMapName = name;
	}
	
	public String toString()
	{
		return "type=" + mMapType + ";name=" + mMapName; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
