/*
 * Holds an option as two integers, a value attribute and a value, and logs them through print.
 * Because C4TFormulaOptionConvertor is declared on the class, that converter decides the XML form,
 * and the fields carry no aliases.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TFormulaOptionConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XStreamAlias("option")
@XStreamConverter(C4TFormulaOptionConvertor.class)
public class C4TFormulaOption implements C4TFormulaComponent {

    protected final static Logger log = LoggerFactory.getLogger(C4TFormulaOption.class);

    public C4TFormulaOption(){
    }
    /**
     * Either argument may be null; print then logs the word null for it.
     */
    public C4TFormulaOption(Integer valueAttribute, Integer value){
        this.setValueAttribute(valueAttribute);
        this.setValue(value);
    }

    public void print(){
        log.info("setOption (attrValue = " + this.getValueAttribute() + ";   value = " + this.getValue() + ";  )");
    }

    Integer valueAttribute;
	Integer value;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getValueAttribute() {
        return valueAttribute;
    }

    public void setValueAttribute(Integer valueAttribute) {
        this.valueAttribute = valueAttribute;
    }



}
