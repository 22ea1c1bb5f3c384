/*
 * Callback interface through which AccelerometerManager delivers screen-aligned acceleration
 * readings.
 */
package fendelor.util;

public interface AccelerometerListener 
{
	void onAccelerationChanged(float x, float y, float z);


	void onShake(float force);
}
