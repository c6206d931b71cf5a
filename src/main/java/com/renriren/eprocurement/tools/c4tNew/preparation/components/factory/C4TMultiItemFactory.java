/*
 * Wraps a tree node and the JTree it belongs to in a MultiItemReport and returns it typed as a
 * plain JPanel; nothing is kept between calls.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem.MultiItemReport;

import javax.swing.JPanel;
import javax.swing.JTree;

public class C4TMultiItemFactory {

	public static JPanel getC4TSectionComponent(C4TTreeNode node,JTree xmlTree){		
		JPanel multiItemPanel = new MultiItemReport(xmlTree,node);
		return multiItemPanel;			
	}
}
