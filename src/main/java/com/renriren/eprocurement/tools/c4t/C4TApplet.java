/*
 * Runs a browser applet for editing a tender specification stored as an XML document. On start it
 * reads its page parameters and asks a servlet for the tender template. It then upgrades the
 * template when needed, deserializes it and shows it as a tree beside a data panel. Shared state
 * lives in AppletSingleton (connection and tender identifiers), in ApplicationSingleton (the
 * loaded body) and in the static fileSaved flag, which section-statistics events and setFileSaved
 * keep current. Toolbar buttons and tree events reach the listener factories here; several of them
 * rebuild the tree from the current body and swap the right side of the split pane, which they
 * find as content-pane child 1. PDF generation and packing both require fileSaved, and opening
 * another file first offers to save unsaved changes.
 */
package com.renriren.eprocurement.tools.c4t;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4t.preparation.components.factory.JTreeC4TBodyFactory;
import com.renriren.eprocurement.tools.c4t.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.AboutHelper;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.utils.AppletCommunicationUtil;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JasperUtil;
import com.renriren.eprocurement.tools.c4t.preparation.utils.XMLFileFilter;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.sun.net.ssl.internal.ssl.Provider;
import com.thoughtworks.xstream.XStream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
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
 * Serves as the ActionListenerCreator handed to formHelper when the tree and toolbar are built in
 * init, so each button and tree event ends up in one of the factory methods below.
 */
public class C4TApplet extends JApplet implements ActionListenerCreator {

	private static final long serialVersionUID = 7054000431970057883L;

	public C4TApplet() {
	}

