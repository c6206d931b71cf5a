/*
 * Swing tree node whose user object is a JTreeC4TCompopnent; it shows that object's text and keeps
 * a C4TTreeNodeState for it. setState copies a section's stored visited flag into the state, and
 * setVisited writes the flag back to the section. So setState must run before setVisited or
 * setCriterinsStats, which both use the state. getNodePathName joins the display names of all
 * nodes from the root down to this one.
 */
package com.renriren.eprocurement.tools.c4t.preparation.pojos;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class C4TTreeNode extends DefaultMutableTreeNode {

    C4TTreeNodeState state;

    public C4TTreeNode () {
    }

    public C4TTreeNode (Object userObject) {
        super(userObject);
    }

    @Override
    public String toString () {
    	// With no user object the label is empty. Otherwise the user object must implement
    	// JTreeC4TCompopnent, or the cast fails.
    	if (getUserObject() != null) {
    		
    		JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) getUserObject();
    		return C4TXStreamUtil.convertStringToUTF(userObject.writeValues());
    	}
    	return "";
        
    }

    /**
     * Returns a new, empty lot on each call; the tree is not searched.
     */
    public C4TLot findLot () {
        return new C4TLot();

    }

    public C4TEnvelope findEnvelope () {
        return new C4TEnvelope();
    }

    public C4TTreeNodeState getState () {
        return state;
    }

    public String getNodeName () {
        String label = "";
        // Unlike toString, this does not check for null, so a node without a user object throws
        // NullPointerException. Section and lot texts are converted, the envelope's app label is
        // used as is, and the body gets the localized tender label.
        JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) getUserObject();
        switch (userObject.getJType()) {
            case C4TSection:
                C4TSection section = (C4TSection) userObject;
                label = C4TXStreamUtil.convertStringToUTF(section.getLabel());
                break;
            case C4TEnvelope:
                C4TEnvelope envelope = (C4TEnvelope) userObject;
                label = envelope.getAppLabel();
                break;
            case C4TLot:
                C4TLot lot = (C4TLot) userObject;
                label = C4TXStreamUtil.convertStringToUTF(lot.getTitle());
                break;
            case C4TBody:
                label = C4TApplicationResources.getLabel("label.tender");
                break;
            default:
                label = "";

        }
        return label;

    }

    public String getNodePathName () {
        String pathName = "";
        // getPath runs from the root to this node, and every node on it must be a C4TTreeNode.
        // Example: body, then lot "A", then section "B" gives "<tender label> > A > B".
        TreeNode[] pathNodes = this.getPath();
        for (int i = 0; i < pathNodes.length; i++) {
            C4TTreeNode tempNode = (C4TTreeNode)pathNodes[i];
            // The separator is added after every name except the last, so no trailing " > "
            // appears.
            pathName += tempNode.getNodeName() + ((i != pathNodes.length - 1)?" > " : "");
        }
        return pathName;
    }


    /**
     * just in the case of section node it applies also to data
     * @param state
     */
    public void setState (C4TTreeNodeState state) {
        // The given state object is changed before it is stored. For a section, its visited flag
        // is set from the section's stored value. Other node types keep the state's own visited
        // value, which is NotSupported when it comes from the constructor.
        if (getUserObject() != null) {
        	 JTreeC4TCompopnent userObject = (JTreeC4TCompopnent)  getUserObject();
        	 switch (userObject.getJType()) {
	            case C4TSection:
	                C4TSection section = (C4TSection)userObject;
	                if (section.getVisited()) {
	                    state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.True);
	                    }
	                else {
	                      state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.False);
	                }
	                break;
            }
        }
        // The state is stored even when there is no user object, in which case it is left
        // unchanged.
        this.state = state;

    }

    public void setVisited () {
        // The switch uses the state's node type, not the user object's type. The state must
        // already be set, or this throws NullPointerException.
        switch (state.getNodeType()) {

            case C4TSection:
                state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.True);
                if (getUserObject() != null) {
                    // This assumes that a state typed as a section belongs to a node whose user
                    // object is a C4TSection.
                    C4TSection section = (C4TSection) getUserObject();
                    section.setVisited(true);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Stores the total and completed criterion counts on the state, which must already be set.
     */
    public void setCriterinsStats(int count, int completed) {
    	state.setCriterionNumber(count);
    	state.setCriterionCompleted(completed);

    }
}
