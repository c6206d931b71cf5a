package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionOption;

import javax.swing.JPanel;

/**
 * Mutable pair of a panel and the criterion option it shows; either part can be replaced through
 * the setters, with no null check.
 */
public class PairOptionPanel {
	
	private JPanel panel;
	private C4TCriterionOption option;
	
	PairOptionPanel(JPanel panel, C4TCriterionOption option){
		super();
		this.panel = panel;
		this.option = option;
	}

	/**
	 * @return the option
	 */
	public C4TCriterionOption getOption() {
		return option;
	}

	/**
	 * @param option the option to set
	 */
	public void setOption(C4TCriterionOption option) {
		this.option = option;
	}

	/**
	 * @return the panel
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * @param panel the panel to set
	 */
	public void setPanel(JPanel panel) {
		this.panel = panel;
	}
	
	
}
