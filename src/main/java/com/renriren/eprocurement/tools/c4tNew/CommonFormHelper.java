package com.renriren.eprocurement.tools.c4tNew;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TEnvelopeFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.CustomTreeCellRenderer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TenderProgressPanel;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart.BarChart;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.VetoableSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;

/**
 * Holds common utility methods used by the application forms.
 *
 */
public class CommonFormHelper {
	
	////////////////////////////////////////////////////////////////////////
	//                        GUI components code                         //
	////////////////////////////////////////////////////////////////////////
	public static final Insets DEFAULT_INSETS = new Insets(0, 0, 0, 0);
	
	// Tool bar buttons.
	protected JButton openItemButton;
	protected JButton saveItemButton;
	protected JButton saveAsItemButton;
	protected JButton packItemButton;
	protected JButton informationItemButton;
	protected JButton helpItemButton;
	protected JButton confItemButton;
	protected JButton pdfCreateItemButton;
	protected JButton validationItemButton;
	/** The big button the progress highlights: pack on the desktop, submit in the portal clients. */
	protected JButton actionItemButton;
	/** Whether the action button submits; only the toolbar offers the submission. */
	private boolean submits;

	// Menu items.
	protected JMenu fileMenu;
	protected JMenu languageMenu;
	protected JMenu helpMenu;
	protected JMenuItem openMenuItem;
	protected JMenuItem openFolderMenuItem;
	protected JMenuItem saveMenuItem;
	protected JMenuItem saveAsMenuItem;
	protected JMenuItem validationMenuItem;
	protected JMenuItem packMenuItem;
	protected JMenuItem pdfCreateMenuItem;
	protected JMenuItem englishMenuItem;
	protected JMenuItem greekMenuItem;
	protected JMenuItem helpMenuItem;
	protected JMenuItem informationMenuItem;
	protected JMenuItem confMenuItem;
	/** The logged-in user, at the right end of the menu bar. */
	protected JLabel userInfoLabel;

	/** The tabbed pane on screen; the factories read its selected tab. */
	private static JTabbedPane resultTabbedPane;
		
