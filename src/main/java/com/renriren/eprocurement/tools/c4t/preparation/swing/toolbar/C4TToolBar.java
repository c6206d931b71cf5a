/*
 * Builds a toolbar of three icon buttons, each pairing a label with the image file at the same
 * index, and lets the caller switch between icon-only buttons and icons captioned with their
 * tooltip text.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.toolbar;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class C4TToolBar extends JToolBar {

	public C4TToolBar() {
		String[] imageFiles = {"folder_man.png", "3floppy_unmount.png", "error.png"};
		final String[] toolbarLabels = {"Open", "Save", "Close"};
		final Insets margins = new Insets(0, 0, 0, 0);
		for (int i = 0; i < toolbarLabels.length; i++) {
			// The icon is loaded from a relative path such as images/32x32/error.png, resolved
			// against the working directory.
			C4TToolBarButton button = new C4TToolBarButton("images"
					+ File.separatorChar + "32x32" + File.separatorChar
					+ imageFiles[i]);
			button.setBorder(new EmptyBorder(new Insets(0, 1, 0, 5)));
			button.setToolTipText(toolbarLabels[i]);
			button.setMargin(margins);
			add(button);
		}
	}

	public void setTextLabels(boolean labelsAreEnabled) {
			    Component c;
			    int i = 0;
					    // getComponentAtIndex returns null past the last component, which ends the
					    // loop; the cast holds because the constructor adds only these buttons.
					    while ((c = getComponentAtIndex(i++)) != null) {
								        C4TToolBarButton button = (C4TToolBarButton) c;
								        if (labelsAreEnabled) { // Show the tooltip as text
												            button.setText(button.getToolTipText());
												        } else { // Icon only
												            button.setText(null);
												        }
								    }
					}
}
