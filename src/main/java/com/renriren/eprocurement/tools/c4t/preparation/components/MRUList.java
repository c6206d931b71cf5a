package com.renriren.eprocurement.tools.c4t.preparation.components;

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
     * Loads the Most Recently Used files. Currently always returns an
     * empty list.
     *
     * @return the list
     */
    public List<File> loadMRUFromFile() {
        // Returns a new empty list on every call. It does not set mruList, which stays null until
        // setMruList is called.
        return new ArrayList<File>();
    }

    /**
     * Gets the mru list.
     *
     * @return the mru list
     */
    public List<File> getMruList() {
        return mruList;
    }

    /**
     * Sets the mru list.
     *
     * @param mruList the new mru list
     */
    public void setMruList(List<File> mruList) {
        this.mruList = mruList;
    }
}
