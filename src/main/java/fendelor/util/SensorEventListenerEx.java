/*
 * Callback receiving one float per sensor update, as forwarded by SensorManagerEx.
 */
package fendelor.util;

public interface SensorEventListenerEx
{
  public void onSensorChangedEx(float x);
}
