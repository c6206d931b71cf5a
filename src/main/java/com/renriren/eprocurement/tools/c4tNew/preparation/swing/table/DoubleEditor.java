package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem.TextAreaCellRenderer;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.VetoableSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.commons.validator.routines.BigDecimalValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.PercentValidator;

/**
 * Cell editor for price, VAT and tax values in a {@code JTable}, showing one number field per measure.
 */
public class DoubleEditor extends AbstractCellEditor implements TableCellEditor {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 760044738253257296L;

    /** The value being edited. */
    private Object value;

    /** The panel holding one field per measure. */
    private JPanel panel;

    /** The distinct object model for all measures of price value. */
    private LinkedHashMap<String, JFormattedTextField> map = new LinkedHashMap<String, JFormattedTextField>();

    /** The external text box whose percentage value controls whether editing is allowed. */
    private JTextField txt;

    /** The xml tree. */
    private JTree xmlTree;

    /** The current node of tree. */
    private C4TTreeNode node;

    /** The cell sizes. */
    private final Map cellSizes = new HashMap();

    /** The minimum height. */
    private int minimumHeight = 25;

    /** The flag that determines if current edit cell is active. */
    private boolean isActive;

    /** The verify flag. */
    private boolean verify = true;

    /**
     * Constructor that also sets an external text box that controls whether editing is allowed.
     * 
     * @param txt
     *          the external text box
     * @param xmlTree
     *          the current xmlTree
     * @param node
     *          the current tree node
     */
    public DoubleEditor(final JTextField txt, final JTree xmlTree, final C4TTreeNode node) {
        this.txt = txt;
        this.xmlTree = xmlTree;
        this.node = node;
    }

    /**
     * the standard getCellEditorValue in the editor component.
     * 
     * @return Object the new value
     */
    public Object getCellEditorValue() {
        // Fired on every read of the editor value.
        SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
        // Price, VAT and tax objects are returned as the same instance, whose measures were
        // updated in place by the fields. Numbers become their String form, and any other type
        // gives null.
        if (value instanceof C4TPrice || value instanceof C4TVat || value instanceof C4TTax) {
            return value;
        } else if (value instanceof String) {
            return value;
        } else if (value instanceof Double || value instanceof Integer) {
            return value.toString();
        }
        return null;

    }

    /**
     * Gets the table cell editor component, building one labelled number field per measure of the value.
     * 
     * @param table
     *          the table
     * @param value
     *          the value
     * @param isSelected
     *          the is selected
     * @param row
     *          the row
     * @param column
     *          the column
     * @return the table cell editor component
     */
    public Component getTableCellEditorComponent(final JTable table, Object value, final boolean isSelected,
        final int row, final int column) {
        List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
        if (value instanceof C4TPrice) {
            C4TPrice price = (C4TPrice) value;
            if (price != null) {
                measures = price.getMeasures();
            }
        } else if (value instanceof C4TVat) {
            C4TVat vat = (C4TVat) value;
            if (vat != null) {
                measures = vat.getMeasures();
            }
        } else if (value instanceof C4TTax) {
            C4TTax tax = (C4TTax) value;
            if (tax != null) {
                measures = tax.getMeasures();
            }
        }
        setValue(value);
        map.clear();
        for (C4TMeasure measure : measures) {
            Double currentValueDouble = 0.0;
            if (measure.getValue() != null && !measure.getValue().equals("")) {
                currentValueDouble = measure.getValue().getValue();
            }
            JFormattedTextField ftf = this.createJFormattedTextField();
            ftf.setName(measure.getUnit());
            // Stored as text with two decimals in the default locale, e.g. 3.5 becomes "3.50", and
            // with a comma separator in some locales.
            ftf.setValue(String.format("%.2f", currentValueDouble));
            // Keyed by unit, so a later field with the same unit replaces the earlier one.
            // Insertion order sets the order of the rows in the panel.
            map.put(measure.getUnit(), ftf);
        }

        // One row per measure: label and field
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            JPanel tempPanel = new JPanel();
            tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
            tempPanel.add(new JLabel((String) pair.getKey()));
            tempPanel.add(Box.createRigidArea(new Dimension(5, 5)));
            tempPanel.add((JFormattedTextField) pair.getValue());
            panel.add(tempPanel);
        }
        TableColumnModel columnModel = table.getColumnModel();
        // Fixing the width to the column width before asking for the preferred size makes the
        // layout compute height for that width. The large height does not constrain it.
        panel.setSize(columnModel.getColumn(column).getWidth(), 100000);
        int height_wanted = (int) panel.getPreferredSize().getHeight();
        // This cell's height is recorded, then the row gets the tallest height among all
        // DoubleEditor and TextAreaCellRenderer cells in that row. The row height is set only when
        // it actually changes.
        addSize(table, row, column, height_wanted);
        height_wanted = findTotalMaximumRowSize(table, row);
        if (height_wanted != table.getRowHeight(row)) {
            table.setRowHeight(row, height_wanted);
        }

