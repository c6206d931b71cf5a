/*
 * Edits financial table cells numerically through a JFormattedTextField. Text counts as valid when
 * Double.parseDouble accepts it. A successful check (isEditValid) also stores the parsed Double as
 * the field value, which the other paths then commit. Invalid text is caught at four points: focus
 * transfer through the InputVerifier, the Enter key, stopCellEditing, and a veto on tree selection
 * changes. The first three ask the user whether to keep editing or revert. Valid focus loss
 * refreshes the tree and fires FOTABLE, and a FINVALUE event fired elsewhere forces a commit.
 * Whether a cell can be edited depends on the further-discount field being empty or holding 0–100.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

/**
 * This class provides a numeric cell editor for the financial table.
 */
public class IntegerEditor extends DefaultCellEditor {

    /**
     * The same component that getComponent returns; the constructor's listeners and the helper
     * methods all read and write its text and value.
     */
    JFormattedTextField ftf;

    /**
     * Shown in the text of the revert dialog; as an int field it is 0 unless assigned.
     */
    int minimum;

    int maximum;

    JTextField txtFurtherDiscount;

    NumberFormat currFormat = new DecimalFormat("####0." + "###");

    public IntegerEditor(JTextField txtFurtherDiscount, final JTree xmlTree,
            final C4TTreeNode node) {
        // If the text does not parse as a double, stringToValue returns the field's current value
        // instead of throwing. For example, committing "abc" leaves the previous value in place.
        super(new JFormattedTextField(new DefaultFormatter() {
            @Override
            public String valueToString(Object o) throws ParseException {
                return super.valueToString(o);
            }

            @Override
            public Object stringToValue(String s) throws ParseException {
                try {
                    // The parse result is discarded; the call only tests that the text is numeric.
                    Double.parseDouble(s);
                    return super.stringToValue(s);
                } catch (NumberFormatException nex) {
                    JFormattedTextField field = super.getFormattedTextField();
                    return field.getValue();
                }
            }
        }));
        this.txtFurtherDiscount = txtFurtherDiscount;
        // The verifier blocks focus transfer while the text is invalid.
        ftf = (JFormattedTextField) getComponent();
        ftf.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                if (isEditValid()) {
                    // ftf contains valid data, do nothing
                } else {
                    // Reverting posts an action event, which DefaultCellEditor's delegate turns
                    // into a stopCellEditing request, but verify still returns false for the
                    // invalid text.
                    if (userSaysRevert()) {
                        // reverting to last known good value
                        ftf.postActionEvent();
                    }
                    return false;
                }
                try {
                    // A ParseException is ignored here, because isEditValid has already stored the
                    // parsed Double as the value.
                    ftf.commitEdit();
                    ftf.postActionEvent();
                } catch (ParseException e) {
                }
                return true;
            }

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                // Focus stays in the field for as long as verify rejects the text.
                return verify(input);
            }
        });
        // The cast needs the tree to use a VetoableTreeSelectionModel. The listener vetoes
        // selection changes while the field holds non-numeric text.
        VetoableChangeListener vcl = getNumericVetoableChangeListener(ftf,
                xmlTree);
        VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree
                .getSelectionModel();
        model.addSeletionChangedVetoListener(vcl);

        DefaultFormatter formatter = (DefaultFormatter) ftf.getFormatter();
        // Typed characters are inserted rather than overwriting existing text.
        formatter.setOverwriteMode(false);
        ftf.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps the typed text when focus is lost; committing is left to the verifier and
        // the Enter action.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ftf.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // isEditValid also stores the parsed number before the tree refresh and FOTABLE
                // event.
                if (isEditValid()) {
                    TreeNodesUtil.refreshSelectedPathForFinancial(node);
                    SectionStatisticsEventsProducer.getInstance().fire(
                            SectionStatisticsEventsProducer.EventType.FOTABLE);
                    xmlTree.updateUI();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                // The value is shown as text. For prices getTableCellEditorComponent sets a String,
                // and a Double stored by isEditValid is shown in its own text form.
                Object current = ftf.getValue();
                // A null value leaves the field blank; the text is selected so that typing
                // replaces it.
                ftf.setText(current == null ? null : current.toString());
                ftf.selectAll();
            }
        });

        // Binds Enter to the custom "check" action so that invalid text is caught before editing
        // ends.
        ftf.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "check");

        ftf.getActionMap().put("check", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ftf.getText();
                // Same outcome as the verifier: invalid text asks the user to edit or revert, and
                // valid text is committed and the action event posted.
                if (!isEditValid()) { // The text is invalid.
                    if (userSaysRevert()) {
                        // Revert!
                        ftf.postActionEvent();
                    }
                } else {
                    try {
                        ftf.commitEdit();
                        ftf.postActionEvent();
                    } catch (ParseException e1) {
                    }
                }
            }
        });

        SectionStatisticsEventsListener listener = new SectionStatisticsEventsListener() {

            @Override
            public void sectionStatisticsEventsOccurred(
                    SectionStatisticsEvent evt) {
                // Any FINVALUE event commits whatever the field currently holds and posts an
                // action event; a null event type is ignored.
                if (evt.getCodeType() != null
                        && evt.getCodeType() == SectionStatisticsEventsProducer.EventType.FINVALUE) {
                    try {
                        ftf.commitEdit();
                        ftf.postActionEvent();
                    } catch (ParseException e1) {
                    }
                }
            }
        };
        SectionStatisticsEventsProducer.getInstance()
                .addSectionStatisticsEventListener(listener);

    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The super call loads the value into the field, and the branches below then replace that
        // value.
        JFormattedTextField ftf = (JFormattedTextField) super
                .getTableCellEditorComponent(table, value, isSelected, row,
                        column);
        // A price is shown as a two-decimal string formatted in the default locale, for example
        // 12.5 becomes "12.50"; a null or missing inner value shows 0.00.
        if (value instanceof C4TPrice) {
            C4TPrice crValue = (C4TPrice) value;
            Double currentValueDouble = 0.0;

            if (crValue != null && crValue.getValue() != null
                    && !crValue.getValue().equals("")) {
                currentValueDouble = crValue.getValue().getValue();
            }

            ftf.setValue(String.format("%.2f", currentValueDouble));
        } else {
            ftf.setValue(value);
        }
        return ftf;
    }

    /**
     * Fires CFTCHANGE on each call. C4TPrice and String values are returned unchanged, Double and
     * Integer values as text (12.5 becomes "12.5"), and anything else, including null, as null.
     */
    public Object getCellEditorValue() {
        SectionStatisticsEventsProducer.getInstance().fire(
                SectionStatisticsEventsProducer.EventType.CFTCHANGE);
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        Object o = ftf.getValue();
        if (o instanceof C4TPrice) {
            return o;
        } else if (o instanceof String) {
            return o;
        } else if (o instanceof Double || o instanceof Integer) {
            return o.toString();
        }
        return null;
    }

    public boolean stopCellEditing() {
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        // Valid text is committed before super stops editing. For invalid text, choosing to keep
        // editing returns false so the editor stays open, while choosing revert lets super stop
        // editing with the old value.
        if (isEditValid()) {
            try {
                ftf.commitEdit();
            } catch (ParseException e) {
            }

        } else { // text is invalid
            if (!userSaysRevert()) { // user wants to edit
                return false; // don't let the editor go away
            }
        }
        return super.stopCellEditing();
    }

    /**
     * Lets the user know that the text they entered is bad. Returns true if the
     * user elects to revert to the last good value. Otherwise, returns false,
     * indicating that the user wants to continue editing.
     */
    protected boolean userSaysRevert() {
        // Beeps and selects the text before asking; the options are edit (index 0) and revert
        // (index 1), and revert is the default.
        Toolkit.getDefaultToolkit().beep();
        ftf.selectAll();
        Object[] options = { C4TApplicationResources.getLabel("label.button.edit"), C4TApplicationResources.getLabel("label.button.revert") };
        int answer = JOptionPane.showOptionDialog(
                SwingUtilities.getWindowAncestor(ftf), C4TApplicationResources
                        .getLabel("label.message.number.greater.positive")
                        + " "
                        + minimum + ".\n"
                        + C4TApplicationResources
                                .getLabel("label.message.number.edit")
                        + " "
                        + C4TApplicationResources
                                .getLabel("label.message.number.revert") + " ",
                C4TApplicationResources
                        .getLabel("label.message.invalid.text.entered"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
                options, options[1]);

        if (answer == 1) { // Revert!
            // Setting the value to itself rewrites the text from the last committed value, which
            // discards the invalid input.
            ftf.setValue(ftf.getValue());
            return true;
        }

        // Brings focus back to the window and then to the field so the user can go on editing.
        SwingUtilities.getWindowAncestor(ftf).requestFocus();
        ftf.requestFocus();
        return false;
    }

    /**
     * Checks whether the text of the ftf parses as a number. If it does, the
     * parsed number is set as the value of the ftf.
     */

    protected boolean isEditValid() /* modifies ftf */{
        // For example, "3.5" stores Double 3.5 and returns true, and "1e3" stores 1000.0, while ""
        // or "abc" returns false and leaves the value unchanged.
        String value = ftf.getText();
        try {
            Double currValue = Double.parseDouble(value);
            ftf.setValue(currValue);
            return true;
        } catch (NumberFormatException nex) {
            return false;
        }
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // An empty discount field allows editing; a discount such as "150" or "x" blocks editing
        // of every cell that uses this editor.
        boolean result = true;
        String text = txtFurtherDiscount.getText();
        if (text.length() != 0) {
            try {
                Double value = Double.parseDouble(text);
                if (value < 0 || value > 100) {
                    result = false;
                }
            } catch (NumberFormatException ex) {
                result = false;
            }
        }
        if (result && (anEvent instanceof MouseEvent)) {
            result = ((MouseEvent) anEvent).getClickCount() >= 0;
        }
        return result;
    }

    /**
     * Create a VetoableChangeListener that vetoes the change while the given
     * FormattedTextField holds non-numeric text.
     */
    private static VetoableChangeListener getNumericVetoableChangeListener(
            final JFormattedTextField ftf, final JTree xmlTree) {

        // Empty text passes; any other text that Double.parseDouble rejects throws
        // PropertyVetoException, which stops the tree selection from changing.
        VetoableChangeListener vcl = new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent event)
                    throws PropertyVetoException {
                String text = ftf.getText();
                if (text.length() != 0) {
                    try {
                        Double.parseDouble(text);
                    } catch (NumberFormatException ex) {
                        throw new PropertyVetoException("Number format", event);
                    }
                }
            }
        };
        return vcl;
    }
}
