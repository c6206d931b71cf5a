package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

/**
 * A non-negative amount (price, discount, budget); an empty text reads as 0.0.
 */
public class C4TPositiveDouble {

	private Double value = 0.0;

	public C4TPositiveDouble() {
	}

	/**
	 * @param value the amount as text; empty or null gives 0.0
	 * @throws NumberFormatException if the text is no number or is negative
	 */
	public C4TPositiveDouble(String value) {
		setValue(value == null || value.trim().length() == 0 ? 0.0 : Double.valueOf(value.trim()));
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		if (value != null && value < 0) {
			throw new NumberFormatException("Negative amount: " + value);
		}
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
