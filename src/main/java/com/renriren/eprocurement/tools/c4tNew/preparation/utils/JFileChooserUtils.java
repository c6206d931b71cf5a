package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;

import javax.swing.SwingUtilities;

/**
 * Creates the file choosers of the tool.
 */
public class JFileChooserUtils {

	/**
	 * @return a new chooser that takes the look and feel and the chooser texts of the current
	 *         language (set in the UIManager when the language changes)
	 */
	public static OpenFileChooser createJFileChooser() {
		OpenFileChooser chooser = new OpenFileChooser();
		SwingUtilities.updateComponentTreeUI(chooser);
		return chooser;
	}
}
