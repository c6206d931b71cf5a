package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;

import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell Renderer for {@link FOJTable}
 *
 *
 */
public class FOTableCellRenderer extends DefaultTableCellRenderer {

    /** The {@link C4TTreeNode} object containing the UI Element */
    private C4TTreeNode node;
    /** The {@link JTree} JTree Element */
    private JTree xmlTree;

    /**
     * Constructs this class
     */
    public FOTableCellRenderer() {
    }

    /**
     * Constructs this class
     *
     * @param xmlTree
     *            The {@link JTree} JTree Element
     * @param node
     *            The {@link C4TTreeNode} object containing the UI Element
     */
    public FOTableCellRenderer(JTree xmlTree, C4TTreeNode node) {
        // Use this constructor when setValue will be called, because setValue dereferences
        // xmlTree.
        this.node = node;
        this.xmlTree = xmlTree;

    }

    @Override
    public void setValue(Object value) {
        // Values must be C4TPrice or null; any other type throws ClassCastException. A null price
        // or an empty value shows as 0.00.
        C4TPrice price = (C4TPrice) value;

        Double currentValueDouble = 0.0;

        if (price != null && price.getValue() != null && !price.getValue().equals("")) {
            currentValueDouble = price.getValue().getValue();
        }

        // Uses the default locale, so 1234.5 shows as "1,234.50" where the comma is the grouping
        // sign.
        setText(String.format("%,.2f", currentValueDouble));

        // Every render refreshes the financial tree path, fires a FOTABLE statistics event and
        // redraws the tree, so painting this cell has side effects.
        TreeNodesUtil.refreshSelectedPathForFinancial(node);

        SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FOTABLE);

        xmlTree.updateUI();
    }
}
