/*
 * Represents one formula option as a pair of integers, an attribute value and a content value,
 * like the option elements in the block comment. C4TFormulaOptionConvertor produces and reads its
 * XML form instead of field annotations. print writes both numbers to standard output.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TFormulaOptionConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

/*
 * 	<option value="100">10</option>
	<option value="20">0.2</option>
 */

@XStreamAlias("option")
@XStreamConverter(C4TFormulaOptionConvertor.class)
public class C4TFormulaOption implements C4TFormulaComponent {

	/**
	 * Leaves both numbers null, so print then shows the text null for each.
	 */
	public C4TFormulaOption() {
		
	}
	
	public C4TFormulaOption(Integer valueAttribute, Integer value) {
		setValueAttribute(valueAttribute);
		setValue(value);
	}
	
	Integer valueAttribute;
	Integer value;
	
	public void print() {
		 System.out.println("setOption (attrValue = " + getValueAttribute()+";   value = "+getValue()+";  )");
	}
	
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
