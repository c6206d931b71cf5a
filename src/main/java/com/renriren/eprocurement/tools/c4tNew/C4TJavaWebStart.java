/*
 * Runs a Java Web Start desktop window in which a user prepares a tender held as an XML body, then
 * saves, packs, validates and uploads it. Startup goes main, constructor, init, then createGUI on
 * the event thread, where initConnection copies the launch arguments into AppletSingleton, loops
 * on the login dialog, fetches a template from a servlet, upgrades it if needed, reads it into
 * ApplicationSingleton's body and builds the tree and tabs from it. The create...Listener methods
 * return the handlers for toolbar, menu, tab and tree events; formHelper receives this frame when
 * it builds those components. Most handlers change the body and then rebuild the selected tab's
 * split pane, mapping the selected tab index to the root node's child at that index. The static
 * fileSaved flag, kept in step by section statistics events, gates PDF generation and folder
 * opening and triggers the save prompt before another file is opened.
 */
package com.renriren.eprocurement.tools.c4tNew;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TEnvelopeFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TBodyFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AboutHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.LoginPanel;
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
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JavaUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.XMLFileFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.sun.net.ssl.internal.ssl.Provider;
import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.Security;
import java.text.BreakIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

import org.apache.commons.lang.SystemUtils;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class for c4t_new.
 */
public class C4TJavaWebStart extends JFrame implements ActionListenerCreator, SingleInstanceListener {

    /**
     * logs
     */
    protected static final Logger log = LoggerFactory.getLogger(C4TJavaWebStart.class);

    private static final long serialVersionUID = 7054000431970057883L;

    /**
     * Default constructor
     */
    public C4TJavaWebStart() {
        // super must come first, so the localized title is looked up before anything else. The
        // icon is set next, and init then runs inside the constructor, so by the time main calls
        // setVisible only the queued createGUI work is still pending.
        super(C4TApplicationResources.getLabel("label.cyprus.eProcurement"));

        ImageIcon imageIcon = ImageC4TUtils.getApplicationIcon();
        setIconImage(imageIcon.getImage());

        init();
    }

