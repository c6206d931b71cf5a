package com.renriren.eprocurement.tools.c4t.preparation.swing.text;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;

import java.math.BigDecimal;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Checks a numeric criterion field against the criterion's optional max, min and step; an empty
 * field always passes.
 */
public class NumericCriterionFiledVerifier extends InputVerifier{
	
	private C4TCriterion criterion;
	
	public NumericCriterionFiledVerifier(final C4TCriterion criterion){
		this.criterion = criterion;
	}

	@Override
	public boolean verify(JComponent input) {
		
        final JTextComponent source = (JTextComponent)input;
        final String text = source.getText();
        
        if (text == null || text.length() == 0){//if the textField is empty
        	return true;
        }

        try {
        	// BigDecimal parses exactly and compares by value, so "2.50" and "2.5" give the same
        	// result.
        	BigDecimal newValue = new BigDecimal(text);
        	boolean inRange = true;
        	//Firstly we check if the new value is inside of the allowed range 
        	if(criterion.getMax() != null && criterion.getMax().getIsPresent() 
        			&& newValue.compareTo(criterion.getMax().getValue()) ==1){
        		//this means that the new value is greater from the max
        		inRange = false;
        	}
        	/*
        	 * Check the new value against the min
        	 */
        	if(inRange && criterion.getMin() != null && criterion.getMin().getIsPresent()){
        		if(inRange && newValue.compareTo(criterion.getMin().getValue()) == -1){
        			/*
        			 * This means that the new value is less from the
        			 * min value
        			 */
        			inRange = false;
        		}else{
        			// The step is checked only when a min is present, the value is not below it
        			// and the step is positive. The max has already passed, so this check returns
        			// at once. Example with min 1 and step 0.5: 2.5 leaves 1.5, remainder 0,
        			// accepted; 2.3 leaves 1.3, remainder 0.3, refused.
        			if(criterion.getStep() != null && 
        					criterion.getStep().getValue().compareTo(
        							new BigDecimal ("0"))== 1){
        				//the new value must lie on a step counted from the min
                    	if((newValue.subtract(criterion.getMin().getValue())).remainder(
                    			criterion.getStep().getValue()).compareTo(new BigDecimal("0")) != 0){
                    		JOptionPane.showMessageDialog(source,
                    				C4TApplicationResources.getLabel("label.out.step"), 
                    				"Error Dialog", JOptionPane.ERROR_MESSAGE);
                    		return false;
                    	}else{
                    		return true;
                    	}
                    }
        		}
        	}
        	//finally report if the value is out of range
        	if(!inRange){
        		// A missing min or max shows as a blank in the message.
        		String min = " ";
        		if(criterion.getMin() != null){
        			min = criterion.getMin().toStringVerifyer();
        		}
        		String max = " ";
        		if(criterion.getMax() != null){
        			max = criterion.getMax().toStringVerifyer();
        		}
            	JOptionPane.showMessageDialog(
            			source,
            			C4TApplicationResources.getLabel("label.out.range")+ ", "
            			+ C4TApplicationResources.getLabel("label.right.range")+
            			": [" + min + " : " + max + "]",
            			"Error Dialog", 
            			JOptionPane.ERROR_MESSAGE);
            	return false;
        	}else{
        		return true;
        	}   
        } catch (NumberFormatException ex) {
        	
        	JOptionPane.showMessageDialog(
        			source,
        			C4TApplicationResources.getLabel("label.not.number"),
        			"Error Dialog", 
        			JOptionPane.ERROR_MESSAGE);
        	return false;
        }
	}

	@Override
	public boolean shouldYieldFocus(JComponent input) {
		return  verify(input);
	}

}
