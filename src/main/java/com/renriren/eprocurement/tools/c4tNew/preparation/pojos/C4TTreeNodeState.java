/*
 * Per-node flags that C4TTreeNode reads and updates: the node type, whether it has criterions,
 * whether it is completed and whether it was visited, plus criterion totals. Each flag is a
 * three-valued enum, so NotSupported can mark a node where the flag does not apply. Visited starts
 * as NotSupported and changes only through setIsVisited, which C4TTreeNode calls for sections. The
 * two counts stay 0 until they are set.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.pojos;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;

public class C4TTreeNodeState {

	/**
	 * Three values so that a node type without the notion can report NotSupported instead of
	 * False.
	 */
	public static enum C4TTreeNodeIsVisited {
		True,
		False,
		NotSupported,
	}

	public static enum C4TTreeNodeIsCompleted {
		True,
		False,
		NotSupported,
	}

	public static enum C4TTreeNodeHasCriterions {
		True,
		False,
		NotSupported,
	}

	private C4TTreeNodeHasCriterions hasCriterions;
	private C4TTreeNodeIsCompleted isCompleted;
	private C4TTreeNodeIsVisited isVisited;
	private JTreeC4TCompopnentType nodeType;
	private int criterionNumber;
	private int criterionCompleted;

	/**
	 * The visited flag is not a parameter; it always starts as NotSupported.
	 */
	public C4TTreeNodeState(JTreeC4TCompopnentType nodeType,
			C4TTreeNodeHasCriterions hasCrits, C4TTreeNodeIsCompleted isCompleted) {
		this.nodeType = nodeType;
		this.hasCriterions = hasCrits;
		this.isCompleted = isCompleted;
		this.isVisited = C4TTreeNodeIsVisited.NotSupported;
	}

	/**
	 * These shortcuts only set True or False; NotSupported can be set only through the enum
	 * setters.
	 */
	public void setNotCompleted() {
		isCompleted = C4TTreeNodeIsCompleted.False;
	}

	public void setCompleted() {
		isCompleted = C4TTreeNodeIsCompleted.True;
	}

	public void setHasCriterions() {
		hasCriterions = C4TTreeNodeHasCriterions.True;
	}

	public void setHasNotCriterions() {
		hasCriterions = C4TTreeNodeHasCriterions.False;
	}

	public C4TTreeNodeHasCriterions getHasCriterions() {
		return hasCriterions;
	}

	public void setHasCriterions(C4TTreeNodeHasCriterions hasCriterions) {
		this.hasCriterions = hasCriterions;
	}

	public C4TTreeNodeIsCompleted getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(C4TTreeNodeIsCompleted isCompleted) {
		this.isCompleted = isCompleted;
	}

	public JTreeC4TCompopnentType getNodeType() {
		return nodeType;
	}

	public void setNodeType(JTreeC4TCompopnentType nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * Omits the two criterion counts.
	 */
	public String toString() {
		return "[Ty:" + nodeType + "][isVisited:" + isVisited
				+ "][isCompleted:" + isCompleted + "][hasCriterions:"
				+ hasCriterions + "]";
	}

	public C4TTreeNodeIsVisited getIsVisited() {
		return isVisited;
	}

	public void setIsVisited(C4TTreeNodeIsVisited isVisited) {
		this.isVisited = isVisited;
	}

	public int getCriterionCompleted() {
		return criterionCompleted;
	}

	/**
	 * Nothing checks that the completed count stays at or below criterionNumber.
	 */
	public void setCriterionCompleted(int criterionCompleted) {
		this.criterionCompleted = criterionCompleted;
	}

	public int getCriterionNumber() {
		return criterionNumber;
	}

	public void setCriterionNumber(int criterionNumber) {
		this.criterionNumber = criterionNumber;
	}
}
