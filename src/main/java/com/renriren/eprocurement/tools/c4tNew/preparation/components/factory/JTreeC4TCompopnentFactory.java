/*
 * Builds the Swing page shown for the selected tree node, choosing a builder from the node's
 * component type: the body's lot selection, an envelope, a section with nested subsections and
 * criteria, or one financial year. Section pages number their content, with Roman numerals for
 * sections and decimal counters for criteria. Each criterion is handed to C4TCriterionFactory, and
 * each page ends with a bar whose label shows how many criteria are complete. A financial envelope
 * is shown as a multi-item report, as a total panel, or regrouped by year into C4TYear objects
 * whose prices, VATs and taxes fill a fifteen-column FOTableModel with present and discounted
 * values. Listeners that must act only while a field is on screen are attached through ancestor
 * listeners, which add them when the field is shown and remove them when it leaves. All data lives
 * in the tree's user objects and in application-wide singletons; the class itself holds only a
 * logger and a shared weight icon.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.CommonFormHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem.MultiItemReport;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.VetoableSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FOJTable;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FOTableModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.text.DoubleinputVerifier;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.AppletCommunicationUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.RomanNumericUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.TreePath;

import org.apache.commons.validator.routines.DoubleValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to unique create JPanels for the JTree Elements
 */
public class JTreeC4TCompopnentFactory {

    /**
     * Shared by all the static builders: the further-discount handlers log rejected input through
     * it, and the lot selectors log each change of inclusion.
     */
    protected static final Logger log = LoggerFactory.getLogger(JTreeC4TCompopnentFactory.class);

    /**
     * Loaded once when the class initialises and reused by every weight label built here, whether
     * on a section, a subsection or a financial year header.
     */
    private static Icon weightIcon = ImageC4TUtils.getImageIconToolbar(14);

    /**
     * This method returns the JPanel component for each JTree node
     */
    public static JPanel getC4TSectionComponent(final C4TTreeNode node, final JTree xmlTree, boolean init) {
        // A missing node, or a node with no user object, yields a blank panel instead of an
        // exception, so the caller can always add the result to its container.
        if (node == null) {
            return new JPanel();
        }
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        if (sectionComponent == null) {
            return new JPanel();
        }
        // Only lots look at init. With init, a lot request is answered with the body's
        // lot-selection page; without it, with the envelope of the selected tab. Every other type
        // goes to the two-argument overload, which ignores init.
        switch (sectionComponent.getJType()) {
            case C4TLot:
                return getPanelForLot(node, xmlTree, init);
            default:
                return getC4TSectionComponent(node, xmlTree);
        }

    }

    /**
     * Forgets what the panels built so far recorded, the answers of the ESPD conditions, so that
     * the panels built next follow the tender's current answers.
     */
    public static void clearAllPanels() {
        // The list is reached through a static accessor, so one call resets it for every panel
        // built later, not only for the panels of one node.
        C4TCriterionFactory.getConditionalCriterions().clear();
    }

    /**
     * Has the same null guards as the three-argument overload. A lot here always takes the
     * non-init path, and any type without a case of its own gets a blank panel.
     */
    public static JPanel getC4TSectionComponent(final C4TTreeNode node, final JTree xmlTree) {
        if (node == null) {
            return new JPanel();
        }
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        if (sectionComponent == null) {
            return new JPanel();
        }
        switch (sectionComponent.getJType()) {
            case C4TLot:
                return getPanelForLot(node, xmlTree, false);
            case C4TCriterion:
                return getPanelForCriterion(sectionComponent, node, xmlTree);
            case C4TSection:
                return getPanelForSection(node, xmlTree);
            case C4TEnvelope:
                return getPanelForEnvelope(sectionComponent, node, xmlTree);
            case C4TBody:
                return getPanelForBody(sectionComponent, node, xmlTree);
            // The parent of a year node must be the financial envelope, because the year builder
            // reads the envelope from getParent().
            case C4TYear:
                return getPanelForYear(node, xmlTree);

            default:
                return new JPanel();
        }
    }

