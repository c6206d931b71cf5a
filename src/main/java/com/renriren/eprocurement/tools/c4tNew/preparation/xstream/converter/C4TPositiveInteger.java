package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

/**
 * A non-negative whole number of the tender XML: a size, a number of rows or columns, a threshold.
 */
public class C4TPositiveInteger {

	private final Integer value;

	/**
	 * @param value the number as text
	 * @throws NumberFormatException if the text is no whole number or is negative
	 */
	public C4TPositiveInteger(String value) {
		this.value = Integer.valueOf(value.trim());
		if (this.value < 0) {
			throw new NumberFormatException("Negative number: " + value);
		}
	}

	public Integer getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
