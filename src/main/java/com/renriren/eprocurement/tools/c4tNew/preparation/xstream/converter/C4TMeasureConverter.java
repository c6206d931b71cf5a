/*
 * Maps a measure to an element whose unit attribute names the currency or unit and whose text is
 * the amount. Null parts are left out on writing.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes a {@link C4TMeasure} as <code>&lt;measure unit="EUR"&gt;amount&lt;/measure&gt;</code>.
 */
public class C4TMeasureConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return C4TMeasure.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		C4TMeasure measure = (C4TMeasure) source;
		if (measure.getUnit() != null) {
			writer.addAttribute("unit", measure.getUnit());
		}
		if (measure.getValue() != null) {
			// The amount is written through its toString.
			writer.setValue(measure.getValue().toString());
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		C4TMeasure measure = new C4TMeasure();
		measure.setUnit(reader.getAttribute("unit"));
		// The element text goes to setValue as a String, leaving its conversion to C4TMeasure; a
		// missing unit attribute sets a null unit.
		measure.setValue(reader.getValue());
		return measure;
	}
}
