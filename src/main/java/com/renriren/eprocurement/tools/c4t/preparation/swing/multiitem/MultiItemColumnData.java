package com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem;

/**
 * Holds a column's total label, width and alignment; only the label can be changed after
 * construction.
 */
public class MultiItemColumnData
{   
	public String m_tolatLbl;
	int m_width;
	int m_alignment;

	public MultiItemColumnData(String totalLabel, int width, int alignment ){

		m_tolatLbl = totalLabel;
		m_width = width;
		m_alignment = alignment;     
	}
     
    public void setLabel(String label){
    	
    	m_tolatLbl = label;
    }    
}
