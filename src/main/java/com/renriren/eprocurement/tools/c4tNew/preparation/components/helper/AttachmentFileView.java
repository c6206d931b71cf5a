/*
 * Gives a file chooser the name, type description, icon and traversal rule for each attachment.
 * Files are sorted only by a case-insensitive .txt or .pdf suffix.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * FileView implementation for a JFileChooser used for attachments.
 *
 */
public class AttachmentFileView extends FileView {
	protected static ImageIcon TXT_ICON = new ImageIcon("archive.gif");
	protected static ImageIcon PDF_ICON = new ImageIcon("archive.gif");

	@Override
	public String getName(File f) {
		String name = f.getName();
		// A file with an empty name, such as a filesystem root like new File("/"), is shown by its
		// path instead.
		return name.equals("") ? f.getPath() : name;
	}

	@Override
	public String getDescription(File f) {
		return getTypeDescription(f);
	}

	@Override
	public String getTypeDescription(File f) {
		// Lowercasing first makes "REPORT.PDF" match ".pdf" and return "PDF File".
		String name = f.getName().toLowerCase();
		if (name.endsWith(".txt")){
			return "TXT File";
		}
		else if (name.endsWith(".pdf")){
			return "PDF File";
		}
		else{
			return "File";
		}
		
	}

	@Override
	public Icon getIcon(File f) {
		String name = f.getName().toLowerCase();

		
		if (name.endsWith(".txt")) {
			return TXT_ICON;
		}
		if (name.endsWith(".pdf")) {
			return PDF_ICON;
		}
		// Returning null lets the chooser use its look-and-feel icon for any other type.
		return null;
	}

	@Override
	public Boolean isTraversable(File f) {
		return f.isDirectory() ? Boolean.TRUE : Boolean.FALSE;
	}
}
