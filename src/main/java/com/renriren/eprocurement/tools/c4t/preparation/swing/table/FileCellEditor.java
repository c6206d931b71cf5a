/*
 * Edits a table cell holding a criterion's relevant document as a small panel with an
 * attach/remove button and, when a document is set, a view button. getTableCellEditorComponent
 * stores the table and the criterion and rebuilds the panel. actionPerformed then acts on that
 * shared state. With a document set, the attach/remove button copies, deletes and clears it.
 * Without one, it copies a chosen file and records its relative path. The view button opens a
 * chosen file with the desktop's default application. Both buttons rely on
 * getTableCellEditorComponent having run first, because that is where the criterion and panel are
 * set.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.AttachmentFileView;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SimpleFilter;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * This is the File Cell Editor used by the relevant document column.
 */

public class FileCellEditor extends AbstractCellEditor implements
                TableCellEditor, ActionListener {

    /**
     * Cell value captured by getTableCellEditorComponent; it is mutated in place by
     * actionPerformed and returned as is by getCellEditorValue.
     */
    C4TCriterion criterion;
    /**
     * Single button that toggles between attach and remove; its action command is ATTACH in both
     * roles, and its label is chosen from whether the criterion has a non-blank relevant document.
     */
    JButton theButton = new JButton();
    /**
     * Added to the panel only while a document is attached, preceded by a 5-pixel rigid area.
     */
    JButton seeButton;
    /**
     * Rebuilt on each getTableCellEditorComponent call; actionPerformed adds and removes children
     * in place, so it depends on the layout built there.
     */
    Box horizontalBox;
    JTable myTable;
    /** The current tree node. */
    private C4TTreeNode node;

    /** The x m l tree. */
    private JTree xmlTree;

    /** The Constant ATTACH. */
    protected static final String ATTACH = "attach";
    /** The Constant SEE. */
    protected static final String SEE = "see";

    /**
     * Both buttons report to this same listener and are told apart by their action commands; the
     * tree and node are kept so the tree can be refreshed after an attachment changes.
     */
    public FileCellEditor(JTree xmlTree, C4TTreeNode node) {

        theButton.setOpaque(true);
        theButton.setActionCommand(ATTACH);
        theButton.addActionListener(this);
        theButton.setBorderPainted(false);
        theButton.setPreferredSize(new Dimension(100, 40));

        seeButton = new JButton();
        seeButton.setText(C4TApplicationResources
                .getLabel("label.criterion.button.file.see"));
        seeButton.setOpaque(true);
        seeButton.setActionCommand(SEE);
        seeButton.addActionListener(this);
        seeButton.setBorderPainted(false);
        seeButton.setPreferredSize(new Dimension(100, 40));

        this.node = node;
        this.xmlTree = xmlTree;
    }

    /*
     * (non-Javadoc)
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The same command removes or adds, depending on whether the criterion already has a
        // relevant document.
        if (ATTACH.equals(e.getActionCommand())) {
            /*
             * Prevents the button from firing multiple events, e.g. if the user
             * clicks too many times making file selection.
             */
            theButton.setEnabled(false);
            // A null or empty stored path takes the add branch; any other value takes the remove
            // branch.
            String oldFile = criterion.getRelevantDoc();
            String newFName = "";
            String relativeFilePath = "";
            if (oldFile != null && oldFile.length() > 0) {
                // Remove
                try {
                    // The same relative path is used for both the copy and the delete, so both
                    // work on one attachment location.
                    relativeFilePath = FileUtils.makeRelativePath(criterion);
                    // The attached file is copied before it is deleted.
                    FileUtils.copyAttachedFile(relativeFilePath, oldFile);
                    // If the copy or the delete throws IOException, the catch shows an error and
                    // re-enables the button, and the criterion keeps its document.
                    FileUtils.deleteAttachedFile(relativeFilePath, oldFile);
                    theButton.setText(C4TApplicationResources
                            .getLabel("label.criterion.button.file.attach"));
                    SectionStatisticsEventsProducer.getInstance().fire(
                            SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                    // The relevant document is cleared only after the file operations have
                    // succeeded.
                    theButton.setEnabled(true);
                    this.criterion.setRelevantDoc("");
                    // With a document set, the panel is glue, an optional "*", theButton, a rigid
                    // area, seeButton and glue, so theButton's index + 1 is the rigid area;
                    // seeButton is then removed explicitly.
                    horizontalBox.remove(PanelUtils
                            .getComponentIndex(theButton) + 1);
                    horizontalBox.remove(seeButton);
                    // The tree is refreshed and FOTABLE is fired after the criterion is cleared,
                    // so listeners see the new state.
                    TreeNodesUtil.refreshSelectedPathForFinancial(this.node);
                    SectionStatisticsEventsProducer.getInstance().fire(
                            SectionStatisticsEventsProducer.EventType.FOTABLE);
                    this.xmlTree.updateUI();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    JOptionPane
                            .showMessageDialog(
                                    horizontalBox,
                                    C4TApplicationResources
                                            .getLabel("label.file.copying.failed.message"),
                                    C4TApplicationResources
                                            .getLabel("label.file.copying.failed.title"),
                                    JOptionPane.ERROR_MESSAGE);
                    theButton.setEnabled(true);
                }
            } else {
                // Add
                File archiveFile = chooseAttachment();
                try {
                    // A null result means the chooser was cancelled; nothing changes, and the
                    // button is still re-enabled below.
                    if (archiveFile != null) {
                        relativeFilePath = FileUtils
                                .makeRelativePath(this.criterion);
                        // The returned name is appended to the relative path to form the stored
                        // relevant document.
                        newFName = FileUtils.copyAttachedFile(relativeFilePath,
                                archiveFile, oldFile, this.criterion);
                        // store the size of the selected file
                        this.criterion.setFileSize(archiveFile.length());
                        theButton.setText(C4TApplicationResources
                                .getLabel("label.criterion.button.file.remove"));
                        SectionStatisticsEventsProducer.getInstance().fire(
                                SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                        // Without a document, the panel is glue, an optional "*", theButton and
                        // glue, so index + 1 is the trailing glue. Replacing it with a rigid area,
                        // seeButton and glue reproduces the layout that
                        // getTableCellEditorComponent builds for an attached file.
                        horizontalBox.remove(PanelUtils
                                .getComponentIndex(theButton) + 1);
                        horizontalBox.add(Box.createRigidArea(new Dimension(5,
                                0)));
                        horizontalBox.add(seeButton);
                        horizontalBox.add(Box.createGlue());
                        // This is reached only if the copy succeeded, because an IOException jumps
                        // straight to the catch.
                        this.criterion
                                .setRelevantDoc(relativeFilePath + newFName);
                        TreeNodesUtil
                                .refreshSelectedPathForFinancial(this.node);
                        SectionStatisticsEventsProducer.getInstance().fire(
                                SectionStatisticsEventsProducer.EventType.FOTABLE);
                        this.xmlTree.updateUI();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    JOptionPane
                            .showMessageDialog(
                                    horizontalBox,
                                    C4TApplicationResources
                                            .getLabel("label.file.copying.failed.message"),
                                    C4TApplicationResources
                                            .getLabel("label.file.copying.failed.title"),
                                    JOptionPane.ERROR_MESSAGE);
                }
                // Refresh the button
                theButton.setEnabled(true);
            }

            // Repaints so the cell shows the new button label and panel.
            if (myTable != null) {
                myTable.repaint();
            }
        } else if (SEE.equals(e.getActionCommand())) {
            JFileChooser attachmentChooser = JFileChooserUtils
                    .createJFileChooser();
            // The chooser starts with the attached file preselected by its absolute path; the file
            // that is opened is whatever the user finally approves.
            String absoluteAttachmentPath = FileUtils
                    .makeAbsoluteAttachmentPath(this.criterion);
            attachmentChooser.setSelectedFile(new File(absoluteAttachmentPath));
            attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);

            // Cancelling the dialog returns without opening anything.
            if (attachmentChooser.showDialog(theButton.getParent(), null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // Opening a file attached to Criterion.
            try {
                // Opens the file with the platform's default application; an IOException is
                // reported in a dialog.
                Desktop.getDesktop().open(attachmentChooser.getSelectedFile());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(horizontalBox,
                                C4TApplicationResources
                                        .getLabel("label.file.opening.failed.message"),
                                C4TApplicationResources
                                        .getLabel("label.file.opening.failed.title"),
                                JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // Fires CFTCHANGE on every call, then returns the criterion object that the buttons may
        // already have mutated.
        SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
        return this.criterion;
    }

    // Implement the one CellEditor method that AbstractCellEditor doesn't.
    /*
     * (non-Javadoc)
     * @see
     * javax.swing.CellEditor#getTableCellEditorComponent(javax.swing.JTable,
     * java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                    boolean isSelected, int row, int column) {

        // Cell value is criterion
        myTable = table;
        // The cell value must be a C4TCriterion, otherwise the cast throws ClassCastException.
        this.criterion = (C4TCriterion) value;
        String relDoc = this.criterion.getRelevantDoc();

        // A whitespace-only path counts as no document here, because of the trim.
        if ((relDoc != null && !relDoc.trim().equals(""))) {
            theButton.setText(C4TApplicationResources
                    .getLabel("label.criterion.button.file.remove"));
        } else {
            theButton.setText(C4TApplicationResources
                    .getLabel("label.criterion.button.file.attach"));
        }

        ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(row, row);

        /* Create the control panel that will used as cell in table */

        horizontalBox = Box.createHorizontalBox();
        // Leading and trailing glue centre the controls; actionPerformed relies on this exact
        // child order for its index + 1 removals.
        horizontalBox.add(Box.createGlue());
        Integer mandAttachment = ((C4TCriterion) value)
                .getMandatorytAttachment();
        // The "*" marker appears only when the mandatory flag is exactly 1; null or any other
        // value adds no marker.
        if (mandAttachment != null && mandAttachment.intValue() == 1) {
            horizontalBox.add(new JLabel("*"));
        }
        horizontalBox.add(theButton);
        if ((relDoc != null && !relDoc.trim().equals(""))) {
            horizontalBox.add(Box.createRigidArea(new Dimension(5, 0)));
            horizontalBox.add(seeButton);
        }
        horizontalBox.add(Box.createGlue());

        return horizontalBox;
    }

    /**
     * Lets the user choose the file to attach.
     * @return The selected file, or null if the dialog was not approved.
     */
    private File chooseAttachment() {

        /* Create the chooser */
        JFileChooser attachmentChooser = JFileChooserUtils
                .createJFileChooser();

        /* Creae the filters */
        SimpleFilter m_txtFilter = new SimpleFilter("txt", "TXT Files");
        SimpleFilter m_pdfFilter = new SimpleFilter("pdf", "PDF Files");
        SimpleFilter m_xlsFilter = new SimpleFilter("xls", "XLS Files");
        SimpleFilter m_docFilter = new SimpleFilter("doc", "DOC Files");
        SimpleFilter m_allFilter = new SimpleFilter("", "All (*.*)");

        /* filters for File Chooser */
        attachmentChooser.addChoosableFileFilter(m_txtFilter);
        attachmentChooser.addChoosableFileFilter(m_pdfFilter);
        attachmentChooser.addChoosableFileFilter(m_xlsFilter);
        attachmentChooser.addChoosableFileFilter(m_docFilter);
        attachmentChooser.addChoosableFileFilter(m_allFilter);

        /* Create the view */
        AttachmentFileView m_view = new AttachmentFileView();
        attachmentChooser.setFileView(m_view);

        attachmentChooser.setMultiSelectionEnabled(false);
        // The custom filter is made current before the built-in accept-all filter is removed at
        // the next step, so only the custom filters remain listed.
        attachmentChooser.setFileFilter(m_allFilter);

        // remove the allfilter
        FileFilter ft = attachmentChooser.getAcceptAllFileFilter();
        attachmentChooser.removeChoosableFileFilter(ft);

        // set to "currentdir"
        File m_currentDir = null;
        try {
            // If canonicalisation throws, the directory stays null, and setCurrentDirectory(null)
            // falls back to the user's default directory.
            m_currentDir = new File(".").getCanonicalFile();
        } catch (IOException e) {
        }

        // set current dir
        attachmentChooser.setCurrentDirectory(m_currentDir);
        // set the file chooser options
        attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        attachmentChooser.setDialogTitle(C4TApplicationResources
                .getLabel("label.criterion.button.file.attach"));

        // The null parent means the dialog is not tied to the table's window; the approve button
        // reuses the attach label.
        int activateFileChooser = attachmentChooser.showDialog(null,
                C4TApplicationResources.getLabel("label.criterion.button.file.attach"));

        // Cancel or an error closes the dialog and returns null, which the add branch treats as no
        // change.
        if (activateFileChooser != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // update CURRENT DIR attribute
        m_currentDir = attachmentChooser.getCurrentDirectory();

        // get the selected file
        File archiveFile = attachmentChooser.getSelectedFile();

        return archiveFile;
    }
}
