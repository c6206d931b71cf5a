/*
 * Values are centred both ways unless the three-argument constructor replaces the horizontal
 * alignment. Only whether a pattern is present matters; the pattern text itself is never used as a
 * format.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

//
// Table cell renderer with a fixed background color; when a pattern
// is set, values are shown as grouped numbers with two decimals
//

public class ColoredTableCellRenderer extends DefaultTableCellRenderer {
            
	private static final long serialVersionUID = 1583489315588888848L;
	protected Color backgroundColor;
	protected String pattern;
    
    public ColoredTableCellRenderer(Color backgroundColor) {
        super.setHorizontalAlignment(SwingConstants.CENTER);
        super.setVerticalAlignment(SwingConstants.CENTER);
    	this.backgroundColor = backgroundColor;
    	// DefaultTableCellRenderer keeps this as the colour for unselected cells; selected cells
    	// still take the table's selection colour.
    	setBackground(this.backgroundColor);    	
    }
    
    public ColoredTableCellRenderer(Color backgroundColor, String pattern) {
        super.setHorizontalAlignment(SwingConstants.CENTER);
        super.setVerticalAlignment(SwingConstants.CENTER);
    	this.backgroundColor = backgroundColor;
    	this.pattern = pattern;
    	setBackground(this.backgroundColor);    	
    }
    
    public ColoredTableCellRenderer(Color backgroundColor, String pattern, int alignment) {
    	this(backgroundColor, pattern);
    	// Runs after the delegated constructor, so it replaces the centred horizontal alignment
    	// set there.
    	super.setHorizontalAlignment(alignment);
    }
    
    public void setValue(Object value) {
    	if (pattern != null) {
    		// Uses grouped two-decimal formatting in the default locale, so 1234.5 becomes
    		// "1,234.50". Values must be floating-point numbers or BigDecimal, because an Integer
    		// throws IllegalFormatConversionException.
    		super.setValue(String.format("%,.2f", value));
    	} else {        
    		super.setValue(value);    		
    	}
    }    
}
