package com.renriren.eprocurement.tools.c4t;

import java.awt.event.ActionListener;

import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;

/**
 * This is an interface for action listener creator instances. It does not keep
 * references to the interface components; it hands out action listener
 * instances that handle the events.
 */
public interface ActionListenerCreator {
    
    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Open File" actions.
     */
    public ActionListener createOpenFileActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Save File" actions.
     */
    public ActionListener createSaveFileActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Validate" actions.
     */
    public ActionListener createValidateActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Pack" actions.
     */
    public ActionListener createPackActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Save As" actions.
     */
    public ActionListener createSaveAsActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Generate PDF" actions.
     */
    public ActionListener createPDFGenerationActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Change Language" actions.
     */
    public ActionListener createLanguageActionListener(String language);

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Help!" actions.
     */
    public ActionListener createHelpActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Information" actions.
     */
    public ActionListener createInformationActionListener();

    /**
     * Creates an ActionListener instance that will respond appropriately to
     * "Configuration" actions.
     */
    public ActionListener createConfigurationActionListener();

    /**
     * Creates a TreeExpansionListener instance that will respond appropriately 
     * to expansion actions.
     */
    public TreeExpansionListener createTreeExpansionListener();

    /**
     * Creates a TreeSelectionListener instance that will respond appropriately 
     * to selection actions.
     */
    public TreeSelectionListener createTreeSelectionListener();

    /**
     * Creates a TreeWillExpandListener instance that will respond appropriately 
     * to "will expand" actions.
     */
    public TreeWillExpandListener createTreeWillExpandListener();
}
