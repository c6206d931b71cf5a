package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;

import javax.swing.JPanel;

/**
 * Registers the given listener with the shared producer when constructed, and again whenever the
 * panel is added back to a displayable hierarchy. The listener is unregistered when this panel is
 * removed from its displayable hierarchy or finalized.
 */
public class SectionComponentsRightBottomPanel extends JPanel {

  private SectionStatisticsEventsListener listener;

  private boolean registered;

  public SectionComponentsRightBottomPanel(SectionStatisticsEventsListener listener) {
    this.listener = listener;
    SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(this.listener);
    registered = true;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (!registered) {
      SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(listener);
      registered = true;
    }
  }

  @Override
  public void removeNotify() {
    SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(listener);
    registered = false;
    super.removeNotify();
  }

  @Override
  protected void finalize() throws Throwable {
    SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(listener);
    super.finalize();
  }

}
