/*
 * Models one <criterion> element of a tender section as an XStream-mapped bean. Scalar settings
 * such as id, type, weight, limits and pricing data are XML attributes, while label, documents,
 * scores, dates, options, formula, prices and value nodes are child elements. Transient fields
 * carry working context (section, lot, envelope, file size, certificate use) that is held in
 * memory but never written. Entered values live in the valueNodes list, and the string-based
 * getValue and setValue touch only its first node. compareTo orders criteria and sections together
 * by level and then position, so both can be sorted into one sequence.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TBigDecimal;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveBigDecimal;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveInteger;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * XML structure of the XML export C4TCriterion tag element
 * 
 */
@XStreamAlias("criterion")
public class C4TCriterion implements C4TSectionComponent, Comparable {
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    @XStreamOmitField
    private transient String hardcopyReferenceId;
    /**
     * XStream skips these transient fields, so after a round trip through XML they hold Java
     * defaults (null, 0, false) until callers set them again.
     */
    transient String sectionType;
    transient long fileSize;
    transient boolean useCertificate;
    private transient String lotId;
    private transient String envelopeType;
    private transient Long envelopeId;

    // <criterion id="3" master-id="3" type="double" weight="1.000">
    @XStreamAlias("id")
    @XStreamAsAttribute
    BigInteger id;
    @XStreamAlias("master-id")
    @XStreamAsAttribute
    BigInteger masterId;
    /**
     * Level and position are the sort keys of compareTo; both must be non-null on each side being
     * compared, because Integer.compareTo is called on them directly.
     */
    @XStreamAlias("level")
    @XStreamAsAttribute
    private Integer level;
    @XStreamAlias("pos")
    @XStreamAsAttribute
    private Integer position;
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
    /**
     * These from/to attributes are separate from the from/to inside date1 and date2; print shows
     * only this from, and only when a formula is set.
     */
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
     * Boxed so that a missing attribute can stay null; getSupplierReadOnly turns that null into
     * false.
     */
    @XStreamAlias("supplierReadOnly")
    @XStreamAsAttribute
    Boolean supplierReadOnly;

    /**
     * Provide label field
     */
    //   <label>Real Estate Location :</label>
    @XStreamAlias("label")
    String label;

    /**
     * Provide relevant document field
     */
    @XStreamAlias("relevant-doc")
    String relevantDoc;

    /**
     * Provide prices field
     */
    List<C4TPrice> prices;

    /**
     * The field and its accessors spell it trashold, while the XML element is <threshold>; the
     * alias ties the two, so renaming the field alone does not change the XML.
     */
    @XStreamAlias("threshold")
    C4TPositiveInteger trashold;
    //   <auto-score>0.00</auto-score>
    @XStreamAlias("auto-score")
    String autoScore;
    //   <weighted-score>0.00</weighted-score>
    @XStreamAlias("weighted-score")
    String weightedScore;
    //   <date1>2008-12-31</date1>
    @XStreamAlias("date1")
    C4TCriterionDate date1;
    //   <date2 from="2008-10-01" to="2009-02-28">2008-12-31</date2>
    @XStreamAlias("date2")
    C4TCriterionDate date2;
    //   <options>
    //      <option>Yes</option>
    //      <option>No</option>
    //   </options>
    @XStreamAlias("options")
    List<C4TCriterionOption> options;
    //   <formula>
    //      <expVar position="1" modifier="1">123</expVar>
    //   </formula>
    @XStreamAlias("formula")
    C4TFormula formula;

    @XStreamAlias("code")
    @XStreamAsAttribute
    String code;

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
    /**
     * Holds the entered value nodes. It has no alias, so XStream uses the field name. It may be
     * null, which getValue and writeValues treat as an empty value, while add(C4TCriterionValue)
     * needs a list to exist.
     */
    List<C4TCriterionValue> valueNodes;

    public JTreeC4TCompopnentType getJType() {
        return JTreeC4TCompopnentType.C4TCriterion;
    }

    public Boolean getSupplierReadOnly() {
        // Example: an element without the supplierReadOnly attribute leaves the field null and
        // this returns false; an explicit true or false is returned as is.
        if (supplierReadOnly == null) {
            return false;
        } else {
            return supplierReadOnly;
        }
    }

    public void setSupplierReadOnly(Boolean supplierReadOnly) {
        this.supplierReadOnly = supplierReadOnly;
    }

    /**
     * Works on the prices list directly. prices has no initializer, so setPrices or
     * deserialization must supply a list before add or remove is called, otherwise a
     * NullPointerException follows.
     */
    public void add(C4TPrice c4t) {
        prices.add(c4t);
    }

