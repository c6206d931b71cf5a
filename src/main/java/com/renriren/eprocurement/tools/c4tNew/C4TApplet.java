/*
 * Runs in a browser as a Swing applet for preparing a tender. init checks the JVM version and
 * schedules createGUI on the event thread. createGUI builds the panes and then calls
 * initConnection, which copies the page's applet parameters into AppletSingleton, fetches the
 * tender XML from a servlet, rewrites it when ModifyXML asks for that, and loads it into
 * ApplicationSingleton. The loaded body in ApplicationSingleton and the current file in FileUtils
 * are the shared state that the open, save, save-as, validate, pack, upload and language actions
 * read; afterwards they rebuild the panels inside the selected tab's JSplitPane and keep its
 * divider where it was. CommonFormHelper builds the toolbar, menu, tree and tabs and takes its
 * listeners from the create methods here. The static fileSaved flag follows change and save events
 * from SectionStatisticsEventsProducer and gates PDF generation, folder browsing and the save
 * prompt before opening another file.
 */
package com.renriren.eprocurement.tools.c4tNew;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TEnvelopeFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TBodyFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AboutHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.SubmittingWorker;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.AppletCommunicationUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JasperUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.XMLFileFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import netscape.javascript.JSObject;

import org.apache.commons.lang.SystemUtils;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implementing ActionListenerCreator lets CommonFormHelper, given this applet, ask it for the
 * listeners of buttons, menu items, the tree and the tabs. The listeners reassign the instance
 * fields dataPane, sectionPane and tabbedPane as they go. fileSaved is static, so setFileSaved and
 * the section event listener change one shared flag.
 */
