/*
 * Input verifier for the bid security field. It checks the typed amount, stores it on the
 * criterion as a two-decimal string, and records on the tree's root C4TBody whether bid security
 * is provided. Empty text clears both values and is accepted. A negative or unreadable amount, or
 * an amount over 100 when the criterion's percentage is 1, clears both values, shows an error, and
 * keeps focus.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.text;

import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.apache.commons.validator.routines.DoubleValidator;

public class BidSecurityCriterionFiledVerifier  extends InputVerifier {

	private C4TCriterion criterion;
	private C4TBody body;

	public BidSecurityCriterionFiledVerifier(C4TCriterion criterion, JTree xmlTree) {
		this.criterion = criterion;
		C4TTreeNode root = (C4TTreeNode)xmlTree.getModel().getRoot();
		// The root node's user object is taken as the C4TBody that receives the provided flag.
		body = (C4TBody)root.getUserObject();
		
	}

	public boolean verify(JComponent input) {
		JTextComponent source = (JTextComponent)input;

		String text = source.getText();

		if (text != null && text.length() != 0) {

			DoubleValidator validator = DoubleValidator.getInstance();
			Double currValue = validator.validate(text);
			// Unreadable text gives null from DoubleValidator and is rejected just like a negative
			// amount.
			if (currValue == null || currValue < 0) {
				criterion.setValue("");
				body.setBidSecurityProvided(null);
				JOptionPane.showMessageDialog(source, 
						C4TApplicationResources.getLabel("label.message.number.greater.positive", 
								new String[]{String.format("%,.2f", 15000000.20)}),
								"Error Dialog", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// With a percentage of 1 the amount may be at most 100, so 100 passes and 100.5 is
			// rejected.
			if (criterion.getPercentage()!= null && 
					criterion.getPercentage().intValue() == 1 && currValue > 100) {
				criterion.setValue("");
				body.setBidSecurityProvided(null);
				JOptionPane.showMessageDialog(source, 
						C4TApplicationResources.getLabel("label.message.number.greater.positive", 
								new String[]{String.format("%,.2f", 15000000.20)}),
								"Error Dialog", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// The field text is reformatted with grouping and two decimals, e.g. 1234.5 shows as
			// "1,234.50".
			source.setText(String.format("%,.2f", currValue));
			
			// Zero is accepted but marks bid security as not provided; any positive amount marks
			// it provided.
			if (currValue > 0) {
				body.setBidSecurityProvided(new Boolean(true));
			} else {
				body.setBidSecurityProvided(new Boolean(false));				
			}


			// UK symbols give a '.' decimal separator whatever the default locale; HALF_UP on
			// BigDecimal.valueOf keeps the decimal digits, so 1234.565 is stored as "1234.57".
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.UK);
			DecimalFormat formatter = new DecimalFormat("0.00", symbols);
			formatter.setRoundingMode(RoundingMode.HALF_UP);

			text = formatter.format(BigDecimal.valueOf(currValue));

			criterion.setValue(C4TXStreamUtil.convertStringToISO_8859_1(text));
		} else {
			criterion.setValue("");
			body.setBidSecurityProvided(null);
		}
		return true;
	}

	public boolean shouldYieldFocus(JComponent input) {
		return verify(input);
	}

}
