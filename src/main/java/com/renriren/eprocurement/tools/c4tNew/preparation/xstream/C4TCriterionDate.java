/*
 * Holds up to three dates for a criterion: a range given by from and to, plus a chosen value.
 * C4TCriterionDateConvertor, named in the class annotation, produces its XML form. toString
 * formats all three dates with the shared DATE_FORMAT constant.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TCriterionDateConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@XStreamAlias("criterionDate")
@XStreamConverter(value = C4TCriterionDateConvertor.class)
public class C4TCriterionDate { // from, to, value
    
    @XStreamAlias("from")
    @XStreamAsAttribute
    Date from;
    
    @XStreamAlias("to")
    @XStreamAsAttribute
    Date to;

    Date value;
    
    public C4TCriterionDate() {
        
    }
    
    /**
     * Leaves value null, so toString prints it as the text "null".
     */
    public C4TCriterionDate(Date from, Date to) {
        setFrom(from);
        setTo(to);
    }    
    
    public C4TCriterionDate(Date from, Date to, Date value) {
        setFrom(from);
        setTo(to);
        setValue(value); 
    }
    
    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }
    
    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * callers. from and to are formatted without a null check, so both must be set; only value may
     * be null, and it then prints as "null".
     */
    @Override
    public String toString() {
        DateFormat formatter = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
        if (getValue()!=null)
            return " from = " + formatter.format( getFrom()) + ";   to = " + formatter.format( getTo()) + " and value = " + formatter.format( getValue());
        else 
            return " from = " + formatter.format( getFrom()) + ";   to = " + formatter.format( getTo()) + " and value = " + getValue();
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }
}
