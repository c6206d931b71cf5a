package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem.MultiItemReport;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * The Class C4TMultiItemFactory.
 * Creates the panel of the Multi Item tree
 */
public class C4TMultiItemFactory {

    /**
     * If the selected node is section
     *
     * @param node the node
     * @param xmlTree the xml tree
     * @return the c4 t section component
     */
    public static JPanel getC4TSectionComponent(final C4TTreeNode node,
            final JTree xmlTree) {
         // Builds a new MultiItemReport on every call. The tree is passed before the node.
         return new MultiItemReport(xmlTree, node);
    }
}
