package fendelor.statistic.gui;

import fendelor.statistic.IStatisticProvider;

public interface IStatisticOverlay
{
	/** Called when the statistic values have changed. */
	public void valueChange();
	
	/**
	 * Source of the statistic values behind this overlay.
	 */
	public IStatisticProvider getProvider();
}
