/*
 * Holds one set-value element of a score, read from its value attribute, and logs it when the
 * score that holds it is printed.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An answer that earns its score's points.
 */
@XStreamAlias("set-value")
public class C4TSetValue implements C4TFormulaComponent {

	protected final static Logger log = LoggerFactory.getLogger(C4TSetValue.class);

	@XStreamAlias("value")
	@XStreamAsAttribute
	private String value;

	public void print() {
		// Logs the text as read; a missing attribute shows as null.
		log.info("Set value (value = " + value + ")");
	}
}
