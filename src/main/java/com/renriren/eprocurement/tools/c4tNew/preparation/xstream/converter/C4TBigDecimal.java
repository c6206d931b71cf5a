package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import java.math.BigDecimal;

/**
 * A bound of a numeric criterion (min or max). An empty attribute means no bound: the value is
 * then not present and reads as zero.
 */
public class C4TBigDecimal {

	private final boolean isPresent;

	private final BigDecimal value;

	/**
	 * @param value the number as text; empty or null means no value
	 * @throws NumberFormatException if the text is no number
	 */
	public C4TBigDecimal(String value) {
		this.isPresent = value != null && value.trim().length() > 0;
		this.value = isPresent ? new BigDecimal(value.trim()) : BigDecimal.ZERO;
	}

	public BigDecimal getValue() {
		return value;
	}

	public boolean getIsPresent() {
		return isPresent;
	}

	/**
	 * @return the bound as shown in the range message; a blank when there is none
	 */
	public String toStringVerifyer() {
		return isPresent ? value.toPlainString() : " ";
	}

	@Override
	public String toString() {
		return isPresent ? value.toString() : "";
	}
}
