package com.renriren.eprocurement.tools.c4t.preparation.swing.text;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Limits the text to the criterion's size in characters; an empty field always passes.
 */
public class TextAreaCriterionFiledVerifier extends InputVerifier {
	
	private C4TCriterion criterion;
	
	public TextAreaCriterionFiledVerifier(final C4TCriterion criterion){
		this.criterion = criterion;
	}

	@Override
	public boolean verify(JComponent input) {
        final JTextComponent source = (JTextComponent)input;
        final String text = source.getText();
        
        if (text == null || text.length() == 0){//if the textField is empty
        	return true;
        }
    	boolean inRange = true;
    	//Firstly we check if the text length is inside of the allowed size 
    	if(criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0 &&
    			text.length() > criterion.getSize().getValue().intValue()){
    		//this means that the text is longer than the allowed size
    		inRange = false;
    	}
    	//finally report if the text is too long
    	if(!inRange){
        	JOptionPane.showMessageDialog(
        			source,
        			C4TApplicationResources.getLabel("label.out.range.text"),
        			"Error Dialog", 
        			JOptionPane.ERROR_MESSAGE);
        	return false;
    	}else{
    		return true;
    	}   
	}

	@Override
	public boolean shouldYieldFocus(JComponent input) {
		// Focus stays in the area until the text fits.
		return verify(input);
	}

}
