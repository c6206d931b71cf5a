/*
 * Builds the Swing panel in which a supplier answers one procurement criterion, picking a layout
 * from the criterion's type string and wiring each input back into the criterion model. Each panel
 * stacks a header row, an input row that ends in a completion label, and, for editable non-file
 * criteria, a relevant-document panel, with mandatory criteria drawn in the mandatory colours.
 * Edits reach the model through focus-loss listeners, change listeners on date spinners, button
 * actions, and veto listeners added to the tree's selection model; the veto listeners can refuse a
 * selection change while a value breaks its limits. Accepted values are stored and then handed,
 * with the criterion's master id and the tree root, to the propagation helpers. The static
 * criterion number set by the four-argument entry point is read later by the header and list
 * builders, so that entry point has to run first.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.C4TCriterionType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AttachmentFileView;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SimpleFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.text.BidSecurityCriterionFiledVerifier;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.text.NumericCriterionFiledVerifier;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.text.TextAreaCriterionFiledVerifier;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Has only static members, so every panel built in the program shares the two static fields
 * declared below.
 */
public class C4TCriterionFactory {
    
    /**
     * Resource key of the text shown in place of an input when the supplier may not edit the
     * criterion; in that case no listener in this class writes the criterion's value.
     */
    public static final String PROVIDED_BY_EVALUATOR = "label.criterion.filled.by.evaluator";
    /**
     * Preferred and maximum size shared by the single-line text, numeric and file fields: 200
     * pixels wide and 20 pixels high.
     */
    private static Dimension longField = new Dimension(200, 20);
    
    /**
     * Answers of the ESPD radio criteria that other criteria depend on, keyed by the radio's uuid,
     * joint venture id and lot id; a criterion whose parent answer differs from its show-on value
     * is hidden.
     */
    private static Map<String, String> conditionalCriterions = new HashMap<String, String>();

    /**
     * Number of the criterion whose panel is being built, e.g. "II.3"; empty when it has none.
     */
    private static String criterionNumber = "";

    /**
     * Returns the static map itself rather than a copy, so any change a caller makes through it
     * changes the state shared by all panels.
     */
    public static Map<String, String> getConditionalCriterions() {
        return conditionalCriterions;
    }

    /**
     * Builds the panel of a criterion of a section, headed with its number. A criterion hidden by
     * its ESPD condition gets an invisible panel, so the section's layout skips it.
     *
     * @param criterionNumber the criterion's number in the section, e.g. "II.3"; "" for none
     */
    public static JPanel getC4TSectionComponent(C4TCriterion criterion, C4TTreeNode node, JTree xmlTree, String criterionNumber) {
        // Stored before any builder runs because headerText and getPanelForList read this static
        // field instead of a parameter. The value stays until the next call, so a later direct
        // call to the three-argument method reuses the last number stored here.
        C4TCriterionFactory.criterionNumber = criterionNumber;
        // List criteria go straight to the list factory. Every other type is built only when
        // isShowOnESPDCondition accepts it, and otherwise yields null. Example: a TEXT criterion
        // whose condition fails gives null here and then the hidden placeholder below.
        JPanel panel = figureOutCriterionType(criterion) == C4TCriterionType.List
                ? C4TCriterionListFactory.getC4TCriterionList(criterion, node, xmlTree, criterionNumber)
                : C4TCriterionListFactory.isShowOnESPDCondition(criterion, node) ? getC4TSectionComponent(criterion, node, xmlTree) : null;
        // A null result is replaced by an empty, invisible panel, whether it came from the failed
        // condition or from the list factory. Callers therefore always receive a panel and never
        // need a null check.
        if (panel == null) {
            panel = new JPanel();
            panel.setVisible(false);
        }
        return panel;
    }

    /**
     * Adds to the end of the input row the label that shows whether the criterion is complete; the
     * row's listeners update it at that place.
     */
    private static void addPassedLabel(C4TCriterion criterion, JPanel subPanel) {
        // The empty label has to be the last component at this point. Its index, the component
        // count minus one, is the one the later listeners hard-code: 3 for text, area and numeric
        // rows, 2 for date rows and 6 for date-range rows.
        subPanel.add(new JLabel());
        PanelUtils.isPassed(criterion, subPanel, subPanel.getComponentCount() - 1, false);
    }

    /**
     * @return the header text of a criterion: its number, when it has one, and its label
     */
    private static String headerText(C4TCriterion criterion, boolean mandatory) {
        // Example: the number "II.3" and a label key that resolves to L give "L II.3) ". With an
        // empty number this part is "" and only the criterion's label follows.
        String number = criterionNumber.length() > 0 ? C4TApplicationResources.getLabel("label.criterion") + " " + criterionNumber + ") " : "";
        // The asterisk is added only for mandatory, editable criteria, so a mandatory read-only
        // criterion shows none. The criterion's label is passed through convertStringToUTF.
        // Example: mandatory, number as above and label Turnover give "* L II.3) Turnover".
        return (mandatory ? "* " : "") + number + C4TXStreamUtil.convertStringToUTF(criterion.getLabel());
    }

    /**
     * Builds the panel for one criterion with no ESPD visibility check, using whatever
     * criterionNumber was stored last; the four-argument method wraps this one. Error and any
     * other unmatched type reach default and get an empty, visible panel.
     */
    public static JPanel getC4TSectionComponent(C4TCriterion criterion,C4TTreeNode node,JTree xmlTree) {
        
        C4TCriterionType criterionType = figureOutCriterionType(criterion);
        
        switch (criterionType) {
            case Text:
                return getPanelForText(criterion,node,xmlTree);
            case Area:
                return getPanelForArea(criterion,node,xmlTree);
            case Numeric:
                return getPanelForNumeric(criterion,node,xmlTree);
            case Date:
                return getPanelForDate(criterion,node,xmlTree);
            case Daterange:
                return getPanelForDaterange(criterion,node,xmlTree);
            case File:
                return getPanelForFile(criterion,node,xmlTree);
            case List:
                return getPanelForList(criterion,node,xmlTree);
            default:
                return new JPanel();
        }
    }
    
