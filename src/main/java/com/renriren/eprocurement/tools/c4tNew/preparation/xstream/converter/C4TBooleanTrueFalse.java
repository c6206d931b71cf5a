package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

/**
 * A flag that the tender XML writes as "true" or "false" (plain Booleans are written as 1 and 0).
 */
public class C4TBooleanTrueFalse {

	private Boolean value;

	public C4TBooleanTrueFalse(Boolean value) {
		this.value = value;
	}

	public Boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
