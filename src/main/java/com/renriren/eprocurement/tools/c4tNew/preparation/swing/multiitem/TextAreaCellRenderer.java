package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table cell renderer that shows the value as wrapped, multi-line text and makes each row as high
 * as its tallest text cell.
 * <p>
 * Each instance records the preferred height of every cell it paints, per table, row and column
 * (the same bookkeeping as {@code DoubleEditor.findMaximumRowSize}). After painting a cell the row
 * gets the largest height recorded for it by any TextAreaCellRenderer of the table, never less than
 * the table's default row height. While the row is being edited the row only grows, so an editor
 * that made the row taller (DoubleEditor with several measures) is not shrunk again.
 * <p>
 * Prices, VATs and taxes are shown one line per measure, "unit amount", like the derived columns of
 * the FO table.
 */
public class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 2915404389163470112L;

	/** Border of a cell without focus; keeps the text off the grid lines. */
	private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 2, 1, 2);

	/** The background of a cell that is not selected. */
	private final Color background;

	/** The xml tree whose node the table edits; null for read-only columns. */
	private final JTree xmlTree;

	/** The tree node of the envelope the table belongs to; null for read-only columns. */
	private final C4TTreeNode node;

	/** The recorded cells: table, then row, then column. Tables are weakly held. */
	private final Map<JTable, Map<Integer, Map<Integer, Cell>>> cellSizes =
			new WeakHashMap<JTable, Map<Integer, Map<Integer, Cell>>>();

	/** What was last painted in one cell. */
	private static final class Cell {
		int height;
		String text;
	}

	/**
	 * Renderer for a read-only column.
	 *
	 * @param background
	 *          the background of a cell that is not selected
	 */
	public TextAreaCellRenderer(Color background) {
		this(background, null, null);
	}

	/**
	 * Renderer for an editable column of the financial table: when the text painted in one of its
	 * cells changes (a value was committed), the tree is repainted so the node's completion icon
	 * follows the table.
	 *
	 * @param background
	 *          the background of a cell that is not selected
	 * @param tree
	 *          the xml tree
	 * @param node
	 *          the tree node of the envelope the table belongs to
	 */
	public TextAreaCellRenderer(Color background, JTree tree, C4TTreeNode node) {
		super();
		this.background = background;
		this.xmlTree = tree;
		this.node = node;
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		setEditable(false);
		setBackground(background);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String text = toText(value);
		setText(text);
		setFont(table.getFont());

		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(background);
			setForeground(table.getForeground());
		}
		Border focusBorder = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
		setBorder(focusBorder != null ? focusBorder : NO_FOCUS_BORDER);

		// Fixing the width to the column width makes the preferred height that of the wrapped text.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		Cell cell = getCell(table, row, column);
		boolean changed = cell.text != null && !cell.text.equals(text);
		cell.height = getPreferredSize().height;
		cell.text = text;

		int wanted = Math.max(findTotalMaximumRowSize(table, row), table.getRowHeight());
		int current = table.getRowHeight(row);
		boolean editingRow = table.isEditing() && table.getEditingRow() == row;
		if (wanted != current && !(editingRow && wanted < current)) {
			table.setRowHeight(row, wanted);
		}

		if (changed && xmlTree != null && node != null) {
			xmlTree.repaint();
		}
		return this;
	}

	/**
	 * The text of a cell value: one "unit amount" line per measure for prices, VATs and taxes (a
	 * missing amount shows 0.00), "" for null, otherwise {@code toString()}.
	 */
	private static String toText(Object value) {
		List<C4TMeasure> measures = null;
		if (value instanceof C4TPrice) {
			measures = ((C4TPrice) value).getMeasures();
		} else if (value instanceof C4TVat) {
			measures = ((C4TVat) value).getMeasures();
		} else if (value instanceof C4TTax) {
			measures = ((C4TTax) value).getMeasures();
		} else {
			return value == null ? "" : value.toString();
		}
		StringBuilder text = new StringBuilder();
		for (C4TMeasure measure : measures) {
			if (text.length() != 0) {
				text.append("\n");
			}
			double amount = (measure.getValue() != null && measure.getValue().getValue() != null)
					? measure.getValue().getValue() : 0d;
			text.append(measure.getUnit()).append(" ").append(String.format("%,.2f", amount));
		}
		return text.toString();
	}

	/** The recorded cell, created empty on first use. */
	private Cell getCell(JTable table, int row, int column) {
		Map<Integer, Map<Integer, Cell>> rows = cellSizes.get(table);
		if (rows == null) {
			rows = new HashMap<Integer, Map<Integer, Cell>>();
			cellSizes.put(table, rows);
		}
		Map<Integer, Cell> cells = rows.get(row);
		if (cells == null) {
			cells = new HashMap<Integer, Cell>();
			rows.put(row, cells);
		}
		Cell cell = cells.get(column);
		if (cell == null) {
			cell = new Cell();
			cells.put(column, cell);
		}
		return cell;
	}

	/**
	 * The largest height recorded for the row by every TextAreaCellRenderer of the table's columns
	 * (each column has its own instance).
	 */
	private static int findTotalMaximumRowSize(JTable table, int row) {
		int maximum = 0;
		Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableCellRenderer renderer = columns.nextElement().getCellRenderer();
			if (renderer instanceof TextAreaCellRenderer) {
				maximum = Math.max(maximum, ((TextAreaCellRenderer) renderer).findMaximumRowSize(table, row));
			}
		}
		return maximum;
	}

	/**
	 * The largest preferred height this renderer recorded for a row of a table.
	 *
	 * @param table
	 *          the table
	 * @param row
	 *          the row
	 * @return the height in pixels, or 0 when nothing is recorded for this table or row
	 */
	public int findMaximumRowSize(JTable table, int row) {
		Map<Integer, Map<Integer, Cell>> rows = cellSizes.get(table);
		if (rows == null) {
			return 0;
		}
		Map<Integer, Cell> cells = rows.get(row);
		if (cells == null) {
			return 0;
		}
		int maximum = 0;
		for (Cell cell : cells.values()) {
			maximum = Math.max(maximum, cell.height);
		}
		return maximum;
	}
}
