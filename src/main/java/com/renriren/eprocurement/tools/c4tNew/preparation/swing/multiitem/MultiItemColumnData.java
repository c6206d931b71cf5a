/*
 * Holds one table column's title, preferred width and horizontal alignment. Only the title can be
 * changed after construction.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

public class MultiItemColumnData {

    public String m_tolatLbl;

    int m_width;

    int m_alignment;

    public MultiItemColumnData(String title, int width, int alignment) {
        m_tolatLbl = title;
        m_width = width;
        m_alignment = alignment;
    }

    public void setLabel(String label) {
        m_tolatLbl = label;
    }
}
