/*
 * Renders table cell values as grouped two-decimal numbers. Each call also refreshes a given
 * node's selected path in a tree and updates that tree's look, so the tree is brought up to date
 * whenever the table paints a cell. The pattern argument is stored but does not change the format.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;

public class FormattedCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -3286798082991465572L;
    protected String pattern;
    private C4TTreeNode node;
    private JTree xmlTree;

    public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String myPattern) {
        super();
        this.node = node;
        this.xmlTree = xmlTree;
        this.pattern = myPattern;
    }

    /**
     * Unlike the first constructor, this one sets a cell background; the five-argument form adds a
     * horizontal alignment on top of it.
     */
    public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String myPattern, Color background) {
        super();
        this.setBackground(background);
        this.node = node;
        this.xmlTree = xmlTree;
        this.pattern = myPattern;
    }

    public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String myPattern, Color background, int horAlignment) {
        this(xmlTree, node, myPattern, background);
        this.setHorizontalAlignment(horAlignment);
    }

    /* return a default table cell renderer component with the value formatted */
    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value,
            boolean isSelected, boolean hasFocus, int nRow, int nCol) {
        // This runs once for every cell painted, so a full table repaint refreshes the tree path
        // and the tree UI once per visible cell.
        TreeNodesUtil.refreshSelectedPathForFinancialMultiItem(node);
        xmlTree.updateUI();
        // A null value stays null and the cell shows blank; any other value is formatted, so
        // 1234.5 becomes "1,234.50" in an English locale, and a non-numeric value makes
        // String.format throw.
        return super.getTableCellRendererComponent(jtable, (value == null) ? null : String.format("%,.2f", value), isSelected,
                hasFocus, nRow, nCol);
    }
}
