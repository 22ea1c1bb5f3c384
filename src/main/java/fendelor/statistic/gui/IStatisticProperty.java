package fendelor.statistic.gui;

/**
 * Contract for refreshing a displayed list of statistic values.
 */
public interface IStatisticProperty
{
	/** Updates the list of statistic values. */
	public void updateStatisticValues();
}
