package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree component for a single year, holding that year's price, VAT and tax lists. It has no
 * XStream alias annotations.
 */
public class C4TYear implements C4TSectionComponent {
	protected static final Logger log = LoggerFactory.getLogger(C4TYear.class);
	
	private Integer year;
	
	private Integer position;
	
	private List<C4TPrice> criterionPrices = new ArrayList<C4TPrice>() ;
	
	private List<C4TVat> criterionVats = new ArrayList<C4TVat>() ;
	
	private List<C4TTax> criterionTaxes = new ArrayList<C4TTax>() ;
	
	private Boolean completed;
	
	/**
	 * Logs only the header lines. Year contents are not printed.
	 */
	public void print() {
		log.info("Begin Year--->" );
		log.info("year nodes = ");
		
	}

	public JTreeC4TCompopnentType getJType() {
		return JTreeC4TCompopnentType.C4TYear;
	}


	/* (non-Javadoc)
	 * @see com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent#writeValues()
	 */
	public String writeValues() {
		// Throws NullPointerException if year was never set.
		return "Year " + year.toString();
	}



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

	/**
	 * @return the position
	 */
	public Integer getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * @return the criterionPrices
	 */
	public List<C4TPrice> getCriterionPrices() {
		return criterionPrices;
	}

	/**
	 * @param criterionPrices the criterionPrices to set
	 */
	public void setCriterionPrices(List<C4TPrice> criterionPrices) {
		this.criterionPrices = criterionPrices;
	}

	/**
	 * @return the criterionVats
	 */
	public List<C4TVat> getCriterionVats() {
		return criterionVats;
	}

	/**
	 * @param criterionVats the criterionVats to set
	 */
	public void setCriterionVats(List<C4TVat> criterionVats) {
		this.criterionVats = criterionVats;
	}

	/**
	 * @return the criterionTaxes
	 */
	public List<C4TTax> getCriterionTaxes() {
		return criterionTaxes;
	}

	/**
	 * @param criterionTaxes the criterionTaxes to set
	 */
	public void setCriterionTaxes(List<C4TTax> criterionTaxes) {
		this.criterionTaxes = criterionTaxes;
	}

	/**
	 * @return the completed
	 */
	public Boolean isCompleted() {
		// Returns null until set, so unboxing the result to boolean would throw.
		return completed;
	}

	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public BigInteger getId() {
		// Every year reports the same id "4". A new BigInteger is created on each call, so compare
		// ids with equals, not ==.
		return new BigInteger("4");
	}

	/**
	 * Always 0, so every year compares as equal and a stable sort keeps years in their existing
	 * order.
	 */
	public int compareTo(Object o) {
		return 0;
	}
	
}
