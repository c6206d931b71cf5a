/*
 * Renders each tree node with an icon, label, tooltip and preferred size chosen from the node's
 * type and from its completion and criterion flags. Icons are loaded once into static arrays that
 * every renderer instance shares, and the four-entry section and envelope arrays are indexed by a
 * number built from both flags. One constructor swaps the shared criterion icons; the other
 * registers the tree with the tooltip manager, which the section tooltips need in order to appear.
 * The renderer returns itself for every cell, so each call first clears what the previous node
 * left behind.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TSectionStatistics;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The Class CustomTreeCellRenderer.
 */
public class CustomTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * The tree icons.
     */
    static Icon[] treeIcons = {ImageC4TUtils.getImageIcon(4),
	    ImageC4TUtils.getImageIcon(4), ImageC4TUtils.getImageIcon(8),
	    ImageC4TUtils.getImageIcon(5), ImageC4TUtils.getImageIcon(6),
	    ImageC4TUtils.getImageIcon(6), ImageC4TUtils.getImageIcon(9),
	    ImageC4TUtils.getImageIcon(7)};

    /**
     * Shared by lot and body nodes, which ignore the completion and criterion flags.
     */
    static Icon bodyIcon = ImageC4TUtils.getImageTreeIcon(0);

    /**
     * Indexed by the combined flag number 0 to 3 computed in getTreeCellRendererComponent.
     */
    static Icon[] treeSectionIcons = {ImageC4TUtils.getImageTreeIcon(1),
	    ImageC4TUtils.getImageTreeIcon(2), ImageC4TUtils.getImageTreeIcon(3),
	    ImageC4TUtils.getImageTreeIcon(4),};

    static Icon[] treeEnvelopeIcons = {ImageC4TUtils.getImageTreeIcon(5),
	    ImageC4TUtils.getImageTreeIcon(6), ImageC4TUtils.getImageTreeIcon(7),
	    ImageC4TUtils.getImageTreeIcon(8),};

    static Icon[] treeLotIcons = {ImageC4TUtils.getImageTreeIcon(9),
	    ImageC4TUtils.getImageTreeIcon(10), ImageC4TUtils.getImageTreeIcon(11),
	    ImageC4TUtils.getImageTreeIcon(12),};
    /**
     * Year nodes only ever use the fourth entry.
     */
    static Icon[] yearLotIcons = {ImageC4TUtils.getImageTreeIcon(13),
	    ImageC4TUtils.getImageTreeIcon(14), ImageC4TUtils.getImageTreeIcon(15),
	    ImageC4TUtils.getImageTreeIcon(16),};

    /**
     * Construct a Tree Cell Renderer that replaces the shared criterion
     * icons with the given ones.
     */
    public CustomTreeCellRenderer(Icon[] icon) {
	// Because the field is static, the swap also changes the criterion icons of renderers created
	// earlier.
	treeIcons = icon;
    }

    public CustomTreeCellRenderer(JTree xmlTree) {
	// JTree shows no tooltips unless it is registered, so without this the section completion
	// tooltip never appears; this constructor keeps the default criterion icons.
	ToolTipManager.sharedInstance().registerComponent(xmlTree);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
	    boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
		hasFocus);
	// The same component paints every row, so the tooltip and size set for the previous node must
	// be cleared before this one is configured.
	setToolTipText(null);
	setPreferredSize(null);

	int i = 0, index1 = 0, index2 = 0, index3;
	// Every value must be a C4TTreeNode whose user object is a JTreeC4TCompopnent, or these casts
	// throw ClassCastException.
	C4TTreeNode node = (C4TTreeNode) value;
	Object obj = node.getUserObject();
	JTreeC4TCompopnent nodeTree = (JTreeC4TCompopnent) obj;

	// check if the node is completed or not
	if (node.getState().getIsCompleted() != null) {
	    // A null flag leaves i at 0, so an unknown state is drawn like an incomplete node.
	    switch (node.getState().getIsCompleted()) {
	    case True:
		i = 1;
		break;
	    case False:
		i = 0;
	    }
	}

	// check if the node has criterions
	if (node.getState().getHasCriterions() != null) {
	    switch (node.getState().getHasCriterions()) {
	    case True:
		index1 = 1;
		break;
	    case False:
		index1 = 0;
	    }
	}

	// the complete index
	index3 = i * 2 + index1;

	// The combined index is 2 × completed + hasCriterions, so it ranges over 0 to 3: for example,
	// completed without criterions gives 2, and incomplete with criterions gives 1.
	switch (node.getState().getNodeType()) {

	// the criterion
	case C4TCriterion:
	    index1 = 1;
	    // Because index1 is forced to 1, this reduces to treeIcons[i]: entry 0 for an incomplete
	    // criterion and entry 1 for a completed one.
	    setIcon(treeIcons[(index1 - 1) * 2 + i]);
	    setPreferredSize(new Dimension(200, 20));
	    break;
	// the envelope
	case C4TEnvelope:
	    setIcon(treeEnvelopeIcons[index3]);
	    C4TEnvelope env = (C4TEnvelope) node.getUserObject();

	    // Types are compared case-insensitively; if none of the three types matches, the text from
	    // the super call stays and no preferred size is set.
	    if (C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF
		    .equalsIgnoreCase(env.getType())) {
		setText(C4TApplicationResources.getLabel(env.getName()));
		setPreferredSize(new Dimension(200, 20));
	    }
	    if (C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL
		    .equalsIgnoreCase(env.getType())) {
		setText(C4TApplicationResources.getLabel(env.getName()));
		setPreferredSize(new Dimension(150, 20));
	    }
	    if (C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL
		    .equalsIgnoreCase(env.getType())) {
		setText(C4TApplicationResources.getLabel(env.getName()));
		setPreferredSize(new Dimension(150, 20));
	    }
	    break;
	// the section
	case C4TSection:
	    setIcon(treeSectionIcons[index3]);
	    C4TSection sec = (C4TSection) node.getUserObject();
	    // Statistics are recomputed on every render of the row, giving a tooltip such as the
	    // completed label followed by "3/5".
	    C4TSectionStatistics ss = new C4TSectionStatistics(sec);
	    setToolTipText(C4TApplicationResources.getLabel("label.completed")
		    + " " + ss.getCompleteCriterions() + "/"
		    + ss.getCriterions());
	    setPreferredSize(new Dimension(250, 20));
	    break;
	// the lot
	case C4TLot:
	    setIcon(bodyIcon);
	    C4TLot lot = (C4TLot) node.getUserObject();
	    setText(C4TApplicationResources.getLabel("label.lot") + " "
		    + C4TXStreamUtil.convertStringToUTF(lot.getTitle()));
	    setPreferredSize(new Dimension(200, 20));
	    break;
	// the body
	case C4TBody:
	    setIcon(bodyIcon);
	    setText(C4TApplicationResources.getLabel("label.tender"));
	    setPreferredSize(new Dimension(200, 20));
	    break;

	case C4TYear:
	    // Year nodes always get the same icon whatever their flags, and with no preferred size set
	    // they keep the computed size.
	    setIcon(yearLotIcons[3]);
	    setText(C4TApplicationResources.getLabel("label.year"));
	    break;

	// other node types
	default:
	    index1 = 1;
	    JTreeC4TCompopnent compopnent = (JTreeC4TCompopnent) obj;
	    break;
	}
	// The same instance is returned for every cell, which is why the resets at the top are needed.
	return this;
    }

}
