/*
 * Runnable that also requires a no-argument finish() method from implementers.
 */
package fendelor.util;

public interface CallbackRunnable extends Runnable
{
	public void finish();
}
