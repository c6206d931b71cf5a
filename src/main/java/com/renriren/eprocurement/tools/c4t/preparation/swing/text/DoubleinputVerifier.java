/*
 * Keeps a Swing text field to a decimal number within an inclusive range, 0 to 100 unless the
 * setters change it. Swing calls shouldYieldFocus when focus would leave the field, and that
 * defers to verify. verify parses the text and shows a modal error dialog on bad input, so focus
 * stays until the text is fixed or cleared.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.text;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class DoubleinputVerifier extends InputVerifier {

    /**
     * The minimum input allowed
     */
    private Double minimum = 0.0;
    
    /**
     * The maximum input allowed
     */
    private Double maximum = 100.0;
    
    @Override
    public boolean verify(JComponent input) {
        JTextComponent source = (JTextComponent)input;
        String text = source.getText();
        // An empty field is accepted so the user can leave it without entering a value.
        if (text.length() != 0){
            try {
                Double value = Double.parseDouble(text);
                // Both bounds are inclusive: with the defaults, 100 passes while 100.5 or -1 fail
                // with the dialog.
                if ((value < minimum) || (value > maximum)){
                    JOptionPane.showMessageDialog(source,
                            "Number must be between " + minimum + " and " +
                            maximum, "Error Dialog", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else return true;
            } catch (NumberFormatException e){
                // Text that is not a number gets the same range message as an out-of-range value.
                JOptionPane.showMessageDialog(source,
                        "Number must be between " + minimum + " and " +
                        maximum, "Error Dialog", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean shouldYieldFocus(JComponent input) {
        return  verify(input);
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
