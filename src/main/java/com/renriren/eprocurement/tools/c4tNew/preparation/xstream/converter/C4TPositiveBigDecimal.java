package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

/**
 * The step of a numeric criterion: a non-negative number; an empty attribute reads as zero, no step.
 */
public class C4TPositiveBigDecimal extends C4TBigDecimal {

	/**
	 * @param value the number as text; empty or null means no step
	 * @throws NumberFormatException if the text is no number or is negative
	 */
	public C4TPositiveBigDecimal(String value) {
		super(value);
		if (getValue().signum() < 0) {
			throw new NumberFormatException("Negative number: " + value);
		}
	}
}
