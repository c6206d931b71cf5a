/*
 * Copies one section's label to the system clipboard as plain text whenever an action event
 * reaches this listener.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopySectionLabelListener implements ActionListener {

	final C4TSection section;

	CopySectionLabelListener(C4TSection section){
		this.section = section;
	}
	
	public void actionPerformed(ActionEvent e) {
		StringSelection data = new StringSelection(section.getLabel());
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection is also registered as the clipboard owner, and it simply ignores the
        // notice when another copy replaces it.
        cb.setContents(data, data);
	}

}