    public void remove(C4TPrice c4t) {
        prices.remove(c4t);
    }

    public List<C4TPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<C4TPrice> prices) {
        this.prices = prices;
    }

    /**
     * Same precondition as for prices: valueNodes must already exist, which setValue(String) with
     * non-blank text or setValue(List) provides.
     */
    public void add(C4TCriterionValue c4t) {
        valueNodes.add(c4t);
    }

    public void remove(C4TCriterionValue c4t) {
        this.valueNodes.remove(c4t);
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
     * DEBUG  method
     */
    public void print() {
        // Writes a debug dump to standard output; the value node count falls back to 0 when the
        // list is null.
        System.out.println("Criterion Type = " + type + "; Id = " + id + "; Label = " + label + "; ValueNodes size = " +
                (valueNodes != null ? valueNodes.size() : 0));
        // Range dates are printed for type date-range regardless of case, so DATE-RANGE also
        // matches; equalsIgnoreCase runs only after the null check on the type.
        if (getType() != null && getType().equalsIgnoreCase("date-range")) {
            System.out.println("from date1 = " + getDate1());
            System.out.println("from date2 = " + getDate2());
        }
        // From, date1 and options are printed only inside this branch, so a criterion without a
        // formula shows none of them.
        if (getFormula() != null) {
            getFormula().print();
            if (getFrom() != null) {
                System.out.println("FROM = " + getFrom());
            }
            if (getDate1() != null) {
                System.out.println("Date1 = " + getDate1());
            }
            if (getOptions() != null) {
                System.out.println("criterion options begin");
                for (C4TCriterionOption cop : getOptions()) {
                    cop.print();
                }
                System.out.println("criterion options end");
            }
        }
        System.out.println("Criterion end-------------------------->");
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the value of the first node only. It returns "" when the list is null or empty.
     */
    public String getValue() {
        if (valueNodes != null && !valueNodes.isEmpty()) {
            // Only the first node is read, so for a list holding 10 and 20 this returns 10 and
            // writeValues shows Criterion 10.
            return valueNodes.get(0).getValue();
        } else {
            return "";
        }
    }

    public void setValue(String value) {
        // Blank input clears the whole list: setValue("  ") sets valueNodes to null, after which
        // getValue returns the empty string.
        if (value != null && !value.trim().equals("")) {
            // A missing list is created with one empty node so that index 0 exists. An existing
            // list must hold at least one node, because get(0) on an empty list throws
            // IndexOutOfBoundsException.
            if (valueNodes == null) {
                valueNodes = new ArrayList<C4TCriterionValue>();
                valueNodes.add(new C4TCriterionValue());
            }
            // Only the first node changes; any later nodes in the list are kept as they are.
            valueNodes.get(0).setValue(value);
        } else {
            valueNodes = null;
        }
    }

    /**
     * @return Returns the appearance.
     */
    public String getAppearance() {
        return appearance;
    }

    /**
     * @param appearance The appearance to set.
     */
    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    /**
     * @return Returns the autoScore.
     */
    public String getAutoScore() {
        return autoScore;
    }

    /**
     * @param autoScore The autoScore to set.
     */
    public void setAutoScore(String autoScore) {
        this.autoScore = autoScore;
    }

    /**
     * @return Returns the cols.
     */
    public C4TPositiveInteger getCols() {
        return cols;
    }

    /**
     * @param cols The cols to set.
     */
    public void setCols(C4TPositiveInteger cols) {
        this.cols = cols;
    }

    /**
     * @return Returns the from.
     */
    public Date getFrom() {
        return from;
    }

    /**
     * @param from The from to set.
     */
    public void setFrom(Date from) {
        this.from = from;
    }

    /**
     * @return Returns the mandatory.
     */
    public Integer getMandatory() {
        return mandatory;
    }

    /**
     * @param mandatory The mandatory to set.
     */
    public void setMandatory(Integer mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * @return Returns the mandatorytAttachment.
     */
    public Integer getMandatorytAttachment() {
        return mandatorytAttachment;
    }

    /**
     * @param mandatorytAttachment The mandatorytAttachment to set.
     */
    public void setMandatorytAttachment(Integer mandatorytAttachment) {
        this.mandatorytAttachment = mandatorytAttachment;
    }

    /**
     * @return Returns the max.
     */
    public C4TBigDecimal getMax() {
        return max;
    }

    /**
     * @param max The max to set.
     */
    public void setMax(C4TBigDecimal max) {
        this.max = max;
    }

    /**
     * @return Returns the min.
     */
    public C4TBigDecimal getMin() {
        return min;
    }

    /**
     * @param min The min to set.
     */
    public void setMin(C4TBigDecimal min) {
        this.min = min;
    }

    /**
     * @return Returns the multiple.
     */
    public Integer getMultiple() {
        return multiple;
    }

    /**
     * @param multiple The multiple to set.
     */
    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }

    /**
     * @return Returns the rows.
     */
    public C4TPositiveInteger getRows() {
        return rows;
    }

    /**
     * @param rows The rows to set.
     */
    public void setRows(C4TPositiveInteger rows) {
        this.rows = rows;
    }

    /**
     * @return Returns the size.
     */
    public C4TPositiveInteger getSize() {
        return size;
    }

    /**
     * @param size The size to set.
     */
    public void setSize(C4TPositiveInteger size) {
        this.size = size;
    }

    /**
     * @return Returns the step.
     */
    public C4TPositiveBigDecimal getStep() {
        return step;
    }

    /**
     * @param step The step to set.
     */
    public void setStep(C4TPositiveBigDecimal step) {
        this.step = step;
    }

    /**
     * @return Returns the to.
     */
    public Date getTo() {
        return to;
    }

    /**
     * @param to The to to set.
     */
    public void setTo(Date to) {
        this.to = to;
    }

    /**
     * @return Returns the trashold.
     */
    public C4TPositiveInteger getTrashold() {
        return trashold;
    }

    /**
     * @param trashold The trashold to set.
     */
    public void setTrashold(C4TPositiveInteger trashold) {
        this.trashold = trashold;
    }

    /**
     * @return Returns the weight.
     */
    public String getWeight() {
        return weight;
    }

    /**
     * @param weight The weight to set.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * @return Returns the weightedScore.
     */
    public String getWeightedScore() {
        return weightedScore;
    }

    /**
     * @param weightedScore The weightedScore to set.
     */
    public void setWeightedScore(String weightedScore) {
        this.weightedScore = weightedScore;
    }

    /**
     * @return Returns the date1.
     */
    public C4TCriterionDate getDate1() {
        return date1;
    }

    /**
     * @param date1 The date1 to set.
     */
    public void setDate1(C4TCriterionDate date1) {
        this.date1 = date1;
    }

    /**
     * @return Returns the date2.
     */
    public C4TCriterionDate getDate2() {
        return date2;
    }

    /**
     * @param date2 The date2 to set.
     */
    public void setDate2(C4TCriterionDate date2) {
        this.date2 = date2;
    }

    /**
     * @return Returns the options.
     */
    public List<C4TCriterionOption> getOptions() {
        return options;
    }

    /**
     * @param options The options to set.
     */
    public void setOptions(List<C4TCriterionOption> options) {
        this.options = options;
    }

    public String writeValues() {
        // With no value nodes this yields Criterion followed by a space and nothing else, since
        // getValue returns the empty string instead of null.
        return "Criterion " + getValue();
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * Replaces the list as a whole, including with null or an empty list; the string setter writes
     * index 0, so a list given here should hold at least one node.
     */
    public void setValue(List<C4TCriterionValue> value) {
        this.valueNodes = value;
    }

    /**
     * Returns the list held by this criterion, not a copy, so changes the caller makes go straight
     * into this criterion.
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

    public Double getQuantity() {
        return quantity;
    }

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
        EO = eo;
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

    /**
     * This is the only setter for masterId, which is written as the master-id attribute.
     */
    public void setMasterIdd(BigInteger masterId) {
        this.masterId = masterId;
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


    public int compareTo(Object o) {
        // Starts at 0, so null and any object that is neither a C4TSection nor a C4TCriterion
        // compare as equal to this criterion.
        int result = 0;
        if (o != null) {
            if (o instanceof C4TSection) {
                C4TSection section = (C4TSection) o;
                // Criteria and sections share one ordering: level first, then position. Example: a
                // criterion at level 1, pos 5 against a section at level 1, pos 3 gives 0 for the
                // level, then 5 against 3 gives 1, so the criterion sorts after the section.
                result = getLevel().compareTo(section.getLevel());
                if (result == 0) {
                    result = getPosition().compareTo(section.getPosition());
                }

            }
            if (o instanceof C4TCriterion) {
                C4TCriterion criterion = (C4TCriterion) o;
                // Same two-key rule between criteria; level 2 against level 1 returns 1 without
                // looking at position.
                result = getLevel().compareTo(criterion.getLevel());
                if (result == 0) {
                    result = getPosition().compareTo(criterion.getPosition());
                }

            }
        }
        return result;
    }
}
