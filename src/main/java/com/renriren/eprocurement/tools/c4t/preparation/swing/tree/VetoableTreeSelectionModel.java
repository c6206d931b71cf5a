/*
 * Tree selection model that allows one selected path and lets registered listeners cancel a
 * selection change. Each add or set call first fires a vetoable change carrying the current and
 * the requested selection. If a listener throws PropertyVetoException, the call returns with the
 * selection unchanged; otherwise it passes on to the default model.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.tree;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {
    private VetoableChangeSupport vetoes;
    public VetoableTreeSelectionModel() {
        super();
        vetoes = new VetoableChangeSupport(this);
        setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if(!getVetoes(paths)){
	        super.addSelectionPaths(paths);
		}
	}
	@Override
	public void addSelectionPath(TreePath path) {
		if(!getVetoe(path)){
			super.addSelectionPath(path);
		}
	}
	@Override
	public void setSelectionPaths(TreePath[] paths) {
		if(!getVetoes(paths)){
			System.out.println("this is super = "+super.toString());
			try {
				super.setSelectionPaths(paths);
			} catch (Exception e) {
				System.out.println("catch null exc");
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setSelectionPath(TreePath path) {
		if(!getVetoe(path)){
			super.setSelectionPath(path);
		}
	}
    /**
     * Returns true when a listener vetoed; the old value is the first selected path, or null when
     * nothing is selected.
     */
    private boolean getVetoe(TreePath newValue) {
    	boolean result = false;
        try {
            // VetoableChangeSupport skips the listeners when old and new values are equal and
            // non-null, so re-selecting the current path is never vetoed.
            vetoes.fireVetoableChange("Path", getSelectionPath(), newValue);
            System.out.println("### I have received NO vetoes.");
        } catch (PropertyVetoException ex) {
        	 System.out.println("### I have received a veto!");
             System.out.println(ex.getMessage());
        	result = true;
        }
		return result;
	}
    private boolean getVetoes(TreePath[] newValues) {
    	boolean result = false;
        try {
            // Arrays compare by identity, so a new array holding the same paths still reaches the
            // listeners.
            vetoes.fireVetoableChange("Paths", getSelectionPaths(), newValues);
            System.out.println("### I have received NO vetoes.");
        } catch (PropertyVetoException ex) {
            System.out.println("### I have received a veto!");
            System.out.println(ex.getMessage());
            result = true;
        }
		return result;
	}
    /**
     * Listeners receive property name Path for single-path calls and Paths for array calls.
     */
    public void addSeletionChangedVetoListener(VetoableChangeListener listener) {
        vetoes.addVetoableChangeListener(listener);
    }
    public void removeSeletionChangedVetoListener(VetoableChangeListener listener) {
        vetoes.removeVetoableChangeListener(listener);
    }
}
