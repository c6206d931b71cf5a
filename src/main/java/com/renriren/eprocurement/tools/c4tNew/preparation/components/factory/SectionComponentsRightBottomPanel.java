package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;

import javax.swing.JPanel;

/**
 * Panel which is used to create the right button panel of some, if not all the section components.
 */
public class SectionComponentsRightBottomPanel extends JPanel {
	
	private SectionStatisticsEventsListener listener;

	private boolean registered;

	/**
	 * The listener registers with the shared producer on construction and again whenever the panel
	 * is added back to a displayable hierarchy; it is removed when the panel leaves it or is finalized.
	 */
	public SectionComponentsRightBottomPanel(SectionStatisticsEventsListener listener){
		this.listener = listener;
		//Add the listener to the producer
		SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(this.listener);
		registered = true;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (!registered) {
			SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(this.listener);
			registered = true;
		}
	}

	@Override
	public void removeNotify() {
		SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(this.listener);
		registered = false;
		super.removeNotify();
	}
	
	@Override
	protected void finalize() throws Throwable {
		//Remove the listener from the producer
		SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(this.listener);
		super.finalize();
	}

}
