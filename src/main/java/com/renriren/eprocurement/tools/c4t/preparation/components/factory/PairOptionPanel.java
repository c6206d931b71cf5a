/*
 * Holds a Swing panel together with the criterion option it displays, so code holding the pair can
 * get from the panel back to its option; either reference can be replaced through the setters.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterionOption;

import javax.swing.JPanel;

public class PairOptionPanel {

  private JPanel panel;
  private C4TCriterionOption option;

  /**
   * The constructor is package-private, so only classes in this package create pairs.
   */
  PairOptionPanel(JPanel panel, C4TCriterionOption option) {
    super();
    this.panel = panel;
    this.option = option;
  }

  public C4TCriterionOption getOption() {
    return option;
  }

  public void setOption(C4TCriterionOption option) {
    this.option = option;
  }

  public JPanel getPanel() {
    return panel;
  }

  public void setPanel(JPanel panel) {
    this.panel = panel;
  }

}
