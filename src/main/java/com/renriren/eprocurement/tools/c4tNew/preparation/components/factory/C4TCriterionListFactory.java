/*
 * Builds the Swing form panel for one criterion, using radio buttons, check boxes, a combo box or
 * a multi-select list according to the criterion's appearance and multiple flag, and returns null
 * when the criterion must stay hidden. Each builder starts from a base panel whose child 0 is the
 * numbered header and child 1 is the status toolbar. It then appends option rows and attaches
 * listeners that write the user's choice back into the criterion and refresh the tree. Radio
 * criteria with espdCondition 1 publish their value into the conditional map of
 * C4TCriterionFactory, and isShowOnESPDCondition reads that map to hide dependants.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionOption;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This factory class produces the form panels from C4TCriterion Objects.
 */
public class C4TCriterionListFactory {
    /**
     * Icons are loaded once when the class loads and are shared by every panel this factory
     * builds.
     */
    private static Icon completeIcon = ImageC4TUtils.getImageTreeIcon(17);
    private static Icon incompleteIcon = ImageC4TUtils.getImageTreeIcon(18);
    private static Icon mandatoryIcon = ImageC4TUtils.getImageIconToolbar(13);
    private static Icon weightIcon = ImageC4TUtils.getImageIconToolbar(14);
    private static Icon limitIcon = ImageC4TUtils.getImageIconToolbar(15);
    /**
     * Holds the number of the criterion being built; getC4TCriterionList sets it and
     * getBaseCurrentPanel reads it, so it must be set before each build.
     */
    private static String number = "";

    /**
     * Gets a panel for a criterion.
     *
     * @param criterion      criterion
     * @param node           node
     * @param xmlTree        tree
     * @param criterionNumber criterion #
     * @return JPanel
     */
    public static JPanel getC4TCriterionList(final C4TCriterion criterion, final C4TTreeNode node, final JTree xmlTree, String criterionNumber) {
        // Must run before any builder, because the header text takes the number from this static
        // field rather than from a parameter.
        C4TCriterionListFactory.number = criterionNumber;

        // A hidden criterion yields null instead of a panel, so callers must handle a null result.
        if (!isShowOnESPDCondition(criterion, node)) {

            // A hidden radio criterion that itself controls others stores "" under its key.
            // isShowOnESPDCondition treats "" as hide, so its dependants are hidden too, which
            // cascades down the chain.
            if (criterion.getAppearance().equalsIgnoreCase("radio") && (criterion.getEspdCondition() != null) && (criterion.getEspdCondition() == 1)) {
                // The key is uuid followed by jvId and lotId with no separator; for example uuid
                // "abc", jvId 3 and lotId 7 give "abc37". The same criterion therefore gets
                // separate entries per jvId and lotId.
                String uuid = criterion.getUuid();
                if (criterion.getJvId() != null) {
                    uuid += criterion.getJvId().toString();
                }

                if (criterion.getLotId() != null) {
                    uuid += criterion.getLotId().toString();
                }

                C4TCriterionFactory.getConditionalCriterions().put(uuid, "");
            }

            return null;
        }

        // Appearance is matched without regard to case, so "Radio" and "RADIO" both pick this
        // branch.
        if (criterion.getAppearance().equalsIgnoreCase("radio")) {
            return getPanelRadio(criterion, node, xmlTree);
        }

        if (criterion.getAppearance().equalsIgnoreCase("check")) {
            return getPanelCheckBox(criterion, node, xmlTree);
        }

        if (criterion.getAppearance().equalsIgnoreCase("combo")) {
            // Only a multiple value of exactly 1 gives the multi-select list; 0 or any other value
            // gives a single-choice combo box.
            if (criterion.getMultiple() != 1) {
                return getPanelComboBox(criterion, node, xmlTree);
            } else {
                return getPanelMultipleList(criterion, node, xmlTree);
            }
        }

        // TODO inform user that this criterion type is not supported
        return new JPanel();
    }