    /**
     * Compares the type string without regard to case, so "text" and "Text" both give Text. The
     * range type is spelled DATE_RANGE, and any other string gives Error. The string is
     * dereferenced with no null check, so a criterion must carry a type.
     */
    public static C4TCriterionType figureOutCriterionType(C4TCriterion criterion) {
        
        if (criterion.getType().equalsIgnoreCase("TEXT")) {
            return C4TCriterionType.Text;
        } else if (criterion.getType().equalsIgnoreCase("AREA")) {
            return C4TCriterionType.Area;
        } else if (criterion.getType().equalsIgnoreCase("NUMERIC")) {
            return C4TCriterionType.Numeric;
        } else if (criterion.getType().equalsIgnoreCase("DATE")) {
            return C4TCriterionType.Date;
        } else if (criterion.getType().equalsIgnoreCase("DATE_RANGE")) {
            return C4TCriterionType.Daterange;
        } else if (criterion.getType().equalsIgnoreCase("FILE")) {
            return C4TCriterionType.File;
        } else if (criterion.getType().equalsIgnoreCase("LIST")) {
            return C4TCriterionType.List;
        } else {
            return C4TCriterionType.Error;
        }
    }
    
    /**
     * True when the mandatory flag is non-zero and the supplier may edit. This one test decides
     * both the asterisk and the mandatory colours, so a mandatory read-only criterion is drawn
     * like an optional one.
     */
    public static boolean isMandatoryAndNotReadOnly(C4TCriterion criterion) {
        return (criterion.getMandatory()!=0 && !criterion.getSupplierReadOnly());
    }
    
    
    /**
     * Builds a single-line text input with a maximum-characters label. Its value is checked and
     * propagated by the veto listener, stored again on focus loss, and validated by an input
     * verifier chosen from the currency.
     */
    private static JPanel getPanelForText(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
        // The section's flag is inverted twice: isCertificateSectionEnabled returns the negation
        // of the section's useCertificate, and the result is negated again here. The criterion
        // therefore ends up with the same useCertificate value as its section. Example: section
        // true, enabled false, criterion true. Every panel builder repeats this step.
        boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
        
        final JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        final JTextField inputField = new JTextField();
        inputField.setPreferredSize(longField);
        inputField.setMaximumSize(longField);
        
        // The stored value is shown first and is replaced by the evaluator text when read-only.
        // That text never reaches the criterion, because no listener is attached in the read-only
        // branch.
        inputField.setText(C4TXStreamUtil.convertStringToUTF(criterion.getValue()));
        if (criterion.getSupplierReadOnly()) {
            inputField.setText(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR));
            inputField.setEditable(false);
        } else {
            
            // The listener is registered on the tree's selection model. When the text breaks the
            // size rule it throws PropertyVetoException, which vetoes the selection change. When
            // the text passes, it saves and propagates the value.
            VetoableChangeListener vcl = getTextVetoableChangeListener(criterion, inputField, xmlTree);

            // The cast requires the tree to use VetoableTreeSelectionModel. With any other
            // selection model it throws ClassCastException while the panel is being built.
            VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree.getSelectionModel();
            model.addSeletionChangedVetoListener(vcl);
            
            // A text criterion with a currency is the bid security amount.
            inputField.setInputVerifier(criterion.getCurrency() != null ? new BidSecurityCriterionFiledVerifier(criterion, xmlTree) : new TextAreaCriterionFiledVerifier(criterion));

            // Focus loss stores the text and refreshes the tree and the completion label. It does
            // not check the size limit, which is left to the input verifier and the veto listener.
            FocusListener fListener = getFocusListener(criterion,node,xmlTree,subPanel,inputField);
            inputField.addFocusListener(fListener);
        }
        subPanel.add(inputField);
        
        
        String labelText = "";        
        final JLabel labelMaxCharacters = new JLabel();
        // A null size leaves the limit blank. Otherwise the size object is concatenated, which
        // uses its toString.
        labelText = " "+C4TApplicationResources.getLabel("label.criterion.number.max.characters")+": "+(criterion.getSize() == null ? "" : criterion.getSize());
        labelMaxCharacters.setText(labelText);
        labelMaxCharacters.setFont(PanelUtils.fontSansSerif);
        
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
         
        // Mandatory rows give the mandatory background to all three containers and the mandatory
        // foreground to the header. The limit label keeps the normal foreground colour.
        if (mandatory) {
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            
            labelMaxCharacters.setForeground(PanelUtils.panelColorForeground);
        } else {
            subPanelH.setBackground(PanelUtils.panelColorBackground);
            currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }
        
        
        subPanel.add(labelMaxCharacters);
        subPanel.add(Box.createHorizontalGlue());
        // The index passed equals the number of components already in the row: inputField, the label and
        // the glue make 3. The last argument is false while building and true from change
        // listeners.
        addPassedLabel(criterion, subPanel);
    		
        currentPanel.add(subPanel);
        
        // Read-only criteria get no relevant-document panel below the input row.
        if (!criterion.getSupplierReadOnly()) {
        	currentPanel.add(new CriterionRelevantDocPanel(criterion));
        }
        
