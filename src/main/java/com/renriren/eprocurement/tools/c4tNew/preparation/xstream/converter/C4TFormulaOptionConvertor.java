/*
 * Maps a formula option to an element with a whole-number value attribute and a whole-number text,
 * each written only when it is not null.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TFormulaOption;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes a formula's {@link C4TFormulaOption} as
 * <code>&lt;option value="attribute value"&gt;number&lt;/option&gt;</code>.
 */
public class C4TFormulaOptionConvertor implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return C4TFormulaOption.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		C4TFormulaOption option = (C4TFormulaOption) source;
		if (option.getValueAttribute() != null) {
			writer.addAttribute("value", option.getValueAttribute().toString());
		}
		if (option.getValue() != null) {
			// The number is written through toString, which the reader's Integer.valueOf parses
			// back.
			writer.setValue(option.getValue().toString());
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String attribute = reader.getAttribute("value");
		String value = reader.getValue();
		// The attribute is only checked for absence, while the text is also checked for blankness.
		// An empty option element with value 2 therefore reads as attribute 2 with a null number,
		// and any part that is no whole number throws NumberFormatException.
		return new C4TFormulaOption(attribute == null ? null : Integer.valueOf(attribute.trim()),
				value == null || value.trim().length() == 0 ? null : Integer.valueOf(value.trim()));
	}
}