    /**
     * Builds the base part of form panel for any criterion.
     *
     * @param criterion criterion
     * @param node      node
     * @return JPanel
     */
    private static JPanel getBaseCurrentPanel(final C4TCriterion criterion, final C4TTreeNode node) {
        // Children are added in a fixed order: the header row at index 0, then the toolbar at
        // index 1. Every appearance builder fetches the toolbar with getComponent(1), so this
        // order must not change.
        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(PanelUtils.criterionBorderColor, 1),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        currentPanel.setBackground(PanelUtils.criterionBackgroundColor);

        // Local label class that rewraps the header text to its parent's current width whenever it
        // is resized; it reads the label from the final criterion parameter.
        class C4TLabel extends JLabel implements ComponentListener {
            private String myNumber;

            /**
             * Copies the shared number at construction, so a later resize still shows this
             * criterion's number after the static field has moved on to another criterion.
             */
            public C4TLabel(String n) {

                super();
                this.myNumber = n;

            }

            /**
             * The parent is the header row; its width minus 20 leaves a margin. This runs only
             * once layout has given the row a real size.
             */
            public void componentResized(ComponentEvent e) {

                TextWrapLabelUtil.wrapLabelText(this, C4TApplicationResources.getLabel("label.criterion")
                        + " " + myNumber + ") " + C4TXStreamUtil.convertStringToUTF(criterion.getLabel()), getParent().getWidth() - 20);

            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        }


        // subpanel for header
        C4TLabel header = new C4TLabel(C4TCriterionListFactory.number);
        // The label registers itself as its own listener, so each resize rewraps its own text.
        header.addComponentListener(header);

        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        subPanelH.setOpaque(false); // to get the background from the parent
        currentPanel.add(subPanelH);

        // subpanel for toolbar
        JPanel subPanelToolBar = new JPanel();
        subPanelToolBar.setLayout(new BoxLayout(subPanelToolBar, BoxLayout.X_AXIS));
        // 32767 is Short.MAX_VALUE, the usual Swing value for an unbounded size. It lets the
        // toolbar stretch across the width while its height is capped at 30 in the vertical box.
        subPanelToolBar.setMaximumSize(new Dimension(32767, 30));
        subPanelToolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,
                0, 0, 0, PanelUtils.subSectionBorderColor), BorderFactory.createEmptyBorder(5,
                5, 5, 5)));
        subPanelToolBar.setBackground(PanelUtils.subSectionBackgroundColor);
        // set icon if section is completed
        JLabel completedLabel = new JLabel();
        // The complete or incomplete icon is chosen once from the node state at build time.
        if (node.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.True) {
            completedLabel.setIcon(completeIcon);
            completedLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.complete"));
        } else {
            completedLabel.setIcon(incompleteIcon);
            completedLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.incomplete"));
        }
        subPanelToolBar.add(completedLabel);

        // The mandatory icon shows only when the criterion is mandatory and the supplier can still
        // edit it.
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        // set icon if field is required and supplier can edit
        if (mandatory) {
            JLabel mandatoryLabel = new JLabel(mandatoryIcon);
            mandatoryLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.mandatory"));
            subPanelToolBar.add(Box.createHorizontalStrut(5));
            subPanelToolBar.add(mandatoryLabel);
        }

        // set icon if weight should be displayed
        if (C4TApplicationResources.WEIGHT_DISPLAYED && (criterion.getWeight() != null) && !"0".equals(criterion.getWeight())) {
            JLabel weightLabel = new JLabel(weightIcon);
            weightLabel.setToolTipText("Weight:" + criterion.getWeight());
            subPanelToolBar.add(Box.createHorizontalStrut(5));
            subPanelToolBar.add(weightLabel);
        }

        // The glue pushes the relevant-document panel to the right end of the toolbar. Read-only
        // criteria get no such panel.
        if (!criterion.getSupplierReadOnly()) {
            subPanelToolBar.add(Box.createHorizontalGlue());
            subPanelToolBar.add(new CriterionRelevantDocPanel(criterion));
        }

        currentPanel.add(subPanelToolBar);

        // The first wrap uses the fixed headerWidth because the parent has no width before layout;
        // the resize listener replaces the wrap later.
        TextWrapLabelUtil.wrapLabelText(header, C4TApplicationResources.getLabel("label.criterion") + " " + number + ") " + C4TXStreamUtil.convertStringToUTF(criterion.getLabel()), TextWrapLabelUtil.headerWidth);
        return currentPanel;
    }

    /**
     * Decides if a criterion is madatory and can be edited.
     *
     * @param criterion criterion
     * @return boolean
     */
    public static boolean isMandatoryAndNotReadOnly(C4TCriterion criterion) {
        // Any non-zero mandatory value counts, so both 1 and 2 are mandatory. A supplier-read-only
        // criterion is never reported as mandatory.
        return ((criterion.getMandatory() != 0) && !criterion.getSupplierReadOnly());
    }

    /**
     * Builds a panel for the RADIO criterion appearance.
     *
     * @param criterion criterion
     * @param node      node
     * @param xmlTree   tree
     * @return JPanel
     */
    private static JPanel getPanelRadio(final C4TCriterion criterion, final C4TTreeNode node, final JTree xmlTree) {

        // Each builder updates the criterion as a side effect of building: useCertificate is set
        // to the opposite of whether the node's certificate section is enabled.
        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        JPanel currentPanel = getBaseCurrentPanel(criterion, node);
        final ButtonGroup buttonGroup = new ButtonGroup();
        int index = 0;
        int numberOfOptions = criterion.getOptions().size();
        List<PairOptionPanel> panelList = new ArrayList<PairOptionPanel>();
        JPanel lastPanel = null;
        // Index 1 is the toolbar added by getBaseCurrentPanel.
        JPanel toolbarPanel = (JPanel) currentPanel.getComponent(1);

        for (final C4TCriterionOption cOpts : criterion.getOptions()) {
            final JRadioButton jBut = new JRadioButton();
            JPanel subPanel = new JPanel();
            JLabel label = new JLabel();
            label.setFont(PanelUtils.fontSansSerif);
            subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
            subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            subPanel.setOpaque(false); // to get the background from the parent

            // Read-only criteria show disabled buttons. Listeners are still attached below, but
            // disabled buttons fire no action events.
            jBut.setEnabled(!criterion.getSupplierReadOnly());

            // The stored value is compared, ignoring case, with each option's value attribute. If
            // no option matches, no button starts selected.
            if (criterion.getValue().equalsIgnoreCase(cOpts.getValueAttribute().toString())) {
                jBut.setSelected(true);
            }

            subPanel.add(jBut);
            TextWrapLabelUtil.wrapLabelText(label, C4TXStreamUtil.convertStringToUTF(cOpts.getValue()), TextWrapLabelUtil.listWidth);
            subPanel.add(label);
            subPanel.add(Box.createHorizontalGlue());

            // Runs once per criterion, on the last option; with no options it never runs and the
            // toolbar is not evaluated here.
            boolean isPassed = (index == (numberOfOptions - 1));
            if (isPassed) {
                PanelUtils.isPassed(criterion, toolbarPanel, 0, false);
                lastPanel = subPanel;
            }
            // The button group keeps at most one radio button selected at a time.
            buttonGroup.add(jBut);
            currentPanel.add(subPanel);

            // adding a new parOptionPanel obj to the panelList
            panelList.add(new PairOptionPanel(subPanel, cOpts));

            index++;

        }

        final JPanel focusPanel = lastPanel;

        // attach a listener to each option's button
        for (PairOptionPanel pairOptionPanel : panelList) {
            // Component 0 of each option row is the button, because it was the first thing added
            // to the row.
            JRadioButton buton = (JRadioButton) pairOptionPanel.getPanel().getComponent(0);
            C4TCriterionOption option = pairOptionPanel.getOption();
            // The toolbar panel is passed as the listener's focusPanel, so each click re-evaluates
            // the toolbar and gives the scroll-pane lookup its starting component.
            ActionListener lst = getRadioButtonActionListener(criterion, node, xmlTree, toolbarPanel, buton, option);
            buton.addActionListener(lst);
        }


        // The evaluator label, when present, comes after all option rows.
        addFileUploadOrEvaluatorProvided(criterion, currentPanel);
        // A controlling radio criterion publishes its current value under the same uuid, jvId and
        // lotId key. Dependent criteria built afterwards are then checked against it by
        // isShowOnESPDCondition.
        if ((criterion.getEspdCondition() != null) && (criterion.getEspdCondition() == 1)) {
            String uuid = criterion.getUuid();
            if (criterion.getJvId() != null) {
                uuid += criterion.getJvId().toString();
            }
            if (criterion.getLotId() != null) {
                uuid += criterion.getLotId().toString();
            }
            // The value stored here is the criterion's value at build time. The click listener
            // changes the criterion, not this map entry.
            C4TCriterionFactory.getConditionalCriterions().put(uuid, criterion.getValue());
        }

        return currentPanel;
    }

    /**
     * Adds to the criterion panel a label indicating that the criterion is filled by the evaluator.
     *
     * @param criterion    criterion
     * @param currentPanel JPanel
     */
    private static void addFileUploadOrEvaluatorProvided(final C4TCriterion criterion, JPanel currentPanel) {
        if (criterion.getSupplierReadOnly()) {
            currentPanel.add(new JLabel(C4TApplicationResources.getLabel("label.criterion.filled.by.evaluator")));
        }
    }

    /**
     * Creates the listener for one radio option; it records the clicked option's value attribute
     * as the criterion's single value.
     */
    private static ActionListener getRadioButtonActionListener(final C4TCriterion criterion, final C4TTreeNode node,
                                                               final JTree xmlTree, final JPanel focusPanel, final JRadioButton buton,
                                                               final C4TCriterionOption option) {
        ActionListener lst = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The guard means only a selected button writes its option's value into the
                // criterion.
                if (buton.isSelected()) {
                    criterion.setValue(option.getValueAttribute().toString());
                }
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();

                // refreshes the passed state shown on the toolbar
                PanelUtils.isPassed(criterion, focusPanel, 0, true);

                // For a controlling criterion, the listener reads the enclosing scroll pane's
                // vertical position and maximum, or 0 and 0 if there is none, and passes them to
                // updateView.
                if ((criterion.getEspdCondition() != null) && (criterion.getEspdCondition() == 1)) {
                    // The search starts at the toolbar panel and walks up the container chain to
                    // the nearest JScrollPane.
                    JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, focusPanel);
                    int scrollValue = 0;
                    int scrollMaximum = 0;
                    if (scrollPane != null) {
                        BoundedRangeModel model = scrollPane.getVerticalScrollBar().getModel();
                        scrollValue = model.getValue();
                        scrollMaximum = model.getMaximum();
                    }
                    TreeNodesUtil.getCreator().updateView(scrollValue, scrollMaximum);
                }
            }
        };
        return lst;
    }

    /**
     * Build a panel with CHECK_BOX criterion appearance
     * the return value more complex due to the fact that we read value from both criterion value and criterion options.
     *
     * @param criterion criterion
     * @param node
     * @param xmlTree
     * @return JPanel
     */
    private static JPanel getPanelCheckBox(final C4TCriterion criterion, final C4TTreeNode node, final JTree xmlTree) {

        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        JPanel currentPanel = getBaseCurrentPanel(criterion, node);
        int index = 0;
        int numberOfOptions = criterion.getOptions().size();
        List<PairOptionPanel> panelList = new ArrayList<PairOptionPanel>();
        JPanel lastPanel = null;
        JPanel toolbarPanel = (JPanel) currentPanel.getComponent(1);

        for (final C4TCriterionOption cOpts : criterion.getOptions()) {

            JPanel subPanel = new JPanel();
            JLabel value = new JLabel();

            // This label is never added to the panel; it only produces the wrapped text that
            // becomes the check box caption.
            TextWrapLabelUtil.wrapLabelText(value, C4TXStreamUtil.convertStringToUTF(cOpts.getValue()), TextWrapLabelUtil.listWidth);

            final JCheckBox jBut = new JCheckBox(value.getText());
            subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

            subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            subPanel.setOpaque(false); // to get the background from the parent

            // The value is a comma-separated list of option value attributes, matched ignoring
            // case. For example, "a,c" ticks the options whose attributes are a and c. An empty
            // value splits into one empty string.
            String[] values = criterion.getValue().split(",");

            for (int i = 0; i < values.length; i++) {
                if (values[i].equalsIgnoreCase(cOpts.getValueAttribute().toString())) {
                    jBut.setSelected(true);
                }
            }

            // Read-only criteria show disabled check boxes, so their listeners never fire.
            jBut.setEnabled(!criterion.getSupplierReadOnly());

            subPanel.add(jBut);
            subPanel.add(Box.createHorizontalGlue());
            currentPanel.add(subPanel);

            // The toolbar is evaluated once, on the last option; with no options it is not
            // evaluated here.
            boolean isPassed = (index == (numberOfOptions - 1));
            if (isPassed) {
                PanelUtils.isPassed(criterion, toolbarPanel, 0, false);
                lastPanel = subPanel;
            }


            // /adding a new parOptionPanel obj to the panelList
            panelList.add(new PairOptionPanel(subPanel, cOpts));

            index++;
        }

        final JPanel focusPanel = lastPanel;

        // attach a listener to each option's check box
        for (PairOptionPanel pairOptionPanel : panelList) {
            // Component 0 of each row is the check box, the first component added to the row.
            JCheckBox buton = (JCheckBox) pairOptionPanel.getPanel().getComponent(0);
            C4TCriterionOption option = pairOptionPanel.getOption();
            ActionListener lst = getCheckBoxActionListener(criterion, node, xmlTree, toolbarPanel, buton, option);
            buton.addActionListener(lst);
        }


        addFileUploadOrEvaluatorProvided(criterion, currentPanel);

        return currentPanel;
    }

    /**
     * Keeps the comma-separated value in step with one check box: ticking adds the option's
     * attribute and unticking removes it.
     */
    private static ActionListener getCheckBoxActionListener(final C4TCriterion criterion, final C4TTreeNode node,
                                                            final JTree xmlTree, final JPanel focusPanel,
                                                            final JCheckBox buton, final C4TCriterionOption option) {
        ActionListener lst = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                //ADDED
                if (buton.isSelected()) {
                    // Appends the attribute only if it is not already listed. For example, value
                    // "a" plus b gives "a,b", and ticking a again leaves "a".
                    String[] values = criterion.getValue().split(",");
                    boolean found = false;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equalsIgnoreCase(option.getValueAttribute().toString())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        // An empty or null value takes the attribute alone, which avoids a leading
                        // comma: "" plus b gives "b".
                        if ((criterion.getValue() != null) && (criterion.getValue().length() > 0)) {
                            criterion.setValue(criterion.getValue() + "," + option.getValueAttribute().toString());
                        } else {
                            criterion.setValue(option.getValueAttribute().toString());
                        }
                    }
                }
                //REMOVED
                else {
                    // Rebuilds the list without every entry equal to the attribute, ignoring case.
                    // For example, unticking b in "a,b,c" gives "a,c". The first flag keeps a
                    // comma off the front.
                    String[] values = criterion.getValue().split(",");
                    String newValue = "";
                    boolean first = true;
                    for (int i = 0; i < values.length; i++) {
                        if (!values[i].equalsIgnoreCase(option.getValueAttribute().toString())) {
                            newValue = newValue + (first ? values[i] : "," + values[i]);
                            first = false;
                        }
                    }
                    criterion.setValue(newValue);
                }
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();

                // refreshes the passed state shown on the toolbar
                PanelUtils.isPassed(criterion, focusPanel, 0, true);
            }
        };
        return lst;
    }

    /**
     * Builds panel for criterion with APPEARANCE COMBO.
     *
     * @param criterion criterion
     * @param node      node
     * @param xmlTree   tree
     * @return JPanel
     */
    private static JPanel getPanelComboBox(final C4TCriterion criterion, final C4TTreeNode node, final JTree xmlTree) {

        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        JPanel currentPanel = getBaseCurrentPanel(criterion, node);
        JPanel toolbarPanel = (JPanel) currentPanel.getComponent(1);
        // Each option is copied before its display text is converted, so the criterion's own
        // option objects are not altered.
        Vector<C4TCriterionOption> optionTmp = new Vector<C4TCriterionOption>(criterion.getOptions());
        Vector<C4TCriterionOption> option = new Vector<C4TCriterionOption>();
        // The placeholder sits at index 0. The combo box model selects its first item by default,
        // so the placeholder shows when no stored value matches.
        C4TCriterionOption emptyItem = new C4TCriterionOption(C4TApplicationResources.getLabel("label.select.a.value"));  //patch the top of list with empty object
        option.add(emptyItem);
        for (C4TCriterionOption opt : optionTmp) {
            C4TCriterionOption tempOpt = new C4TCriterionOption(opt);
            tempOpt.setValue(C4TXStreamUtil.convertStringToUTF(tempOpt.getValue()));
            option.add(tempOpt);
        }
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        subPanel.setOpaque(false); // to get the background from the parent
        // The same preferred and maximum size keeps the box layout from stretching the combo box.
        Dimension longField = new Dimension(340, 20);
        JComboBox optionComboBox = new JComboBox(option);
        optionComboBox.setPreferredSize(longField);
        optionComboBox.setMaximumSize(longField);

        // The null check skips items without a value attribute. If several items match, the last
        // one ends up selected.
        if (criterion.getValue() != null) {
            for (int index = 0; index < optionComboBox.getItemCount(); index++) {
                C4TCriterionOption item = (C4TCriterionOption) optionComboBox.getItemAt(index);
                if ((item.getValueAttribute() != null) && criterion.getValue().equalsIgnoreCase(item.getValueAttribute().toString())) {
                    optionComboBox.setSelectedItem(item);
                }
            }
        }

        // The listener is added only after the initial setSelectedItem, because that call fires
        // action events. Attached earlier, it would write to the criterion and refresh the tree
        // while the panel is still being built.
        optionComboBox.setEnabled(!criterion.getSupplierReadOnly());
        if (!criterion.getSupplierReadOnly()) {
            ActionListener lst = getComboBoxActionListener(criterion, node, xmlTree, optionComboBox, toolbarPanel);
            optionComboBox.addActionListener(lst);
        }
        subPanel.add(optionComboBox);
        subPanel.add(Box.createHorizontalGlue());
        PanelUtils.isPassed(criterion, toolbarPanel, 0, false);
        currentPanel.add(subPanel);


        addFileUploadOrEvaluatorProvided(criterion, currentPanel);


        return currentPanel;
    }

    /**
     * Creates the listener for the single-choice combo box; the chosen item's value attribute, or
     * "" when it has none, becomes the criterion's value.
     */
    private static ActionListener getComboBoxActionListener(final C4TCriterion criterion, final C4TTreeNode node,
                                                            final JTree xmlTree, final JComboBox optionComboBox, final JPanel subPanel) {
        ActionListener lst = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A null selection leaves the value unchanged, but the tree and toolbar are still
                // refreshed.
                C4TCriterionOption opt = (C4TCriterionOption) optionComboBox.getSelectedItem();
                if (opt != null) {
                    if (opt.getValueAttribute() != null) {
                        criterion.setValue(opt.getValueAttribute().toString());
                    } else {
                        criterion.setValue("");
                    }
                }
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();

                // refreshes the passed state shown on the toolbar
                PanelUtils.isPassed(criterion, subPanel, 0, true);
            }
        };
        return lst;
    }

    /**
     * Builds a panel with a multiple-selection list for a COMBO criterion that accepts multiple values.
     *
     * @param criterion criterion
     * @param node      node
     * @param xmlTree   tree
     * @return JPanel
     */
    private static JPanel getPanelMultipleList(final C4TCriterion criterion, final C4TTreeNode node, final JTree xmlTree) {

        boolean enabled = C4TCriterionFactory.isCertificateSectionEnabled(node);
        criterion.setUseCertificate(!enabled);

        JPanel currentPanel = getBaseCurrentPanel(criterion, node);
        JPanel toolbarPanel = (JPanel) currentPanel.getComponent(1);


        JPanel subPanel = new JPanel();

        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        subPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        subPanel.setOpaque(false); // to get the background from the parent


        // Options are copied and converted as in the combo box, but with no placeholder, so list
        // index i is option i.
        Vector<C4TCriterionOption> optionTmp = new Vector<C4TCriterionOption>(criterion.getOptions());
        Vector<C4TCriterionOption> option = new Vector<C4TCriterionOption>();
        for (C4TCriterionOption opt : optionTmp) {
            C4TCriterionOption tempOpt = new C4TCriterionOption(opt);
            tempOpt.setValue(C4TXStreamUtil.convertStringToUTF(tempOpt.getValue()));
            option.add(tempOpt);
        }


        JList optionList = new JList(option);

        optionList.setVisibleRowCount(4);
        DefaultListSelectionModel m = new DefaultListSelectionModel();
        m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        optionList.setSelectionModel(m);

        // The visible row count is capped at 4: six options give 4 rows, two options give 2, and
        // no options give 0.
        int numberOfRows = criterion.getOptions().size() > 4 ? 4 : criterion.getOptions().size();

        // select the options whose values are stored in the criterion
        if (criterion.getValue().length() > 0) {
            // For each option in order, every matching stored value records that option's
            // position. For example, options a, b, c with value "c,a" give indices 0 and 2, and
            // copyOf trims the array to the metaIndex entries actually filled.
            String[] values = criterion.getValue().split(",");
            int[] indices = new int[values.length];
            int metaIndex = 0;
            int selectedIndex = 0;
            for (C4TCriterionOption opt : criterion.getOptions()) {
                for (int i = 0; i < values.length; i++) {
                    if (opt.getValueAttribute().toString().equalsIgnoreCase(values[i])) {
                        // selectedIndex counts the options in order, which matches the list index
                        // because the list holds the same options in the same order.
                        indices[metaIndex] = selectedIndex;
                        metaIndex++;
                    }
                }
                selectedIndex++;
            }
            optionList.setSelectedIndices(Arrays.copyOf(indices, metaIndex));
        }


        final JScrollPane listScrollPane = new JScrollPane(optionList);

        // The listener is added after setSelectedIndices so that restoring the stored selection
        // does not fire it.
        optionList.setEnabled(!criterion.getSupplierReadOnly());
        if (!criterion.getSupplierReadOnly()) {
            addMultipleSelectionListActionListener(criterion, node, xmlTree, toolbarPanel, optionList);
        }


        // Each row is given 20 pixels, so 4 rows make the box 340 by 80.
        Dimension longField = new Dimension(340, 20 * numberOfRows);

        Box box = Box.createHorizontalBox();
        box.setPreferredSize(longField);
        box.setMaximumSize(longField);

        box.add(listScrollPane);

        subPanel.add(box);

        subPanel.add(Box.createHorizontalGlue());
        PanelUtils.isPassed(criterion, toolbarPanel, 0, false);
        currentPanel.add(subPanel);


        addFileUploadOrEvaluatorProvided(criterion, currentPanel);


        return currentPanel;
    }

    /**
     * Adds the listener that rebuilds the criterion's value from the list's whole selection on
     * every change.
     */
    private static void addMultipleSelectionListActionListener(final C4TCriterion criterion, final C4TTreeNode node,
                                                               final JTree xmlTree, final JPanel subPanel, final JList optionList) {
        optionList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // The selected values come back in ascending index order, so the stored value
                // follows option order, not click order. Selecting c and then a stores "a,c", and
                // an empty selection stores "".
                List list = Arrays.asList(optionList.getSelectedValues());
                C4TCriterionOption[] al = (C4TCriterionOption[]) list.toArray(new C4TCriterionOption[list.size()]);
                String value = "";
                boolean first = true;
                for (C4TCriterionOption opt : al) {
                    value += (first ? opt.getValueAttribute() : "," + opt.getValueAttribute());
                    first = false;
                }
                criterion.setValue(value);
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();

                // refreshes the passed state shown on the toolbar
                PanelUtils.isPassed(criterion, subPanel, 0, true);
            }
        });
    }

    /**
     * Decided if this Criterion should be visible according to the espd conditions ( showOn attribute )
     *
     * @param criterion criterion
     * @param node      node
     * @return boolean
     */
    static boolean isShowOnESPDCondition(C4TCriterion criterion, C4TTreeNode node) {

        // Builds the parent's map key from the parent uuid plus this criterion's own jvId and
        // lotId, so the parent must share them. A criterion with no parent, or whose parent has no
        // entry yet, is shown.
        String parentUuid = criterion.getParentUuid();

        if ((parentUuid != null) && !"".equals(parentUuid)) {

            if (criterion.getJvId() != null) {
                parentUuid += criterion.getJvId().toString();
            }

            if (criterion.getLotId() != null) {
                parentUuid += criterion.getLotId().toString();
            }

            if (C4TCriterionFactory.getConditionalCriterions().get(parentUuid) != null) {
                String conditionValue = C4TCriterionFactory.getConditionalCriterions().get(parentUuid);

                // "" hides the criterion and is checked before parseInt, so hidden parents never
                // reach the parse. Otherwise the stored value must parse as an integer: a stored
                // "1" shows a criterion with showOn 1 and hides one with showOn 0. A non-numeric
                // value throws NumberFormatException.
                if (("".equals(conditionValue)) || (Integer.parseInt(conditionValue) != criterion.getShowOn())) {
                    return false;
                }
            }
        }
        return true;
    }

}
