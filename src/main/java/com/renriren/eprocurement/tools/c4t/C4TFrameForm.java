/*
 * Main window of a desktop tool for preparing tender files: a toolbar on top and a split pane with
 * a tree of C4TTreeNode on the left and a detail panel on the right. The tender itself lives in
 * ApplicationSingleton and the current file path in FileUtils; the frame mostly routes user
 * actions to them. The open, save, validate and pack actions rebuild the tree from the body and
 * swap the right-hand panel while keeping the divider where it was. The static fileSaved flag is
 * updated by section statistics events and by setFileSaved, and it gates PDF creation, packing and
 * the save prompts. The tree and toolbar helpers receive this frame as their
 * ActionListenerCreator, and the create methods below supply the listeners.
 */
package com.renriren.eprocurement.tools.c4t;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4t.preparation.components.factory.JTreeC4TBodyFactory;
import com.renriren.eprocurement.tools.c4t.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.AboutHelper;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.ConfigHelper;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JasperUtil;
import com.renriren.eprocurement.tools.c4t.preparation.utils.XMLFileFilter;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.XStream;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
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

/**
 * Each listener factory returns an anonymous class that reads the frame's fields (xmlTree,
 * dataPane, fileChooser, fileSaved) when an event fires, not when the listener is created. This
 * lets createXmlTree and createToolBar obtain listeners before every field has been assigned in
 * initComponents.
 */
public class C4TFrameForm extends javax.swing.JFrame implements ActionListenerCreator {
	private static final long serialVersionUID = 7962036448268989814L;

	/**
	 * The glass pane is installed before anything else and stored in the final glassPane field.
	 * The system output file and the window icon are prepared next, so they exist before
	 * initComponents builds the layout and may run the version check.
	 */
	public C4TFrameForm() {
		super(C4TApplicationResources.getLabel("label.cyprus.eProcurement"));
		setGlassPane(glassPane = new ProgressGlassPane());
		FileUtils.createSystemOutputFile();
		ImageIcon imageIcon = ImageC4TUtils.getApplicationIcon();
		setIconImage(imageIcon.getImage());
		initComponents();
	}


