/*
 * Runs the main window of a desktop tool that edits the document held by ApplicationSingleton: a
 * tree of the document's nodes, a tabbed area whose tabs are split panes, and actions to open,
 * save, validate, pack and print it. main sets the look and feel on the event thread and builds
 * the frame; the constructor installs the progress glass pane, may run an HTTP version check, and
 * builds the tree, tabs, toolbar and menu through CommonFormHelper, passing this frame as the
 * ActionListenerCreator that supplies their listeners. State shared between the listeners is the
 * static fileSaved flag, the fileOpen flag and the dataPane/sectionPane fields. Most actions
 * rebuild those panels for one tree node and swap them into the selected tab's JSplitPane while
 * keeping its divider position. Pack and PDF generation refuse to run until fileSaved is true.
 */
package com.renriren.eprocurement.tools.c4tNew;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TEnvelopeFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TBodyFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AboutHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.ConfigHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JasperUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.NetworkUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.XMLFileFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.security.SecuritateUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class of the application. The main frame of the standalone tool.
 * 
 * Class is complex... basically controls the behaviour of the main frame of the
 * tool
 */
public class C4TFrameForm extends JFrame implements ActionListenerCreator {

	/**
	 * Shared slf4j logger; the pack and open actions use it to record when the missing-file and
	 * invalid-pack prompts appear and which answer the user gave.
	 */
	protected static final Logger log = LoggerFactory
			.getLogger(C4TFrameForm.class);

	private static final long serialVersionUID = 7962036448268989814L;

	/**
	 * The title comes from the resource bundle, so it follows the language active at start-up; the
	 * language listener sets it again after a switch.
	 */
	public C4TFrameForm() {
		super(C4TApplicationResources.getLabel("label.cyprus.eProcurement"));

		// Progress Bar Stuff
		glassPane = new ProgressGlassPane();

		// The glass pane is installed before initComponents, so it is already in place when any
		// dialog raised during start-up is shown.
		setGlassPane(glassPane);

		FileUtils.createSystemOutputFile();

		// Icon Image loading
		final ImageIcon imageIcon = ImageC4TUtils.getApplicationIcon();
		// The icon is taken from ImageC4TUtils and set on the frame before the components are
		// built.
		setIconImage(imageIcon.getImage());

		// All remaining layout, listeners and the optional version check happen in initComponents,
		// which ends with pack().
		initComponents();
	}

