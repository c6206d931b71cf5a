package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key actions of the FO table (FOJTable): Tab, Shift+Tab, Enter and Shift+Enter move to the next
 * (previous) <b>editable</b> cell, skipping the read-only ones, so prices can be typed one after
 * the other.
 */
public class FOJTableUtil {

	protected static final Logger log = LoggerFactory.getLogger(FOJTableUtil.class);

	/** The JTable actions bound to Tab, Shift+Tab, Enter and Shift+Enter. */
	private static final String[] MOVE_ACTIONS = {"selectNextColumnCell", "selectPreviousColumnCell",
			"selectNextRowCell", "selectPreviousRowCell"};

	private FOJTableUtil() {
	}

	/**
	 * Wraps the table's cell-moving actions in the given action map (the table's own map, whose
	 * parent holds the look and feel's actions) so that they repeat until an editable cell is
	 * reached. Actions the map does not know are left alone.
	 *
	 * @param actionMap
	 *          the action map of the table
	 */
	public static void updateActionMap(ActionMap actionMap) {
		for (String key : MOVE_ACTIONS) {
			Action original = actionMap.get(key);
			if (original != null && !(original instanceof SkipReadOnlyCellsAction)) {
				actionMap.put(key, new SkipReadOnlyCellsAction(original));
			}
		}
	}

	/**
	 * Runs the wrapped move until the lead cell is editable, at most once per cell, so a table
	 * without editable cells stops where one pass of moves ends.
	 */
	private static final class SkipReadOnlyCellsAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private final Action original;

		SkipReadOnlyCellsAction(Action original) {
			this.original = original;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			original.actionPerformed(e);
			if (!(e.getSource() instanceof JTable)) {
				return;
			}
			JTable table = (JTable) e.getSource();
			// The move stops an open editor first; if the editor refused (invalid input), the table
			// is still editing and must not be moved further.
			if (table.isEditing()) {
				return;
			}
			int cells = table.getRowCount() * table.getColumnCount();
			for (int i = 1; i < cells && !isLeadCellEditable(table); i++) {
				original.actionPerformed(e);
			}
		}

		@Override
		public boolean isEnabled() {
			return original.isEnabled();
		}

		private static boolean isLeadCellEditable(JTable table) {
			int row = table.getSelectionModel().getLeadSelectionIndex();
			int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			if (row < 0 || column < 0 || row >= table.getRowCount() || column >= table.getColumnCount()) {
				return false;
			}
			try {
				return table.isCellEditable(row, column);
			} catch (RuntimeException ex) {
				// A model that cannot answer for a cell (FOTableModel column 10 casts another
				// column's value) must not stop the move; the cell is skipped.
				log.debug("Cannot tell whether cell {},{} is editable", row, column, ex);
				return false;
			}
		}
	}
}
