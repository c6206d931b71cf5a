package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import java.util.EventListener;

/**
 * Receives section statistics events on whichever thread called fire.
 */
public interface SectionStatisticsEventsListener extends EventListener {

	/**
	 * A statistics change has been observed in the package (like complete
	 * criterions)
	 * 
	 * @param evt
	 *            the event
	 */
	public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt);
}
