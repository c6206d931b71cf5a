/*
 * Models a tender envelope that XStream maps to and from an "envelope" element. The identifying
 * and weighting values become attributes, and the financial settings (present-value calculation,
 * years, discount, further discount, currency) become child elements. The contained section
 * components sit in the nodes list. Callers build that tree with add and remove, which go through
 * getNodes, so a list swapped in by setNodes is the one that changes. compareTo gives envelopes a
 * fixed order by their type text, and the transient multi-item flag exists only in memory.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("envelope")
public class C4TEnvelope implements JTreeC4TCompopnent {

	/**
	 * Tells the tree view code that this node is an envelope; the constant is the same whatever
	 * the field values are.
	 */
	@Override
	public JTreeC4TCompopnentType getJType() {
		
		return JTreeC4TCompopnentType.C4TEnvelope;
	}


	

	/**
	 * Holds the section type text that compareTo ranks; it is kept as a plain string, so any value
	 * is accepted here.
	 */
	@XStreamAlias("type")
	@XStreamAsAttribute
	String type;

	/**
	 * Weight is stored as raw attribute text, and this class never parses it as a number.
	 */
	@XStreamAlias("weight")
	@XStreamAsAttribute
	String weight;
		
	@XStreamAlias("awarded-per-item")
	@XStreamAsAttribute
	C4TBooleanTrueFalse awarded_per_item;
	
	@XStreamAlias("present-value-calc")
	Boolean presentValueCalc;

	@XStreamAlias("num-of-years")
	Integer numOfYears;

	@XStreamAlias("discount")
	private C4TPositiveDouble discount;

	@XStreamAlias("fdr-allowed")
	Boolean fdrAllowed;
	
	@XStreamAlias("label")
	private String label;
	
	
	@XStreamAlias("fdr-value")
	private C4TPositiveDouble furtherDiscountValue;
		
	@XStreamAlias("currency")
	private String currency;

	@XStreamAlias("name")
	@XStreamAsAttribute
	private String name;

	@XStreamAlias("sequence")
	@XStreamAsAttribute
	private Integer sequence;

	@XStreamAlias("id")
	@XStreamAsAttribute
	private Long id;

	
	/**
	 * Transient, so XStream neither writes nor reads it; after loading from XML it stays null
	 * until setMulti_item is called.
	 */
	private transient Boolean multi_item;

	
	public Integer getNumOfYears() {
		return numOfYears;
	}

	public void setNumOfYears(Integer numOfYears) {
		this.numOfYears = numOfYears;
	}

	public C4TPositiveDouble getDiscount() {
		return discount;
	}

	public void setDiscount(C4TPositiveDouble discount) {
		this.discount = discount;
	}

	public Boolean getFdrAllowed() {
		return fdrAllowed;
	}

	public void setFdrAllowed(Boolean fdrAllowed) {
		this.fdrAllowed = fdrAllowed;
	}

	/**
	 * Starts empty so add and remove work on a newly built envelope; setNodes replaces the list
	 * object itself rather than copying its entries.
	 */
	private List<C4TSectionComponent> nodes = new ArrayList<C4TSectionComponent>();

	public void add(C4TSectionComponent c4t) {
		getNodes().add(c4t);
	}

	public void remove(C4TSectionComponent c4t) {
		getNodes().remove(c4t);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public List<C4TSectionComponent> getNodes() {

		return nodes;
	}

	public void setNodes(List<C4TSectionComponent> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Returns only the type text, so two envelopes of the same type give the same string.
	 */
	public String writeValues() {
		return getType();
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * Looks up the display text by the envelope's name, not by the label field.
	 */
	public String getAppLabel() {
		return C4TApplicationResources.getLabel(getName());
	}
	

	public void setLabel(String label) {
		this.label = label;

	}

	public Boolean getPresentValueCalc() {
		return presentValueCalc;
	}

	public void setPresentValueCalc(Boolean presentValueCalc) {
		this.presentValueCalc = presentValueCalc;
	}

	public C4TPositiveDouble getFurtherDiscountValue() {
		return furtherDiscountValue;
	}

	public void setFurtherDiscountValue(C4TPositiveDouble furtherDiscountValue) {
		this.furtherDiscountValue = furtherDiscountValue;
	}

	public Boolean getMulti_item() {
		return multi_item;
	}

	public void setMulti_item(Boolean multi_item) {
		this.multi_item = multi_item;
	}

	public C4TBooleanTrueFalse getAwarded_per_item() {
		return awarded_per_item;
	}

	public void setAwarded_per_item(C4TBooleanTrueFalse awarded_per_item) {
		this.awarded_per_item = awarded_per_item;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// compareTo used for the sorting of the envolopes by type.
	public int compareTo(Object o) {

		// The result stays 0 when o is null or not an envelope, so such arguments compare as
		// equal.
		int result = 0;

		if (o != null && o instanceof C4TEnvelope) {
			// Each side is ranked proof 1, technical 2, financial 3, matched case-insensitively,
			// and any other type keeps rank 0 and sorts before all three. For example, proof
			// against financial gives 1 versus 3, so the result is -1 and proof comes first.
			int position1 = 0;
			int position2 = 0;

			C4TEnvelope envelope = (C4TEnvelope) o;

			if (getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)) {
				position1 = 1;
			}
			if (getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)) {
				position1 = 2;
			}
			if (getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
				position1 = 3;
			}

			if (envelope.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)) {
				position2 = 1;
			}
			if (envelope.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)) {
				position2 = 2;
			}
			if (envelope.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
				position2 = 3;
			}

			// Only the sign is returned, never the gap between ranks: technical against proof
			// gives 2 > 1 and yields 1.
			if (position1 > position2) {
				result = 1;
			} else if (position1 < position2) {
				result = -1;
			} else
				result = 0;

		}

		return result;
	}

}