        setActive(true);
        return panel;
    }

    /**
     * Field that writes its committed number back into the measure of the edited value whose unit
     * matches the field name, compared case-insensitively. It reads the editor's current value at
     * commit time, not the value it was built for.
     */
    private class C4TJFormattedTextField extends JFormattedTextField {
        @Override
        public void commitEdit() throws ParseException {
            super.commitEdit();
            List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
            // A field without a name has no measure to update.
            if (getName() == null || "".equalsIgnoreCase(getName())) {
                return;
            }
            if (value instanceof C4TPrice) {
                C4TPrice price = (C4TPrice) value;
                if (price != null) {
                    measures = price.getMeasures();
                }
            } else if (value instanceof C4TVat) {
                C4TVat vat = (C4TVat) value;
                if (vat != null) {
                    measures = vat.getMeasures();
                }
            } else if (value instanceof C4TTax) {
                C4TTax tax = (C4TTax) value;
                if (tax != null) {
                    measures = tax.getMeasures();
                }
            }
            for (C4TMeasure measure : measures) {
                if (getName().equalsIgnoreCase(measure.getUnit())) {
                    Double currentValueDouble = 0.0;

                    // The value is a String when set at build time and a Double once isEditValid
                    // has run, so both forms are handled. Text the validator rejects is stored as
                    // 0.0.
                    if (!(getValue() instanceof Double)) {
                        DoubleValidator validator = DoubleValidator.getInstance();
                        Double value = validator.validate((String) getValue());
                        if (value != null) {
                            currentValueDouble = value;
                        }
                    } else {
                        currentValueDouble = (Double) getValue();
                    }

                    // Each commit stores a new C4TPositiveDouble in the measure.
                    C4TPositiveDouble positiveDouble = new C4TPositiveDouble();
                    positiveDouble.setValue(currentValueDouble);
                    measure.setValue(positiveDouble);

                    // Only the first measure with a matching unit is updated.
                    return;
                }
            }
        }
    }

    /**
     * Creates the j formatted text field.
     * 
     * @return the j formatted text field
     */
    private JFormattedTextField createJFormattedTextField() {

        final C4TJFormattedTextField ftf = new C4TJFormattedTextField();
        ftf.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DefaultFormatter() {

            @Override
            public String valueToString(final Object o) throws ParseException {
                // Doubles are displayed with exactly two decimals and no grouping, e.g. 1234.5
                // shows as "1234.50".
                if (o instanceof Double) {
                    DecimalFormat formatter = new DecimalFormat("0.00");
                    return formatter.format(o);
                } else {
                    return super.valueToString(o);
                }
            }

            @Override
            public Object stringToValue(final String s) throws ParseException {
                javax.swing.JFormattedTextField field = super.getFormattedTextField();
                DoubleValidator validator = DoubleValidator.getInstance();
                // Unparseable text returns the field's current value instead of throwing, so
                // commitEdit keeps the previous value rather than failing.
                Double currValue = validator.validate(s);
                if (currValue == null) {
                    return field.getValue();
                } else {
                    return currValue;
                }

            }

        }));
        ftf.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(final JComponent input) {
                // Invalid text keeps focus even after a revert; valid text is committed before
                // focus may move.
                if (!isEditValid(ftf)) {
                    if (userSaysRevert(ftf)) {
                        ftf.postActionEvent();
                    }
                    return false;
                } else {
                    try {
                        ftf.commitEdit();
                        ftf.postActionEvent();
                    } catch (ParseException e) {
                    }
                }
                return true;
            }

            @Override
            public boolean shouldYieldFocus(final JComponent input) {
                // When stopCellEditing has just asked and the user chose to keep editing, focus is
                // refused once without a second dialog, and checking is switched back on.
                if (isVerify()) {
                    return verify(input);
                } else {
                    setVerify(true);
                    return false;
                }
            }

        });
        // One listener per created field, added to both the tree selection model and the tab
        // selection model while the field is in the table. It can veto a selection change while the
        // field holds invalid text. The tree must use a VetoableTreeSelectionModel, or this cast
        // throws.
        VetoableChangeListener vcl = getNumericVetoableChangeListener(ftf, xmlTree);
        VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree.getSelectionModel();

        VetoableSelectionModel selectionModel =
            (VetoableSelectionModel) TreeNodesUtil.getCreator().getTabbedPane().getModel();

        JTreeC4TCompopnentFactory.addVetoListenerWhileShown(ftf, vcl, model, selectionModel);

        ftf.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps invalid text when focus is lost instead of reverting it, so the verifier
        // and dialog decide what happens.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ftf.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                if (isEditValid(ftf)) {
                    // Only valid text refreshes the selected tree path, fires the statistics table
                    // update and repaints the tree.
                    TreeNodesUtil.refreshSelectedPathForFinancial(node);
                    // fire the proper event for the statistics table to be updated
                    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.FOTABLE);
                    xmlTree.updateUI();
                }
            }

            @Override
            public void focusGained(final FocusEvent e) {
                // On entry a Double is shown with two decimals, and the text is selected so typing
                // replaces it.
                if (ftf.getValue() instanceof Double) {
                    Double doubleValue = (Double) ftf.getValue();
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    ftf.setText(formatter.format(doubleValue.doubleValue()));
                } else {
                    ftf.setText((String) ftf.getValue());
                }
                ftf.selectAll();
            }
        });

        // Enter runs the check action, and Up and Down do nothing, so arrow keys cannot move or
        // change anything while the field has focus.
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "doNothing");
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "doNothing");

        ftf.getActionMap().put("doNothing", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
            }
        });

        ftf.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                AbstractCellEditor abstractCellEditor = null;
                ftf.getText();
                if (!isEditValid(ftf)) // The edit is NOT allowed.
                {
                    if (userSaysRevert(ftf)) {
                        ftf.postActionEvent(); // inform the editor
                    }
                } else // The edit is allowed.
                {
                    try {
                        ftf.commitEdit();
                        ftf.postActionEvent(); // stop editing
                        // After a valid commit, editing stops so the table receives the value.
                        abstractCellEditor = (AbstractCellEditor) DoubleEditor.this;
                        abstractCellEditor.stopCellEditing();
                    } catch (java.text.ParseException exc) {
                    }
                }

            }
        });

        // A FINVALUE event commits whatever is pending in this field. One listener per field is
        // added to the shared producer while the field is in the table.
        SectionStatisticsEventsListener listener = new SectionStatisticsEventsListener() {

            @Override
            public void sectionStatisticsEventsOccurred(final SectionStatisticsEvent evt) {
                // Commit the pending edit when a financial value event occurs
                if (evt.getCodeType() != null)
                    if (evt.getCodeType() == SectionStatisticsEventsProducer.EventType.FINVALUE) {
                        try {
                            ftf.commitEdit();
                            ftf.postActionEvent();
                        } catch (ParseException e) {
                        }
                    }
            }
        };

        JTreeC4TCompopnentFactory.addStatisticsListenerWhileShown(ftf, listener);

        return ftf;
    }

    /**
     * Sets the value.
     * 
     * @param value
     *          the new value
     */
    private void setValue(final Object value) {
        this.value = value;
    }

    /**
     * Adds the size.
     * 
     * @param table
     *          the table
     * @param row
     *          the row
     * @param column
     *          the column
     * @param height
     *          the height
     */
    private void addSize(final JTable table, final int row, final int column, final int height) {

        // Heights are kept per table, then per row, then per column, so one editor can size rows
        // in several tables.
        Map rows = (Map) cellSizes.get(table);
        if (rows == null) {
            cellSizes.put(table, rows = new HashMap());
        }
        Map rowheights = (Map) rows.get(new Integer(row));
        if (rowheights == null) {
            rows.put(new Integer(row), rowheights = new HashMap());
        }
        rowheights.put(new Integer(column), new Integer(height));
    }

    /**
     * Find total maximum row size.
     * 
     * @param table
     *          the table
     * @param row
     *          the row
     * @return the int
     */
    private int findTotalMaximumRowSize(final JTable table, final int row) {
        int maximum_height = 0;
        Enumeration columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tc = (TableColumn) columns.nextElement();
            TableCellEditor cellEditor = tc.getCellEditor();
            // Cell Editor is Double Editor
            if (cellEditor instanceof DoubleEditor) {
                DoubleEditor de = (DoubleEditor) cellEditor;
                maximum_height = Math.max(maximum_height, de.findMaximumRowSize(table, row));
            }

            TableCellRenderer cellRenderer = tc.getCellRenderer();
            // Cell Renderer is TextArea Cell Renderer
            if (cellRenderer instanceof TextAreaCellRenderer) {
                TextAreaCellRenderer tar = (TextAreaCellRenderer) cellRenderer;
                maximum_height = Math.max(maximum_height, tar.findMaximumRowSize(table, row));
            }
        }
        // Never below minimumHeight, e.g. a tallest cell of 18 gives 25.
        return maximum_height >= minimumHeight ? maximum_height : minimumHeight;
    }

    /**
     * Find maximum row size.
     * 
     * @param table
     *          the table
     * @param row
     *          the row
     * @return the int
     */
    public int findMaximumRowSize(final JTable table, final int row) {

        // 0 when nothing is recorded for this table or row.
        Map rows = (Map) cellSizes.get(table);
        if (rows == null) {
            return 0;
        }
        Map rowheights = (Map) rows.get(new Integer(row));

        if (rowheights == null) {
            return 0;
        }
        int maximum_height = 0;
        Iterator it = rowheights.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry entry = (Map.Entry) it.next();
            int cellHeight = (Integer) entry.getValue();
            maximum_height = Math.max(maximum_height, cellHeight);

        }
        return maximum_height;
    }

    /**
     * This must override stopCellEditing in order to insure that the user only enters valid input in the editable cell
     * editor.
     *
     * @return boolean stop editing indication
     */
    @Override
    public boolean stopCellEditing() {
        // Every field is committed when valid. At the first invalid field the user wants to keep
        // editing, editing does not stop; fields already committed stay committed and later fields
        // are not touched. A reverted field does not stop the loop.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            JFormattedTextField ftf = (JFormattedTextField) pair.getValue();
            if (isEditValid(ftf)) {
                try {
                    ftf.commitEdit();
                } catch (ParseException e) {
                }
            } else if (!userSaysRevert(ftf)) // user wishes to edit
            {
                // Makes the next focus transfer check refuse without showing the dialog again.
                setVerify(false);
                return false;
            }
        }

        setActive(false);
        // Progress is recalculated before super.stopCellEditing notifies listeners, and the table
        // then reads getCellEditorValue.
        TreeNodesUtil.calcProgress();
        boolean retVal = super.stopCellEditing();
        return retVal;

    }

    /**
     * User asks if value entered will be changed.
     *
     * @param ftf
     *          the field
     * @return boolean true if the value is reverted, false is returned otherwise
     */
    protected boolean userSaysRevert(final JFormattedTextField ftf) {
        Toolkit.getDefaultToolkit().beep();
        ftf.selectAll();
        Object[] options = {C4TApplicationResources.getLabel("label.button.edit"),
            C4TApplicationResources.getLabel("label.button.revert")};
        int answer =
            JOptionPane.showOptionDialog(
                SwingUtilities.getWindowAncestor(ftf),
                C4TApplicationResources.getLabel("label.message.number.greater.positive",
                    new String[] {String.format("%,.2f", 15000000.2)}) + "\n "
                    + C4TApplicationResources.getLabel("label.message.number.edit") + " "
                    + C4TApplicationResources.getLabel("label.message.number.revert") + " ",
                C4TApplicationResources.getLabel("label.message.invalid.text.entered"), JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE, null, options, options[1]);

        // Answer 1 is the second option, revert, which is also the default. Closing the dialog
        // returns a negative value and counts as keep editing.
        if (answer == 1) // Revert!
        {
            // Re-setting the last committed value reformats it into the text, discarding what was
            // typed.
            ftf.setValue(ftf.getValue());
            return true;
        }
        // The field takes focus again so the user can correct the entry.
        SwingUtilities.getWindowAncestor(ftf).requestFocus();
        ftf.requestFocus();
        return false;
    }

    /**
     * Checks that the text of the field parses as a number and, if so, sets it as the field value.
     *
     * @param ftf
     *          the field
     * @return boolean true if it is a valid editing for the specified jformatted text field
     */
    protected boolean isEditValid(final JFormattedTextField ftf) {
        // Besides checking, this sets the parsed Double as the field value, so callers that pass
        // see getValue() return a Double from then on. Empty or unparseable text fails.
        String value = ftf.getText();
        DoubleValidator validator = DoubleValidator.getInstance();
        Double currValue = validator.validate(value);
        if (currValue == null) {
            return false;
        } else {
            ftf.setValue(currValue);
        }
        return true;
    }

    /**
     * Determines whether editing may start: the external text box must be empty or hold a percentage between 0 and 100.
     * 
     * @param anEvent
     *          the an event
     * @return boolean True is the cell can be edited
     */
    @Override
    public boolean isCellEditable(final EventObject anEvent) {

        boolean result = true;
        String text = txt.getText();
        // Empty text allows editing. Otherwise the text must parse as a percentage between 0% and
        // 100% inclusive, e.g. "50%" parses to 0.50.
        if (text.length() != 0) {
            BigDecimalValidator validator = PercentValidator.getInstance();
            BigDecimal value = validator.validate(text);
            BigDecimal zero = new BigDecimal("0.00");
            BigDecimal hundred = new BigDecimal("1.00");
            if (value == null || !validator.isInRange(value, zero, hundred)) {
                result = false;
            }
        }

        if (result && anEvent instanceof MouseEvent) {
            // Any click count passes, so a single click starts editing.
            result = ((MouseEvent) anEvent).getClickCount() >= 0;
        }
        return result;
    }

    /**
     * Return a VetoableChangeListener that verifies the contents of the field before the tree or tab selection is
     * allowed to change.
     *
     * @param ftf
     *          the field
     * @param xmlTree
     *          the tree
     * @return VetoableChangeListener that verifies the contents of the textField
     */
    private VetoableChangeListener getNumericVetoableChangeListener(final JFormattedTextField ftf, final JTree xmlTree) {
        VetoableChangeListener vcl = new VetoableChangeListener() {
            public void vetoableChange(final PropertyChangeEvent event) throws PropertyVetoException {
                String text = ftf.getText();
                // Empty text never blocks the selection change.
                if (text.length() != 0) {
                    if (isEditValid(ftf)) {
                        try {
                            ftf.commitEdit();
                        } catch (ParseException e) {
                        }
                    } else if (!userSaysRevert(ftf)) { // user wants to edit
                        // Blocks the tree or tab selection change so the user stays on the field.
                        throw new PropertyVetoException("Number format", event);
                    }
                    // else user wants to revert()
                } // else it's OK to leave if no text entered.
            }
        };
        return vcl;
    }

    /**
     * Checks if is active.
     * 
     * @return true, if is active
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Sets the active.
     * 
     * @param isActive
     *          the new active
     */
    public void setActive(final boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Checks if is verify.
     * 
     * @return true, if is verify
     */
    public boolean isVerify() {
        return verify;
    }

    /**
     * Sets the verify.
     * 
     * @param verify
     *          the new verify
     */
    public void setVerify(final boolean verify) {
        this.verify = verify;
    }

}
