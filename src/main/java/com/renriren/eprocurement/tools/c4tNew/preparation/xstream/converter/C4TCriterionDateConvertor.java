/*
 * Maps a criterion's date, with an optional from and to bound, to one XML element and back, using
 * the pattern in C4TXStreamConstants.DATE_FORMAT. Writing emits only the parts that are set.
 * Reading turns each absent or blank part back into null through parse, so a date that is written
 * and read again keeps the same null parts.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionDate;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads and writes a {@link C4TCriterionDate} as <code>&lt;date1 from="dd/MM/yyyy" to="dd/MM/yyyy"&gt;value&lt;/date1&gt;</code>;
 * each part is left out while it is not set.
 */
public class C4TCriterionDateConvertor implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return C4TCriterionDate.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		C4TCriterionDate date = (C4TCriterionDate) source;
		// A new format is made on each call, so no SimpleDateFormat instance is shared between
		// calls.
		DateFormat format = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
		if (date.getFrom() != null) {
			writer.addAttribute("from", format.format(date.getFrom()));
		}
		if (date.getTo() != null) {
			writer.addAttribute("to", format.format(date.getTo()));
		}
		if (date.getValue() != null) {
			writer.setValue(format.format(date.getValue()));
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		DateFormat format = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
		// Strict parsing rejects impossible dates: with the dd/MM/yyyy pattern the class comment
		// names, 31/02/2027 fails instead of rolling over to 03/03/2027.
		format.setLenient(false);
		return new C4TCriterionDate(parse(format, reader.getAttribute("from")),
				parse(format, reader.getAttribute("to")), parse(format, reader.getValue()));
	}

	private static Date parse(DateFormat format, String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			// The parse error is wrapped so that XStream reports it as a conversion failure naming
			// both the pattern and the text that failed.
			throw new ConversionException("Not a date in " + C4TXStreamConstants.DATE_FORMAT + ": " + text, e);
		}
	}
}
