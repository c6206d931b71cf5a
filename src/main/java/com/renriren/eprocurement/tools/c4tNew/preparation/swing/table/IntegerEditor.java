/*
 * Table cell editor for number entry: a JFormattedTextField whose formatter parses text with
 * DoubleValidator and, on unparseable text, keeps the field's current value. Invalid text is
 * caught on several paths (the input verifier, the Enter key, stopCellEditing, and a veto listener
 * on the tree selection and tab models). On each path userSaysRevert asks whether to keep editing
 * or revert, so focus, selection and the editor stay put until the text is valid. Editing is
 * allowed only while the further-discount field is empty or holds a percentage from 0 to 100%.
 * Leaving the field with valid text refreshes the tree and fires statistics events.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.VetoableSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;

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
import java.math.BigDecimal;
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

import org.apache.commons.validator.routines.BigDecimalValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.PercentValidator;

public class IntegerEditor extends DefaultCellEditor {

	JFormattedTextField ftf;
	int minimum;
	int maximum;
	JTextField txtFurtherDiscount;
	/**
	 * When false, the next shouldYieldFocus keeps focus without running verify and then sets this
	 * back to true; stopCellEditing clears it after the user chose to keep editing.
	 */
	private boolean verify = true;

	NumberFormat currFormat = new DecimalFormat("####0.###");

	public IntegerEditor(JTextField txtFurtherDiscount, final JTree xmlTree,
			final C4TTreeNode node) {

		super(new JFormattedTextField(new DefaultFormatter() {

			@Override
			public String valueToString(Object value) throws ParseException {
				// Doubles show with two decimals, e.g. 12.5 becomes "12.50" under the default
				// locale.
				if (value instanceof Double) {
					return String.format("%.2f", value);
				} else {
					return super.valueToString(value);
				}
			}

			@Override
			public Object stringToValue(String text) throws ParseException {
				DoubleValidator validator = DoubleValidator.getInstance();
				Double currValue = validator.validate(text);
						
				// Text DoubleValidator can't read yields the field's current value instead of a
				// ParseException, so commitEdit does not fail on it.
				if(currValue == null){
					final JFormattedTextField field = super.getFormattedTextField();
					return field.getValue();
				} else
					return currValue;
				}
		}));

		this.txtFurtherDiscount = txtFurtherDiscount;

		ftf = (JFormattedTextField) getComponent();
		ftf.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				// isEditValid also stores the parsed Double as the field value when the text is
				// valid.
				if (!isEditValid()) {
					if (userSaysRevert()) { // Change value, reformat
						ftf.postActionEvent();
					}
					return false;
				}
				// The ParseException is ignored because stringToValue falls back to the current
				// value instead of throwing.
				try {
					ftf.commitEdit();
					ftf.postActionEvent(); // Update listeners, ETC
				} catch (java.text.ParseException exc) {
				}
				return true;
			}

			public boolean shouldYieldFocus(JComponent input) {

				// A cleared flag skips verify and its dialog once, keeping focus, and is reset so
				// later focus changes are checked again.
				if(isVerify())
					return verify(input);
				else {
					setVerify(true);
					return false;
				}
			}
		});

		// One listener vetoes both tree selection and tab changes while the field holds invalid
		// text the user keeps editing; it is registered while the field is in the table.
		VetoableChangeListener vcl = getNumericVetoableChangeListener(ftf, xmlTree);
		VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) xmlTree
		.getSelectionModel();

		VetoableSelectionModel selectionModel = (VetoableSelectionModel) TreeNodesUtil
		.getCreator().getTabbedPane().getModel();
		JTreeC4TCompopnentFactory.addVetoListenerWhileShown(ftf, vcl, model, selectionModel);



		DefaultFormatter formatter = (DefaultFormatter) ftf.getFormatter();
		// Insert mode, so typing adds digits instead of overwriting them.
		formatter.setOverwriteMode(false);
		ftf.setHorizontalAlignment(JFormattedTextField.TRAILING);
		// PERSIST leaves invalid text in place on focus loss, so the verifier and the dialog can
		// deal with it.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
		ftf.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				// Only a parseable value refreshes the selected tree path and fires FOTABLE;
				// invalid text leaves the tree unchanged.
				if (isEditValid()) {
					TreeNodesUtil.refreshSelectedPathForFinancial(node);
					SectionStatisticsEventsProducer.getInstance().fire(
							SectionStatisticsEventsProducer.EventType.FOTABLE);
					xmlTree.updateUI();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// On entry a Double shows as "#0.00". Any other value shows as its string form, and
				// null as empty text.
				if (ftf.getValue() instanceof Double) {
					Double  doubleValue = (Double) ftf.getValue();
					DecimalFormat formatter = new DecimalFormat("#0.00");
					ftf.setText(formatter.format(doubleValue));
				} else
					ftf.setText(ftf.getValue() == null ? null : ftf.getValue().toString());

				// Selecting all lets the next keystroke replace the shown value.
				ftf.selectAll();
			}

		});


		// Enter runs the "check" action below, and the up and down arrows are bound to a no-op so
		// they do nothing while the field has focus.
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "doNothing");
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "doNothing");


		ftf.getActionMap().put("doNothing", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}   
		});  

		ftf.getActionMap().put("check", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				String text = ftf.getText();

				// Invalid text opens the edit-or-revert dialog; only a revert posts the action
				// event.
				if (!isEditValid()) { // The edit is NOT valid
					if (userSaysRevert()) { // reverted
						ftf.postActionEvent();
					}
				} else { 
					try {
						ftf.commitEdit();
						ftf.postActionEvent();
					} catch (java.text.ParseException exc) {
					}
				}
			}   
		});  


		// A FINVALUE statistics event commits whatever text is pending in the field while it is in
		// the table.
		SectionStatisticsEventsListener listener = new SectionStatisticsEventsListener(){
			@Override
			public void sectionStatisticsEventsOccurred(SectionStatisticsEvent evt) {
				if(evt.getCodeType()!=null && evt.getCodeType() == SectionStatisticsEventsProducer.EventType.FINVALUE){
					try {
						ftf.commitEdit();
						ftf.postActionEvent();
					} catch (ParseException e) {}

				}
			}
		};
		// The listener is kept on the producer only while the field is shown, matching the veto
		// listener.
		JTreeC4TCompopnentFactory.addStatisticsListenerWhileShown(ftf, listener);

	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		JFormattedTextField ftf = (JFormattedTextField) super
		.getTableCellEditorComponent(table, value, isSelected, row,
				column);

		// A C4TPrice is loaded as a two-decimal String, e.g. 7.5 becomes "7.50", with 0.0 when the
		// price has no value; any other value is set as it is.
		if (value instanceof C4TPrice) {

			C4TPrice crValue = (C4TPrice)value;
			Double currentValueDouble = 0.0;
			if(crValue != null && crValue.getValue() != null && !crValue.getValue().equals("")){
				currentValueDouble = crValue.getValue().getValue();
			}
			ftf.setValue(String.format("%.2f", currentValueDouble));
			
		} else
			ftf.setValue(value);

		return ftf;
	}

	/**
	 * Fires CFTCHANGE on every call, then returns a C4TPrice or a String as it is, a Double or
	 * Integer as its toString (12.5 gives "12.5"), and null for any other type or for null.
	 */
	public Object getCellEditorValue() {
		SectionStatisticsEventsProducer.getInstance().fire(
				SectionStatisticsEventsProducer.EventType.CFTCHANGE);
		JFormattedTextField ftf = (JFormattedTextField) getComponent();
		Object o = ftf.getValue();
		if (o instanceof C4TPrice) {
			return o;
		}else if (o instanceof String) {
			return o;
		}else if (o instanceof Double || o instanceof Integer) {
			return o.toString();
		}
		return null;
	}

	public boolean stopCellEditing() {
		JFormattedTextField ftf = (JFormattedTextField) getComponent();
		// Valid text is committed before the superclass stops editing, so the table reads the
		// parsed value.
		if (isEditValid()) {
			try {
				ftf.commitEdit();
			} catch (java.text.ParseException exc) {
			}
		} else { // The edit is NOT valid
			// Choosing to keep editing clears the verify flag so the focus check that follows
			// keeps focus without a second dialog.
			if (!userSaysRevert()) { // user wants to edit
				setVerify(false);
				return false; // Don't let the editor go away
			}
		}
		boolean retVal = super.stopCellEditing();
		// Progress is recalculated only after editing has actually ended.
		TreeNodesUtil.calcProgress();
		return retVal;
	}


	protected boolean userSaysRevert() {
		// Beeps, selects the text and shows a two-button dialog; the message includes 15000000.20
		// formatted with grouping and two decimals.
		Toolkit.getDefaultToolkit().beep();

		ftf.selectAll();

		Object[] options = {C4TApplicationResources.getLabel("label.button.edit"),
				C4TApplicationResources.getLabel("label.button.revert")};

		int answer = JOptionPane.showOptionDialog(
				SwingUtilities.getWindowAncestor(ftf),
				C4TApplicationResources.getLabel("label.message.number.greater.positive", new String[]{String.format("%,.2f", 15000000.20)}) + "\n" 
				+ C4TApplicationResources.getLabel("label.message.number.edit") + 
				" " + C4TApplicationResources.getLabel("label.message.number.revert") + " ",
				C4TApplicationResources.getLabel("label.message.invalid.text.entered"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[1]);

		// Index 1 is the "revert" button; closing the dialog returns -1 and counts as keep
		// editing.
		if (answer == 1) { // Revert!
			// Setting the current value again rewrites the text from it, discarding the invalid
			// input.
			ftf.setValue(ftf.getValue());
			return true;
		}

		// Focus goes back to the window and then to the field so the user stays in the invalid
		// cell.
		SwingUtilities.getWindowAncestor(ftf).requestFocus();
		ftf.requestFocus();

		return false;
	}


	/**
	 * Returns whether the text parses with DoubleValidator and, as a side effect, stores the
	 * parsed Double as the field value.
	 */
	protected boolean isEditValid() {
		String value = ftf.getText();

		DoubleValidator validator = DoubleValidator.getInstance();
		Double currValue = validator.validate(value);

		if ( currValue == null)
			return false;
		else
			ftf.setValue(currValue);

		return true;
	}

	// implements javax.swing.table.TableCellEditor
	public boolean isCellEditable(EventObject anEvent) {

		// An empty further-discount text allows editing; otherwise it must parse as a percentage
		// between 0 and 1.00, e.g. "50%" gives 0.50 and passes, while "150%" gives 1.50 and blocks
		// editing.
		String text = txtFurtherDiscount.getText();		
		boolean result = true;
		if (text.length() != 0) {
			BigDecimalValidator validator = PercentValidator.getInstance();
			BigDecimal value = validator.validate(text);
			BigDecimal zero = new BigDecimal("0.00");
			BigDecimal hundred = new BigDecimal("1.00");
			if (value == null || !validator.isInRange(value, zero, hundred)) {
				result = false;
			}
		}

		if (result) {
			if (anEvent instanceof MouseEvent) {
				// A click count is never negative, so a mouse event with any click count starts
				// editing.
				result = ((MouseEvent) anEvent).getClickCount() >= 0;
			}
		}
		return result;
	}


	/**
	 * Builds the listener added to both selection models: empty text never vetoes, valid text is
	 * committed, and invalid text vetoes the change unless the user chooses revert.
	 */
	private VetoableChangeListener getNumericVetoableChangeListener(
			final JFormattedTextField ftf, final JTree xmlTree) {

		VetoableChangeListener vcl = new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt)
			throws PropertyVetoException {
				String value = ftf.getText();
				{

					if (value.length() != 0) {

						if (isEditValid()) {
							try {
								ftf.commitEdit();
							} catch (java.text.ParseException exc) {
							}
						} else { 
							// The PropertyVetoException stops the tree selection or tab change
							// from happening.
							if (!userSaysRevert()) { // user wants to edit
								throw new PropertyVetoException("Number format",
										evt); // Don't let the editor go away
							}
						}
					}

				}

			}
		};
		return vcl;
	}

	/**
	 * Read by shouldYieldFocus to decide whether verify runs.
	 */
	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}
}
