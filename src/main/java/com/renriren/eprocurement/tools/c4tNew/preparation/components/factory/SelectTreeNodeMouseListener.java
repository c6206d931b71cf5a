/*
 * Selects one fixed node in a JTree when its component is clicked. Any button and any click count
 * trigger it, while press, release, enter and exit events are ignored.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class SelectTreeNodeMouseListener implements MouseListener {

	final C4TTreeNode node;
	final JTree tree;
	
	SelectTreeNodeMouseListener(C4TTreeNode node, JTree tree){
		this.node = node;
		this.tree = tree;
	}
	
	/**
	 * These are the same steps as the action-listener version: setSelectionPath drops the old
	 * selection, adding the same path leaves just this node selected, and updateUI rebuilds and
	 * repaints the tree.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Get Tree Path
		TreePath path = new TreePath(node.getPath());
		
		// Unselect currently selected path if any and select the new one
		tree.setSelectionPath(path);
		tree.addSelectionPath(path);
		tree.updateUI();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
}