    /**
     * The root's user object must be the C4TBody, since it is cast both to the component interface
     * and to C4TBody. With init, the body page is built from the root, not from the lot node
     * passed in.
     */
    private static JPanel getPanelForLot(final C4TTreeNode node, final JTree xmlTree, boolean init) {
        C4TTreeNode root = (C4TTreeNode) xmlTree.getModel().getRoot();
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) root.getUserObject();
        if (init) {
            return getPanelForBody(sectionComponent, root, xmlTree);
        } else {
            C4TBody body = (C4TBody) root.getUserObject();
            // The offset treats the first tabs of the result pane as the body's own envelopes, so
            // subtracting their count maps a tab index back to a child of the lot node. Example:
            // two body envelopes and selected tab 3 give 3 - 2 = 1, which is the lot's second
            // child.
            int offset = 0;
            if (body.getEnvelopes() != null) {
                offset = body.getEnvelopes().size();
            }

            C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(CommonFormHelper.getResultTabbedPane().getSelectedIndex() - offset);

            sectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
            // The chosen child must hold a C4TEnvelope, because getPanelForEnvelope casts it to
            // one.
            return getPanelForEnvelope(sectionComponent, currentTreeNode, xmlTree);
        }

    }

    /**
     * This method returns the JPanel for criterion
     */
    private static JPanel getPanelForCriterion(final JTreeC4TCompopnent sectionComponent, final C4TTreeNode node, final JTree xmlTree) {
        // A criterion opened on its own has no section number, so the numbering prefix handed to
        // C4TCriterionFactory is the empty string.
        C4TCriterion criterion = (C4TCriterion) sectionComponent;
        return C4TCriterionFactory.getC4TSectionComponent(criterion, node, xmlTree, "");
    }

    /**
     * This method returns the JPanel for envelope
     */
    private static JPanel getPanelForEnvelope(final JTreeC4TCompopnent sectionComponent, final C4TTreeNode node, final JTree xmlTree) {
        // An envelope is shown in one of three ways. A non-financial envelope shows its first
        // child section. A financial multi-item envelope shows a MultiItemReport. Any other
        // financial envelope shows either a total panel or the price table of its first year. The
        // type test ignores case.
        C4TEnvelope env = (C4TEnvelope) sectionComponent;
        if (C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(env.getType())) {
            if (env.getMulti_item()) {
                // The report goes into a scroll pane with a 10-pixel unit step so that wheel
                // scrolling moves at a usable pace, and the outer vertical BoxLayout panel lets
                // the scroll pane fill the content area.
                JPanel currentPanel = new JPanel();
                currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
                MultiItemReport panelInner = new MultiItemReport(xmlTree, node);
                JScrollPane scroll = new JScrollPane(panelInner, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scroll.getVerticalScrollBar().setUnitIncrement(10);
                currentPanel.add(scroll);
                return currentPanel;
            } else {
                JPanel currentPanel = new JPanel();
                currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
                currentPanel.setBackground(PanelUtils.contentPanelColor);

                // With present-value calculation switched on, one C4TTotalFOPanel covers the whole
                // envelope, and the per-year regrouping below is skipped entirely.
                if (env.getPresentValueCalc()) {

                    // The panel is transparent, with 40 pixels of vertical padding, so the content
                    // colour of the outer panel shows around the totals.
                    JPanel panelInner = new C4TTotalFOPanel(env);
                    panelInner.setBorder(BorderFactory.createEmptyBorder(40, 15, 40, 15));
                    panelInner.setOpaque(false);
                    JScrollPane scroll = new JScrollPane(panelInner, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    scroll.getVerticalScrollBar().setUnitIncrement(10);
                    currentPanel.add(scroll);

                } else {
                    // Each criterion holds its prices, VATs and taxes as one entry per year, but
                    // the page shows one year at a time, so this block transposes them into
                    // C4TYear objects. If the envelope has no nodes, the blank coloured panel
                    // built above is returned.
                    if (env.getNodes() != null && !env.getNodes().isEmpty()) {
                        // getNumOfYears only sets the list's initial capacity. The year entries
                        // themselves are created from the first criterion's prices.
                        List<C4TYear> years = new ArrayList<C4TYear>(env.getNumOfYears().intValue());

                        // i counts criteria and j counts the position of an entry inside the
                        // current criterion. j is reset before prices, before VATs and before
                        // taxes, so entry j of every criterion is aimed at year position j.
                        int i = 0;
                        int j = 0;
                        C4TCriterion criterion = null;
                        C4TYear year = null;
                        for (C4TSectionComponent comp : env.getNodes()) {
                            criterion = (C4TCriterion) comp;
                            j = 0;
                            /********************************************************************************************************************************
                             * prices
                             *******************************************************************************************************************************/
                            for (C4TPrice price : criterion.getPrices()) {
                                price.setCriterionLabel(criterion.getLabel());

                                // The first criterion defines the years: one C4TYear per price,
                                // with position j and the price's year, marked complete to begin
                                // with. Example: a first criterion with three prices creates years
                                // at positions 0, 1 and 2.
                                if (i == 0) {
                                    year = new C4TYear();
                                    year.setCompleted(true);
                                    year.setPosition(j);
                                    year.setYear(price.getYear());

                                    // a mandatory criterion completes the year only with a non-zero measure
                                    if (criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0) {
                                        year.setCompleted(false);
                                        // Any one measure whose value is neither null, empty, "0"
                                        // nor "0.0" restores completion, and the loop stops at the
                                        // first such measure. A mandatory criterion with no
                                        // measures leaves the year incomplete.
                                        List<C4TMeasure> measures = price.getMeasures();
                                        for (C4TMeasure measure : measures) {
                                            if (measure.getValue() != null && !measure.getValue().equals("") && !measure.getValue().equals("0")
                                                    && !measure.getValue().equals("0.0")) {
                                                year.setCompleted(true);

                                                break;
                                            }
                                        }

                                    }

                                    // Each year starts its own price list with the first
                                    // criterion's price. Later criteria append to this same list.
                                    List<C4TPrice> prices = new ArrayList<C4TPrice>();
                                    prices.add(price);
                                    year.setCriterionPrices(prices);
                                    years.add(year);
                                } else {
                                    // Later criteria reuse the year at the same position, so a
                                    // criterion may have no more prices than the first criterion
                                    // had. The mandatory check is repeated here, so any mandatory
                                    // criterion can reset the year's completion flag.
                                    year = years.get(j);
                                    if (criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0) {
                                        year.setCompleted(false);
                                        List<C4TMeasure> measures = price.getMeasures();
                                        for (C4TMeasure measure : measures) {
                                            if (measure.getValue() != null && !measure.getValue().equals("") && !measure.getValue().equals("0")
                                                    && !measure.getValue().equals("0.0")) {
                                                year.setCompleted(true);

                                                break;
                                            }
                                        }

                                    }

                                    // The price is appended only when its year equals the year
                                    // recorded at that position, so a criterion whose j-th entry
                                    // belongs to another year adds nothing to year j.
                                    if (year.getYear().intValue() == price.getYear().intValue()) {
                                        year.getCriterionPrices().add(price);
                                    }
                                }
                                // j advances for every price, whether or not it was appended, so
                                // positions stay aligned with the years created by the first
                                // criterion.
                                j++;
                            }

                            /****************************************************************************************************************************************
                             * vats
                             ***************************************************************************************************************************************/
                            if (env.getVatAllowed()) {
                                j = 0;
                                for (C4TVat vat : criterion.getVats()) {
                                    year = years.get(j);
                                    if (i == 0) {
                                        List<C4TVat> vats = new ArrayList<C4TVat>();
                                        vats.add(vat);
                                        year.setCriterionVats(vats);
                                    } else {

                                        if (year.getYear().intValue() == vat.getYear().intValue()) {
                                            year.getCriterionVats().add(vat);
                                        }
                                    }
                                    j++;
                                }
                            }
                            /***************************************************************************************************************************************
                             * taxes
                             **************************************************************************************************************************************/
                            if (env.getTaxAllowed()) {
                                // Taxes follow the VAT pattern under the tax flag: the first
                                // criterion creates each year's tax list, and later criteria
                                // append to it when the year matches.
                                j = 0;
                                for (C4TTax tax : criterion.getTaxes()) {
                                    year = years.get(j);
                                    if (i == 0) {
                                        List<C4TTax> taxes = new ArrayList<C4TTax>();
                                        taxes.add(tax);
                                        year.setCriterionTaxes(taxes);
                                    } else {

                                        if (year.getYear().intValue() == tax.getYear().intValue()) {
                                            year.getCriterionTaxes().add(tax);
                                        }
                                    }
                                    j++;
                                }
                            }
                            i++;
                        }
                        // Only the first year is displayed. The envelope node is passed because
                        // this overload reads the envelope directly from the node it is given.
                        C4TYear firstYear = years.get(0);
                        currentPanel = getPanelForYear(firstYear, node, xmlTree);
                    }
                }
                return currentPanel;
            }
        } else {
            // A non-financial envelope opens on its first section, so it must have at least one
            // child.
            C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(0);
            return getPanelForSection(currentTreeNode, xmlTree);
        }
    }

    /**
     * Builds a top-level section page: a scrolling column with the header, a separator, an
     * optional certificate checkbox, then one panel for each child criterion or subsection, with
     * the save bar underneath. A financial section gets a blank panel instead.
     */
    private static JPanel getPanelForSection(final C4TTreeNode treeNode, final JTree tree) {
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) treeNode.getUserObject();
        C4TSection section = (C4TSection) sectionComponent;
        if (section.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
            // in case of financial section return empty panel
            return new JPanel();
        }

        // A certificate section is recognised only by the exact sectionType string
        // "sectionCertificate"; a null sectionType means an ordinary section.
        boolean isCertificate = false;
        if (section.getSectionType() != null && "sectionCertificate".equals(section.getSectionType())) {
            isCertificate = true;
        }
        // A width of 1000 and a height of 1 let the separator stretch across the column without
        // taking vertical space.
        final Dimension longField = new Dimension(1000, 1);

        final JPanel panel = new JPanel();
        // Tracking the viewport width makes the column exactly as wide as the visible area, so
        // wrapped labels never need a horizontal scrollbar. Not tracking the height keeps vertical
        // scrolling. A unit step moves 10 pixels and a block step 20.
        class C4TScrollPanel extends JPanel implements Scrollable {

            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }

            public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                return 10;
            }

            public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
                return 20;
            }

            public boolean getScrollableTracksViewportWidth() {
                return true;
            }

            public boolean getScrollableTracksViewportHeight() {
                return false;
            }
        }
        final C4TScrollPanel panelInner = new C4TScrollPanel();
        panelInner.setBackground(PanelUtils.contentPanelColor);
        final JScrollPane scroll = new JScrollPane(panelInner);

        // scrolls the direct child panel that contains the focused component into view
        final PropertyChangeListener focusOwnerListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Focus changes anywhere in the application arrive here, so anything that is not a
                // component inside this page is ignored at once.
                if (!(evt.getNewValue() instanceof JComponent))
                    return;
                JComponent focused = (JComponent) evt.getNewValue();
                if (!panelInner.isAncestorOf(focused))
                    return;

                // The whole direct child, a criterion or subsection block, is scrolled into view
                // rather than only the focused field, so the block holding the field is shown as a
                // whole. A focused component that is not inside a child JPanel causes no
                // scrolling.
                for (int i = 0; i < panelInner.getComponentCount(); i++) {
                    // Looking for a direct child component.
                    Component component = panelInner.getComponent(i);
                    if (component instanceof JPanel) { // For our case, the child
                        // component is a JPanel
                        JPanel tempPanel = (JPanel) component;
                        if (tempPanel.isAncestorOf(focused)) { // We have found
                            // the direct
                            // child
                            // component
                            panelInner.scrollRectToVisible(tempPanel.getBounds());
                            return;
                        }
                    }
                }
            }
        };
        // The focus listener is registered with the global KeyboardFocusManager, so it is attached
        // only while the page sits in a displayed hierarchy and detached when it leaves. Otherwise
        // a discarded page would keep reacting to focus changes and stay reachable from the
        // manager. Removing before adding keeps a single registration when the page is shown
        // again.
        panelInner.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusOwnerListener);
            }

            public void ancestorRemoved(AncestorEvent event) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });

        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);

        BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
        panelInner.setLayout(boxLayout2);
        panelInner.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

        // number stays empty unless the parent is an envelope. In that case it is the Roman
        // numeral of the section's 1-based position among the envelope's children, found with
        // compareTo. Example: the third section gets "III".
        String number = "";

        C4TTreeNode parent = (C4TTreeNode) treeNode.getParent();
        JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();

        switch (parentComponent.getJType()) {
            case C4TEnvelope: {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    C4TTreeNode currentTreeNode = (C4TTreeNode) parent.getChildAt(i);
                    JTreeC4TCompopnent currentSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
                    C4TSection currentSection = (C4TSection) currentSectionComponent;
                    if (currentSection.compareTo(section) == 0) {
                        number = RomanNumericUtil.toRoman(i + 1);
                        break;
                    }
                }
                break;
            }
        }
        // The header shows the number and the label. Its panel carries a name that stops the
        // disabling passes from descending into it.
        JPanel panelHeader = getPanelForSectionHeader(treeNode, tree, number);
        panelInner.add(panelHeader);

        JSeparator separator = new JSeparator();
        Border borderHead = BorderFactory.createLineBorder(PanelUtils.borderColor, 0);
        separator.setBorder(borderHead);
        separator.setMaximumSize(longField);
        separator.setMinimumSize(longField);
        panelInner.add(separator, BorderLayout.CENTER);

        panelInner.add(Box.createVerticalStrut(10));

        // The certificate panel is kept in a variable so that disableAllChildren can leave it
        // enabled, which lets the user untick the checkbox again.
        JPanel certificatePanel = null;
        if (isCertificate) {
            certificatePanel = getPanelForCertificate(treeNode, tree, panelInner);
            panelInner.add(certificatePanel, JComponent.LEFT_ALIGNMENT);
            panelInner.add(Box.createVerticalStrut(10));
        }

        // Subsection tree nodes are looked up by section id, because the model's node list and the
        // tree's children are separate collections. Every tree child is cast to C4TSection, so the
        // tree children of this node must all be sections. When two children share an id, the
        // later one wins.
        int numberOfChildren = treeNode.getChildCount();
        Map<BigInteger, C4TTreeNode> map = new HashMap<BigInteger, C4TTreeNode>();
        // map the child section nodes by their id
        for (int i = 0; i < numberOfChildren; i++) {
            C4TTreeNode currentTreeNode = (C4TTreeNode) treeNode.getChildAt(i);
            JTreeC4TCompopnent tempSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
            C4TSection mapSection = (C4TSection) tempSectionComponent;
            map.put(mapSection.getId(), currentTreeNode);
        }
        List<C4TCriterion> sectionSortedNodes = new ArrayList<C4TCriterion>();
        for (C4TSectionComponent scSrt : section.getNodes()) {
            if (scSrt.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)) {
                C4TCriterion crit = (C4TCriterion) scSrt;
                sectionSortedNodes.add(crit);
            }
        }

        // getNodes() is sorted by the components' natural order before the loop, so both the panel
        // order and the numbering counters follow that sorted order.
        Collections.sort(section.getNodes());

        int numberOfSections = 0;
        int numberOfCriterions = 0;

        // A certificate section lists its children only when the certificate.edit.allowed property
        // reads true, ignoring case. With the default false, it shows only its header and
        // checkbox.
        for (C4TSectionComponent sc : section.getNodes()) {
            if (!Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false")) && isCertificate) {
                continue;
            }
            // criterion type
            if (sc.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)) {
                // Criteria are numbered with a decimal counter and subsections with Roman
                // numerals, and the two count separately. Example: in section "II" the first
                // criterion is "II.1", the first subsection "II.I", and the next criterion "II.2".
                C4TCriterion criterion = (C4TCriterion) sc;
                numberOfCriterions++;
                String str = number.concat("." + numberOfCriterions);
                JPanel tempPanel = C4TCriterionFactory.getC4TSectionComponent(criterion, treeNode, tree, str);
                panelInner.add(tempPanel);
            }
            else if (sc.getJType().equals(JTreeC4TCompopnentType.C4TSection)) {
                C4TSection tempSec = (C4TSection) sc;
                // The tree node found through the id map supplies the nested panel with its own
                // children and header.
                C4TTreeNode tempTreeNode = map.get(tempSec.getId());

                numberOfSections++;
                String str = number.concat("." + RomanNumericUtil.toRoman(numberOfSections));
                JPanel tempPanel = getPanelForSubsectionSection(tempTreeNode, tree, str);

                panelInner.add(tempPanel);
            }
            // A 5-pixel strut follows each child that is not skipped, so consecutive blocks do not
            // touch.
            panelInner.add(Box.createVerticalStrut(5));
        }
        // disable all of the components when the certificate is used
        if (section.isUseCertificate()) {
            // Runs after all children have been added, so the recursion reaches every nested
            // field. The certificate panel is passed in as the single component to skip.
            disableAllChildren(panelInner, certificatePanel);
        }
        // Vertical glue pushes everything to the top when the page is shorter than the viewport.
        panelInner.add(Box.createVerticalGlue());

        panel.add(scroll);

        // The status bar is added outside the scroll pane, so it stays visible while the section
        // scrolls.
        SectionComponentsRightBottomPanel tempPanelBottom = addPanelBottom(section, treeNode);
        panel.add(tempPanelBottom);
        return panel;
    }

    /**
     * Builds the status bar for a section page. Its label shows an optional weight prefix and the
     * completed/total criteria count from C4TSectionStatistics, and the listener recomputes the
     * same text whenever a statistics event arrives.
     */
    private static SectionComponentsRightBottomPanel addPanelBottom(final C4TSection section, C4TTreeNode treeNode) {
        final JLabel label = new JLabel();
        // Climbs from the section to the envelope that holds its weight. The node must be an
        // envelope or have one as an ancestor; otherwise the loop reaches a null parent and fails.
        while (((JTreeC4TCompopnent) treeNode.getUserObject()).getJType() != JTreeC4TCompopnentType.C4TEnvelope) {
            treeNode = (C4TTreeNode) treeNode.getParent();
        }
        final C4TEnvelope env = (C4TEnvelope) treeNode.getUserObject();
        final SectionStatisticsEventsListener listener = new SectionStatisticsEventsListener() {
            public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
                String str = "";
                // The weight prefix appears only when the envelope has a weight other than "0".
                // Example: weight "30" with 4 of 6 criteria complete gives "<appLabel> weight: 30.
                // <completed label> 4/6".
                if (env.getWeight() != null && !env.getWeight().equals("0")) {
                    str = env.getAppLabel() + " weight: " + env.getWeight() + ". ";
                }

                // The statistics are rebuilt from the section on every event, so the label
                // reflects answers given after the page was built.
                C4TSectionStatistics ss = new C4TSectionStatistics(section);

                String text1 = Integer.toString(ss.getCompleteCriterions());
                String text2 = Integer.toString(ss.getCriterions());
                label.setText(
                        str + C4TApplicationResources.getLabel("label.section.statistic.completed.criterions") + " " + text1 + "/" + text2);
            }
        };

        // The listener is handed to the panel's constructor. The label is also filled once below,
        // so the bar shows a count before the first event arrives.
        final SectionComponentsRightBottomPanel panel = new SectionComponentsRightBottomPanel(listener);

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JButton saveButton = new JButton("<html><center><font color=#ffffdd>" + C4TApplicationResources.getLabel("label.button.save") + "</font>");

        Font f = saveButton.getFont().deriveFont(Font.PLAIN);
        saveButton.setFont(f);
        saveButton.setBackground(PanelUtils.bottomPanelButtonBackground);
        saveButton.setMaximumSize(new Dimension(10, 20));
        saveButton.setOpaque(true);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), panel, false);
                if (ApplicationSingleton.getInstance().getIsApplet() && save) {
                    AppletCommunicationUtil.saveFromApplet(panel);
                    // trigger statistics reload for all sections
                    // and subsections
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        });

        String str = "";
        if (env.getWeight() != null && !env.getWeight().equals("0")) {
            str = env.getAppLabel() + " weight: " + env.getWeight() + ". ";
        }

        C4TSectionStatistics ss = new C4TSectionStatistics(section);

        String text1 = Integer.toString(ss.getCompleteCriterions());
        String text2 = Integer.toString(ss.getCriterions());
        label.setText(str + C4TApplicationResources.getLabel("label.section.statistic.completed.criterions") + " " + text1 + "/" + text2);

        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        return panel;

    }

    /**
     * Bottom bar for the year tables. Its label stays empty, because no statistics listener is
     * created for it.
     */
    private static JPanel addPanelBottom() {

        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        final JLabel label = new JLabel();

        JButton saveButton = new JButton("<html><center><font color=#ffffdd>" + C4TApplicationResources.getLabel("label.button.save") + "</font>");

        Font f = saveButton.getFont().deriveFont(Font.PLAIN);
        saveButton.setFont(f);
        saveButton.setBackground(PanelUtils.bottomPanelButtonBackground);
        saveButton.setMaximumSize(new Dimension(10, 20));
        saveButton.setOpaque(true);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), panel, false);
                if (ApplicationSingleton.getInstance().getIsApplet() && save) {
                    AppletCommunicationUtil.saveFromApplet(panel);
                    // trigger statistics reload for all sections
                    // and subsections
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FINSAVE);
                }
            }
        });

        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        return panel;

    }

    /**
     * Builds the use-certificate checkbox row. Ticking or unticking writes the flag into the
     * section, can switch the other components of parentPanel on or off, refreshes the affected
     * tree nodes and repaints the tree.
     */
    private static JPanel getPanelForCertificate(final C4TTreeNode node, final JTree tree, final JPanel parentPanel) {
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        final C4TSection section = (C4TSection) sectionComponent;

        final JPanel certficatePanel = new JPanel();

        certficatePanel.setLayout(new BoxLayout(certficatePanel, BoxLayout.X_AXIS));
        certficatePanel.setBackground(PanelUtils.panelColorBackground);

        final JCheckBox certCheck = new JCheckBox(C4TApplicationResources.getLabel("prompt.certificate.use"));
        // The checkbox starts from the stored flag, so a rebuilt page shows the choice saved in
        // the section.
        certCheck.setSelected(section.isUseCertificate());
        certCheck.setBackground(PanelUtils.panelColorBackground);

        ActionListener checkListener = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                section.setUseCertificate(certCheck.isSelected());
                // Components are switched only when certificate editing is allowed. Otherwise the
                // page built no child panels for this section, so only the header and checkbox
                // exist.
                if (Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false"))) {
                    // if certificates are allowed enable/disable
                    // components
                    toggleAllChildren(parentPanel, !certCheck.isSelected());
                }
                // refresh all of the child nodes in case of certificate
                TreeNodesUtil.refreshSelectedPathCert(node);
                // updateUI re-installs the tree's UI delegate, which makes it redraw nodes whose
                // text or icons changed after the refresh.
                tree.updateUI();
            }

            // Walks parentPanel recursively. Every component except the certificate panel is
            // enabled when the box is unticked and disabled when it is ticked. A header panel is
            // switched itself but not descended into, so its label and copy button keep their
            // state.
            private void toggleAllChildren(Container parentPanel, boolean enabled) {
                List<Component> children = Arrays.asList(parentPanel.getComponents());
                for (Component child : children) {
                    if (!child.equals(certficatePanel)) {
                        child.setEnabled(enabled);
                        if (child instanceof JTextField) {
                            ((JTextField) child).setText("");
                            ((JTextField) child).setEditable(enabled);
                        }
                        if (child instanceof JDateChooser) {
                        }
                        if (child instanceof JPanel && "SectionHeader".equals(((JPanel) child).getName()))
                            continue;
                        if (child instanceof Container) {
                            toggleAllChildren((Container) child, enabled);
                        }
                    }
                }

            }
        };

        certCheck.addActionListener(checkListener);
        certficatePanel.add(certCheck);

        certficatePanel.add(Box.createHorizontalGlue());

        return certficatePanel;
    }

    /**
     * Builds the title row of a top-level section: a wrapping label with the section number and
     * label, an optional weight icon and, for certificate sections only, a button that copies the
     * section label to the system clipboard.
     */
    private static JPanel getPanelForSectionHeader(final C4TTreeNode node, final JTree tree, final String str) {
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final TreePath path = new TreePath(((C4TTreeNode) node.getParent()).getPath());
                // the change of selection has to pass a
                // veto check
                tree.setSelectionPath(path);
                // We also want to ensure that the new node is
                // actually added
                // to our selection, in the event that
                // the tree is running in a multiple selection mode.
                tree.addSelectionPath(path);
            }
        };

        JPanel currentPanel = new JPanel();
        // disableAllChildren and toggleAllChildren test for this exact name to avoid descending
        // into the header.
        currentPanel.setName("SectionHeader");
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
        currentPanel.setOpaque(false);
        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        final C4TSection section = (C4TSection) sectionComponent;

        // The label listens to its own resize events and re-wraps the title to the parent's width
        // minus 36 pixels, so the text reflows when the window changes size.
        class C4TLabel extends JLabel implements ComponentListener {

            public void componentResized(ComponentEvent e) {
                TextWrapLabelUtil.wrapLabelText(this, C4TApplicationResources.getLabel("label.section") + " " + str + ") "
                        + C4TXStreamUtil.convertStringToUTF(section.getLabel()), getParent().getWidth() - 36);

            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        }
        final C4TLabel label = new C4TLabel();
        label.addComponentListener(label);

        label.setForeground(PanelUtils.mainTitleFontColor);

        label.setFont(PanelUtils.mainTitleFont);

        // The first wrap uses the fixed headerWidth, because the label has not been added to a
        // parent yet. Later resize events replace this wrap.
        String text = C4TApplicationResources.getLabel("label.section") + " " + str + ") " + C4TXStreamUtil.convertStringToUTF(section.getLabel());
        JLabel weight_label = null;
        // The weight icon appears only when weights are displayed globally and the section has a
        // weight other than "0". Its tooltip carries that weight.
        if (C4TApplicationResources.WEIGHT_DISPLAYED && section.getWeight() != null && !section.getWeight().equals("0")) {
            weight_label = new JLabel(weightIcon);
            weight_label.setToolTipText("Weight:" + section.getWeight());
        }
        TextWrapLabelUtil.wrapLabelText(label, text, TextWrapLabelUtil.headerWidth);
        label.setText(label.getText());

        // Adds copy label button.
        JButton button = new JButton();
        button.setIcon(ImageC4TUtils.getImageIconPanel(6));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setBackground(PanelUtils.subsectionLabelBackground);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The label is copied as stored, without the UTF conversion used for the displayed
                // title.
                StringSelection data = new StringSelection(section.getLabel());
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                cb.setContents(data, data);

            }
        });

        currentPanel.add(label);
        if (weight_label != null) {
            currentPanel.add(weight_label);
        }
        currentPanel.add(Box.createHorizontalGlue());

        if (section.getSectionType() != null && "sectionCertificate".equals(section.getSectionType())) {
            currentPanel.add(button);
        }

        return currentPanel;
    }

    /**
     * Builds a nested subsection block. It works like the section page but is transparent, has no
     * scroll pane or status bar of its own, and takes its header from
     * getPanelForSubsectionSectionHeader. It calls itself for deeper subsections and extends the
     * number at each level.
     */
    private static JPanel getPanelForSubsectionSection(C4TTreeNode node, JTree tree, final String str) {

        JTreeC4TCompopnent subsectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        C4TSection subsection = (C4TSection) subsectionComponent;

        Dimension longField = new Dimension(1000, 1);
        JPanel panel = new JPanel();

        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel panelInner = new JPanel();
        panelInner.setOpaque(false);

        panelInner.setLayout(new BoxLayout(panelInner, BoxLayout.Y_AXIS));
        panelInner.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // clickable is false, so the header label here does not select the subsection in the tree.
        JPanel panelHeader = getPanelForSubsectionSectionHeader(node, tree, false, str);
        panelInner.add(panelHeader);
        panelInner.add(Box.createVerticalStrut(10));

        boolean isCertificate = false;
        if (subsection.getSectionType() != null && "sectionCertificate".equals(subsection.getSectionType())) {
            isCertificate = true;
        }

        JPanel certificatePanel = null;
        if (isCertificate) {
            certificatePanel = getPanelForCertificate(node, tree, panelInner);
            panelInner.add(certificatePanel, JComponent.LEFT_ALIGNMENT);
            panelInner.add(Box.createVerticalStrut(10));

        }

        // Builds the same id-to-tree-node map as the section page, from this subsection's tree
        // children.
        int numberOfChildren = node.getChildCount();
        Map<BigInteger, C4TTreeNode> map = new HashMap<BigInteger, C4TTreeNode>();

        // map the child section nodes by their id
        for (int i = 0; i < numberOfChildren; i++) {
            C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i);
            JTreeC4TCompopnent tempSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
            C4TSection mapSection = (C4TSection) tempSectionComponent;
            map.put(mapSection.getId(), currentTreeNode);
        }

        List<C4TCriterion> sectionSortedNodes = new ArrayList<C4TCriterion>();
        for (C4TSectionComponent scSrt : subsection.getNodes()) {
            if (scSrt.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)) {
                C4TCriterion crit = (C4TCriterion) scSrt;
                sectionSortedNodes.add(crit);
            }
        }

        // Sorts the same way as the section page, so numbering follows natural order at every
        // depth.
        Collections.sort(subsection.getNodes());

        int numberOfSections = 0;
        int numberOfCriterions = 0;
        for (C4TSectionComponent sc : subsection.getNodes()) {
            if (!Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false")) && isCertificate) {
                continue;
            }
            // criteria
            if (sc.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)) {
                C4TCriterion criterion = (C4TCriterion) sc;
                numberOfCriterions++;
                // Example: inside "II.I" the criteria become "II.I.1" and "II.I.2", and a nested
                // subsection becomes "II.I.I".
                String tempStr = str.concat("." + numberOfCriterions);
                JPanel tempPanel = C4TCriterionFactory.getC4TSectionComponent(criterion, node, tree, tempStr);
                panelInner.add(tempPanel);
            } else if (sc.getJType().equals(JTreeC4TCompopnentType.C4TSection)) {
                C4TSection tempSec = (C4TSection) sc;
                C4TTreeNode tempTreeNode = map.get(tempSec.getId());

                numberOfSections++;
                String tempStr = str.concat("." + RomanNumericUtil.toRoman(numberOfSections));
                JPanel tempPanel = getPanelForSubsectionSection(tempTreeNode, tree, tempStr);
                panelInner.add(tempPanel);
            }
            panelInner.add(Box.createVerticalStrut(5));
        }
        // disable all of the components when the certificate is used
        if (subsection.isUseCertificate()) {
            // Only this block's panelInner is disabled, so a certificate subsection locks its own
            // fields without touching its sibling subsections.
            disableAllChildren(panelInner, certificatePanel);
        }
        panelInner.add(Box.createVerticalGlue());

        panel.add(panelInner);

        return panel;
    }

    /**
     * Walks parentPanel recursively: it disables every component except certficatePanel and
     * empties every text field. A header panel is disabled itself but not descended into, so its
     * children keep their state. Every other container is walked down to its leaves.
     */
    private static void disableAllChildren(Container parentPanel, JPanel certficatePanel) {
        List<Component> children = Arrays.asList(parentPanel.getComponents());
        for (Component child : children) {
            // Component does not override equals, so this compares identity and skips only that
            // one panel instance.
            if (!child.equals(certficatePanel)) {
                child.setEnabled(false);
                if (child instanceof JTextField) {
                    ((JTextField) child).setText("");
                    ((JTextField) child).setEditable(false);

                }
                if (child instanceof JDateChooser) {
                }
                if (child instanceof JPanel && "SectionHeader".equals(((JPanel) child).getName()))
                    continue;
                if (child instanceof Container) {
                    disableAllChildren((Container) child, certficatePanel);
                }
            }
        }

    }

    /**
     * Builds the title row of a subsection: a wrapped label whose tooltip shows progress, an
     * optional weight icon and, for certificate subsections, a copy button. With clickable set, a
     * click on the label selects the subsection's own node in the tree.
     */
    private static JPanel getPanelForSubsectionSectionHeader(final C4TTreeNode node, final JTree tree, boolean clickable, final String str) {

        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (node == null || node.getParent() == null) {
                    return;
                }
                final TreePath path = new TreePath(((C4TTreeNode) node.getParent()).getPath());
                // the change of selection has to pass a
                // veto check
                tree.setSelectionPath(path);
                // We also want to ensure that the new node is
                // actually added
                // to our selection, in the event that
                // the tree is running in a multiple selection mode.
                tree.addSelectionPath(path);
            }
        };

        MouseListener ml = new MouseListener() {
            // Only mouseClicked acts. It selects the path of this subsection itself, not the path
            // of its parent.
            public void mouseClicked(MouseEvent e) {
                if (node == null) {
                    return;
                }
                final TreePath path = new TreePath(node.getPath());
                // the change of selection has to pass a
                // veto check
                tree.setSelectionPath(path);
                // We also want to ensure that the new node is
                // actually added
                // to our selection, in the event that
                // the tree is running in a multiple selection mode.
                tree.addSelectionPath(path);
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        };

        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
        currentPanel.setBackground(PanelUtils.subSectionBackgroundColor);

        JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
        final C4TSection section = (C4TSection) sectionComponent;

        // The resize handlers are empty, so unlike the top-level title this label keeps the wrap
        // made with headerWidth.
        class C4TLabel extends JLabel implements ComponentListener {

            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        }
        C4TLabel label = new C4TLabel();
        label.addComponentListener(label);
        // The statistics are computed once, when the header is built. The tooltip does not change
        // after later edits until the panel is rebuilt.
        final C4TSectionStatistics ss = new C4TSectionStatistics(section);
        String labelText = C4TApplicationResources.getLabel("label.section") + " " + str + ") "
                + C4TXStreamUtil.convertStringToUTF(section.getLabel());
        /**
         * Makes label auto wrap text.
         */
        TextWrapLabelUtil.wrapLabelText(label, labelText, TextWrapLabelUtil.headerWidth);
        label.setText(label.getText());

        // Example: 2 of 5 criteria complete and 1 subsection give " <criteria label> 2/5|
        // <subsections label> 1".
        label.setToolTipText(" " + C4TApplicationResources.getLabel("label.criterions") + " " + ss.getCompleteCriterions() + "/" + ss.getCriterions() + "| "
                + C4TApplicationResources.getLabel("label.subsections") + " " + ss.getSebsections());
        // populate weight if exist
        JLabel weight_label = null;
        if (C4TApplicationResources.WEIGHT_DISPLAYED && section.getWeight() != null && !section.getWeight().equals("0")) {
            weight_label = new JLabel(weightIcon);
            weight_label.setToolTipText("Weight:" + section.getWeight());
        }
        JButton button = new JButton();
        button.setIcon(ImageC4TUtils.getImageIconPanel(4));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setBackground(PanelUtils.subsectionLabelBackground);
        button.addActionListener(al);

        if (clickable) {
            label.addMouseListener(ml);
        }

        currentPanel.add(label);
        if (weight_label != null) {
            currentPanel.add(weight_label);
        }

        currentPanel.add(Box.createHorizontalGlue());

        // Adds copy label button.
        JButton copyButton = new JButton();
        copyButton.setIcon(ImageC4TUtils.getImageIconPanel(6));
        copyButton.setMargin(new Insets(0, 0, 0, 0));
        copyButton.setBorderPainted(false);
        copyButton.setBackground(PanelUtils.subsectionLabelBackground);
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                StringSelection data = new StringSelection(section.getLabel());
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                cb.setContents(data, data);
            }
        });

        // The copy button is added only for certificate subsections, after the glue, so it sits at
        // the right edge.
        if (section.getSectionType() != null && "sectionCertificate".equals(section.getSectionType())) {
            currentPanel.add(copyButton);
        }

        return currentPanel;
    }

    /**
     * This method returns the JPanel for the body
     */
    private static JPanel getPanelForBody(final JTreeC4TCompopnent sectionComponent, final C4TTreeNode node, final JTree xmlTree) {
        C4TBody body = (C4TBody) sectionComponent;
        JPanel panel = new JPanel();

        final JPanel panelInner = new JPanel();

        final JScrollPane scroll = new JScrollPane(panelInner, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.getVerticalScrollBar().setUnitIncrement(10);

        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);

        BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
        panelInner.setLayout(boxLayout2);

        if (body.getSubmissionfor() != null && body.getLots() != null) {
            // The listeners below capture this list and scan every lot in it on each click, so
            // they see inclusion changes made through the other buttons.
            List<C4TLot> lots = body.getLots();
            if (body.getNumoflots().intValue() > 0) {

                final JPanel subPanelText = new JPanel();
                final BoxLayout boxLayoutsubPanelText = new BoxLayout(subPanelText, BoxLayout.Y_AXIS);
                subPanelText.setLayout(boxLayoutsubPanelText);
                subPanelText.setOpaque(false);
                ButtonGroup buttonGroup = new ButtonGroup();
                // The mode "prompt.more.one.lot", compared ignoring case, gives one checkbox per
                // lot. Each box starts ticked when the lot's included_in_submission is "yes" in
                // any case.
                if (body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot")) {
                    final JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
                    subPanelText.add(textLots);
                    // Red warning shown while no lot is included. It is created once, and the
                    // listeners move it in and out of the column.
                    final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.at.least"));
                    messageIncludesInSubbmision.setFont(PanelUtils.fontSansSerif);
                    messageIncludesInSubbmision.setForeground(Color.RED);
                    for (final C4TLot lotsTmp : lots) {

                        // The "Lot: " prefix and title are converted for display with
                        // C4TXStreamUtil.
                        final JCheckBox jBut = new JCheckBox(C4TXStreamUtil.convertStringToUTF("Lot: " + lotsTmp.getTitle()));
                        jBut.setOpaque(false);
                        if (lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")) {
                            jBut.setSelected(true);
                        } else {
                            jBut.setSelected(false);
                        }

                        ActionListener lst = new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Ticking marks the lot "yes", removes the warning and fires
                                // CFTCHANGE so that statistics listeners refresh.
                                if (jBut.isSelected()) {

                                    lotsTmp.setIncluded_in_submission("yes");
                                    log.info("Lot: " + lotsTmp.getTitle() + " selected.");
                                    // refresh the panel
                                    subPanelText.remove(messageIncludesInSubbmision);
                                    subPanelText.updateUI();
                                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                                } else {
                                    // Unticking marks the lot "no". The warning returns at index
                                    // 1, directly under the title, only when no lot is still
                                    // "yes". Example: with lots A and B included, unticking A
                                    // leaves B and shows no warning; unticking B as well brings
                                    // the warning back.
                                    lotsTmp.setIncluded_in_submission("no");
                                    log.info("Lot: " + lotsTmp.getTitle() + " deselected.");

                                    boolean messageShow = false;
                                    for (int i = 0; i < lots.size(); i++) {
                                        if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")) {
                                            messageShow = true;
                                        }
                                    }
                                    if (messageShow == false) {
                                        subPanelText.add(messageIncludesInSubbmision, 1);
                                        subPanelText.add(Box.createHorizontalGlue());
                                        subPanelText.updateUI();
                                    }

                                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);

                                }
                                // Runs after both branches, so the tabbed pane is updated after
                                // every change to the lot choice.
                                CommonFormHelper.fireTabbedPaneUpdate();
                            }
                        };

                        jBut.addActionListener(lst);
                        subPanelText.add(jBut);

                        subPanelText.add(Box.createHorizontalGlue());

                        // Runs after each checkbox is added. Adding a component that is already in
                        // the container moves it, so repeated adds still leave only one warning at
                        // index 1.
                        boolean messageShow = false;
                        for (int i = 0; i < lots.size(); i++) {
                            if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")) {
                                messageShow = true;
                            }
                        }
                        if (messageShow == false) {
                            subPanelText.add(messageIncludesInSubbmision, 1);
                            subPanelText.add(Box.createHorizontalGlue());
                        }

                    }

                }

                // The mode "prompt.one.lot" uses radio buttons in a single ButtonGroup, so
                // selecting one lot deselects the others on screen.
                if (body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot")) {
                    final JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
                    subPanelText.add(textLots);
                    final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.only"));

                    for (final C4TLot lotsTmp : lots) {
                        final JRadioButton jBut = new JRadioButton(C4TXStreamUtil.convertStringToUTF("Lot: " + lotsTmp.getTitle()));
                        jBut.setOpaque(false);
                        if (lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")) {
                            jBut.setSelected(true);
                            subPanelText.remove(messageIncludesInSubbmision);
                            subPanelText.updateUI();
                            SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                        } else {
                            jBut.setSelected(false);
                        }
                        ActionListener lst = new ActionListener() {
                            public void actionPerformed(ActionEvent e) {

                                // Only a newly selected button acts. All lots are set to "no"
                                // first and then the chosen one to "yes", so the model keeps
                                // exactly one lot included.
                                if (jBut.isSelected()) {
                                    for (int i = 0; i < lots.size(); i++) {
                                        lots.get(i).setIncluded_in_submission("no");
                                        log.info("Lot: " + lotsTmp.getTitle() + " deselected.");
                                    }
                                    lotsTmp.setIncluded_in_submission("yes");
                                    log.info("Lot: " + lotsTmp.getTitle() + " selected.");

                                    subPanelText.remove(messageIncludesInSubbmision);
                                    subPanelText.updateUI();
                                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                                }
                                CommonFormHelper.fireTabbedPaneUpdate();

                            }
                        };

                        jBut.addActionListener(lst);
                        buttonGroup.add(jBut);
                        subPanelText.add(jBut);

                        subPanelText.add(Box.createHorizontalGlue());
                        // In this mode the warning is appended at the end of the column rather
                        // than at index 1.
                        boolean messageShow = false;
                        for (int i = 0; i < lots.size(); i++) {
                            if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")) {
                                messageShow = true;
                            }
                        }
                        if (messageShow == false) {
                            subPanelText.add(messageIncludesInSubbmision);
                            subPanelText.add(Box.createHorizontalGlue());
                        }
                    }

                }

                panelInner.add(Box.createHorizontalGlue());
                panelInner.add(subPanelText);

            }
        }

        // Vertical glue keeps the lot list at the top of the page.
        panelInner.add(Box.createVerticalGlue());
        panelInner.setBackground(PanelUtils.contentPanelColor);
        panel.add(scroll);
        return panel;
    }

    /**
     * Builds the price table page for a year node. The node's C4TYear supplies this year's prices,
     * VATs and taxes, and its parent supplies the financial envelope with its discount,
     * further-discount and criteria settings.
     */
    private static JPanel getPanelForYear(final C4TTreeNode node, final JTree tree) {
        C4TYear year = (C4TYear) node.getUserObject();
        List<C4TPrice> prices = year.getCriterionPrices();
        List<C4TVat> vats = year.getCriterionVats();
        List<C4TTax> taxes = year.getCriterionTaxes();

        FOTableModel model = new FOTableModel();
        log.info("prices.size()" + prices.size());
        // There are fifteen column names to match the fifteen data columns below. Only the key of
        // the relevant-document header changes, depending on whether the year holds more than one
        // price.
        if (prices.size() > 1) {

            String[] labels = { "", C4TApplicationResources.getLabel("label.unspcs"), C4TApplicationResources.getLabel("label.quantity"),
                    C4TApplicationResources.getLabel("label.unit.measure"), C4TApplicationResources.getLabel("label.fo.value"),
                    C4TApplicationResources.getLabel("label.delivery.date"), C4TApplicationResources.getLabel("label.total.price"),
                    C4TApplicationResources.getLabel("label.country.origin"), C4TApplicationResources.getLabel("label.vat"),
                    C4TApplicationResources.getLabel("label.tax"), C4TApplicationResources.getLabel("label.domestic.discount"),
                    C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n "
                            + C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.relevant.document.all.years"), "" };
            model.setColumnNames(labels);
        } else {
            String[] labels = { "", C4TApplicationResources.getLabel("label.unspcs"), C4TApplicationResources.getLabel("label.quantity"),
                    C4TApplicationResources.getLabel("label.unit.measure"), C4TApplicationResources.getLabel("label.fo.value"),
                    C4TApplicationResources.getLabel("label.delivery.date"), C4TApplicationResources.getLabel("label.total.price"),
                    C4TApplicationResources.getLabel("label.country.origin"), C4TApplicationResources.getLabel("label.vat"),
                    C4TApplicationResources.getLabel("label.tax"), C4TApplicationResources.getLabel("label.domestic.discount"),
                    C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n "
                            + C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.relevant.document"), "" };
            model.setColumnNames(labels);
        }

        // financial envelope node
        C4TTreeNode parentNode = (C4TTreeNode) node.getParent();
        C4TEnvelope financial = (C4TEnvelope) parentNode.getUserObject();

        List<C4TSectionComponent> criteria = financial.getNodes();

        // The discount is passed as a fraction: a stored 8 becomes 0.08. A missing discount object
        // means 0.
        model.setDiscount(financial.getDiscount() != null ? financial.getDiscount().getValue().doubleValue() / 100.0 : 0d);
        Double fdrValue = 0d;
        // When further discount is allowed, a missing value object is created first, so the field
        // handlers below can always call setValue on it. When it is not allowed, the rate used is
        // 0.
        if (financial.getFdrAllowed()) {
            if (financial.getFurtherDiscountValue() == null) {
                financial.setFurtherDiscountValue(new C4TPositiveDouble());
            }
            fdrValue = financial.getFurtherDiscountValue().getValue();
        }

        model.setFdrAllowed(financial.getFdrAllowed());
        // The model also works with fractions: a further discount of 5 percent becomes 0.05.
        model.setFurtherDiscountValue(fdrValue / 100);
        model.setVatAllowed(financial.getVatAllowed());
        model.setTaxAllowed(financial.getTaxAllowed());
        model.setYearPosition(year.getPosition());

        int j = 0;
        // Each price gets one row of 15 columns: 0 label, with "* " for mandatory criteria; 1
        // UNSPSC code; 2 quantity; 3 unit; 4 the price object; 5 delivery date; 6 total; 7 origin;
        // 8 VAT; 9 tax; 10 domestic discount; 11 present value; 12 discounted present value; 13
        // relevant document; 14 the criterion.
        Object data[][] = new Object[prices.size()][15];
        for (C4TPrice price : prices) {

            // Row j takes the envelope's j-th criterion, so the year's price list must follow the
            // criteria order with one price per criterion.
            C4TCriterion criterion = (C4TCriterion) criteria.get(j);
            // add '*' for mandatory fields
            boolean mandatory = criterion.getMandatory().intValue() == 0 ? false : true;
            data[j][0] = (mandatory ? "* " : "") + C4TXStreamUtil.convertStringToUTF(price.getCriterionLabel());

            data[j][1] = criterion.getUnspscCode();
            data[j][2] = criterion.getQuantityField();
            data[j][3] = criterion.getUnitMeasure();

            data[j][4] = price;
            data[j][5] = criterion.getDeliveryDate();
            // in case of empty country origin display Zambia (default)
            if (criterion.getCountryOrigin() != null && !"".equals(criterion.getCountryOrigin())) {
                data[j][7] = criterion.getCountryOrigin();
            } else {
                data[j][7] = "Zambia";
            }

            // vats and taxes if present
            if (vats != null && !vats.isEmpty()) {
                // VATs and taxes are also taken by row index, so when present their lists must be
                // at least as long as the price list.
                data[j][8] = vats.get(j);
            } else {
                data[j][8] = null;
            }

            if (taxes != null && !taxes.isEmpty()) {
                data[j][9] = taxes.get(j);
            } else {
                data[j][9] = null;
            }

            // The discount column is true only when the criterion both allows the domestic
            // discount and claims it.
            data[j][10] = (criterion.getDomesticDiscountAllowed() && criterion.getDomesticDiscount()) ? true : false;

            List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
            measures = price.getMeasures();

            // Each measure adds one "unit value" line to columns 6, 11 and 12, joined by newlines,
            // so a price with several measures shows stacked amounts. A measure with no value
            // shows 0.00 in all three columns.
            int k = 0;
            for (C4TMeasure measure : measures) {
                if (k == 0) {
                    data[j][6] = measure.getUnit() + " ";
                    data[j][11] = measure.getUnit() + " ";
                    data[j][12] = measure.getUnit() + " ";
                } else {
                    data[j][6] = data[j][6] + "\n" + measure.getUnit() + " ";
                    data[j][11] = data[j][11] + "\n" + measure.getUnit() + " ";
                    data[j][12] = data[j][12] + "\n" + measure.getUnit() + " ";
                }

                if (measure.getValue() == null || measure.getValue().equals("")) {
                    data[j][6] = data[j][6] + String.format("%,.2f", 0d);
                    data[j][11] = data[j][11] + String.format("%,.2f", 0d);
                    data[j][12] = data[j][12] + String.format("%,.2f", 0d);
                } else {
                    // calculate and show present value
                    Double currentValueDouble = measure.getValue().getValue();
                    Double discountPercentage = financial.getDiscount() != null ? financial.getDiscount().getValue().doubleValue() / 100.0 : 0.0;
                    // The present value discounts by year position: value / (1 + d)^position.
                    // Example: 1,000 with a 10 percent discount at position 2 gives 1000 / 1.21 =
                    // 826.45; at position 0 the value is unchanged.
                    Double presentValueD = currentValueDouble / (Math.pow(1 + discountPercentage, year.getPosition().doubleValue()));
                    data[j][11] = data[j][11] + String.format("%,.2f", presentValueD);

                    Double fdrVal = 0d;
                    if (model.getFdrAllowed()) {
                        fdrVal = model.getFurtherDiscountValue();
                    }

                    // The further discount then scales the present value: at 5 percent, 826.45 ×
                    // 0.95 = 785.12. When further discount is off, the factor is 1.
                    data[j][12] = data[j][12] + String.format("%,.2f", presentValueD * (1 - fdrVal));

                    Double quantity = (criterion.getQuantityField());
                    // The total multiplies the raw value by the quantity, not the present value; a
                    // null quantity counts as 1. Example: 250 × 4 shows "1,000.00". The "%,.2f"
                    // format uses the default locale's grouping and decimal signs.
                    Double totalValue = measure.getValue().getValue() * (quantity != null ? quantity : 1);
                    data[j][6] = data[j][6] + String.format("%,.2f", totalValue);
                }
                k++;
            }

            data[j][13] = criterion.getRelevantDoc();

            data[j][14] = criterion;
            j++;
        }
        model.setData(data);

        final DecimalFormat formatter = new DecimalFormat("#0.00");
        // The field starts with the stored rate in "#0.00" form, so 5 becomes "5.00". It is empty
        // when further discount is off.
        final JTextField txtFurtherDiscount = new JTextField(financial.getFdrAllowed() ? formatter.format(fdrValue) : "");

        // Creates the table.
        JTable table = new FOJTable(model, tree, node, financial, txtFurtherDiscount);

        // The table scrolls in both directions with a 10-pixel wheel step, since rows with several
        // measures can grow tall.
        final JScrollPane scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.getVerticalScrollBar().setUnitIncrement(10);

        JPanel panel = new JPanel();
        panel.setBackground(PanelUtils.contentPanelColor);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);

        JPanel headerPanel = new JPanel();
        headerPanel.setOpaque(false);
        BoxLayout boxLayout2 = new BoxLayout(headerPanel, BoxLayout.X_AXIS);
        headerPanel.setLayout(boxLayout2);

        // The title shows the year value held by the C4TYear.
        JLabel lblYear = new JLabel(C4TApplicationResources.getLabel("label.year") + " " + year.getYear().toString());
        lblYear.setForeground(PanelUtils.mainTitleFontColor);

        lblYear.setFont(PanelUtils.mainTitleFont);

        headerPanel.add(lblYear, JComponent.LEFT_ALIGNMENT);

        JLabel lblCurrency = new JLabel(C4TApplicationResources.getLabel("label.currency"));

        lblCurrency.setFont(PanelUtils.fontSansSerifBig);

        Vector<String> option = new Vector<String>();

        option.add(C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.main"));
        String currencyOther = C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.other");
        if (currencyOther != null && currencyOther.length() > 0) {
            String[] currencies = currencyOther.split(",");
            for (int i = 0; i < currencies.length; i++) {
                option.add(currencies[i]);
            }
        }

        final JComboBox currencyComboBox = new JComboBox(option);
        currencyComboBox.setMaximumSize(new Dimension(60, 20));
        currencyComboBox.setPreferredSize(new Dimension(60, 20));

        if (financial.getCurrency() != null) {
            for (int index = 0; index < currencyComboBox.getItemCount(); index++) {
                String item = (String) currencyComboBox.getItemAt(index);
                if (item == null)
                    continue;
                if (financial.getCurrency().equalsIgnoreCase(item)) {
                    currencyComboBox.setSelectedItem(item);
                }
            }
        }

        currencyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JComboBox cb = (JComboBox) evt.getSource();
                String currencyValue = (String) cb.getSelectedItem();
                financial.setCurrency(currencyValue);
            }
        });

        headerPanel.add(Box.createHorizontalGlue());

        // With further discount off, the field is disabled and greyed, and none of the handlers
        // below are attached to it.
        if (!financial.getFdrAllowed()) {
            txtFurtherDiscount.setEnabled(false);
            txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
        }

        // The input verifier is consulted before focus leaves the field, and the handlers below
        // also apply their own 0–100 check.
        txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());

        ActionListener action = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String text = txtFurtherDiscount.getText();

                // Pressing Enter on an empty field resets the rate to 0.00 in the field, the
                // envelope and the model, and then recalculates every row.
                if (text == null || text.trim().equals("")) {
                    Double fdr = 0d;
                    DecimalFormat formatter = new DecimalFormat("0.00");

                    txtFurtherDiscount.setText(formatter.format(fdr));
                    financial.getFurtherDiscountValue().setValue(fdr);
                    model.setFurtherDiscountValue(fdr / 100);
                    model.recalculateAll();
                } else {

                    // DoubleValidator parses using the default locale and returns null for text it
                    // cannot read. isInRange includes both bounds, so 0 and 100 are accepted.
                    // Example: "12.5" is shown as "12.50", stored as 12.5 and passed to the model
                    // as 0.125.
                    DoubleValidator validator = DoubleValidator.getInstance();

                    Double fdr = validator.validate(txtFurtherDiscount.getText());
                    Double zero = new Double("0.00");
                    Double hundred = new Double("100.00");
                    if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                        // Rejected text stays in the field and nothing is stored; focus simply
                        // moves on.
                        txtFurtherDiscount.transferFocus();
                        log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
                    } else {
                        txtFurtherDiscount.setText(String.format("%.2f", fdr));
                        financial.getFurtherDiscountValue().setValue(fdr);
                        model.setFurtherDiscountValue(fdr / 100);
                        model.recalculateAll();
                    }
                }
            }
        };
        FocusListener focus = new FocusListener() {
            // Leaving the field applies the same rules as pressing Enter, so a rate that is typed
            // and then tabbed out of still updates the table.
            public void focusLost(FocusEvent evt) {
                String text = txtFurtherDiscount.getText();

                if (text == null || text.trim().equals("")) {
                    Double fdr = 0d;
                    DecimalFormat formatter = new DecimalFormat("0.00");

                    txtFurtherDiscount.setText(formatter.format(fdr));
                    financial.getFurtherDiscountValue().setValue(fdr);
                    model.setFurtherDiscountValue(fdr / 100);
                    model.recalculateAll();
                } else {

                    DoubleValidator validator = DoubleValidator.getInstance();

                    Double fdr = validator.validate(txtFurtherDiscount.getText());
                    Double zero = new Double("0.00");
                    Double hundred = new Double("100.00");
                    if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                        txtFurtherDiscount.transferFocus();
                        log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
                    } else {
                        txtFurtherDiscount.setText(String.format("%.2f", fdr));
                        financial.getFurtherDiscountValue().setValue(fdr);
                        model.setFurtherDiscountValue(fdr / 100);
                        model.recalculateAll();
                    }
                }
            }

            public void focusGained(FocusEvent e) {
            }
        };

        // The handlers and the veto hook are attached only when further discount is allowed.
        if (financial.getFdrAllowed()) {

            txtFurtherDiscount.addActionListener(action);
            txtFurtherDiscount.addFocusListener(focus);

            VetoableChangeListener vcl = new VetoableChangeListener() {
                // Runs when the tree or tab selection is about to change. Invalid text throws
                // PropertyVetoException, which lets the selection model refuse the change; empty
                // text becomes 0.00. Unlike the other handlers, it stores the value without
                // recalculating the table.
                public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                    String text = txtFurtherDiscount.getText();

                    if (text == null || text.trim().equals("")) {
                        DecimalFormat formatter = new DecimalFormat("0.00");
                        txtFurtherDiscount.setText(formatter.format(0));
                        financial.getFurtherDiscountValue().setValue(0d);

                    } else {

                        DoubleValidator validator = DoubleValidator.getInstance();

                        Double fdr = validator.validate(txtFurtherDiscount.getText());
                        Double zero = new Double("0.00");
                        Double hundred = new Double("100.00");
                        if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                            throw new PropertyVetoException("PPPPPpercent", evt);
                        } else {
                            DecimalFormat formatter = new DecimalFormat("#0.00");
                            txtFurtherDiscount.setText(formatter.format(fdr));
                            financial.getFurtherDiscountValue().setValue(fdr);
                        }
                    }
                }
            };
            // The tree must use a VetoableTreeSelectionModel and the creator's tabbed pane a
            // VetoableSelectionModel; otherwise these casts fail.
            Object o = tree.getSelectionModel();
            VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) o;
            VetoableSelectionModel selectionModel = (VetoableSelectionModel) TreeNodesUtil.getCreator().getTabbedPane().getModel();
            // Registered through addVetoListenerWhileShown, so the hook is active only while this
            // field is displayed.
            addVetoListenerWhileShown(txtFurtherDiscount, vcl, vetomodel, selectionModel);
        }

        txtFurtherDiscount.setMaximumSize(new Dimension(60, 25));
        txtFurtherDiscount.setPreferredSize(new Dimension(60, 25));

        JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.rate"));

        JLabel percentage = new JLabel("%");

        headerPanel.add(lblFurtherDiscount, JComponent.RIGHT_ALIGNMENT);
        headerPanel.add(txtFurtherDiscount, JComponent.RIGHT_ALIGNMENT);
        headerPanel.add(percentage, JComponent.RIGHT_ALIGNMENT);

        // The weight icon follows the same rule as on section headers, with a 5-pixel gap before
        // it.
        if (C4TApplicationResources.WEIGHT_DISPLAYED && financial.getWeight() != null && !financial.getWeight().equals("0")) {

            JLabel weight_label = new JLabel(weightIcon);

            weight_label.setToolTipText("Weight:" + financial.getWeight());
            headerPanel.add(Box.createHorizontalStrut(5));
            headerPanel.add(weight_label);
        }

        panel.setLayout(boxLayout);
        panel.add(headerPanel);

        // The terms area exists only with further discount. Its text is saved on focus loss and on
        // Ctrl+Enter, converted to ISO-8859-1 by C4TXStreamUtil, and each save fires CFTCHANGE.
        if (financial.getFdrAllowed()) {
            JPanel fdrTermsPanel = new JPanel();

            fdrTermsPanel.setLayout(new BoxLayout(fdrTermsPanel, BoxLayout.X_AXIS));

            JLabel lblFurtherDiscountTerms = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.terms"));

            final JTextArea areaFurtherDiscount = new JTextArea(financial.getFdrAllowed() ? financial.getFurtherDiscountTerms() : "");

            areaFurtherDiscount.setRows(5);
            areaFurtherDiscount.setWrapStyleWord(Boolean.TRUE);
            areaFurtherDiscount.setLineWrap(Boolean.TRUE);
            areaFurtherDiscount.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {

                }

                public void focusLost(FocusEvent e) {
                    financial.setFurtherDiscountTerms(C4TXStreamUtil.convertStringToISO_8859_1(areaFurtherDiscount.getText()));
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                }
            });

            // Ctrl+Enter is bound through the input and action maps, so the terms can be committed
            // without leaving the area, while plain Enter still inserts a line break.
            areaFurtherDiscount.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "check");
            areaFurtherDiscount.getActionMap().put("check", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    financial.setFurtherDiscountTerms(C4TXStreamUtil.convertStringToISO_8859_1(areaFurtherDiscount.getText()));
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                }
            });

            final JScrollPane jScrollPane = new JScrollPane(areaFurtherDiscount);

            fdrTermsPanel.add(lblFurtherDiscountTerms);
            fdrTermsPanel.add(jScrollPane);

            panel.add(fdrTermsPanel);
        }
        // The table goes below the header and the terms, followed by the plain bottom bar.
        panel.add(scroll);

        JPanel tempPanelBottom = addPanelBottom();
        panel.add(tempPanelBottom);
        return panel;
    }

    /**
     * Builds the same table page as the tree-node overload, but the caller supplies the C4TYear
     * and node is the financial envelope itself. getPanelForEnvelope uses it for the years it has
     * just assembled from the criteria.
     */
    private static JPanel getPanelForYear(final C4TYear year, final C4TTreeNode node, final JTree tree) {

        List<C4TPrice> prices = year.getCriterionPrices();
        List<C4TVat> vats = year.getCriterionVats();
        List<C4TTax> taxes = year.getCriterionTaxes();

        FOTableModel model = new FOTableModel();

        log.info("prices.size()" + prices.size());
        if (prices.size() > 1) {

            String[] labels = { "", C4TApplicationResources.getLabel("label.unspcs"), C4TApplicationResources.getLabel("label.quantity"),
                    C4TApplicationResources.getLabel("label.unit.measure"), C4TApplicationResources.getLabel("label.fo.value"),
                    C4TApplicationResources.getLabel("label.delivery.date"), C4TApplicationResources.getLabel("label.total.price"),
                    C4TApplicationResources.getLabel("label.country.origin"), C4TApplicationResources.getLabel("label.vat"),
                    C4TApplicationResources.getLabel("label.tax"), C4TApplicationResources.getLabel("label.domestic.discount"),
                    C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n "
                            + C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.relevant.document.all.years"), "" };
            model.setColumnNames(labels);
        } else {
            String[] labels = { "", C4TApplicationResources.getLabel("label.unspcs"), C4TApplicationResources.getLabel("label.quantity"),
                    C4TApplicationResources.getLabel("label.unit.measure"), C4TApplicationResources.getLabel("label.fo.value"),
                    C4TApplicationResources.getLabel("label.delivery.date"), C4TApplicationResources.getLabel("label.total.price"),
                    C4TApplicationResources.getLabel("label.country.origin"), C4TApplicationResources.getLabel("label.vat"),
                    C4TApplicationResources.getLabel("label.tax"), C4TApplicationResources.getLabel("label.domestic.discount"),
                    C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n "
                            + C4TApplicationResources.getLabel("label.fo.value.present"),
                    C4TApplicationResources.getLabel("label.relevant.document"), "" };
            model.setColumnNames(labels);
        }

        // financial envelope node
        C4TEnvelope financial = (C4TEnvelope) node.getUserObject();

        // The criteria are this envelope's nodes and are matched to prices by row index, exactly
        // as in the other overload.
        List<C4TSectionComponent> criteria = financial.getNodes();

        model.setDiscount(financial.getDiscount() != null ? financial.getDiscount().getValue().doubleValue() / 100.0 : 0d);
        Double fdrValue = 0d;
        if (financial.getFdrAllowed()) {
            if (financial.getFurtherDiscountValue() == null) {
                financial.setFurtherDiscountValue(new C4TPositiveDouble());
            }
            fdrValue = financial.getFurtherDiscountValue().getValue();
        }

        model.setFdrAllowed(financial.getFdrAllowed());
        model.setFurtherDiscountValue(fdrValue / 100);
        model.setVatAllowed(financial.getVatAllowed());
        model.setTaxAllowed(financial.getTaxAllowed());
        // The position drives the present-value exponent, so position 0 is never discounted.
        model.setYearPosition(year.getPosition());

        int j = 0;

        Object data[][] = new Object[prices.size()][15];
        for (C4TPrice price : prices) {

            C4TCriterion criterion = (C4TCriterion) criteria.get(j);
            // add '*' for mandatory fields
            boolean mandatory = criterion.getMandatory().intValue() == 0 ? false : true;
            data[j][0] = (mandatory ? "* " : "") + C4TXStreamUtil.convertStringToUTF(price.getCriterionLabel());

            data[j][1] = criterion.getUnspscCode();
            data[j][2] = criterion.getQuantityField();
            data[j][3] = criterion.getUnitMeasure();

            data[j][4] = price;
            data[j][5] = criterion.getDeliveryDate();

            // in case of empty country origin display Zambia (default)
            if (criterion.getCountryOrigin() != null && !"".equals(criterion.getCountryOrigin())) {
                data[j][7] = criterion.getCountryOrigin();
            } else {
                data[j][7] = "Zambia";
            }

            // vats and taxes if present
            if (vats != null && !vats.isEmpty()) {
                data[j][8] = vats.get(j);
            } else {
                data[j][8] = null;
            }

            if (taxes != null && !taxes.isEmpty()) {
                data[j][9] = taxes.get(j);
            } else {
                data[j][9] = null;
            }

            data[j][10] = (criterion.getDomesticDiscountAllowed() && criterion.getDomesticDiscount()) ? true : false;

            List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
            measures = price.getMeasures();

            int k = 0;
            // Example with two measures, units "A" and "B", values 100 and empty, and quantity 1:
            // column 6 becomes "A 100.00", a newline, then "B 0.00".
            for (C4TMeasure measure : measures) {
                if (k == 0) {
                    data[j][6] = measure.getUnit() + " ";
                    data[j][11] = measure.getUnit() + " ";
                    data[j][12] = measure.getUnit() + " ";
                } else {
                    data[j][6] = data[j][6] + "\n" + measure.getUnit() + " ";
                    data[j][11] = data[j][11] + "\n" + measure.getUnit() + " ";
                    data[j][12] = data[j][12] + "\n" + measure.getUnit() + " ";
                }

                if (measure.getValue() == null || measure.getValue().equals("")) {
                    data[j][6] = data[j][6] + String.format("%,.2f", 0d);
                    data[j][11] = data[j][11] + String.format("%,.2f", 0d);
                    data[j][12] = data[j][12] + String.format("%,.2f", 0d);
                } else {
                    // calculate and show present value
                    Double currentValueDouble = measure.getValue().getValue();
                    Double discountPercentage = financial.getDiscount() != null ? financial.getDiscount().getValue().doubleValue() / 100.0 : 0.0;
                    // With a discount of 0 the divisor is 1 at every position, so the present
                    // value equals the entered value.
                    Double presentValueD = currentValueDouble / (Math.pow(1 + discountPercentage, year.getPosition().doubleValue()));
                    data[j][11] = data[j][11] + String.format("%,.2f", presentValueD);

                    Double fdrVal = 0d;
                    if (model.getFdrAllowed()) {
                        fdrVal = model.getFurtherDiscountValue();
                    }

                    data[j][12] = data[j][12] + String.format("%,.2f", presentValueD * (1 - fdrVal));

                    Double quantity = (criterion.getQuantityField());
                    Double totalValue = measure.getValue().getValue() * (quantity != null ? quantity : 1);
                    data[j][6] = data[j][6] + String.format("%,.2f", totalValue);
                }
                k++;
            }

            data[j][13] = criterion.getRelevantDoc();
            data[j][14] = criterion;
            j++;
        }

        model.setData(data);

        final DecimalFormat formatter = new DecimalFormat("#0.00");
        final JTextField txtFurtherDiscount = new JTextField(financial.getFdrAllowed() ? formatter.format(fdrValue) : "");

        // Creates the table.
        JTable table = new FOJTable(model, tree, node, financial, txtFurtherDiscount);

        // The table built just above receives the envelope node as its node argument, whereas the
        // other overload passes the year node.
        final JScrollPane scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.getVerticalScrollBar().setUnitIncrement(10);

        JPanel panel = new JPanel();
        panel.setBackground(PanelUtils.contentPanelColor);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);

        JPanel headerPanel = new JPanel();
        headerPanel.setOpaque(false);
        BoxLayout boxLayout2 = new BoxLayout(headerPanel, BoxLayout.X_AXIS);
        headerPanel.setLayout(boxLayout2);

        JLabel lblYear = new JLabel(C4TApplicationResources.getLabel("label.year") + " " + year.getYear().toString());
        lblYear.setForeground(PanelUtils.mainTitleFontColor);

        lblYear.setFont(PanelUtils.mainTitleFont);

        headerPanel.add(lblYear, JComponent.LEFT_ALIGNMENT);

        JLabel lblCurrency = new JLabel(C4TApplicationResources.getLabel("label.currency"));

        lblCurrency.setFont(PanelUtils.fontSansSerifBig);

        Vector<String> option = new Vector<String>();

        option.add(C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.main"));
        String currencyOther = C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.other");
        if (currencyOther != null && currencyOther.length() > 0) {
            String[] currencies = currencyOther.split(",");
            for (int i = 0; i < currencies.length; i++) {
                option.add(currencies[i]);
            }
        }

        final JComboBox currencyComboBox = new JComboBox(option);
        currencyComboBox.setMaximumSize(new Dimension(60, 20));
        currencyComboBox.setPreferredSize(new Dimension(60, 20));

        if (financial.getCurrency() != null) {
            for (int index = 0; index < currencyComboBox.getItemCount(); index++) {
                String item = (String) currencyComboBox.getItemAt(index);
                if (item == null)
                    continue;
                if (financial.getCurrency().equalsIgnoreCase(item)) {
                    currencyComboBox.setSelectedItem(item);
                }
            }
        }

        currencyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JComboBox cb = (JComboBox) evt.getSource();
                String currencyValue = (String) cb.getSelectedItem();
                financial.setCurrency(currencyValue);
            }
        });

        headerPanel.add(Box.createHorizontalGlue());

        if (!financial.getFdrAllowed()) {
            txtFurtherDiscount.setEnabled(false);
            txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
        }

        txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());

        ActionListener action = new ActionListener() {
            // Each page has its own model, so a rate entered here recalculates only this table,
            // while the stored envelope value is shared by every page of the envelope.
            public void actionPerformed(ActionEvent evt) {
                String text = txtFurtherDiscount.getText();

                if (text == null || text.trim().equals("")) {
                    Double fdr = 0d;
                    DecimalFormat formatter = new DecimalFormat("0.00");

                    txtFurtherDiscount.setText(formatter.format(fdr));
                    financial.getFurtherDiscountValue().setValue(fdr);
                    model.setFurtherDiscountValue(fdr / 100);
                    model.recalculateAll();
                } else {

                    DoubleValidator validator = DoubleValidator.getInstance();

                    Double fdr = validator.validate(txtFurtherDiscount.getText());
                    Double zero = new Double("0.00");
                    Double hundred = new Double("100.00");
                    if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                        txtFurtherDiscount.transferFocus();
                        log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
                    } else {
                        txtFurtherDiscount.setText(String.format("%.2f", fdr));
                        financial.getFurtherDiscountValue().setValue(fdr);
                        model.setFurtherDiscountValue(fdr / 100);
                        model.recalculateAll();
                    }
                }
            }
        };
        FocusListener focus = new FocusListener() {
            public void focusLost(FocusEvent evt) {
                String text = txtFurtherDiscount.getText();

                if (text == null || text.trim().equals("")) {
                    Double fdr = 0d;
                    DecimalFormat formatter = new DecimalFormat("0.00");

                    txtFurtherDiscount.setText(formatter.format(fdr));
                    financial.getFurtherDiscountValue().setValue(fdr);
                    model.setFurtherDiscountValue(fdr / 100);
                    model.recalculateAll();
                } else {

                    DoubleValidator validator = DoubleValidator.getInstance();

                    Double fdr = validator.validate(txtFurtherDiscount.getText());
                    Double zero = new Double("0.00");
                    Double hundred = new Double("100.00");
                    if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                        txtFurtherDiscount.transferFocus();
                        log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
                    } else {
                        txtFurtherDiscount.setText(String.format("%.2f", fdr));
                        financial.getFurtherDiscountValue().setValue(fdr);
                        model.setFurtherDiscountValue(fdr / 100);
                        model.recalculateAll();
                    }
                }
            }

            public void focusGained(FocusEvent e) {
            }
        };

        if (financial.getFdrAllowed()) {

            txtFurtherDiscount.addActionListener(action);
            txtFurtherDiscount.addFocusListener(focus);

            VetoableChangeListener vcl = new VetoableChangeListener() {
                // The veto check stores the rate without calling recalculateAll; the table is
                // refreshed only on Enter or focus loss.
                public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                    String text = txtFurtherDiscount.getText();

                    if (text == null || text.trim().equals("")) {
                        DecimalFormat formatter = new DecimalFormat("0.00");
                        txtFurtherDiscount.setText(formatter.format(0));
                        financial.getFurtherDiscountValue().setValue(0d);

                    } else {

                        DoubleValidator validator = DoubleValidator.getInstance();

                        Double fdr = validator.validate(txtFurtherDiscount.getText());
                        Double zero = new Double("0.00");
                        Double hundred = new Double("100.00");
                        if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                            throw new PropertyVetoException("PPPPPpercent", evt);
                        } else {
                            DecimalFormat formatter = new DecimalFormat("#0.00");
                            txtFurtherDiscount.setText(formatter.format(fdr));
                            financial.getFurtherDiscountValue().setValue(fdr);
                        }
                    }
                }
            };
            Object o = tree.getSelectionModel();
            VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) o;
            VetoableSelectionModel selectionModel = (VetoableSelectionModel) TreeNodesUtil.getCreator().getTabbedPane().getModel();
            addVetoListenerWhileShown(txtFurtherDiscount, vcl, vetomodel, selectionModel);
        }

        txtFurtherDiscount.setMaximumSize(new Dimension(60, 25));
        txtFurtherDiscount.setPreferredSize(new Dimension(60, 25));

        JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.rate"));

        JLabel percentage = new JLabel("%");

        headerPanel.add(lblFurtherDiscount, JComponent.RIGHT_ALIGNMENT);
        headerPanel.add(txtFurtherDiscount, JComponent.RIGHT_ALIGNMENT);
        headerPanel.add(percentage, JComponent.RIGHT_ALIGNMENT);

        if (C4TApplicationResources.WEIGHT_DISPLAYED && financial.getWeight() != null && !financial.getWeight().equals("0")) {

            JLabel weight_label = new JLabel(weightIcon);

            weight_label.setToolTipText("Weight:" + financial.getWeight());
            headerPanel.add(Box.createHorizontalStrut(5));
            headerPanel.add(weight_label);
        }

        panel.setLayout(boxLayout);
        panel.add(headerPanel);

        if (financial.getFdrAllowed()) {
            // The terms row is built only with further discount and saves on the same two triggers
            // as on the tree-node page.
            JPanel fdrTermsPanel = new JPanel();

            fdrTermsPanel.setLayout(new BoxLayout(fdrTermsPanel, BoxLayout.X_AXIS));

            JLabel lblFurtherDiscountTerms = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.terms"));

            final JTextArea areaFurtherDiscount = new JTextArea(financial.getFdrAllowed() ? financial.getFurtherDiscountTerms() : "");

            areaFurtherDiscount.setRows(5);
            areaFurtherDiscount.setWrapStyleWord(Boolean.TRUE);
            areaFurtherDiscount.setLineWrap(Boolean.TRUE);
            areaFurtherDiscount.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {

                }

                public void focusLost(FocusEvent e) {
                    financial.setFurtherDiscountTerms(C4TXStreamUtil.convertStringToISO_8859_1(areaFurtherDiscount.getText()));
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                }
            });

            areaFurtherDiscount.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "check");
            areaFurtherDiscount.getActionMap().put("check", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    financial.setFurtherDiscountTerms(
                            C4TXStreamUtil.convertStringToISO_8859_1(areaFurtherDiscount.getText()));
                    SectionStatisticsEventsProducer.getInstance().fire(
                            SectionStatisticsEventsProducer.EventType.CFTCHANGE);
                }
            });

            final JScrollPane jScrollPane = new JScrollPane(areaFurtherDiscount);

            fdrTermsPanel.add(lblFurtherDiscountTerms);
            fdrTermsPanel.add(jScrollPane);

            panel.add(fdrTermsPanel);
        }
        panel.add(scroll);
        // Add the bottom panel
        JPanel tempPanelBottom = addPanelBottom();
        panel.add(tempPanelBottom);
        return panel;

    }

    private static void changePresentDiscountedValua(C4TEnvelope financial, FOTableModel model, final JTextField txtFurtherDiscount) {
        String text = txtFurtherDiscount.getText();

        if (text == null || text.trim().equals("")) {
            Double fdr = 0d;
            DecimalFormat formatter = new DecimalFormat("0.00");

            txtFurtherDiscount.setText(formatter.format(0));
            financial.getFurtherDiscountValue().setValue(fdr);
            model.setFurtherDiscountValue(fdr / 100);
            model.recalculateAll();

        } else {

            DoubleValidator validator = DoubleValidator.getInstance();

            Double fdr = validator.validate(txtFurtherDiscount.getText());
            Double zero = new Double("0.00");
            Double hundred = new Double("100.00");
            if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                txtFurtherDiscount.transferFocus();
                log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
            } else {
                txtFurtherDiscount.setText(String.format("%.2f", fdr));
                financial.getFurtherDiscountValue().setValue(fdr);
                model.setFurtherDiscountValue(fdr / 100);
                model.recalculateAll();
            }
        }

    }

    /**
     * Registers a field's veto listener with the tree and tab selection models only while the field
     * is on screen, so a discarded panel or cell editor no longer vetoes or rewrites its value.
     */
    public static void addVetoListenerWhileShown(JComponent field, final VetoableChangeListener vcl,
            final VetoableTreeSelectionModel vetomodel, final VetoableSelectionModel selectionModel) {
        // ancestorAdded can fire again when the field is shown again, so each listener is removed
        // before it is added, keeping one registration per model. Both selection models receive
        // the same listener.
        field.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                vetomodel.removeSeletionChangedVetoListener(vcl);
                vetomodel.addSeletionChangedVetoListener(vcl);
                selectionModel.removeSeletionChangedVetoListener(vcl);
                selectionModel.addSeletionChangedVetoListener(vcl);
            }

            public void ancestorRemoved(AncestorEvent event) {
                vetomodel.removeSeletionChangedVetoListener(vcl);
                selectionModel.removeSeletionChangedVetoListener(vcl);
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    /**
     * Registers a field's listener with the statistics events producer only while the field is on
     * screen.
     */
    public static void addStatisticsListenerWhileShown(JComponent field, final SectionStatisticsEventsListener listener) {
        // The producer is a singleton, so a listener left registered would outlive its panel.
        // Removal in ancestorRemoved, and remove-before-add in ancestorAdded, keep a single
        // registration from this field.
        field.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(listener);
                SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(listener);
            }

            public void ancestorRemoved(AncestorEvent event) {
                SectionStatisticsEventsProducer.getInstance().removeSectionStatisticsEventListener(listener);
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }
}
