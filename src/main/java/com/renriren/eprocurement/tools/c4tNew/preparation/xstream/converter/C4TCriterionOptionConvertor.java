/*
 * Maps a list criterion's option to an element whose value attribute carries a whole number and
 * whose text is the shown label. Each part is written only when it is not null.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionOption;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes a list criterion's {@link C4TCriterionOption} as
 * <code>&lt;option value="attribute value"&gt;shown text&lt;/option&gt;</code>.
 */
public class C4TCriterionOptionConvertor implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return C4TCriterionOption.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		C4TCriterionOption option = (C4TCriterionOption) source;
		if (option.getValueAttribute() != null) {
			writer.addAttribute("value", option.getValueAttribute().toString());
		}
		if (option.getValue() != null) {
			writer.setValue(option.getValue());
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String attribute = reader.getAttribute("value");
		// A missing value attribute gives a null number. A present one is trimmed and must be a
		// whole number, so " 3 " reads as 3; anything else, even an empty attribute, makes
		// Integer.valueOf throw NumberFormatException.
		return new C4TCriterionOption(attribute == null ? null : Integer.valueOf(attribute.trim()), reader.getValue());
	}
}
