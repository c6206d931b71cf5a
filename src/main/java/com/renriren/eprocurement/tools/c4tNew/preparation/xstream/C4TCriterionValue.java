package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * One value that the bidder gave to a criterion, written as <code>&lt;value&gt;text&lt;/value&gt;</code>;
 * a multi-select list keeps one per chosen option.
 */
@XStreamAlias("value")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class C4TCriterionValue {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
