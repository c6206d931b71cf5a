package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLimit;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.math.BigDecimal;

/**
 * Reads and writes a formula's lower or upper {@link C4TLimit} as the text of its element.
 */
public class C4TLimitConvertor extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return C4TLimit.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		return new C4TLimit(new BigDecimal(str.trim()));
	}
}
