/*
 * Holds one criterion of a tender section in the form XStream reads and writes. Fields marked as
 * attributes become attributes of the criterion element, the other fields become child elements,
 * and transient fields stay out of the XML. One class serves every criterion type, so the type
 * string decides which fields carry data, and most accessors just pass values through. The
 * criterion's entered value lives in the first node of valueNodes: setValue(String) creates,
 * overwrites or clears that node, and getValue reads it. compareTo sorts criteria alongside
 * sections by level and then by position, and print logs the criterion together with its formula
 * and options.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBigDecimal;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveBigDecimal;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveInteger;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Criterion is generic for all dim values
 * having different attributes and all the elements declared 
 * but using only those appropriate for type
 * 
 */
@XStreamAlias("criterion")
public class C4TCriterion implements C4TSectionComponent, Comparable {
    
    /**
     * Shared by all instances; print writes every line through it at info level.
     */
    protected static final Logger log = LoggerFactory.getLogger(C4TCriterion.class);
    private final transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    @XStreamOmitField
    private transient String hardcopyReferenceId;
    
    /**
     * Tells the tree view that this node is a criterion; the same constant is returned for every
     * instance.
     */
    @Override
    public JTreeC4TCompopnentType getJType(){
        return JTreeC4TCompopnentType.C4TCriterion;
    }
    
    /**
     * XStream skips transient fields, so these hold only working data set by callers, such as the
     * section type, file size, certificate flag, lot and envelope. They are lost when the
     * criterion is written to XML and read back.
     */
    transient String sectionType;
    transient long fileSize;
    transient boolean useCertificate;
    private transient String lotId;
    private transient String envelopeType;
    private transient Long envelopeId;

    /**
     * Each attribute field from here on is written as an attribute of the criterion element, and
     * XStream leaves the attribute out when the field is null.
     */
    @XStreamAlias("id")
    @XStreamAsAttribute
    BigInteger id;
    
    @XStreamAlias("master-id")
    @XStreamAsAttribute
    BigInteger masterId;

    @XStreamAlias("uuid")
    @XStreamAsAttribute
    String uuid;

    @XStreamAlias("parent-uuid")
    @XStreamAsAttribute
    String parentUuid;

    @XStreamAlias("espd-condition")
    @XStreamAsAttribute
    Integer espdCondition;

    @XStreamAlias("espd-criterion")
    @XStreamAsAttribute
    Integer espdCriterion;

    @XStreamAlias("show-on")
    @XStreamAsAttribute
    Integer showOn;

    @XStreamAlias("espd")
    @XStreamAsAttribute
    private Integer espd;

    @XStreamAlias("jv-id")
    @XStreamAsAttribute
    private Integer jvId;

    /**
     * level and position (pos) are the sort keys used by compareTo, so any criterion that gets
     * sorted needs both of them set.
     */
    @XStreamAlias("level")
    @XStreamAsAttribute
    private Integer level;

    @XStreamAlias("subgroup-id")
    @XStreamAsAttribute
    private Integer subgroupId;

    @XStreamAlias("pos")
    @XStreamAsAttribute
    private Integer position;
    
    /**
     * The type string decides which of the attributes and elements that follow apply; print
     * compares it with "date-range" ignoring case.
     */
    @XStreamAlias("type")
    @XStreamAsAttribute
    String type;
    
    @XStreamAlias("weight")
    @XStreamAsAttribute
    String weight;
    
    @XStreamAlias("mandatory")
    @XStreamAsAttribute
    Integer mandatory;
    
    @XStreamAlias("mandatory-attachment")
    @XStreamAsAttribute
    Integer mandatorytAttachment;
    
    @XStreamAlias("included-in-evaluation")
    @XStreamAsAttribute
    private Integer includedInEvaluation;
    
    @XStreamAlias("size")
    @XStreamAsAttribute
    C4TPositiveInteger size;
    
    @XStreamAlias("rows")
    @XStreamAsAttribute
    C4TPositiveInteger rows;
    
    @XStreamAlias("cols")
    @XStreamAsAttribute
    C4TPositiveInteger cols;
    