	@Override
	public void init() {
		// Save System Output to file
		FileUtils.createSystemOutputFile();
		// Runs in applet mode
		ApplicationSingleton.getInstance().setIsApplet(true);

		// Registers an SSL provider and the matching URL protocol handler package before
		// initConnection contacts the server over the codebase protocol.
		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));
		// The tree starts with a default root; initConnection later replaces its model with nodes
		// built from the template body.
		C4TTreeNode defaultRoot = formHelper.createDefaultRoot();
		xmlTree = formHelper.createXmlTree(defaultRoot, this);
		treePane = createTreePane(xmlTree);
		textPane = new JScrollPane();
		textPane.setViewportView(textArea);
		textArea = new JTextArea();
		textArea.setColumns(20);
		textArea.setRows(5);
		dataPane = new JPanel();
		dataPane.setMinimumSize(minimumSizeData);

		// The toolbar is created with this applet as the listener source, so its buttons call the
		// create*ActionListener methods.
		jToolBar = formHelper.createToolBar(C4TApplet.this, true);

		// The toolbar is added first and the split pane second, so the split pane is content-pane
		// child 1; the language, pack, validate and open listeners rely on getComponent(1) being
		// that split pane.
		BoxLayout boxLayout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
		getContentPane().setLayout(boxLayout);
		getContentPane().add(jToolBar);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
				treePane,
				dataPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(dividePoint);
		splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		getContentPane().add(splitPane);
	
		// Keeps the static fileSaved flag in step with editing: a CFTCHANGE event marks the
		// document unsaved and a CFTSAVED event marks it saved, while events with a null or any
		// other type leave it as is.
		SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(
				new SectionStatisticsEventsListener() {

					@Override
					public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
						if (evt.getCodeType() != null) {
							if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTCHANGE) {
								fileSaved = false;
							}
							if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTSAVED) {
								fileSaved = true;
							}
						}
					}

		});
		// Adds the XML filter to the chooser created with the field; the open listener later
		// replaces this chooser with a fresh one from JFileChooserUtils.
		fileChooser.addChoosableFileFilter(new XMLFileFilter());
		// Runs last, after the tree and toolbar exist, because it replaces the tree model and
		// updates the toolbar warning.
		initConnection();

	}

	/**
	 * Wraps the tree in a scroll pane that shows scroll bars only when the tree outgrows it, and
	 * applies the minimum tree size so the split divider cannot squeeze it below 100 by 300
	 * pixels.
	 */
	private JScrollPane createTreePane(JTree tree) {
		JScrollPane treePane = new JScrollPane();
		treePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		treePane.setViewportView(tree);
		treePane.setMinimumSize(minimumSizeTree);

		return treePane;

	}

	/**
	 * Copies the page parameters into AppletSingleton, sends the identifiers to the servlet and
	 * loads the template it returns into ApplicationSingleton and the tree. Failures while loading
	 * are caught, and the user is told the tender was not found.
	 */
	private void initConnection() {
		String cftIdTmp = getParameter("cftId");
		String accountIdTmp = getParameter("accountId");
		String tenderIdTmp = getParameter("tenderId");
		String copyFromTenderId = getParameter("copyFromTenderId");
		String isSpecificContract = getParameter("isSpecificContract");
		String defaultContextPath = getParameter("defaultContextPath");
		String defaultLang = getParameter("defaultLang");
		System.out.println("defaultContextPath = " + defaultContextPath);
		System.out.println("defaultLang = " + defaultLang);
		// cftId and accountId are parsed directly, so a missing or non-numeric value throws
		// NumberFormatException out of init.
		AppletSingleton.getInstance().setCftId(new Long(cftIdTmp));
		System.out.println("AppletSingleton.getInstance().getCftId = " + AppletSingleton.getInstance().getCftId());
		AppletSingleton.getInstance().setUserId(new Long(accountIdTmp));
		System.out.println("AppletSingleton.getInstance().getUserId = " + AppletSingleton.getInstance().getUserId());
		if (tenderIdTmp.equals("-1")) {
			AppletSingleton.getInstance().setTenderId(new Long(-1));
		} else {
			AppletSingleton.getInstance().setTenderId(new Long(tenderIdTmp));
		} 
		System.out.println("AppletSingleton.getInstance().getTenderId = " + AppletSingleton.getInstance().getTenderId());
		// A null, empty or "-1" copyFromTenderId all mean no source tender and are stored as -1.
		if ( copyFromTenderId == null || "".equals(copyFromTenderId) || "-1".equals(copyFromTenderId)) {
			AppletSingleton.getInstance().setCopyFromTenderId(-1L);	
		} else {
			AppletSingleton.getInstance().setCopyFromTenderId(Long.valueOf(copyFromTenderId));	
		}
		// Only null, empty or exactly "false" give FALSE; any other text, such as "true", "FALSE"
		// or "no", gives TRUE.
		if ( isSpecificContract == null || "".equals(isSpecificContract) || "false".equals(isSpecificContract)) {
			AppletSingleton.getInstance().setIsSpecificContract(Boolean.FALSE);	
		} else {
			AppletSingleton.getInstance().setIsSpecificContract(Boolean.TRUE);	
		}
		System.out.println("AppletSingleton.getInstance().getCopyFromTenderId = " + AppletSingleton.getInstance().getCopyFromTenderId());
		System.out.println("AppletSingleton.getInstance().getIsSpecificContract = " + AppletSingleton.getInstance().getIsSpecificContract());
			AppletSingleton.getInstance().setHostName(getCodeBase().getHost());
			AppletSingleton.getInstance().setProtocol(getCodeBase().getProtocol());
			int port = getCodeBase().getPort();
			// URL.getPort returns -1 when the codebase has no explicit port, so a codebase on port
			// 8080 stores ":8080" while one on the default port stores an empty string, ready to
			// be appended to the host name.
			AppletSingleton.getInstance().setHostPort((port > -1) ? ":" + port : "");
			System.out.println("getCodeBase().getProtocol()" + getCodeBase().getProtocol());
			System.out.println("getCodeBase().getHost()" + getCodeBase().getHost());
			System.out.println("getCodeBase().getPort()" + getCodeBase().getPort());
			AppletSingleton.getInstance().setContextPath(defaultContextPath);
			AppletSingleton.getInstance().setDefaultLanguage(defaultLang);
			
					
			final C4TAppletUtil appletUtil = new C4TAppletUtil(AppletSingleton.getInstance().getHostName(),
					AppletSingleton.getInstance().getHostPort(),
					AppletSingleton.getInstance().getProtocol(),
					AppletSingleton.getInstance().getContextPath());	
			
			// The servlet is contacted only when the util reports a good status; otherwise the
			// applet keeps the default tree.
			if(appletUtil.isStatus()){
				System.out.println("succc connection");
				// The servlet expects six values in this order: cftId, userId, tenderId, an empty
				// string, copyFromTenderId and isSpecificContract. A failure while sending is only
				// printed, and the response is still read below.
				Object[] send = new Object[6];
				try{
					send[0] = AppletSingleton.getInstance().getCftId();
					send[1] = AppletSingleton.getInstance().getUserId();
					send[2] = AppletSingleton.getInstance().getTenderId();
					send[3] = "";
					send[4] = AppletSingleton.getInstance().getCopyFromTenderId();
					send[5] = AppletSingleton.getInstance().getIsSpecificContract();
					appletUtil.sendDataToServlet(send);
				} catch(Exception e){
					System.out.println("error in sending to servlet");
					e.printStackTrace();
				}
				
				try{
	
				File tenderTemplate;
				// Chooses how the template arrives. With copyFromTenderId -1 and no specific
				// contract, tenderId -1 yields a template file and any other tenderId yields a
				// path on disk. For example, copyFromTenderId 42 or isSpecificContract TRUE always
				// takes the zip response.
				if ((AppletSingleton.getInstance().getCopyFromTenderId()).doubleValue() == -1 && 
						!AppletSingleton.getInstance().getIsSpecificContract()) {
					//For normal tender creation (without isSpecificContract and copyFromTenderId)
					
					if( (AppletSingleton.getInstance().getTenderId()).doubleValue() == -1){
						//New tender (tenderId == -1): the servlet returns the template file.
						tenderTemplate = appletUtil.getResponseFromServletFile();
						System.out.println(" tenderTemplateSize = " + tenderTemplate.length());
						
					} else{
						//Existing tender (tenderId =/= -1): the servlet returns the path of the saved template.
						String filePathTenderTemplate = appletUtil.getResponseFromServletPath();
						tenderTemplate = new File(filePathTenderTemplate);
						
					}
					
				} else {
					//Copied tender or specific contract: the servlet returns a zip file.
					tenderTemplate = appletUtil.getResponseFromServletZip();
				}

				XStream xstream = C4TXStreamUtil.createXStream();
				
				//MODIFY v1->v2
				System.out.println("-- Check Modify TS: start");
				SAXBuilder builder = new SAXBuilder ();
				// Turns off resolution of external general and parameter entities, so parsing the
				// template does not load external content named in it.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				FileInputStream templateIn = new FileInputStream(tenderTemplate.getAbsolutePath());
				Document doc;
				try {
					doc = builder.build(templateIn);
				} finally {
					templateIn.close();
				}
				// When precheck reports an old format, the upgraded document is written back over
				// the same file, because readFromFile below reads from the path rather than from
				// doc.
				boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
				if (mustUpgradeToV2) {
					System.out.println("-- Check Modify TS: will modify");
					//do upgrade
					doc = ModifyXML.modifyTS(doc, false);
					System.out.println("-- Check Modify TS: will write file");
					XMLOutputter outputter = new XMLOutputter();
					FileOutputStream templateOut = new FileOutputStream(tenderTemplate.getAbsolutePath());
					try {
						outputter.output (doc, templateOut);
					} finally {
						templateOut.close();
					}
				}
				System.out.println("-- Check Modify TS: end");
				//END MODIFY
				
				ApplicationSingleton.getInstance().setBody(C4TXStreamUtil.readFromFile(tenderTemplate.getAbsolutePath(), xstream));
				ApplicationSingleton.getInstance().setLotSubmissionInfo();
				FileUtils.setCurrentFile(tenderTemplate);
				String path = FileUtils.getCurrentFile().getAbsolutePath();
				// Drops the four-character extension to get the folder that holds the template's
				// attachments, for example "C:/t/tender.xml" gives "C:/t/tender".
				String realPath = path.substring(0, path.length()-4);
				// If attachments are missing, the yes option (0) strips them from the body and
				// saves it. Cancel or closing the dialog (-1) replaces the body with an empty
				// C4TBody.
				if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
					int missingFileAnswer = 0;
					Object[] options = {C4TApplicationResources.getLabel("label.yes"),
							C4TApplicationResources.getLabel("label.cancel")}; 
					missingFileAnswer = JOptionPane.showOptionDialog(this.getContentPane(),
							C4TApplicationResources.getLabel("label.files.missing.remove"),
							C4TApplicationResources.getLabel("label.files.missing"),
							 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							 null,
							 options,
							 options[0]);
					
					if (missingFileAnswer == 0) { //Ok option
						FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
						FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), this, false);
					}
					else {
						ApplicationSingleton.getInstance().setBody(new C4TBody());
					}
				}
				// A freshly loaded template counts as unsaved, so PDF generation and packing ask
				// for a save first.
				fileSaved = false;
	
				C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());	
				xmlTree.setModel(new DefaultTreeModel(root));
				
				//update the warning when max size exceeded.
				formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
				
				} catch(Exception e){
					System.out.println(" error in receiving");
					JOptionPane.showMessageDialog(this,
							C4TApplicationResources.getLabel("label.message.tender.not.found"));
					e.printStackTrace();
				}
			} else{
				System.out.println("failed connection");
			}
	}

	/**
	 * Marks the currently selected node as visited, which need not be the node that was expanded;
	 * nothing happens when no node is selected.
	 */
	private void xmlTreeTreeExpanded(TreeExpansionEvent evt) {

		JTree tree = (JTree) evt.getSource();
		C4TTreeNode node = (C4TTreeNode) tree.getLastSelectedPathComponent();
		if (node != null) {
			node.setVisited();
		}
	}

	/*******************************************************************************************************
	 * 												Listeners
	 * *****************************************************************************************************
	 */
	@Override
	public ActionListener createLanguageActionListener(final String language) {
		// Switches the resource language, refreshes tooltips, then rebuilds the data panel for the
		// selected node so its labels use the new language.
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Select the language
				C4TApplicationResources.changeLanguage(language);
				// Update the language dependent Form elements
				formHelper.intializeToolbarToolTips();
				C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
				dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
				dataPane.setVisible(true);
				Container cn = getContentPane();
				Component comp = cn.getComponent(1);
				JSplitPane splitPane = (JSplitPane) comp;
				// The divider position is read before the right component is replaced and restored
				// afterwards, so swapping the panel does not move the split; the same pattern
				// recurs in the other listeners.
				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setDividerLocation(tmpDiv);
				cn.validate();
				// The file chooser is updated too, so its dialog texts follow the language change.
				formHelper.updateJFileChoserLookAndFeel(fileChooser);

			}
		};
	}

	@Override
	public ActionListener createPDFGenerationActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				System.out.println("Generates pdf");

				// A PDF is produced only from a saved document; while fileSaved is false the user
				// is only asked to save.
				if (!fileSaved) {
					JOptionPane.showMessageDialog(C4TApplet.this,
							C4TApplicationResources.getLabel("label.message.save.first"));
				} else {
					// Boolean.valueOf is true only for the text "true" in any case, so a missing
					// property or any other value skips the waiting warning.
					final String sShowWarn = C4TApplicationResources.PACK_PROPS
							.getProperty("show.warning.while.creating.pdf.report", "false");
					if (Boolean.valueOf(sShowWarn)) {
						// output a warning the pdf may take a few minutes to be generated...
						JOptionPane.showMessageDialog(C4TApplet.this,
								C4TApplicationResources.getLabel("label.message.wait.pdf.creation"));
					}
					JasperUtil.getJasperTemplate();
				}

			}
		};
	}

	@Override
	public ActionListener createSaveAsActionListener() {
		return new ActionListener() {

			// Saves under a new name and, if the save succeeds, hands the earlier path to
			// AppletCommunicationUtil so it can deal with the files of the previous location.
			public void actionPerformed(ActionEvent evt) {
				
				//get the file path before save
				String filePathOld = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();
				
				Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, true);
				
				//--------------file handling-----------------
				if(save){
					
					AppletCommunicationUtil.saveAsFromApplet(C4TApplet.this, filePathOld);

				}
			}
		};
	}


	@Override
	public ActionListener createPackActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				C4TXStreamUtil.createXStream();
				FileUtils.getCurrentFile();

				// Packing needs a saved document, because the pack step works from the current
				// file's location on disk.
				if (!fileSaved) {
					JOptionPane.showMessageDialog(C4TApplet.this,
							C4TApplicationResources.getLabel("label.message.save.first"));

				} else {

					String path = FileUtils.getCurrentFile().getAbsolutePath();
					// Same extension stripping as on load: "C:/t/tender.xml" gives the attachment
					// folder "C:/t/tender".
					String realPath = path.substring(0, path.length()-4);

					if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
						Object[] missingFileOptions = { C4TApplicationResources.getLabel("label.yes"),
								C4TApplicationResources.getLabel("label.no") };
						int missingFileAnswer = 0;
						missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.files.missing.remove"),
								C4TApplicationResources.getLabel("label.files.missing"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								missingFileOptions,
								missingFileOptions[0]);						
						// Answering no or closing the dialog returns -1 or 1, and the pack is
						// abandoned without touching the body.
						if (missingFileAnswer != 0) { //Other than Ok option
							return;
						}
						FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
						FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this,
								false);            

						// After missing attachments are removed and saved, the tree and data panel
						// are rebuilt so they no longer show the removed entries.
						C4TTreeNode root = JTreeC4TComponentUtils.createNodes(
								ApplicationSingleton.getInstance().getBody());	                                 
						xmlTree.setModel(new DefaultTreeModel(root));                                              
						C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
						dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
						dataPane.setVisible(true);
						Container cn = getContentPane();
						Component comp = cn.getComponent(1);
						JSplitPane splitPane = (JSplitPane) comp;
						int tmpDiv = splitPane.getDividerLocation();
						splitPane.setRightComponent(dataPane);
						splitPane.setDividerLocation(tmpDiv);
						cn.validate();
					}else {
						C4TTreeNode root = JTreeC4TComponentUtils.createNodes(
								ApplicationSingleton.getInstance().getBody());	                                 
						xmlTree.setModel(new DefaultTreeModel(root));
					}
					// answer starts at 0, so a valid, complete package goes straight to packing
					// without a question.
					int answer = 0;
					// Validity is checked on the freshly built tree, whose nodes reflect the
					// current body.
					boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());
					if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo() || !(validFlag)) {

						// On an invalid package the root is selected and shown, so the user lands
						// at the top of the tree to find what is incomplete.
						C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
						TreePath pathForSelection = new TreePath(node.getPath());
						xmlTree.setSelectionPath(pathForSelection);
						xmlTree.scrollPathToVisible(pathForSelection);
						if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
							dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
						} else {
							dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
						}

						dataPane.setVisible(true);
						Container cn = getContentPane();
						Component comp = cn.getComponent(1);
						JSplitPane splitPane = (JSplitPane) comp;
						int tmpDiv = splitPane.getDividerLocation();
						splitPane.setRightComponent(dataPane);
						splitPane.setDividerLocation(tmpDiv);
						cn.validate();
						// When invalid packs are disabled the user only sees an error and packing
						// stops; otherwise they may continue, and only the yes option (0) goes on.
						if (!C4TApplicationResources.INVALID_TENDER_PACK_ENABLED) {
							JOptionPane.showMessageDialog(getContentPane(),
									C4TApplicationResources.getLabel("label.tender.pack.invalid.error"),
									C4TApplicationResources.getLabel("label.tender.not.complete"),
									JOptionPane.ERROR_MESSAGE,
									null);
							return;
						} else {
							Object[] options = { C4TApplicationResources.getLabel("label.yes"),
									C4TApplicationResources.getLabel("label.cancel") }; 
							answer = JOptionPane.showOptionDialog(getContentPane(),
									C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
									C4TApplicationResources.getLabel("label.tender.not.complete"), JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
						}
					}

					if (answer == 0) {
						// FileUtils.pack reports its outcome as a code; C4TNoError gives a success
						// message, which mentions missing fields when validFlag is false, and any
						// other code is turned into a message by getErrorMsg.
						C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), C4TApplet.this);
						if (res == C4TExceptionCode.C4TNoError) {
							if (validFlag){
								JOptionPane.showMessageDialog(getContentPane(),
										C4TApplicationResources.getLabel("label.packing.successful.more.details"),
										C4TApplicationResources.getLabel("label.packing.succesful"),
										JOptionPane.INFORMATION_MESSAGE);

							}else {
								JOptionPane.showMessageDialog(getContentPane(),
										C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"),
										C4TApplicationResources.getLabel("label.packing.succesful"),
										JOptionPane.INFORMATION_MESSAGE);
							}
						} else {
							JOptionPane.showMessageDialog(getContentPane(), getErrorMsg(res), "ERROR packing", JOptionPane.ERROR_MESSAGE);
						}
						// The temporary directory is removed after every pack attempt, whether it
						// succeeded or not.
						FileUtils.deleteTempDir();

					}
				}				

			}
		};
	}

	/**
	 * Maps a pack result code to a localized message; any code not listed falls back to the
	 * generic error label.
	 */
	private String getErrorMsg(C4TExceptionCode errorCode) {
		switch (errorCode) {
		case C4TXMLParsing:
			return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
		case C4TEncrypting:
			return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
		case C4TFileIO:
			return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
		case C4TNoError:
			return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
		case C4TPackageSize:
			// The size limit shown comes from the pack properties unless the body carries its own
			// non-empty limit; with a property of "10" and a body limit of "20", the message shows
			// "20".
			String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
			C4TBody body = ApplicationSingleton.getInstance().getBody();
			if ( body.getTenderPackageMaxSize() != null
					&& !"".equals(body.getTenderPackageMaxSize())) {
				size = body.getTenderPackageMaxSize();
			}
			return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[] { size });
		case C4TUnknown:
			return C4TApplicationResources.getLabel("c4t.exception.error.unknown");

		default:
			return C4TApplicationResources.getLabel("c4t.exception.error");
		}
	}


	@Override
	public ActionListener createValidateActionListener() {
		return new ActionListener() {

			// Rebuilds the tree from the current body and shows the root so the validation state
			// of every node is recomputed and visible; checkLotSubmissionInfo decides which kind
			// of panel the root gets.
			public void actionPerformed(ActionEvent evt) {

				C4TTreeNode root = JTreeC4TComponentUtils.createNodes(
						ApplicationSingleton.getInstance().getBody());
				xmlTree.setModel(new DefaultTreeModel(root));
				C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
				TreePath pathForSelection = new TreePath(node.getPath());
				xmlTree.setSelectionPath(pathForSelection);
				xmlTree.scrollPathToVisible(pathForSelection);
				if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
					dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
				} else {
					dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
				}
				dataPane.setVisible(true);
				Container cn = getContentPane();
				Component comp = cn.getComponent(1);
				JSplitPane splitPane = (JSplitPane) comp;
				int tmpDiv = splitPane.getDividerLocation();
				splitPane.setRightComponent(dataPane);
				splitPane.setDividerLocation(tmpDiv);
				cn.validate();
			}
		};
	}

	/**
	 * Create an {@link ActionListener} that will save an XML file when executed.
	 * 
	 * @return The {@link ActionListener}
	 */
	@Override
	public ActionListener createSaveFileActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// Saves to the current file without a file dialog, and only on success tells
				// AppletCommunicationUtil about the save.
				Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this,
						false);
				
				//--------------file handling-----------------
				if(save){
					
					AppletCommunicationUtil.saveFromApplet(C4TApplet.this);
					
				}
					
				
			}
		};
	}

	/**
	 * Create an {@link ActionListener} that will open an XML file when executed.
	 * 
	 * @return The {@link ActionListener}
	 */
	@Override
	public ActionListener createOpenFileActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// JFileChooser treats a non-directory passed to setCurrentDirectory as its parent,
				// so the dialog opens in the folder of the current file.
				fileChooser = JFileChooserUtils.createJFileChooser();
				if (FileUtils.getCurrentFile() == null) {
					fileChooser.setCurrentDirectory(new File("."));
				} else {
					fileChooser.setCurrentDirectory(FileUtils.getCurrentFile().getAbsoluteFile());
				}

				Frame frameDialog = findParentFrame();

				int returnVal = fileChooser.showDialog(frameDialog, C4TApplicationResources.getLabel("label.open.new"));

				if (returnVal == JFileChooser.APPROVE_OPTION) {

					// checkBeforeOpen returns -1 when nothing is unsaved, 0 to save first, 1 to
					// discard changes and 2 to cancel.
					int option = checkBeforeOpen();
					// CANCEL OPTION
					if (option == 2) {
						return;
					}

					if (option == 0) {

						boolean saved = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this,
								false);

						// If saving fails, the current document is kept and the selected file is
						// not opened.
						if (!saved) {
							// if cannot save the file will not replace the
							// current one
							return;
						}
					}
					FileUtils.deleteTempDir();
					File file = fileChooser.getSelectedFile();
					envelopes = new ArrayList<JTreeC4TCompopnent>();
					XStream xstream = C4TXStreamUtil.createXStream();
					C4TBody body = new C4TBody();
					boolean validC4TFile = true;

					// folder named like the xml file, or else the file's own directory
					String path = file.getAbsolutePath();
					// Attachments are looked for in a folder named after the file without its
					// extension, for example "C:/t/tender.xml" gives "C:/t/tender"; if that folder
					// does not exist, the file's own directory "C:/t" is used.
					String realPath = path.substring(0, path.length()-4);
					File rp = new File(realPath);

					if (!rp.exists()) {
						realPath = file.getParent();
					}

					// Takes the last three characters, so "tender.xml" and "TENDER.XML" are both
					// accepted and any other ending marks the file as not a tender file.
					String fileExtension = path.substring(path.length()-3, path.length());

					validC4TFile = new String("xml").equalsIgnoreCase(fileExtension);

					if(validC4TFile){
						try {

							//MODIFY v1->v2
							System.out.println("-- Check Modify TS: start");
							SAXBuilder builder = new SAXBuilder ();
							// External entities are turned off here too, so parsing the chosen
							// file does not load external content named in it.
							builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
							builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							FileInputStream fileIn = new FileInputStream(file.getAbsolutePath());
							Document doc;
							try {
								doc = builder.build(fileIn);
							} finally {
								fileIn.close();
							}
							boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
							// An old-format file is upgraded and written back in place before
							// XStream reads it from the same path.
							if (mustUpgradeToV2) {
								System.out.println("-- Check Modify TS: will modify");
								//do upgrade
								doc = ModifyXML.modifyTS(doc, false);
								System.out.println("-- Check Modify TS: will write file");
								XMLOutputter outputter = new XMLOutputter();
								FileOutputStream fileOut = new FileOutputStream(file.getAbsolutePath());
								try {
									outputter.output (doc, fileOut);
								} finally {
									fileOut.close();
								}
							}
							System.out.println("-- Check Modify TS: end");
							//END MODIFY

							body = C4TXStreamUtil.readFromFile(file.getAbsolutePath(), xstream);

						} catch (Exception e) {
							// Any failure while parsing, upgrading or deserializing treats the
							// file as a foreign file instead of aborting the listener.
							validC4TFile = false;

						}
					}

					if (!validC4TFile) {
						int wrongFileAnswer = 0;
						Object[] options = { C4TApplicationResources.getLabel("label.yes"),
								C4TApplicationResources.getLabel("label.no") }; 
						wrongFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.generate.digital.print"),
								C4TApplicationResources.getLabel("label.wrong.file.format"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
						// For a foreign file the user can create a digital print: a hash file
						// computed from it together with the current body's cftid and round. The
						// open then ends in either case without changing the loaded document.
						if (wrongFileAnswer == 0) {
							// generate digital print
							try {
								Integer cftIdTemp = ApplicationSingleton.getInstance().getBody().getCftid();
								Integer cycleIdTemp = ApplicationSingleton.getInstance().getBody().getRound();
								String dpFileName = FileUtils.generateHashFile(file, cftIdTemp, cycleIdTemp);
								JOptionPane.showMessageDialog(getContentPane(),
										C4TApplicationResources.getLabel("label.digital.print.generated.in.file")
										+ ": " + dpFileName,
										C4TApplicationResources.getLabel("label.digital.print.successfully.generated"),
										JOptionPane.INFORMATION_MESSAGE);
							} catch (C4TException e) {
								JOptionPane.showMessageDialog(getContentPane(),
										"Digital Print generation failed", "Digital Print generation failed",
										JOptionPane.ERROR_MESSAGE);
							}
						}

						return;
					}

					// The previous body and file are kept so that declining the missing-file
					// cleanup below can restore them exactly.
					C4TBody oldBody = ApplicationSingleton.getInstance().getBody();
					File oldFile = FileUtils.getCurrentFile();
					ApplicationSingleton.getInstance().setBody(body);

					ApplicationSingleton.getInstance().setLotSubmissionInfo();
					FileUtils.setCurrentFile(file);

					if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
						int missingFileAnswer = 0;
						Object[] options = {C4TApplicationResources.getLabel("label.yes"),
								C4TApplicationResources.getLabel("label.cancel")}; 
						missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
								C4TApplicationResources.getLabel("label.files.missing.remove"),
								C4TApplicationResources.getLabel("label.files.missing"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

						// Yes strips missing attachments and saves. Cancel or closing the dialog
						// restores the old body, its lot submission info and the old current file,
						// and leaves the tree untouched.
						if (missingFileAnswer == 0) { //Ok option
							FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
							FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);	
						} else {
							ApplicationSingleton.getInstance().setBody(oldBody);
							ApplicationSingleton.getInstance().setLotSubmissionInfo();
							FileUtils.setCurrentFile(oldFile);
							return;
						}
					}
					// A file just read from disk matches its saved state, so it counts as saved.
					fileSaved = true;

					C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
					xmlTree.setModel(new DefaultTreeModel(root));

					fileChooser.setSelectedFile(null);
					fileOpen = true;
					// The data panel is cleared, because no node of the new tree is selected yet.
					dataPane = new JPanel();

					dataPane.setVisible(true);
					Container cn = getContentPane();
					Component comp = cn.getComponent(1);
					JSplitPane splitPane = (JSplitPane) comp;
					int tmpDiv = splitPane.getDividerLocation();

					splitPane.setRightComponent(dataPane);
					splitPane.setDividerLocation(tmpDiv);
					cn.validate();
					FileUtils.setCurrentFile(file);
					// Buttons that need an open document are enabled only once the file has loaded
					// completely.
					formHelper.enableButtonsAfterOpen();
					//update the warning when max size exceeded.
					formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());

				}

			}
		};
	}


	/**
	 * Create an {@link ActionListener} that will open the online help when executed.
	 * 
	 * @return {@link ActionListener}
	 */
	@Override
	public ActionListener createHelpActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Passes straight to formHelper, which owns the help behaviour.
				formHelper.helpAction();
			}
		};
	}

	/**
	 * Create an {@link ActionListener} that will open the dialog showing information about the tool when executed.
	 * 
	 * @return {@link ActionListener}
	 */
	@Override
	public ActionListener createInformationActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				informationAction();
			}
		};
	}

	@Override
	public ActionListener createConfigurationActionListener() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
			}
		};
	}
	
	@Override
	public TreeExpansionListener createTreeExpansionListener() {
		// Only expansion has work to do; collapsing is ignored.
		return new TreeExpansionListener() {

			@Override
			public void treeCollapsed(TreeExpansionEvent evt) {

			}

			@Override
			public void treeExpanded(TreeExpansionEvent evt) {
				xmlTreeTreeExpanded(evt);
			}
		};
	}

	@Override
	public TreeSelectionListener createTreeSelectionListener() {
		return new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				// Passes the data pane held in the field at this moment; the helper uses it
				// together with the content pane to swap in the panel for the newly selected node.
				formHelper.xmlTreeValueChanged(evt, xmlTree, textArea, dataPane, getContentPane());
			}
		};
	}

	@Override
	public TreeWillExpandListener createTreeWillExpandListener() {
       // Both callbacks are empty, so no expansion or collapse is ever vetoed.
       return new TreeWillExpandListener() {

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				
			}

			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				
			}
       };
	}

	/**
	 * Method triggered when the information menu item is pressed by the user. It opens a dialog showing information
	 * about the tool.
	 */
	private void informationAction() {
		// findParentFrame can return null when the applet has no Frame ancestor, and the about
		// dialog is then created without an owner frame.
		Frame frameDialog = findParentFrame();
		
		AboutHelper aboutDialog = new AboutHelper();
		aboutDialog.createAboutdialog(frameDialog);
		
	}

	/**
	 * Method checking the current status of an opening file in order to decide whether it is safe to open a new file.
	 */
	private int checkBeforeOpen() {
		// -1 means no question was asked because everything is saved, and the caller then opens
		// the new file without saving.
		int option = -1;

		if (!fileSaved) {

			Object[] options = {
					C4TApplicationResources.getLabel("label.yes"),
					C4TApplicationResources.getLabel("label.no"), C4TApplicationResources.getLabel("label.cancel") };

			option = JOptionPane.showOptionDialog(findParentFrame(),
					C4TApplicationResources.getLabel("message.open.save"), "Confirm exit", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			// Closing the dialog counts as cancel (2), so the caller does not open the file.
			if (option == JOptionPane.CLOSED_OPTION) {
				option = 2;
			}
		}
		return option;
	}



	/**
	 * Returns the nearest ancestor <i>Frame</i> of this applet. If no such ancestor exists, <code>null</code> is
	 * returned.
	 */
	private Frame findParentFrame() {
		// Walks up the parent chain from this applet and stops at the first Frame; file and
		// information dialogs use that frame as their owner.
		Container c = this;

		while (c != null) {
			if (c instanceof Frame) {

				return (Frame) c;
			}

			c = c.getParent();
		}

		return (Frame) null;
	}

	/**
	 * @param fileSaved the fileSaved to set
	 */
	public static void setFileSaved(boolean fileSaved) {
		// Static so other classes can mark the document saved or unsaved without a reference to
		// the applet; since the flag is static, every instance shares it.
		C4TApplet.fileSaved = fileSaved;
	}

	
	public static void main(String[] args) {

	}

	/**
	 * Created with the applet and given the XML filter in init; the open listener replaces it with
	 * a fresh chooser on each use.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * The panel currently shown on the right of the split pane; the listeners reassign it whenever
	 * they swap the split pane's right component.
	 */
	private JPanel dataPane;
	private JToolBar jToolBar;
	private JTextArea textArea;
	private JScrollPane textPane;
	private JScrollPane treePane;
	private JTree xmlTree;
	private boolean fileOpen = false;
	/**
	 * A flag to keep track of the file status. If <code>false</code> then the user has edited the current file but has not saved
	 * the changes yet. If <code>true</code> then no changes have happened since the file was saved the last time.
	 */
	private static boolean fileSaved = false;
	private List<JTreeC4TCompopnent> envelopes = new ArrayList<JTreeC4TCompopnent>();
	public short test = -1;
	/**
	 * Built in init; the listeners reach the split pane through getContentPane().getComponent(1)
	 * rather than through this field.
	 */
	private JSplitPane splitPane;
	/** Constant used to set the minimum size of the JTree **/
	final Dimension minimumSizeTree = new Dimension(100, 300);
	/** Constant used to set the minimum size of the Data **/
	final Dimension minimumSizeData = new Dimension(200, 300);
	/** Variable used to set the divide point of the two sides of the Applet **/
	final int dividePoint = 200;
	/**
	 * Shared helper that builds the default root, the tree and the toolbar, and handles tooltips,
	 * help and tree selection for this applet.
	 */
	private CommonFormHelper formHelper = new CommonFormHelper();
}
