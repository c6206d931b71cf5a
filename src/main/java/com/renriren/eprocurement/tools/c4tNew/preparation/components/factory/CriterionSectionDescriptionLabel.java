/*
 * A criterion label that rebuilds and rewraps its text each time a resize event reaches it. The
 * text is the localized criterion caption, the criterion number and ")", then the converted
 * section label, with the description added below after a blank line. Move, show and hide events
 * are ignored.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;

class CriterionSectionDescriptionLabel extends JLabel implements ComponentListener{

	final C4TSection section;
	final String criterionNumber;
	
	CriterionSectionDescriptionLabel(C4TSection section, String criterionNumber){
		super();
		this.section = section;
		this.criterionNumber = criterionNumber;
	}

	public void componentResized(ComponentEvent e) {
		String text = this.section.getLabel();
		// A null or empty description leaves only the label; otherwise two line separators put a
		// blank line between the label and the description.
		if(this.section.getDescription()!=null&& !"".equals(this.section.getDescription())){
			text += System.lineSeparator() + System.lineSeparator() + this.section.getDescription();
		}
		// Wrap width is the parent's width minus 36, so a 500-pixel parent gives 464; the label
		// must already have a parent when a resize arrives.
		TextWrapLabelUtil.wrapLabelTextNew(this,C4TApplicationResources.getLabel("label.criterion")+" "+criterionNumber+") "+C4TXStreamUtil.convertStringToUTF(text), this.getParent().getWidth()-36);
		
	}
	
	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
	
}