	/**
	 * The layout is a vertical BoxLayout holding the toolbar at index 0 and the split pane at
	 * index 1. The action listeners later fetch getComponent(1) and cast it to JSplitPane, so the
	 * order of the two add calls must not change.
	 */
	private void initComponents()
	{
		// The check runs only when the version.control.enabled property is true. With pack false,
		// checkToolVersion only returns a warning text or null and never reaches its throw, so the
		// empty catch just satisfies the declared exception. A non-null result is shown once as a
		// warning at start-up.
		if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false)) {
			String checkToolVersionMessage = null;
			try {
				checkToolVersionMessage = checkToolVersion(false);
				if (checkToolVersionMessage != null) {
					JOptionPane.showMessageDialog(getContentPane(), checkToolVersionMessage, "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (C4TException versionException) {
			}
		}
		C4TTreeNode root = formHelper.createDefaultRoot();
		// Closing the window does nothing by itself; the window listener below calls exitAction,
		// which may cancel the close, save first, or dispose.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(800, 600));
        setPreferredSize(new java.awt.Dimension(800, 600));
        // The tree starts with the helper's default root until a file is opened. The text area
        // created next is handed to formHelper.xmlTreeValueChanged on every selection change.
        xmlTree = formHelper.createXmlTree(root, this);
        treePane = createTreePane(xmlTree);
		textArea = new JTextArea();
        textArea.setColumns(20);
        textArea.setRows(5);
        textPane = new JScrollPane();
        textPane.setViewportView(textArea);
        // An empty placeholder panel fills the right side until a tree selection or an action
        // builds a section component to replace it.
        dataPane = new JPanel();
        dataPane.setMinimumSize(minimumSizeData);
        jToolBar = formHelper.createToolBar(this, false);
        splitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT,
                treePane, dataPane);
        splitPane.setOneTouchExpandable(true);
        // The divider starts 200 pixels from the left. The 10x10 minimum sizes of both sides let
        // the one-touch buttons collapse either side almost completely.
        splitPane.setDividerLocation(200);
        splitPane.setAlignmentX(0);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		getContentPane().add(jToolBar);
		getContentPane().add(splitPane);

		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowClosing(java.awt.event.WindowEvent we) {

				exitAction();
			}

		});
		// Keeps fileSaved in step with edits: a CFTCHANGE event clears it and a CFTSAVED event
		// sets it. Events with a null or any other code type leave it unchanged.
		SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(new SectionStatisticsEventsListener() {

			public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
				if (evt.getCodeType() != null){

					if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTCHANGE){
						fileSaved = false;
					}
					if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTSAVED){
						fileSaved = true;

					}
				}
			}
		});
		// The filter is added only to the chooser created with the field. The open action replaces
		// fileChooser with a new one from JFileChooserUtils, so after the first open the chooser's
		// filters are whatever that utility sets.
		fileChooser.addChoosableFileFilter(new XMLFileFilter());
		setResizable(true);
		pack();


	}


	/**
	 * Returns null when the running version matches the latest one or the server sends no line.
	 * Otherwise it returns a localized warning text. It throws C4TException only when pack is true
	 * and the major versions differ, so callers can block packing while still allowing normal
	 * start-up.
	 */
	private String checkToolVersion(boolean pack) throws C4TException {
		String result = null;
		BufferedReader in = null;
		try {
		try {
			// A missing context property becomes an empty suffix, so the URL is then just the main
			// address.
			String toolVersionCheckUrlContext = C4TApplicationResources.PACK_PROPS.getProperty("tpt.version.check.url.context") == null ? "": C4TApplicationResources.PACK_PROPS.getProperty("tpt.version.check.url.context");
			String mainURL = C4TApplicationResources.PACK_PROPS.getProperty("tpt.version.check.url.main");
			URL url = new URL(C4TApplicationResources.PACK_PROPS.getProperty("tpt.version.check.url.main") + toolVersionCheckUrlContext);
			// The explicit HttpsURLConnection branch is taken only for test builds whose main URL
			// starts with "https". Every other case goes through the plain URLConnection branch.
			if (C4TApplicationResources.getBooleanProperty("test.build", false) && mainURL.startsWith("https")) {
				HttpsURLConnection httpsUrlConnection = null;

		        // Each proxy property is copied into a JVM-wide system property only when it is
		        // present and non-empty. These settings stay in effect for every later connection
		        // the process makes.
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.host") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.host").equals(""))) {
		        	System.setProperty("https.proxyHost", C4TApplicationResources.PACK_PROPS.getProperty("proxy.host"));
		        }
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.port") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.port").equals(""))) {
		        	System.setProperty("https.proxyPort", C4TApplicationResources.PACK_PROPS.getProperty("proxy.port"));
		        }
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.user") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.user").equals(""))) {
		        	System.setProperty("https.proxyUser", C4TApplicationResources.PACK_PROPS.getProperty("proxy.user"));
		        }
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass").equals(""))) {
		        	System.setProperty("https.proxyPassword", C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass"));
		        }
				// The cast assumes an https URL, which the startsWith check above guarantees. The
				// reader is opened only when a connection object came back.
				httpsUrlConnection = (HttpsURLConnection) url.openConnection();
			    if (httpsUrlConnection != null) {
			    	in = new BufferedReader(new InputStreamReader(httpsUrlConnection.getInputStream()));
			    }
			}
			else {
				// Same proxy handling as above, but under the http.* property names used by plain
				// HTTP connections.
				if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.host") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.host").equals(""))) {
		        	System.setProperty("http.proxyHost", C4TApplicationResources.PACK_PROPS.getProperty("proxy.host"));
		        }
				if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.port") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.port").equals(""))) {
		        	System.setProperty("http.proxyPort", C4TApplicationResources.PACK_PROPS.getProperty("proxy.port"));
		        }
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.user") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.user").equals(""))) {
		        	System.setProperty("http.proxyUser", C4TApplicationResources.PACK_PROPS.getProperty("proxy.user"));
		        }
		        if ((C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass") != null) && (!C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass").equals(""))) {
		        	System.setProperty("http.proxyPassword", C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass"));
		        }
				URLConnection urlConnection = url.openConnection();
				if (urlConnection != null) {
					in = new BufferedReader(new InputStreamReader (urlConnection.getInputStream()));
				}
			}
		}
		catch (Exception ex) {
			// A failure to connect only sets the warning and falls through. The reader stays null,
			// so no line is read and the connection-failed warning is returned.
			ex.printStackTrace();
			result = C4TApplicationResources.getLabel("warning.tpt.version.check.connection.failed");
		}
		String latestToolVersionRead = null;
		if (in != null) {
			latestToolVersionRead = in.readLine();
		}
		// A null first line, meaning an empty response, leaves result unchanged. After a
		// successful connection that is null, so no warning is shown.
		if (latestToolVersionRead != null) {
			// The first line must begin with the configured marker; any other content is reported
			// as a failed check rather than as a version.
			if (!latestToolVersionRead.startsWith(C4TApplicationResources.PACK_PROPS.getProperty("latest.tpt.version.marker"))) {
				result = C4TApplicationResources.getLabel("warning.tpt.version.check.connection.failed");
			}
			else {
				// The marker is stripped to leave the version. For example, with the marker
				// followed by "3.2" the latest version is "3.2"; a running "3.1" gives majors "3"
				// and "3" and the minor warning, while a running "2.9" gives "2" against "3" and
				// the major warning or exception.
				String latestToolVersion = latestToolVersionRead.substring(C4TApplicationResources.PACK_PROPS.getProperty("latest.tpt.version.marker").length());
				if (!latestToolVersion.equals(C4TApplicationResources.PACK_PROPS.getProperty("tpt.version"))) {
					// The major part is the text before the first dot. A version without a dot
					// makes indexOf return -1, substring throws, and the generic catch below turns
					// that into the connection-failed warning.
					String runningToolVersionMajor = C4TApplicationResources.PACK_PROPS.getProperty("tpt.version").substring(0, C4TApplicationResources.PACK_PROPS.getProperty("tpt.version").indexOf("."));
					String latestToolVersionMajor = latestToolVersion.substring(0, latestToolVersion.indexOf("."));
					if (!runningToolVersionMajor.equals(latestToolVersionMajor)) {
						if (pack) {
							throw new C4TException(C4TApplicationResources.getLabel("warning.pack.tpt.not.synchronized.major"));
						}
						else {
							result = C4TApplicationResources.getLabel("warning.tpt.not.synchronized.major");
						}
					}
					else {
						if (pack) {
							result = C4TApplicationResources.getLabel("warning.pack.tpt.not.synchronized.minor");
						}
						else {
							result = C4TApplicationResources.getLabel("warning.tpt.not.synchronized.minor");
						}
					}
				}
			}
		}
		}
		catch (C4TException versionException) {
			// Rethrown so the major-version block reaches the pack action instead of being turned
			// into a warning by the generic catch that follows.
			throw versionException;
		}
		catch (Exception ex) {
			// Any other failure, such as a read error or a missing property causing a
			// NullPointerException, is reported as a failed connection rather than stopping the
			// caller.
			ex.printStackTrace();
			result = C4TApplicationResources.getLabel("warning.tpt.version.check.connection.failed");
		}
		finally {
			// The reader is closed whenever it was opened, and errors from close are ignored so
			// they cannot replace the result.
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception ex) {
				}
			}
		}
		return result;
	}


	/**
	 * Both scroll bars appear only when needed. The small minimum size lets the split pane shrink
	 * the tree side.
	 */
	private JScrollPane createTreePane(JTree tree) {
		JScrollPane treePane = new JScrollPane();
        treePane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treePane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treePane.setViewportView(tree);
        treePane.setMinimumSize(minimumSizeTree);
        return treePane;
	}

	/**
	 * Only expansion is acted on; collapsing is ignored.
	 */
	public TreeExpansionListener createTreeExpansionListener() {
		return (TreeExpansionListener)new TreeExpansionListener() {
			public void treeCollapsed(final TreeExpansionEvent evt) {
			};
			public void treeExpanded(final TreeExpansionEvent evt) {
				xmlTreeTreeExpanded(evt);
			}
		};
	}

	private void xmlTreeTreeExpanded(TreeExpansionEvent evt) {
		JTree tree = (JTree)evt.getSource();
		// The node marked as visited is the tree's current selection, not the path in the
		// expansion event. With nothing selected, no node is marked.
		C4TTreeNode node = (C4TTreeNode)tree.getLastSelectedPathComponent();
		if (node != null) {
			node.setVisited();
		}
	}


	public ActionListener createLanguageActionListener(final String language) {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// After the language changes, tooltips are refreshed and the right panel is
				// rebuilt for the current selection so its labels are read again in the new
				// language.
				C4TApplicationResources.changeLanguage(language);
				formHelper.intializeToolbarToolTips();
		        C4TTreeNode node = (C4TTreeNode)xmlTree.getLastSelectedPathComponent();
		        dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
		        dataPane.setVisible(true);

		        Container cn = getContentPane();
		        // Index 1 is the split pane because of the add order in initComponents. The
		        // divider position is saved before the right component is swapped and restored
		        // afterwards, so the swap leaves it where the user had it.
		        java.awt.Component comp = cn.getComponent(1);
		        JSplitPane splitPane = (JSplitPane)comp;
		        int tmpDiv = splitPane.getDividerLocation();
		        splitPane.setRightComponent(dataPane);
		        splitPane.setDividerLocation(tmpDiv);
		        cn.validate();

		        // The title and the chooser's texts are refreshed so they also appear in the new
		        // language.
		        setTitle(C4TApplicationResources.getLabel("label.cyprus.eProcurement"));
		        formHelper.updateJFileChoserLookAndFeel(fileChooser);
			}
		};
	}

	public ActionListener createPDFGenerationActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.out.println("Generates pdf");
				// A PDF is produced only from a saved tender. The optional "please wait" message
				// is controlled by a property that defaults to "false", and the report itself is
				// then requested from JasperUtil.
				if (!fileSaved) {
					JOptionPane.showMessageDialog(C4TFrameForm.this, C4TApplicationResources.getLabel("label.message.save.first"));
				} else {
					String sShowWarn = C4TApplicationResources.PACK_PROPS.getProperty("show.warning.while.creating.pdf.report", "false");
					if (Boolean.valueOf(sShowWarn).booleanValue()) {
						JOptionPane.showMessageDialog(C4TFrameForm.this, C4TApplicationResources.getLabel("label.message.wait.pdf.creation"));
					}
					JasperUtil.getJasperTemplate();
				}
			}
		};
	}

	public ActionListener createSaveAsActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The true flag is the only difference from the Save action, which passes false.
				// When the submission key is either of the two lot prompts, the success message
				// gets the extra lot text appended.
				boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, true);
				if (save) {
					if ("prompt.more.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor()) ||
							"prompt.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor())) {
						JOptionPane.showMessageDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully") +
								C4TApplicationResources.getLabel("label.addition.for.lots.popup"),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				// The title is refreshed even when the save failed or was cancelled, so it always
				// reflects FileUtils' current file.
				setTitle(FileUtils.getCurrentTitle());
			}
		};
	}



	/**
	 * Packing runs in this order: version check, saved check, missing-file handling, tree rebuild,
	 * validation with an optional confirmation, pack, result message, temp-directory cleanup, and
	 * finally any minor-version warning kept from the first step.
	 */
	public ActionListener createPackActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String checkToolVersionMessage = null;
				// A major-version mismatch aborts packing with an error dialog. A minor mismatch
				// is kept in checkToolVersionMessage and shown only after a pack attempt.
				if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false)) {
					try {
						checkToolVersionMessage = checkToolVersion(true);
					}
					catch (C4TException versionException) {
						JOptionPane.showMessageDialog(getContentPane(), versionException.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				C4TXStreamUtil.createXStream();
				FileUtils.getCurrentFile();
				if (!fileSaved){
					JOptionPane.showMessageDialog(C4TFrameForm.this, C4TApplicationResources.getLabel("label.message.save.first"));

				} else {
					// Dropping the last four characters removes the extension, for example bid.xml
					// becomes bid. That path is what isFilesMissing and getMissingFiles are given.
					// Unlike the open action, there is no fallback to the parent folder here.
					String path = FileUtils.getCurrentFile().getAbsolutePath();
					String realPath = path.substring(0, path.length() - 4);
					if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())){
						Object[] missingFileOptions = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
						int missingFileAnswer = 0;
						missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(), C4TApplicationResources.getLabel("label.files.missing.remove"),
								C4TApplicationResources.getLabel("label.files.missing"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
								null, missingFileOptions, missingFileOptions[0]);
						// Only the first option, Yes, continues. No, or closing the dialog (which
						// returns -1), abandons the pack.
						if (missingFileAnswer != 0) {
				        	return;
				        }
						// The missing entries are processed with the true flag, then the body is
						// saved and the tree and right panel are rebuilt, so the pack works on the
						// reduced tender.
						FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
						FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, false);
						C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
						xmlTree.setModel(new DefaultTreeModel(root));
				        C4TTreeNode node = (C4TTreeNode)xmlTree.getLastSelectedPathComponent();
				        dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
				        dataPane.setVisible(true);
				        Container cn = getContentPane();
				        java.awt.Component comp = cn.getComponent(1);
				        JSplitPane splitPane = (JSplitPane)comp;
				        int tmpDiv = splitPane.getDividerLocation();
				        splitPane.setRightComponent(dataPane);
				        splitPane.setDividerLocation(tmpDiv);
				        cn.validate();

					} else {
						C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
						xmlTree.setModel(new DefaultTreeModel(root));
					}
					// Validity is computed on the tree just rebuilt from the body, so edits made
					// since the last rebuild are included.
					boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());

					int answer = 0;
					// If the lot submission info or the tree is invalid, the root is selected and
					// shown so the user sees what is incomplete. The body panel is used when the
					// lot info passes, and the section component otherwise.
					if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo() || !validFlag){

						C4TTreeNode node = (C4TTreeNode)xmlTree.getModel().getRoot();
						TreePath pathForSelection = new TreePath(node.getPath());
		                xmlTree.setSelectionPath(pathForSelection);
		                xmlTree.scrollPathToVisible(pathForSelection);

		                if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()){
		                	dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
		                } else {
		                	dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
		                }
		                dataPane.setVisible(true);

		                Container cn = getContentPane();
		                java.awt.Component comp = cn.getComponent(1);
		                JSplitPane splitPane = (JSplitPane)comp;
		                int tmpDiv = splitPane.getDividerLocation();
		                splitPane.setRightComponent(dataPane);
		                splitPane.setDividerLocation(tmpDiv);
		                cn.validate();

		                // When invalid packs are disabled, the user only gets an error. Otherwise
		                // they may confirm, and answer 0 (Yes) continues. For a valid tender
		                // answer stays 0, so packing goes ahead without asking.
		                if (!C4TApplicationResources.INVALID_TENDER_PACK_ENABLED) {
		                	JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.tender.pack.invalid.error"),
	        						C4TApplicationResources.getLabel("label.tender.not.complete"),  JOptionPane.ERROR_MESSAGE, null);
		                	return;
		                }
		                Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
						answer = JOptionPane.showOptionDialog(getContentPane(), C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
								C4TApplicationResources.getLabel("label.tender.not.complete"),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
								null, options, options[0]);
					}

					if (answer == 0){
						C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this);
						// C4TNoError means success. The success message differs only in whether
						// the tree validated; any other code is turned into text by getErrorMsg.
						if (res == C4TExceptionCode.C4TNoError) {

							if (validFlag){
							JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.packing.successful.more.details"),
							C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);

							} else {
								JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"),
										C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);
							}

						} else {
							JOptionPane.showMessageDialog(getContentPane(), getErrorMsg(res),
									"ERROR packing", JOptionPane.ERROR_MESSAGE);
						}
						// The temp directory is removed after every pack attempt, whether it
						// succeeded or failed.
						FileUtils.deleteTempDir();
						if (checkToolVersionMessage != null) {
							JOptionPane.showMessageDialog(getContentPane(), checkToolVersionMessage, "Warning", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			}
		};
	}

	/**
	 * Maps each pack result code to a localized message. Codes not listed fall to the generic
	 * error label.
	 */
	private String getErrorMsg(C4TExceptionCode errorCode) {
		switch (errorCode){
		case C4TEncrypting: return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
		case C4TFileIO: return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
		case C4TXMLParsing: return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
		case C4TNoError: return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
		case C4TUnknown: return C4TApplicationResources.getLabel("c4t.exception.error.unknown");
		case C4TPackageSize:
			// The size limit comes from the pack properties unless the tender body has its own
			// non-empty limit, which takes precedence. The chosen value is substituted into the
			// message.
			String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
			C4TBody body = ApplicationSingleton.getInstance().getBody();

			if (body.getTenderPackageMaxSize() != null && !"".equals(body.getTenderPackageMaxSize())) {
				size = body.getTenderPackageMaxSize();
			}
			return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[]{size});
		default: return C4TApplicationResources.getLabel("c4t.exception.error");
		}

	}

	public ActionListener createValidateActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// Validation rebuilds the tree from the current body, selects the root and shows
				// the body panel when the lot info passes, or the section component otherwise. The
				// divider position is kept across the swap.
				C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
				xmlTree.setModel(new DefaultTreeModel(root));
				C4TTreeNode node = (C4TTreeNode)xmlTree.getModel().getRoot();
				TreePath pathForSelection = new TreePath(node.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);

                if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()){
                	dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
                } else {
                	dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                }
                dataPane.setVisible(true);

                Container cn = getContentPane();
                java.awt.Component comp = cn.getComponent(1);
                JSplitPane splitPane = (JSplitPane)comp;
                int tmpDiv = splitPane.getDividerLocation();
                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);
                cn.validate();
			}
		};
	}

	public ActionListener createSaveFileActionListener() {
		return (ActionListener)new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// A plain save passes false, as the exit and open prompts do; Save As passes true.
				// The messages and the title refresh match the Save As action.
				boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, false);

				if (save) {
					if ("prompt.more.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor()) ||
							"prompt.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor())) {
						JOptionPane.showMessageDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully") +
								C4TApplicationResources.getLabel("label.addition.for.lots.popup"),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"),
								C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				setTitle(FileUtils.getCurrentTitle());

			}
		};
	}

	public ActionListener createOpenFileActionListener() {
		return (ActionListener)new ActionListener() {


			// Compares the last three characters of the path case-insensitively with "xml", so
			// "Tender.XML" passes and "notes.txt" fails.
			protected boolean isExtensionValid(File file){
				boolean validC4TFile = true;
				String path = file.getAbsolutePath();
				String fileExtension = path.substring(path.length() - 3, path.length());
				validC4TFile = new String("xml").equalsIgnoreCase(fileExtension);
				return validC4TFile;
			}
			public void actionPerformed(ActionEvent evt) {
				// A new chooser is made on each open. When a file is current, passing it as the
				// directory makes Swing use its parent folder; otherwise the chooser starts in the
				// working directory.
				fileChooser = JFileChooserUtils.createJFileChooser();
				if (FileUtils.getCurrentFile() == null) {
    				fileChooser.setCurrentDirectory(new File("."));
    			}
    			else {
    				fileChooser.setCurrentDirectory(FileUtils.getCurrentFile().getAbsoluteFile());
    			}
    			int returnVal = fileChooser.showOpenDialog(C4TFrameForm.this);
    			if (returnVal != JFileChooser.APPROVE_OPTION) {
    				return;
    			}
				// checkBeforeOpen returns -1 without asking unless an unsaved file is open. Only
				// Cancel stops the open, and Yes saves first and stops if that save fails. No, or
				// closing the dialog (-1), continues without saving.
				int option = checkBeforeOpen();
				if (option == JOptionPane.CANCEL_OPTION){
					return;
				}
				if (option == JOptionPane.YES_OPTION){
					boolean saved = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, false);
					if (!saved) {
						return;
					}
				}
				// The temp directory is cleared before the chosen file is parsed, so this also
				// happens when the file is later rejected.
				FileUtils.deleteTempDir();
				File file = fileChooser.getSelectedFile();
				// Resets the envelope list for the file about to be loaded.
				envelopes = new ArrayList<JTreeC4TCompopnent>();
				XStream xstream =  C4TXStreamUtil.createXStream();
				C4TBody body = new C4TBody();

				boolean validC4TFile = isExtensionValid(file);
				if (validC4TFile){

					try {
						System.out.println("-- Check Modify TS: start");
						SAXBuilder builder = new SAXBuilder();
						// External general and parameter entities are turned off, so parsing does
						// not pull in external content referenced by the file.
						builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
						builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						// The input stream is closed in the finally block even when building the
						// document throws.
						FileInputStream docIn = new FileInputStream(file.getAbsolutePath());
						Document doc;
						try {
							doc = builder.build(docIn);
						}
						finally {
							docIn.close();
						}
						// When precheck asks for an upgrade, the converted document is written
						// back over the chosen file before XStream reads it. readFromFile
						// therefore always sees the upgraded form, and the file on disk is
						// changed.
						boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
						if (mustUpgradeToV2) {
							System.out.println("-- Check Modify TS: will modify");
							doc = ModifyXML.modifyTS(doc, false);
							System.out.println("-- Check Modify TS: will write file");
							XMLOutputter outputter = new XMLOutputter();
							FileOutputStream docOut = new FileOutputStream(file.getAbsolutePath());
							try {
								outputter.output(doc, docOut);
							}
							finally {
								docOut.close();
							}
						}
						System.out.println("-- Check Modify TS: end");
						body = C4TXStreamUtil.readFromFile(file.getAbsolutePath(), xstream);
					}
					catch (Exception e){
						//parsing problem
						validC4TFile = false;
					}
				}
				// Any exception during parsing, upgrading or reading, as well as a wrong
				// extension, ends here. The previously loaded tender stays in place, because
				// setBody has not been called yet.
				if (!validC4TFile){
					invalidFileManagement(file);
					return;
				}
				// The previous body and file are kept so that cancelling the missing-files dialog
				// can put them back.
				C4TBody oldBody = ApplicationSingleton.getInstance().getBody();
				File oldFile = FileUtils.getCurrentFile();
				ApplicationSingleton.getInstance().setBody(body);
				ApplicationSingleton.getInstance().setLotSubmissionInfo();
				FileUtils.setCurrentFile(file);
				//and check if the files are missing
		    	String realPath = file.getAbsolutePath();
		    	// The extension is stripped as in the pack action, for example C:\t\bid.xml gives
		    	// C:\t\bid. If no such path exists, the file's own folder is checked instead.
		    	realPath = realPath.substring(0, realPath.length() - 4);
		    	File rp = new File(realPath);

		    	if (!rp.exists()) {
		        	realPath = file.getParent();
		        }
		        if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())){
		        	int missingFileAnswer = 0;
		        	Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
					missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(), C4TApplicationResources.getLabel("label.files.missing.remove"),
							C4TApplicationResources.getLabel("label.files.missing"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);
					// Only the first option, Yes, continues. Cancel or closing the dialog puts
					// the previous tender back.
					if (missingFileAnswer != 0) {
						ApplicationSingleton.getInstance().setBody(oldBody);
						ApplicationSingleton.getInstance().setLotSubmissionInfo();
						FileUtils.setCurrentFile(oldFile);
			        	return;
						}
					// The missing entries are processed with the true flag and the reduced body is
					// saved straight away.
					FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);

					FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, false);
				}

		        // A freshly opened file counts as saved; the next CFTCHANGE event clears this.
		        fileSaved = true;

				C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
				xmlTree.setModel(new DefaultTreeModel(root));
				// Clears the selection so the next open dialog does not preselect this file.
				fileChooser.setSelectedFile(null);
				// From now on, unsaved changes make open and exit ask whether to save.
				fileOpen = true;
				C4TTreeNode node = (C4TTreeNode)xmlTree.getModel().getRoot();
				TreePath pathForSelection = new TreePath(node.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);

                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                dataPane.setVisible(true);

                JSplitPane splitPane = (JSplitPane) getContentPane().getComponent(1);
                int tmpDiv = splitPane.getDividerLocation();
                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);

                getContentPane().validate();
				FileUtils.setCurrentFile(file);
				setTitle(FileUtils.getCurrentTitle());

				// Toolbar buttons are enabled, and the maximum-package-size warning is refreshed
				// from the newly loaded body.
				formHelper.enableButtonsAfterOpen();
				formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
			}

			// Offered for files that could not be loaded. The digital print is generated from the
			// chosen file, but with the cft id and round of the tender still loaded in
			// ApplicationSingleton, since the rejected file never replaced it. Only Yes (answer 0)
			// generates it.
			private void invalidFileManagement(File file){

				int wrongFileAnswer = 0;
				Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
				wrongFileAnswer = JOptionPane.showOptionDialog(getContentPane(), C4TApplicationResources.getLabel("label.generate.digital.print"),
						C4TApplicationResources.getLabel("label.wrong.file.format"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[0]);

				if (wrongFileAnswer == 0){
					try {
						Integer cftIdTemp = ApplicationSingleton.getInstance().getBody().getCftid();
						Integer cycleIdTemp = ApplicationSingleton.getInstance().getBody().getRound();
						String dpFileName = FileUtils.generateHashFile(file, cftIdTemp, cycleIdTemp);
						JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.digital.print.generated.in.file")+ ": " + dpFileName,
								C4TApplicationResources.getLabel("label.digital.print.successfully.generated"), JOptionPane.INFORMATION_MESSAGE);
				 } catch (C4TException e) {
					 JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.digital.print.generation.failed"),
	        					C4TApplicationResources.getLabel("label.digital.print.generation.failed"), JOptionPane.ERROR_MESSAGE);
				 }

				}
			}
		};
	}


	public ActionListener createHelpActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Help, information and configuration only forward to their helpers or dialogs.
				formHelper.helpAction();
			}
		};
	}

	public ActionListener createInformationActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				C4TFrameForm.this.informationAction();
			}
		};
	}

	public ActionListener createConfigurationActionListener() {
		return (ActionListener)new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				C4TFrameForm.this.configurationAction();
			}
		};
	}

	public TreeSelectionListener createTreeSelectionListener() {
		return (TreeSelectionListener)new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				// Each selection change hands the helper the tree, the text area, the dataPane
				// reference current at that moment and the content pane.
				formHelper.xmlTreeValueChanged(evt, xmlTree, textArea, dataPane, getContentPane());
			}
		};
	}

	public TreeWillExpandListener createTreeWillExpandListener() {
		return (TreeWillExpandListener)new TreeWillExpandListener() {
			// Neither method throws ExpandVetoException, so every expansion and collapse is
			// allowed.
			public void treeWillCollapse(final TreeExpansionEvent arg0) throws ExpandVetoException {
			};
			public void treeWillExpand(final TreeExpansionEvent arg0) throws ExpandVetoException {
			};
		};
	}


	/**
	 * Returns -1 without asking unless a file is open and unsaved. Otherwise it returns the chosen
	 * button index: 0 Yes, 1 No, 2 Cancel, or -1 when the dialog is closed. These match
	 * JOptionPane.YES_OPTION (0) and CANCEL_OPTION (2), which the callers compare against.
	 */
	private int checkBeforeOpen(){
		int option = -1;
		if (fileOpen && !fileSaved){
			Object[] options = {C4TApplicationResources.getLabel("label.yes"),
					C4TApplicationResources.getLabel("label.no"),
					C4TApplicationResources.getLabel("label.cancel")};

			option = JOptionPane.showOptionDialog(this, C4TApplicationResources.getLabel("message.open.save"),
					"Confirm exit", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, options[0]);
		}
		return option;
	}


	/**
	 * Same rules and return values as checkBeforeOpen, with the exit message.
	 */
	private int checkBeforeExit(){
		int option = -1;
		if (fileOpen && !fileSaved){
			Object[] options = {C4TApplicationResources.getLabel("label.yes"),
					C4TApplicationResources.getLabel("label.no"),
					C4TApplicationResources.getLabel("label.cancel")};

			option = JOptionPane.showOptionDialog(this, C4TApplicationResources.getLabel("message.exit.save"),
					"Confirm exit", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, options[0]);
		}
		return option;
	}
