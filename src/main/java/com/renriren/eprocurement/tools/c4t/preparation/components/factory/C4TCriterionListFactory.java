/*
 * Builds the Swing panel that edits a list-type criterion, choosing radio buttons, check boxes, a
 * single-choice combo box or a multi-select list from the criterion's appearance and multiple
 * settings. Each builder starts from a shared header panel, adds the option controls, colours them
 * by whether the criterion is mandatory, and ends with a document panel or an evaluator note. The
 * criterion's current value is read to preselect options. Listeners write the user's choice back
 * into that same criterion object, as a single value or a comma-separated list. After each change
 * a listener refreshes the node's selected path, repaints the JTree and reruns the pass check on a
 * focus panel.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterionOption;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A factory for creating C4TCriterionList objects.
 */
public class C4TCriterionListFactory {

    /**
     * Gets the c4 t criterion list.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @return the c4 t criterion list
     */
    public static JPanel getC4TCriterionList(final C4TCriterion criterion,
            final C4TTreeNode node, final JTree xmlTree) {
        // The appearance string is compared ignoring case, so it must be non-null; "RADIO" and
        // "radio" both pick the radio builder.
        if (criterion.getAppearance().equalsIgnoreCase("radio")) {
            return getPanelRadio(criterion, node, xmlTree);
        }
        if (criterion.getAppearance().equalsIgnoreCase("check")) {
            return getPanelCheckBox(criterion, node, xmlTree);
        }

        if (criterion.getAppearance().equalsIgnoreCase("combo")) {
            // Within the combo appearance, multiple equal to 1 picks the multi-select list and any
            // other number picks the single-choice combo box; getMultiple() must be non-null
            // because intValue() is called on it.
            if (criterion.getMultiple().intValue() != 1) {
                return getPanelComboBox(criterion, node, xmlTree);
            } else {
                return getPanelMultipleList(criterion, node, xmlTree);
            }
        }

        // Any appearance other than radio, check or combo gets a blank panel with no controls and
        // no listeners.
        return new JPanel();
    }