        return currentPanel;
    }

    /**
     * Shared by the text, area and numeric builders, whose completion label sits at index 3 in all
     * three layouts. On focus loss the field text is converted to ISO-8859-1 and stored, the
     * selected tree path is refreshed and the tree redrawn, and the label is re-evaluated. Nothing
     * is propagated to other criteria here and no limit is checked.
     */
    private static FocusListener getFocusListener(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree,final JPanel subPanel,final JTextComponent inputField) {
        FocusListener fListener = new FocusListener() {

            @Override
            public void focusGained(FocusEvent arg0) {
            }

            @Override
            public void focusLost(FocusEvent arg0) {
                criterion.setValue(C4TXStreamUtil.convertStringToISO_8859_1(inputField.getText()));
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                // Index 3 is fixed because each of the three rows holds the field, its limit or
                // range label, glue and then the completion label. Inserting a component before
                // the label in any of those builders would make this call point at the wrong
                // component.
                PanelUtils.isPassed(criterion, subPanel,3, true);
            }

        };
        return fListener;
    }

    /**
     * Veto check for single-line text. Null or empty text always passes, and only a positive size
     * caps the length. Example: with size 10, a 12-character text throws "Range out"; a size of 0
     * or a null size accepts any length.
     */
    private static VetoableChangeListener getTextVetoableChangeListener(final C4TCriterion criterion,
            final JTextField inputField,final JTree xmlTree) {
        VetoableChangeListener vcl = new VetoableChangeListener() {

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                String text = inputField.getText();

                if ((text != null) && (text.length() != 0)) {
                    boolean isValid = true;

                    if ((criterion.getSize() != null) && (criterion.getSize().getValue() > 0) && (text.length() > criterion.getSize().getValue())) {
                        isValid = false;
                    }                    

                    if (!isValid) {
                        // The exception leaves the method before the value is saved, so the
                        // criterion keeps its previous value while the veto stands.
                        throw new PropertyVetoException("Range out", evt);
                    }
                }
                
                // Only accepted text gets here. It is stored in ISO-8859-1 form, and that same
                // converted string is passed with the master id to the propagation helper,
                // starting from the tree root.
                String isoText = C4TXStreamUtil.convertStringToISO_8859_1(inputField.getText());
                criterion.setValue(isoText);
                //need to populate again all other identical fields from all sections and their subsections
                JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId(), isoText);
            }
        };
        return vcl;
    }
    
    /**
     * Builds a wrapped, multi-line text area inside a scroll pane. The criterion's rows and cols
     * replace the 20 by 20 default only when they are present and positive.
     */
    private static JPanel getPanelForArea(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
    	boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
    	
        int defaultCols = 20;
        int defaultRows = 20;

        if ((criterion.getCols() != null) && (criterion.getCols().getValue() > 0)) {
            defaultCols = criterion.getCols().getValue().intValue();
        }

        if ((criterion.getRows() != null) && (criterion.getRows().getValue() > 0)) {
            defaultRows = criterion.getRows().getValue().intValue();
        }
        
        // The minimum is 15 pixels per column by 20 pixels per row, less one row. The maximum is
        // one column and one row more. Example: 30 cols and 5 rows give a minimum of 450 by 80 and
        // a maximum of 465 by 100.
        Dimension localLongField = new Dimension(15 * defaultCols, 20 * (defaultRows-1));
        Dimension longFieldPlus = new Dimension(15 * (defaultCols + 1), 20 * defaultRows);
        
        final JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        // The text area's own row and column counts are the same values that size the scroll pane.
        final JTextArea inputField = new JTextArea(defaultRows, defaultCols);
        inputField.setText(C4TXStreamUtil.convertStringToUTF(criterion.getValue()));
        if (criterion.getSupplierReadOnly()) {
            inputField.setEditable(false);
            inputField.setText(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR));
        } else {
           
            
            // Applies the same length rule as single-line text, measured over the whole area text
            // including line breaks.
            VetoableChangeListener vcl = getTextAreaVetoableChangeListener(criterion, inputField, xmlTree);

            VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree.getSelectionModel();
            model.addSeletionChangedVetoListener(vcl);
            
            inputField.setInputVerifier(new TextAreaCriterionFiledVerifier(criterion));

            FocusListener fListener = getFocusListener(criterion,node,xmlTree,subPanel,inputField);
            inputField.addFocusListener(fListener);
        }
        
        inputField.setWrapStyleWord(Boolean.TRUE);
        inputField.setLineWrap(Boolean.TRUE);
        // Added after setText, so loading the stored value does not fire it. When typing takes the
        // length past a positive size, focus moves to the next component, which lets the input
        // verifier and the focus listener run; the typed text itself is left as it is. Example:
        // with size 500, the 501st character moves focus away.
        inputField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                Document doc = e.getDocument();
                if ((criterion.getSize() != null) && (criterion.getSize().getValue() > 0)
                        && (doc.getLength() > criterion.getSize().getValue())) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
            public void removeUpdate(DocumentEvent e) {}
            public void changedUpdate(DocumentEvent e) {}
        });
        
        
        JScrollPane jScrollPane1 = new JScrollPane(inputField);
        jScrollPane1.setMinimumSize(localLongField);
        jScrollPane1.setMaximumSize(longFieldPlus);
        
        subPanel.add(jScrollPane1);
        
        final JLabel labelMaxCharacters = new JLabel();
        String labelText = " "+C4TApplicationResources.getLabel("label.criterion.number.max.characters")+": "+(criterion.getSize() == null ? "" : criterion.getSize());
        labelMaxCharacters.setText(labelText);
        labelMaxCharacters.setFont(PanelUtils.fontSansSerif);
        
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
         
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            labelMaxCharacters.setForeground(PanelUtils.panelColorForeground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
        	currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }
        
        subPanel.add(labelMaxCharacters);
        subPanel.add(Box.createHorizontalGlue());
        addPassedLabel(criterion, subPanel);
        
        currentPanel.add(subPanel);

        if (!criterion.getSupplierReadOnly()) {
        	currentPanel.add(new CriterionRelevantDocPanel(criterion));
        }
        
        return currentPanel;
    }
    
    /**
     * Same rule as getTextVetoableChangeListener, applied to a JTextArea. Empty text passes, a
     * positive size caps the length, and accepted text is stored in ISO-8859-1 form and propagated
     * by master id from the tree root.
     */
    private static VetoableChangeListener getTextAreaVetoableChangeListener(final C4TCriterion criterion, final JTextArea inputField,
            final JTree xmlTree) {
        VetoableChangeListener vcl = new VetoableChangeListener() {

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                String text = inputField.getText();

                if ((text != null) && (text.length() != 0)) {
                    boolean isValid = true;

                    if ((criterion.getSize() != null) && (criterion.getSize().getValue() > 0) && (text.length() > criterion.getSize().getValue())) {
                        isValid = false;
                    }
                    

                    if (!isValid) {
                        throw new PropertyVetoException("Range out", evt);
                    }
                }
                
                String isoText = C4TXStreamUtil.convertStringToISO_8859_1(inputField.getText());
                criterion.setValue(isoText);
                
                //need to populate again all other identical fields from all sections and their subsections
                JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId(), isoText);
            }
        };
        return vcl;
    }
    
    /**
     * Builds a single-line numeric field with a label that lists unit, minimum, maximum and step.
     * The veto listener enforces range and step, and NumericCriterionFiledVerifier checks the
     * field.
     */
    private static JPanel getPanelForNumeric(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
    	boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
    	
    	final JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        final JTextField inputField = new JTextField();
        inputField.setPreferredSize(longField);
        inputField.setMaximumSize(longField);
        inputField.setText(C4TXStreamUtil.convertStringToUTF(criterion.getValue()));
        if (criterion.getSupplierReadOnly()) {
            inputField.setEditable(false);
            inputField.setText(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR));
        } else {
           
            
            VetoableChangeListener vcl = getNumericVetoableChangeListener(criterion, inputField, xmlTree);
        
            VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree.getSelectionModel();
            model.addSeletionChangedVetoListener(vcl);
            
            FocusListener fListener = getFocusListener(criterion,node,xmlTree,subPanel,inputField);
            inputField.addFocusListener(fListener);
            inputField.setInputVerifier(new NumericCriterionFiledVerifier(criterion));
            
        }
        subPanel.add(inputField);
        
        
        final JLabel labelNumeric = new JLabel();
        // Each bound shows as an empty string when it is absent; a present bound is shown through
        // its toString.
        String min  = (criterion.getMin() == null ?  "" : criterion.getMin().toString());
        String max  = (criterion.getMax() == null ?  "" : criterion.getMax().toString());
        String step = (criterion.getStep() == null ? "" : criterion.getStep().toString());
        labelNumeric.setFont(PanelUtils.fontSansSerif);
        // The unit and its separator are left out when the unit is null. Example: unit EUR, min 0,
        // max 100 and no step give " EUR | L1: 0 | L2: 100 | L3: ", where L1 to L3 are the
        // resolved resource labels.
        labelNumeric.setText(" "+(criterion.getUnit()==null?"":criterion.getUnit()+" | ") +
                C4TApplicationResources.getLabel("label.criterion.number.minimum")+": "+min+" | "+
                C4TApplicationResources.getLabel("label.criterion.number.maximum")+": "+max+" | "+
                C4TApplicationResources.getLabel("label.criterion.number.step")+": "+step);
        
        
        
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
        
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            labelNumeric.setForeground(PanelUtils.panelColorForeground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
        	currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }
        
        subPanel.add(labelNumeric);
        subPanel.add(Box.createHorizontalGlue());
        addPassedLabel(criterion, subPanel);
        
        currentPanel.add(subPanel);
        
        if (!criterion.getSupplierReadOnly()) {
        	currentPanel.add(new CriterionRelevantDocPanel(criterion));
        }
        
        return currentPanel;
    }

    /**
     * Checks a number in this order: parse, maximum, minimum, then step. Empty or null text skips
     * every check and is stored as it is.
     */
    private static VetoableChangeListener getNumericVetoableChangeListener(final C4TCriterion criterion,
            final JTextField inputField, final JTree xmlTree) {
        VetoableChangeListener vcl = new VetoableChangeListener() {

            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                String text = inputField.getText();

                if ((text != null) && (text.length() != 0)) {
                    try {
                        // BigDecimal accepts forms such as "1.5" or "-2E3" but not "1,5" or "12a".
                        // These throw NumberFormatException, which the catch turns into a "Not
                        // number" veto.
                        BigDecimal newValue = new BigDecimal(text);
                        boolean inRange = true;

                        // A maximum counts only when it is present, and compareTo returns 1 when
                        // the entered value is larger. Example: max 100 and text 150 mark the
                        // value as out of range.
                        if ((criterion.getMax() != null) && (criterion.getMax().getIsPresent())
                                && (newValue.compareTo(criterion.getMax().getValue()) == 1)) {
                            inRange = false;
                        }

                        // The minimum and the step are examined only when the maximum check passed
                        // and a minimum is present.
                        if (inRange &&
                            ((criterion.getMin() != null) && (criterion.getMin().getIsPresent()))) {
                            if (inRange && (newValue.compareTo(criterion.getMin().getValue()) == -1)) {
                                inRange = false;
                            } else {
                                // The step is measured from the minimum, so it is tested only when
                                // a minimum is present, the value is not below it, and the step is
                                // positive. Example: min 0 and step 0.5; 1.25 leaves a remainder
                                // of 0.25 and is vetoed with "Step wrong", while 1.5 leaves 0 and
                                // passes.
                                if ((criterion.getStep() != null) &&
                                    (criterion.getStep().getValue().compareTo(new BigDecimal("0")) == 1) &&
                                    (newValue.subtract(criterion.getMin().getValue()).remainder(criterion.getStep().getValue())
                                         .compareTo(new BigDecimal("0")) != 0)) {
                                    throw new PropertyVetoException("Step wrong", evt);
                                }
                            }
                        }


                        // A value over the maximum or under the minimum ends here with "Range
                        // out"; such a value never reaches the step test.
                        if (!inRange) {
                            throw new PropertyVetoException("Range out", evt);
                        }
                    } catch (NumberFormatException e) {
                        // The parse failure becomes a veto, so non-numeric text is never stored by
                        // this listener.
                        throw new PropertyVetoException("Not number", evt);
                    }
                }
                // Unlike text criteria, the raw field text is stored and propagated without the
                // ISO-8859-1 conversion.
                criterion.setValue(inputField.getText());

                //need to populate again all other identical fields from all sections and their subsections
                JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId(), inputField.getText());
            }
        };
        return vcl;
    }
    
    /**
     * Builds a single date picker whose chosen day is stored as a dd/MM/yyyy string. The
     * criterion's from and to bounds limit both the popup chooser and its spinner editor.
     */
    private static JPanel getPanelForDate(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
    	boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
    	
    	final Dimension dateField = new Dimension(140, 20);
    	
        final JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        Date date = null;
        
        // The same format object parses the stored value here and formats new picks in the
        // listener below, so stored text always keeps the day, month and four-digit year separated
        // by slashes.
        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        if (criterion.getValue() != null) {
            // A value that does not parse is only logged. It leaves date null, so the chooser
            // starts empty and building the panel continues.
            try {
                date = df.parse(criterion.getValue());
            } catch (ParseException pex) {
                System.out.println("Expected date error: id = " + criterion.getId());
            }
        }
        
        boolean hasBound = false;
        
        // The initial calendar date is from if set, else to, else today. hasBound records that a
        // bound exists, so only then are the editor preset and the selectable range applied.
        Calendar cal = GregorianCalendar.getInstance();
        
        if (criterion.getFrom() != null) {
            cal.setTime(criterion.getFrom());
            hasBound = true;
        } else if (criterion.getTo() != null) {
            cal.setTime(criterion.getTo());
            hasBound = true;
        }
        
        System.out.println("Dte from - one day = " + cal.getTime());
        
        
        // The popup calendar is created at cal's time: the from bound, else the to bound, else
        // now.
        JCalendar jCal = new JCalendar(cal.getTime(), true);
        
        
        // cal is reused further down to compute the spinner's limits, so its time changes after
        // this point.
        final JSpinnerDateEditor jEditor = new JSpinnerDateEditor();
        
        if (hasBound) {
            jEditor.setDate(cal.getTime());
        }
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
         
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
        } else {
        	currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
        }
        
        

        if (!criterion.getSupplierReadOnly()) {
            // Read-only criteria get no chooser, only the evaluator label, so the calendar and
            // editor built above are left unused for them.
            final JDateChooser dateChooser = new JDateChooser(jCal, null, "dd/MM/yyyy", jEditor) {


                // Replaces the chooser's handling of the property events it receives from its
                // calendar and its editor.
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    // A "day" event while the popup is open is a click on a day. The chooser marks
                    // the date as selected, closes the popup and sets the date twice: first to the
                    // current time, then to the calendar's date, and the second call gives the
                    // final value.
                    if (propertyName.equals("day")) {
                        if (this.popup.isVisible()) {
                            this.dateSelected = true;
                            this.popup.setVisible(false);
                            this.setDate(GregorianCalendar.getInstance().getTime());
                            this.setDate(this.jcalendar.getCalendar().getTime());
                        }
                    } else {
                        if (propertyName.equals("date")) {
                            // Date changes from the chooser's own editor are fired again as this
                            // chooser's "date" property. Changes from anywhere else are pushed
                            // into the chooser through setDate.
                            if (evt.getSource() == this.dateEditor) {
                                firePropertyChange("date", evt.getOldValue(),
                                                   evt.getNewValue());
                            } else {
                                this.setDate((Date) evt.getNewValue());
                            }
                        }
                    }
                }
            };

            // A parsed stored value is shown in the chooser; with none, the chooser stays empty.
            if (date != null) {
                dateChooser.setDate(date);
            }
            dateChooser.setDateFormatString("dd/MM/yyyy");
            dateChooser.setPreferredSize(dateField);

            // The chooser's range runs from the from bound to the to bound. The spinner's minimum
            // is set one day before from, and its maximum is to itself. When only one bound
            // exists, only that side of the spinner is limited.
            if (hasBound) {
                dateChooser.setSelectableDateRange(criterion.getFrom(), criterion.getTo());
                
                if (criterion.getFrom() != null) {
                    cal.setTime(criterion.getFrom());
                    cal.add(Calendar.DATE, -1);
                    jEditor.setMinSelectableDate(cal.getTime());
                }
                if (criterion.getTo() != null) {
                    cal.setTime(criterion.getTo());
                    jEditor.setMaxSelectableDate(cal.getTime());
                }
            }

            dateChooser.setIcon(PanelUtils.iconCalendar);

            // Only spinner changes are listened to. A null chooser date stores nothing, so the
            // criterion keeps its previous value.
            jEditor.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent event) {

                    if (dateChooser.getDate() != null) {
                        try {
                            // Formatting with df keeps the stored string in the same form the
                            // builder parses when the panel is built.
                            criterion.setValue(df.format(dateChooser.getDate()));
                            
                            JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId()
                                    ,df.format(dateChooser.getDate()));
                            
                        } catch (Exception e) {
                            // A failure while storing or propagating is only printed; the tree
                            // refresh and completion check below still run.
                            System.out.println("EXCEPTION" + e.getMessage());
                        }
                        
                        TreeNodesUtil.refreshSelectedPath(node);
                        xmlTree.updateUI();
                        // Index 2 is the completion label here: the chooser or evaluator label
                        // comes first, then the glue, then the label.
                        PanelUtils.isPassed(criterion, subPanel,2, true);
                    }
                }
            });
            
            dateChooser.setPreferredSize(dateField);
            dateChooser.setMaximumSize(dateField);
            
            subPanel.add(dateChooser);
        } else {
            subPanel.add(new JLabel(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR)));
        }
        
        
        subPanel.add(Box.createHorizontalGlue());
        addPassedLabel(criterion, subPanel);
        
        currentPanel.add(subPanel);
        
        if (!criterion.getSupplierReadOnly()) {
        	currentPanel.add(new CriterionRelevantDocPanel(criterion));
        }
        
        return currentPanel;
    }

    /**
     * Builds two pickers, one for the range's from date in date1 and one for its to date in date2.
     * Each has its own calendar, spinner editor, bounds and listener. Both values are stored as
     * Date objects on those two sub-objects, which are dereferenced with no null check and so must
     * be present.
     */
    private static JPanel getPanelForDaterange(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
    	boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
    	
    	final Dimension dateField = new Dimension(140, 20);
    	
        JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS)); 
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        boolean hasBound1 = false;
        
        Calendar calendar1 = GregorianCalendar.getInstance();
        
        // Like the single date: the first popup starts at date1's from bound, else at its to
        // bound, else now. The spinner is preset only when a bound exists.
        if (criterion.getDate1().getFrom() != null) {
            calendar1.setTime(criterion.getDate1().getFrom());
            hasBound1 = true;
        } else if (criterion.getDate1().getTo() != null) {
            calendar1.setTime(criterion.getDate1().getTo());
            hasBound1 = true;
        }
        
        
        
        JCalendar jCalendar1 = new JCalendar(calendar1.getTime(), true);
                
        final JSpinnerDateEditor jEditor1 = new JSpinnerDateEditor();
        
        if (hasBound1) {
            jEditor1.setDate(calendar1.getTime());
        }
        
        // Same event handling as the single-date chooser, plus a console print on each "date"
        // event.
        final JDateChooser dateChooser1 = new JDateChooser(jCalendar1, null, "dd/MM/yyyy",jEditor1) {
            
            
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if (propertyName.equals("day")) {
                    if (this.popup.isVisible()) {
                        this.dateSelected = true;
                        this.popup.setVisible(false);
                        this.setDate(GregorianCalendar.getInstance().getTime());
                        this.setDate(this.jcalendar.getCalendar().getTime());
                    }
                } else {
                    if (propertyName.equals("date")) {
                        System.out.println("date");
                        if (evt.getSource() == this.dateEditor) {
                            firePropertyChange("date", evt.getOldValue(),
                                               evt.getNewValue());
                        } else {
                            this.setDate((Date)evt.getNewValue());
                        }
                    }
                }
            }
        };
        
        if (criterion.getDate1().getValue() != null) {
            dateChooser1.setDate(criterion.getDate1().getValue());
        }
        dateChooser1.setDateFormatString("dd/MM/yyyy");
        dateChooser1.setPreferredSize(dateField);
        
        
        
        // date1's spinner minimum is one day before its from bound and its maximum is its to
        // bound. The chooser's range runs from from to to.
        if (hasBound1) {
            
            dateChooser1.setSelectableDateRange(criterion.getDate1().getFrom(), criterion.getDate1().getTo());
            
            if (criterion.getDate1().getFrom() != null) {
                calendar1.setTime(criterion.getDate1().getFrom());
                calendar1.add(Calendar.DATE, -1);
                jEditor1.setMinSelectableDate(calendar1.getTime());
            }
            if (criterion.getDate1().getTo() != null) {
                calendar1.setTime(criterion.getDate1().getTo());
                jEditor1.setMaxSelectableDate(calendar1.getTime());
            } 
        }
        
        dateChooser1.setIcon(PanelUtils.iconCalendar);
        dateChooser1.setMaximumSize(dateField);
        
        // Stores the from date and propagates it with the from-specific helper. A null chooser
        // date stores nothing.
        jEditor1.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event) {

                if (dateChooser1.getDate() != null) {
                    criterion.getDate1().setValue(dateChooser1.getDate());
                    
                    JTreeC4TComponentUtils.propagateDateRangeFromValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId(), dateChooser1.getDate());

                    
                    TreeNodesUtil.refreshSelectedPath(node);
                    xmlTree.updateUI();
                    // Index 6 is the completion label: the from label, first picker, spacer, to
                    // label, second picker and glue come first. When read-only, evaluator labels
                    // take the pickers' places, so the index still holds.
                    PanelUtils.isPassed(criterion, subPanel, 6, true);
                }
            }
        });
        
        
        
        boolean hasBound2 = false;
        
        Calendar calendar2 = GregorianCalendar.getInstance();
        
        // The second picker's start date is shifted: one day before date2's from bound, or one day
        // after its to bound when only that is set. Example: with only a from bound, the popup and
        // the preset spinner both show the day before from.
        if (criterion.getDate2().getFrom() != null) {
            calendar2.setTime(criterion.getDate2().getFrom());
            calendar2.add(Calendar.DATE, -1);
            hasBound2 = true;
        } else if (criterion.getDate2().getTo() != null) {
            calendar2.setTime(criterion.getDate2().getTo());
            calendar2.add(Calendar.DATE, 1);
            hasBound2 = true;
        }
        
        

        
        JCalendar jCalendar2 = new JCalendar(calendar2.getTime(), true);
        
        
        final JSpinnerDateEditor jEditor2 = new JSpinnerDateEditor();
        
        if (hasBound2) {
            jEditor2.setDate(calendar2.getTime());
        }
        
        final JDateChooser dateChooser2 = new JDateChooser(jCalendar2, null, "dd/MM/yyyy",jEditor2) {

            
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if (propertyName.equals("day")) {
                    if (this.popup.isVisible()) {
                        this.dateSelected = true;
                        this.popup.setVisible(false);
                        this.setDate(GregorianCalendar.getInstance().getTime());
                        this.setDate(this.jcalendar.getCalendar().getTime());
                    }
                } else {
                    if (propertyName.equals("date")) {
                        if (evt.getSource() == this.dateEditor) {
                            firePropertyChange("date", evt.getOldValue(),
                                               evt.getNewValue());
                        } else {
                            this.setDate((Date)evt.getNewValue());
                        }
                    }
                }
            }
        };
        
        if (criterion.getDate2().getValue() != null) {
            dateChooser2.setDate(criterion.getDate2().getValue());
        }
        dateChooser2.setDateFormatString("dd/MM/yyyy");
        dateChooser2.setPreferredSize(dateField);
        
        
        // Same limits as the first picker, taken from date2's own bounds. The minimum is
        // recomputed from from, independent of the shifted start date above.
        if (hasBound2) {
            
            dateChooser2.setSelectableDateRange(criterion.getDate2().getFrom(), criterion.getDate2().getTo());
            
            if (criterion.getDate2().getFrom() != null) {
                calendar2.setTime(criterion.getDate2().getFrom());
                calendar2.add(Calendar.DATE, -1);
                jEditor2.setMinSelectableDate(calendar2.getTime());
            }
            if (criterion.getDate2().getTo() != null) {
                calendar2.setTime(criterion.getDate2().getTo());
                jEditor2.setMaxSelectableDate(calendar2.getTime());
            } 
        }
        
        dateChooser2.setIcon(PanelUtils.iconCalendar);
        dateChooser2.setMaximumSize(dateField);
        
        // Stores the to date and propagates it with the to-specific helper. It re-checks the same
        // completion label at index 6 as the first picker's listener.
        jEditor2.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event) {

                if (dateChooser2.getDate() != null) {

                    criterion.getDate2().setValue(dateChooser2.getDate());
                    
                    JTreeC4TComponentUtils.propagateDateRangeToValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(), criterion.getMasterId(), dateChooser2.getDate());
                    
                    TreeNodesUtil.refreshSelectedPath(node);
                    xmlTree.updateUI();
                    PanelUtils.isPassed(criterion, subPanel, 6, true);
                    
                }
            }
        });

        
        final JLabel dateFrom = new JLabel(C4TApplicationResources.getLabel("label.criterion.date.from")+":");
        dateFrom.setFont(PanelUtils.fontSansSerif);
        
        final JLabel dateTo = new JLabel(C4TApplicationResources.getLabel("label.criterion.date.to")+":");
        dateTo.setFont(PanelUtils.fontSansSerif);
                
        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
        
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            dateFrom.setForeground(PanelUtils.panelColorForeground);
            dateTo.setForeground(PanelUtils.panelColorForeground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
        	currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }
        
      
        subPanel.add(dateFrom);
     
        if (!criterion.getSupplierReadOnly()) {
            subPanel.add(dateChooser1);
        } else {
            subPanel.add(new JLabel(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR)));
        }
        subPanel.add(Box.createRigidArea(new Dimension(15,0)));
        
        subPanel.add(dateTo);  
        
        if (!criterion.getSupplierReadOnly()) {
            subPanel.add(dateChooser2);
        } else {
            subPanel.add(new JLabel(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR)));
        }
        
        
        subPanel.add(Box.createHorizontalGlue());
        addPassedLabel(criterion, subPanel);
        
        currentPanel.add(subPanel);
        
        if (!criterion.getSupplierReadOnly()) {
        	currentPanel.add(new CriterionRelevantDocPanel(criterion));
        }
        
        return currentPanel;
    }

    /**
     * Builds the attachment row. It holds a non-editable path field, one button that attaches a
     * file when the criterion has no value and removes the file when it has one, and a see button
     * present only while a file is attached. No relevant-document panel is added for this type.
     */
    private static JPanel getPanelForFile(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        
        boolean enabled = isCertificateSectionEnabled(node);
    	
    	criterion.setUseCertificate(!enabled);
        
        final JPanel currentPanel = new JPanel();
        currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));        
        currentPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
        
        final JLabel header = new JLabel();
        header.setFont(PanelUtils.fontSansSerif);
        JPanel subPanelH = new JPanel();
        subPanelH.setLayout(new BoxLayout(subPanelH, BoxLayout.X_AXIS));
        subPanelH.add(header);
        subPanelH.add(Box.createHorizontalGlue());
        currentPanel.add(subPanelH);
        
        
        final JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        
        final JTextField inputField = new JTextField();
        inputField.setPreferredSize(longField);
        inputField.setMaximumSize(longField);
        // Read-only rows show the evaluator text and editable rows show the stored path. The field
        // is not editable in either case, so the path changes only through the attach button.
        if (criterion.getSupplierReadOnly()) {
            inputField.setText(C4TApplicationResources.getLabel(PROVIDED_BY_EVALUATOR));
        } else {
            inputField.setText(C4TXStreamUtil.convertStringToUTF(criterion.getValue()));
        }
        inputField.setEditable(false); //filename is not editable just text field
        
        final JButton attachButton = new JButton();
        final JButton seeButton = new JButton();
        
        // visualize add/edit buttons based on present attached file
        seeButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.see"));
        // Opens a chooser preselected on the attachment's absolute path and passes the chosen file
        // to the desktop's default application. Cancelling the chooser does nothing.
        ActionListener seeListener = new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                JFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();
                String absoluteAttachmentPath = FileUtils.makeAbsoluteAttachmentPath(criterion);
                attachmentChooser.setSelectedFile(new File(absoluteAttachmentPath));
                attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);

                if (attachmentChooser.showDialog(attachButton.getParent(), null) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // open system default editor for selected document
                try {
                    // Desktop.open throws IOException when the file has no associated application
                    // or that application cannot be launched. The catch turns this into the error
                    // dialog below.
                    Desktop.getDesktop().open(attachmentChooser.getSelectedFile());
                } catch (IOException ex) {
                    // show error dialog in case no default system editor is registered for selected document type
                    JOptionPane.showMessageDialog(subPanel,
                                                  C4TApplicationResources.getLabel("label.file.opening.failed.message"),
                                                  C4TApplicationResources.getLabel("label.file.opening.failed.title"),
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        seeButton.addActionListener(seeListener);

        // The button label follows the value at build time. The action listener reads the value
        // again on every click and relabels the button after each successful change, so label and
        // value stay aligned.
        String oldFile = criterion.getValue();
        if (oldFile != null && oldFile.length() > 0) {
            attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
        } else {
            attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
        }
        
        // The listener is attached even for read-only criteria, but the button is added to the row
        // only when the criterion is editable.
        final ActionListener lst = getFileActionListener(criterion, node, xmlTree, subPanel, inputField, attachButton, seeButton);
        attachButton.addActionListener(lst);
        subPanel.add(inputField);
        subPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // An editable row with a file holds: field, spacer, attach, spacer, see, size label, glue,
        // completion label. Without a file, the second spacer and the see button are absent. A
        // read-only row holds only field, spacer, size label, glue and completion label.
        if (!criterion.getSupplierReadOnly()) {
            subPanel.add(attachButton);
            if (oldFile != null && oldFile.length() > 0) {
                subPanel.add(Box.createRigidArea(new Dimension(5, 0)));
                subPanel.add(seeButton);
            }
        }
        
        final JLabel labelMaxSize = new JLabel();
        // The size is shown with an MB unit; a null size leaves the number blank but keeps the
        // unit.
        String labelText = " " + C4TApplicationResources.getLabel("label.criterion.file.max.size") + ": " + (criterion.getSize() == null ?
                                                                                                             "" :
                                                                                                             criterion.getSize()) + " MB";
        labelMaxSize.setText(labelText);
        labelMaxSize.setFont(PanelUtils.fontSansSerif);

        boolean mandatory = isMandatoryAndNotReadOnly(criterion);
        
        TextWrapLabelUtil.wrapLabelText(header,headerText(criterion, mandatory),TextWrapLabelUtil.headerWidth);
        
        if (mandatory) {
            currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
            labelMaxSize.setForeground(PanelUtils.panelColorForeground);
            subPanelH.setBackground(PanelUtils.mandatoryPanelColorBackground);
            header.setForeground(PanelUtils.mandatoryPanelColorForeground);
            subPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
        } else {
        	currentPanel.setBackground(PanelUtils.panelColorBackground);
            subPanelH.setBackground(PanelUtils.panelColorBackground);
            subPanel.setBackground(PanelUtils.panelColorBackground);
        }
        
        
        subPanel.add(labelMaxSize);
        subPanel.add(Box.createHorizontalGlue());
        addPassedLabel(criterion, subPanel);
        currentPanel.add(subPanel);
        
        return  currentPanel;
    }

    /**
     * Toggles the attachment on each click. With a stored value it copies and deletes the attached
     * file, clears the value by master id and removes the see button. Without one, it lets the
     * user pick a file, copies it in and stores the relative path followed by the new name. The
     * button is disabled during the action and re-enabled whether the copy succeeds or throws
     * IOException.
     */
    private static ActionListener getFileActionListener(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree,
            final JPanel subPanel,
            final JTextField inputField,final JButton attachButton,final JButton seeButton) {
        final ActionListener lst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attachButton.setEnabled(false);
                String oldFile = criterion.getValue();
                String relativeFilePath = "";
                // The branch is chosen from the value at click time, not from the button's text.
                if (oldFile != null && oldFile.length() > 0) {
                    try {
                        relativeFilePath = FileUtils.makeRelativePath(criterion);

                        // copy the attached file, then remove it from the attachments folder
                        FileUtils.copyAttachedFile(relativeFilePath,
                                                   oldFile);
                        FileUtils.deleteAttachedFile(relativeFilePath, oldFile);

                        attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
                        attachButton.setEnabled(true);
                        // The field and the value are cleared only after both the copy and the
                        // delete succeed. On IOException both keep the old path and the see button
                        // stays.
                        inputField.setText("");
                        criterion.setValue("");

                        // fill in all other identical fields from all sections and their subsections
                        JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(),
                                                                            criterion.getMasterId(), "");

                        // The rigid area directly after attachButton is removed before seeButton,
                        // so the layout returns to the no-file state: inputField, spacer, attachButton,
                        // label, glue.
                        subPanel.remove(PanelUtils.getComponentIndex(attachButton)+1);
                        subPanel.remove(seeButton);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(subPanel,
                                                      C4TApplicationResources.
                                                      getLabel("label.file.copying.failed.message"),
                                                      C4TApplicationResources.
                                                      getLabel("label.file.copying.failed.title"),
                                                      JOptionPane.ERROR_MESSAGE);
                        attachButton.setEnabled(true);
                    }
                } else {
                    // A cancelled dialog returns null, which skips the whole try block and leaves
                    // the value empty and the layout unchanged.
                    File archiveFile = chooseAttachment(subPanel);
                    try {
                        if (archiveFile != null) {
                            relativeFilePath = FileUtils.makeRelativePath(criterion);
                            // The name returned by copyAttachedFile, not the name of archiveFile,
                            // is what goes into the field and the value.
                            String newFName =
                                FileUtils.copyAttachedFile(relativeFilePath, archiveFile, oldFile, criterion);

                            // The size recorded is the length in bytes of the chosen source file,
                            // as File.length returns it.
                            criterion.setFileSize(archiveFile.length());
                            attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
                            // A statistics event is fired when a file is attached; the remove
                            // branch fires none.
                            SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);

                            // The field first receives the new name and is then prefixed with the
                            // relative path. If the path is R and the name is N, the field and the
                            // stored value both become R followed by N.
                            inputField.setText(newFName);
                            inputField.setText(relativeFilePath + inputField.getText());

                            criterion.setValue(inputField.getText());

                            // fill in all other identical fields from all sections and their subsections
                            JTreeC4TComponentUtils.propagateTextValueToCriteria((C4TTreeNode)xmlTree.getModel().getRoot(),
                                                                                criterion.getMasterId(),
                                                                                inputField.getText());

                            // The spacer goes right after attachButton and the see button right
                            // after that. Inserting after attachButton leaves its own index
                            // unchanged, so reading the index again is consistent.
                            subPanel.add(Box.createRigidArea(new Dimension(5, 0)),PanelUtils.getComponentIndex(attachButton)+1);
                            subPanel.add(seeButton, PanelUtils.getComponentIndex(attachButton)+2);

                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(subPanel,
                                                      C4TApplicationResources.getLabel("label.file.copying.failed.message"),
                                                      C4TApplicationResources.getLabel("label.file.copying.failed.title"),
                                                      JOptionPane.ERROR_MESSAGE);

                    }
                    attachButton.setEnabled(true);
                }
                // Runs after either branch, including a cancelled choice or a failed copy, so the
                // tree and the completion label are always refreshed.
                TreeNodesUtil.refreshSelectedPath(node);
                xmlTree.updateUI();
                // The completion label is last in both file layouts, so the component count minus
                // one still finds it after the see button and spacer are added or removed.
                PanelUtils.isPassed(criterion, subPanel, subPanel.getComponentCount() - 1, true);
            }
        };
        return lst;
    }
    
    
    /**
     * Lets the user choose a file to attach.
     *
     * @return The selected file, or null if the dialog was cancelled.
     */
    protected static File chooseAttachment(final JPanel panel) {
        // Shows a single-selection open dialog with five filters: txt, pdf, xls, doc, and one
        // labelled All built with an empty extension. The chooser's standard accept-all filter is
        // removed, so only these five are offered and All is preselected.
        JFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();
        
        SimpleFilter m_txtFilter = new SimpleFilter("txt", "TXT Files");
        SimpleFilter m_pdfFilter = new SimpleFilter("pdf", "PDF Files");
        SimpleFilter m_xlsFilter = new SimpleFilter("xls", "XLS Files");
        SimpleFilter m_docFilter = new SimpleFilter("doc", "DOC Files");
        SimpleFilter m_allFilter = new SimpleFilter("", "All (*.*)");
        attachmentChooser.addChoosableFileFilter(m_txtFilter);
        attachmentChooser.addChoosableFileFilter(m_pdfFilter);
        attachmentChooser.addChoosableFileFilter(m_xlsFilter);
        attachmentChooser.addChoosableFileFilter(m_docFilter);
        attachmentChooser.addChoosableFileFilter(m_allFilter);
        AttachmentFileView m_view = new AttachmentFileView();
        attachmentChooser.setFileView(m_view);
        attachmentChooser.setMultiSelectionEnabled(false);
        // The All filter is selected before the standard accept-all filter is removed, so the
        // dialog opens with a filter from this list.
        attachmentChooser.setFileFilter( m_allFilter );
        FileFilter ft = attachmentChooser.getAcceptAllFileFilter();
        attachmentChooser.removeChoosableFileFilter(ft);
         
        // The dialog starts in the process's working directory. If resolving it throws, the
        // directory stays null, and JFileChooser then falls back to the user's default directory.
        File m_currentDir = null;
        try {
          m_currentDir = new File(".").getCanonicalFile();
        } catch (IOException e) {
        
        }
        attachmentChooser.setCurrentDirectory( m_currentDir );
        attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        attachmentChooser.setDialogTitle(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
        // Any result other than approve, such as cancelling or closing the dialog, returns null.
        if (attachmentChooser.showDialog(panel,C4TApplicationResources.getLabel("label.criterion.button.file.attach")) != JFileChooser.APPROVE_OPTION) {
            return null;
            
        }
        m_currentDir = attachmentChooser.getCurrentDirectory();
        File archiveFile = attachmentChooser.getSelectedFile();
        
        return  archiveFile;
    }

    
    /**
     * Creates the panel for Criterion list type.
     *
     * @param criterion The c4t object
     * @param node The panel's node.
     * @param xmlTree The displayed tree
     * @return dataPanel The data panel.
     */
    private static JPanel getPanelForList(final C4TCriterion criterion,final C4TTreeNode node,final JTree xmlTree) {
        // Reads the static criterionNumber, so a list built through the three-argument method gets
        // the number from the last four-argument call.
        return C4TCriterionListFactory.getC4TCriterionList(criterion, node, xmlTree, criterionNumber);
    }

   
    /**
     * The node's user object must be a C4TSection, or the cast throws ClassCastException. Returns
     * true when the section does not use a certificate, and false when it does.
     */
    public static boolean isCertificateSectionEnabled(C4TTreeNode node) {
        JTreeC4TCompopnent c4tCompopnent = (JTreeC4TCompopnent)node.getUserObject();
        C4TSection section = (C4TSection)c4tCompopnent;
        return !section.isUseCertificate();
    }




}
