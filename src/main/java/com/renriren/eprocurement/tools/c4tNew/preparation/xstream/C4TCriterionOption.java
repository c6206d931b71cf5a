/*
 * One selectable option of a criterion: a display string paired with an integer attribute that
 * formulas use. C4TCriterionOptionConvertor, named in the annotation, reads and writes its XML.
 * Criteria keep these objects in their options list, and print logs both fields.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TCriterionOptionConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @property String Value
 * @property String Attribute Value (for formula)
 */
@XStreamAlias("option")
@XStreamConverter(value = C4TCriterionOptionConvertor.class)
public class C4TCriterionOption implements C4TFormulaComponent {
	
    protected static final Logger log = LoggerFactory.getLogger( C4TCriterionOption.class);

    Integer valueAttribute;
    String value;
    
	public C4TCriterionOption() {}

	/**
	 * Copies both fields; a null valueAttribute or value is copied as null.
	 */
	public C4TCriterionOption(C4TCriterionOption obj) {
		// obj must be non-null, since its getters are called on it directly.
		this.valueAttribute = obj.getValueAttribute();
		this.value = obj.getValue();
	}
	
	public C4TCriterionOption(Integer valueAttribute, String value) {
		setValueAttribute(valueAttribute);
		setValue(value);
	}	
	
	/**
	 * Leaves valueAttribute null; the copy constructor copies it as null.
	 */
	public C4TCriterionOption(String value) {
		setValue(value);
	}	

	/**
	 * C4TCriterion.print calls this for each option, but only when that criterion has a formula.
	 */
	public void print(){
		log.info("setCriterionOption (attrValue = " + this.getValueAttribute() + ";   value = " + this.getValue() + ";  )");
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getValueAttribute() {
		return valueAttribute;
	}

	public void setValueAttribute(Integer valueAttribute) {
		this.valueAttribute = valueAttribute;
	}

   /**
    * Gives only the value string, leaving out the integer attribute; the result is null when no
    * value was set.
    */
   public String toString(){
      return this.value;
   }
}
