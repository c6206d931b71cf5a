/*
 * A Swing tree node whose user object is a JTreeC4TCompopnent that it turns into display text. The
 * text depends on the component type and is passed through C4TXStreamUtil.convertStringToUTF. Each
 * node holds a C4TTreeNodeState. setState and setVisited keep that state's visited flag and a
 * section's own visited flag in step. getNodePathName joins the names of all nodes from the root
 * down to this one.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.pojos;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class C4TTreeNode extends DefaultMutableTreeNode {

	C4TTreeNodeState state;

	public C4TTreeNode() {
		super();
	}

	public C4TTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Uses writeValues for every type, unlike getNodeName; a user object that is not a
	 * JTreeC4TCompopnent fails the cast.
	 */
	public String toString() {
		if (getUserObject() != null) {
			JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) getUserObject();
			return C4TXStreamUtil.convertStringToUTF(userObject.writeValues());
		} else {
			return ("");
		}
	}

	public C4TLot findLot() {
		return new C4TLot();
	}

	public C4TEnvelope findEnvelope() {
		return new C4TEnvelope();
	}

	public C4TTreeNodeState getState() {
		return state;
	}

	/**
	 * Needs a non-null user object, since getJType is called on it. Envelope labels are returned
	 * without the UTF conversion, and any type with no case gives "".
	 */
	public String getNodeName() {
		JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) getUserObject();
		switch (userObject.getJType()) {
		case C4TSection:
			C4TSection section = (C4TSection) userObject;
			return (C4TXStreamUtil.convertStringToUTF(section.getLabel()));
		case C4TEnvelope:
			C4TEnvelope envelope = (C4TEnvelope) userObject;
			return envelope.getAppLabel();
		case C4TLot:
			C4TLot lot = (C4TLot) userObject;
			return C4TXStreamUtil.convertStringToUTF(lot.getTitle());
		case C4TYear:
			C4TYear year = (C4TYear) userObject;
			return (C4TXStreamUtil.convertStringToUTF(year.writeValues()));
		case C4TBody:
			return (C4TApplicationResources.getLabel("label.tender"));
		}

		return "";
	}

	/**
	 * Each node on the path must be a C4TTreeNode. For example, a root body, a lot titled "A" and
	 * a section labelled "B" give the tender label, then " > A > B", with no separator after the
	 * last name.
	 */
	public String getNodePathName() {
		String pathName = "";
		TreeNode[] pathNodes = this.getPath();
		for (int i = 0; i < pathNodes.length; i++) {
			C4TTreeNode tempNode = (C4TTreeNode) pathNodes[i];
			pathName += (tempNode.getNodeName())
					+ ((i != pathNodes.length - 1) ? " > " : "");
		}
		return pathName;
	}

	/**
	 * For a section, the visited flag of the passed state is overwritten from the section before
	 * it is stored, so the state mirrors the model. Other types keep whatever visited value the
	 * state already has.
	 */
	public void setState(C4TTreeNodeState state) {
		if (this.getUserObject() != null) {
			JTreeC4TCompopnent userObject = (JTreeC4TCompopnent) getUserObject();
			switch (userObject.getJType()) {
			case C4TSection:
				C4TSection section = (C4TSection) userObject;
				if (section.getVisited()) {
					state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.True);
				} else {
					state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.False);
				}
				break;
			}
		}

		this.state = state;
	}

	/**
	 * Needs setState to have run first. It switches on the state's node type, not the user
	 * object's, and marks both the state and the section as visited.
	 */
	public void setVisited() {
		switch (state.getNodeType()) {
		case C4TSection:
			state.setIsVisited(C4TTreeNodeState.C4TTreeNodeIsVisited.True);
			if (getUserObject() != null) {
				C4TSection section = (C4TSection) getUserObject();
				section.setVisited(true);
			}
			break;
		}
	}

	/**
	 * Also needs a state; the two counts are stored as given, without checks.
	 */
	public void setCriterinsStats(int count, int completed) {
		state.setCriterionNumber(count);
		state.setCriterionCompleted(completed);
	}

}
