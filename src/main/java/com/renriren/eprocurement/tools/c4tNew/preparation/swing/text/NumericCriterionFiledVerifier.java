/*
 * Input verifier for a numeric criterion field: text must parse as a BigDecimal, stay within the
 * criterion's min and max where those are present, and, when a min is present and the step is
 * positive, lie on a step from the min. Each failure shows its own message and keeps focus; empty
 * text passes.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.text;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.math.BigDecimal;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class NumericCriterionFiledVerifier extends InputVerifier {

	private C4TCriterion criterion;

	public NumericCriterionFiledVerifier(C4TCriterion criterion) {
		this.criterion = criterion;
	}

	public boolean verify(JComponent input) {
		JTextComponent source = (JTextComponent)input;

		String text = source.getText();

		if (text != null && text.length() != 0) {

			try {
				// BigDecimal parsing takes no grouping separators, so "1,000" goes to the
				// not-a-number message.
				BigDecimal newValue = new BigDecimal(text);
				boolean inRange = true;

				// compareTo returns 1 only when the value exceeds the max; equal values are
				// allowed.
				if ((criterion.getMax()!=null) 
						&& (criterion.getMax().getIsPresent()) 
						&& (newValue.compareTo(criterion.getMax().getValue())==1)) {

					inRange = false;
				}
				if (inRange && criterion.getMin()!=null
						&& (criterion.getMin().getIsPresent()) ) {
					if (inRange && newValue.compareTo(criterion.getMin().getValue())==-1) {
						inRange = false;
					} else {
						// The step check runs only with a present min and a step above zero; e.g.
						// min 0 and step 0.5 accept 2.5 (remainder 0) and reject 2.3 (remainder
						// 0.3).
						if (criterion.getStep()!=null && (criterion.getStep().getValue().compareTo(new BigDecimal("0")))==1) {
							BigDecimal remainder = newValue.subtract(criterion.getMin().getValue()).remainder(criterion.getStep().getValue());
							if (remainder.compareTo(new BigDecimal("0")) == 0) {
								// Returns early because the range checks have already passed on
								// this path.
								return true;
							} else {
								
								
								JOptionPane.showMessageDialog(
										source, C4TApplicationResources.getLabel("label.out.step"),
										"Error Dialog",
										JOptionPane.ERROR_MESSAGE);
								
								return false;
							}
						}
					}
				}

				if (inRange) {
					return true;
				} else {
					// A missing min or max shows as a blank in the "[min : max]" range text.
					String min = " ";
					if (criterion.getMin()!=null) {
						min = criterion.getMin().toStringVerifyer();
											
					}

					
					String max = " ";
					if (criterion.getMax()!=null) {
						max = criterion.getMax().toStringVerifyer();
					}

					JOptionPane.showMessageDialog(
							source,  C4TApplicationResources.getLabel("label.out.range") + ", "
							+ C4TApplicationResources.getLabel("label.right.range") 
							+ ": [" + min + " : " + max + "]",
							"Error Dialog",
							JOptionPane.ERROR_MESSAGE);
					
					return false;
				}
				
				
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
						source, C4TApplicationResources.getLabel("label.not.number"),
						"Error Dialog",
						JOptionPane.ERROR_MESSAGE);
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
}
