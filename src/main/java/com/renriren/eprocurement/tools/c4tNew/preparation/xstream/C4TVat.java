/*
 * Holds one year's VAT measures for XStream mapping: each object is written as a vat-value
 * element, with the year as an attribute and its C4TMeasure entries nested under a measures
 * element.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("vat-value")
public class C4TVat {

	@XStreamAlias("year")
	@XStreamAsAttribute()
	private Integer year;
	
	@XStreamAlias("measures")
	List<C4TMeasure> measures = new ArrayList<C4TMeasure>();

	
	
	/**
	 * @return the year
	 */
	public Integer getYear() {
		return year;
	}

	/**
	 * @param year the year to set
	 */
	public void setYear(Integer year) {
		this.year = year;
	}


	public void add(C4TMeasure measure){
		measures.add(measure);
	}
	
	public void remove(C4TMeasure measure){
		// List.remove drops only the first entry equal to the given measure, and does nothing if
		// none matches.
		measures.remove(measure);
	}
	
	
	/**
	 * @return the measures
	 */
	public List<C4TMeasure> getMeasures() {
		return measures;
	}

	/**
	 * @param measures the measures to set
	 */
	public void setVats(List<C4TMeasure> measures) {
		this.measures = measures;
	}
	
}
