package fendelor.map;

import fendelor.gui.Component;
import fendelor.location.Coordinate;

/**
 * Interface enforced on all map components
 */
public interface MapComponent
	extends
		Component
{


    /**
     * Adopts newly received gps coordinates
     * @param ref newly received coordinates
     * @throws Exception
     */
    abstract public int[] setLocation(Coordinate ref) throws Exception;

    /**
     * Adopt a new location
     * @param hozi
     * @param vert
     * @param recalc
     * @throws Exception
     */
    abstract public boolean setLocation(int hozi, int vert, boolean recalc) throws Exception;


    /**
     * @return true if this control receives a blocking events on FIRE
     */
    abstract public boolean isBlockingMode();

    /**
     * @param map Map to be set
     * @throws Exception
     */
    public void setMap(MapDescriptor map) throws Exception;

    /**
     * @param mode_offset
     * @param mode
     */
    public void setMode(int mode_offset, int mode);

    /**
     * @see #setMode
     * @param mode_offset
     * @return zero/value according to mode
     */
    public int getMode(int mode_offset);

    /**
     * @return true while the map is loading
     */
    public boolean isLoading();

    /**
     * Scale the map layer
     * @param scale
     */
	public void setScale(int scale);

	/**
	 *  Mode for airway which should be calculated even if there is no
	 * airway stored into the flight.
	 */
	public void setAirway(int source, int target, boolean bracket);

	public int getXLocation();

	public int getYLocation();
	
	/**
	 * Counterpart of setScale. The interface does not fix the unit of the scale value.
	 */
	public int getScale();
	
	/**
	 * @return the location on which this map is based
	 */
	public Coordinate getLocation();

	public boolean useMapAnchor();

	public boolean hasOffset();


}
