/*
 * Holds a measure as a unit attribute and a value, with C4TMeasureConverter on the class in charge
 * of the XML form. The value can be set as a C4TPositiveDouble or as text, which is wrapped in
 * one.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TMeasureConverter;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

@XStreamAlias("measure")
@XStreamConverter(C4TMeasureConverter.class)
public class C4TMeasure{

	@XStreamAlias("unit")
	@XStreamAsAttribute
	private String unit;

	
	private C4TPositiveDouble value;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public C4TPositiveDouble getValue() {
		return value;
	}

	public void setValue(C4TPositiveDouble value) {
		this.value = value;
	}
	
	/**
	 * Builds a new wrapper from the text each time, so how bad text is handled depends on the
	 * C4TPositiveDouble constructor.
	 */
	public void setValue(String value) {
		setValue(new C4TPositiveDouble(value));
	}
	
	
}
