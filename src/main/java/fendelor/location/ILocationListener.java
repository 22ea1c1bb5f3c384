package fendelor.location;

/**
 * The location argument may be null. For start and stop notifications, the change is carried by
 * the provider's getState().
 */
public interface ILocationListener 
{   
    /** 
     * The provider never sent an update. 
     */ 
    public static final float QUALITY_UNDEF = 1000.0f;
    
	/**
	 * New location.
	 * Called when a new location is available.
	 * 
	 * @param provider GPS source
	 * @param l Actual location or null
	 */
	void locationUpdated(LocationProvider provider, ILocation l);
	

	/**
	 * Returns the priority of this listener whereas 0 means highest
	 * priority.
	 * 
	 * @return priority
	 */
	int getPriority();
}
