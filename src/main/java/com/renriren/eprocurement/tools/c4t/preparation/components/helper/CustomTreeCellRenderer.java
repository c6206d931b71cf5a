/*
 * Renders each node of a Swing tree of procurement items, choosing icon, label text, tooltip and
 * preferred size from the node's type and state. The completed and has-criteria flags combine into
 * an index from 0 to 3 that selects from the four-icon arrays for envelopes and sections. The icon
 * arrays are static, so every renderer instance shares them. The tree-taking constructor registers
 * the tree with the shared tooltip manager so that section tooltips can appear.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.helper;

import com.renriren.eprocurement.tools.c4t.preparation.components.factory.C4TSectionStatistics;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CustomTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Criterion nodes read this array at slot 0 (not completed) or slot 1 (completed).
     */
    static Icon[] treeIcons = {ImageC4TUtils.getImageIcon(4),
        ImageC4TUtils.getImageIcon(4),
        ImageC4TUtils.getImageIcon(8),
        ImageC4TUtils.getImageIcon(5),
        ImageC4TUtils.getImageIcon(6),
        ImageC4TUtils.getImageIcon(6),
        ImageC4TUtils.getImageIcon(9),
        ImageC4TUtils.getImageIcon(7)};

    static Icon bodyIcon = ImageC4TUtils.getImageTreeIcon(0);
    static Icon[] treeSectionIcons = {ImageC4TUtils.getImageTreeIcon(1), ImageC4TUtils.getImageTreeIcon(2), ImageC4TUtils.getImageTreeIcon(3), ImageC4TUtils.getImageTreeIcon(4)};
    static Icon[] treeEnvelopeIcons = {ImageC4TUtils.getImageTreeIcon(5), ImageC4TUtils.getImageTreeIcon(6), ImageC4TUtils.getImageTreeIcon(7), ImageC4TUtils.getImageTreeIcon(8)};
    static Icon[] treeLotIcons = {ImageC4TUtils.getImageTreeIcon(9), ImageC4TUtils.getImageTreeIcon(10), ImageC4TUtils.getImageTreeIcon(11), ImageC4TUtils.getImageTreeIcon(12)};
    static Icon[] yearLotIcons = {ImageC4TUtils.getImageTreeIcon(13), ImageC4TUtils.getImageTreeIcon(14), ImageC4TUtils.getImageTreeIcon(15), ImageC4TUtils.getImageTreeIcon(16)};

    /**
     * Assigns the static field, so the given icons replace criterion icons for every renderer
     * instance, not only this one; no tooltip registration happens here.
     */
    public CustomTreeCellRenderer(Icon[] icon) {
        treeIcons = icon;
    }    
    
    /**
     * A JTree shows renderer tooltips only once it is registered with the shared ToolTipManager.
     */
    public CustomTreeCellRenderer(JTree xmlTree) {
        ToolTipManager.sharedInstance().registerComponent(xmlTree);
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Sets default text, icon and selection colours first; the node-type branches below then
        // override them.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setToolTipText(null);
        // The same component paints every cell, so a tooltip or size left from the previous cell
        // must be cleared before this one is set up.
        setPreferredSize(null);
        int typeIndex = 0;
        // Every value must be a C4TTreeNode whose user object implements JTreeC4TCompopnent, or
        // these casts throw ClassCastException.
        Object obj = ((C4TTreeNode) value).getUserObject();
        JTreeC4TCompopnent nodeTree = (JTreeC4TCompopnent) obj;
        C4TTreeNode node = (C4TTreeNode) value;
        int completeIndex = 0;
        int hasCriterionIndex = 0;
        // A null flag leaves the index at 0, the same as False.
        if (node.getState().getIsCompleted() != null) {
            switch (node.getState().getIsCompleted()) {
                case True:
                    completeIndex = 1;
                    break;
                case False:
                    completeIndex = 0;
                    break;
            }
        }
        if (node.getState().getHasCriterions() != null) {
            switch (node.getState().getHasCriterions()) {
                case True:
                    hasCriterionIndex = 1;
                    break;
                case False:
                    hasCriterionIndex = 0;
                    break;
            }
        }
        // Index into the four-icon arrays: completed selects the upper pair, criteria presence the odd slot
        int fullIndex = completeIndex * 2 + hasCriterionIndex;
        switch (node.getState().getNodeType()) {
            case C4TCriterion:
                typeIndex = 1;
                // With typeIndex 1 this is just completeIndex, so criterion icons ignore the
                // has-criteria flag.
                this.setIcon(treeIcons[(typeIndex - 1) * 2 + completeIndex]);
                setPreferredSize(new Dimension(200, 20));
                break;
            case C4TEnvelope:
                // Example: completed with no criteria gives 1*2+0 = 2.
                setIcon(treeEnvelopeIcons[fullIndex]);
                C4TEnvelope env = (C4TEnvelope) node.getUserObject();
                setText(C4TApplicationResources.getLabel(env.getName()));
                FontMetrics fm = getFontMetrics(getFont());
                int width = SwingUtilities.computeStringWidth(fm, getText());
                // Pads the measured text width by 50 pixels; height is fixed at 20.
                setPreferredSize(new Dimension(width + 50, 20));
                break;
            case C4TSection:
                setIcon(treeSectionIcons[fullIndex]);
                C4TSection sec = (C4TSection) node.getUserObject();
                C4TSectionStatistics ss = new C4TSectionStatistics(sec);
                // Statistics are rebuilt on every paint, giving a tooltip of the form "<completed
                // label> 3/5" (completed criteria over all criteria).
                setToolTipText(C4TApplicationResources.getLabel("label.completed") + " " + ss.getCompleteCriterions() + "/" + ss.getCriterions());
                fm = getFontMetrics(getFont());
                // Width is measured on writeValues(), while the text shown stays whatever the
                // superclass call set.
                width = SwingUtilities.computeStringWidth(fm, sec.writeValues());
                setPreferredSize(new Dimension(width + 50, 20));
                break;
            case C4TLot:
                setIcon(bodyIcon);
                C4TLot lot = (C4TLot) node.getUserObject();
                // The lot title passes through convertStringToUTF before it is put after the lot
                // label.
                setText(C4TApplicationResources.getLabel("label.lot") + " " + C4TXStreamUtil.convertStringToUTF(lot.getTitle()));
                fm = getFontMetrics(getFont());
                width = SwingUtilities.computeStringWidth(fm, getText());
                setPreferredSize(new Dimension(width + 50, 20));
                break;
            case C4TBody:
                setIcon(bodyIcon);
                setText(C4TApplicationResources.getLabel("label.tender"));
                fm = getFontMetrics(getFont());
                width = SwingUtilities.computeStringWidth(fm, getText());
                setPreferredSize(new Dimension(width + 50, 20));
                break;
            case C4TYear:
                // Year nodes always use the last year icon, whatever their state.
                setIcon(yearLotIcons[3]);
                setText(C4TApplicationResources.getLabel("label.year"));
                fm = getFontMetrics(getFont());
                width = SwingUtilities.computeStringWidth(fm, getText());
                setPreferredSize(new Dimension(width + 50, 20));
                break;
            // Other node types keep the superclass icon and text, with no preferred size.
            default:
                typeIndex = 1;
                JTreeC4TCompopnent compopnent = (JTreeC4TCompopnent) obj;
                break;
        }
        return this;
    }
}
