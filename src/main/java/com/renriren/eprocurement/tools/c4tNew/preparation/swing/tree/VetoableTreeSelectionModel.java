/*
 * Keeps a tree to a single selection and lets listeners veto selection changes before they take
 * effect. Each set or add call first fires a vetoable change, named Path or Paths, carrying the
 * current and the proposed selection. If a listener throws PropertyVetoException, the call does
 * nothing. An application-wide flag turns these checks off.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree;

import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {
	
	private VetoableChangeSupport vetoes = new VetoableChangeSupport(this);

	public VetoableTreeSelectionModel() {
		super();
		setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		
	}
	
	public void addSelectionPaths(TreePath[] pathes)
	{
		if (!getVetoes(pathes)) 
		{
				super.addSelectionPaths(pathes);
		}
	}
	
	public void addSelectionPath(TreePath temp)
	{
		if (!getVetoe(temp)) 
		{
				super.addSelectionPath(temp);
		}
	}
	
	public void setSelectionPaths(TreePath[] newValues)
	{
		if(!getVetoes(newValues)){
		try{
			super.setSelectionPaths(newValues);
		}catch(Exception ex){}			
		}
	}
	
	public void setSelectionPath(TreePath temp)
	{
		if(!getVetoe(temp)) super.setSelectionPath(temp);
	}
	
	// returns true if a listener vetoed the change
	private boolean getVetoe(TreePath newValue){
		
		boolean result = false;		
		if(ApplicationSingleton.getInstance().isVetoDisabled()) return result;		
		// VetoableChangeSupport fires nothing when the old and new values are equal and non-null,
		// so reselecting the current path is never vetoed.
		try{vetoes.fireVetoableChange("Path", this.getSelectionPath(), newValue);}
		catch(PropertyVetoException ex){result = true;}
		return result;
		
	}
	
	private boolean getVetoes(TreePath[] newValues){
		
		boolean result = false;		
		if(ApplicationSingleton.getInstance().isVetoDisabled()) return result;
		// Arrays compare by identity, so this event reaches the listeners unless the very same
		// array object is passed.
		try{vetoes.fireVetoableChange("Paths", this.getSelectionPaths(), newValues);}
		catch(PropertyVetoException ex){result = true;}
		return result;
		
	}
	
	/**
	 * Listeners added here receive both the Path and the Paths events.
	 */
	public void addSeletionChangedVetoListener(VetoableChangeListener listener){
		
		vetoes.addVetoableChangeListener(listener);
	}
	
	public void removeSeletionChangedVetoListener(VetoableChangeListener listener){
		
		vetoes.removeVetoableChangeListener(listener);
	}

	

	
}
