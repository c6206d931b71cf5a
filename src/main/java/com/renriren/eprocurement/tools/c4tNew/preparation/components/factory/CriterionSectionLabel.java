/*
 * A criterion label that shows only the section label, prefixed with the localized criterion
 * caption and the given number, and rewraps it whenever a resize event reaches it; move, show and
 * hide events are ignored.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;

class CriterionSectionLabel extends JLabel implements ComponentListener{

	final String criterionNumber;
	final C4TSection section;
	
	CriterionSectionLabel(String criterionNumber, C4TSection section){
		super();
		this.criterionNumber = criterionNumber;
		this.section = section;
	}
	
	public void componentResized(ComponentEvent e) {
		// For number "2" the text reads caption, space, "2) " and then the converted label,
		// wrapped to the parent width minus 36 pixels; getParent() must not be null here.
		TextWrapLabelUtil.wrapLabelText(this, C4TApplicationResources.getLabel("label.criterion")+" "+criterionNumber+") "+C4TXStreamUtil.convertStringToUTF(this.section.getLabel()), this.getParent().getWidth()-36);
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
	
}
