/*
 * Draws the file column cell for a criterion as a centred row of buttons. The first button reads
 * attach when the criterion has no relevant document and remove when it has one, and a second see
 * button is added only when a document is present. A star before the buttons marks a criterion
 * whose attachment is mandatory, and a blank label of the same slot keeps the layout otherwise.
 * Values that are not criteria, such as the empty string of the totals row, are drawn by a plain
 * DefaultTableCellRenderer.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class FOTableFileCellRenderer implements TableCellRenderer {

	/**
	 * Both buttons are shared by every cell of the column, so their text is reset on each call;
	 * only the surrounding box is created anew.
	 */
	private JButton theButton = new JButton();
	private JButton theButton1 = new JButton();
	private Box horizontalBox;

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {

		theButton.setOpaque(true);
		theButton.setBorderPainted(false);
		theButton.setPreferredSize(new Dimension(100, 40));
		theButton1.setOpaque(true);
		theButton1.setBorderPainted(false);
		theButton1.setPreferredSize(new Dimension(100, 40));
		theButton1.setText(C4TApplicationResources.getLabel("label.criterion.button.file.see"));

		if ((value != null) && (value instanceof C4TCriterion)) {
			String relDoc = ((C4TCriterion) value).getRelevantDoc();
			// A document name made only of spaces counts as no document.
			if (relDoc == null || relDoc.trim().equals("")) {
				theButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
			} else {
				theButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
			}
			// Glue on both sides centres the star and buttons in the cell.
			horizontalBox = Box.createHorizontalBox();
			horizontalBox.add(Box.createGlue());

			Integer mandAttachment = ((C4TCriterion) value).getMandatorytAttachment();
			if (mandAttachment != null && mandAttachment.intValue() == 1) {
				horizontalBox.add(new JLabel("*"));
			} else {
				horizontalBox.add(new JLabel(" "));
			}
			horizontalBox.add(theButton);
			// The same check as above decides whether the see button is shown, so it appears only
			// together with the remove label.
			relDoc = ((C4TCriterion) value).getRelevantDoc();
			if (relDoc != null && !relDoc.trim().equals("")) {
				horizontalBox.add(Box.createRigidArea(new Dimension(5, 0)));
				horizontalBox.add(theButton1);
			}
			horizontalBox.add(Box.createGlue());

			return horizontalBox;
		} else {
			final DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
			return dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		}

	}
}
