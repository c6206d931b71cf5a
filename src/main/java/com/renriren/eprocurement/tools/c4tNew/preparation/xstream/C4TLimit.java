package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import java.math.BigDecimal;

/**
 * The lower or upper limit of a criterion's scoring formula.
 */
public class C4TLimit {

	private final BigDecimal value;

	public C4TLimit(BigDecimal value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