public class C4TApplet extends javax.swing.JApplet implements
        ActionListenerCreator {

    private static final long serialVersionUID = 7054000431970057883L;

    /**
     * Logger
     */
    protected final static Logger log = LoggerFactory
            .getLogger(C4TApplet.class);

    /**
     * Initialises the applet and the application GUI (if java version is valid)
     */
    @Override
    public void init() {
        // The outer catch only prints the stack trace. If createSystemOutputFile or the version
        // dialog fails, the applet stays blank and the user gets no message.
        try {
            // If JVM version is not valid, show warning and do not load the application.
            FileUtils.createSystemOutputFile();
            // isJavaVersionAtLeast compares the running JVM version as a float. A 1.6 JVM, for
            // example, fails this test, and the application is never built.
            if (!SystemUtils.isJavaVersionAtLeast(1.7F)) {
                // Log an generates error message and dialog prompt.
                log.info("invalid java version");
                JOptionPane.showMessageDialog(getContentPane(),
                        C4TApplicationResources.getLabel("label.invalid.java.version.msg", new String[]{SystemUtils.JAVA_VERSION}),
                        C4TApplicationResources.getLabel("label.invalid.java.version.title"),
                        JOptionPane.ERROR_MESSAGE);
                // Returning here skips the invokeLater below, so createGUI and initConnection
                // never run and the content pane stays empty.
                return;
            }

            //Execute a job on the event-dispatching thread:
            //create this applet's GUI.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                // createGUI builds Swing components and shows dialogs, so it runs on the event
                // dispatch thread. An exception is only printed, and whatever part of the GUI was
                // already added stays on screen.
                public void run() {
                    try {
                        createGUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the application GUI.
     */
    private void createGUI() {
        C4TTreeNode defaultRoot;

        try {
            // Substance look and feel is not used on mac os
            String os = System.getProperty("os.name").toLowerCase();
            // The look and feel is loaded by class name, so that class must be on the classpath.
            // The setLookAndFeel call and the UIManager.put calls share one try block. If
            // setLookAndFeel fails, the custom tabbed pane UI and the label font and colour are
            // skipped too. On a Mac only setLookAndFeel is skipped.
            if (!os.contains("mac")) {
                UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceOfficeSilver2007LookAndFeel");
            }

			/* Custom UI for JTabbedPane */
            UIManager.put("TabbedPaneUI",
                    "com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.C4TTabbedPaneUI");

            //Change font and color for all applications labels
            UIManager.put("Label.font", PanelUtils.textFont);
            // UIManager defaults reach only components created afterwards, so these puts must stay
            // ahead of the pane construction below.
            UIManager.put("Label.foreground", PanelUtils.textFontColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The glass pane is kept in the glassPane field and also installed on the applet.
        // savePackUpload casts getGlassPane() back to ProgressGlassPane, and uploadRefreshTP
        // passes the field, so the two must remain the same object.
        setGlassPane(glassPane = new ProgressGlassPane());
        ApplicationSingleton.getInstance().setIsApplet(true);
        // Registering a security provider and setting java.protocol.handler.pkgs change the whole
        // JVM, not just this applet. java.net.URL reads the property when it first looks up a
        // handler for a protocol, so it has to be set before initConnection opens the servlet
        // connection.
        java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
        System.setProperty("java.protocol.handler.pkgs",
                "com.sun.net.ssl.internal.www.protocol");

        // Minimum and preferred size are both 800 by 600 pixels. The embedding page still decides
        // the size the applet actually gets.
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));
        // Create root tree node.
        defaultRoot = formHelper.createDefaultRoot();
        // Create the components & add to GUI frame.
        xmlTree = formHelper.createXmlTree(defaultRoot, this);
        // The tree gets its own scroll pane with minimumSizeTree, so a split pane holding it will
        // not shrink it below 100 by 300 pixels.
        treePane = createTreePane(xmlTree);
        // This first tabbed pane is built with the flag true. It is replaced as soon as
        // initConnection, the open action or the pack action creates a new one through the
        // one-argument createTabbedPane.
        tabbedPane = formHelper.createTabbedPane(this, true);
        textPane = new JScrollPane();
        textPane.setViewportView(textArea);
        textArea = new JTextArea();
        textArea.setColumns(20);
        textArea.setRows(5);
        //new jpanel
        dataPane = new javax.swing.JPanel();
        // dataPane starts as an empty placeholder with a 200 by 300 minimum. The section factories
        // replace it with real panels later.
        dataPane.setMinimumSize(minimumSizeData);
        jToolBar = formHelper.createToolBar(this, true);

        // Create the components & add to GUI frame.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jToolBar, BorderLayout.NORTH);
        // The tabbed pane fills the centre. Several methods cast its selected component to
        // JSplitPane, so every tab formHelper creates must hold a JSplitPane, or those casts throw
        // ClassCastException.
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane,
                dataPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(dividePoint);
        splitPane.setAlignmentX(LEFT_ALIGNMENT);

        // Create main menu.
        jMenuBar = formHelper.createMenuBar(this, true);
        setJMenuBar(jMenuBar);

        TreeNodesUtil.setCreator(this);
        /* Create events listener to listen for treeNode acions (i.e. calculate progress) */
        SectionStatisticsEventsListener ssel = new SectionStatisticsEventsListener() {
            // The listener acts on three event types and ignores any other type and a null type.
            // CFTCHANGE marks the tender unsaved and CFTSAVED marks it saved. FINSAVE is fired by
            // the save, save-as and save() paths in this class, and it asks the page to reload its
            // draft list.
            public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
                if (evt.getCodeType() != null) {
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTCHANGE) {
                        fileSaved = false;
                    }
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTSAVED) {
                        fileSaved = true;
                    }

                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.FINSAVE) {
                        ajaxRefreshJS();
                    }
                }
            }
        };
        // The producer is a singleton. Nothing in this class removes the listener, so it stays
        // registered after createGUI returns.
        SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(ssel);

        fileChooser.addChoosableFileFilter(new XMLFileFilter());
        // false means loading or reading the stored tender failed. The second call passes
        // missingFile true, which forces tenderId to -1 so the servlet is asked for a new
        // template. When the servlet cannot be reached at all, initConnection still returns true,
        // so there is no retry in that case.
        if (!initConnection(false)) {
            initConnection(true);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="ACTION LISTENERS">
    public ChangeListener createTabbedPaneChangeListener() {
        // This listener and the mouse listener below both call tabbedPaneChange. One click that
        // switches tabs can therefore queue two rebuilds of the same split pane.
        return new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                tabbedPaneChange();
            }
        };
    }

    /**
     * invokeLater lets the current event, such as the tab switch, finish before the panes are
     * rebuilt from the selected index.
     */
    private void tabbedPaneChange() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                C4TTreeNode root;
                C4TTreeNode child;
                JScrollPane scroll;
                TreePath pathForSelection;
                JSplitPane splitPane;
                int tmpDiv;

                // With no tabs the selected component is null, and there is nothing to rebuild.
                if (tabbedPane.getSelectedComponent() == null) {
                    return;
                }
                root = (C4TTreeNode) xmlTree.getModel().getRoot();
                int index = tabbedPane.getSelectedIndex();
                // The tab index is used as an index into the root's children and is clamped to the
                // last child. With three children, a selected index of 3 becomes 2.
                if (root.getChildCount() <= index) {
                    index = root.getChildCount() - 1;
                }
                child = (C4TTreeNode) root.getChildAt(index);

                // Select root node
                pathForSelection = new TreePath(root.getPath());
                // Selecting the root notifies the tree's selection listeners, including the one
                // from createTreeSelectionListener. The panes are rebuilt only if the selection is
                // still the root afterwards.
                xmlTree.setSelectionPath(pathForSelection);
                if (pathForSelection.equals(xmlTree.getSelectionPath())) {
                    xmlTree.scrollPathToVisible(pathForSelection);
                    // The left side gets the envelope component of the tab's child node, in a
                    // scroll pane that scrolls only vertically. The right side gets the section
                    // component of the same child. Both factories receive the tree and the flag
                    // true.
                    sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);
                    scroll = new JScrollPane(sectionPane,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                    dataPane.setVisible(true);

                    splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                    // The divider location is read before both sides are replaced and written back
                    // afterwards, so swapping the panels does not move the divider the user set.
                    tmpDiv = splitPane.getDividerLocation();
                    splitPane.setRightComponent(dataPane);
                    splitPane.setLeftComponent(scroll);
                    splitPane.setDividerLocation(tmpDiv);

                    // validate lays out the newly inserted components so they replace the old ones
                    // on screen straight away.
                    getContentPane().validate();
                }
            }
        });
    }

    /**
     * Only mousePressed acts. It rebuilds the panes even when the pressed tab is already selected,
     * a case that no change event reports.
     */
    public MouseListener createTabbedPaneMouseListener() {
        return new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                tabbedPaneChange();
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        };
    }

    /**
     * Both scroll bars appear only when needed. The minimum size gives the tree a lower bound when
     * it sits in a split pane.
     */
    private JScrollPane createTreePane(JTree aXmlTree) {
        JScrollPane treePane = new JScrollPane();

        treePane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treePane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treePane.setViewportView(aXmlTree);
        treePane.setMinimumSize(minimumSizeTree);
        return treePane;
    }

    /* create connection between applet and servlet */
    private boolean initConnection(boolean missingFile) {
        // All values come from applet parameters on the page. cftId, accountId and tenderId must
        // be present and numeric, because new Long throws NumberFormatException on null or
        // non-numeric text, and a null tenderId fails on equals. Such an exception escapes this
        // method and ends createGUI with only a printed stack trace.
        String cftIdTmp = this.getParameter("cftId");
        String accountIdTmp = this.getParameter("accountId");
        String tenderIdTmp = this.getParameter("tenderId");
        String copyFromTenderId = this.getParameter("copyFromTenderId");
        String sessionId = this.getParameter("sessionId");
        String groupId = this.getParameter("groupId");
        String firstLoad = this.getParameter("firstLoad");
        String submTenderIdTmp = this.getParameter("submTenderId");
        String cftProcedure = this.getParameter("cftProcedure");
        String hasActiveDPS = this.getParameter("hasActiveDPS");
        String isSpecificContract = this.getParameter("isSpecificContract");

        String defaultContextPath = this.getParameter("defaultContextPath");
        String defaultLang = this.getParameter("defaultLang");

        log.info("defaultContextPath = " + defaultContextPath);
        log.info("defaultLang = " + defaultLang);

        AppletSingleton.getInstance().setCftId(new Long(cftIdTmp));
        log.info("AppletSingleton.getInstance().getCftId = " + AppletSingleton.getInstance().getCftId());
        AppletSingleton.getInstance().setUserId(new Long(accountIdTmp));
        log.info("AppletSingleton.getInstance().getUserId = " + AppletSingleton.getInstance().getUserId());
        // A tenderId of "-1", or a retry with missingFile true, stores -1. With no copy source and
        // no specific contract, -1 later makes the servlet return a new template file instead of a
        // stored tender path.
        if (tenderIdTmp.equals("-1") || missingFile) {
            AppletSingleton.getInstance().setTenderId(new Long(-1L));
        } else {
            AppletSingleton.getInstance().setTenderId(new Long(tenderIdTmp));
        }
        // When an optional parameter is absent, AppletSingleton keeps whatever value it already
        // holds.
        if (cftProcedure != null) {
            AppletSingleton.getInstance().setCftProcedure(cftProcedure);
        }
        // Any submTenderId other than "-1" marks a tender as already uploaded. Later the upload
        // action then asks before overwriting it. "-1" is stored as -1 and clears the flag.
        if (submTenderIdTmp != null) {
            AppletSingleton.getInstance().setSubmTenderId(new Long(submTenderIdTmp));
            if (!submTenderIdTmp.equals("-1")) {
                AppletSingleton.getInstance().setTenderUploaded(true);
            } else {
                AppletSingleton.getInstance().setTenderUploaded(false);
            }
            log.info("AppletSingleton.getInstance().setSubmTenderId = " + AppletSingleton.getInstance().getSubmTenderId());
        }

        if (sessionId != null) {
            AppletSingleton.getInstance().setSessionId(sessionId);
        }
        if (groupId != null) {
            AppletSingleton.getInstance().setGroupId(groupId);
        }
        // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
        // count as false.
        if (firstLoad != null) {
            AppletSingleton.getInstance().setFirstLoad(Boolean.parseBoolean(firstLoad));
            log.info("AppletSingleton.getInstance().getFirstLoad " + AppletSingleton.getInstance().getFirstLoad());
        }

        // The applet log starts empty. pack() appends its success messages to it, each preceded by
        // "@@@@".
        AppletSingleton.getInstance().setLogApplet("");

        log.info("AppletSingleton.getInstance().getTenderId = " + AppletSingleton.getInstance().getTenderId());
        log.info("AppletSingleton.getInstance().getGroupId = " + AppletSingleton.getInstance().getGroupId());

        // Null, empty and "-1" all mean no source tender and store -1. Any other value must parse
        // as a long, or Long.valueOf throws NumberFormatException.
        if (copyFromTenderId != null && !"".equals(copyFromTenderId) && !"-1".equals(copyFromTenderId)) {
            AppletSingleton.getInstance().setCopyFromTenderId(Long.valueOf(copyFromTenderId));
        } else {
            AppletSingleton.getInstance().setCopyFromTenderId(-1L);
        }

        // Any value other than null, empty or exactly "false" counts as true. "FALSE" or "no"
        // therefore both store TRUE.
        if (isSpecificContract != null && !"".equals(isSpecificContract) && !"false".equals(isSpecificContract)) {
            AppletSingleton.getInstance().setIsSpecificContract(Boolean.TRUE);
        } else {
            AppletSingleton.getInstance().setIsSpecificContract(Boolean.FALSE);
        }

        // hasActiveDPS follows the same rule: only null, empty or exactly "false" store FALSE.
        if (hasActiveDPS != null && !"".equals(hasActiveDPS) && !"false".equals(hasActiveDPS)) {
            AppletSingleton.getInstance().setHasActiveDPS(Boolean.TRUE);
        } else {
            AppletSingleton.getInstance().setHasActiveDPS(Boolean.FALSE);
        }

        log.info("AppletSingleton.getInstance().getCopyFromTenderId = " + AppletSingleton.getInstance().getCopyFromTenderId());
        log.info("AppletSingleton.getInstance().getIsSpecificContract = " + AppletSingleton.getInstance().getIsSpecificContract());

        AppletSingleton.getInstance().setHostName(getCodeBase().getHost());
        AppletSingleton.getInstance().setProtocol(getCodeBase().getProtocol());

        // getPort returns -1 when the code base URL names no port, and an empty string is stored.
        // Port 8080 stores ":8080", ready to append to the host name.
        int port = getCodeBase().getPort();
        AppletSingleton.getInstance().setHostPort((port > -1) ? ":" + port : "");

        log.info("getCodeBase().getProtocol()" + getCodeBase().getProtocol());
        log.info("getCodeBase().getHost()" + getCodeBase().getHost());
        log.info("getCodeBase().getPort()" + getCodeBase().getPort());
        AppletSingleton.getInstance().setContextPath(defaultContextPath);


        AppletSingleton.getInstance().setDefaultLanguage(defaultLang);

        File tenderTemplate;
        // C4TAppletUtil gets the host, the port text, the protocol and the context path from
        // AppletSingleton. When isStatus reports no connection, the method only logs and returns
        // true.
        C4TAppletUtil appletUtil = new C4TAppletUtil(AppletSingleton.getInstance().getHostName(),
                AppletSingleton.getInstance().getHostPort(), AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());
        if (appletUtil.isStatus()) {
            log.info("succc connection");
            try {
                // sending information cftId, accountId and tenderId to servlet
                Object[] send = {AppletSingleton.getInstance().getCftId(),
                        AppletSingleton.getInstance().getUserId(),
                        AppletSingleton.getInstance().getTenderId(),
                        "",
                        AppletSingleton.getInstance().getCopyFromTenderId(),
                        AppletSingleton.getInstance().getIsSpecificContract()};
                // The values go as a positional Object array in this order: cftId, userId,
                // tenderId, an empty string, copyFromTenderId and the specific-contract flag. A
                // failed send is only logged, and the method still tries to read a response.
                appletUtil.sendDataToServlet(send);
            } catch (Exception e) {
                log.info("error in sending to servlet");
                e.printStackTrace();
            }

            try {
                // The tender file arrives in one of three ways. With no copy source and no
                // specific contract, a new tender (tenderId -1) comes as a file and an existing
                // one as a local path. A copy source or a specific contract always goes through
                // the zip response, so copyFromTenderId 42 with tenderId -1 still takes the zip
                // branch.
                if (AppletSingleton.getInstance().getCopyFromTenderId() == -1
                        && !AppletSingleton.getInstance().getIsSpecificContract()) {
                    if (AppletSingleton.getInstance().getTenderId() == -1) {
                        //receive template - #OPEN#
                        tenderTemplate = appletUtil.getResponseFromServletFile();
                        log.info(" tenderTemplateSize = " + tenderTemplate.length());
                    } else {
                        String filePathTenderTemplate = appletUtil.getResponseFromServletPath();
                        tenderTemplate = new File(filePathTenderTemplate);
                    }

                } else {
                    // receive template - #OPEN ZIP#
                    tenderTemplate = appletUtil.getResponseFromServletZip();
                }

                XStream xstream = C4TXStreamUtil.createXStream();

                /* Check for TS modify before read it */
                log.info("-- Check Modify TS: start");
                // JDOM parses the file only to decide whether it needs rewriting. The XStream read
                // further down parses the file a second time.
                SAXBuilder builder = createSAXBuilder();
                // The finally block closes the input stream even when parsing throws, so the file
                // is not left open before it may be overwritten.
                FileInputStream in = new FileInputStream(tenderTemplate.getAbsolutePath());
                Document doc;
                try {
                    doc = builder.build(in);
                } finally {
                    in.close();
                }
                // When precheck says so, modifyTS rewrites the document and the result is written
                // back over the same file, so the XStream read below sees the rewritten XML.
                // Otherwise the file stays as the servlet delivered it.
                boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
                if (mustUpgradeToV2) {
                    log.info("-- Check Modify TS: will modify");
                    doc = ModifyXML.modifyTS(doc, false);
                    log.info("-- Check Modify TS: will write file");
                    XMLOutputter outputter = new XMLOutputter();
                    FileOutputStream out = new FileOutputStream(tenderTemplate.getAbsolutePath());
                    try {
                        outputter.output(doc, out);
                    } finally {
                        out.close();
                    }
                }
                log.info("-- Check Modify TS: end");

                // setLotSubmissionInfo is called right after setBody, as in the open-file
                // listener, so it runs once the new body is in place.
                ApplicationSingleton.getInstance().setBody(C4TXStreamUtil.readFromFile(tenderTemplate.getAbsolutePath(), xstream));
                ApplicationSingleton.getInstance().setLotSubmissionInfo();

                // The current file must be set before the missing-files check, because realPath is
                // taken from it.
                FileUtils.setCurrentFile(tenderTemplate);

                // check for missing files
                String path = FileUtils.getCurrentFile().getAbsolutePath();
                // Dropping the last four characters removes a four-character extension such as
                // ".xml". "/tmp/tender.xml" becomes "/tmp/tender", the path handed to the
                // missing-files checks.
                String realPath = path.substring(0, path.length() - 4);

                if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {

                    // The formatted time is used only in the log line.
                    DateFormat dateFormat = new SimpleDateFormat(
                            "HH:mm:ss dd/MM/yyyy");
                    Calendar cal = Calendar.getInstance();
                    String currentTimeAndDate = dateFormat.format(cal.getTime());

                    log.info("C4TApplet.initConnection...FilesMissing prompt at "
                            + currentTimeAndDate);

                    int missingFileAnswer = 0;
                    Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                    // With custom options, JOptionPane returns the index of the button pressed:
                    // Yes is 0 (YES_OPTION), Cancel is 1, and closing the dialog gives -1. Only
                    // Yes keeps the loaded tender.
                    missingFileAnswer = javax.swing.JOptionPane.
                            showOptionDialog(getContentPane(),
                            C4TApplicationResources.getLabel("label.files.missing.remove"),
                            C4TApplicationResources.getLabel("label.files.missing"), javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE,
                            null,
                            options, options[0]);
                    log.info("user continues: " + (missingFileAnswer == JOptionPane.YES_OPTION ? "true" : "false"));
                    //If choose remove missing files for all envelopes
                    if (missingFileAnswer == JOptionPane.YES_OPTION) {
                        // After getMissingFiles with true, saveXML writes the body back so the
                        // file matches what will be shown. Declining replaces the body with an
                        // empty C4TBody.
                        FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                        FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), this, false);
                    } else {
                        //if cancel loading of tender
                        ApplicationSingleton.getInstance().setBody(new C4TBody());
                    }

                }
                // A tender fresh from the servlet counts as unsaved. PDF generation and opening
                // the folder then ask for a save first, and opening another file offers to save
                // this one.
                fileSaved = false;
                // The tree model is rebuilt from the body and a new tabbed pane is created. The
                // selected tab index picks which child of the root feeds the envelope and section
                // panels.
                C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                xmlTree.setModel(new DefaultTreeModel(root));
                tabbedPane = formHelper.createTabbedPane(this);
                C4TTreeNode child;
                child = (C4TTreeNode) root.getChildAt(tabbedPane.getSelectedIndex());
                // Progress is calculated only after the new tree model is installed, the same
                // order as in the open-file listener.
                TreeNodesUtil.calcProgress();

                TreePath pathForSelection = new TreePath(root.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);
                sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);
                JScrollPane scroll = new JScrollPane(sectionPane,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                dataPane.setVisible(true);

                JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                int tmpDiv = splitPane.getDividerLocation();
                splitPane.setRightComponent(dataPane);
                splitPane.setLeftComponent(scroll);
                splitPane.setDividerLocation(tmpDiv);

                getContentPane().validate();
                // Once the panels are in place, the toolbar warning about the maximum package size
                // is refreshed for the loaded body.
                formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
            } catch (Exception e) {
                // Any failure between receiving the file and building the panels ends here with
                // false, which triggers the caller's single retry. The not-found dialog is skipped
                // while firstLoad is true.
                log.info(" error in receiving");
                if (!AppletSingleton.getInstance().getFirstLoad()) {
                    JOptionPane.showMessageDialog(
                            this,
                            C4TApplicationResources.getLabel("label.message.tender.not.found"));
                }
                e.printStackTrace();
                return false;
            }
        } else {
            log.info("failed connection");
        }
        return true;
    }

    /**
     * The node marked visited is the tree's selected node, which need not be the node that was
     * expanded. Nothing happens when nothing is selected.
     */
    private void xmlTreeTreeExpanded(TreeExpansionEvent evt) {
        C4TTreeNode node;
        JTree tree = (JTree) evt.getSource();
        node = (C4TTreeNode) tree.getLastSelectedPathComponent();

        if (node != null) {
            node.setVisited();
        }
    }

    /**
     * Each listener captures its own language. After switching the resources it refreshes the
     * toolbar tooltips, rebuilds only the right panel for the selected node (the tab's child when
     * the root is selected), and updates the file chooser.
     */
    public ActionListener createLanguageActionListener(final String language) {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                Container cn;
                C4TTreeNode node;
                JSplitPane splitPane;
                int tmpDiv;

                // change label texts to selected language
                C4TApplicationResources.changeLanguage(language);

                formHelper.intializeToolbarToolTips(); //to work with language controls

                node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                if (node.isRoot()) {
                    node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                }
                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                dataPane.setVisible(true);

                cn = getContentPane();
                cn.getComponent(1);

                splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);
                cn.validate();
                formHelper.updateJFileChoserLookAndFeel(fileChooser);
            }
        };
    }

    public ActionListener createPDFGenerationActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                log.info("Generates pdf");

                // PDF generation is offered only for a saved tender. A CFTCHANGE event or a load
                // from the servlet clears fileSaved.
                if (!fileSaved) {
                    JOptionPane.showMessageDialog(C4TApplet.this, C4TApplicationResources.getLabel("label.message.save.first"));
                } else {

                    // The wait message appears only when the property reads "true" in any letter
                    // case. A missing property defaults to "false".
                    String sShowWarn = C4TApplicationResources.PACK_PROPS.getProperty("show.warning.while.creating.pdf.report", "false");

                    if (Boolean.valueOf(sShowWarn)) {
                        JOptionPane.showMessageDialog(C4TApplet.this, C4TApplicationResources.getLabel("label.message.wait.pdf.creation"));
                    }

                    try {
                        // Any exception from getJasperTemplate becomes one generic error dialog.
                        // The exception itself is neither logged nor shown.
                        JasperUtil.getJasperTemplate();
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.error.generating.tender.review"),
                                C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        };
    }

    /**
     * The current file's path is captured before saveXML runs with true and is passed to
     * saveAsFromApplet afterwards. It must be read first, because the save can change the current
     * file.
     */
    public ActionListener createSaveAsActionListener() {
        return new ActionListener() {

            C4TTreeNode node;

            public void actionPerformed(ActionEvent evt) {

                String filePathOld = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();

                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, true);
                if (save) {
                    node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();

                    // A selected root is replaced by the child for the current tab, so the section
                    // factory always gets a child node here.
                    if (node.isRoot()) {
                        node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                    }

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                    dataPane.setVisible(true);

                    Container cn = getContentPane();
                    cn.getComponent(1);

                    JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                    int tmpDiv = splitPane.getDividerLocation();

                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);
                    cn.validate();

                    // The server is told about the save only after the local panel is refreshed.
                    // The FINSAVE event that follows reloads the draft list on the page.
                    AppletCommunicationUtil.saveAsFromApplet(C4TApplet.this, filePathOld);
                    SectionStatisticsEventsProducer.getInstance().
                            fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        };
    }

    /**
     * The event source is cast to JButton, so this listener must be attached to a button. The
     * button is disabled at once and re-enabled on every way out, including the two early returns.
     * Because savePackUpload only starts a background worker, the button is usable again while the
     * upload may still be running.
     */
    public ActionListener createSavePackUploadActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                JButton srcButton = (JButton) evt.getSource();
                srcButton.setEnabled(false);

                // The first message carries the check result. "true" or "false" means the check
                // went through. "no session" and any other text are shown as errors, and nothing
                // is uploaded.
                List<String> messages = AppletCommunicationUtil.checkTenderExists(C4TApplet.this);

                if ("true".equals(messages.get(0)) || "false".equals(messages.get(0))) {
                    log.info("multiple tenders " + ApplicationSingleton.getInstance().getBody().getMany_for_one().toString());
                    log.info("isTenderUploaded " + AppletSingleton.getInstance().isTenderUploaded());

                    // When many_for_one is "false", a tender is already uploaded and the procedure
                    // is not "cft.procedure.type.dps", the upload needs an explicit Yes. No
                    // options array is passed, so the dialog shows the standard Yes and No
                    // buttons.
                    if (ApplicationSingleton.getInstance().getBody().getMany_for_one().
                            toString().equals("false")
                            && AppletSingleton.getInstance().isTenderUploaded()
                            && !AppletSingleton.getInstance().getCftProcedure().equals("cft.procedure.type.dps")) {
                        int option = JOptionPane.showOptionDialog(C4TApplet.this,
                                C4TApplicationResources.getLabel("message.overwrite.existing.tender"), "Overwrite dialog",
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                null, null, "yes");
                        if (option == JOptionPane.YES_OPTION) {
                            savePackUpload();
                        }
                    } else if (AppletSingleton.getInstance().getCftProcedure().equals("cft.procedure.type.dps")) {
                        // For the DPS procedure the edited-proof flag is set to true before any
                        // prompt. The second message, if there is one, decides which prompt
                        // appears.
                        AppletSingleton.getInstance().setEditedProofDoc(Boolean.TRUE);
                        if (messages.size() > 1) {
                            if ("true".equalsIgnoreCase(messages.get(1))) {
                                // display upload warning
                                String msg = C4TApplicationResources.getLabel("prompt.dps.already.qualified");
                                if (ApplicationSingleton.getInstance().getBody().getLots() != null
                                        && ApplicationSingleton.getInstance().getBody().getLots().size() > 0) {
                                    // exclude elements 0, 1, last
                                    String lotNames = "";
                                    // The lot names are the messages from index 2 up to, but not
                                    // including, the last one. For ["true","true","Lot A","Lot
                                    // B","end"] the text is "Lot A, Lot B". The lot prompt
                                    // replaces the general one only when the body has at least one
                                    // lot.
                                    for (int i = 2; i < messages.size() - 1; i++) {
                                        if (i != 2) {
                                            lotNames += ", ";
                                        }
                                        lotNames += messages.get(i);
                                    }
                                    msg = C4TApplicationResources.getLabel("prompt.dps.lots.already.qualified", new String[]{lotNames});
                                }

                                Object[] options = {C4TApplicationResources.getLabel("label.ok"), C4TApplicationResources.getLabel("label.cancel")};
                                int option = JOptionPane.showOptionDialog(C4TApplet.this,
                                        msg, C4TApplicationResources.getLabel("prompt.dps.already.qualified.title"),
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                        null, options, options[0]);
                                // Only OK continues. Cancel or closing the dialog re-enables the
                                // button and stops the upload.
                                if (option != JOptionPane.YES_OPTION) {
                                    srcButton.setEnabled(true);
                                    return;
                                }
                            } else if ("evalInProgress".equalsIgnoreCase(messages.get(1))) {
                                //display DPS evaluation phase in progress
                                JOptionPane.showMessageDialog(C4TApplet.this,
                                        C4TApplicationResources.getLabel("prompt.dps.qualified.approval"),
                                        C4TApplicationResources.getLabel("prompt.dps.qualified.approval.title"),
                                        JOptionPane.INFORMATION_MESSAGE);
                                // An evaluation in progress blocks the upload entirely, after an
                                // information dialog.
                                srcButton.setEnabled(true);
                                return;
                            }
                        }
                        // Any other second message, or no second message, uploads without a
                        // prompt.
                        savePackUpload();
                    } else {
                        savePackUpload();
                    }
                } else {
                    //display error message
                    if ("no session".equals(messages.get(0))) {
                        JOptionPane.showMessageDialog(C4TApplet.this, C4TApplicationResources.getLabel("prompt.no.session"), "errorMessage", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(C4TApplet.this, messages.get(0), "errorMessage", JOptionPane.INFORMATION_MESSAGE);
                    }

                }

                srcButton.setEnabled(true);
            }
        };
    }

    /**
     * The audit call is made before the worker starts, so it happens even if the worker later
     * fails. execute runs the SubmittingWorker off the event thread with the progress glass pane
     * and this applet, and this method returns at once.
     */
    private void savePackUpload() {
        AppletCommunicationUtil.auditSubmitStart();
        SubmittingWorker worker = new SubmittingWorker((ProgressGlassPane) getGlassPane(), C4TApplet.this);
        worker.execute();
    }

    /**
     * Uploads the tender and refreshes the submitted tender listing at the tender page
     *
     */
    public void uploadRefreshTP() {

        // getWindow fails when the applet is not inside a browser page. The exception is ignored,
        // window stays null, and only the page refresh at the end is skipped.
        JSObject window = null;

        try {
            window = JSObject.getWindow(this);
        } catch (Exception e) {
        }

        // The first element of the returned list decides the outcome. "errorMessage" puts the
        // error text at index 1. Otherwise elements from index 2 on fill the success message, and
        // the twoPhase text reads indices 2 to 5.
        List<String> messages = AppletCommunicationUtil.uploadFromApplet(this, glassPane);

        log.info(messages.toString());

        // twoPhase is read from getOffset24 on the current body. Its value chooses between the
        // long multi-part message and the short one.
        C4TBooleanTrueFalse twoPhase = ApplicationSingleton.getInstance().getBody().getOffset24();

        if (messages.get(0).equals("errorMessage")) {
            JOptionPane.showMessageDialog(this, messages.get(1), "errorMessage", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The twoPhase message also shows the current file name without its last four
            // characters and the folder that holds it.
            if (twoPhase.getValue()) {
                log.info(messages.get(3));
                log.info("");
                JOptionPane.showMessageDialog(
                        this,
                        C4TApplicationResources.getLabel("message.success.two.phase.1")
                        + messages.get(2)
                        + C4TApplicationResources.getLabel("message.success.two.phase.2")
                        + FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4)
                        + C4TApplicationResources.getLabel("message.success.two.phase.3")
                        + FileUtils.getCurrentFile().getParent()
                        + C4TApplicationResources.getLabel("message.success.two.phase.4")
                        + messages.get(3)
                        + C4TApplicationResources.getLabel("message.success.two.phase.5")
                        + messages.get(4)
                        + C4TApplicationResources.getLabel("message.success.two.phase.6")
                        + messages.get(5)
                        + ".",
                        C4TApplicationResources.getLabel("message.success"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The green background can only be set through the global UIManager defaults. The
                // old values are saved first and put back as soon as the modal dialog closes.
                Object optionPaneBackground = UIManager.get("OptionPane.background");
                Object panelBackground = UIManager.get("Panel.background");
                UIManager.put("OptionPane.background", new Color(46, 139, 87));
                UIManager.put("Panel.background", new Color(46, 139, 87));

                JOptionPane.showMessageDialog(
                        this,
                        C4TApplicationResources.getLabel("message.success.one.phase.1")
                        + messages.get(2)
                        + C4TApplicationResources.getLabel("message.success.one.phase.2"),
                        C4TApplicationResources.getLabel("message.success"),
                        JOptionPane.INFORMATION_MESSAGE, ImageC4TUtils.getImageIconPanel(5));

                UIManager.put("OptionPane.background", optionPaneBackground);
                UIManager.put("Panel.background", panelBackground);
            }

            // When the first element is "submTenderId", the id at index 1 is stored and the tender
            // is marked uploaded.
            if (messages.get(0).equals("submTenderId")) {
                AppletSingleton.getInstance().setSubmTenderId(Long.parseLong(messages.get(1)));
                AppletSingleton.getInstance().setTenderUploaded(true);
            }
        }

        //in case of success or error set the submTenderId
        for (int i = 0; i < messages.size(); i++) {
            // The loop finds the marker at any position, even after an error, and takes the next
            // element as the id. For ["errorMessage","text","submTenderId","77"] it stores 77 and
            // marks the tender uploaded.
            if (messages.get(i).equals("submTenderId")) {
                AppletSingleton.getInstance().setSubmTenderId(Long.parseLong(messages.get(i + 1)));
                AppletSingleton.getInstance().setTenderUploaded(true);
                break;
            }
        }

        // The submitted-tender list on the page is reloaded through JavaScript only when getWindow
        // succeeded above.
        if (window != null)
        {
            window.eval("ajaxListSubmittedTenders()");
        }
    }

    public ActionListener createPackActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                C4TTreeNode root;

                C4TXStreamUtil.createXStream();
                FileUtils.getCurrentFile();

                // Packing starts by saving the tender to its file. When saveXML reports failure,
                // nothing else happens.
                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);
                if (save) {
                    // check for missing files
                    String path = FileUtils.getCurrentFile().getAbsolutePath();
                    String realPath = path.substring(0, path.length() - 4);
                    JPanel sections;
                    C4TTreeNode node;

                    // Missing files offer Yes or No, and anything but Yes stops packing. With Yes
                    // the trimmed body is saved, and the tree, the tabs and the right panel are
                    // rebuilt from it.
                    if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {

                        DateFormat dateFormat = new SimpleDateFormat(
                                "HH:mm:ss dd/MM/yyyy");
                        Calendar cal = Calendar.getInstance();
                        String currentTimeAndDate = dateFormat.format(cal.getTime());

                        log.info("C4TApplet.createPackActionListener...FilesMissing prompt at "
                                + currentTimeAndDate);

                        Object[] missingFileOptions = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
                        int missingFileAnswer = 0;
                        missingFileAnswer = javax.swing.JOptionPane.
                                showOptionDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.files.missing.remove"),
                                C4TApplicationResources.getLabel("label.files.missing"), JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE,
                                null,
                                missingFileOptions, missingFileOptions[0]);
                        log.info("user continues: " + (missingFileAnswer == JOptionPane.YES_OPTION ? "true" : "false"));
                        //If choose remove missing files for all envelopes
                        if (missingFileAnswer == JOptionPane.YES_OPTION) {
                            FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                            FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);

                            root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                            xmlTree.setModel(new DefaultTreeModel(root));

                            tabbedPane = formHelper.createTabbedPane(C4TApplet.this);

                            node = root;
                            if (node.isRoot()) {
                                node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                            }
                            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                            dataPane.setVisible(true);

                            // refresh split panel
                            Container cn = getContentPane();
                            cn.getComponent(1);

                            JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                            int tmpDiv = splitPane.getDividerLocation();
                            splitPane.setRightComponent(dataPane);
                            splitPane.setDividerLocation(tmpDiv);
                            cn.validate();
                        } else {
                            return;
                        }
                    } else {
                        // Even without missing files the tree is rebuilt from the saved body, so
                        // validation below checks the same body that FileUtils.pack receives.
                        root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                        xmlTree.setModel(new DefaultTreeModel(root));
                    }

                    // validation
                    boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());
                    // answer starts at 0, which equals YES_OPTION, so a tender that passes both
                    // checks goes straight to packing without a prompt. Failing either isValid on
                    // the root or checkLotSubmissionInfo makes the tender incomplete.
                    int answer = 0;

                    // if the tender is incomplete, ask the user whether to continue
                    if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo() || !validFlag) {

                        sections = sectionPane;
                        node = (C4TTreeNode) xmlTree.getModel().getRoot();
                        TreePath pathForSelection = new TreePath(node.getPath());
                        xmlTree.setSelectionPath(pathForSelection);
                        xmlTree.scrollPathToVisible(pathForSelection);
                        // Update Split Pane view
                        if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
                            // Inside this block, passing the lot check means the field validation
                            // failed, so the body panel is shown. Otherwise the root section
                            // component is shown.
                            dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
                        } else {
                            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                        }
                        dataPane.setVisible(true);

                        // If the section pane is the same no need to update it
                        sectionPane = sections;
                        JScrollPane scroll = new JScrollPane(sectionPane,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                        // refresh split panel
                        Container cn = getContentPane();
                        cn.getComponent(1);

                        JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                        int tmpDiv = splitPane.getDividerLocation();
                        splitPane.setRightComponent(dataPane);
                        splitPane.setLeftComponent(sectionPane);
                        splitPane.setDividerLocation(tmpDiv);
                        cn.validate();

                        // When INVALID_TENDER_PACK_ENABLED is false, an incomplete tender cannot
                        // be packed at all. When it is true, the user may continue anyway, and
                        // only Yes packs.
                        if (!(C4TApplicationResources.INVALID_TENDER_PACK_ENABLED)) {
                            JOptionPane.showMessageDialog(C4TApplet.this.getContentPane(),
                                    C4TApplicationResources.getLabel("label.tender.pack.invalid.error"),
                                    C4TApplicationResources.getLabel("label.tender.not.complete"),
                                    JOptionPane.ERROR_MESSAGE, null);
                            return;
                        } else {
                            DateFormat dateFormat = new SimpleDateFormat(
                                    "HH:mm:ss dd/MM/yyyy");
                            Calendar cal = Calendar.getInstance();
                            String currentTimeAndDate = dateFormat.format(cal.getTime());

                            log.info("C4TApplet.createPackActionListener...invalidTP prompt at "
                                    + currentTimeAndDate);

                            Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                            answer = javax.swing.JOptionPane.
                                    showOptionDialog(getContentPane(),
                                    C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
                                    C4TApplicationResources.getLabel("label.tender.not.complete"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                                    options, options[0]);
                                log.info("user continues: " + ((answer == JOptionPane.YES_OPTION) ? "true" : "false"));
                        }
                    }

                    if (answer == javax.swing.JOptionPane.YES_OPTION) {
                        //Create the package, using the currently open file
                        C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), C4TApplet.this);

                        // On success the message depends on whether all fields were valid. Any
                        // other result code is turned into text by getErrorMsg.
                        if (res == C4TExceptionCode.C4TNoError) {
                            if (validFlag) {
                                JOptionPane.showMessageDialog(C4TApplet.this.getContentPane(),
                                        C4TApplicationResources.getLabel("label.packing.successful.more.details"),
                                        C4TApplicationResources.getLabel("label.packing.succesful"),
                                        JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(C4TApplet.this.getContentPane(),
                                        C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"),
                                        C4TApplicationResources.getLabel("label.packing.succesful"),
                                        JOptionPane.INFORMATION_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(C4TApplet.this.getContentPane(),
                                    getErrorMsg(res),
                                    "ERROR packing", JOptionPane.ERROR_MESSAGE);
                        }
                        // The temporary directory is removed after every pack attempt that got
                        // past the prompt, whether packing succeeded or not.
                        FileUtils.deleteTempDir();
                    }
                }
            }
        };
    }

    /**
     * Maps a pack result code to a localized message. For C4TPackageSize the limit shown is the
     * body's own tender package maximum when it is non-empty, otherwise the
     * max.allowed.tender.package.size property; a body value of "" falls back to the property.
     * Codes without a case get the generic label.
     */
    public String getErrorMsg(C4TExceptionCode errorCode) {
        switch (errorCode) {
            case C4TXMLParsing:
                return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
            case C4TEncrypting:
                return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
            case C4TFileIO:
                return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
            case C4TPackageSize:
                String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
                C4TBody body = ApplicationSingleton.getInstance().getBody();
                if (body.getTenderPackageMaxSize() != null && !"".equals(body.getTenderPackageMaxSize())) {
                    size = body.getTenderPackageMaxSize();
                }
                return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[]{size});
            case C4TUnknown:
                return C4TApplicationResources.getLabel("c4t.exception.error.unknown");
            case C4TNoError:
                return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
        }
        return C4TApplicationResources.getLabel("c4t.exception.error");
    }

    /**
     * Shows the same root view as an incomplete pack, without saving or packing. The body panel
     * appears when the lot information passes checkLotSubmissionInfo, and the root section
     * component otherwise. The left side gets the current sectionPane back.
     */
    public ActionListener createValidateActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                C4TTreeNode node;
                JPanel sections;
                sections = sectionPane;
                node = (C4TTreeNode) xmlTree.getModel().getRoot();
                TreePath pathForSelection = new TreePath(node.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);
                // Update Split Pane view
                if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
                    dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
                } else {
                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                }

                // If the section pane is the same no need to update it
                sectionPane = sections;
                JScrollPane scroll = new JScrollPane(sectionPane,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                dataPane.setVisible(true);

                // refresh split panel
                Container cn = getContentPane();
                cn.getComponent(1);

                JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                int tmpDiv = splitPane.getDividerLocation();
                splitPane.setRightComponent(dataPane);
                splitPane.setLeftComponent(sectionPane);
                splitPane.setDividerLocation(tmpDiv);
                cn.validate();
            }
        };
    }

    /**
     * Saves through saveXML with false. On success it rebuilds the right panel, notifies the
     * server with saveFromApplet and fires FINSAVE so the page reloads its draft list.
     */
    public ActionListener createSaveFileActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);
                if (save) {
                    C4TTreeNode node;

                    // Unlike the save-as and language listeners, this one falls back to the root
                    // when nothing is selected.
                    node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                    if (node == null) {
                        node = (C4TTreeNode) xmlTree.getModel().getRoot();
                    }

                    if (node.isRoot()) {
                        node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                    }

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                    dataPane.setVisible(true);

                    // refresh split panel
                    Container cn = getContentPane();
                    cn.getComponent(1);

                    JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                    int tmpDiv = splitPane.getDividerLocation();
                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);
                    cn.validate();

                    AppletCommunicationUtil.saveFromApplet(C4TApplet.this);
                    SectionStatisticsEventsProducer.getInstance().
                            fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        };
    }

    /*
     * Refreshes the draft tender listing at the tender page
     *
     */
    private void ajaxRefreshJS() {
        // Called from the FINSAVE branch of the section event listener. Outside a browser page,
        // getWindow or eval fails and the exception is ignored.
        try {
            JSObject window = JSObject.getWindow(this);
            window.eval("ajaxListDraftTenders()");
        } catch (Exception e) {
        }
    }

    public ActionListener createOpenTenderFolderActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                // Browsing the folder follows the same rule as PDF generation: the tender must be
                // saved first.
                if (!fileSaved) {
                    JOptionPane.showMessageDialog(C4TApplet.this, C4TApplicationResources.getLabel("label.message.save.first"));
                    return;
                }

                // A null current file is skipped without a message. An IOException from explore is
                // printed and shown in an error dialog.
                if (FileUtils.getCurrentFile() != null) {
                    try {
                        FileUtils.explore(FileUtils.getCurrentFile().getParent());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(getContentPane(), ex.getLocalizedMessage(),
                                C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
    }

    public ActionListener createOpenFileActionListener() {

        return new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                int returnVal;
                boolean saved;
                XStream xstream;
                boolean validC4TFile;
                C4TTreeNode root;
                C4TTreeNode child;
                TreePath pathForSelection;
                JSplitPane splitPane;
                int tmpDiv;

                // Each use creates a new chooser and stores it in fileChooser, replacing the
                // instance the field was created with.
                fileChooser = JFileChooserUtils.createJFileChooser();

                // Without a current file the chooser starts in the working directory. JFileChooser
                // treats a file passed as the current directory by using its parent, so the
                // chooser opens beside the current tender.
                if (FileUtils.getCurrentFile() == null) {
                    fileChooser.setCurrentDirectory(new File("."));
                } else {
                    fileChooser.setCurrentDirectory(FileUtils.getCurrentFile().getAbsoluteFile());
                }

                Frame frameDialog = findParentFrame();
                // The approve button is labelled from resources. The parent frame may be null,
                // which JFileChooser accepts.
                returnVal = fileChooser.showDialog(frameDialog, C4TApplicationResources.getLabel("label.open.new"));


                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    int option = checkBeforeOpen();
                    // The three options map to 0 yes, 1 no and 2 cancel. checkBeforeOpen returns
                    // -1 when the file is already saved, and the code then goes on without saving;
                    // closing the dialog counts as Cancel.
                    if (option == JOptionPane.CANCEL_OPTION)
                    {
                        return;
                    } else if (option == JOptionPane.YES_OPTION) {
                        // Yes saves the open tender first, and a failed save cancels the open. No
                        // continues without saving.
                        saved = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);
                        if (!saved) {
                            return;
                        }
                    }

                    //Deletes the temp directory.
                    FileUtils.deleteTempDir();

                    File file = fileChooser.getSelectedFile();

                    // The envelopes list starts empty for the new tender.
                    envelopes = new ArrayList<JTreeC4TCompopnent>();

                    xstream = C4TXStreamUtil.createXStream();

                    C4TBody body = new C4TBody();
                    validC4TFile = true;
                    String path = file.getAbsolutePath();

                    // The same four-character trim as elsewhere: "/t/bid.xml" gives "/t/bid". If
                    // that folder does not exist, the files are looked up in "/t" instead.
                    String realPath = path.substring(0, path.length() - 4);
                    File rp = new File(realPath);

                    //If temp_ directory doesn't exists for the selected tender, use the parent directory
                    // to extract the tender envelopes files (case when it is not a tp service tender)
                    if (!rp.exists()) {
                        realPath = file.getParent();
                    }

                    // The extension test compares the last three characters without regard to
                    // case. "bid.XML" passes and "bid.zip" does not.
                    String fileExtension = path.substring(path.length() - 3, path.length());


                    // validate as c4t file
                    validC4TFile = new String("xml").equalsIgnoreCase(fileExtension);
                    if (validC4TFile) {
                        // Parsing, the optional rewrite and the XStream read share one try. An
                        // exception in any of them marks the file invalid, and the current tender
                        // stays loaded.
                        try {
                            /* Check for TS modify before read it */
                            log.info("-- Check Modify TS: start");
                            SAXBuilder builder = createSAXBuilder();
                            FileInputStream in = new FileInputStream(file.getAbsolutePath());
                            Document doc;
                            try {
                                doc = builder.build(in);
                            } finally {
                                in.close();
                            }
                            boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
                            if (mustUpgradeToV2) {
                                log.info("-- Check Modify TS: will modify");
                                doc = ModifyXML.modifyTS(doc, false);
                                log.info("-- Check Modify TS: will write file");
                                XMLOutputter outputter = new XMLOutputter();
                                FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputter.output(doc, out);
                                } finally {
                                    out.close();
                                }
                            }
                            log.info("-- Check Modify TS: end");

                            body = C4TXStreamUtil.readFromFile(file.getAbsolutePath(), xstream);
                        } catch (Exception e) {
                            validC4TFile = false;
                        }
                    }

                    // For a file that is not a readable tender, the user may create a digital
                    // print. generateHashFile gets the chosen file plus the cftid and round of the
                    // body that is currently open. Either way the open stops here.
                    if (validC4TFile == false) {
                        int wrongFileAnswer = 0;
                        Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
                        wrongFileAnswer = javax.swing.JOptionPane.
                                showOptionDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.generate.digital.print"),
                                C4TApplicationResources.getLabel("label.wrong.file.format"), JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE,
                                null,
                                options, options[0]);
                        if (wrongFileAnswer == JOptionPane.YES_OPTION) {
                            try {
                                Integer cftIdTemp = ApplicationSingleton.getInstance().getBody().getCftid();
                                Integer cycleIdTemp = ApplicationSingleton.getInstance().getBody().getRound();
                                String dpFileName = FileUtils.generateHashFile(file, cftIdTemp, cycleIdTemp);
                                JOptionPane.showMessageDialog(getContentPane(),
                                        C4TApplicationResources.getLabel("label.digital.print.generated.in.file") + ": " + dpFileName,
                                        C4TApplicationResources.getLabel("label.digital.print.successfully.generated"), JOptionPane.INFORMATION_MESSAGE);
                            } catch (C4TException e) {
                                JOptionPane.showMessageDialog(getContentPane(),
                                        "Digital Print generation failed",
                                        "Digital Print generation failed", JOptionPane.ERROR_MESSAGE);
                            }

                        }
                        return;
                    }
                    // The current body and file are kept so that refusing to remove missing files
                    // can restore both exactly.
                    C4TBody previousBody = ApplicationSingleton.getInstance().getBody();
                    File previousFile = FileUtils.getCurrentFile();
                    ApplicationSingleton.getInstance().setBody(body);
                    // setLotSubmissionInfo follows setBody here and again on the restore path
                    // below.
                    ApplicationSingleton.getInstance().setLotSubmissionInfo();

                    FileUtils.setCurrentFile(file);

                    //check for missing files
                    if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {

                        DateFormat dateFormat = new SimpleDateFormat(
                                "HH:mm:ss dd/MM/yyyy");
                        Calendar cal = Calendar.getInstance();
                        String currentTimeAndDate = dateFormat.format(cal.getTime());

                        log.info("C4TApplet.createOpenFileActionListener...FilesMissing prompt at "
                                + currentTimeAndDate);

                        int missingFileAnswer = 0;
                        Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                        missingFileAnswer = javax.swing.JOptionPane.
                                showOptionDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.files.missing.remove"),
                                C4TApplicationResources.getLabel("label.files.missing"), JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE,
                                null,
                                options, options[0]);
                        log.info("user continues: " + (missingFileAnswer == JOptionPane.YES_OPTION ? "true" : "false"));
                        //If choose remove missing files for all envelopes
                        if (missingFileAnswer == JOptionPane.YES_OPTION) {
                            FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                            FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TApplet.this, false);
                        } else {
                            ApplicationSingleton.getInstance().setBody(previousBody);
                            ApplicationSingleton.getInstance().setLotSubmissionInfo();
                            FileUtils.setCurrentFile(previousFile);
                            return;
                        }
                    }

                    // Unlike a tender loaded from the servlet, a file opened from disk counts as
                    // saved.
                    fileSaved = true;

                    root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                    xmlTree.setModel(new DefaultTreeModel(root));

                    // The tree, tabs and panels are rebuilt from the new body in the same order as
                    // in initConnection: tree model, tabbed pane, progress, root selection, then
                    // the factories.
                    tabbedPane = formHelper.createTabbedPane(C4TApplet.this);
                    child = (C4TTreeNode) root.getChildAt(tabbedPane.getSelectedIndex());
                    TreeNodesUtil.calcProgress();
                    pathForSelection = new TreePath(root.getPath());
                    xmlTree.setSelectionPath(pathForSelection);
                    xmlTree.scrollPathToVisible(pathForSelection);
                    sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);
                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                    dataPane.setVisible(true);

                    // Clearing the selection keeps the opened file from being preselected in this
                    // chooser.
                    fileChooser.setSelectedFile(null);
                    fileOpen = true;

                    // refresh split panel
                    Container cn = getContentPane();
                    cn.getComponent(1);
                    splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                    tmpDiv = splitPane.getDividerLocation();
                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);

                    cn.validate();

                    FileUtils.setCurrentFile(file);

                    // Menu items and toolbar buttons are enabled only after a successful open. The
                    // package size warning is refreshed for the new body.
                    formHelper.enableMenuItemsAfterOpen();

                    formHelper.enableButtonsAfterOpen();
                    formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
                }
            }
        };
    }

    public ActionListener createHelpActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                formHelper.helpAction();
            }
        };
    }

    public ActionListener createInformationActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                informationAction();
            }
        };
    }

    public ActionListener createConfigurationActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
            }
        };
    }

    /**
     * Only expansion is handled. It marks the selected node visited through xmlTreeTreeExpanded.
     */
    public TreeExpansionListener createTreeExpansionListener() {
        return new TreeExpansionListener() {

            public void treeCollapsed(TreeExpansionEvent arg0) {
            }

            public void treeExpanded(TreeExpansionEvent evt) {
                xmlTreeTreeExpanded(evt);
            }
        };
    }

    public TreeSelectionListener createTreeSelectionListener() {
        return new TreeSelectionListener() {

            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                // The panes are passed by value, so the helper cannot reassign this applet's
                // fields. It can only change the components those fields point to at the time of
                // the call.
                formHelper.xmlTreeValueChanged(evt, xmlTree, textArea, dataPane, sectionPane, tabbedPane);
            }
        };
    }

    /**
     * Neither callback throws ExpandVetoException, so every expansion and collapse goes ahead.
     */
    public TreeWillExpandListener createTreeWillExpandListener() {
        return new TreeWillExpandListener() {

            public void treeWillCollapse(TreeExpansionEvent arg0)
                    throws ExpandVetoException {
            }

            public void treeWillExpand(TreeExpansionEvent arg0)
                    throws ExpandVetoException {
            }
        };
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="PUBLIC METHODS">
    public void save() {
        // Unlike the save listener, this method writes through saveTempXML and does not call
        // saveFromApplet. Like that listener, it rebuilds the right panel and fires FINSAVE on
        // success.
        String filePathOld = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();

        Boolean save = FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());
        if (save) {
            C4TTreeNode node;
            Container cn;
            JSplitPane splitPane;
            int tmpDiv;

            node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();

            // The selection is read without a null check, so the tree must have a selected node
            // when save() is called.
            if (node.isRoot()) {
                node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
            }

            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
            dataPane.setVisible(true);

            cn = getContentPane();
            cn.getComponent(1);

            splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
            tmpDiv = splitPane.getDividerLocation();

            splitPane.setRightComponent(dataPane);
            splitPane.setDividerLocation(tmpDiv);

            cn.validate();

            SectionStatisticsEventsProducer.getInstance().
                    fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
        }
    }

    /**
     * Packs without the save dialog, for callers that need a result. It returns false when packing
     * fails, an incomplete tender is not confirmed or the user declines to remove missing files.
     * Success messages go to the applet log instead of dialogs.
     */
    public boolean pack() {
        // retVal stays true unless packing reports an error or the user declines.
        boolean retVal = true;

        C4TXStreamUtil.createXStream();
        FileUtils.getCurrentFile();

        String path = FileUtils.getCurrentFile().getAbsolutePath();
        String realPath = path.substring(0, path.length() - 4);
        // The missing-files prompt uses different texts from the pack button, and No or closing
        // returns false at once. Yes trims the body, writes it with saveTempXML and rebuilds the
        // right panel for the selected node.
        if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {

            DateFormat dateFormat = new SimpleDateFormat(
                    "HH:mm:ss dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String currentTimeAndDate = dateFormat.format(cal.getTime());

            log.info("C4TApplet.pack...FilesMissing prompt at "
                    + currentTimeAndDate);

            Object[] missingFileOptions = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
            int missingFileAnswer = 0;
            missingFileAnswer = javax.swing.JOptionPane.
                    showOptionDialog(getContentPane(),
                    C4TApplicationResources.getLabel("label.files.missing.continue"),
                    C4TApplicationResources.getLabel("label.files.missing.file.system"), JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE,
                    null,
                    missingFileOptions, missingFileOptions[0]);
            log.info("user continues: " + (missingFileAnswer == JOptionPane.YES_OPTION ? "true" : "false"));
            //If choose remove missing files for all envelopes
            if (missingFileAnswer == JOptionPane.YES_OPTION) {
                FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());

                Container cn;
                JSplitPane splitPane;
                int tmpDiv;
                C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                if (node.isRoot()) {
                    node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                }

                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                dataPane.setVisible(true);

                cn = getContentPane();
                cn.getComponent(1);

                splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
                tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);

                cn.validate();


            } else {
                return false;
            }
        }

        // validation
        boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());

        // As in the pack button, answer starts at YES_OPTION, so a complete tender is packed
        // without a prompt.
        int answer = 0;
        // if the tender is incomplete, ask the user whether to continue
        if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo() || !validFlag) {

            // Unlike the pack button, this path does not check INVALID_TENDER_PACK_ENABLED. An
            // incomplete tender always gets the continue-anyway prompt.
            JPanel sections;
            C4TTreeNode node;
            sections = sectionPane;
            node = (C4TTreeNode) xmlTree.getModel().getRoot();
            TreePath pathForSelection = new TreePath(node.getPath());
            xmlTree.setSelectionPath(pathForSelection);
            xmlTree.scrollPathToVisible(pathForSelection);
            // Update Split Pane view
            if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
                dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
            } else {
                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
            }
            dataPane.setVisible(true);

            // If the section pane is the same no need to update it
            sectionPane = sections;
            JScrollPane scroll = new JScrollPane(sectionPane,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // refresh split panel
            Container cn = getContentPane();
            cn.getComponent(1);

            JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
            int tmpDiv = splitPane.getDividerLocation();
            splitPane.setRightComponent(dataPane);
            splitPane.setLeftComponent(sectionPane);
            splitPane.setDividerLocation(tmpDiv);

            cn.validate();

            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String currentTimeAndDate = dateFormat.format(cal.getTime());

            log.info("C4TApplet.pack...invalidTP prompt at " + currentTimeAndDate);

            Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
            answer = javax.swing.JOptionPane.
                    showOptionDialog(getContentPane(),
                    C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
                    C4TApplicationResources.getLabel("label.tender.not.complete"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                    options, options[0]);
            log.info("user continues: " + (answer == JOptionPane.YES_OPTION ? "true" : "false"));
        }
        if (answer == javax.swing.JOptionPane.YES_OPTION) {
            //Create the package, using the currently open file
            C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), C4TApplet.this);

            // On success the message is appended to the applet log instead of a dialog, each entry
            // prefixed with "@@@@". An empty log becomes "@@@@" followed by the label text. A pack
            // error still shows a dialog and returns false.
            if (res == C4TExceptionCode.C4TNoError) {
                if (validFlag) {
                    String tempLog = AppletSingleton.getInstance().getLogApplet();
                    AppletSingleton.getInstance().setLogApplet(tempLog + "@@@@" + C4TApplicationResources.getLabel("label.packing.successful.more.details"));
                } else {
                    String tempLog = AppletSingleton.getInstance().getLogApplet();
                    AppletSingleton.getInstance().setLogApplet(tempLog + "@@@@" + C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"));
                }

            } else {
                JOptionPane.showMessageDialog(C4TApplet.this.getContentPane(),
                        getErrorMsg(res),
                        "ERROR packing", JOptionPane.ERROR_MESSAGE);

                retVal = false;
            }
            // The temporary directory is removed whether or not packing succeeded.
            FileUtils.deleteTempDir();
        } else { // if the tender is not valid
            // Declining to pack an incomplete tender also returns false.
            retVal = false;
        }

        return retVal;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="PRIVATE METHODS">
    /*
     * Displays a dialog about the application.
     */
    private void informationAction() {
        // The About dialog is parented to the nearest Frame, which may be null.
        Frame frameDialog = findParentFrame();
        AboutHelper aboutDialog = new AboutHelper();
        aboutDialog.createAboutdialog(frameDialog);
    }

    /**
     * Returns -1 when the file is already saved. Otherwise it returns the chosen index: 0 save, 1
     * discard, or 2 cancel, also when the dialog is closed.
     */
    private int checkBeforeOpen() {
        // A custom options array is passed, so the dialog shows its three buttons rather than the
        // OK and Cancel of the option type. The returned index 0, 1 or 2 therefore matches
        // YES_OPTION, NO_OPTION and CANCEL_OPTION.
        int option = -1;
        if (!fileSaved) {
            Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no"), C4TApplicationResources.getLabel("label.cancel")};
            option = javax.swing.JOptionPane.showOptionDialog(C4TApplet.this.findParentFrame(), C4TApplicationResources.getLabel("message.open.save"), "Confirm exit",
                    javax.swing.JOptionPane.OK_CANCEL_OPTION,
                    javax.swing.JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options, options[0]);
            if (option == JOptionPane.CLOSED_OPTION) {
                option = JOptionPane.CANCEL_OPTION;
            }
        }
        return option;
    }

    /*
     * Finds the application containing the given component.
     *
     * @return the nearest ancestor <code>Frame</code> to the specified
     * container, if none found return <code>null</code>
     */
    private Frame findParentFrame() {
        // Walks up the container chain from the applet and returns the first Frame. JOptionPane
        // and JFileChooser accept the null returned when there is none.
        for (Container c = this; c != null; c = c.getParent()) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
        }
        return (Frame) null;
    }

    /*
     * Creates a SAX builder that does not load external entities or DTDs.
     */
    private static SAXBuilder createSAXBuilder() {
        // The resolver answers every external entity or DTD request with empty input. Parsing
        // therefore never reads the system ids named in the document, and external entities expand
        // to nothing. Both tender loading paths use this builder before ModifyXML.precheck.
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="GETTERS AND SETTERS">
    public static void setFileSaved(boolean fileSaved) {
        // The flag is static, so the change applies to every instance of this class in the same
        // class loader. The next CFTCHANGE or CFTSAVED event can overwrite it.
        C4TApplet.fileSaved = fileSaved;
    }

    public javax.swing.JToolBar getJToolBar() {
        return jToolBar;
    }

    /**
     * The tree object stays the same for the applet's lifetime, while its model is replaced each
     * time a tender is loaded.
     */
    public JTree getXmlTree() {
        return xmlTree;
    }

    /**
     * tabbedPane is reassigned when a tender is loaded or repacked after removing missing files.
     * Callers should fetch it again rather than keep an old reference.
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }
    // </editor-fold>

    /**
     * Main method
     */
    public static void main(String[] args) {
    }
    /**
     * File chooser used to open tenders.
     */
    private OpenFileChooser fileChooser = new OpenFileChooser();
    /**
     * Container for the right pane with the Text in templates.
     */
    private JPanel dataPane;
    /**
     * The envelope component on the left of the selected split pane. Tab changes, loading and
     * updateView replace it, and createTreeSelectionListener hands its value at the time of each
     * event to formHelper.
     */
    private JPanel sectionPane;
    /**
     * Tool bar of the application.
     */
    private javax.swing.JToolBar jToolBar;
    /**
     * Menu bar of the GUI.
     */
    private javax.swing.JMenuBar jMenuBar;
    /**
     * Text area of the GUI.
     */
    private javax.swing.JTextArea textArea;
    /**
     * Container for the left pane with the Text
     */
    private javax.swing.JScrollPane textPane;
    /**
     * Container for the left pane with the tree
     */
    private javax.swing.JScrollPane treePane;
    /**
     * The XML tree.
     */
    private JTree xmlTree;
    /**
     * Indicates if a xml file is open.
     */
    private boolean fileOpen = false;
    /**
     * Indicates if the xml file is saved.
     */
    private static boolean fileSaved = false;
    /**
     * Envelopes of the open tender.
     */
    private List<JTreeC4TCompopnent> envelopes = new ArrayList<JTreeC4TCompopnent>();
    public short test = -1;
    /**
     * Installed as the glass pane in createGUI and passed to uploadFromApplet, so the upload can
     * report progress over the applet.
     */
    private ProgressGlassPane glassPane;
    private JSplitPane splitPane;
    private JTabbedPane tabbedPane;
    /**
     * Minimum size of the smaller panel in the Split Panel
     */
    final java.awt.Dimension minimumSizeTree = new java.awt.Dimension(100, 300);
    /**
     * The data panel's 200 by 300 pixel floor pairs with minimumSizeTree to bound how far a split
     * pane divider can move.
     */
    final java.awt.Dimension minimumSizeData = new java.awt.Dimension(200, 300);
    /**
     * Initial divider position, in pixels from the left edge, for the split pane built in
     * createGUI.
     */
    final int dividePoint = 200;
    /**
     * The single CommonFormHelper builds the root node, tree, tabs, toolbar and menu, and asks
     * this applet for their listeners.
     */
    private CommonFormHelper formHelper = new CommonFormHelper();

    /**
     * Rebuilds both sides of the selected split pane for the selected node and restores the
     * vertical scroll position of the new right panel from the value and maximum the caller
     * passes. A node must be selected, since the selection is used without a null check.
     */
    public void updateView(int scrollValue, int scrollMaximum) {
        C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();

        // A selected root is mapped to the tab's child with the same clamp as tabbedPaneChange.
        // Any other selected node is used as it is.
        if (node.isRoot()) {
            int index = tabbedPane.getSelectedIndex();
            if (node.getChildCount() <= index) {
                index = node.getChildCount() - 1;
            }
            node = (C4TTreeNode) node.getChildAt(index);
        }

        TreePath pathForSelection = new TreePath(node.getPath());
        xmlTree.setSelectionPath(pathForSelection);
        xmlTree.scrollPathToVisible(pathForSelection);
        sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(node, xmlTree, true);
        JScrollPane scroll = new JScrollPane(sectionPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JTreeC4TCompopnentFactory.clearAllPanels();

        dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree, true);
        dataPane.setVisible(true);

        // restore the scroll position of the first scroll pane in the data pane
        for (int i = 0; i < dataPane.getComponentCount(); i++) {
            // Only the first JScrollPane child of dataPane gets the position. The maximum is set
            // before the value because BoundedRangeModel clamps the value to its current range.
            // Restoring 500 into a model whose maximum is still 100 would otherwise stop at 100
            // minus the extent.
            Component component = dataPane.getComponent(i);

            if (component instanceof JScrollPane) {
                JScrollPane tempPanel = (JScrollPane) component;
                BoundedRangeModel model = tempPanel.getVerticalScrollBar().getModel();
                model.setMaximum(scrollMaximum);
                model.setValue(scrollValue);
                break;
            }
        }

        // The divider location is saved and restored around the swap, as in the other rebuilds, so
        // it does not jump when both sides change.
        JSplitPane splitPane = (JSplitPane) tabbedPane.getSelectedComponent();
        int tmpDiv = splitPane.getDividerLocation();
        splitPane.setRightComponent(dataPane);
        splitPane.setLeftComponent(scroll);
        splitPane.setDividerLocation(tmpDiv);
        getContentPane().validate();
    }
}
