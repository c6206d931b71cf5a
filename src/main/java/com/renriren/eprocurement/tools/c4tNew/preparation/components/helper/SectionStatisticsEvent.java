package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import java.util.EventObject;

public class SectionStatisticsEvent extends EventObject {

	SectionStatisticsEventsProducer.EventType codeType;

	/**
	 * Used to broadcast section statistics events
	 * 
	 * @param source
	 *            Object that is responsible for the event
	 */
	public SectionStatisticsEvent(Object source) {
		super(source);
		// Events built without a type carry DEFAULT, so this constructor never leaves the type
		// null.
		setCodeType(SectionStatisticsEventsProducer.EventType.DEFAULT);
	}

	/**
	 * Stores the given type as-is; passing null gives a null code type.
	 */
	public SectionStatisticsEvent(Object source, SectionStatisticsEventsProducer.EventType codeType) {
		super(source);
		setCodeType(codeType);
	}

	/**
	 * @return the codeType
	 */
	public SectionStatisticsEventsProducer.EventType getCodeType() {
		return codeType;
	}

	/**
	 * @param codeType
	 *            the codeType to set
	 */
	public void setCodeType(SectionStatisticsEventsProducer.EventType codeType) {
		this.codeType = codeType;
	}

}
