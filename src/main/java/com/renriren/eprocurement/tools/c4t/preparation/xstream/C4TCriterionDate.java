/*
 * Holds a criterion date together with an allowed from/to range, matching the <date2> sample above
 * the class. XML reading and writing goes through C4TCriterionDateConvertor, named in the
 * class-level XStreamConverter annotation. The other constructors assign through the setters, and
 * toString prints all three dates with the shared DATE_FORMAT pattern.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TCriterionDateConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamConstants;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// <date2 from="2008-10-01" to="2009-02-28">2008-12-31</date2>
@XStreamAlias("criterionDate")
@XStreamConverter(C4TCriterionDateConvertor.class)
public class C4TCriterionDate {
    @XStreamAlias("from")
    @XStreamAsAttribute
    Date from;
    @XStreamAlias("to")
    @XStreamAsAttribute
    Date to;
    Date value;

    // for converter
    public C4TCriterionDate() {
    }

    /**
     * Leaves value null; toString then prints value = null instead of a formatted date.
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

    @Override
    public String toString() {
        // Creates a fresh SimpleDateFormat on each call, since that class keeps mutable state.
        // from and to must be non-null because format(null) throws; only value gets a null check.
        DateFormat formatter = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
        if (getValue() != null) {
            return " from = " + formatter.format(getFrom()) + ";   to = " + formatter.format(getTo()) + " and value = " + formatter.format(getValue());
        } else {
            return " from = " + formatter.format(getFrom()) + ";   to = " + formatter.format(getTo()) + " and value = " + getValue();
        }
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }
}
