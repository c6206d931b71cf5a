package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one extension; an empty extension
 * shows every file.
 */
public class SimpleFilter extends FileFilter {

	private final String extension;

	private final String description;

	/**
	 * @param extension the extension without the dot, e.g. "pdf"; "" for all files
	 * @param description the text the chooser shows for this filter
	 */
	public SimpleFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || extension.length() == 0
				|| file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}
