package com.renriren.eprocurement.tools.c4tNew;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;

/**
 * Creates the action listeners of the GUI.<br>
 * Method names indicate responsibilities.<br>
 */
public interface ActionListenerCreator {
	
	/**
	 * @return The Action Listener triggered by Tender Open Action (XML File Select)
	 */
	public ActionListener createOpenFileActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender Open Action (Open Tender Folder)
	 */
	public ActionListener createOpenTenderFolderActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender Save Action
	 */
	public ActionListener createSaveFileActionListener();
	
	/**
	 * @return The Action Listener triggered by Validate Tender Action
	 */
	public ActionListener createValidateActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender Pack Action
	 */
	public ActionListener createPackActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender Submission Action
	 */
	public ActionListener createSavePackUploadActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender SaveAs Action
	 */
	public ActionListener createSaveAsActionListener();
	
	/**
	 * @return The Action Listener triggered by Tender PDF Generation Action
	 */
	public ActionListener createPDFGenerationActionListener();	
	
	/**
	 * @return The Action Listener triggered by Language Select Action
	 */
	public ActionListener createLanguageActionListener(String currLocaleLang);	
	
	/**
	 * @return The Action Listener triggered by Help Select Action
	 */
	public ActionListener createHelpActionListener();
	
	/**
	 * @return The Action Listener triggered by Information Select Action
	 */
	public ActionListener createInformationActionListener();	
	
	/**
	 * @return The Action Listener triggered by Configuration Action
	 */
	public ActionListener createConfigurationActionListener();		
	
	public TreeExpansionListener createTreeExpansionListener();
	
	public TreeSelectionListener createTreeSelectionListener();
	
	public TreeWillExpandListener createTreeWillExpandListener();
	
	public ChangeListener createTabbedPaneChangeListener();
	
	public MouseListener createTabbedPaneMouseListener();
	
	public JToolBar getJToolBar();
	
	public JTree getXmlTree();
	
	public JTabbedPane getTabbedPane();
		
	/**
	 * Refreshes the view
	 */
	public void updateView(int selectionRow, int windowsOpen);

}