    @XStreamAlias("min")
    @XStreamAsAttribute
    C4TBigDecimal min;
    
    @XStreamAlias("max")
    @XStreamAsAttribute
    C4TBigDecimal max;
    
    @XStreamAlias("step")
    @XStreamAsAttribute
    C4TPositiveBigDecimal step;
    
    @XStreamAlias("from")
    @XStreamAsAttribute
    Date from;
    
    @XStreamAlias("to")
    @XStreamAsAttribute
    Date to;
    
    @XStreamAlias("appearance")
    @XStreamAsAttribute
    String appearance;
    
    @XStreamAlias("multiple")
    @XStreamAsAttribute
    Integer multiple;
    
    /**
     * Read through getSupplierReadOnly, which turns a missing attribute into false.
     */
    @XStreamAlias("supplierReadOnly")
    @XStreamAsAttribute
    Boolean supplierReadOnly;
    
    @XStreamAlias("domestic-discount-allowed")
    @XStreamAsAttribute
    Boolean domesticDiscountAllowed;

    /**
     * label and currency have no attribute annotation, so they are written as child elements,
     * which lets them hold longer text.
     */
    @XStreamAlias("label")
    String label;
    
    @XStreamAlias("currency")
    String currency;
    
    @XStreamAlias("percentage")
    @XStreamAsAttribute
    Integer percentage;
    
    @XStreamAlias("domestic-discount")
    private Boolean domesticDiscount;
    
    @XStreamAlias("relevant-doc")
    String relevantDoc;
    
    /**
     * With no alias, XStream names this element after the field. The list starts null, unlike vats
     * and taxes, so add(C4TPrice) needs setPrices to have run first.
     */
    List<C4TPrice>  prices;
    
    /**
     * vats and taxes start as empty lists, so their add and remove methods work on a newly built
     * criterion.
     */
    @XStreamAlias("vat-values")
    List<C4TVat>  vats = new ArrayList<C4TVat>();

    @XStreamAlias("tax-values")
    List<C4TTax>  taxes = new ArrayList<C4TTax>();

    /**
     * The threshold element is held in trashold, and its getter and setter keep that spelling.
     */
    @XStreamAlias("threshold")
    C4TPositiveInteger  trashold;
    
    @XStreamAlias("auto-score")
    String  autoScore;
    
    @XStreamAlias("weighted-score")
    String  weightedScore;

    @XStreamAlias("date1")
    C4TCriterionDate date1;
    
    @XStreamAlias("date2")
    C4TCriterionDate date2;
    
    @XStreamAlias("options")
    List<C4TCriterionOption>  options;
    
    @XStreamAlias("formula")
    C4TFormula  formula;
    
    @XStreamAlias("code")
    @XStreamAsAttribute
    String code;
    
    /**
     * The attribute form of quantity, which shares its alias with quantityField below. getQuantity
     * returns this field whenever it is non-null.
     */
    @XStreamAlias("quantity")
    @XStreamAsAttribute
    Double quantity;
    
    @XStreamAlias("unit")
    @XStreamAsAttribute
    String unit;
    
    @XStreamAlias("EO")
    @XStreamAsAttribute
    String EO;
    
    @XStreamAlias("unit-price")
    @XStreamAsAttribute
    Double unit_price;
    
    @XStreamAlias("description")
    String description;
    
    @XStreamAlias("comment")
    String comment;
 
    @XStreamAlias("doc-comment")
    String docComment;
    @XStreamAlias("unspsc-code")
    String unspscCode;
    /**
     * The element form of quantity; getQuantity falls back to this field when the attribute field
     * is null.
     */
    @XStreamAlias("quantity")
    Double quantityField;
    @XStreamAlias("unit-measure")
    String unitMeasure;
    @XStreamAlias("delivery-date")
    String deliveryDate;
    @XStreamAlias("total-price")
    String totalPrice;
    @XStreamAlias("country-origin")
    String countryOrigin;


    /**
     * Holds the criterion's entered value. The String accessors only touch index 0, while the list
     * setter and getValues work on the whole list. A null list means that no value is set.
     */
    List<C4TCriterionValue> valueNodes;
    
