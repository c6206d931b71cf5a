package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;

import javax.swing.JPanel;

/**
 * Panel which is used to create the right button panel of some, if not all the section components.
 */
public class SectionComponentsRightBottomPanel extends JPanel {
	
	private SectionStatisticsEventsListener listener;

	/**
	 * The listener registers with the shared producer on construction and stays registered until
	 * this panel is finalized.
	 */
	public SectionComponentsRightBottomPanel(SectionStatisticsEventsListener listener){
		this.listener = listener;
		//Add the listener to the producer
		SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(this.listener);
	}
	
	@Override
	protected void finalize() throws Throwable {
		//Remove the listener from the producer
		SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(this.listener);
		super.finalize();
	}

}
