/*
 * A file chooser that refuses any selection whose extension is in a disallowed list. It shows an
 * error dialog and keeps the chooser open instead of approving. Matching ignores case, and a file
 * with no extension is always accepted.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OpenFileChooser extends JFileChooser {

	private static final long serialVersionUID = -6028474724462743336L;

	private String[] disallowedExtensions;

	public OpenFileChooser() {
	}

	/**
	 * The array given here is stored as the disallowed list.
	 */
	public OpenFileChooser(String[] allowedExtensions) {
		setDisallowedExtensions(allowedExtensions);
	}

	@Override
	public void approveSelection() {
		File file = getSelectedFile();
		String ext = getExtension(file);
		// Returning before super.approveSelection keeps the dialog open; a null extension skips
		// the check.
		if (ext != null && inArray(ext, disallowedExtensions)) {
			complain("The file extension " + ext + " is not allowed.");
			return;
		}
		super.approveSelection();
	}

	private void complain(String complaint) {
		JOptionPane.showMessageDialog(this, complaint, "Invalid file extension",
				JOptionPane.ERROR_MESSAGE);
	}

	private boolean inArray(String val, String[] array) {
		// no list set means nothing is disallowed
		if (array == null) {
			return false;
		}
		for (String v : array) {
			if (val.equalsIgnoreCase(v)) {
				return true;
			}
		}
		return false;
	}

	public void setDisallowedExtensions(String[] exts) {
		disallowedExtensions = exts;
	}

	public String[] getDisallowedExtensions() {
		return disallowedExtensions;
	}

	/**
	 * "report.PDF" gives "pdf"; ".bashrc" gives null because the dot is at index 0; "file." gives
	 * null because nothing follows the dot.
	 */
	private String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
