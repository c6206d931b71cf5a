/*
 * Represents one <option> entry in the options list of a criterion, holding the option text plus
 * an optional integer attribute. Its XML form is handled by C4TCriterionOptionConvertor through
 * the class-level annotation, and the class also serves as a formula component. toString returns
 * the bare text, so an option converted to a string shows just its value.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TCriterionOptionConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

@XStreamAlias("option")
@XStreamConverter(C4TCriterionOptionConvertor.class)
public class C4TCriterionOption implements C4TFormulaComponent {
    Integer valueAttribute;
    String value;

    public C4TCriterionOption() {
    }

    /**
     * Copy constructor.
     */
    public C4TCriterionOption(final C4TCriterionOption obj) {
        // String and Integer are immutable, so copying the references yields an option independent
        // of obj; a null obj throws NullPointerException.
        this.valueAttribute = obj.getValueAttribute();
        this.value = obj.getValue();
    }

    public C4TCriterionOption(Integer valueAttribute, String value) {
        setValueAttribute(valueAttribute);
        setValue(value);
    }

    /**
     * valueAttribute stays null, and the copy constructor copies it as null.
     */
    public C4TCriterionOption(String value) {
        setValue(value);
    }

    public void print() {
        System.out.println("setCriterionOption (attrValue = " + getValueAttribute() + ";   value = " + getValue() + ";  )");
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return Returns the valueAttribute.
     */
    public Integer getValueAttribute() {
        return valueAttribute;
    }

    /**
     * @param valueAttribute The valueAttribute to set.
     */
    public void setValueAttribute(Integer valueAttribute) {
        this.valueAttribute = valueAttribute;
    }

    @Override
    public String toString() {
        // Returns null when no text was set, so string concatenation shows null for such an
        // option.
        return this.value;
    }
}
