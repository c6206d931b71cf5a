/*
 * Table cell renderer that shows each non-null value as a grouped number with two decimals,
 * whatever the pattern holds. Each time it renders a cell, it also refreshes the selected path in
 * the tree for its node and repaints the tree. This keeps the tree's display in step with the
 * table's figures.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;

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
	
	public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String pattern) {
		this.node = node;
		this.xmlTree = xmlTree;
		this.pattern = pattern;
	}

	public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String pattern, Color background) {
		// Becomes the colour for unselected cells; selected cells use the table's selection
		// colour.
		setBackground(background);
		this.node = node;
		this.xmlTree = xmlTree;
		this.pattern = pattern;
	}
	
	public FormattedCellRenderer(JTree xmlTree, C4TTreeNode node, String pattern, Color background, int alignment) {
		this(xmlTree, node, pattern, background);
		// Replaces the default leading horizontal alignment of DefaultTableCellRenderer.
		setHorizontalAlignment(alignment);
	}
	
	@Override
	  public Component getTableCellRendererComponent(JTable table, Object value,
	      boolean isSelected, boolean hasFocus, int nRow, int nCol) {
		 // This runs for every cell the table paints, so the tree path is refreshed and the tree's
		 // UI reset once per painted cell.
		 TreeNodesUtil.refreshSelectedPathForFinancialMultiItem(node);
		 xmlTree.updateUI();
		 // A null value stays null and the cell shows empty. Other values are formatted, so 1234.5
		 // shows "1,234.50"; non-floating-point values throw IllegalFormatConversionException.
		 return super.getTableCellRendererComponent(table, value == null ? null: String.format("%,.2f", value), isSelected, hasFocus, nRow, nCol);
	}
}
