/*
 * Holds a formula with a type attribute, optional lower and upper limits, and a list of C4TScore
 * entries. C4TLimitConvertor turns each limit to and from XML, and print writes the whole formula
 * to the log.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TLimitConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class C4TFormula  {

    protected final static Logger log = LoggerFactory.getLogger(C4TFormula.class);


    public C4TFormula(String type){
        this.setType(type);
    }

    public C4TFormula(){
    }

    private List<C4TScore> scoreSS;

    public void add(C4TScore c4t) {
        scoreSS.add(c4t);
    }

    public void remove(C4TScore c4t) {
        scoreSS.remove(c4t);
    }

    /**
     * Logs each limit only when it is set, then calls print on each score, so a score's own print
     * output appears between the "nodes" markers.
     */
    public void print() {
        log.info("Formula type = " + getType());
        if (this.getLowerLimit() != null) {
            log.info("lowerLimir = " + this.getLowerLimit());
        }
        if (this.getUpLimit() != null) {
            log.info("upLimir = " + this.getUpLimit());
        }

        // Guards the case where the score list was never set, which add and remove do not check.
        if (scoreSS != null) {
            log.info("Formula nodes  = ");
            for (C4TFormulaComponent sv : this.scoreSS) {
                sv.print();
            }
            log.info("Formula nodes  end ");
        }
        log.info("Formula End");
    }

    {
        // Runs before the body of either constructor, so the list exists whether or not a type is
        // passed in.
        scoreSS = new ArrayList<C4TScore>();
    }


    @XStreamAlias("type")
    @XStreamAsAttribute
    String type;
    @XStreamAlias("lower-limit")
    @XStreamConverter(C4TLimitConvertor.class)
    C4TLimit lowerLimit;
    @XStreamAlias("upp-limit")
    @XStreamConverter(C4TLimitConvertor.class)
    C4TLimit upLimit;



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public C4TLimit getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(C4TLimit lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public C4TLimit getUpLimit() {
        return upLimit;
    }

    public void setUpLimit(C4TLimit upLimit) {
        this.upLimit = upLimit;
    }
}