    /**
     * Initialize the application
     */
    public void init() {
        // An exception from creating the output files or from the version check is only printed,
        // and the frame is then left without a built GUI.
        try {

            // Create the new OUT/ERROR files
            FileUtils.createSystemOutputFile();

            // check java version - if not 1.7 or higher then show error prompt
            if (!JavaUtils.isJavaVersionAtLeast(1.7f)) {
                log.info("invalid java version");

                JOptionPane.showMessageDialog(this.getContentPane(),
                        C4TApplicationResources.getLabel("label.invalid.java.version.msg",
                                new String[]{SystemUtils.JAVA_VERSION}),
                        C4TApplicationResources.getLabel("label.invalid.java.version.title"),
                        JOptionPane.ERROR_MESSAGE);

                // Returning here means createGUI is never queued, so the frame that main shows
                // afterwards has no toolbar, tabs or tree.
                return;
            }
            // createGUI is queued rather than called directly. The constructor itself runs inside
            // main's invokeLater task, so this task runs only after that one finishes, which is
            // after app.setVisible(true). Exceptions thrown by createGUI are printed and otherwise
            // swallowed.
            SwingUtilities.invokeLater(new Runnable() {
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
     * Builds the whole window and then loads the tender through initConnection. Everything here
     * runs on the event thread, including the login dialog and the servlet calls made by
     * initConnection.
     */
    private void createGUI() {
        try {
            // The Substance Office Silver 2007 look and feel is installed on every OS whose name
            // doesn't contain "mac"; on macOS the platform default stays. The tabbed pane UI class
            // and the label font and colour are put into UIManager before any component below is
            // created, so they apply to everything built afterwards. A failure in setLookAndFeel
            // also skips these three puts, because they share the same try block.
            String os = System.getProperty("os.name").toLowerCase();
            if (!os.contains("mac")) {
                UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceOfficeSilver2007LookAndFeel");
            }
            UIManager.put("TabbedPaneUI", "com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.C4TTabbedPaneUI");
            UIManager.put("Label.font", PanelUtils.textFont);
            UIManager.put("Label.foreground", PanelUtils.textFontColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ProgressGlassPane is kept in the glassPane field as well as installed on the frame.
        // uploadRefreshTP passes the field, while savePackUpload reads the same object back
        // through getGlassPane.
        this.setGlassPane(glassPane = new ProgressGlassPane());

        /* ****** Initialize model ****** */
        // initialize singleton
        ApplicationSingleton.getInstance().setIsApplet(true);

        // Registers the Sun JSSE provider and points java.protocol.handler.pkgs at its protocol
        // handlers. Both are process-wide settings, and they are made before initConnection opens
        // any servlet connection further down.
        Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));

        // Closing the window does nothing by itself. The WindowAdapter added below sends the close
        // to exitAction, which exits only after the user confirms.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // A placeholder root and tree are built first, so the tree pane and tabs exist even if
        // loading the tender fails. initConnection later replaces the tree model with nodes built
        // from the loaded body.
        C4TTreeNode defaultRoot = formHelper.createDefaultRoot();
        xmlTree = formHelper.createXmlTree(defaultRoot, this);

        treePane = createTreePane(xmlTree);

        // create tabbed Pane
        tabbedPane = formHelper.createTabbedPane(this, true);

        textPane = new javax.swing.JScrollPane();
        textPane.setViewportView(textArea);
        textArea = new javax.swing.JTextArea();
        textArea.setColumns(20);
        textArea.setRows(5);
        dataPane = new JPanel();
        // The 200x300 minimum limits how far a split pane divider can squeeze the data side.
        dataPane.setMinimumSize(minimumSizeData);

        jToolBar = formHelper.createToolBar(this, true);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jToolBar, BorderLayout.NORTH);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        // Tree on the left, dataPane on the right, with the divider starting at dividePoint (200
        // px) and one-touch arrows to collapse either side.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, dataPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(dividePoint);

        splitPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Create the menu bar.
        jMenuBar = formHelper.createMenuBar(this, true);

        setJMenuBar(jMenuBar);

        // Add listeners
        TreeNodesUtil.setCreator(this);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                exitAction();
            }
        });

        // Keeps the static fileSaved flag in step with section events. CFTCHANGE clears it,
        // CFTSAVED sets it, and FINSAVE, fired by the save actions in this class, shows the
        // save-success dialog. Events with a null code type are ignored.
        SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(new SectionStatisticsEventsListener() {
            public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
                // if a change occurred in a CFT then set fileSave = false
                if (evt.getCodeType() != null) {
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTCHANGE) {
                        fileSaved = false;
                    }
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.CFTSAVED) {
                        fileSaved = true;
                    }
                    // when the finish save event has been produced, notify the user
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.FINSAVE) {
                        ajaxRefreshJS();
                    }

                }
            }
        });

        // The XML filter goes on the chooser created when the field was initialised.
        fileChooser.addChoosableFileFilter(new XMLFileFilter());

        // initConnection(false) runs the full path, including the login loop. It returns false
        // only when fetching or reading the tender throws. It is then run again with true, which
        // forces tender id -1 and skips the login, so a fresh template is requested without asking
        // for credentials again.
        Boolean authenticationError = initConnection(false);
        if (!authenticationError) {
            authenticationError = initConnection(true);
        }

        // show the GUI
        pack();

    }

    /**
     * Asks for confirmation with localized Yes/No buttons. Yes is index 0, which equals
     * YES_OPTION, so only that choice deletes the temporary directory and ends the JVM with status
     * -1. Choosing No, or closing the dialog (-1), leaves the window open.
     */
    private void exitAction() {
        Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
        int option = JOptionPane.showOptionDialog(this,
                C4TApplicationResources.getLabel("message.exit"),
                "Confirm exit",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        log.info("Option " + option);
        if (option == JOptionPane.YES_OPTION) {
            FileUtils.deleteTempDir();
            System.exit(-1);
        }
    }

    /**
     * Shows the login dialog and checks the credentials with the server. It returns true only
     * after the server answers "success" and the user confirms the details sent back.
     * initConnection calls it in a loop, so every false result reopens the dialog. Option 0 from
     * the login panel and the deactivated-account message end the process instead.
     */
    private boolean authenticate() {

        LoginPanel loginPanel = new LoginPanel();
        loginPanel.createLogindialog(this);
        int opt = loginPanel.getOption();
        if (opt == 0) {
            System.exit(-1);
        } else {
            // authentication info
            Map<String, String> resMap = loginPanel.getResults();
            // The reply is read by position: element 0 is either "success" or a message key.
            List<String> message = AppletCommunicationUtil.authenticateUser(resMap);
            if (!"success".equals(message.get(0))) {
                String msg = message.get(0);
                // The failure text is tried as a resource key first. If the bundle lacks that key,
                // getLabel throws MissingResourceException and the raw server text is shown
                // instead.
                try {
                    msg = C4TApplicationResources.getLabel(message.get(0));
                } catch (MissingResourceException mre) {
                    log.info("MissingResourceException for message key = " + message.get(0));
                }
                JOptionPane.showMessageDialog(this, msg, C4TApplicationResources.getLabel("prompt.error"), JOptionPane.INFORMATION_MESSAGE);
                // A deactivated account ends the application after the message. Any other failure
                // returns false, so the login dialog appears again.
                if ("prompt.wrong.credentials.deactivated".equals(message.get(0))) {
                    System.exit(-1);
                }
                return false;
            } else {//return success, firstname, lastname, organisation name
                String userInforMsg = "<html>"
                        + "Please confirm the validity of your user details"
                        + "<br/>Name: <b>" + message.get(1) + "</b>"
                        + "<br/>Surname: <b>" + message.get(2) + "</b>"
                        + "<br/>Organisation Name: <b>" + message.get(3) + "</b>"
                        + "</html>";
                String[] options = new String[]{"Confirm", "Reject"};
                // With a custom options array, "Confirm" is index 0 and so equals YES_OPTION.
                // "Reject" (1) and closing the dialog (-1) both count as rejection and return
                // false.
                int confirm = JOptionPane.showOptionDialog(this, userInforMsg, "User details", JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE, null,
                        options, null);
                if (confirm != JOptionPane.YES_OPTION) {
                    log.info("User rejects user information");
                    return false;
                } else {
                    log.info("User confirms user information");
                    // The user details and the typed username and password are stored in
                    // ApplicationSingleton only after confirmation. The upload action later reads
                    // the username and password back from there for its server calls.
                    ApplicationSingleton.getInstance().setFirstname(message.get(1));
                    ApplicationSingleton.getInstance().setSurname(message.get(2));
                    ApplicationSingleton.getInstance().setOrgname(message.get(3));
                    ApplicationSingleton.getInstance().setUsername(resMap.get("username"));
                    ApplicationSingleton.getInstance().setPassword(resMap.get("password"));
                }
            }
        }
        // Reached only on a confirmed success, so the user label in the menu bar is refreshed from
        // the names just stored.
        formHelper.updateUserInfoLabel(jMenuBar);
        return true;
    }

    /**
     * This ChangeListener and the mouse listener below both lead to tabbedPaneChange. A click on
     * the tab that is already selected fires no change event, but the mousePressed path still
     * refreshes the view.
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
     * Rebuilds the selected tab's split pane. The envelope panel of the matching root child goes
     * on the left in a scroll pane with a vertical bar only, and that child's section panel goes
     * on the right. The work is deferred with invokeLater, so it reads the selected index after
     * the current event has been handled.
     */
    private void tabbedPaneChange() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (tabbedPane.getSelectedComponent() == null) {
                    return;
                }

                // get the root
                C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
                // The tab index is clamped to the last root child. Example: a root with 3 children
                // and tab index 4 gives index 2, so the last section is shown.
                int index = tabbedPane.getSelectedIndex();

                if (node.getChildCount() <= index) {
                    index = node.getChildCount() - 1;
                }
                C4TTreeNode child = (C4TTreeNode) node.getChildAt(index);

                // select the path on the tree
                TreePath pathForSelection = new TreePath(node.getPath());
                xmlTree.setSelectionPath(pathForSelection);

                if (pathForSelection.equals(xmlTree.getSelectionPath())) {
                    xmlTree.scrollPathToVisible(pathForSelection);

                    sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);
                    JScrollPane scroll = new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                    dataPane.setVisible(true);


                    // The tab's component must be a JSplitPane. Its divider location is read
                    // before the sides are swapped and set again after, so the swap keeps where
                    // the user had put the divider.
                    JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                    int tmpDiv = splitPane.getDividerLocation();

                    splitPane.setRightComponent(dataPane);
                    splitPane.setLeftComponent(scroll);
                    splitPane.setDividerLocation(tmpDiv);

                    // validate lays out the content pane again, so the replaced components are
                    // shown.
                    getContentPane().validate();

                }
            }
        });


    }

    /**
     * Only mousePressed does anything; the other four callbacks are empty because MouseListener
     * requires all five.
     */
    public MouseListener createTabbedPaneMouseListener() {
        return new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                tabbedPaneChange();
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }
        };
    }

    /**
     * Creates the tree pane.
     */
    private JScrollPane createTreePane(JTree tree) {
        JScrollPane treePane = new JScrollPane();
        treePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treePane.setViewportView(tree);
        // minimumSizeTree (100x300) limits how far a split pane divider can shrink the tree side.
        treePane.setMinimumSize(minimumSizeTree);
        return treePane;
    }

    /**
     * Get a parameter value
     */
    public String getParameter(String name) {
        // params is filled only by main, so before main runs every lookup returns null. Names
        // match command-line arguments by their position in paramsNames; for example, args[2] is
        // returned for "tenderId".
        if (params != null) {
            return params.get(name);
        }
        return (null);
    }

    /**
     * Copies the launch parameters into AppletSingleton, takes the server address from the Web
     * Start code base, and logs the user in unless missingFile is true. It then asks the servlet
     * for the tender XML and loads it into ApplicationSingleton, the tree and the tabs. Returns
     * false when fetching or loading throws. It returns true otherwise, including when the servlet
     * connection reports failure.
     */
    private boolean initConnection(boolean missingFile) {

        // Examine the parameters etc.
        String cftIdTmp = getParameter("cftId");
        String accountIdTmp = getParameter("accountId");
        String tenderIdTmp = getParameter("tenderId");
        // "copyFromTenderId" is not in paramsNames, so when the parameters come from main this is
        // null and the copy id below resolves to -1.
        String copyFromTenderId = getParameter("copyFromTenderId");
        String groupId = getParameter("groupId");
        String firstLoad = getParameter("firstLoad");
        String submTenderIdTmp = getParameter("submTenderId");
        String cftProcedure = getParameter("cftProcedure");
        String hasActiveDPS = getParameter("hasActiveDPS");
        String isSpecificContract = getParameter("isSpecificContract");
        String defaultContextPath = getParameter("defaultContextPath");
        String defaultLang = getParameter("defaultLang");

        log.info("defaultContextPath = " + defaultContextPath);
        log.info("defaultLang = " + defaultLang);

        // cftId and accountId must be numeric. new Long throws NumberFormatException on null or
        // other text, and nothing in this method catches it.
        AppletSingleton.getInstance().setCftId(new Long(cftIdTmp));
        log.info("AppletSingleton.getInstance().getCftId = "
                + AppletSingleton.getInstance().getCftId());

        AppletSingleton.getInstance().setUserId(new Long(accountIdTmp));
        log.info("AppletSingleton.getInstance().getUserId = "
                + AppletSingleton.getInstance().getUserId());

        // The parsed tender id is used only on the first pass. Both the retry (missingFile true)
        // and a "-1" argument store -1, which later selects a fresh template from the servlet.
        if (!tenderIdTmp.equals("-1") && !missingFile) {
            AppletSingleton.getInstance().setTenderId(new Long(tenderIdTmp));

        } else {
            AppletSingleton.getInstance().setTenderId(new Long(-1));

        }

        if (cftProcedure != null) {
            AppletSingleton.getInstance().setCftProcedure(cftProcedure);
        }

        // A submTenderId of "-1" means nothing has been uploaded yet. Any other value marks the
        // tender as uploaded, which the upload action later uses to decide whether to ask about
        // overwriting.
        if (submTenderIdTmp != null) {
            AppletSingleton.getInstance().setSubmTenderId(
                    new Long(submTenderIdTmp));
            if (!submTenderIdTmp.equals("-1")) {
                AppletSingleton.getInstance().setTenderUploaded(true);
            } else {
                AppletSingleton.getInstance().setTenderUploaded(false);
            }

            log.info("AppletSingleton.getInstance().setSubmTenderId = "
                    + AppletSingleton.getInstance().getSubmTenderId());
        }

        if (groupId != null) {
            AppletSingleton.getInstance().setGroupId(groupId);
        }

        // new Boolean(String) is true only for "true", ignoring case, so "yes" or "1" give false.
        if (firstLoad != null) {
            AppletSingleton.getInstance().setFirstLoad(
                    (new Boolean(firstLoad)).booleanValue());
            log.info("AppletSingleton.getInstance().getFirstLoad "
                    + AppletSingleton.getInstance().getFirstLoad());
        }

        // The log string is reset to empty here. packTender later appends status texts to it, each
        // preceded by "@@@@".
        AppletSingleton.getInstance().setLogApplet("");

        log.info("AppletSingleton.getInstance().getTenderId = "
                + AppletSingleton.getInstance().getTenderId());
        log.info("AppletSingleton.getInstance().getGroupId = "
                + AppletSingleton.getInstance().getGroupId());


        // get the tender to copy from (if it exists)

        if (copyFromTenderId == null || "".equals(copyFromTenderId) || "-1".equals(copyFromTenderId)) {
            AppletSingleton.getInstance().setCopyFromTenderId(-1l);
        } else {
            AppletSingleton.getInstance().setCopyFromTenderId(Long.valueOf(copyFromTenderId));
        }

        // check if it's Direct or Specific contract
        if (isSpecificContract == null || "".equals(isSpecificContract) || "false".equals(isSpecificContract)) {
            AppletSingleton.getInstance().setIsSpecificContract(Boolean.FALSE);
        } else {
            AppletSingleton.getInstance().setIsSpecificContract(Boolean.TRUE);
        }


        // check if there is an active DPS
        if (hasActiveDPS == null || "".equals(hasActiveDPS) || "false".equals(hasActiveDPS)) {
            AppletSingleton.getInstance().setHasActiveDPS(Boolean.FALSE);
        } else {
            AppletSingleton.getInstance().setHasActiveDPS(Boolean.TRUE);

        }
        log.info("AppletSingleton.getInstance().getCopyFromTenderId = " + AppletSingleton.getInstance().getCopyFromTenderId());
        log.info("AppletSingleton.getInstance().getIsSpecificContract = " + AppletSingleton.getInstance().getIsSpecificContract());

        // create host
        AppletSingleton.getInstance().setHostName(getCodeBase().getHost());
        AppletSingleton.getInstance().setProtocol(getCodeBase().getProtocol());
        int port = getCodeBase().getPort();
        // URL.getPort returns -1 when the code base has no explicit port, which gives an empty
        // suffix. Port 8443 gives ":8443".
        AppletSingleton.getInstance().setHostPort(port > -1 ? ":" + port : "");
        log.info("getCodeBase().getProtocol()" + getCodeBase().getProtocol());
        log.info("getCodeBase().getHost()" + getCodeBase().getHost());
        log.info("getCodeBase().getPort()" + getCodeBase().getPort());

        // create context
        AppletSingleton.getInstance().setContextPath(defaultContextPath);

        AppletSingleton.getInstance().setDefaultLanguage(defaultLang);

        // The login dialog repeats until authenticate returns true; authenticate itself ends the
        // process on cancel or for a deactivated account. The retry pass skips this, because the
        // first pass already got through the loop.
        if (!missingFile) {
            while (!authenticate()) {
            }
        }

        // get XML
        C4TAppletUtil appletUtil = new C4TAppletUtil(
                AppletSingleton.getInstance().getHostName(),
                AppletSingleton.getInstance().getHostPort(), AppletSingleton
                        .getInstance().getProtocol(),
                AppletSingleton.getInstance().getContextPath());
        // When isStatus is false, only "failed connection" is logged and the method still returns
        // true, so the placeholder tree from createGUI stays.
        if (appletUtil.isStatus()) {
            log.info("succc connection");
            try {

                // send the data to the servlet
                Object[] send = {
                        AppletSingleton.getInstance().getCftId(),
                        AppletSingleton.getInstance().getUserId(),
                        AppletSingleton.getInstance().getTenderId(), "",
                        AppletSingleton.getInstance().getCopyFromTenderId(),
                        (AppletSingleton.getInstance().getIsSpecificContract())
                };

                // The array is read by position: cftId, userId, tenderId, an empty string,
                // copyFromTenderId and isSpecificContract. A failure while sending it is only
                // logged, and the code still goes on to request the file.
                appletUtil.sendDataToServlet(send);

            } catch (Exception e) {
                log.info("error in sending to servlet");
                e.printStackTrace();
            }

            try {
                // get the XML file - top priority
                // 1. copyFromTenderId
                // 2. tenderId
                // 3. if tenderId == -1 get a new xml
                File tenderTemplate = null;

                // Example: with copyFromTenderId 42 the zip branch runs whatever the tender id is.
                // With no copy, not a specific contract and tender -1, the response is streamed
                // into a new file. With a real tender id the servlet returns the path of an
                // existing file.
                if (AppletSingleton.getInstance().getCopyFromTenderId() == -1
                        && AppletSingleton.getInstance()
                        .getIsSpecificContract() == false) {
                    if (AppletSingleton.getInstance().getTenderId() == -1) {
                        // get input stream from servlet, C4tId not included
                        // in filename
                        tenderTemplate = appletUtil.getResponseFromServletFile();
                        log.info(" tenderTemplateSize = "
                                + tenderTemplate.length());

                    } else {
                        // get path to servlet, C4tId included in filename
                        String filePathTenderTemplate = appletUtil
                                .getResponseFromServletPath();
                        tenderTemplate = new File(filePathTenderTemplate);

                    }
                } else {
                    // get zip file - copy of a tender or specific contract
                    tenderTemplate = appletUtil.getResponseFromServletZip();

                }

                XStream xstream = C4TXStreamUtil.createXStream();

                log.info("-- Check Modify TS: start");
                // first check whether file must be modified to have timestamp as string and backup if yes
                SAXBuilder builder = new SAXBuilder();
                // Turning off external general and parameter entities stops the parser from
                // loading content that the XML refers to outside the file.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The input stream is closed in finally whether or not build throws, so it is
                // already closed when the same path is opened for writing below.
                FileInputStream templateIn = new FileInputStream(
                        tenderTemplate.getAbsolutePath());
                Document doc;
                try {
                    doc = builder.build(templateIn);
                } finally {
                    templateIn.close();
                }
                // precheck decides from the parsed document whether the modifyTS upgrade is
                // needed. If so, the upgraded document overwrites the template file in place. That
                // write must happen before readFromFile below, which reads the same path with
                // XStream.
                boolean mustUpgradeToV2 = ModifyXML.precheck(doc);
                if (mustUpgradeToV2) {
                    log.info("-- Check Modify TS: will modify");

                    doc = ModifyXML.modifyTS(doc, false);
                    log.info("-- Check Modify TS: will write file");
                    XMLOutputter outputter = new XMLOutputter();
                    FileOutputStream templateOut = new FileOutputStream(tenderTemplate.getAbsolutePath());
                    try {
                        outputter.output(doc, templateOut);
                    } finally {
                        templateOut.close();
                    }
                }
                log.info("-- Check Modify TS: end");
                // read the file and push to singleton
                ApplicationSingleton.getInstance().setBody(
                        C4TXStreamUtil.readFromFile(
                                tenderTemplate.getAbsolutePath(), xstream));

                // set the lot submission info
                ApplicationSingleton.getInstance().setLotSubmissionInfo();

                // set the currentFile
                FileUtils.setCurrentFile(tenderTemplate);

                // The last four characters, the ".xml" extension, are dropped; for example,
                // "/tmp/t1.xml" becomes "/tmp/t1". isFilesMissing then checks the loaded body
                // against that location.
                String path = FileUtils.getCurrentFile().getAbsolutePath();
                String realPath = path.substring(0, path.length() - 4);
                if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                    Calendar cal = Calendar.getInstance();
                    String currentTimeAndDate = dateFormat.format(cal.getTime());
                    log.info("C4TJavaWebStart.initConnection...FilesMissing prompt at " + currentTimeAndDate);

                    int missingFileAnswer = 0;
                    Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                    missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
                            C4TApplicationResources.getLabel("label.files.missing.remove"),
                            C4TApplicationResources.getLabel("label.files.missing"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, options, options[0]);
                    log.info("user continues: " + ((missingFileAnswer == JOptionPane.YES_OPTION) ? "true" : "false"));
                    // Yes fetches the missing files and saves the XML. Cancel, or closing the
                    // dialog, replaces the loaded body with an empty C4TBody, so the tree built
                    // below holds nothing from the template.
                    if (missingFileAnswer == JOptionPane.YES_OPTION) {
                        FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                        FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), this, false);
                    } else {
                        ApplicationSingleton.getInstance().setBody(new C4TBody());
                    }
                }

                // A freshly loaded template counts as unsaved. PDF generation and opening the
                // folder therefore ask for a save first, and opening another file asks whether to
                // save.
                fileSaved = false;

                // create the JTree model
                C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                // The tree model is rebuilt from the body before createTabbedPane. The selected
                // tab index is then used as a root child index, so the tab order has to match the
                // order of the root's children.
                xmlTree.setModel(new DefaultTreeModel(root));

                // create tabbedPane
                tabbedPane = formHelper.createTabbedPane(this);

                // The selected tab index must be a valid child index of the new root, or
                // getChildAt fails and the catch below treats it as a load failure.
                C4TTreeNode child = (C4TTreeNode) root.getChildAt(tabbedPane.getSelectedIndex());

                // calculate all nodes
                TreeNodesUtil.calcProgress();

                // select the path on the tree
                TreePath pathForSelection = new TreePath(root.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);

                sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);
                JScrollPane scroll = new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                dataPane.setVisible(true);

                // Same split pane rebuild as in tabbedPaneChange. It is done directly here because
                // this code already runs on the event thread inside createGUI.
                JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                int tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setLeftComponent(scroll);
                splitPane.setDividerLocation(tmpDiv);

                getContentPane().validate();

                // update the maximum tender package size warning
                formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
            } catch (Exception e) {
                // Any failure in fetching, upgrading or reading the tender ends up here. The
                // not-found message is not shown on a first load, and returning false makes
                // createGUI retry once with missingFile true.
                log.info(" error in receiving");

                if (!AppletSingleton.getInstance().getFirstLoad()) {
                    JOptionPane.showMessageDialog(this,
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
     * Looks up the JNLP BasicService on every call. Outside Java Web Start the lookup throws
     * UnavailableServiceException, which is rethrown unchecked.
     */
    private URL getCodeBase() {

        try {
            BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");

            URL codeBase = basicService.getCodeBase();
            return codeBase;

        } catch (UnavailableServiceException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * JTree event - to mark tree node as visited
     */
    private void xmlTreeTreeExpanded(TreeExpansionEvent evt) {
        JTree tree = (JTree) evt.getSource();

        // Get the last selected node. This should actually always be the
        // newly expanded
        // node.
        C4TTreeNode node = (C4TTreeNode) tree.getLastSelectedPathComponent();

        // Expanding a node while nothing is selected marks nothing, because
        // getLastSelectedPathComponent then returns null.
        if (node != null) {
            node.setVisited();
        }
    }

    /**
     * The language is captured for each menu item. After the bundle is switched, the toolbar tool
     * tips are reset and the right side of the current tab's split pane is rebuilt, so its labels
     * use the new language. The file chooser's look is refreshed at the end.
     */
    public ActionListener createLanguageActionListener(final String language) {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                C4TApplicationResources.changeLanguage(language);

                formHelper.intializeToolbarToolTips();


                // A node must be selected. When the root is selected, the child at the selected
                // tab index is shown instead, which keeps the tabs in step with the root's
                // children.
                C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                if (node.isRoot()) {
                    node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                }

                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                dataPane.setVisible(true);

                Container cn = getContentPane();
                cn.getComponent(1);

                JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                int tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);
                cn.validate();

                // update Jfilechooser look and fell
                formHelper.updateJFileChoserLookAndFeel(fileChooser);

            }
        };
    }

    /**
     * PDF generation needs the saved state; otherwise the user is told to save first. The wait
     * notice depends on the property show.warning.while.creating.pdf.report, which defaults to
     * "false"; Boolean.valueOf accepts only "true", in any case. A failure in getJasperTemplate
     * only produces the error dialog.
     */
    public ActionListener createPDFGenerationActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                log.info("Generates pdf");

                if (fileSaved) {

                    // Display a message to the user notifying his that the PDF file will be
                    // generated

                    String sShowWarn = C4TApplicationResources.PACK_PROPS.getProperty("show.warning.while.creating.pdf.report", "false");
                    if (Boolean.valueOf(sShowWarn)) {
                        JOptionPane.showMessageDialog(C4TJavaWebStart.this, C4TApplicationResources.getLabel("label.message.wait.pdf.creation"));
                    }

                    try {
                        JasperUtil.getJasperTemplate();
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(getContentPane(), C4TApplicationResources.getLabel("label.error.generating.tender.review"), C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
                    }

                } else {
                    JOptionPane.showMessageDialog(
                            C4TJavaWebStart.this,
                            C4TApplicationResources
                                    .getLabel("label.message.save.first"));
                }

            }
        };
    }

    public ActionListener createSaveAsActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // get the old path of the file
                String filePathOld = FileUtils.getCurrentFile().getParent() + File.separator
                        + FileUtils.getCurrentFile().getName();

                // The old path is captured before saveXML, which gets true as its third argument
                // here while the plain save passes false. This lets saveAsFromApplet receive the
                // earlier location even if the current file has since changed.
                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance()
                        .getBody(), C4TJavaWebStart.this, true);
                if (save) {

                    // A node must be selected; the root is again replaced by the child for the
                    // selected tab before the right pane is rebuilt.
                    C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                    if (node.isRoot()) {
                        node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                    }

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                    dataPane.setVisible(true);

                    Container cn = getContentPane();
                    cn.getComponent(1);

                    JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                    int tmpDiv = splitPane.getDividerLocation();

                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);
                    cn.validate();

                    // save as from applet
                    AppletCommunicationUtil.saveAsFromApplet(C4TJavaWebStart.this, filePathOld);

                    // tell the event producer that it should fire file save event
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        };
    }

    public ActionListener createSavePackUploadActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // temporarily disable the upload button
                JButton srcButton = (JButton) evt.getSource();
                // The event source is cast to JButton, so this listener must be attached to a
                // button. The button stays disabled during the server check and the prompts, and
                // it is enabled again on every path that returns normally.
                srcButton.setEnabled(false);

                // The login stored by authenticate is sent with the server check and with the
                // upload.
                Map<String, String> resMap = new HashMap<String, String>();
                resMap.put("username", ApplicationSingleton.getInstance().getUsername());
                resMap.put("password", ApplicationSingleton.getInstance().getPassword());
                // call to check if tender exists
                List<String> messages = AppletCommunicationUtil.checkTenderExists(
                        C4TJavaWebStart.this, resMap);
                // Element 0 of "true" or "false" means the check succeeded; anything else is an
                // error. "no session" gets its own message. Other values are tried as resource
                // keys and shown as they are if the lookup throws.
                if (!("true".equals(messages.get(0))) && !("false".equals(messages.get(0)))) {
                    // no session case (user logged out for example)
                    if ("no session".equals(messages.get(0))) {
                        JOptionPane.showMessageDialog(C4TJavaWebStart.this, C4TApplicationResources.getLabel("prompt.no.session"), "errorMessage", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        String msg = messages.get(0);
                        try {
                            msg = C4TApplicationResources.getLabel(msg);
                        } catch (Exception exc) {
                        }
                        JOptionPane.showMessageDialog(C4TJavaWebStart.this, msg, "errorMessage", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    log.info("multiple tenders " + ApplicationSingleton.getInstance().getBody().getMany_for_one().toString());
                    // there's a check if multiple tenders can be submitted
                    if (("true".equals(messages.get(0)))) {
                        //get the submission tender id (it can exist and user to reupload it)
                        String submTenderId = messages.get(messages.size() - 1);
                        log.info("submTenderId " + submTenderId);
                        AppletSingleton.getInstance().setSubmTenderId(new Long(submTenderId));
                        AppletSingleton.getInstance().setTenderUploaded(true);
                        log.info("isTenderUploaded " + AppletSingleton.getInstance().isTenderUploaded());
                    }
                    // multiple tenders from one org are NOT allowed in
                    // the CFT + there's already a tender uploaded
                    if ((ApplicationSingleton.getInstance().getBody().getMany_for_one().toString().equals("false"))
                            && AppletSingleton.getInstance().isTenderUploaded() && !AppletSingleton.getInstance().getCftProcedure().equals("cft.procedure.type.dps")) {
                        int option = JOptionPane.showOptionDialog(C4TJavaWebStart.this,
                                C4TApplicationResources
                                .getLabel("message.overwrite.existing.tender"),
                                "Overwrite dialog", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, null, "yes");
                        if (option == JOptionPane.YES_OPTION) {
                            savePackUpload(resMap);
                        }
                    } // DPS Procedure
                    else if (AppletSingleton.getInstance().getCftProcedure().equals("cft.procedure.type.dps")) {
                        AppletSingleton.getInstance().setEditedProofDoc(Boolean.TRUE);
                        // check if the DPS participant has already qualified
                        if (messages.size() > 1) {
                            if ("true".equalsIgnoreCase(messages.get(1))) {
                                String msg = C4TApplicationResources.getLabel("prompt.dps.already.qualified");
                                // The lot list is used only when the body has at least one lot.
                                // Example: [true, true, Lot A, Lot B, 987] builds "Lot A, Lot B"
                                // from index 2 up to the element before the last, because the last
                                // is the submission id. That message is wrapped to about 450 px.
                                if (ApplicationSingleton.getInstance().getBody().getLots() != null && ApplicationSingleton.getInstance().getBody().getLots().size() > 0) {
                                    String lotNames = "";
                                    for (int i = 2; i < messages.size() - 1; i++) {
                                        if (i != 2) {
                                            lotNames += ", ";
                                        }
                                        lotNames += messages.get(i);
                                    }
                                    msg = wrapTextMessage(C4TApplicationResources.getLabel("prompt.dps.lots.already.qualified", new String[]{lotNames}));
                                }
                                Object[] options = {C4TApplicationResources.getLabel("label.ok"), C4TApplicationResources.getLabel("label.cancel")};
                                int option = JOptionPane.showOptionDialog(C4TJavaWebStart.this, msg, C4TApplicationResources.getLabel("prompt.dps.already.qualified.title"), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE, null,
                                        options, options[0]);
                                // With the custom OK/Cancel options, OK is index 0, which equals
                                // OK_OPTION. Cancel, or closing the dialog, enables the button
                                // again and drops the upload.
                                if (option != JOptionPane.OK_OPTION) {
                                    // enable the upload button
                                    srcButton.setEnabled(true);
                                    return;
                                }
                            } else if ("evalInProgress".equalsIgnoreCase(messages.get(1))) {
                                String msg = C4TApplicationResources.getLabel("prompt.dps.qualified.approval");
                                JOptionPane.showMessageDialog(C4TJavaWebStart.this, msg, C4TApplicationResources.getLabel("prompt.dps.qualified.approval.title"), JOptionPane.INFORMATION_MESSAGE);
                                // enable the upload button
                                srcButton.setEnabled(true);
                                return;
                            }
                        }
                        // savePackUpload returns once the worker's execute call returns, and the
                        // button is enabled again at that point.
                        savePackUpload(resMap);
                    } else {
                        savePackUpload(resMap);
                    }
                }
                // re-enable the upload button
                srcButton.setEnabled(true);
            }
        };
    }

    /**
     * Turns plain text into HTML with <br> breaks, so no line is wider than 450 px in the frame's
     * font. BreakIterator gives words, spaces and punctuation as separate pieces, and each piece
     * is appended to trial. When trial becomes wider than 450 px, a <br> goes before the piece
     * that overflowed and trial restarts from that piece. Example: if "alpha beta " fits but
     * adding "gamma" does not, the result is "<html>alpha beta <br>gamma</html>".
     */
    private String wrapTextMessage(String message) {
        FontMetrics fm = getFontMetrics(getFont());
        int containerWidth = 450;

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(message);
        StringBuffer trial = new StringBuffer();
        StringBuffer real = new StringBuffer("<html>");

        int start = boundary.first();
        for (int end = boundary.next();
                end != BreakIterator.DONE;
                start = end, end = boundary.next()) {
            String word = message.substring(start, end);
            trial.append(word);
            int trialWidth = SwingUtilities.computeStringWidth(fm,
                    trial.toString());
            if (trialWidth > containerWidth) {
                trial = new StringBuffer(word);
                real.append("<br>");
            }
            real.append(word);
        }

        real.append("</html>");

        return real.toString();
    }

    /**
     * auditSubmitStart is called before the worker is created, so the start is recorded even if
     * the submission fails later. The worker gets the glass pane for progress display, this frame,
     * and the stored credentials.
     */
    private void savePackUpload(Map<String, String> resMap) {
        AppletCommunicationUtil.auditSubmitStart();
        SubmittingWorker worker = new SubmittingWorker(((ProgressGlassPane) getGlassPane()), C4TJavaWebStart.this, resMap);
        worker.execute();
    }

    /**
     * Uploads through AppletCommunicationUtil and reports the outcome. The reply is read by
     * position: element 0 "errorMessage" marks a failure whose text is in element 1. Otherwise a
     * success dialog is shown whose content depends on the body's offset24 flag, followed by a
     * general upload-success dialog.
     */
    public void uploadRefreshTP() {
        List<String> messages = AppletCommunicationUtil
                .uploadFromApplet(C4TJavaWebStart.this, glassPane);

        log.info(messages.toString());



        // offset24 serves as the two-phase flag. The two-phase message uses elements 2 to 5 of the
        // reply and the current file name without its four-character extension, so "tender.xml" is
        // shown as "tender", along with its parent folder.
        C4TBooleanTrueFalse twoPhase = ApplicationSingleton.getInstance().getBody().getOffset24();
        //if the result is not an error message - then show the message + the url if it exists
        if (!messages.get(0).equals("errorMessage")) {

            // two phase submission
            if (twoPhase.getValue()) {
                log.info(messages.get(3));
                log.info("");

                JOptionPane.showMessageDialog(
                        this,
                        C4TApplicationResources
                                .getLabel("message.success.two.phase.1")
                                + messages.get(2)
                                + C4TApplicationResources
                                .getLabel("message.success.two.phase.2")
                                + FileUtils
                                .getCurrentFile()
                                .getName()
                                .substring(
                                        0,
                                        FileUtils
                                                .getCurrentFile()
                                                .getName()
                                                .length() - 4)
                                + C4TApplicationResources
                                .getLabel("message.success.two.phase.3")
                                + FileUtils.getCurrentFile().getParent()
                                + C4TApplicationResources
                                .getLabel("message.success.two.phase.4")
                                + messages.get(3)
                                + C4TApplicationResources
                                .getLabel("message.success.two.phase.5")
                                + messages.get(4)
                                + C4TApplicationResources
                                .getLabel("message.success.two.phase.6")
                                + messages.get(5) + ".",
                        C4TApplicationResources.getLabel("message.success"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                // change background
                Object optionPaneBackground = UIManager.get("OptionPane.background");
                // The green background (RGB 46,139,87) is set through UIManager before the
                // one-phase dialog, and the previous values are restored after it.
                // showMessageDialog blocks until the dialog is closed, so only that dialog uses
                // the colour.
                Object panelBackground = UIManager.get("Panel.background");
                UIManager.put("OptionPane.background", new Color(46, 139, 87));
                UIManager.put("Panel.background", new Color(46, 139, 87));
                JOptionPane.showMessageDialog(
                        this,
                        C4TApplicationResources
                                .getLabel("message.success.one.phase.1")
                                + messages.get(2)
                                + C4TApplicationResources
                                .getLabel("message.success.one.phase.2"),
                        C4TApplicationResources.getLabel("message.success"),
                        JOptionPane.INFORMATION_MESSAGE,
                        ImageC4TUtils.getImageIconPanel(5));
                //revert background
                UIManager.put("OptionPane.background", optionPaneBackground);
                UIManager.put("Panel.background", panelBackground);
            }

            // A reply starting with "submTenderId" carries the new id in element 1, which must
            // parse as a long.
            if (messages.get(0).equals("submTenderId")) {
                AppletSingleton.getInstance().setSubmTenderId(
                        Long.parseLong(messages.get(1)));
                AppletSingleton.getInstance().setTenderUploaded(true);
            }
        } else {
            JOptionPane.showMessageDialog(this, messages.get(1), "errorMessage",
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // Runs for errors too. Wherever "submTenderId" appears, the next element is parsed as the
        // id and the search stops at the first match; for example, [x, y, submTenderId, 55] stores
        // 55. If that element is missing or not numeric, the call throws.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).equals("submTenderId")) {
                AppletSingleton.getInstance().setSubmTenderId(
                        Long.parseLong(messages.get(i + 1)));
                AppletSingleton.getInstance().setTenderUploaded(true);
                break;
            }
        }

        // This general success dialog follows the specific one, so a successful upload shows two
        // dialogs in turn.
        if (!messages.get(0).equals("errorMessage")) {
            JOptionPane.showMessageDialog(this.getContentPane(),
                    C4TApplicationResources.getLabel("message.success.upload"),
                    C4TApplicationResources.getLabel("message.success"),
                    JOptionPane.INFORMATION_MESSAGE,
                    ImageC4TUtils.getImageIconPanel(5));
        }


    }

    /**
     * Saves, recovers missing files if the user agrees, rebuilds the tree, checks completeness,
     * and packs. An incomplete tender is packed only when
     * C4TApplicationResources.INVALID_TENDER_PACK_ENABLED is true and the user chooses to
     * continue.
     */
    public ActionListener createPackActionListener() {


        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                C4TXStreamUtil.createXStream();
                FileUtils.getCurrentFile();
                // Nothing further happens unless saveXML succeeds; false is passed here, as in the
                // plain save.
                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TJavaWebStart.this, false);
                if (save) {
                    // check if there are files missing on the file system(in the tmp dir) and get them from the package
                    String path = FileUtils.getCurrentFile().getAbsolutePath();
                    // Same ".xml" stripping as in initConnection; for example, "C:\t\a.xml" gives
                    // "C:\t\a". Choosing No, or closing the missing-files dialog, ends the action
                    // after the save.
                    String realPath = path.substring(0, path.length() - 4);
                    if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
                        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                        Calendar cal = Calendar.getInstance();
                        String currentTimeAndDate = dateFormat.format(cal.getTime());
                        log.info("C4TJavaWebStart.createPackActionListener...FilesMissing prompt at " + currentTimeAndDate);

                        Object[] missingFileOptions = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
                        int missingFileAnswer = 0;
                        missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.files.missing.remove"),
                                C4TApplicationResources.getLabel("label.files.missing"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null, missingFileOptions, missingFileOptions[0]);
                        log.info("user continues: " + ((missingFileAnswer == JOptionPane.YES_OPTION) ? "true" : "false"));
                        // cancel option was selected
                        if (missingFileAnswer != JOptionPane.YES_OPTION) {
                            return;
                        } else {
                            FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                            FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TJavaWebStart.this, false);
                            // After the files are recovered, the tree, tabs and right side of the
                            // split pane are rebuilt from the updated body. The new root has no
                            // parent, so the child for the selected tab is always the one shown.
                            C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                            xmlTree.setModel(new DefaultTreeModel(root));
                            tabbedPane = formHelper.createTabbedPane(C4TJavaWebStart.this);
                            C4TTreeNode node = root;
                            if (node.isRoot()) {
                                node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                            }
                            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                            dataPane.setVisible(true);

                            Container cn = getContentPane();
                            cn.getComponent(1);

                            JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                            int tmpDiv = splitPane.getDividerLocation();

                            splitPane.setRightComponent(dataPane);
                            splitPane.setDividerLocation(tmpDiv);
                            cn.validate();
                        }
                    } else {
                        C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                        xmlTree.setModel(new DefaultTreeModel(root));
                    }
                    // validFlag covers the tree, and checkLotSubmissionInfo adds the lot check.
                    // When either fails, the root is selected. The right pane then shows the body
                    // view if the lot info is complete, meaning the tree is what failed, or the
                    // root's section view otherwise.
                    boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());

                    int answer = JOptionPane.YES_OPTION;

                    if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo()
                            || !validFlag) {
                        JPanel sections = sectionPane;

                        C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();

                        // select the path on the tree
                        TreePath pathForSelection = new TreePath(node.getPath());
                        xmlTree.setSelectionPath(pathForSelection);
                        xmlTree.scrollPathToVisible(pathForSelection);
                        if (ApplicationSingleton.getInstance()
                                .checkLotSubmissionInfo()) {
                            dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
                        } else {
                            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                        }
                        dataPane.setVisible(true);

                        sectionPane = sections;
                        new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                        Container cn = C4TJavaWebStart.this.getContentPane();

                        cn.getComponent(1);

                        JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                        int tmpDiv = splitPane.getDividerLocation();

                        splitPane.setRightComponent(dataPane);
                        splitPane.setLeftComponent(sectionPane);
                        splitPane.setDividerLocation(tmpDiv);

                        cn.validate();

                        // With INVALID_TENDER_PACK_ENABLED false, an incomplete tender cannot be
                        // packed at all. With it true, the user may continue anyway.
                        if (!C4TApplicationResources.INVALID_TENDER_PACK_ENABLED) {
                            JOptionPane.showMessageDialog(C4TJavaWebStart.this.getContentPane(), C4TApplicationResources.getLabel("label.tender.pack.invalid.error"), C4TApplicationResources.getLabel("label.tender.not.complete"), JOptionPane.ERROR_MESSAGE, null);
                            return;
                        }

                        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                        Calendar cal = Calendar.getInstance();
                        String currentTimeAndDate = dateFormat.format(cal.getTime());
                        log.info("C4TJavaWebStart.createPackActionListener...invalidTP prompt at " + currentTimeAndDate);

                        Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                        answer = JOptionPane.showOptionDialog(C4TJavaWebStart.this.getContentPane(),
                                C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
                                C4TApplicationResources.getLabel("label.tender.not.complete"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null, options, options[0]);
                        log.info("user continues: " + ((answer == JOptionPane.YES_OPTION) ? "true" : "false"));
                    }

                    // answer stays YES_OPTION when the tender was complete, so packing goes ahead
                    // without a prompt. The success text depends on validFlag, and the temporary
                    // directory is deleted after every pack attempt, whether it succeeded or not.
                    if (answer == JOptionPane.YES_OPTION) {
                        C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), C4TJavaWebStart.this);
                        if (res == C4TExceptionCode.C4TNoError) {
                            if (validFlag) {
                                JOptionPane.showMessageDialog(C4TJavaWebStart.this.getContentPane(), C4TApplicationResources.getLabel("label.packing.successful.more.details"), C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(C4TJavaWebStart.this.getContentPane(), C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"), C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(C4TJavaWebStart.this.getContentPane(), getErrorMsg(res), "ERROR packing", JOptionPane.ERROR_MESSAGE);
                        }
                        FileUtils.deleteTempDir();
                    }
                }
            }
        };
    }

    /**
     * Maps a pack result to a localized message. For C4TPackageSize the limit shown is the body's
     * own tenderPackageMaxSize when it is set and non-empty, otherwise
     * max.allowed.tender.package.size from the pack properties. For example, a body limit of "20"
     * overrides a property value of "50".
     */
    public String getErrorMsg(C4TExceptionCode errorCode) {
        switch (errorCode) {
            case C4TNoError:
                return C4TApplicationResources.getLabel("c4t.exception.error.no.error");
            case C4TFileIO:
                return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
            case C4TXMLParsing:
                return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
            case C4TEncrypting:
                return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
            case C4TPackageSize: {
                String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
                C4TBody body = ApplicationSingleton.getInstance().getBody();
                if ((body.getTenderPackageMaxSize() != null) && !("".equals(body.getTenderPackageMaxSize()))) {
                    size = body.getTenderPackageMaxSize();
                }
                return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[]{size});
            }
            case C4TUnknown:
                return C4TApplicationResources.getLabel("c4t.exception.error.unknown");
            default:
                return C4TApplicationResources.getLabel("c4t.exception.error");
        }
    }

    /**
     * Shows validation state without saving or packing. The root is selected; the right side shows
     * the body view when the lot info is complete and the root's section view otherwise, and
     * sectionPane goes on the left.
     */
    public ActionListener createValidateActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                JPanel sections = sectionPane;

                C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();

                // select the path on the tree
                TreePath pathForSelection = new TreePath(node.getPath());
                xmlTree.setSelectionPath(pathForSelection);
                xmlTree.scrollPathToVisible(pathForSelection);

                if (ApplicationSingleton.getInstance()
                        .checkLotSubmissionInfo()) {
                    dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
                } else {
                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                }

                sectionPane = sections;
                new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                dataPane.setVisible(true);

                Container cn = getContentPane();
                cn.getComponent(1);

                JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                int tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setLeftComponent(sectionPane);
                splitPane.setDividerLocation(tmpDiv);

                cn.validate();
            }
        };
    }

    public ActionListener createSaveFileActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                // this is the final save
                Boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TJavaWebStart.this, false);
                if (save) {
                    C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                    // With no selection the root is used, and the root is then replaced by the
                    // child for the selected tab.
                    if (node == null) {
                        node = (C4TTreeNode) xmlTree.getModel().getRoot();
                    }
                    if (node.isRoot()) {
                        node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                    }

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                    dataPane.setVisible(true);

                    Container cn = getContentPane();
                    cn.getComponent(1);

                    JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                    int tmpDiv = splitPane.getDividerLocation();

                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);
                    cn.validate();

                    // saveFromApplet runs only after a successful save. The FINSAVE event that
                    // follows shows the save-success dialog through the listener registered in
                    // createGUI.
                    AppletCommunicationUtil
                            .saveFromApplet(C4TJavaWebStart.this);
                    // tell the event producer that it should fire file save event
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        };
    }

    /**
     * Shows the save success message.
     */
    private void ajaxRefreshJS() {
        // Shown from the FINSAVE listener, so it appears after every save that fires that event;
        // image 5 from ImageC4TUtils is its icon.
        JOptionPane.showMessageDialog(this.getContentPane(),
                C4TApplicationResources.getLabel("message.success.save"),
                C4TApplicationResources.getLabel("message.success"),
                JOptionPane.INFORMATION_MESSAGE,
                ImageC4TUtils.getImageIconPanel(5));
    }

    public ActionListener createOpenTenderFolderActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The folder is opened only when the tender is saved. With no current file nothing
                // happens, and an IOException from explore is reported with its localized text.
                if (fileSaved) {
                    if (FileUtils.getCurrentFile() != null) {
                        try {
                            FileUtils.explore(FileUtils.getCurrentFile().getParent());
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(getContentPane(), ex.getLocalizedMessage(),
                                    C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(
                            C4TJavaWebStart.this,
                            C4TApplicationResources
                                    .getLabel("label.message.save.first"));
                }

            }
        };
    }

    /**
     * Lets the user pick a file, offers to save unsaved work, then loads the file as the new body.
     * If the user cancels the missing-files step, the previous body is restored. A file that is
     * not XML, or cannot be read as a C4T file, is offered for digital-print generation instead of
     * being opened.
     */
    public ActionListener createOpenFileActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                // A new chooser replaces the field on every open. Passing the current file rather
                // than its folder works, because JFileChooser moves to a file's parent folder; the
                // working directory is used when no file is loaded.
                fileChooser = JFileChooserUtils.createJFileChooser();


                // set the current directory
                if (FileUtils.getCurrentFile() == null) {
                    fileChooser.setCurrentDirectory(new File("."));
                } else {
                    fileChooser.setCurrentDirectory(FileUtils.getCurrentFile()
                            .getAbsoluteFile());
                }

                Frame frameDialog = findParentFrame();
                int returnVal = fileChooser.showDialog(frameDialog,
                        C4TApplicationResources.getLabel("label.open.new"));
                if (returnVal == JFileChooser.APPROVE_OPTION) {

                    // here we check if everything is saved before we continue
                    // opening the file
                    int option = checkBeforeOpen();
                    if (option == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                    if (option == JOptionPane.YES_OPTION) {
                        boolean saved = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(),
                                C4TJavaWebStart.this, false);
                        if (!saved) {
                            return;
                        }
                    }

                    // The temporary directory is cleared before the new file is read, even when
                    // that file turns out not to be a C4T file.
                    FileUtils.deleteTempDir();

                    envelopes = new ArrayList<JTreeC4TCompopnent>();

                    File file = fileChooser.getSelectedFile();
                    XStream xstream = C4TXStreamUtil.createXStream();
                    C4TBody body = new C4TBody();
                    boolean validC4TFile = true;
                    // check if there are files missing on the file system(in the tmp dir) and get them from the package
                    String path = file.getAbsolutePath();

                    // the attached files are expected in a folder named like the file without its extension,
                    // otherwise in the folder of the file
                    String realPath = path.substring(0, path.length() - 4);
                    // Example: for "/work/t.xml" the folder "/work/t" is used when it exists,
                    // otherwise "/work".
                    File rp = new File(realPath);
                    if (!rp.exists()) {
                        realPath = file.getParent();
                    }
                    //check if file extension is xml
                    String fileExtension = path.substring(path.length() - 3, path.length());
                    validC4TFile = (new String("xml")).equalsIgnoreCase(fileExtension);
                    if (validC4TFile) {
                        try {

                            log.info("-- Check Modify TS: start");
                            // first check whether file must be modified to have timestamp as string and backup if yes
                            SAXBuilder builder = new SAXBuilder();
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
                            if (mustUpgradeToV2) {
                                log.info("-- Check Modify TS: will modify");
                                doc = ModifyXML.modifyTS(doc, false);
                                log.info("-- Check Modify TS: will write file");
                                XMLOutputter outputter = new XMLOutputter();
                                FileOutputStream fileOut = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputter.output(doc, fileOut);
                                } finally {
                                    fileOut.close();
                                }
                            }
                            log.info("-- Check Modify TS: end");

                            // when a XML file is loaded we read from it
                            body = C4TXStreamUtil.readFromFile(file.getAbsolutePath(), xstream);
                        } catch (Exception e) {
                            // means that the file is not a C4T file
                            validC4TFile = false;
                        }
                    }
                    // For a file that is not a C4T tender, Yes generates a digital print (a hash
                    // file) from the cftid and round of the body currently loaded, not of the
                    // chosen file, and reports the resulting file name. Either answer ends the
                    // open without changing the loaded tender.
                    if (!validC4TFile) {
                        int wrongFileAnswer = 0;
                        Object[] options = {
                                C4TApplicationResources.getLabel("label.yes"),
                                C4TApplicationResources.getLabel("label.no")};

                        wrongFileAnswer = JOptionPane
                                .showOptionDialog(
                                        C4TJavaWebStart.this.getContentPane(),
                                        C4TApplicationResources
                                                .getLabel("label.generate.digital.print"),
                                        C4TApplicationResources
                                                .getLabel("label.wrong.file.format"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null, options, options[0]);
                        if (wrongFileAnswer == JOptionPane.YES_OPTION) {
                            String dpFileName;
                            try {
                                Integer cftIdTemp = ApplicationSingleton
                                        .getInstance().getBody().getCftid();
                                Integer cycleIdTemp = ApplicationSingleton
                                        .getInstance().getBody().getRound();
                                dpFileName = FileUtils.generateHashFile(file,
                                        cftIdTemp, cycleIdTemp);
                                JOptionPane
                                        .showMessageDialog(
                                                C4TJavaWebStart.this.getContentPane(),
                                                C4TApplicationResources
                                                        .getLabel("label.digital.print.generated.in.file")
                                                        + ": "
                                                        + dpFileName,
                                                C4TApplicationResources
                                                        .getLabel("label.digital.print.successfully.generated"),
                                                JOptionPane.INFORMATION_MESSAGE);
                            } catch (C4TException e) {
                                JOptionPane
                                        .showMessageDialog(
                                                C4TJavaWebStart.this.getContentPane(),
                                                "Digital Print generation failed",
                                                "Digital Print generation failed",
                                                JOptionPane.ERROR_MESSAGE);
                            }

                        }
                        return;
                    }
                    // The current body and file are kept so that Cancel on the missing-files
                    // prompt can restore them. The new body is installed first, because the checks
                    // below read it from ApplicationSingleton.
                    C4TBody previousBody = ApplicationSingleton.getInstance().getBody();
                    File previousFile = FileUtils.getCurrentFile();
                    // set the data to the singleton
                    ApplicationSingleton.getInstance().setBody(body);
                    ApplicationSingleton.getInstance().setLotSubmissionInfo();
                    FileUtils.setCurrentFile(file);
                    if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
                        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                        Calendar cal = Calendar.getInstance();
                        String currentTimeAndDate = dateFormat.format(cal.getTime());
                        log.info("C4TJavaWebStart.createOpenFileActionListener...FilesMissing prompt at " + currentTimeAndDate);

                        int missingFileAnswer = 0;
                        Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
                        missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
                                C4TApplicationResources.getLabel("label.files.missing.remove"),
                                C4TApplicationResources.getLabel("label.files.missing"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null, options, options[0]);
                        log.info("user continues: " + ((missingFileAnswer == JOptionPane.YES_OPTION) ? "true" : "false"));
                        // cancel option was selected
                        if (missingFileAnswer != JOptionPane.YES_OPTION) {
                            ApplicationSingleton.getInstance().setBody(previousBody);
                            ApplicationSingleton.getInstance().setLotSubmissionInfo();
                            FileUtils.setCurrentFile(previousFile);
                            return;
                        } else {
                            FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                            FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), C4TJavaWebStart.this, false);
                        }
                    }

                    // An opened file counts as saved, unlike a template loaded by initConnection.
                    fileSaved = true;


                    // create the JTree model
                    C4TTreeNode root = JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody());
                    xmlTree.setModel(new DefaultTreeModel(root));


                    // create tabbedPane
                    tabbedPane = formHelper.createTabbedPane(C4TJavaWebStart.this);

                    // As in initConnection, the selected tab index picks the root child whose
                    // envelope and section panels are built.
                    C4TTreeNode child = (C4TTreeNode) root.getChildAt(tabbedPane.getSelectedIndex());

                    // calculate all nodes
                    TreeNodesUtil.calcProgress();

                    // select the path on the tree
                    TreePath pathForSelection = new TreePath(root.getPath());
                    xmlTree.setSelectionPath(pathForSelection);
                    xmlTree.scrollPathToVisible(pathForSelection);

                    sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(child, xmlTree, true);

                    dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(child, xmlTree, true);
                    dataPane.setVisible(true);

                    fileChooser.setSelectedFile(null);
                    fileOpen = true;

                    Container cn = C4TJavaWebStart.this.getContentPane();

                    cn.getComponent(1);

                    JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                    int tmpDiv = splitPane.getDividerLocation();

                    splitPane.setRightComponent(dataPane);
                    splitPane.setDividerLocation(tmpDiv);

                    cn.validate();

                    // set the currentFile
                    FileUtils.setCurrentFile(file);

                    // if a cft template has loaded then enable some menues
                    // which
                    // are disabled at the beginning of the application

                    formHelper.enableMenuItemsAfterOpen();
                    formHelper.enableButtonsAfterOpen();
                    // update the maximum tender package size warning
                    formHelper.updateMaxTenderPackageSizeWarnning(jToolBar, ApplicationSingleton.getInstance().getBody());
                }
            }
        };
    }

    public ActionListener createHelpActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                formHelper.helpAction();

            }
        };
    }

    /**
     * Shows the About dialog with findParentFrame, which is this frame, as its owner.
     */
    public ActionListener createInformationActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                informationAction();
            }
        };
    }

    public ActionListener createConfigurationActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
            }
        };
    }

    /**
     * Expanding a node marks the selected node as visited; collapsing does nothing.
     */
    public TreeExpansionListener createTreeExpansionListener() {
        return new TreeExpansionListener() {

            public void treeExpanded(TreeExpansionEvent evt) {
                xmlTreeTreeExpanded(evt);
            }

            public void treeCollapsed(TreeExpansionEvent evt) {
            }
        };
    }

    public TreeSelectionListener createTreeSelectionListener() {
        return new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                // The current field values are passed when the event fires, so the helper works on
                // the tree, panes and tabbed pane in place at that moment. A later reassignment of
                // these fields in this class does not reach that call.
                formHelper.xmlTreeValueChanged(evt, xmlTree, textArea, dataPane,
                        sectionPane, tabbedPane);
            }
        };
    }

    public TreeWillExpandListener createTreeWillExpandListener() {
        return new TreeWillExpandListener() {

            public void treeWillCollapse(TreeExpansionEvent evt)
                    throws ExpandVetoException {

            }

            public void treeWillExpand(TreeExpansionEvent evt)
                    throws ExpandVetoException {
            }
        };
    }

    /**
     * Writes the body with saveTempXML instead of saveXML, then refreshes the selected section and
     * fires FINSAVE, which shows the save-success dialog. A node must be selected, or
     * node.isRoot() is called on null.
     */
    public void save() {
        // get the old path of the file
        String filePathOld = FileUtils.getCurrentFile().getParent() + File.separator
                + FileUtils.getCurrentFile().getName();

        Boolean save = FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());
        if (save) {

            C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
            if (node.isRoot()) {
                node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
            }

            dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
            dataPane.setVisible(true);

            Container cn = getContentPane();
            cn.getComponent(1);

            JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
            int tmpDiv = splitPane.getDividerLocation();

            splitPane.setRightComponent(dataPane);
            splitPane.setDividerLocation(tmpDiv);
            cn.validate();

            // tell the event producer that it should fire file save event
            SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
        }

    }

    /**
     * Returns true only when packing ran and reported C4TNoError. Success texts are appended to
     * AppletSingleton's log string after an "@@@@" separator instead of being shown; for example,
     * an empty log becomes "@@@@" plus the message. No on the missing-files prompt, or Cancel on
     * the incomplete-tender prompt, returns false. Unlike the pack action, it does not consult
     * INVALID_TENDER_PACK_ENABLED.
     */
    public boolean packTender() {
        boolean retVal = true;
        C4TXStreamUtil.createXStream();
        FileUtils.getCurrentFile();
        // check if there are files missing on the file system(in the tmp dir) and get them from the package
        String path = FileUtils.getCurrentFile().getAbsolutePath();
        String realPath = path.substring(0, path.length() - 4);
        if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String currentTimeAndDate = dateFormat.format(cal.getTime());
            log.info("C4TJavaWebStart.pack...FilesMissing prompt at " + currentTimeAndDate);
            Object[] missingFileOptions = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no")};
            int missingFileAnswer = 0;
            missingFileAnswer = JOptionPane.showOptionDialog(getContentPane(),
                    C4TApplicationResources.getLabel("label.files.missing.continue"),
                    C4TApplicationResources.getLabel("label.files.missing.file.system"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null, missingFileOptions, missingFileOptions[0]);
            log.info("user continues: " + ((missingFileAnswer == JOptionPane.YES_OPTION) ? "true" : "false"));
            // cancel option was selected
            if (missingFileAnswer != JOptionPane.YES_OPTION) {
                return false;
            } else {
                FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(), true);
                FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());
                // After the files are recovered, a node must be selected; the root again maps to
                // the selected tab's child before the right pane is rebuilt.
                C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
                if (node.isRoot()) {
                    node = (C4TTreeNode) node.getChildAt(tabbedPane.getSelectedIndex());
                }

                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
                dataPane.setVisible(true);

                Container cn = getContentPane();
                cn.getComponent(1);

                JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
                int tmpDiv = splitPane.getDividerLocation();

                splitPane.setRightComponent(dataPane);
                splitPane.setDividerLocation(tmpDiv);

                cn.validate();
            }
        }
        boolean validFlag = TreeNodesUtil.isValid((C4TTreeNode) xmlTree.getModel().getRoot());

        int answer = JOptionPane.YES_OPTION;

        if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo()
                || !validFlag) {
            JPanel sections = sectionPane;

            C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();

            // select the path on the tree
            TreePath pathForSelection = new TreePath(node.getPath());
            xmlTree.setSelectionPath(pathForSelection);
            xmlTree.scrollPathToVisible(pathForSelection);
            if (ApplicationSingleton.getInstance().checkLotSubmissionInfo()) {
                dataPane = JTreeC4TBodyFactory.getC4TBody(node, xmlTree);
            } else {
                dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree);
            }
            dataPane.setVisible(true);

            sectionPane = sections;
            new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            Container cn = getContentPane();

            cn.getComponent(1);

            JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
            int tmpDiv = splitPane.getDividerLocation();

            splitPane.setRightComponent(dataPane);
            splitPane.setLeftComponent(sectionPane);
            splitPane.setDividerLocation(tmpDiv);

            cn.validate();

            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String currentTimeAndDate = dateFormat.format(cal.getTime());
            log.info("C4TJavaWebStart.pack...invalidTP prompt at " + currentTimeAndDate);

            Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.cancel")};
            answer = JOptionPane.showOptionDialog(
                    getContentPane(),
                    C4TApplicationResources.getLabel("label.tender.pack.invalid.continue.anyway"),
                    C4TApplicationResources.getLabel("label.tender.not.complete"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null, options, options[0]);
            log.info("user continues: " + ((answer == JOptionPane.YES_OPTION) ? "true" : "false"));
        }

        if (answer == JOptionPane.YES_OPTION) {

            C4TExceptionCode res = FileUtils.pack(ApplicationSingleton.getInstance().getBody(), this);
            if (res == C4TExceptionCode.C4TNoError) {
                if (validFlag) {
                    String tempLog = AppletSingleton.getInstance().getLogApplet();
                    AppletSingleton.getInstance().setLogApplet(tempLog + "@@@@" + C4TApplicationResources.getLabel("label.packing.successful.more.details"));
                } else {
                    String tempLog = AppletSingleton.getInstance().getLogApplet();
                    AppletSingleton.getInstance().setLogApplet(tempLog + "@@@@" + C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"));
                }
            } else {
                JOptionPane.showMessageDialog(getContentPane(), getErrorMsg(res), "ERROR packing", JOptionPane.ERROR_MESSAGE);
                retVal = false;
            }
            // The temporary directory is deleted after any pack attempt but kept when the user
            // declines to pack.
            FileUtils.deleteTempDir();
        } else {
            retVal = false;
        }
        return retVal;
    }

    private void informationAction() {
        Frame frameDialog = findParentFrame();
        AboutHelper aboutDialog = new AboutHelper();
        aboutDialog.createAboutdialog(frameDialog);
    }

    /**
     * Returns -1 when the tender is saved. Otherwise it returns the index of the chosen option (0
     * Yes, 1 No, 2 Cancel, matching YES_OPTION, NO_OPTION and CANCEL_OPTION); closing the dialog
     * counts as Cancel.
     */
    private int checkBeforeOpen() {
        // The initial -1 equals CLOSED_OPTION. It is returned only when no dialog is shown, and
        // the open action treats it as neither Yes nor Cancel, so opening goes ahead without
        // saving.
        int option = -1;

        if (!fileSaved) {
            Object[] options = {C4TApplicationResources.getLabel("label.yes"), C4TApplicationResources.getLabel("label.no"), C4TApplicationResources.getLabel("label.cancel")};
            option = JOptionPane.showOptionDialog(findParentFrame(),
                    C4TApplicationResources.getLabel("message.open.save"),
                    "Confirm exit",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (option == JOptionPane.CLOSED_OPTION) {
                option = JOptionPane.CANCEL_OPTION;
            }
        }
        return option;
    }

    private Frame findParentFrame() {
        // The walk starts at this frame, which is itself a Frame, so it returns this on the first
        // step.
        for (Container c = this; c != null; c = c.getParent()) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
        }
        return null;
    }

    /**
     * fileSaved is static, so this setter and the event listener in createGUI share one flag
     * across the JVM. This lets code outside this class mark the tender as saved or unsaved.
     */
    public static void setFileSaved(boolean fileSaved) {
        C4TJavaWebStart.fileSaved = fileSaved;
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

    /**
     * Runs everything on the event thread. The arguments are stored by position under paramsNames,
     * so args[0] is cftId and args[11] is permissions. The frame is then built, registered for
     * single-instance notices when that JNLP service exists, and shown. Without the service the
     * exception is ignored and the frame is shown anyway.
     */
    public static void main(final String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {

                params = new HashMap<String, String>();
                for (int i = 0; i < args.length; i++) {
                    // Each argument needs a name. paramsNames has twelve entries, so a thirteenth
                    // argument makes paramsNames[i] throw ArrayIndexOutOfBoundsException.
                    params.put(paramsNames[i], args[i]);
                }

                C4TJavaWebStart app = new C4TJavaWebStart();

                try {
                    // single-instance service lookup
                    SingleInstanceService singleInstanceService =
                            (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
                    //add listener
                    singleInstanceService.addSingleInstanceListener(app);
                } catch (UnavailableServiceException e) {
                }

                app.setVisible(true);
            }
        });
    }
    /**
     * Created with the frame; createGUI adds the XML filter to this instance, and the open action
     * later replaces it with a fresh chooser.
     */
    private OpenFileChooser fileChooser = new OpenFileChooser();
    private JPanel dataPane;
    private JPanel sectionPane;
    private JToolBar jToolBar;
    private JMenuBar jMenuBar;
    private JTextArea textArea;
    private JScrollPane textPane;
    private JScrollPane treePane;
    private JTree xmlTree;
    private boolean fileOpen = false;
    private static boolean fileSaved = false;
    private List<JTreeC4TCompopnent> envelopes = new ArrayList<JTreeC4TCompopnent>();
    public short test = -1;
    private ProgressGlassPane glassPane;
    private JSplitPane splitPane;
    private JTabbedPane tabbedPane;

    /**
     * Minimum sizes in pixels for the tree and data sides of a split pane; dividePoint is the
     * starting divider position.
     */
    final Dimension minimumSizeTree = new Dimension(100, 300);
    final Dimension minimumSizeData = new Dimension(200, 300);
    final int dividePoint = 200;
    private CommonFormHelper formHelper = new CommonFormHelper();

    /**
     * Filled by main from the command line; while it is null, getParameter returns null for every
     * name.
     */
    private static HashMap<String, String> params = null;
    /**
     * Order matters: the position of each name is the index of the command-line argument it
     * labels.
     */
    private static String[] paramsNames = new String[]{"cftId", "accountId",
        "tenderId", "isSpecificContract", "submTenderId", "cftProcedure", "hasActiveDPS", "groupId", "firstLoad", "defaultContextPath", "defaultLang", "permissions"};

    /**
     * Called through the JNLP single-instance service when the application is launched again while
     * already running. It shows an error on the event thread and, through invokeAndWait, waits
     * until the user closes it.
     */
    @Override
    public void newActivation(String[] args) {
        try {
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    JOptionPane.showMessageDialog(C4TJavaWebStart.this.getContentPane(),
                            C4TApplicationResources.getLabel("message.already.opened.tpt"), C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the view of the selected section and restores the scroll position of its data pane.
     * @param scrollValue the vertical scroll value to restore
     * @param scrollMaximum the vertical scroll maximum to restore
     */
    public void updateView(int scrollValue, int scrollMaximum) {
        // A node must be selected; the root is replaced by the child for the selected tab, and
        // that child's path is then selected.
        C4TTreeNode node = (C4TTreeNode) xmlTree.getLastSelectedPathComponent();
        if (node.isRoot()) {
            int index = tabbedPane.getSelectedIndex();
            node = (C4TTreeNode) node.getChildAt(index);
        }

        // select the path on the tree
        TreePath pathForSelection = new TreePath(node.getPath());
        xmlTree.setSelectionPath(pathForSelection);
        xmlTree.scrollPathToVisible(pathForSelection);

        sectionPane = C4TEnvelopeFactory.getC4TEnvelopeComponent(node, xmlTree, true);
        JScrollPane scroll = new JScrollPane(sectionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // reset all cached section panels
        JTreeC4TCompopnentFactory.clearAllPanels();

        // Clearing the cache first makes this call build a new section panel, so the restored
        // scroll values apply to fresh content.
        dataPane = JTreeC4TCompopnentFactory.getC4TSectionComponent(node, xmlTree, true);
        dataPane.setVisible(true);
        int i = 0;
        // Only the first JScrollPane child gets the values; other children are skipped. The
        // maximum is set before the value because the range model clamps the value to maximum
        // minus extent. For example, restoring value 500 into a model with maximum 100 and extent
        // 20 would otherwise give 80.
        while (i < dataPane.getComponentCount()) {
            Component component = dataPane.getComponent(i);
            if (!(component instanceof JScrollPane)) {
                i++;
                continue;
            }
            JScrollPane tempPanel = (JScrollPane) component;
            BoundedRangeModel model = tempPanel.getVerticalScrollBar().getModel();
            model.setMaximum(scrollMaximum);
            model.setValue(scrollValue);
            break;
        }

        // The divider location is kept across the swap, as in tabbedPaneChange, and validate then
        // shows the new panels.
        JSplitPane splitPane = ((JSplitPane) tabbedPane.getSelectedComponent());
        int tmpDiv = splitPane.getDividerLocation();

        splitPane.setRightComponent(dataPane);
        splitPane.setLeftComponent(scroll);
        splitPane.setDividerLocation(tmpDiv);

        getContentPane().validate();
    }
}