	/**
	 * Builds the window in a fixed order: optional version check, tree, tabs, panes, toolbar,
	 * layout, menu, then listeners. pack() comes last so the preferred size of 800x600 is applied
	 * to the finished content.
	 */
	private void initComponents() {

		// The version check runs only when the "version.control.enabled" property is true; the
		// default is false.
		if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false)) {
			String checkToolVersionMessage = null;
			try {
				// With pack set to false, checkToolVersion reports every outcome as a returned
				// message instead of throwing, so a returned message is shown as a warning and
				// start-up continues.
				checkToolVersionMessage = this.checkToolVersion(false);
				if (checkToolVersionMessage != null) {
					JOptionPane
							.showMessageDialog(this.getContentPane(),
									checkToolVersionMessage,
									"Warning",
									JOptionPane.WARNING_MESSAGE);
				}
			} catch (final C4TException ex) {
				// nothing to do in this case
			}
		}

		final C4TTreeNode top;

		// TODO Add translation for label
		top = formHelper.createDefaultRoot();

		// Closing the window does nothing by itself; the windowClosing listener added below calls
		// exitAction, which decides whether to save and whether to dispose.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));

		// The frame is passed in as the ActionListenerCreator, so the tree built by the helper can
		// be given this class's tree listeners.
		xmlTree = formHelper.createXmlTree(top, this);

		treePane = createTreePane(xmlTree);

		// The tabbed pane also gets this frame; the tab change and mouse listeners below expect
		// every tab component to be a JSplitPane.
		tabbedPane = formHelper.createTabbedPane(this);

		// The text area is handed to formHelper on each tree selection change, together with the
		// current panes.
		textArea = new JTextArea();
		textArea.setColumns(20);
		textArea.setRows(5);
		textPane = new JScrollPane();
		textPane.setViewportView(textArea);

		dataPane = new JPanel();
		// Minimum size of 10x10 lets the split divider squeeze the data side almost completely.
		dataPane.setMinimumSize(minimumSizeData);
		sectionPane = new JPanel();

		// create the tool bar
		jToolBar = formHelper.createToolBar(this, false);

		// Split starts with the tree on the left and the data pane on the right, with the divider
		// at dividePoint (200 px).
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane,
				dataPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(dividePoint);
		splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		// The content pane holds the toolbar in NORTH and the tabbed pane in CENTER.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jToolBar, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		jMenuBar = formHelper
				.createMenuBar(this, false);
		setJMenuBar(jMenuBar);

		// Registers this frame with TreeNodesUtil before any file is opened.
		TreeNodesUtil.setCreator(this);

		// This is the only route from the window's close button to exitAction, because the default
		// close operation was set to do nothing.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent we) {
				exitAction();
			}
		});

		// Keeps the static fileSaved flag in step with the editor: a CFTCHANGE event marks the
		// document unsaved and a CFTSAVED event marks it saved. Events with a null code type are
		// ignored. The flag drives the save prompts on open and exit and the save-first checks
		// before packing or PDF generation.
		SectionStatisticsEventsProducer.getInstance()
				.addSectionStatisticsEventListener(
						new SectionStatisticsEventsListener() {
							@Override
							public void sectionStatisticsEventsOccurred(
									final SectionStatisticsEvent evt) {
								if (evt.getCodeType() != null) {
									if (evt
											.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTCHANGE) {
										C4TFrameForm.fileSaved = false;
									}
									if (evt
											.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTSAVED) {
										C4TFrameForm.fileSaved = true;
									}
								}
							}
						});
		// Adds the XML filter to the chooser created with the field; the open action later
		// replaces that chooser with a new one from JFileChooserUtils.
		fileChooser.addChoosableFileFilter(new XMLFileFilter());
		setResizable(true);
		pack();

	}

	/**
	 * Check the tool version
	 * 
	 * @param pack
	 *            if we check because of "Pack" (true) or because of opening the
	 *            tool (false)
	 * @return version warning message or null
	 * @throws C4TException
	 *             check failed because the tool must be upgraded
	 */
	private String checkToolVersion(boolean pack) throws C4TException {

		// Reads the first line of the version-check URL and compares it with the tool's own
		// version from PACK_PROPS. Example: marker "V:", line "V:2.4.0" and local "2.1.0" give the
		// same major "2", so a minor warning is returned; "V:3.0.0" gives a major mismatch, which
		// is thrown when pack is true and returned as a warning otherwise.
		String toolVersionCheckUrlContext;
		String strURL;
		BufferedReader in = null;
		String res = null;
		try {

			// A missing context property becomes an empty string, so the URL is then just the main
			// URL.
			toolVersionCheckUrlContext = C4TApplicationResources.PACK_PROPS
					.getProperty("tpt.version.check.url.context") == null ? ""
					: C4TApplicationResources.PACK_PROPS
							.getProperty("tpt.version.check.url.context");
			strURL = C4TApplicationResources.PACK_PROPS
					.getProperty("tpt.version.check.url.main")
					+ toolVersionCheckUrlContext;
			URLConnection urlConnection;

			try {
				// Any failure to open the connection is logged and turned into the
				// connection-failed warning instead of an exception.
				urlConnection = NetworkUtils.openHttpConnection(strURL);
				// A null connection leaves the reader null, so no line is read and the method
				// returns null, with no warning.
				if (urlConnection != null) {
					in = new BufferedReader(new InputStreamReader(
							urlConnection.getInputStream()));
					// TODO: check in which encoding we should read this format
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				return (C4TApplicationResources
						.getLabel("warning.tpt.version.check.connection.failed"));
			}

			String inputLine = null;
			if (in != null) {
				// Only the first line of the response is read; the rest is ignored.
				inputLine = in.readLine();
			}

			if (inputLine != null) {
				// A response without the expected marker prefix is treated as a failed connection,
				// not as a version mismatch.
				if (!inputLine
						.startsWith(C4TApplicationResources.PACK_PROPS
								.getProperty("latest.tpt.version.marker"))) {
					res = C4TApplicationResources
							.getLabel("warning.tpt.version.check.connection.failed");
				} else {
					// cut the message
					inputLine = inputLine
							.substring(
									C4TApplicationResources.PACK_PROPS.getProperty(
											"latest.tpt.version.marker").length(),
									inputLine.length());
					// An identical version leaves res null, which callers read as "no warning".
					if (!inputLine.equals(C4TApplicationResources.PACK_PROPS.getProperty("tpt.version"))) {
						// The major version is the text before the first dot; if either version
						// has no dot, substring throws and the generic catch below returns the
						// connection-failed warning.
						String inputMajor = inputLine.substring(0,
								inputLine.indexOf("."));
						String currentMajor = C4TApplicationResources.PACK_PROPS
								.getProperty("tpt.version").substring(0,
										C4TApplicationResources.PACK_PROPS.getProperty(
												"tpt.version").indexOf("."));
						if (!inputMajor.equals(currentMajor)) {
							// Only a major mismatch during packing throws; the pack listener
							// catches it, shows the message as an error and stops.
							if (pack) {
								throw new C4TException(
										C4TApplicationResources
												.getLabel("warning.pack.tpt.not.synchronized.major"));
							} else {
								res = (C4TApplicationResources
										.getLabel("warning.tpt.not.synchronized.major"));
							}
						} else {
							if (pack) {
								res = C4TApplicationResources
										.getLabel("warning.pack.tpt.not.synchronized.minor");
							} else {
								res = C4TApplicationResources
										.getLabel("warning.tpt.not.synchronized.minor");
							}
						}
					}

				}
			}
			// Null when the versions match or nothing could be read.
			return res;
		} catch (C4TException ex) {
			// Rethrown on its own so the generic Exception handler below does not turn a major
			// mismatch during packing into a plain warning.
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			return C4TApplicationResources
					.getLabel("warning.tpt.version.check.connection.failed");
		} finally {
			// The reader is closed on every path; a failure while closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * The tab change listener handed to CommonFormHelper; each tab switch rebuilds the panels of
	 * the new tab.
	 */
	public ChangeListener createTabbedPaneChangeListener() {
		return new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				tabbedPaneChange();
			}
		};
	}

	/**
	 * Rebuilds the selected tab from the root child at the same index. The work is queued with
	 * invokeLater so it runs after the current event has finished and the tabbed pane already
	 * reports the new selection.
	 */
	private void tabbedPaneChange() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// There is no selected component when the pane has no tabs; nothing is rebuilt
				// then.
				if (tabbedPane.getSelectedComponent() == null) {
					return;
				}

				C4TTreeNode node;
				node = (C4TTreeNode) xmlTree.getModel().getRoot();

				int index = tabbedPane.getSelectedIndex();
				// Clamps the tab index to the last root child; with 3 children and tab index 4,
				// child 2 is used.
				if (node.getChildCount() <= index) {
					index = node.getChildCount() - 1;
				}
				C4TTreeNode child = (C4TTreeNode) node.getChildAt(index);
				// The path selected is the root's path, not the child's; the child only decides
				// which panels are built.
				TreePath path = new TreePath(node.getPath());

				xmlTree.setSelectionPath(path);
				// Panels are rebuilt only when the tree really holds the root selection after
				// setSelectionPath.
				if (path.equals(xmlTree.getSelectionPath())) {
					xmlTree.scrollPathToVisible(path);

					// The envelope component of the child goes into sectionPane and is wrapped in
					// a scroll pane that scrolls only vertically.
					sectionPane = C4TEnvelopeFactory
							.getC4TEnvelopeComponent(
									child,
									xmlTree, true);

					JScrollPane scroll;
					scroll = new JScrollPane(sectionPane,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

					// The three-argument factory call is the one also used by updateView and the
					// open action; the language, save, validate and pack listeners use the
					// two-argument form.
					dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(
							child, xmlTree, true);
					dataPane.setVisible(true);

					// Relies on every tab component being a JSplitPane; any other component here
					// throws ClassCastException.
					final JSplitPane splitPane = (JSplitPane) tabbedPane
							.getSelectedComponent();

					// The divider position is read first and restored after both sides are
					// replaced, so the user's split width survives the rebuild.
					int tmpDiv = splitPane.getDividerLocation();
					splitPane.setRightComponent(dataPane);
					splitPane.setLeftComponent(scroll);
					splitPane.setDividerLocation(tmpDiv);

					// validate lays out the replaced components at once instead of waiting for the
					// next layout pass.
					getContentPane().validate();
				}

			}
		});
	}

	/**
	 * Rebuilds on mouse press as well, so clicking the tab that is already selected, which fires
	 * no change event, still refreshes its panels.
	 */
	public MouseListener createTabbedPaneMouseListener() {
		return new MouseListener() {
			@Override
			public void mouseClicked(final MouseEvent e) {
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				tabbedPaneChange();

			}

			@Override
			public void mouseReleased(final MouseEvent e) {
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
			}

			@Override
			public void mouseExited(final MouseEvent e) {
			}
		};
	}

	/**
	 * Wraps the tree in a scroll pane with scroll bars only when needed and a 10x10 minimum size,
	 * so the split divider can shrink it.
	 */
	private JScrollPane createTreePane(final JTree tree) {
		final JScrollPane treePane = new JScrollPane();
		treePane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treePane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		treePane.setViewportView(tree);
		treePane.setMinimumSize(minimumSizeTree);
		return treePane;
	}

	/**
	 * Only expansion is handled; collapsing a node does nothing.
	 */
	public TreeExpansionListener createTreeExpansionListener() {
		return new TreeExpansionListener() {
			@Override
			public void treeCollapsed(final TreeExpansionEvent evt) {
			}

			@Override
			public void treeExpanded(final TreeExpansionEvent evt) {
				xmlTreeTreeExpanded(evt);
			}
		};
	}

	/**
	 * Marks the selected node as visited, not the node that was expanded, because it reads
	 * getLastSelectedPathComponent. Nothing is marked when no node is selected.
	 */
	private void xmlTreeTreeExpanded(final TreeExpansionEvent evt) {
		final JTree tree = (JTree) evt.getSource(); // returns the tree causing
													// evt
		final C4TTreeNode node = (C4TTreeNode) tree
				.getLastSelectedPathComponent();

		if (node != null) {
			node.setVisited();
		}
	}

	/**
	 * Rebuilds the panels for the selected node and restores the vertical scroll position given by
	 * the caller. A node must be selected; if it is the root, the child at the selected tab index
	 * is used instead.
	 */
	public void updateView(int scrollValue, int scrollMaximum) {

		C4TTreeNode node;
		node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();

		if (node.isRoot()) {
			int index = tabbedPane.getSelectedIndex();
			node = (C4TTreeNode) node.getChildAt(index);
		}

		TreePath path = new TreePath(node.getPath());

		xmlTree.setSelectionPath(path);
		xmlTree.scrollPathToVisible(path);

		// Envelope panel for the node, shown in the left side of the split with vertical scrolling
		// only.
		sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(
				node, xmlTree, true);

		JScrollPane scroll;
		scroll = new JScrollPane(sectionPane,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Panels cached by the factory are cleared first, so the section component below is built
		// again instead of being reused.
		JTreeC4TCompopnentFactory.clearAllPanels();

		dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(
				node, xmlTree, true);
		dataPane.setVisible(true);

		// Looks only at direct children of the data pane and stops at the first JScrollPane; later
		// scroll panes keep their own position.
		int i = 0;
		while (i < dataPane.getComponentCount()) {
			Component component;
			component = dataPane.getComponent(i);
			if (!(component instanceof JScrollPane)) {
				i++;
				continue;
			} else {
				JScrollPane tempPanel = (JScrollPane) component;
				BoundedRangeModel model = tempPanel.getVerticalScrollBar()
						.getModel();
				// The maximum is set before the value because BoundedRangeModel clamps the value
				// to maximum minus extent. Example: restoring 900 out of 1000 while the current
				// maximum is 500 would clamp the value below 500 if setValue ran first.
				model.setMaximum(scrollMaximum);
				model.setValue(scrollValue);
				break;
			}
		}

		// Same replacement as in tabbedPaneChange: the selected tab's split gets the new panels
		// and keeps its divider position.
		final JSplitPane splitPane = (JSplitPane) tabbedPane
				.getSelectedComponent();
		int tmpDiv = splitPane.getDividerLocation();
		splitPane.setRightComponent(dataPane);
		splitPane.setLeftComponent(scroll);
		splitPane.setDividerLocation(tmpDiv);

		this.getContentPane().validate();
	}

	/**
	 * Switches the resource language, then refreshes what already shows text: toolbar tooltips,
	 * the data pane of the current node (the root maps to the tab's child), the window title and
	 * the file chooser. Only the right side of the split is rebuilt; the left side keeps its old
	 * panel. A node must be selected when the item is used.
	 */
	public ActionListener createLanguageActionListener(final String language) {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				C4TApplicationResources.changeLanguage(language);
				formHelper.intializeToolbarToolTips();
				C4TTreeNode node = (C4TTreeNode) xmlTree
						.getLastSelectedPathComponent();

				if (node.isRoot()) {
					node = (C4TTreeNode) node
							.getChildAt(tabbedPane.getSelectedIndex());
				}

				dataPane = JTreeC4TCompopnentFactory
						.getC4TSectionComponent(node, xmlTree);
				dataPane.setVisible(true);

				final Container cn = getContentPane();
				cn.getComponent(1);
				final JSplitPane splitPane = (JSplitPane) tabbedPane
						.getSelectedComponent();

				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setDividerLocation(tmpDiv);

				cn.validate();

				setTitle(C4TApplicationResources.getLabel("label.cyprus.eProcurement"));
				formHelper.updateJFileChoserLookAndFeel(fileChooser);
			}
		};
	}

	/**
	 * PDF generation needs the document to be saved first; otherwise a message asks the user to
	 * save and nothing else happens.
	 */
	public ActionListener createPDFGenerationActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				log.info("Generates pdf");
				if (!fileSaved) {
					JOptionPane.showMessageDialog(
							C4TFrameForm.this,
							C4TApplicationResources.getLabel("label.message.save.first"));

				} else {
					// Show a "please wait" message if configured
					final String sShowWarn;
					// The "please wait" dialog is opt-in: the property defaults to "false", and
					// Boolean.valueOf accepts only "true", ignoring case.
					sShowWarn = C4TApplicationResources.CURRENCY_PROPS
							.getProperty("show.warning.while.creating.pdf.report",
									"false");
					if (Boolean.valueOf(sShowWarn)) {
						JOptionPane.showMessageDialog(
								C4TFrameForm.this,
								C4TApplicationResources.getLabel("label.message.wait.pdf.creation"));
					}

					try {
						// Any exception from JasperUtil ends in a single error dialog; the
						// exception itself is neither logged nor shown.
						JasperUtil.getJasperTemplate();

					} catch (final Exception e) {
						JOptionPane.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.error.generating.tender.review"),
										C4TApplicationResources
												.getLabel("prompt.error"),
										JOptionPane.ERROR_MESSAGE);

					}
				}
			}
		};
	}

	/**
	 * Save As: passes true to saveXML, while the plain save listener passes false. A successful
	 * save shows a confirmation; the panels and title are refreshed whether or not the save
	 * succeeded.
	 */
	public ActionListener createSaveAsActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final boolean save = FileUtils.saveXML(
						ApplicationSingleton.getInstance().getBody(),
						C4TFrameForm.this, true);
				if (save) {
					// For the three lot-related submission values the confirmation text gets the
					// extra lots sentence appended; any other value, including null, gets the
					// plain text.
					if ("prompt.more.one.lot".equals(ApplicationSingleton
							.getInstance().getBody().getSubmissionfor())
							|| "prompt.max.number.lots"
									.equals(ApplicationSingleton.getInstance()
											.getBody().getSubmissionfor())
							|| "prompt.one.lot".equals(ApplicationSingleton
									.getInstance().getBody()
									.getSubmissionfor())) {
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully")
												+ C4TApplicationResources
														.getLabel("label.addition.for.lots.popup"),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										JOptionPane.INFORMATION_MESSAGE);

					} else {
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										JOptionPane.INFORMATION_MESSAGE);

					}
				}
				C4TTreeNode node;
				node = (C4TTreeNode) xmlTree
						.getLastSelectedPathComponent();

				// The root has no panel of its own here, so it is mapped to the child at the
				// selected tab index. A node must be selected, since a null selection is not
				// checked before isRoot().
				if (node.isRoot()) {
					node = (C4TTreeNode) node
							.getChildAt(tabbedPane.getSelectedIndex());
				}

				dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(
						node, xmlTree);
				dataPane.setVisible(true);

				final Container cn = getContentPane();
				cn.getComponent(1);
				final JSplitPane splitPane = (JSplitPane) tabbedPane
						.getSelectedComponent();

				// Only the right side of the split is replaced; the left keeps its panel and the
				// divider position is restored.
				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setDividerLocation(tmpDiv);

				cn.validate();

				// The title follows the current file, which Save As may have changed.
				setTitle(FileUtils.getCurrentTitle());
			}
		};
	}

	public ActionListener createSavePackUploadActionListener() {
		return null;
	}

	/**
	 * Pack: an optional version check, then a save-first check, a missing-file check, a validity
	 * check, and then FileUtils.pack on the current body. A major version mismatch stops here; a
	 * minor-version message is kept and shown only after packing.
	 */
	public ActionListener createPackActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				String checkToolVersionMessage = null;
				if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false)) {
					try {
						checkToolVersionMessage = checkToolVersion(true);
					} catch (final C4TException ex) {
						JOptionPane
								.showMessageDialog(getContentPane(),
										ex.getLocalizedMessage(), "Error",
										JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

				C4TXStreamUtil.createXStream();
				FileUtils.getCurrentFile();
				// Packing works from the saved file, so an unsaved document stops here with a
				// request to save first.
				if (!fileSaved) {
					JOptionPane.showMessageDialog(
							C4TFrameForm.this,
							C4TApplicationResources.getLabel("label.message.save.first"));

				} else {
					// Drops the last four characters of the saved file path, the ".xml" extension,
					// to get the folder named after the file: "/work/bid.xml" becomes "/work/bid".
					// Unlike the open action, there is no fallback to the parent folder when that
					// folder does not exist.
					String filePath = FileUtils.getCurrentFile().getAbsolutePath();
					final String realPath = filePath.substring(0, filePath.length() - 4);
					if (FileUtils.isFilesMissing(realPath,
							ApplicationSingleton.getInstance().getBody())) {

						// Prompt if files missing

						final DateFormat dateFormat = new SimpleDateFormat(
								"HH:mm:ss dd/MM/yyyy");
						Calendar cal = Calendar.getInstance();
						String currentTimeAndDate = dateFormat
								.format(cal.getTime());
						log.info("C4TFtameForm.createPackActionListener...FilesMissing prompt at "
								+ currentTimeAndDate);

						Object[] missingFileOptions = {
								C4TApplicationResources.getLabel("label.yes"),
								C4TApplicationResources.getLabel("label.no") };
						int missingFileAnswer = JOptionPane.YES_OPTION;
						// Yes removes the missing files from the body and continues; No, or
						// closing the dialog, cancels the pack.
						missingFileAnswer = JOptionPane.showOptionDialog(
								getContentPane(),
								C4TApplicationResources
										.getLabel("label.files.missing.remove"),
								C4TApplicationResources
										.getLabel("label.files.missing"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null,
								missingFileOptions, missingFileOptions[0]);
						log.info("user continues: "
								+ (missingFileAnswer == JOptionPane.YES_OPTION ? "true"
										: "false"));
						if (missingFileAnswer == JOptionPane.YES_OPTION) {

							// After the missing files are removed, the body is saved and the tree
							// is rebuilt so that it no longer lists the removed files.
							FileUtils.getMissingFiles(realPath,
									ApplicationSingleton.getInstance()
											.getBody(), true);

							FileUtils.saveXML(ApplicationSingleton.getInstance()
									.getBody(), C4TFrameForm.this, false);

							final C4TTreeNode root;
							root = JTreeC4TComponentUtils
									.createNodes(ApplicationSingleton
											.getInstance().getBody());
							xmlTree.setModel(new DefaultTreeModel(root));

							C4TTreeNode node = root;
							// A freshly built root is always the root, so this picks the child at
							// the selected tab index.
							if (node.isRoot()) {
								node = (C4TTreeNode) node
										.getChildAt(tabbedPane
												.getSelectedIndex());
							}

							dataPane = JTreeC4TCompopnentFactory
									.getC4TSectionComponent(
											node, xmlTree);
							dataPane.setVisible(true);

							final Container cn = getContentPane();
							cn.getComponent(1);
							final JSplitPane splitPane = (JSplitPane) tabbedPane
									.getSelectedComponent();

							int tmpDiv = splitPane.getDividerLocation();
							splitPane.setRightComponent(dataPane);
							splitPane.setDividerLocation(tmpDiv);

							cn.validate();
						} else {
							return;
						}
					} else {
						// With no files missing, the tree is still rebuilt from the body so the
						// validity check below runs on current nodes.
						final C4TTreeNode root;
						root = JTreeC4TComponentUtils
								.createNodes(ApplicationSingleton.getInstance()
										.getBody());
						xmlTree.setModel(new DefaultTreeModel(root));
					}
					// Validity is judged on the whole tree from its root.
					boolean validFlag = TreeNodesUtil
							.isValid((C4TTreeNode) xmlTree.getModel()
									.getRoot());

					// Check the lot submission info and the validity of the tree
					int answer = JOptionPane.YES_OPTION; // default option
					// Either incomplete lot submission information or an invalid tree leads to the
					// root being selected and its panels shown before any question is asked.
					if (!(ApplicationSingleton.getInstance()
							.checkLotSubmissionInfo()) || !validFlag) {

						JPanel sections = C4TFrameForm.this.sectionPane;

						C4TTreeNode node = (C4TTreeNode) xmlTree
								.getModel().getRoot();
						TreePath path = new TreePath(node.getPath());

						xmlTree.setSelectionPath(path);
						xmlTree.scrollPathToVisible(path);

						// When the lot information is fine (so the tree is what failed) the body
						// view is shown; otherwise the section component of the root is shown.
						if (ApplicationSingleton.getInstance()
								.checkLotSubmissionInfo()) {
							dataPane = JTreeC4TBodyFactory.getC4TBody(node,
									xmlTree);
						} else {
							dataPane = JTreeC4TCompopnentFactory
									.getC4TSectionComponent(node, xmlTree);
						}
						dataPane.setVisible(true);

						C4TFrameForm.this.sectionPane = sections;
						JScrollPane scroll;

						scroll = new JScrollPane(
								C4TFrameForm.this.sectionPane,
								ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
								ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

						final Container cn = getContentPane();
						cn.getComponent(1);
						final JSplitPane splitPane = (JSplitPane) tabbedPane
								.getSelectedComponent();

						int tmpDiv = splitPane.getDividerLocation();
						splitPane.setRightComponent(dataPane);
						splitPane.setLeftComponent(C4TFrameForm.this.sectionPane);
						splitPane.setDividerLocation(tmpDiv);

						cn.validate();

						// if invalid tenderpacks are not enabled display error
						// and return
						if (!C4TApplicationResources.INVALID_TENDER_PACK_ENABLED) {
							JOptionPane
									.showMessageDialog(
											C4TFrameForm.this.getContentPane(),
											C4TApplicationResources
													.getLabel("label.tender.pack.invalid.error"),
											C4TApplicationResources
													.getLabel("label.tender.not.complete"),
											JOptionPane.ERROR_MESSAGE, null);
							return;
						}

						// Show message about tender pack not being valid
						final DateFormat dateFormat = new SimpleDateFormat(
								"HH:mm:ss dd/MM/yyyy");
						final Calendar cal = Calendar.getInstance();
						final String currentTimeAndDate = dateFormat
								.format(cal.getTime());
						log.info("C4TFrameForm.createPackActionListener...invalidTP prompt at "
								+ currentTimeAndDate);
						final Object[] options = {
								C4TApplicationResources.getLabel("label.yes"),
								C4TApplicationResources
										.getLabel("label.cancel") };
						// Yes packs anyway; Cancel or closing the dialog skips packing.
						answer = JOptionPane
								.showOptionDialog(
										C4TFrameForm.this.getContentPane(),
										C4TApplicationResources
												.getLabel("label.tender.pack.invalid.continue.anyway"),
										C4TApplicationResources
												.getLabel("label.tender.not.complete"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE, null,
										options, options[0]);
						log.info("user continues: "
								+ (answer == JOptionPane.YES_OPTION ? "true"
										: "false"));
					}

					if (answer == JOptionPane.YES_OPTION) {
						// The result code decides the message: C4TNoError means success, any other
						// code is turned into text by getErrorMsg.
						final C4TExceptionCode res = FileUtils
								.pack(ApplicationSingleton.getInstance()
										.getBody(), C4TFrameForm.this);
						if (res == C4TExceptionCode.C4TNoError) {
							// For a valid pack the message names the archive after the saved file:
							// "bid.xml" becomes "bid_TENDER.zip", placed in the saved file's
							// folder.
							if (validFlag) {
								JOptionPane.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.packing.successful.offline.more.details.1")
												+ FileUtils
														.getCurrentFile()
														.getName()
														.substring(
																0,
																FileUtils
																		.getCurrentFile()
																		.getName()
																		.length() - 4)
												+ "_TENDER.zip"
												+ C4TApplicationResources
														.getLabel("label.packing.successful.offline.more.details.2")
												+ FileUtils.getCurrentFile()
														.getParent()
												+ C4TApplicationResources
														.getLabel("label.packing.successful.offline.more.details.3"),
										C4TApplicationResources
												.getLabel("label.packing.succesful"),
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								// A pack that went ahead despite failed checks still succeeds, but
								// the message says that fields are missing.
								JOptionPane
										.showMessageDialog(
												getContentPane(),
												C4TApplicationResources
														.getLabel("label.packing.succesful.fields.missing"),
												C4TApplicationResources
														.getLabel("label.packing.succesful"),
												JOptionPane.INFORMATION_MESSAGE);
							}
						} else {
							JOptionPane.showMessageDialog(getContentPane(), getErrorMsg(res), "ERROR packing", JOptionPane.ERROR_MESSAGE);
						}
						// The temporary folder is removed after every packing attempt, whether it
						// succeeded or not.
						FileUtils.deleteTempDir();

						// if there is an info message about a new tool version,
						// show
						if (checkToolVersionMessage != null) {
							// A minor version mismatch found before packing is reported only at
							// this point, after the result message.
							JOptionPane
									.showMessageDialog(getContentPane(),
											checkToolVersionMessage, "Warning",
											JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			}
		};
	}

	/**
	 * Maps a packing result code to a localized message. For a size error the limit is taken from
	 * the body when it holds a non-empty value and from PACK_PROPS otherwise: a body value of "10"
	 * is placed into the message instead of the property. Codes not listed get the generic error
	 * label.
	 */
	private String getErrorMsg(C4TExceptionCode errorCode) {
		switch (errorCode) {
		case C4TXMLParsing:
			return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
		case C4TEncrypting:
			return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
		case C4TFileIO:
			return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
			//TODO: x ekleitai edo pou ekseidikevetai to error?
		case C4TPackageSize:
			String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
			C4TBody body = ApplicationSingleton.getInstance().getBody();
			if (body.getTenderPackageMaxSize() != null && !"".equals(body.getTenderPackageMaxSize())) {
				size = body.getTenderPackageMaxSize();
			}
			return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[]{size});
		case C4TNoError:
			return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
			//not sure what/when is this?
		case C4TUnknown:
		    return C4TApplicationResources.getLabel("c4t.exception.error.unknown");

		}
		return C4TApplicationResources.getLabel("c4t.exception.error");
	}

	/**
	 * Validate selects the root and shows the body view when the lot submission information
	 * passes, otherwise the root's section component. The right side gets dataPane and the left
	 * side the current sectionPane, keeping the divider position.
	 */
	public ActionListener createValidateActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {

				JPanel sections = C4TFrameForm.this.sectionPane;

				C4TTreeNode node = (C4TTreeNode) xmlTree
						.getModel().getRoot();
				TreePath path = new TreePath(node.getPath());

				xmlTree.setSelectionPath(path);
				xmlTree.scrollPathToVisible(path);

				if (ApplicationSingleton.getInstance()
						.checkLotSubmissionInfo()) {
					dataPane = JTreeC4TBodyFactory
							.getC4TBody(node, xmlTree);
				} else {
					dataPane = JTreeC4TCompopnentFactory
							.getC4TSectionComponent(
									node, xmlTree);
				}
				dataPane.setVisible(true);

				C4TFrameForm.this.sectionPane = sections;
				JScrollPane scroll;

				scroll = new JScrollPane(C4TFrameForm.this.sectionPane,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

				final Container cn = getContentPane();
				cn.getComponent(1);
				final JSplitPane splitPane = (JSplitPane) tabbedPane
						.getSelectedComponent();

				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setLeftComponent(C4TFrameForm.this.sectionPane);
				splitPane.setDividerLocation(tmpDiv);

				cn.validate();

			}
		};
	}

	/**
	 * Plain save: like Save As, but passes false to saveXML. When nothing is selected in the tree
	 * the root is used, and the root in turn maps to the child at the selected tab index.
	 */
	public ActionListener createSaveFileActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				final boolean save = FileUtils.saveXML(ApplicationSingleton
						.getInstance().getBody(), C4TFrameForm.this, false);
				if (save) {
					if ("prompt.more.one.lot".equals(ApplicationSingleton
							.getInstance().getBody().getSubmissionfor())
							|| "prompt.max.number.lots"
									.equals(ApplicationSingleton.getInstance()
											.getBody().getSubmissionfor())
							|| "prompt.one.lot".equals(ApplicationSingleton
									.getInstance().getBody()
									.getSubmissionfor())) {
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully")
												+ C4TApplicationResources
														.getLabel("label.addition.for.lots.popup"),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										JOptionPane.INFORMATION_MESSAGE);

					} else {
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										C4TApplicationResources
												.getLabel("label.message.tender.tender.saved.successfully"),
										JOptionPane.INFORMATION_MESSAGE);

					}
				}
				C4TTreeNode node;
				node = (C4TTreeNode) xmlTree
						.getLastSelectedPathComponent();
				if (node == null) {
					node = (C4TTreeNode) xmlTree.getModel().getRoot();
				}

				if (node.isRoot()) {
					node = (C4TTreeNode) node
							.getChildAt(tabbedPane.getSelectedIndex());
				}

				dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(
						node, xmlTree);
				dataPane.setVisible(true);

				final Container cn = getContentPane();
				cn.getComponent(1);

				final JSplitPane splitPane = (JSplitPane) tabbedPane
						.getSelectedComponent();

				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setDividerLocation(tmpDiv);

				cn.validate();
				setTitle(FileUtils.getCurrentTitle());
			}
		};
	}

	/**
	 * Opens the saved file's folder; does nothing when no file has been opened or saved yet.
	 */
	public ActionListener createOpenTenderFolderActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				if (FileUtils.getCurrentFile() != null) {
					try {
						FileUtils.explore(FileUtils.getCurrentFile()
								.getParent());
					} catch (final IOException ex) {
						// An IOException from FileUtils.explore is printed and shown in an error
						// dialog.
						ex.printStackTrace();
						JOptionPane.showMessageDialog(getContentPane(),
								ex.getLocalizedMessage(),
								C4TApplicationResources.getLabel("prompt.error"),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};
	}

	/**
	 * Open: choose a file, offer to save unsaved changes, upgrade and parse the XML, check
	 * attached files, and only then replace the tree and panels. An unreadable file leads to the
	 * digital-print offer instead of loading.
	 */
	public ActionListener createOpenFileActionListener() {
		return new ActionListener() {

			// Only the last three characters of the path are compared, ignoring case: "bid.XML"
			// passes and "bid.xmlx" does not.
			protected boolean isExtensionValid(final File file) {
				boolean validC4TFile = true;
				String path = file.getAbsolutePath();
				// get extension
				final String fileExtension = path.substring(
						path.length() - 3,
						path.length());
				validC4TFile = (new String("xml")
						.equalsIgnoreCase(fileExtension));
				return validC4TFile;
			}

			@Override
			public void actionPerformed(final ActionEvent evt) {
				// A new chooser is created on every open; it starts in the working directory when
				// no file is open, and otherwise at the current file, which JFileChooser turns
				// into that file's folder.
				fileChooser = JFileChooserUtils.createJFileChooser();
				if (FileUtils.getCurrentFile() == null) {
					fileChooser.setCurrentDirectory(new java.io.File(
							"."));
				} else {
					fileChooser.setCurrentDirectory(FileUtils
							.getCurrentFile().getAbsoluteFile());
				}

				final int returnVal = fileChooser
						.showOpenDialog(C4TFrameForm.this);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				} else {
					// ask if changes to the open file should be saved
					final int option = checkBeforeOpen();

					// if cancel
					if (option == JOptionPane.CANCEL_OPTION) {
						return;
					} else if (option == JOptionPane.YES_OPTION) {
						final boolean saved = FileUtils.saveXML(ApplicationSingleton
								.getInstance().getBody(),
								C4TFrameForm.this, false);
						// if fails to save return
						if (!saved) {
							return;
						}
					}

				}
				// The temporary folder of the previous document is removed before anything of the
				// new file is read.
				FileUtils.deleteTempDir();

				final File file = fileChooser.getSelectedFile();
				envelopes = new ArrayList<JTreeC4TCompopnent>();
				// PARSING STUFF

				final XStream xstream = C4TXStreamUtil.createXStream();
				C4TBody body;
				body = new C4TBody();

				// A file without the xml extension is never parsed; the user is offered a digital
				// print of it instead.
				final boolean validC4TFile = isExtensionValid(file);
				if (!validC4TFile) {
					invalidFileManagement(file);
					return;
				}
				try {
					log.info("-- Check Modify TS: start");
					// External general and parameter entities are disabled, so parsing does not
					// read any file or URL that the document refers to.
					SAXBuilder builder = new SAXBuilder();
					// do not resolve external entities
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc;
					try (FileInputStream input = new FileInputStream(file.getAbsolutePath())) {
						doc = builder.build(input);
					}
					// When ModifyXML says the document needs the upgrade, it is converted and
					// written back over the chosen file before XStream reads it, so the file on
					// disk changes even if the user later cancels.
					boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
					if (mustUpgradeToV2) {
						log.info("-- Check Modify TS: will modify");
						doc = ModifyXML.modifyTS(doc, false);
						log.info("-- Check Modify TS: will write file");
						XMLOutputter outputter = new XMLOutputter();
						try (FileOutputStream output = new FileOutputStream(file.getAbsolutePath())) {
							outputter.output(doc, output);
						}
					}
					log.info("-- Check Modify TS: end");
					body = C4TXStreamUtil.readFromFile(file.getAbsolutePath(),
							xstream);
				} catch (final Exception e) {
					invalidFileManagement(file);
					return;
				}

				// The previous body and file are kept so that declining the missing-file removal
				// can restore them.
				final C4TBody previousBody = ApplicationSingleton.getInstance().getBody();
				final File previousFile = FileUtils.getCurrentFile();
				ApplicationSingleton.getInstance().setBody(body);
				// Lot submission information is recomputed for the new body; the save and pack
				// checks rely on it.
				ApplicationSingleton.getInstance().setLotSubmissionInfo();
				FileUtils.setCurrentFile(file);

				String realPath = file.getAbsolutePath();
				// Drops the ".xml" extension to find the folder named after the file, for example
				// "/work/bid.xml" gives "/work/bid".
				realPath = realPath.substring(0, realPath.length() - 4);
				// fall back to the file's folder when there is no folder named
				// after the file
				File rp = new File(realPath);
				if (!rp.exists()) {
					realPath = file.getParent();
				}

				if (FileUtils.isFilesMissing(realPath, ApplicationSingleton
						.getInstance().getBody())) {

					// Prompt if files missing
					final DateFormat dateFormat = new SimpleDateFormat(
							"HH:mm:ss dd/MM/yyyy");
					final Calendar cal = Calendar.getInstance();
					final String currentTimeAndDate = dateFormat.format(cal
							.getTime());
					log.info("C4TFtameForm.createOpenFileActionListener...FilesMissing prompt at "
							+ currentTimeAndDate);

					int missingFileAnswer = JOptionPane.YES_OPTION;
					final Object[] options = {
							C4TApplicationResources.getLabel("label.yes"),
							C4TApplicationResources.getLabel("label.cancel") };
					missingFileAnswer = JOptionPane
							.showOptionDialog(
									getContentPane(),
									C4TApplicationResources
											.getLabel("label.files.missing.remove"),
									C4TApplicationResources
											.getLabel("label.files.missing"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null,
									options, options[0]);
					log.info("user continues: "
							+ (missingFileAnswer == JOptionPane.YES_OPTION ? "true"
									: "false"));
					// Yes removes the missing files from the body and saves; Cancel, or closing
					// the dialog, puts back the previous body and file and leaves the tree
					// untouched.
					if (missingFileAnswer == JOptionPane.YES_OPTION) {

						FileUtils.getMissingFiles(realPath, ApplicationSingleton
								.getInstance().getBody(), true);

						FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(),
								C4TFrameForm.this, false);

					} else {
						ApplicationSingleton.getInstance().setBody(previousBody);
						ApplicationSingleton.getInstance().setLotSubmissionInfo();
						FileUtils.setCurrentFile(previousFile);
						return;
					}
				}

				// A freshly loaded file counts as saved, and fileOpen makes later opens and exits
				// ask about unsaved changes.
				fileSaved = true;
				final C4TTreeNode root;
				root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton
						.getInstance().getBody());
				xmlTree.setModel(new DefaultTreeModel(root));
				// Clears the chooser's selection so the next dialog does not start with this file
				// preselected.
				fileChooser.setSelectedFile(null);
				fileOpen = true;
				// now need to set the info of the tabs again
				tabbedPane = formHelper.createTabbedPane(C4TFrameForm.this);
				C4TTreeNode node = (C4TTreeNode) xmlTree
						.getModel().getRoot();
				C4TTreeNode child = (C4TTreeNode) node.getChildAt(tabbedPane
						.getSelectedIndex());
				// Progress is recalculated for the new tree before its panels are built.
				TreeNodesUtil.calcProgress();
				TreePath path = new TreePath(node.getPath());
				xmlTree.setSelectionPath(path);
				xmlTree.scrollPathToVisible(path);
				sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(
						child, xmlTree, true);
				JScrollPane scroll;
				scroll = new JScrollPane(sectionPane,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(
						child, xmlTree, true);
				dataPane.setVisible(true);
				final JSplitPane splitPane = (JSplitPane) tabbedPane
						.getSelectedComponent();
				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setLeftComponent(scroll);
				splitPane.setDividerLocation(tmpDiv);
				getContentPane().validate();

				// The current file is set again after the panels are built, just before the title
				// is taken from it.
				FileUtils.setCurrentFile(file);

				setTitle(FileUtils.getCurrentTitle());

				// Menu items and toolbar buttons are enabled once a document is loaded.
				formHelper.enableMenuItemsAfterOpen();
				formHelper.enableButtonsAfterOpen();

				// The toolbar's package size warning is updated from the new body.
				formHelper.updateMaxTenderPackageSizeWarnning(jToolBar,
						ApplicationSingleton.getInstance().getBody());

			}

			// Offers to write a digital print (hash file) of a file that could not be loaded. The
			// IDs come from the body already in ApplicationSingleton, because the failed file was
			// never set as the body. A C4TException gives a failure dialog.
			private void invalidFileManagement(final File file) {
				// Warn user for wrong file
				int wrongFileAnswer = JOptionPane.YES_OPTION;
				final Object[] options = {
						C4TApplicationResources.getLabel("label.yes"),
						C4TApplicationResources.getLabel("label.no") };
				wrongFileAnswer = JOptionPane.showOptionDialog(
						getContentPane(),
						C4TApplicationResources.getLabel("label.generate.digital.print"),
						C4TApplicationResources.getLabel("label.wrong.file.format"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);

				if (wrongFileAnswer == JOptionPane.YES_OPTION) {
					// Generate hash
					try {
						Integer cftIdTemp = ApplicationSingleton.getInstance()
								.getBody().getCftid();
						Integer cycleIdTemp = ApplicationSingleton
								.getInstance().getBody().getRound();

						String dpFileName = FileUtils.generateHashFile(file,
								cftIdTemp, cycleIdTemp);
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.digital.print.generated.in.file")
												+ ": " + dpFileName,
										C4TApplicationResources
												.getLabel("label.digital.print.successfully.generated"),
										JOptionPane.INFORMATION_MESSAGE);
					} catch (final C4TException e) {
						JOptionPane
								.showMessageDialog(
										getContentPane(),
										C4TApplicationResources
												.getLabel("label.digital.print.generation.failed"),
										C4TApplicationResources
												.getLabel("label.digital.print.generation.failed"),
										JOptionPane.ERROR_MESSAGE);
					}

				}
			}
		};
	}

	// Information and Help listeners
	public ActionListener createHelpActionListener() {
		// Help is handled entirely by formHelper.
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				formHelper.helpAction();
			}
		};
	}

	/**
	 * Opens the About dialog through informationAction.
	 */
	public ActionListener createInformationActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				informationAction();
			}
		};
	}

	/**
	 * Opens the configuration dialog through configurationAction.
	 */
	public ActionListener createConfigurationActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				configurationAction();
			}
		};
	}

	public TreeSelectionListener createTreeSelectionListener() {
		return new TreeSelectionListener() {
			@Override
			public void valueChanged(final TreeSelectionEvent evt) {
				// formHelper receives the pane fields as they are at the moment of the event, so
				// panels replaced by other listeners are the ones passed.
				formHelper.xmlTreeValueChanged(evt, xmlTree,
						textArea, dataPane, C4TFrameForm.this.sectionPane,
						tabbedPane);
			}
		};
	}

	/**
	 * Both methods are empty, so no expansion or collapse is ever vetoed.
	 */
	public TreeWillExpandListener createTreeWillExpandListener() {
		return new TreeWillExpandListener() {
			@Override
			public void treeWillCollapse(final TreeExpansionEvent evt)
					throws ExpandVetoException {
			}

			@Override
			public void treeWillExpand(final TreeExpansionEvent evt)
					throws ExpandVetoException {
			}
		};
	}

	/**
	 * The options are Yes, No and Cancel in that order, so the returned indices 0, 1 and 2 line up
	 * with YES_OPTION, NO_OPTION and CANCEL_OPTION. Closing the dialog counts as Cancel.
	 */
	private int checkBeforeOpen() {
		// 0 = yes
		// 1 = no
		// 2 = cancel
		// -1 = not checked

		int option = -1;
		// The prompt appears only when a file has been opened and has unsaved changes; before the
		// first successful open the method returns -1 without asking.
		if (fileOpen && !fileSaved) {
			final Object[] options = {
					C4TApplicationResources.getLabel("label.yes"),
					C4TApplicationResources.getLabel("label.no"),
					C4TApplicationResources.getLabel("label.cancel") };
			option = JOptionPane
					.showOptionDialog(
							this,
							C4TApplicationResources.getLabel("message.open.save"),
							"Confirm exit", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, options,
							options[0]);
			if (option == JOptionPane.CLOSED_OPTION) {
				option = JOptionPane.CANCEL_OPTION;
			}
		}
		return option;
	}

	/**
	 * Same rules as checkBeforeOpen, with the exit message: -1 without a prompt, otherwise Yes, No
	 * or Cancel, and closing the dialog counts as Cancel.
	 */
	private int checkBeforeExit() {
		// 0 = yes
		// 1 = no
		// 2 = cancel
		// -1 not check
		int option = -1;
		if (fileOpen && !fileSaved) {
			final Object[] options = {
					C4TApplicationResources.getLabel("label.yes"),
					C4TApplicationResources.getLabel("label.no"),
					C4TApplicationResources.getLabel("label.cancel") };
			option = JOptionPane.showOptionDialog(this,
					C4TApplicationResources.getLabel("message.exit.save"),
					"Confirm exit", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			if (option == JOptionPane.CLOSED_OPTION) {
				option = JOptionPane.CANCEL_OPTION;
			}
		}
		return option;
	}

	private void exitAction() {
		// -1 (no prompt) and "No" exit without saving. Cancel, closing the prompt or a failed
		// save keeps the window open.
		final int option = this.checkBeforeExit();
		if (option == JOptionPane.CANCEL_OPTION) {
			return;
		} else if (option == JOptionPane.YES_OPTION) {
			// The window stays open when the save fails or is cancelled.
			if (!FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), this,
					false)) {
				return;
			}
		}

		// The temporary folder is removed before the frame is disposed.
		FileUtils.deleteTempDir();
		dispose();
	}

	/**
	 * Creates a new AboutHelper each time and builds its dialog over this frame.
	 */
	private void informationAction() {
		final AboutHelper aboutDialog = new AboutHelper();
		aboutDialog.createAboutdialog(this);
	}

	/**
	 * Creates a new ConfigHelper each time and builds its dialog over this frame.
	 */
	private void configurationAction() {

		final ConfigHelper configDialog = new ConfigHelper();
		configDialog.createConfigdialog(this);
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(final String args[]) {

		// Registers the security provider used by the tool
		SecuritateUtil.registerSecurityProvider();

		// The look and feel is set on the event thread before the frame exists, so every component
		// is created with it.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					String os = System.getProperty("os.name").toLowerCase();

					// The Substance skin is applied on every system whose name does not contain
					// "mac"; on macOS the default look and feel stays.
					if (!os.contains("mac")) {
						UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceOfficeSilver2007LookAndFeel");
					}
					// Maps "TabbedPaneUI" to the tool's own UI class so every tabbed pane is drawn
					// with it.
					UIManager.put("TabbedPaneUI",
							"com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.C4TTabbedPaneUI");

					// TODO merge properties of the panels
					UIManager.put("Label.font", PanelUtils.textFont);
					UIManager.put("Label.foreground", PanelUtils.textFontColor);

				} catch (final Exception e) {
					e.printStackTrace();
				}
				new C4TFrameForm().setVisible(true);
			}
		});
	}

	/**
	 * fileSaved is static, so this setter and the event listener change one flag shared by every
	 * frame instance.
	 */
	public static void setFileSaved(final boolean fileSaved) {
		C4TFrameForm.fileSaved = fileSaved;
	}

	public JToolBar getJToolBar() {
		return jToolBar;
	}

	public JTree getXmlTree() {
		return xmlTree;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	// The fileChooser instance
	private OpenFileChooser fileChooser = new OpenFileChooser();

	/**
	 * Right side of the selected tab's split; replaced by almost every action instead of being
	 * updated in place.
	 */
	private JPanel dataPane; // data pane

	private JToolBar jToolBar; // tool bar for the operations
	/**
	 * Left side of the split, usually the envelope component of the current section.
	 */
	private JPanel sectionPane; // panel to be added to the operations menu
	// depending on selected menu
	private JMenuBar jMenuBar; // the menu bar
	private JTextArea textArea;
	private JScrollPane textPane;

	private JScrollPane treePane;

	// the tree used for navigating xml
	private JTree xmlTree;

	// if a file is open
	private boolean fileOpen = false;
	// has the file is saved
	private static boolean fileSaved = false;

	// the list with envelopes containing sections of the tree
	private List<JTreeC4TCompopnent> envelopes = new ArrayList<>();

	// TODO Put this where it belongs
	public short test = -1;

	/**
	 * Installed as the frame's glass pane in the constructor.
	 */
	final ProgressGlassPane glassPane;

	C4TExceptionCode packingEerrorCode = C4TExceptionCode.C4TUnknown;

	private JSplitPane splitPane;

	private JTabbedPane tabbedPane;

	/**
	 * Used by createTreePane so the divider can shrink the tree to 10x10.
	 */
	final Dimension minimumSizeTree = new Dimension(10, 10);

	final Dimension minimumSizeData = new Dimension(10, 10);

	/**
	 * Initial divider position of splitPane, in pixels.
	 */
	final int dividePoint = 200;

	/**
	 * Builds the tree, tabs, toolbar and menu and handles tree selection changes; the listeners
	 * above call it to update tooltips, the file chooser and menu states.
	 */
	private CommonFormHelper formHelper = new CommonFormHelper();

}