    /**
     * Gets the base current panel.
     *
     * @param criterion the criterion
     * @return the base current panel
     */
    private static JPanel getBaseCurrentPanel(final C4TCriterion criterion) {
        // Shared starting container for all four builders: a vertical panel whose first row holds
        // the wrapped criterion label, with option rows added below it by the caller.
        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel,
                BoxLayout.Y_AXIS));
        // The empty border leaves 15 px on the left and right and 5 px below.
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        // The glue takes up the rest of the row, which keeps the header label at the left edge.
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);

        //get set appropriate header color if mandatory or not
        boolean mandatory = C4TCriterionFactory.isMandatoryAndNotReadOnly(
                criterion);
        // The same mandatory-and-not-read-only test also puts the "* " prefix on the label below,
        // so the mandatory colours and the asterisk appear together; non-mandatory headers keep
        // the default foreground.
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
        } else {
            currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
        }

        //wrap, convert and size the text of criterion
        TextWrapLabelUtil.wrapLabelText(header,
                (C4TCriterionFactory.isMandatoryAndNotReadOnly(criterion)
                        ? "* " : "") + C4TXStreamUtil.convertStringToUTF(
                        criterion.getLabel()), TextWrapLabelUtil.headerWidth);
        return currentPanel;
    }

    /**
     * Gets the panel radio.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @return the panel radio
     */
    private static JPanel getPanelRadio(final C4TCriterion criterion,
            final C4TTreeNode node, final JTree xmlTree) {
        // Sets the criterion's certificate flag to the inverse of the node's certificate-section
        // state, which changes the model every time this panel is built.
        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        final JPanel currentPanel = getBaseCurrentPanel(criterion);

        ButtonGroup buttonGroup = new ButtonGroup();
        int index = 0;
        // The option count lets the loop recognise the last option, whose row becomes the focus
        // panel for the pass check.
        final int numberOfOptions = criterion.getOptions().size();
        final List<PairOptionPanel> panelList = new ArrayList<PairOptionPanel>();
        // Stays null only when there are no options, and in that case no buttons or listeners are
        // created.
        JPanel lastPanel = null;

        for (final C4TCriterionOption cOpts : criterion.getOptions()) {
            final JRadioButton jBut = new JRadioButton();
            final JPanel subPanel = new JPanel();
            final JLabel label = new JLabel();
            label.setFont(PanelUtils.fontSansSerif);
            subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

            // Mandatory rows take the mandatory background on the row, label and button, while the
            // label keeps the normal foreground colour.
            if (C4TCriterionFactory.isMandatoryAndNotReadOnly(criterion)) {
                subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
                label.setBackground(PanelUtils.mandatoryPanelColorBackground);
                label.setForeground(PanelUtils.panelColorForeground);
                jBut.setBackground(PanelUtils.mandatoryPanelColorBackground);
            } else {
                subPanel.setBackground(PanelUtils.panelColorBackground);
                jBut.setBackground(PanelUtils.panelColorBackground);
            }

            // Options of a criterion that is read-only for the supplier are shown disabled but
            // still show the saved choice.
            jBut.setEnabled(!criterion.getSupplierReadOnly());
            // Preselects the option whose value attribute equals the stored value ignoring case.
            // For example, a stored value "yes" selects the option whose attribute is "YES". The
            // stored value must be non-null here.
            if (criterion.getValue().equalsIgnoreCase(cOpts.getValueAttribute().toString())) {
                jBut.setSelected(true);
            }
            subPanel.add(jBut);

            TextWrapLabelUtil.wrapLabelText(label,
                    C4TXStreamUtil.convertStringToUTF(cOpts.getValue()), TextWrapLabelUtil.listWidth);
            subPanel.add(label);

            subPanel.add(Box.createHorizontalGlue());
            // This is true only on the last pass: with 3 options, index 2 equals 3 - 1.
            boolean isPassed = index == numberOfOptions - 1;
            if (isPassed) { // at last option check if he passes and set panel colors if it does or doesn't
                // Initial pass check, run on the last row with false as the final argument; the
                // listeners call it with true.
                PanelUtils.isPassed(criterion, subPanel, 3, false);
                lastPanel = subPanel; // set the panel which the focus
                                      // must return at the end of the loop
                                      // in order for user to know if the criterion passes or not
            }
            // The ButtonGroup makes the radio buttons mutually exclusive, so selecting one clears
            // the others.
            buttonGroup.add(jBut);
            currentPanel.add(subPanel);

            // Each row is kept with its option so the listeners can be attached after the loop,
            // once the last row (the focus panel) is known.
            panelList.add(new PairOptionPanel(subPanel, cOpts));
            ++index;
        }
        // Every radio listener reports the pass state on this last row, whichever button was
        // clicked.
        final JPanel focusPanel = lastPanel;

        for (PairOptionPanel paOp : panelList) {
            // Index 0 is the radio button, because it was the first component added to each row.
            final JRadioButton buton = (JRadioButton) paOp.getPanel().getComponent(0);
            final C4TCriterionOption option = paOp.getOption();
            final ActionListener lst = getRadioButtonActionListener(criterion,
                    node, xmlTree, focusPanel, buton, option);

            buton.addActionListener(lst);
        }

        addFileUploadOrEvaluatorProvided(criterion, currentPanel);
        return currentPanel;
    }

    /**
     * Adds the file upload or evaluator provided.
     *
     * @param criterion the criterion
     * @param currentPanel the current panel
     */
    private static void addFileUploadOrEvaluatorProvided(
            final C4TCriterion criterion, final JPanel currentPanel) {
        // Editable criteria get a CriterionRelevantDocPanel at the bottom. Supplier-read-only
        // criteria get only a localized label.
        if (!criterion.getSupplierReadOnly()) {
            currentPanel.add(new CriterionRelevantDocPanel(criterion));
        } else {
            currentPanel.add(
                    new JLabel(C4TApplicationResources.getLabel(
                                            "label.criterion.filled.by.evaluator")));
        }
    }

    /**
     * Gets the radio button action listener.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @param focusPanel the focus panel
     * @param buton the buton
     * @param option the option
     * @return the radio button action listener
     */
    private static ActionListener getRadioButtonActionListener(
            final C4TCriterion criterion, final C4TTreeNode node,
            final JTree xmlTree, final JPanel focusPanel,
            final JRadioButton buton, final C4TCriterionOption option) {
        // The listener holds the criterion, node, tree, focus panel, button and option, and runs
        // the same update sequence on every click.
        ActionListener lst = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ae) {
                // The value is written only when this button is selected, and it replaces the
                // previous value because a radio choice is single.
                if (buton.isSelected()) {
                    criterion.setValue(option.getValueAttribute().toString());
                }
                // The node path is refreshed and the tree repainted after the model change, so the
                // tree is redrawn with the new value.
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                // The pass check runs on the shared last-option row, not on this button's row.
                PanelUtils.isPassed(criterion, focusPanel, 3, true);
            }
        };
        return lst;
    }

    /**
     * Gets the panel check box.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @return the panel check box
     */
    private static JPanel getPanelCheckBox(final C4TCriterion criterion,
            final C4TTreeNode node, final JTree xmlTree) {
        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        final JPanel currentPanel = getBaseCurrentPanel(criterion);

        int index = 0;
        final int numberOfOptions = criterion.getOptions().size();
        final List<PairOptionPanel> panelList = new ArrayList<PairOptionPanel>();
        JPanel lastPanel = null;
        for (final C4TCriterionOption cOpts : criterion.getOptions()) {
            final JPanel subPanel = new JPanel();
            final JLabel value = new JLabel();
            // The label is used only to wrap the option text; the check box is built from the
            // label's resulting text, and the label itself is never added to the panel.
            TextWrapLabelUtil.wrapLabelText(value,
                    C4TXStreamUtil.convertStringToUTF(cOpts.getValue()), TextWrapLabelUtil.listWidth);
            final JCheckBox jBut = new JCheckBox(value.getText());
            subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
            if (C4TCriterionFactory.isMandatoryAndNotReadOnly(criterion)) {
                subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
                jBut.setBackground(PanelUtils.mandatoryPanelColorBackground);
                jBut.setForeground(PanelUtils.panelColorForeground);
            } else {
                subPanel.setBackground(PanelUtils.panelColorBackground);
                jBut.setBackground(PanelUtils.panelColorBackground);
            }
            // The stored value is a comma-separated list, and each option is compared with every
            // entry ignoring case. For example, "a,c" checks the options whose attributes are a
            // and c. The split is redone for each option.
            String[] values = criterion.getValue().split(",");

            for (int i = 0; i < values.length; ++i) {
                if (values[i].equalsIgnoreCase(cOpts.getValueAttribute().toString())) {
                    jBut.setSelected(true);
                }
            }

            // Check boxes of a supplier-read-only criterion are disabled but keep their checked
            // state.
            jBut.setEnabled(!criterion.getSupplierReadOnly());

            subPanel.add(jBut);
            subPanel.add(Box.createHorizontalGlue());
            currentPanel.add(subPanel);

            // Only the last option's row gets the initial pass check and becomes the focus panel.
            boolean isPassed = index == numberOfOptions - 1;
            if (isPassed) { // at last option check if he passes and set panel
                            // colors if it does or doesn't
                PanelUtils.isPassed(criterion, subPanel, 2, false);
                // Assigned inside the loop, so with zero options the focus panel stays null and no
                // listeners are built.
                lastPanel = subPanel; // set the panel which the focus must
                                      // return (at the end of the loop)
                                      // in order for user to know if the
                                      // criterion passes or not
            }

            // Rows are paired with their options so the listeners can be wired after the loop,
            // once the last row is known.
            panelList.add(new PairOptionPanel(subPanel, cOpts));
            index++;
        }

        final JPanel focusPanel = lastPanel;
        for (PairOptionPanel paOp : panelList) {
            // Index 0 is the check box, the first component added to each row.
            final JCheckBox buton = (JCheckBox) paOp.getPanel().getComponent(0);
            final C4TCriterionOption option = paOp.getOption();
            final ActionListener lst = getCheckBoxActionListener(
                    criterion, node, xmlTree, focusPanel, buton, option);

            buton.addActionListener(lst);
        }
        // The document panel or evaluator label goes below all the option rows.
        addFileUploadOrEvaluatorProvided(criterion, currentPanel);

        return currentPanel;
    }

    /**
     * Gets the check box action listener.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @param focusPanel the focus panel
     * @param buton the buton
     * @param option the option
     * @return the check box action listener
     */
    private static ActionListener getCheckBoxActionListener(
            final C4TCriterion criterion, final C4TTreeNode node,
            final JTree xmlTree, final JPanel focusPanel,
            final JCheckBox buton, final C4TCriterionOption option) {
        ActionListener lst = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ae) {
                // On check, the option's attribute is appended unless already present. For
                // example, "a" plus option b gives "a,b", and an empty value gives just "b".
                if (buton.isSelected()) {
                    String[] values = criterion.getValue().split(",");
                    boolean found = false;
                    for (int i = 0; i < values.length; ++i) {
                        if (values[i].equalsIgnoreCase(option.getValueAttribute().toString())) {
                            found = true;
                        }
                    }
                    // The duplicate guard leaves the value unchanged if the option is already
                    // listed, in any letter case.
                    if (!found) {
                        if (criterion.getValue() == null
                            || criterion.getValue().length() <= 0) {
                            criterion.setValue(option.getValueAttribute().toString());
                        } else {
                            criterion.setValue(criterion.getValue() + "," + option.getValueAttribute().
                                        toString());
                        }
                    }
                } else {
                    // On uncheck, the list is rebuilt without every case-insensitive match of this
                    // option. For example, "a,b,c" minus b gives "a,c", and removing the only
                    // entry leaves "".
                    String[] values = criterion.getValue().split(",");
                    String newValue = "";
                    boolean first = true;
                    for (int i = 0; i < values.length; ++i) {
                        if (!values[i].equalsIgnoreCase(option.getValueAttribute().toString())) {
                            // The first flag keeps a leading comma out of the list.
                            newValue += first ? values[i] : "," + values[i];
                            first = false;
                        }
                    }
                    criterion.setValue(newValue);
                }
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                // The pass check always targets the last option's row, whichever box changed.
                PanelUtils.isPassed(criterion, focusPanel, 2, true);
            }
        };
        return lst;
    }

    /**
     * Gets the panel combo box.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @return the panel combo box
     */
    private static JPanel getPanelComboBox(final C4TCriterion criterion,
            final C4TTreeNode node, final JTree xmlTree) {
        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);
        final JPanel currentPanel = getBaseCurrentPanel(criterion);

        // New option objects are built from each original and given UTF-converted text, so the
        // list model holds these new objects and setValue is never called on the originals.
        final Vector<C4TCriterionOption> optionTmp = new Vector<C4TCriterionOption>(criterion.getOptions());
        final Vector<C4TCriterionOption> option = new Vector<C4TCriterionOption>();

        // A placeholder built from a localized prompt is item 0. Because a Vector-backed JComboBox
        // starts on its first item, the placeholder shows when no stored value matches.
        C4TCriterionOption emptyItem
                = new C4TCriterionOption(C4TApplicationResources.
                        getLabel("label.select.a.value"));
        option.add(emptyItem);

        for (C4TCriterionOption opt : optionTmp) {
            C4TCriterionOption tempOpt = new C4TCriterionOption(opt);
            tempOpt.setValue(C4TXStreamUtil.convertStringToUTF(tempOpt.getValue()));
            option.add(tempOpt);
        }

        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

        if (C4TCriterionFactory.isMandatoryAndNotReadOnly(criterion)) {
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }

        // A fixed 340x20 size stops the combo from stretching across the BoxLayout row.
        Dimension longField = new Dimension(340, 20);
        final JComboBox cmb1 = new JComboBox(option);
        cmb1.setPreferredSize(longField);
        cmb1.setMaximumSize(longField);

        // Selects the item whose value attribute equals the stored value ignoring case. Items with
        // a null attribute are skipped, and if several items match, the last one wins.
        if (criterion.getValue() != null) {
            for (int index = 0; index < cmb1.getItemCount(); index++) {
                C4TCriterionOption item = (C4TCriterionOption) cmb1.getItemAt(index);
                if (item.getValueAttribute() != null && criterion.getValue().
                        equalsIgnoreCase(item.getValueAttribute().toString())) {
                    cmb1.setSelectedItem(item);
                }
            }
        }

        cmb1.setEnabled(!criterion.getSupplierReadOnly());

        // A listener is attached only when the criterion is editable, so a disabled combo never
        // writes the value.
        if (!criterion.getSupplierReadOnly()) {
            ActionListener lst = getComboBoxActionListener(criterion, node,
                    xmlTree, cmb1, subPanel);
            cmb1.addActionListener(lst);
        }

        subPanel.add(cmb1);
        subPanel.add(Box.createHorizontalGlue());
        // The initial pass check runs on the combo's own row, which is also where the listener
        // reports.
        PanelUtils.isPassed(criterion, subPanel, 2, false);

        currentPanel.add(subPanel);
        addFileUploadOrEvaluatorProvided(criterion, currentPanel);

        return currentPanel;
    }

    /**
     * Gets the combo box action listener.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @param cmb1 the cmb1
     * @param subPanel the sub panel
     * @return the combo box action listener
     */
    private static ActionListener getComboBoxActionListener(
            final C4TCriterion criterion, final C4TTreeNode node,
            final JTree xmlTree, final JComboBox cmb1, final JPanel subPanel) {
        ActionListener lst = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ae) {

                // A null selection leaves the value unchanged, while an item without a value
                // attribute clears the value to "".
                C4TCriterionOption opt = (C4TCriterionOption) cmb1.getSelectedItem();
                if (opt != null) {
                    if (opt.getValueAttribute() != null) {
                        criterion.setValue(opt.getValueAttribute().toString());
                    } else {
                        criterion.setValue("");
                    }
                }
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                // Tree refresh and pass check follow every combo action, even when the value did
                // not change.
                PanelUtils.isPassed(criterion, subPanel, 2, true);
            }
        };
        return lst;
    }

    /**
     * Gets the panel multiple list.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @return the panel multiple list
     */
    private static JPanel getPanelMultipleList(
            final C4TCriterion criterion, final C4TTreeNode node,
            final JTree xmlTree) {
        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);
        JPanel currentPanel = getBaseCurrentPanel(criterion);

        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

        if (C4TCriterionFactory.isMandatoryAndNotReadOnly(criterion)) {
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }

        // No placeholder is added here, so list positions match the order of
        // criterion.getOptions(), which the preselection loop relies on.
        Vector<C4TCriterionOption> optionTmp = new Vector<C4TCriterionOption>(criterion.getOptions());
        Vector<C4TCriterionOption> option = new Vector<C4TCriterionOption>();

        for (C4TCriterionOption opt : optionTmp) {
            C4TCriterionOption tempOpt = new C4TCriterionOption(opt);
            tempOpt.setValue(C4TXStreamUtil.convertStringToUTF(tempOpt.getValue()));
            option.add(tempOpt);
        }

        final JList lst1 = new JList(option);
        lst1.setVisibleRowCount(4);
        DefaultListSelectionModel m = new DefaultListSelectionModel();
        m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        lst1.setSelectionModel(m);

        // The visible height is capped at 4 rows. For example, 7 options give 4 rows (80 px) and 2
        // options give 2 rows (40 px), at 20 px per row in the box size below.
        final int numberOfRows = criterion.getOptions().size() > 4 ? 4 : criterion.getOptions().size();

        // An empty stored value selects nothing; otherwise the comma-separated entries are mapped
        // to list positions.
        if (criterion.getValue().length() > 0) {
            // The indices array is sized to the number of stored entries. Each option that matches
            // an entry adds its position; for example, "b,d" with options a, b, c, d gives {1, 3}.
            String[] values = criterion.getValue().split(",");
            final int[] indices = new int[values.length];
            int metaIndex = 0;
            int selectedIndex = 0;
            for (C4TCriterionOption opt : criterion.getOptions()) {
                for (int i = 0; i < values.length; ++i) {
                    if (opt.getValueAttribute().toString().equalsIgnoreCase(values[i])) {
                        indices[metaIndex] = selectedIndex;
                        metaIndex++;
                    }
                }
                // The position advances once per option, mirroring the list model's order.
                selectedIndex++;
            }

            // copyOf trims the unused slots left by stored entries that match no option.
            lst1.setSelectedIndices(Arrays.copyOf(indices, metaIndex));
        }

        final JScrollPane sp1 = new JScrollPane(lst1);
        // A supplier-read-only list is disabled and gets no selection listener, so its value is
        // never rewritten.
        lst1.setEnabled(!criterion.getSupplierReadOnly());
        if (!criterion.getSupplierReadOnly()) {
            addMultipleSelectionListActionListener(criterion, node, xmlTree, subPanel, lst1);
        }
        // The box is 340 px wide and 20 px per visible row tall, and it fixes the scroll pane's
        // size in the row.
        Dimension longField = new Dimension(340, 20 * numberOfRows);
        Box box = Box.createHorizontalBox();
        box.setPreferredSize(longField);
        box.setMaximumSize(longField);
        box.add(sp1);
        subPanel.add(box);

        subPanel.add(Box.createHorizontalGlue());
        // The initial pass check runs on the list's row, the same panel the listener reports to.
        PanelUtils.isPassed(criterion, subPanel, 2, false);
        currentPanel.add(subPanel);
        addFileUploadOrEvaluatorProvided(criterion, currentPanel);

        return currentPanel;
    }

    /**
     * Adds the multiple selection list action listener.
     *
     * @param criterion the criterion
     * @param node the node
     * @param xmlTree the xml tree
     * @param subPanel the sub panel
     * @param lst1 the lst1
     */
    private static void addMultipleSelectionListActionListener(
            final C4TCriterion criterion, final C4TTreeNode node,
            final JTree xmlTree, final JPanel subPanel, final JList lst1) {
        lst1.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Collects the selected options in list order and joins their value attributes
                // with commas. For example, selecting rows a and c stores "a,c", and clearing the
                // selection stores "". This runs on every selection event, including those fired
                // while a selection is still being adjusted.
                java.util.List list = Arrays.asList(lst1.getSelectedValues());
                C4TCriterionOption[] al = (C4TCriterionOption[]) list.toArray(
                        new C4TCriterionOption[list.size()]);
                String value = "";
                boolean first = true;
                for (C4TCriterionOption opt : al) {
                    value += first ? opt.getValueAttribute() : "," + opt.getValueAttribute();
                    first = false;
                }
                criterion.setValue(value);
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                PanelUtils.isPassed(criterion, subPanel, 2, true);
            }
        });
    }
}
