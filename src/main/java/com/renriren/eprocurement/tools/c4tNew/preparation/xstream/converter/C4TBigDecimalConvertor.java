package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Reads and writes a {@link C4TBigDecimal} as its number, or as empty text when it has none.
 */
public class C4TBigDecimalConvertor extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return C4TBigDecimal.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		return new C4TBigDecimal(str);
	}
}
