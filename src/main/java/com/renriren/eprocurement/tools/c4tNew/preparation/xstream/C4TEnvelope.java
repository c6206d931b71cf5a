/*
 * Maps an envelope element to and from XML through XStream annotations and shows it as a tree node
 * of type C4TEnvelope. It holds a list of section components along with settings such as type,
 * weight, discount, budget, currency and limits. Fields marked as attributes go on the envelope
 * tag, and the other aliased fields become child elements. compareTo ranks two envelopes only by
 * their type text.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveInteger;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("envelope")
public class C4TEnvelope implements JTreeC4TCompopnent {

	@Override
	public JTreeC4TCompopnentType getJType() {

		return JTreeC4TCompopnentType.C4TEnvelope;
	}

	/**
	 * Filled with an empty list by the constructor, so add and remove work straight after
	 * construction; after setNodes(null), add and remove throw a NullPointerException.
	 */
	private List<C4TSectionComponent> nodes;

	public void add(C4TSectionComponent c4t) {
		getNodes().add(c4t);
	}

	public void remove(C4TSectionComponent c4t) {
		getNodes().remove(c4t);
	}

	public List<C4TSectionComponent> getNodes() {
		return nodes;
	}

	public void setNodes(List<C4TSectionComponent> nodes) {
		this.nodes = nodes;
	}

	@XStreamAlias("type")
	@XStreamAsAttribute
	String type;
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

	@XStreamAlias("vat-allowed")
	Boolean vatAllowed;
	
	@XStreamAlias("tax-allowed")
	Boolean taxAllowed;

	@XStreamAlias("budget")
	C4TPositiveDouble budget;

	@XStreamAlias("label")
	private String label;
	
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

	public Boolean getVatAllowed() {
		return vatAllowed;
	}

	public void setVatAllowed(Boolean vatAllowed) {
		this.vatAllowed = vatAllowed;
	}

	public Boolean getTaxAllowed() {
		return taxAllowed;
	}

	public void setTaxAllowed(Boolean taxAllowed) {
		this.taxAllowed = taxAllowed;
	}


	public C4TPositiveDouble getBudget() {
		return budget;
	}

	public void setBudget(C4TPositiveDouble budget) {
		this.budget = budget;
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

	/**
	 * Returns only the type text, or null while the type is unset.
	 */
	public String writeValues() {
		return getType();
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Unlike getLabel, which returns the label read from XML, this looks the text up in the
	 * application resources using the name attribute as the key.
	 */
	public String getAppLabel() {
		return C4TApplicationResources.getLabel(getName());
	}

	public void setLabel(String label) {
		this.label = label;
	}
	@XStreamAlias("fdr-value")
	 private C4TPositiveDouble furtherDiscountValue;
	@XStreamAlias("fdr-terms")
	 String furtherDiscountTerms;




	@XStreamAlias("currency")
	private String currency;
	@XStreamAlias("name")
	@XStreamAsAttribute
	private String name;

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

	public String getFurtherDiscountTerms() {
		return furtherDiscountTerms;
	}

	public void setFurtherDiscountTerms(String furtherDiscountTerms) {
		this.furtherDiscountTerms = furtherDiscountTerms;
	}


	@XStreamAlias("sequence")
	@XStreamAsAttribute
	private Integer sequence;
	@XStreamAlias("id")
	@XStreamAsAttribute
	private Long id;
	/**
	 * Transient, so XStream skips it on both write and read; the value lives only in memory and is
	 * null again after an envelope is read from XML.
	 */
	private transient Boolean multi_item;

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

	@XStreamAlias("threshold")
	C4TPositiveInteger threshold;

	public C4TPositiveInteger getThreshold() {
		return threshold;
	}

	public void setThreshold(C4TPositiveInteger threshold) {
		this.threshold = threshold;
	}

	public C4TEnvelope() {
		nodes = new ArrayList<C4TSectionComponent>();
	}

	
	/**
	 * Orders envelopes by a rank taken from the type: proof 1, technical 2, commercial 3,
	 * financial 4, and 0 for any other text, so unknown types sort first.
	 */
	public int compareTo(Object o) {

		int result = 0;
		// A null argument or one of another class counts as equal rather than raising an error.
		if( (o == null) || (! ( o instanceof C4TEnvelope))){
			return result ;
		}
		int position1 = 0;
		int position2 = 0;
		C4TEnvelope envelope = (C4TEnvelope) o;
		
		// The checks are separate ifs, not else-ifs, so if two constants matched the same text,
		// the later check would set the rank.
		if(getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)){
			position1 = 1;
			
		}
		if(getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)){
			position1 = 2;		
		}

		if(getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_COMMERCIAL)){
			position1 = 3;
			
		}

		if(getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)){
			position1 = 4;
			
		}

		
		
		if(envelope.getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)){
			position2 = 1;
			
		}
		
		if(envelope.getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)){
			position2 = 2;
		}
		if(envelope.getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_COMMERCIAL)){
			position2 = 3;
			
		}
		if(envelope.getType().equalsIgnoreCase( C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)){
			position2 = 4;
			
		}
		
		 // For example, this envelope "technical" (2) against another "financial" (4) returns -1,
		 // while two "commercial" envelopes return 0.
		 if(position1> position2){
			 return 1;
		 }
		 if(position1< position2){
			 return -1;
		 }
					
		return 0;
	}

}
