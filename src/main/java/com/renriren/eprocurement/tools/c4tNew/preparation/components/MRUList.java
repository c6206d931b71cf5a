package com.renriren.eprocurement.tools.c4tNew.preparation.components;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class MRUList.
 */
public class MRUList {

	/** The mru list. */
	private List<File> mruList = null;

	/**
	 * Instantiates a new mRU list.
	 */
	public MRUList() {

	}

	/**
	 * Load mru from file.
	 *
	 * @return the list
	 */
	public List<File> loadMRUFromFile() {
		// Builds a new empty list on each call and leaves the field unchanged.
		List<File> mruList = new ArrayList<File>();
		return mruList;
	}

	/**
	 * Gets the mru list.
	 *
	 * @return the mruList
	 */
	public List<File> getMruList() {
		// Null until setMruList is called.
		return mruList;
	}

	/**
	 * Sets the mru list.
	 *
	 * @param mruList
	 *            the mruList to set
	 */
	public void setMruList(List<File> mruList) {
		this.mruList = mruList;
	}

}
