/*
 * Renders table cells centered on a fixed background color and, when a pattern is given, shows
 * values as grouped numbers with two decimals. The alignment can be overridden by the
 * three-argument constructor.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ColoredTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1583489315588888848L;
    protected Color backgroundColor;
    /**
     * Only whether this is null matters: any non-null pattern turns on the fixed "%,.2f" format,
     * and its text is never read.
     */
    protected String pattern;

    public ColoredTableCellRenderer(Color backgroundColor) {
        super();
        super.setHorizontalAlignment(SwingConstants.CENTER);
        super.setVerticalAlignment(SwingConstants.CENTER);
        this.backgroundColor = backgroundColor;
        setBackground(this.backgroundColor);
    }

    public ColoredTableCellRenderer(Color backgroundColor, String myPattern) {
        super();
        super.setHorizontalAlignment(SwingConstants.CENTER);
        super.setVerticalAlignment(SwingConstants.CENTER);
        this.backgroundColor = backgroundColor;
        this.pattern = myPattern;
        setBackground(this.backgroundColor);
    }

    public ColoredTableCellRenderer(Color backgroundColor, String myPattern, int horAlignment) {
        // Chains to the two-argument constructor, then replaces its centered horizontal alignment
        // with the one given.
        this(backgroundColor, myPattern);
        super.setHorizontalAlignment(horAlignment);
    }

    @Override
    public void setValue(Object value) {
        // With a pattern, 1234.5 is shown as "1,234.50" in an English default locale; the
        // separators follow the default locale, and a non-numeric value makes String.format throw.
        if (pattern != null) {
            super.setValue(String.format("%,.2f", value));
        } else {
            super.setValue(value);
        }
    }
}