//	ask to save before exit
	private void exitAction(){
		// Cancel keeps the window open. Yes saves and keeps the window open if the save fails. No,
		// or a closed or skipped dialog, goes straight to cleanup, and dispose runs only after the
		// temp directory is deleted.
		int option = checkBeforeExit();
		if (option == JOptionPane.CANCEL_OPTION){
			return;
		}
		if (option == JOptionPane.YES_OPTION) {
			boolean saved = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TFrameForm.this, false);
			if (!saved) {
				return;
			}
		}
		FileUtils.deleteTempDir();
		dispose();
	}

	private void informationAction(){
		AboutHelper aboutDialog = new AboutHelper();
		aboutDialog.createAboutdialog(this);
	}

	private void configurationAction(){
		ConfigHelper configDialog = new ConfigHelper();
		configDialog.createConfigdialog(this);
	}

	/**
	 * The frame is created and shown on the event dispatch thread, as Swing requires.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new C4TFrameForm().setVisible(true);
			}
		});
	}

	/**
	 * The chooser is replaced by the open action on each use. dataPane holds the panel most
	 * recently placed on the right of the split pane.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	private JPanel dataPane;
	private JToolBar jToolBar;
	private javax.swing.JTextArea textArea;
	private javax.swing.JScrollPane textPane;
	private javax.swing.JScrollPane treePane;
	private javax.swing.JTree xmlTree;
	/**
	 * Set only after a successful open; together with fileSaved it decides whether open and exit
	 * prompt to save.
	 */
	private boolean fileOpen = false;
	/**
	 * Static, so the value is shared by every frame instance and can be changed from elsewhere
	 * through setFileSaved as well as by the section statistics listener.
	 */
	private static boolean fileSaved = false;
	private List<JTreeC4TCompopnent> envelopes = new ArrayList<JTreeC4TCompopnent>();
	public short test = -1;
	/**
	 * Assigned once in the constructor, before initComponents runs.
	 */
	final ProgressGlassPane glassPane;
	C4TExceptionCode packingEerrorCode = C4TExceptionCode.C4TUnknown;
	private javax.swing.JSplitPane splitPane;
	final Dimension minimumSizeTree = new Dimension(10, 10);
	final Dimension minimumSizeData = new Dimension(10, 10);
	final int dividePoint = 200;
	/**
	 * Builds the tree and toolbar, handles selection changes and refreshes toolbar state for this
	 * frame.
	 */
	private CommonFormHelper formHelper = new CommonFormHelper();


	/**
	 * Lets code outside the frame mark the tender as saved or unsaved. This changes whether PDF
	 * creation and packing are allowed, and whether open and exit prompt to save.
	 */
	public static void setFileSaved(boolean fileSaved) {
		C4TFrameForm.fileSaved = fileSaved;
	}
}