	/**
	 * This method creates a JToolBar with the right actionHandlers 
	 * attached to the buttons.
	 */
	public JToolBar createToolBar(ActionListenerCreator actionListenerCreator, boolean enableAfterOpenButtons) {
		
		JToolBar jToolBar = new JToolBar();
		// Must run before the adds below, because the button fields are only created here. Each
		// call replaces the fields, so later enable and tooltip calls affect only the most recent
		// toolbar.
		initializeButtons(actionListenerCreator, enableAfterOpenButtons);
		
		jToolBar.add(openItemButton);
		jToolBar.add(saveItemButton);
		jToolBar.add(saveAsItemButton);
		
		jToolBar.add(validationItemButton);
		jToolBar.add(packItemButton);
		jToolBar.add(pdfCreateItemButton);
	  
		jToolBar.addSeparator();
		jToolBar.add(helpItemButton);
		jToolBar.add(informationItemButton);
		// The toolbar ends with the action button, [the configuration button,] and the progress
		// panel: TreeNodesUtil finds them by their distance from the end.
		jToolBar.add(Box.createHorizontalGlue());
		jToolBar.add(actionItemButton);
		jToolBar.addSeparator();
		// The configuration button is added only when version control is enabled and the creator
		// is a C4TFrameForm, although it is always created and given a listener.
		if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false) && actionListenerCreator instanceof C4TFrameForm) {
			jToolBar.add(confItemButton);
			jToolBar.addSeparator();
		}
		jToolBar.add(new TenderProgressPanel(0));
		jToolBar.setMargin(DEFAULT_INSETS);
		// A non-floatable toolbar cannot be dragged out of its container.
		jToolBar.setFloatable(false);
		// An X alignment of 0 left-aligns the toolbar in alignment-based layouts.
		jToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		return jToolBar;
	}
	
	/**
	 * Method used to create and initialize the buttons of toolbar (the labels
	 * and the actionListeners are also initialized).
	 */
	protected void initializeButtons(ActionListenerCreator actionListenerCreator, boolean enableAfterOpenButtons) {
		
		openItemButton = createDefaultButton();
		openItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(8));
		openItemButton.setToolTipText(C4TApplicationResources.getLabel("label.open.new"));
		
		saveItemButton = createDefaultButton();
		saveItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(10));
		saveItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.save"));
		// Save, save as, validation and pack start disabled unless enableAfterOpenButtons is true;
		// open, PDF, configuration, help and information are always enabled.
		saveItemButton.setEnabled(enableAfterOpenButtons);
		
		validationItemButton = createDefaultButton();
		validationItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(11));
		validationItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.validation"));
		validationItemButton.setEnabled(enableAfterOpenButtons);
		
		
		packItemButton = createDefaultButton();
		packItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(2));
		packItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.pack"));
		packItemButton.setEnabled(enableAfterOpenButtons);
		
		saveAsItemButton = createDefaultButton();
		saveAsItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(9));
		saveAsItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.saveAs"));
		saveAsItemButton.setEnabled(enableAfterOpenButtons);
		
		pdfCreateItemButton = createDefaultButton();
		pdfCreateItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(1));
		pdfCreateItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.pdfCreate"));
	  
		confItemButton = createDefaultButton();
		confItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(13));
		confItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.configuration"));
	  
		helpItemButton = createDefaultButton();
		helpItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(5));
		helpItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.help"));
	  
		informationItemButton = createDefaultButton();
		informationItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(6));
		informationItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.information"));
	  
		// The portal clients submit; the desktop tool, which has no submission, packs.
		submits = actionListenerCreator.createSavePackUploadActionListener() != null;
		actionItemButton = createDefaultButton();
		actionItemButton.setIcon(ImageC4TUtils.getImageIconToolbar(submits ? 21 : 20));
		actionItemButton.setText(C4TApplicationResources.getLabel(submits ? "menu.file.submit" : "menu.file.pack"));
		actionItemButton.setToolTipText(actionItemButton.getText());
		actionItemButton.setEnabled(enableAfterOpenButtons);

		// Must run after every button above has been created, since each one gets a listener here.
		initButtonsActionListeners(actionListenerCreator);
	}
	
	/**
	 * Method used to initialize actionListeners of the toolbar buttons.
	 */
	protected void initButtonsActionListeners(ActionListenerCreator actionListenerCreator) {
		openItemButton.addActionListener(actionListenerCreator.createOpenFileActionListener());
		saveItemButton.addActionListener(actionListenerCreator.createSaveFileActionListener());
		validationItemButton.addActionListener(actionListenerCreator.createValidateActionListener());
		packItemButton.addActionListener(actionListenerCreator.createPackActionListener());
		saveAsItemButton.addActionListener(actionListenerCreator.createSaveAsActionListener());
		pdfCreateItemButton.addActionListener(actionListenerCreator.createPDFGenerationActionListener());
		confItemButton.addActionListener(actionListenerCreator.createConfigurationActionListener());
		helpItemButton.addActionListener(actionListenerCreator.createHelpActionListener());
		informationItemButton.addActionListener(actionListenerCreator.createInformationActionListener());
		ActionListener submit = actionListenerCreator.createSavePackUploadActionListener();
		actionItemButton.addActionListener(submit != null ? submit : actionListenerCreator.createPackActionListener());
	}
	
	
	/**
	 * Inititalizes the strings of a JFileChoser component.
	 */
	public void updateJFileChoserLookAndFeel(JFileChooser fileChooser)	{
		
		try {
			// Switches the whole application, not only this chooser, to the system look and feel,
			// but only when that is neither Motif nor GTK and is not already active. Any failure
			// is printed and the method carries on with the current look and feel.
			if(!UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") &&
			   !UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.gtk.GTKLookAndFeel") &&
			   !UIManager.getSystemLookAndFeelClassName().equals(UIManager.getLookAndFeel().getClass().getName()))
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs before the label defaults below are set, so the chooser first takes on the current
		// look and feel; the new texts only reach it at the later updateUI call.
		if (fileChooser != null)
			SwingUtilities.updateComponentTreeUI(fileChooser);
		
		UIManager.put("FileChooser.acceptAllFileFilterText",C4TApplicationResources.getLabel("label.all.files"));
		UIManager.put("FileChooser.cancelButtonText",C4TApplicationResources.getLabel("label.cancel"));
		UIManager.put("FileChooser.cancelButtonToolTipText",C4TApplicationResources.getLabel("label.cancel"));
		UIManager.put("FileChooser.detailsViewButtonAccessibleName",C4TApplicationResources.getLabel("label.details"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText",C4TApplicationResources.getLabel("label.details"));
		UIManager.put("FileChooser.directoryOpenButtonText",C4TApplicationResources.getLabel("menu.file.open"));
		UIManager.put("FileChooser.directoryOpenButtonToolTipText",C4TApplicationResources.getLabel("menu.file.open"));
		UIManager.put("FileChooser.enterFilenameLabelText",C4TApplicationResources.getLabel("label.file.name"));
		UIManager.put("FileChooser.fileNameLabelText",C4TApplicationResources.getLabel("label.file.name"));
		UIManager.put("FileChooser.fileNameLabelText",C4TApplicationResources.getLabel("label.file.name")); 
		UIManager.put("FileChooser.homeFolderAccessibleName",C4TApplicationResources.getLabel("label.desktop"));
		UIManager.put("FileChooser.homeFolderToolTipText",C4TApplicationResources.getLabel("label.desktop"));
		UIManager.put("FileChooser.listViewButtonAccessibleName",C4TApplicationResources.getLabel("label.list"));
		UIManager.put("FileChooser.listViewButtonToolTipText",C4TApplicationResources.getLabel("label.list"));
		UIManager.put("FileChooser.lookInLabelText",C4TApplicationResources.getLabel("label.look.in"));
		UIManager.put("FileChooser.newFolderToolTipText",C4TApplicationResources.getLabel("label.create.new.folder"));
		UIManager.put("FileChooser.openButtonText",C4TApplicationResources.getLabel("menu.file.open"));
		UIManager.put("FileChooser.openButtonToolTipText",C4TApplicationResources.getLabel("menu.file.open"));
		UIManager.put("FileChooser.saveButtonText",C4TApplicationResources.getLabel("menu.file.save"));
		UIManager.put("FileChooser.saveButtonToolTipText",C4TApplicationResources.getLabel("menu.file.save"));
		UIManager.put("FileChooser.upFolderAccessibleName",C4TApplicationResources.getLabel("label.up.one.level"));
		UIManager.put("FileChooser.upFolderToolTipText",C4TApplicationResources.getLabel("label.up.one.level"));
		UIManager.put("FileChooser.filesOfTypeLabelText",C4TApplicationResources.getLabel("label.files.of.type"));
		UIManager.put("FileChooser.saveInLabelText",C4TApplicationResources.getLabel("label.save.in"));
		UIManager.put("FileChooser.saveDialogTitleText",C4TApplicationResources.getLabel("label.button.save"));
		UIManager.put("FileChooser.openDialogTitleText",C4TApplicationResources.getLabel("menu.file.open"));

		if(fileChooser != null) { 
			
			
			// Reinstalls the chooser's UI so it reads the FileChooser defaults just put into
			// UIManager. Those defaults are global and also apply to choosers created later.
			fileChooser.updateUI();
			// Walks the chooser's child panels by position and assumes the first child of the
			// first child is a JPanel whose third child is a JButton. A look and feel with a
			// different layout would make these casts or indexes throw.
			JPanel outerPanel = (JPanel) fileChooser.getComponents()[0];
			JPanel innerPanel = (JPanel) outerPanel.getComponents()[0];
			JButton desktopButton = (JButton) innerPanel.getComponents()[2];
			desktopButton.setToolTipText(C4TApplicationResources.getLabel("label.desktop"));
			
		}
	}

	/**
	 * This method enables some of the buttons of tool bar after opening a file
	 * for editing.
	 */
	public void enableButtonsAfterOpen() {
		// Requires initializeButtons to have run first, or the fields are still null. Only the
		// four buttons that may start disabled are enabled here.
		saveItemButton.setEnabled(true);
		saveAsItemButton.setEnabled(true);
		packItemButton.setEnabled(true);
		validationItemButton.setEnabled(true);
		actionItemButton.setEnabled(true);
	}
	
	/**
	 * By default this method performs no action. Subclasses may 
	 * override it.
	 */
	public void updateMaxTenderPackageSizeWarnning(JToolBar toolBar, C4TBody c4TBody) {
		// Does nothing.
	}
	
	/**
	 * Creates the default root node of the tree.
	 */
	public C4TTreeNode createDefaultRoot() {
		C4TBody body = new C4TBody("Start");
		C4TTreeNode root = new C4TTreeNode(body);
		// The root wraps a C4TBody named "Start" and marks criteria and completion as
		// NotSupported.
		C4TTreeNodeState r = new C4TTreeNodeState(JTreeC4TCompopnentType.C4TBody, C4TTreeNodeState.C4TTreeNodeHasCriterions.NotSupported, C4TTreeNodeState.C4TTreeNodeIsCompleted.NotSupported);
		root.setState(r);
		return root;
	}
	
	/**
	 * Creates a button as the others toolbar buttons. The returned button has a common
	 * margin and no painted border.
	 */
	protected JButton createDefaultButton() {
		// Every toolbar button shares the zero insets and has no painted border.
		JButton result = new JButton();
		result.setMargin(DEFAULT_INSETS);
		result.setBorderPainted(false);
		return result;
	}
	
	/**
	 * Creates the tree component that is used to display the xml Elements.
	 */
	public JTree createXmlTree(C4TTreeNode root, ActionListenerCreator actionListenerCreator) {
		JTree resultTree = new JTree(root);
		resultTree.setSelectionModel(new VetoableTreeSelectionModel());
		resultTree.setCellRenderer(new CustomTreeCellRenderer(resultTree));
		resultTree.addTreeExpansionListener(actionListenerCreator.createTreeExpansionListener());
		resultTree.addTreeSelectionListener(actionListenerCreator.createTreeSelectionListener());
		resultTree.addTreeWillExpandListener(actionListenerCreator.createTreeWillExpandListener());
		return resultTree;
	}
	
	/**
	 * Method used to create and display the Help Set (Visual elements, actions, etc.).
	 */
	public void helpAction() {
		
		String pathToHS = C4TApplicationResources.getHelpPath();
		      
		// Find the JavaHelp System file
		ClassLoader classLoader = this.getClass().getClassLoader();
	    // The help set path is looked up as a resource through this class's class loader.
	    URL helpSetURL = classLoader.getResource(pathToHS);
	 
	    HelpSet helpSet = null;
	    // If the help set cannot be built, the error is printed and no help window is shown.
	    try {
	        helpSet = new HelpSet(classLoader, helpSetURL);
	 
	    } catch (Exception ee) {
	        //Say what the exception really is
	        System.out.println("HelpSet "+ee.getMessage());
	        ee.printStackTrace();
	        System.out.println("Help Set not found");
	        return;
	    }
 
	    // Create a HelpBroker object: 
	    HelpBroker helpBroker = helpSet.createHelpBroker();
	    helpBroker.setDisplayed(true);
	}
	
	/**
	 * Reapplies the same label keys used in initializeButtons, so tooltips reflect the current
	 * resource labels. Keep both lists in step when a key changes.
	 */
	protected void intializeToolbarToolTips() {
		openItemButton.setToolTipText(C4TApplicationResources.getLabel("label.open.new"));
		saveItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.save"));
		saveAsItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.saveAs"));
		validationItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.validation"));
		packItemButton.setToolTipText(C4TApplicationResources.getLabel("menu.file.pack"));
		pdfCreateItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.pdfCreate"));
		confItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.configuration"));
		helpItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.help"));
		informationItemButton.setToolTipText(C4TApplicationResources.getLabel("toolbar.information"));
		actionItemButton.setText(C4TApplicationResources.getLabel(submits ? "menu.file.submit" : "menu.file.pack"));
		actionItemButton.setToolTipText(actionItemButton.getText());
		initializeMenuTexts();
		if (resultTabbedPane != null && resultTabbedPane.getTabCount() > 0) {
			List<String> titles = tabTitles((C4TBody) ((C4TTreeNode) TreeNodesUtil.getCreator().getXmlTree().getModel().getRoot()).getUserObject());
			for (int i = 0; i < titles.size() && i < resultTabbedPane.getTabCount(); i++) {
				resultTabbedPane.setTitleAt(i, titles.get(i));
			}
			fireTabbedPaneUpdate();
		}
	}

	/**
	 * Creates the menu bar: the file menu with an item for every tender action of the start, the
	 * languages, help, and the logged-in user at the right.
	 *
	 * @param enableAfterOpenItems false to keep the items that need a tender disabled until one is
	 *            open
	 */
	public JMenuBar createMenuBar(ActionListenerCreator actionListenerCreator, boolean enableAfterOpenItems) {
		JMenuBar menuBar = new JMenuBar();
		fileMenu = new JMenu();
		openMenuItem = addMenuItem(fileMenu, actionListenerCreator.createOpenFileActionListener(), 8);
		openFolderMenuItem = addMenuItem(fileMenu, actionListenerCreator.createOpenTenderFolderActionListener(), 22);
		fileMenu.addSeparator();
		saveMenuItem = addMenuItem(fileMenu, actionListenerCreator.createSaveFileActionListener(), 10);
		saveAsMenuItem = addMenuItem(fileMenu, actionListenerCreator.createSaveAsActionListener(), 9);
		fileMenu.addSeparator();
		validationMenuItem = addMenuItem(fileMenu, actionListenerCreator.createValidateActionListener(), 11);
		packMenuItem = addMenuItem(fileMenu, actionListenerCreator.createPackActionListener(), 2);
		pdfCreateMenuItem = addMenuItem(fileMenu, actionListenerCreator.createPDFGenerationActionListener(), 1);
		menuBar.add(fileMenu);

		languageMenu = new JMenu();
		englishMenuItem = addMenuItem(languageMenu, actionListenerCreator.createLanguageActionListener("en"), 4);
		greekMenuItem = addMenuItem(languageMenu, actionListenerCreator.createLanguageActionListener("el"), 3);
		menuBar.add(languageMenu);

		helpMenu = new JMenu();
		helpMenuItem = addMenuItem(helpMenu, actionListenerCreator.createHelpActionListener(), 5);
		informationMenuItem = addMenuItem(helpMenu, actionListenerCreator.createInformationActionListener(), 6);
		// Like its toolbar button, the configuration is offered on the desktop with version control.
		if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false) && actionListenerCreator instanceof C4TFrameForm) {
			confMenuItem = addMenuItem(helpMenu, actionListenerCreator.createConfigurationActionListener(), 13);
		}
		menuBar.add(helpMenu);

		menuBar.add(Box.createHorizontalGlue());
		userInfoLabel = new JLabel();
		userInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		menuBar.add(userInfoLabel);

		for (JMenuItem item : new JMenuItem[] { saveMenuItem, saveAsMenuItem, validationMenuItem, packMenuItem }) {
			item.setEnabled(enableAfterOpenItems);
		}
		initializeMenuTexts();
		return menuBar;
	}

	private static JMenuItem addMenuItem(JMenu menu, ActionListener listener, int toolbarIcon) {
		JMenuItem item = new JMenuItem(ImageC4TUtils.getImageIconToolbar(toolbarIcon));
		item.addActionListener(listener);
		menu.add(item);
		return item;
	}

	/**
	 * Sets the menu texts in the current language.
	 */
	protected void initializeMenuTexts() {
		if (fileMenu == null) {
			return;
		}
		fileMenu.setText(C4TApplicationResources.getLabel("menu.file"));
		openMenuItem.setText(C4TApplicationResources.getLabel("menu.file.open"));
		openFolderMenuItem.setText(C4TApplicationResources.getLabel("menu.file.openFolder"));
		saveMenuItem.setText(C4TApplicationResources.getLabel("menu.file.save"));
		saveAsMenuItem.setText(C4TApplicationResources.getLabel("menu.file.saveAs"));
		validationMenuItem.setText(C4TApplicationResources.getLabel("toolbar.validation"));
		packMenuItem.setText(C4TApplicationResources.getLabel("menu.file.pack"));
		pdfCreateMenuItem.setText(C4TApplicationResources.getLabel("toolbar.pdfCreate"));
		languageMenu.setText(C4TApplicationResources.getLabel("menu.language"));
		englishMenuItem.setText(C4TApplicationResources.getLabel("menu.language.en"));
		greekMenuItem.setText(C4TApplicationResources.getLabel("menu.language.el"));
		helpMenu.setText(C4TApplicationResources.getLabel("menu.help"));
		helpMenuItem.setText(C4TApplicationResources.getLabel("toolbar.help"));
		informationMenuItem.setText(C4TApplicationResources.getLabel("toolbar.information"));
		if (confMenuItem != null) {
			confMenuItem.setText(C4TApplicationResources.getLabel("toolbar.configuration"));
		}
	}

	/**
	 * Enables the menu items that need an open tender.
	 */
	public void enableMenuItemsAfterOpen() {
		saveMenuItem.setEnabled(true);
		saveAsMenuItem.setEnabled(true);
		validationMenuItem.setEnabled(true);
		packMenuItem.setEnabled(true);
	}

	/**
	 * Shows the logged-in user (first name, surname, organisation) at the right of the menu bar.
	 */
	public void updateUserInfoLabel(JMenuBar menuBar) {
		ApplicationSingleton user = ApplicationSingleton.getInstance();
		userInfoLabel.setText(C4TApplicationResources.getLabel("label.user.info",
				new String[] { user.getFirstname(), user.getSurname(), user.getOrgname() }));
		menuBar.revalidate();
	}

	/**
	 * Same as {@link #createTabbedPane(ActionListenerCreator, boolean)}, filling the tabbed pane
	 * the start already shows.
	 */
	public JTabbedPane createTabbedPane(ActionListenerCreator actionListenerCreator) {
		return createTabbedPane(actionListenerCreator, false);
	}

	/**
	 * Fills a tabbed pane with one tab per envelope of the tender in the tree, then one per
	 * envelope place of its lots, in the order of the tree root's children. Each tab holds a split
	 * pane (section list, form) that the start fills, and a bar chart of the envelope's completion
	 * as its icon. Before a tender is open there is no tab.
	 *
	 * @param newPane true for a new tabbed pane, false to refill the one the start shows
	 */
	public JTabbedPane createTabbedPane(ActionListenerCreator actionListenerCreator, boolean newPane) {
		JTabbedPane pane = actionListenerCreator.getTabbedPane();
		if (newPane || pane == null) {
			pane = new JTabbedPane();
			// the factories cast the model to veto leaving a tab with an invalid field
			pane.setModel(new VetoableSelectionModel());
			pane.addChangeListener(actionListenerCreator.createTabbedPaneChangeListener());
			pane.addMouseListener(actionListenerCreator.createTabbedPaneMouseListener());
		}
		boolean vetoDisabled = ApplicationSingleton.getInstance().isVetoDisabled();
		ApplicationSingleton.getInstance().setVetoDisabled(true);
		pane.removeAll();
		C4TTreeNode root = (C4TTreeNode) actionListenerCreator.getXmlTree().getModel().getRoot();
		List<String> titles = tabTitles((C4TBody) root.getUserObject());
		for (int i = 0; i < titles.size() && root.getChildCount() > 0; i++) {
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel());
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(280);
			pane.addTab(titles.get(i), new BarChart(), splitPane);
		}
		ApplicationSingleton.getInstance().setVetoDisabled(vetoDisabled);
		resultTabbedPane = pane;
		return pane;
	}

	/**
	 * @return the titles of the tabs in the current language: the tender's envelopes, then the
	 *         envelope places of its lots
	 */
	private static List<String> tabTitles(C4TBody body) {
		List<String> titles = new ArrayList<String>();
		if (body.getEnvelopes() != null) {
			for (C4TEnvelope envelope : body.getEnvelopes()) {
				titles.add(envelope.getAppLabel());
			}
		}
		List<C4TEnvelope> lotPlaces = new ArrayList<C4TEnvelope>();
		for (int i = 0; body.getLots() != null && i < body.getLots().size(); i++) {
			List<C4TEnvelope> lotEnvelopes = body.getLots().get(i).getNodes();
			for (int j = lotPlaces.size(); lotEnvelopes != null && j < lotEnvelopes.size(); j++) {
				lotPlaces.add(lotEnvelopes.get(j));
			}
		}
		for (C4TEnvelope envelope : lotPlaces) {
			titles.add(envelope.getAppLabel() + " (" + C4TApplicationResources.getLabel("label.lot") + ")");
		}
		return titles;
	}

	/**
	 * @return the tabbed pane on screen
	 */
	public static JTabbedPane getResultTabbedPane() {
		return resultTabbedPane;
	}

	/**
	 * Brings the tab icons and the progress up to date after the lots chosen or the tender
	 * changed.
	 */
	public static void fireTabbedPaneUpdate() {
		if (resultTabbedPane != null && TreeNodesUtil.getCreator() != null) {
			TreeNodesUtil.calcProgress();
			resultTabbedPane.repaint();
		}
	}

	/**
	 * Shows the form of the tree node selected: in the split pane of the selected tab, the form
	 * goes to the right; the section list on the left marks the node, or shows the chosen lot.
	 */
	public void xmlTreeValueChanged(TreeSelectionEvent evt, JTree xmlTree, JTextArea mapMessageArea, JPanel dataPane,
			JPanel sectionPane, JTabbedPane tabbedPane) {
		C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
		if (node == null || node.getUserObject() == null || !(tabbedPane.getSelectedComponent() instanceof JSplitPane)) {
			return;
		}
		if (mapMessageArea != null) {
			mapMessageArea.setText(node.toString());
		}
		node.setVisited();
		// The root stands for the envelope of the selected tab.
		if (node.isRoot() && node.getChildCount() > 0) {
			return;
		}
		JPanel form = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
		form.setVisible(true);
		JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
		int divider = splitPane.getDividerLocation();
		splitPane.setRightComponent(form);
		// A lot chosen in the list opens there with the sections of its envelope.
		if (node.getUserObject() instanceof C4TLot) {
			splitPane.setLeftComponent(new JScrollPane(C4TEnvelopeFactory.getC4TEnvelopeComponent(node, xmlTree, false),
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		} else {
			C4TEnvelopeFactory.updateSectionsPanel(node);
		}
		splitPane.setDividerLocation(divider);
		splitPane.validate();
	}
}
