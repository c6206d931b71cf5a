/*
 * Event carrying an EventType from the producer, so listeners can tell which kind of
 * section-statistics change happened; the one-argument constructor tags it DEFAULT.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.helper;

import java.util.EventObject;

public class SectionStatisticsEvent extends EventObject{
    /**
     * Can be changed after construction through setCodeType; null is stored as given.
     */
    SectionStatisticsEventsProducer.EventType codeType;

    public SectionStatisticsEvent(Object source) {
        super(source);
        setCodeType(SectionStatisticsEventsProducer.EventType.DEFAULT);
    }

    

    public SectionStatisticsEvent(Object source, SectionStatisticsEventsProducer.EventType codeType) {
        super(source);
        setCodeType(codeType);
    }

    
    public SectionStatisticsEventsProducer.EventType getCodeType() {
        return codeType;
    }

    public void setCodeType(SectionStatisticsEventsProducer.EventType codeType) {
        this.codeType = codeType;
    }
    
    
}
