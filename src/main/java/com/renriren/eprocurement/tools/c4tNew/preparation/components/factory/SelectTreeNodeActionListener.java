/*
 * Selects one fixed node in a JTree whenever an action event arrives, replacing whatever selection
 * the tree had before.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class SelectTreeNodeActionListener implements ActionListener {

	final C4TTreeNode node;
	final JTree tree;
	
	SelectTreeNodeActionListener(C4TTreeNode node, JTree tree){
		this.node = node;
		this.tree = tree;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Get Tree Path
		TreePath path = new TreePath(node.getPath());
		
		// Unselect currently selected path if any and select the new one
		tree.setSelectionPath(path);
		// The path was just set, so after this call the selection still holds only this node.
		tree.addSelectionPath(path);
		// updateUI reinstalls the tree's look-and-feel delegate, which makes it lay out and
		// repaint with the new selection.
		tree.updateUI();
	}
}
