/*
 * Turns trimmed text into a C4TPositiveInteger. Unlike the double and decimal types, blank text is
 * not read as zero; it throws NumberFormatException, as a negative number does.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Reads and writes a {@link C4TPositiveInteger} as its number.
 */
public class C4TPositiveIntegerConvertor extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return C4TPositiveInteger.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		return new C4TPositiveInteger(str);
	}
}
