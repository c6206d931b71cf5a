/*
 * Turns element text into a C4TPositiveDouble. Blank or null text reads as 0.0, while text such as
 * "-1" or any non-numeric text throws NumberFormatException.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Reads and writes a {@link C4TPositiveDouble} as its number.
 */
public class C4TPositiveDoubleConvertor extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return C4TPositiveDouble.class.equals(type);
	}

	@Override
	public Object fromString(String str) {
		return new C4TPositiveDouble(str);
	}
}
