package onyx.microedition.location;

/**
 * A location provider that can switch the magnetic orientation sensor on and off.
 */
public interface ILocationProviderEx {
	public void enableMagnetic(boolean enabled);
}
