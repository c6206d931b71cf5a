package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Boolean cell (the domestic discount column of {@link FOJTable}) as a centred check box.
 * A null value, as in the totals row, gives an empty cell.
 * <p>
 * The check box does not ask the table whether the cell is editable: FOTableModel answers that
 * for column 10 from another column's cell, which would fail while painting.
 */
public class CheckboxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = -6329874125604783341L;

	private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/** Painted instead of the check box for a null value. */
	private final JLabel emptyCell = new JLabel();

	public CheckboxTableCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		setOpaque(true);
		emptyCell.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JComponent cell = value == null ? emptyCell : this;
		if (isSelected) {
			cell.setBackground(table.getSelectionBackground());
			cell.setForeground(table.getSelectionForeground());
		} else {
			cell.setBackground(table.getBackground());
			cell.setForeground(table.getForeground());
		}
		Border focusBorder = hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null;
		cell.setBorder(focusBorder != null ? focusBorder : NO_FOCUS_BORDER);

		setSelected(Boolean.TRUE.equals(value));
		return cell;
	}
}
