package fendelor.statistic.helper;

/**
 * Interface to provide an enumeration of different speed versions.
 */
public interface IMovementType
{
    /**
     * Returns the current movement version.
     * 
     * @see MovementType#WALKING
     * @see MovementType#BIKING
     * @see MovementType#DRIVING
     * @see MovementType#ERROR
     * 
     * @return Returns the current movement version.
     */
    public int getMovementType();
}
