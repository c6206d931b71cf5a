package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Reads and writes a {@link C4TBooleanTrueFalse} as the text "true" or "false".
 */
public class C4TBooleanTrueFalseConvertor extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return C4TBooleanTrueFalse.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		return new C4TBooleanTrueFalse(Boolean.valueOf(str.trim()));
	}
}
