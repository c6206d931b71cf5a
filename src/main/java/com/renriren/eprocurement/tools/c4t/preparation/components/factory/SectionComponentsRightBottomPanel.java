package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;

import javax.swing.JPanel;

/**
 * Registers the given listener with the shared producer when constructed. The listener is
 * unregistered only when this panel is finalized, so it stays registered until garbage collection
 * runs finalize.
 */
public class SectionComponentsRightBottomPanel extends JPanel {

  private SectionStatisticsEventsListener listener;

  public SectionComponentsRightBottomPanel(SectionStatisticsEventsListener listener) {
    this.listener = listener;
    SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(this.listener);
  }

  @Override
  protected void finalize() throws Throwable {
    SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(listener);
    super.finalize();
  }

}