    /**
     * Maps a missing attribute to false so callers can unbox the result without a null check: null
     * gives false, TRUE gives true. getDomesticDiscountAllowed has no such default and can return
     * null.
     */
    public Boolean getSupplierReadOnly() {
        if (this.supplierReadOnly == null){
            return false;
        }else{
            return this.supplierReadOnly;
        }
    }

    public void setSupplierReadOnly(Boolean supplierReadOnly) {
        this.supplierReadOnly = supplierReadOnly;
    }

    public Boolean getDomesticDiscountAllowed() {
        return domesticDiscountAllowed;
    }

    public void setDomesticDiscountAllowed(Boolean domesticDiscountAllowed) {
        this.domesticDiscountAllowed = domesticDiscountAllowed;
    }
    
    public Boolean getDomesticDiscount() {
        return domesticDiscount;
    }

    public void setDomesticDiscount(Boolean domesticDiscount) {
        this.domesticDiscount = domesticDiscount;
    }

    /**
     * prices starts null, so setPrices must supply a list before add or remove is called.
     */
    public void add(C4TPrice c4t){
        prices.add(c4t);
    }
    
    public void remove(C4TPrice c4t){
        prices.remove(c4t);
    }
    
    public List<C4TPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<C4TPrice> prices) {
        this.prices = prices;
    }

    /**
     * Adds to whichever list is held right now; after setVats replaces it, later adds go to the
     * new list.
     */
    public void add(C4TVat c4t){
        vats.add(c4t);
    }
    
    public void remove(C4TVat c4t){
        vats.remove(c4t);
    }
    
    public List<C4TVat> getVats() {
        return vats;
    }

    public void setVats(List<C4TVat> taxes) {
        this.vats = taxes;
    }

    public void add(C4TTax c4t){
        taxes.add(c4t);
    }
    
    public void remove(C4TTax c4t){
        taxes.remove(c4t);
    }
    
    public List<C4TTax> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<C4TTax> taxes) {
        this.taxes = taxes;
    }


    
    
    /**
     * valueNodes must be non-null here. setValue with a non-blank String, or the list setter,
     * makes it so, and a blank setValue sets it back to null.
     */
    public void add(C4TCriterionValue c4t){
        valueNodes.add(c4t);
    }
    
    public void remove(C4TCriterionValue c4t){
        valueNodes.remove(c4t);
    }
    
    public C4TFormula getFormula() {
        return formula;
    }

    public void setFormula(C4TFormula formula) {
        this.formula = formula;
    }


    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }    
    

    /**
     * Logs a summary line first; the node count is logged as 0 when valueNodes is null. Further
     * detail depends on content: both dates are logged for a "date-range" type in any letter case,
     * and from, date1 and the options are logged only when a formula is present. So a date-range
     * criterion with a formula and date1 logs date1 twice.
     */
    public void print(){
    	log.info("Criterion Type = " + this.type + "; Id = " + this.id + "; Label = " + this.label + "; ValueNodes size = " + (this.valueNodes!=null?this.valueNodes.size():0));
    	
    	if((this.getType() != null) && this.getType().equalsIgnoreCase("date-range")) {
    		log.info("from date1 = " + this.getDate1());
    		log.info("from date2 = " + this.getDate2());
    	}
    	
    	// The lines for from, date1 and the options sit inside this branch, so a criterion without
    	// a formula logs none of them.
    	if(this.getFormula() != null) {
    		this.getFormula().print();
            if(this.getFrom() != null)
            	log.info("FROM = "+this.getFrom());
            if(this.getDate1() != null)
            	log.info("Date1 = "+this.getDate1());
    		if(this.getOptions() != null){
                log.info("criterion options begin");
    			for (C4TCriterionOption cop : this.getOptions()) {
    				cop.print();
    			}
                log.info("criterion options end");
    		}
    	}
		log.info("Criterion end-------------------------->");
    }
    
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

        public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }
    
    /**
     * Returns the value of the first value node,
     * or an empty string when there are no value nodes.
     * @return 
     */
    public String getValue() {
        // Only the first node is read; a null or empty list gives "".
        if(valueNodes != null && !valueNodes.isEmpty())
            return valueNodes.get(0).getValue();
        else
            return "";
    }    
    
    

    /**
     * Blank input, after trimming spaces, drops every value node, and getValue then returns "".
     * Non-blank input builds a one-node list only when no list exists; otherwise it overwrites
     * node 0 and leaves any later nodes alone. Example: setValue("12") on a new criterion gives
     * one node holding "12", and a following setValue("  ") sets valueNodes to null.
     */
    public void setValue(String value) {
        if(value == null || value.trim().equals("")){
            valueNodes = null;
        }else {
            if(valueNodes==null){
                valueNodes = new ArrayList<C4TCriterionValue>();
                valueNodes.add(new C4TCriterionValue());
            }
            valueNodes.get(0).setValue(value);    

        }
    }    
    

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public String getAutoScore() {
        return autoScore;
    }

    public void setAutoScore(String autoScore) {
        this.autoScore = autoScore;
    }

    public C4TPositiveInteger getCols() {
        return cols;
    }

    public void setCols(C4TPositiveInteger cols) {
        this.cols = cols;
    }

    
    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }


    
    public Integer getMandatory() {
        return mandatory;
    }

    public void setMandatory(Integer mandatory) {
        this.mandatory = mandatory;
    }
   
    
    
    public Integer getMandatorytAttachment() {
        return mandatorytAttachment;
    }

    public void setMandatorytAttachment(Integer mandatorytAttachment) {
        this.mandatorytAttachment = mandatorytAttachment;
    }

    public C4TBigDecimal getMax() {
        return max;
    }

    public void setMax(C4TBigDecimal max) {
        this.max = max;
    }

    public C4TBigDecimal getMin() {
        return min;
    }

    public void setMin(C4TBigDecimal min) {
        this.min = min;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }

    
    public C4TPositiveInteger getRows() {
        return rows;
    }

    public void setRows(C4TPositiveInteger rows) {
        this.rows = rows;
    }
    
    public C4TPositiveInteger getSize() {
        return size;
    }

    public void setSize(C4TPositiveInteger size) {
        this.size = size;
    }
    
    public C4TPositiveBigDecimal getStep() {
        return step;
    }

    public void setStep(C4TPositiveBigDecimal step) {
        this.step = step;
    }
    
    
    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }
    
    
    public C4TPositiveInteger getTrashold() {
        return trashold;
    }

    public void setTrashold(C4TPositiveInteger trashold) {
        this.trashold = trashold;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
    
    public String getWeightedScore() {
        return weightedScore;
    }

    public void setWeightedScore(String weightedScore) {
        this.weightedScore = weightedScore;
    }

    public C4TCriterionDate getDate1() {
        return date1;
    }
    
    public void setDate1(C4TCriterionDate date1) {
        this.date1 = date1;
    }
    
    public C4TCriterionDate getDate2() {
        return date2;
    }
    
    public void setDate2(C4TCriterionDate date2) {
        this.date2 = date2;
    }
    
    
    public List<C4TCriterionOption> getOptions() {
        return options;
    }
    
    public void setOptions(List<C4TCriterionOption> options) {
        this.options = options;
    }
 
    
    /**
     * With no value nodes, getValue returns "", so the result is just "Criterion ".
     */
    public String writeValues() {
        return "Criterion " + getValue();
    }        

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }
    
    
    
    /**
     * Stores the given list itself, so later changes to the caller's list show up here. Passing
     * null clears the value, and getValue then returns "".
     */
    public void setValue(List<C4TCriterionValue> value) {
                valueNodes = value;
    }        
    
    /**
     * Returns the live list, or null, rather than the first-node string that getValue gives.
     */
    public List<C4TCriterionValue> getValues() {
        return valueNodes;
    }
    
    
    public String getLotId() {
        return lotId;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    public String getEnvelopeType() {
        return envelopeType;
    }

    public void setEnvelopeType(String envelopeType) {
        this.envelopeType = envelopeType;
    }

    public Long getEnvelopeId() {
        return envelopeId;
    }

    public void setEnvelopeId(Long envelopeId) {
        this.envelopeId = envelopeId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }


    public Integer getIncludedInEvaluation() {
        return includedInEvaluation;
    }

    public void setIncludedInEvaluation(Integer includedInEvaluation) {
        this.includedInEvaluation = includedInEvaluation;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }    
    
    public String getRelevantDoc() {
        return relevantDoc;
    }

    public void setRelevantDoc(String relevantDoc) {
        this.relevantDoc = relevantDoc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The attribute and the element share the name "quantity", and XStream reads only the element,
     * so a quantity read from the XML is found there.
     */
    public Double getQuantity() {
        // Example: attribute 3.0 and element 5.0 give 3.0; attribute null and element 5.0 give
        // 5.0; both null give null.
        return quantity != null ? quantity : quantityField;
    }

    /**
     * Sets only the attribute field; once it is non-null, it overrides quantityField in
     * getQuantity.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getEO() {
        return EO;
    }

    public void setEO(String eo) {
        this.EO = eo;
    }

    public Double getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(Double unit_price) {
        this.unit_price = unit_price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }  
    

    
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigInteger getMasterId() {
        return masterId;
    }

    public void setMasterIdd(BigInteger masId) {
        masterId = masId;
    }
    

    public boolean isUseCertificate() {
        return useCertificate;
    }

    public void setUseCertificate(boolean useCertificate) {
        this.useCertificate = useCertificate;
    }

    public String getDocComment() {
        return docComment;
    }

    public void setDocComment(String docComment) {
        this.docComment = docComment;
    }

    public String getUnspscCode() {
        return unspscCode;
    }

    public void setUnspscCode(String unspscCode) {
        this.unspscCode = unspscCode;
    }

    public String getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(String unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    public Double getQuantityField() {
        return quantityField;
    }

    public void setQuantityField(Double quantityField) {
        this.quantityField = quantityField;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    } 

    public String getCountryOrigin() {
        return countryOrigin;
    }

    public void setCountryOrigin(String countryOrigin) {
        this.countryOrigin = countryOrigin;
    }

        public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(String parentUuid) {
        this.parentUuid = parentUuid;
    }

    public Integer getEspdCondition() {
        return espdCondition;
    }

    public void setEspdCondition(Integer espdCondition) {
        this.espdCondition = espdCondition;
    }

    public Integer getEspdCriterion() {
        return espdCriterion;
    }

    public void setEspdCriterion(Integer espdCriterion) {
        this.espdCriterion = espdCriterion;
    }

    public Integer getShowOn() {
        return showOn;
    }

    public Integer getSubgroupId() {
        return subgroupId;
    }

    public void setShowOn(Integer showOn) {
        this.showOn = showOn;
    }
    
    
    
    
    /**
     * Orders by level, then by position when the levels tie, against either a C4TSection or
     * another criterion. A null argument or an object of any other type compares as equal (0).
     * Integer.compareTo is called on these values, so both levels must be non-null, and so must
     * both positions when the levels are equal. Example: level 1, pos 5 against level 1, pos 2
     * gives a positive result, so this criterion sorts after the other.
     */
    @Override
    public int compareTo(Object o) {
        int result = 0;

        if (o != null) {
            if (o instanceof C4TSection) {
                C4TSection section = (C4TSection) o;

                // The levels decide alone unless they are equal; only a tie reaches the position
                // comparison.
                result = this.getLevel().compareTo(section.getLevel());
                if (result == 0) {
                    result = this.getPosition().compareTo(section.getPosition());
                }
            }

            if (o instanceof C4TCriterion) {
                C4TCriterion criterion = (C4TCriterion) o;

                result = this.getLevel().compareTo(criterion.getLevel());
                if (result == 0) {
                    result = this.getPosition().compareTo(criterion.getPosition());
                }
            }
        }

        return result;
    }
    
      public Integer getEspd() {
        return espd;
    }

    public void setEspd(Integer espd) {
        this.espd = espd;
    }

    public Integer getJvId() {
        return jvId;
    }

    public void setJvId(Integer jvId) {
        this.jvId = jvId;
    }    
    
}
