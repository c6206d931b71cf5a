/*
 * Mutable status holder for one tree node. It records the component type, whether the node has
 * criteria, whether it is complete and whether it was visited, plus its criterion counts. The
 * three flags are three-valued enums, so NotSupported can mark node types where a flag does not
 * apply. C4TTreeNode owns one of these and updates the visited flag and the counts.
 */
package com.renriren.eprocurement.tools.c4t.preparation.pojos;

import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;

public class C4TTreeNodeState {
    
    //Tree Node has Criterions    
	public enum C4TTreeNodeHasCriterions { True, False, NotSupported}
    //Tree Node is Completed
	public enum C4TTreeNodeIsCompleted { True, False, NotSupported}
    //Tree Node is Visited - used only at sections level
    public enum C4TTreeNodeIsVisited { True, False, NotSupported}

	/**
	 * Has-criteria and completion are set by the constructor; visited starts as NotSupported.
	 */
	private C4TTreeNodeHasCriterions hasCriterions;
    private C4TTreeNodeIsCompleted isCompleted;
    private C4TTreeNodeIsVisited isVisited;
    private JTreeC4TCompopnentType nodeType;
    /**
     * Both counts stay 0 until set, for example through C4TTreeNode.setCriterinsStats. No check
     * ties the completed count to the total.
     */
    private int criterionNumber;
    private int criterionCompleted;

    public C4TTreeNodeState(JTreeC4TCompopnentType nodeType,C4TTreeNodeHasCriterions hasCrits,C4TTreeNodeIsCompleted isCompleted){
    	this.nodeType = nodeType;
    	hasCriterions = hasCrits;
    	this.isCompleted = isCompleted;
    	// For section nodes, C4TTreeNode.setState overwrites this with True or False.
    	isVisited = C4TTreeNodeIsVisited.NotSupported; 
    }
    
    /**
     * Shortcut for setIsCompleted(False); setCompleted below sets True.
     */
    public void setNotCompleted(){
        isCompleted = C4TTreeNodeIsCompleted.False;
    }

    public void setCompleted(){
        isCompleted = C4TTreeNodeIsCompleted.True;
    }
    
    
    /**
     * Shortcut for setHasCriterions(True). The overload taking an enum can also set NotSupported.
     */
    public void setHasCriterions(){
        hasCriterions = C4TTreeNodeHasCriterions.True;
    }

    public void setHasNotCriterions(){
        hasCriterions = C4TTreeNodeHasCriterions.False;
    }

    public C4TTreeNodeHasCriterions getHasCriterions () {
        return hasCriterions;
    }

    public void setHasCriterions (C4TTreeNodeHasCriterions hasCriterions) {
        this.hasCriterions = hasCriterions;
    }

    public C4TTreeNodeIsCompleted getIsCompleted () {
        return isCompleted;
    }

    public void setIsCompleted (C4TTreeNodeIsCompleted isCompleted) {
        this.isCompleted = isCompleted;
    }

    public JTreeC4TCompopnentType getNodeType() {
        return nodeType;
    }

    public void setNodeType(JTreeC4TCompopnentType nodeType) {
        this.nodeType = nodeType;
    }
    
    /**
     * Debug text. It leaves out both criterion counts.
     */
    public String toString(){
        return "[Ty:"+nodeType+"][isVisited:"+ isVisited + "][isCompleted:" + isCompleted +"][hasCriterions:" + hasCriterions + "]";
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
