/*
 * Input verifier for a text area criterion: when the criterion has a size above zero, text longer
 * than that size is rejected with an error dialog and focus stays. Empty text, a missing size, or
 * a size of zero or less always passes.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.text;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class TextAreaCriterionFiledVerifier extends InputVerifier {

	private C4TCriterion criterion;

	public TextAreaCriterionFiledVerifier(C4TCriterion criterion) {
		this.criterion = criterion;
	}

	public boolean verify(JComponent input) {
		JTextComponent source = (JTextComponent)input;

		String text = source.getText();

		if (text != null && text.length() != 0) {

			boolean isValid = true;
			// E.g. with size 10, a text of 11 characters is rejected and 10 characters pass.
			if ((criterion.getSize()!=null) 
					&& (criterion.getSize().getValue().intValue()>0) 
					&& (text.length()>criterion.getSize().getValue().intValue())) {

				isValid = false;
			} 

			if (isValid) {
				return true;
			} else {

				JOptionPane.showMessageDialog(
						source,  C4TApplicationResources.getLabel("label.out.range.text"),						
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
