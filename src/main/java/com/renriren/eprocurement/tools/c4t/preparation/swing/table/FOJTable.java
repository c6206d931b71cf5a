/*
 * Shows one row per criterion of a financial envelope and renders the totals row that the table
 * model appends after them. The constructor collects the envelope's criteria in order, so row i is
 * treated as the i-th criterion. It then builds every column by hand from its model index, giving
 * each its own renderer, editor and width. prepareRenderer colours each cell by column, by whether
 * it is the totals row and by isRowValid's check of mandatory criteria.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem.TextAreaCellRenderer;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FOJTable extends JTable {

	private static final long serialVersionUID = -9108206364136228389L;

	/**
	 * Criteria of the envelope in node order; isRowValid reads this list by table row index.
	 */
	private final ArrayList<C4TCriterion> criterions = new ArrayList<>();

	public FOJTable(final TableModel dm, final JTree tree, final C4TTreeNode node, final C4TEnvelope financial,
			final JTextField txtFurtherDiscount) {
		super();
		setAutoResizeMode(AUTO_RESIZE_OFF);
		// With automatic column creation off, setModel adds no default columns, so the columns
		// built in the loop below are the only ones.
		setAutoCreateColumnsFromModel(false);
		setModel(dm);

		// Only nodes whose type is C4TCriterion are kept; any other section component is skipped
		// and does not take a row index.
		for (final C4TSectionComponent comp : financial.getNodes()) {
			switch (comp.getJType()) {
			case C4TCriterion:
				final C4TCriterion criterion = ((C4TCriterion) comp);
				criterions.add(criterion);
				break;
			default:
				break;
			}
		}

		// setting specific renderers and editors per column
		setShowGrid(false);
		// Column indexes here are model indexes: 0 description, 1 entered value, 2 present value,
		// 3 value after further discount, 4 document name, 5 file buttons.
		for (int k = 0; k < getModel().getColumnCount(); k++) {
			TableCellRenderer renderer = null;
			int colunWidth = 100;
			TableCellEditor editor = null;
			if (k == 0) {
				// criterion description
				renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
			}
			if (k == 1) {
				// entered value cell
				editor = new IntegerEditor(txtFurtherDiscount, tree, node);
				renderer = new FOTableCellRenderer(tree, node);
			}
			if (k == 2) {
				// present value of entered value
				renderer = new DefaultTableCellRenderer();
			}
			if (k == 3) {
				// present value after further discount
				renderer = new DefaultTableCellRenderer();
			}
			if (k == 4) {
				// document name
				renderer = new DefaultTableCellRenderer();
			}
			if (k == 5) {
				// choose file cell
				renderer = new FOTableFileCellRenderer();
				editor = new FileCellEditor(tree, node);
				colunWidth = 200;
			}
			// A null renderer or editor makes JTable fall back to its default for the column
			// class; only column 5 gets the wider 200 pixels.
			final TableColumn column = new TableColumn(k, colunWidth, renderer, editor);
			addColumn(column);
		}
		getTableHeader().setReorderingAllowed(false);

	}

	// invoked in order to set the correct value editable value / non editable
	// value color
	@Override
	public Component prepareRenderer(final TableCellRenderer tcr, final int row, final int column) {
		// Foreground and background are reset on every call because renderer components are reused
		// across cells and would otherwise keep another cell's colours.
		final Component c = super.prepareRenderer(tcr, row, column);
		c.setForeground(Color.BLACK);

		// set non-editable column cell background (except
		// for value column and file column)
		if (column != 1 && column != 5) {
			c.setBackground(PanelUtils.noneditableCellBackground);
		} else if (column == 5) {
			c.setBackground(UIManager.getColor("Button.background"));
		} else {
			c.setBackground(PanelUtils.editableCellBackground);
		}

		// Set the totals row color
		if (row == getRowCount() - 1) {
			c.setFont(PanelUtils.cellFont);
			c.setBackground(PanelUtils.totalCellBackground);
			return c;
		}

		// The totals row has already returned above, so isRowValid is never called for it and
		// never indexes past the criteria list.
		c.setFont(getFont());

		// mark cells of incomplete mandatory rows, except the file and value column cells
		if (!isRowValid(row) && column != 1 && column != 5) {
			c.setBackground(PanelUtils.mandatoryCellBackground);
			c.setForeground(PanelUtils.mandatoryCellForeground);
		}
		return c;
	}

	// Check if row is valid
	public Boolean isRowValid(final int row) {
		// A mandatory criterion (mandatory equal to 1) counts as complete when at least one of its
		// prices is above zero; a non-mandatory criterion is always valid.
		final C4TCriterion criterion = criterions.get(row);
		// Check for empty values
		if (criterion.getMandatory().intValue() == 1) {
			boolean isCompletedCriterion = false;
			for (final C4TPrice price : criterion.getPrices()) {
				if (price.getValue().getValue() > 0) {
					isCompletedCriterion = true;
				}
			}
			if (!isCompletedCriterion) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Stretches the table to fill the viewport only while its preferred width is narrower than
		// the parent; otherwise it keeps its own width, which with AUTO_RESIZE_OFF leaves the
		// surplus to horizontal scrolling.
		return getPreferredSize().width < getParent().getWidth();
	}

}
