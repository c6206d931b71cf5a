/*
 * Renders the entered-value column as a price with two decimals and grouping, showing 0.00 when
 * there is no price. Each call also refreshes the selected financial tree path, fires a FOTABLE
 * statistics event and asks the tree to update its UI, so repainting the table also refreshes the
 * tree and the section statistics.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;

import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;

public class FOTableCellRenderer extends DefaultTableCellRenderer {

	private C4TTreeNode node;
	private JTree xmlTree;

	public FOTableCellRenderer() {
		super();
	}

	public FOTableCellRenderer(final JTree xmlTree, final C4TTreeNode node) {
		super();
		this.node = node;
		this.xmlTree = xmlTree;
	}

	@Override
	public void setValue(final Object value) {
		// The cell value is expected to be a C4TPrice; the totals row of the model also supplies
		// one, built from the sum of the rows.
		final C4TPrice price = (C4TPrice) value;
		Double currentValueDouble = 0d;
		if (price != null && price.getValue() != null && !price.getValue().equals("")) {
			currentValueDouble = price.getValue().getValue();
		}
		// For example 1234.5 is shown as 1,234.50 in a locale that groups with commas.
		setText(String.format("%,.2f", currentValueDouble));

		TreeNodesUtil.refreshSelectedPathForFinancial(node);
		// force statistics update
		final SectionStatisticsEventsProducer eventsProducer = SectionStatisticsEventsProducer.getInstance();
		eventsProducer.fire(SectionStatisticsEventsProducer.EventType.FOTABLE);
		xmlTree.updateUI();

	}

}
