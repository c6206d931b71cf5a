/*
 * Input verifier for percentage text: empty text passes, otherwise PercentValidator must read it
 * as a value from 0 to 1.00, meaning 0% to 100%. A failure shows an error dialog and keeps focus.
 * The minimum and maximum properties only appear in the dialog text; the check itself uses the
 * fixed 0 to 1.00 range.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.text;

import java.math.BigDecimal;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.commons.validator.routines.BigDecimalValidator;
import org.apache.commons.validator.routines.PercentValidator;

public class DoubleinputVerifier extends InputVerifier {

	/**
	 * Shown in the error message only, default 0.0.
	 */
	private Double minimum = 0.0;

	private Double maximum = 100.0;
	 
	public DoubleinputVerifier () {
		
	}

	public boolean verify(JComponent input) {
		JTextComponent source = (JTextComponent)input;
		
		String text = source.getText();
		if (text.length() != 0) {

			BigDecimalValidator validator = PercentValidator.getInstance();
			BigDecimal value = validator.validate(text);
			BigDecimal zero = new BigDecimal("0.00");
			// PercentValidator returns fractions, so "100%" is 1.00 and is the upper bound, while
			// "101%" fails.
			BigDecimal hundred = new BigDecimal("1.00");
			if (value == null || !validator.isInRange(value, zero, hundred)) {
				JOptionPane.showMessageDialog(source,"Number must be between " + minimum + " and " + maximum, 
						"Error Dialog", JOptionPane.ERROR_MESSAGE);
				return false;
			}

		}

		return true;
	}

	/**
	 * Focus leaves only when verify passes.
	 */
	public boolean shouldYieldFocus(JComponent input) {
		return verify(input);
	}

	public Double getMinimum() {
		return minimum;
	}

	public void setMinimum(Double minimum) {
		this.minimum = minimum;
	}

	public Double getMaximum() {
		return maximum;
	}

	public void setMaximum(Double maximum) {
		this.maximum = maximum;
	}

}
