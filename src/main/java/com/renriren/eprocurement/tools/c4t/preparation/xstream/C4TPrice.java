/*
 * Holds one price, made of an optional year and a positive-double value, and C4TPriceConverter
 * handles its "price" element. Two transient fields carry the owning criterion's label and
 * mandatory flag for in-memory use only.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPriceConverter;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

@XStreamAlias("price")
@XStreamConverter(C4TPriceConverter.class)
public class C4TPrice {
	
	@XStreamAlias("year")
	@XStreamAsAttribute
	private Integer year;
	
	private C4TPositiveDouble value;

	/**
	 * Transient, so neither this field nor criterionMandatory is written to or read from XML; both
	 * stay null after loading unless they are set.
	 */
	private transient String criterionLabel;
	
	private transient Boolean criterionMandatory;

	public C4TPositiveDouble getValue() {
		return value;
	}

	public void setValue(C4TPositiveDouble value) {
		this.value = value;
	}
	
	/**
	 * Convenience overload that wraps the text in a new C4TPositiveDouble; how the text is parsed
	 * or checked is up to that class.
	 */
	public void setValue(String value) {
		setValue(new C4TPositiveDouble(value));
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getCriterionLabel() {
		return criterionLabel;
	}

	public void setCriterionLabel(String criterionLabel) {
		this.criterionLabel = criterionLabel;
	}

	public Boolean getCriterionMandatory() {
		return criterionMandatory;
	}

	public void setCriterionMandatory(Boolean criterionMandatory) {
		this.criterionMandatory = criterionMandatory;
	}
	
	
	
}
