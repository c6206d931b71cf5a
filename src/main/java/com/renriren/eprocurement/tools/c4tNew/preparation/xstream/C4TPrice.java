/*
 * Maps a price element that holds a year attribute and a list of measures, and reads its amount
 * from the first measure. The criterion label and mandatory flag are transient, so they stay in
 * memory and never reach XML.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("price")

public class C4TPrice {

	@XStreamAlias("year")
	@XStreamAsAttribute
	private Integer year;

	@XStreamAlias("measures")
	List<C4TMeasure> measures;

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}


	{
		// Runs on every construction, so add, remove and getValue can use the list without a null
		// check.
		measures = new ArrayList<C4TMeasure>();
	}

	public void add(C4TMeasure measure) {
		measures.add(measure);

	}

	public void remove(C4TMeasure measure) {
		measures.remove(measure);

	}

	public List<C4TMeasure> getMeasures() {
		return measures;
	}

	/**
	 * @return the amount of the first measure, or null while there is none
	 */
	public C4TPositiveDouble getValue() {
		return measures.isEmpty() ? null : measures.get(0).getValue();
	}

	/**
	 * Replaces the whole measures list, so getValue then reads the first entry of the new list;
	 * passing null makes add, remove and getValue throw.
	 */
	public void setVats(List<C4TMeasure> measures) {
		this.measures = measures;
	}

	/**
	 * Transient, so XStream skips it, and it is null after a price is read from XML.
	 */
	private transient String criterionLabel;

	public String getCriterionLabel() {
		return criterionLabel;
	}

	public void setCriterionLabel(String criterionLabel) {
		this.criterionLabel = criterionLabel;
	}
	
	private transient Boolean criterionMandatory;

	public Boolean getCriterionMandatory() {
		return criterionMandatory;
	}

	public void setCriterionMandatory(Boolean criterionMandatory) {
		this.criterionMandatory = criterionMandatory;
	}

}
