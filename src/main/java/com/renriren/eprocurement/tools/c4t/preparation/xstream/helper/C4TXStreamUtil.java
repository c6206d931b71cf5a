/*
 * Builds the XStream instance that maps C4T XML onto the C4TBody model, reads and writes that
 * model as UTF-8 files, and cuts a body down to partial XML streams. Those streams hold only the
 * envelopes of one sequence number, only the proof and technical envelopes, or only the financial
 * envelopes. Each extract method makes its own XStream through createXStream, fills a copy of the
 * body with the selected envelopes and lot copies, and serialises it into an in-memory byte
 * stream. The rest checks criterion answers: figureOutCriterionType maps a criterion's type string
 * to C4TCriterionType, and isCriterionCompletedWithError and isCriterionCompleted both dispatch on
 * that type. The first returns a CriterionErrors code and the second a plain completed flag, while
 * financial price criteria have their own pair of checks. No state is kept between calls, since
 * every member is static.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream.helper;

import com.renriren.eprocurement.tools.c4t.preparation.components.C4TCriterionType;
import com.renriren.eprocurement.tools.c4t.preparation.components.factory.CriterionErrors;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterionOption;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterionValue;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TFormula;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TScore;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSetValue;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TBigDecimalConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TBooleanTrueFalseConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveBigDecimalConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDoubleConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveIntegerConvertor;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Deprecation warnings are suppressed for the whole class because createXStream calls XStream's
 * Annotations.configureAliases, which XStream marks deprecated.
 */
@SuppressWarnings("deprecation")
public class C4TXStreamUtil {

	/**
	 * Encodes the string to UTF-8 bytes and decodes them again; the result is what the size checks
	 * below measure, and its length() counts UTF-16 chars, not bytes. If the charset lookup fails,
	 * the input comes back unchanged. A null label throws NullPointerException.
	 */
	public static String convertStringToUTF(String label) {
		String newLabel = label;
		try {
			newLabel = new String(label.getBytes("UTF8"), "UTF8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("ERROR: UnsupportedEncodingException");
			e.printStackTrace();
		}
		return newLabel;
	}

	public static String convertStringToISO_8859_1(String label) {
		String newLabel = label;
		try {
			newLabel = new String(label.getBytes("UTF8"), "UTF8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("ERROR: UnsupportedEncodingException");
			e.printStackTrace();
		}
		return newLabel;
	}

	/**
	 * Returns a new, fully configured XStream. Every extract method calls this itself, and
	 * readFromFile and writeToFile expect an instance built here so that aliases, converters and
	 * implicit collections match the C4T XML.
	 */
	public static XStream createXStream() {
		XStream xstream = new XStream() {
			protected MapperWrapper wrapMapper(final MapperWrapper next) {
				return new MapperWrapper(next) {
					// Element names that resolve to no class make realClass return null rather
					// than throw CannotResolveClassException, so a parse can go on past an unknown
					// element instead of failing outright.
					public Class<?> realClass(String elementName) {
						try {
							return super.realClass(elementName);
						} catch (CannotResolveClassException e) {
							System.out.println("Unable to resolve class for element name " + elementName
									+ ". Null being returned.");
							return null;
						}
					}
				};

			}
		};

		// With NO_REFERENCES, an object reached twice is written out twice rather than as a
		// reference, so the XML has no reference attributes and a cyclic graph cannot be
		// serialised.
		xstream.setMode(XStream.NO_REFERENCES);

		// restrict the types that may be created from XML to the C4T model and plain value types
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		// Allowing the whole Collection hierarchy lets XStream build the list types behind the
		// implicit collections below.
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, Date.class, BigDecimal.class, BigInteger.class });
		xstream.allowTypesByWildcard(new String[] { C4TBody.class.getPackage().getName() + ".**",
				C4TCriterionType.class.getPackage().getName() + ".**" });

		// An implicit collection writes the list items directly under the owner element, with no
		// wrapper element named after the field.
		xstream.addImplicitCollection(C4TEnvelope.class, "nodes");
		xstream.addImplicitCollection(C4TSection.class, "nodes");
		xstream.addImplicitCollection(C4TFormula.class, "scoreSS");
		xstream.addImplicitCollection(C4TCriterion.class, "valueNodes");
		xstream.addImplicitCollection(C4TLot.class, "nodes");
		// C4TBody holds two implicit lists, so each one is tied to an item type: C4TLot elements
		// go to lots and C4TEnvelope elements go to envelopes.
		xstream.addImplicitCollection(C4TBody.class, "lots", C4TLot.class);
		xstream.addImplicitCollection(C4TBody.class, "envelopes", C4TEnvelope.class);

		// set custom date format for date fields
		String[] acceptableFormats = new String[2];
		SimpleDateFormat df = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
		// Dates are written and parsed with the pattern from C4TXStreamConstants.DATE_FORMAT,
		// taken back from the SimpleDateFormat through toPattern().
		DateConverter dc = new DateConverter(df.toPattern(), acceptableFormats);
		xstream.registerConverter(dc);
		xstream.registerConverter(new C4TPositiveIntegerConvertor());
		xstream.registerConverter(new C4TPositiveDoubleConvertor());
		xstream.registerConverter(new C4TPositiveBigDecimalConvertor());
		xstream.registerConverter(new C4TBigDecimalConvertor());
		xstream.registerConverter(new C4TBooleanTrueFalseConvertor());
		xstream.registerConverter(BooleanConverter.BINARY);
		
		// Reads the XStream annotations on these model classes to register their element aliases.
		// A model class missing from this list would not get its annotated alias.
		Annotations.configureAliases(xstream, C4TBody.class, C4TLot.class, C4TEnvelope.class, C4TSection.class,
				C4TCriterion.class, C4TFormula.class, C4TScore.class, C4TSetValue.class, C4TCriterionOption.class,
				C4TCriterionValue.class, C4TPrice.class);

		return xstream;
	}

	/**
	 * Parses a UTF-8 file into a C4TBody. Any failure while opening or parsing, including a
	 * ClassCastException when the root element is not a body, is rethrown as C4TException with
	 * code C4TXMLParsing.
	 */
	public static C4TBody readFromFile(String fileName, XStream xstream) throws C4TException {

		C4TBody body = new C4TBody();
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), "UTF8")) {
			body = (C4TBody) xstream.fromXML(reader);
		} catch (Exception ex) {
			System.out.println("Error");
			ex.printStackTrace();

			throw new C4TException(C4TExceptionCode.C4TXMLParsing, ex);
		}
		// fromXML can yield null, for example when the root element resolves to no class through
		// the mapper above. That case is reported with the same parsing code but with no cause
		// attached.
		if (body == null) {
			throw new C4TException(C4TExceptionCode.C4TXMLParsing);
		}
		return body;
	}

	/**
	 * On a failure the partly written file is removed, so the caller sees that nothing was written.
	 */
	public static void writeToFile(File fileName, XStream xstream, C4TBody body) {

		// No exception escapes this method, so the caller can tell that writing failed only by the
		// missing file.
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"))) {
			xstream.toXML(body, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error writing file: " + fileName);
			fileName.delete();
		}
	}

	/**
	 * Returns the body as UTF-8 XML holding only the envelopes whose sequence equals sequenceNum,
	 * both top-level and inside lots. The id of each match is appended to envelopesIds, which must
	 * be a mutable list and is not cleared first. Every envelope needs a non-null sequence, and
	 * each lot a non-null node list. The method returns null if UTF-8 is unsupported.
	 */
	public static ByteArrayInputStream extractEnvelopesBySequence(C4TBody body, int sequenceNum,
			List<String> envelopesIds) throws C4TException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		boolean envelopesExist = false;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();

			// The original body is not changed: matching envelopes are added to this copy. For
			// envelope sequences 1, 2, 2 and a sequenceNum of 2, two envelopes are kept.
			C4TBody newSequenceBody = new C4TBody(body);

			if (envelopes != null && envelopes.size() > 0) {
				// Iterate over the initial object and keep only the envelopes
				// with the requested sequence number
				for (C4TEnvelope en : envelopes) {
					if (en.getSequence().intValue() == sequenceNum) {
						newSequenceBody.getEnvelopes().add(en);
						envelopesIds.add(en.getId().toString());
						envelopesExist = true;
					}
				}
			}

			List<C4TLot> lots = body.getLots();

			if (lots != null && lots.size() > 0) {
				// Iterate over the initial object and keep only the envelopes
				// with the requested sequence number
				for (C4TLot lt : lots) {
					// Lots are copied too, and a copy is kept only if at least one of its
					// envelopes matched, so lots with nothing for this sequence drop out.
					C4TLot lot = new C4TLot(lt);
					// set default value of Included_in_submission to 'no' if it is not present
					if(lot.getIncluded_in_submission() == null) {
						lot.setIncluded_in_submission("no");
					}
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getSequence().intValue() == sequenceNum) {
							lot.getNodes().add(en);
							envelopesIds.add(en.getId().toString());
							envelopesExist = true;
						}
					}
					if (lot.getNodes() != null && lot.getNodes().size() > 0) {
						newSequenceBody.getLots().add(lot);
					}
				}
			}
			
			// One match anywhere, top-level or in a lot, is enough to go on. With none at all the
			// caller gets a C4TException rather than an empty document.
			if (!envelopesExist) {
				throw new C4TException(C4TExceptionCode.C4TXMLParsing,
						new Exception("There are no envelopes for package sequence " + sequenceNum));
			}

			xstream.toXML(newSequenceBody, osw);
			is = new ByteArrayInputStream(out.toByteArray());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The result is null only when the UTF-8 writer could not be created.
		return is;
	}

	/**
	 * Returns the body as UTF-8 XML holding the proof and technical envelopes. Unlike
	 * extractEnvelopesBySequence, it throws nothing when nothing matches; it then returns XML with
	 * no selected envelopes, or null if UTF-8 is unsupported.
	 */
	public static ByteArrayInputStream extractProofAndTecnicalXML(C4TBody body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();

			C4TBody proofTehnicalBody = new C4TBody(body);

			if (envelopes != null && envelopes.size() > 0) {
				for (C4TEnvelope en : envelopes) {
					// Type names are compared ignoring case. At top level both proof and technical
					// envelopes are kept, and a null type throws NullPointerException.
					if (en.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)
							|| en.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)) {
						proofTehnicalBody.getEnvelopes().add(en);
					}
				}
			}

			List<C4TLot> lots = body.getLots();
			if (lots != null && lots.size() > 0) {
				for (C4TLot lt : lots) {
					C4TLot tehnicalLot = new C4TLot(lt);
					// set default value of Included_in_submission to 'no' if it is not present
					if(tehnicalLot.getIncluded_in_submission() == null) {
						tehnicalLot.setIncluded_in_submission("no");
					}
					boolean hasTechnical = false;
					// Inside lots, only technical envelopes are copied; proof envelopes in a lot
					// are dropped.
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)) {
							tehnicalLot.getNodes().add(en);
							hasTechnical = true;
						}
					}
					// A lot copy goes into the result only if it received at least one technical
					// envelope.
					if (hasTechnical) {
						proofTehnicalBody.getLots().add(tehnicalLot);
					}
				}
			}
			xstream.toXML(proofTehnicalBody, osw);

			is = new ByteArrayInputStream(out.toByteArray());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Same shape as extractProofAndTecnicalXML, but only financial envelopes are kept, both at top
	 * level and inside lots. Lots without a financial envelope are left out.
	 */
	public static ByteArrayInputStream extractFinancialXML(C4TBody body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();

			C4TBody financialBody = new C4TBody(body);

			if (envelopes != null && envelopes.size() > 0) {
				for (C4TEnvelope en : envelopes) {
					if (en.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
						financialBody.getEnvelopes().add(en);
					}
				}
			}

			List<C4TLot> lots = body.getLots();
			if (lots != null && lots.size() > 0) {
				for (C4TLot lt : lots) {
					C4TLot financialLot = new C4TLot(lt);
					// set default value of Included_in_submission to 'no' if it is not present
					if(financialLot.getIncluded_in_submission() == null) {
						financialLot.setIncluded_in_submission("no");
					}
					boolean hasFinancial = false;
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
							financialLot.getNodes().add(en);
							hasFinancial = true;
						}
					}
					if (hasFinancial) {
						financialBody.getLots().add(financialLot);
					}
				}
			}
			xstream.toXML(financialBody, osw);

			is = new ByteArrayInputStream(out.toByteArray());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Maps the type string, ignoring case, so "numeric" gives Numeric and "date_range" gives
	 * Daterange. Any other string gives Error, which both completion checks treat as nothing to
	 * validate. A null type throws NullPointerException.
	 */
	public static C4TCriterionType figureOutCriterionType(C4TCriterion criterion) {
		if (criterion.getType().equalsIgnoreCase("TEXT")) {
			return C4TCriterionType.Text;
		} else if (criterion.getType().equalsIgnoreCase("AREA")) {
			return C4TCriterionType.Area;
		} else if (criterion.getType().equalsIgnoreCase("NUMERIC")) {
			return C4TCriterionType.Numeric;
		} else if (criterion.getType().equalsIgnoreCase("DATE")) {
			return C4TCriterionType.Date;
		} else if (criterion.getType().equalsIgnoreCase("DATE_RANGE")) {
			return C4TCriterionType.Daterange;
		} else if (criterion.getType().equalsIgnoreCase("FILE")) {
			return C4TCriterionType.File;
		} else if (criterion.getType().equalsIgnoreCase("LIST")) {
			return C4TCriterionType.List;
		} else {
			return C4TCriterionType.Error;
		}
	}

	/**
	 * Returns NO_ERROR when the criterion has no prices, even if an attachment is required.
	 * Otherwise all-zero prices give MANDATORY_ALL when a required attachment is also missing, and
	 * MANDATORY_ERROR when it is not. Filled prices with a missing required attachment give
	 * MANDATORY_ATTACH_ERROR.
	 */
	public static CriterionErrors isFinancialNumericCriterionCompletedWithError(C4TCriterion criterion) {

		if (criterion.getPrices() != null && criterion.getPrices().size() > 0) {
			List<C4TPrice> prices = new ArrayList<>();
			prices = criterion.getPrices();
			boolean priceCompleted = false;
			for (C4TPrice p : prices) {
				// A price counts as filled when the string form of its value is anything but
				// "0.0". For example "0" or "0.00" counts as filled, while a value printed as
				// "0.0" does not; a null value throws NullPointerException.
				if (!p.getValue().toString().equalsIgnoreCase("0.0")) {
					priceCompleted = true;
					break;
				}
			}
			if (!priceCompleted) {
				// An attachment is required only when the mandatory-attachment flag is exactly 1.
				// It counts as missing when relevantDoc is null or empty.
				if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1
						&& (criterion.getRelevantDoc() == null || criterion.getRelevantDoc().equals(""))) {
					return CriterionErrors.MANDATORY_ALL;
				} else {
					return CriterionErrors.MANDATORY_ERROR;
				}
			} else {
				if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1
						&& (criterion.getRelevantDoc() == null || criterion.getRelevantDoc().equals(""))) {
					return CriterionErrors.MANDATORY_ATTACH_ERROR;
				}
			}
		}
		return CriterionErrors.NO_ERROR;
	}

	/**
	 * Checks run in two passes. The mandatory pass reports MANDATORY_ERROR for an empty value, or
	 * for a missing from or to date on a date range. The second pass applies the per-type limits.
	 * The mandatory field must be non-null. An Error type passes both switches untouched and
	 * returns NO_ERROR.
	 */
	public static CriterionErrors isCriterionCompletedWithError(C4TCriterion criterion) {

		C4TCriterionType criterionType = figureOutCriterionType(criterion);
		boolean mandatory = criterion.getMandatory().intValue() != 0;

		if (mandatory) {
			switch (criterionType) {
				case Text:
				case Area:
				case Numeric:
				case Date:
				case List:
				case File:
					if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
						return CriterionErrors.MANDATORY_ERROR;
					}
					break;
				case Daterange:
					if ((criterion.getDate1() == null) || (criterion.getDate1().getValue() == null)) {
						return CriterionErrors.MANDATORY_ERROR;
					}

					if ((criterion.getDate2() == null) || (criterion.getDate2().getValue() == null)) {
						return CriterionErrors.MANDATORY_ERROR;
					}
					break;
			}
		}

		// This pass runs whether or not the criterion is mandatory, so an optional answer that is
		// filled in must still respect size and date order. Numeric, Date and List have no checks
		// here.
		switch (criterionType) {
			case Text:
			case Area:
				if ((criterion.getSize() != null) && (criterion.getSize().getValue().intValue() > 0)
						&& (criterion.getValue() != null)) {
					// The limit is compared with the UTF-16 char count. For a size of 10, an
					// 11-char text gives TEXT_SIZE_ERROR, while a size of 0 means no limit.
					if (convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue().intValue()) {
						return CriterionErrors.TEXT_SIZE_ERROR;
					}
				}
				break;
			case File:
				if ((criterion.getSize() != null) && (criterion.getSize().getValue().intValue() > 0)) {
					// Convert from bytes to MB.
					long fileSizeMB = criterion.getFileSize() / (1024 * 1024);
					// The byte count is divided with integer division, so fractions of a megabyte
					// are dropped. With a limit of 5, a 6186598-byte file gives 5 and passes,
					// while exactly 6291456 bytes gives 6 and fails.
					if (fileSizeMB > criterion.getSize().getValue().intValue()) {
						return CriterionErrors.FILE_SIZE_ERROR;
					}
				}
				break;
			case Daterange:
				if (!((criterion.getDate1() == null || criterion.getDate1().getValue() == null)
						&& (criterion.getDate2() == null || criterion.getDate2().getValue() == null))) {
					// This branch runs only when at least one date is present. Both dates absent
					// means no error here, because emptiness was already judged by the mandatory
					// pass above.
					if (criterion.getDate1() == null || criterion.getDate1().getValue() == null) {
						return CriterionErrors.DATE_RANGE_MISSING_FROM;
					}

					if (criterion.getDate2() == null || criterion.getDate2().getValue() == null) {
						return CriterionErrors.DATE_RANGE_MISSING_TO;
					}

					// Equal from and to dates pass; only a from date strictly after the to date is
					// DATE_RANGE_INVALID.
					if (criterion.getDate1().getValue().after(criterion.getDate2().getValue())) {
						return CriterionErrors.DATE_RANGE_INVALID;
					}
				}
				break;
		}

		return CriterionErrors.NO_ERROR;
	}

	/**
	 * Gives a plain completed flag, using the same type dispatch as isCriterionCompletedWithError.
	 * A criterion the supplier cannot edit always counts as completed, before its type or value is
	 * looked at.
	 */
	public static boolean isCriterionCompleted(C4TCriterion criterion) {

		if ((criterion.getSupplierReadOnly() != null) && (criterion.getSupplierReadOnly() == true)) {
			return true;
		}

		C4TCriterionType criterionType = figureOutCriterionType(criterion);

		switch (criterionType) {
			case Text:
				return isCriterionTextCompleted(criterion);
			case Area:
				return isCriterionAreaCompleted(criterion);
			case Numeric:
				return isCriterionNumericCompleted(criterion);
			case Date:
				return isCriterionDateCompleted(criterion);
			case List:
				return isCriterionListCompleted(criterion);
			case File:
				return isCriterionFileCompleted(criterion);
			case Daterange:
				return isCriterionDateRangeCompleted(criterion);
			// Error, the type for unknown strings, falls through to completed.
			default:
				return true;
		}
	}

	/**
	 * An empty value is complete only for a non-mandatory criterion. A filled value is incomplete
	 * only when a positive size is set and the UTF-8 round-tripped text is longer than it, in
	 * chars.
	 */
	private static boolean isCriterionTextCompleted(C4TCriterion criterion) {
		if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			} else {
				return true;
			}
		} else if ((criterion.getSize() != null) && (criterion.getSize().getValue().intValue() > 0)) {
			if (convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue().intValue()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same rules as isCriterionTextCompleted, applied to AREA criteria.
	 */
	private static boolean isCriterionAreaCompleted(C4TCriterion criterion) {
		if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			} else {
				return true;
			}
		} else if ((criterion.getSize() != null) && (criterion.getSize().getValue().intValue() > 0)) {
			if (convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue().intValue()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Checks the attachment first. A required attachment that is missing makes the criterion
	 * incomplete even when prices are filled. Otherwise the criterion is complete when any price
	 * is not "0.0", by the same string rule as the error check. Unlike
	 * isFinancialNumericCriterionCompletedWithError, a criterion with no prices counts as
	 * incomplete here.
	 */
	public static boolean isFinancialNumericCriterionCompleted(C4TCriterion criterion) {
		boolean priceCompleted = false;
		if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1
				&& (criterion.getRelevantDoc() == null || criterion.getRelevantDoc().equals(""))) {
			return priceCompleted;
		}

		if (criterion.getPrices() != null && criterion.getPrices().size() > 0) {
			List<C4TPrice> prices = new ArrayList<>();
			prices = criterion.getPrices();

			for (C4TPrice p : prices) {
				if (!p.getValue().toString().equalsIgnoreCase("0.0")) {
					priceCompleted = true;
					return priceCompleted;
				}
			}
		}
		return priceCompleted;

	}

	/**
	 * An empty value is complete unless mandatory. A filled value must parse as a BigDecimal, must
	 * be no greater than an active max and no less than an active min, and must land on the step
	 * grid counted from min.
	 */
	private static boolean isCriterionNumericCompleted(C4TCriterion criterion) {
		if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			} else {
				return true;
			}
		}

		BigDecimal value = null;
		try {
			// Text such as "12,5" or "abc" throws NumberFormatException and makes the criterion
			// incomplete.
			value = new BigDecimal(criterion.getValue());
		} catch (NumberFormatException ex) {
			return false;
		}

		// check if the max is not valid
		if ((criterion.getMax() != null) && (criterion.getMax().getIsPresent() == true)) {
			// The value must satisfy
			// value <= criterion.getMax().getValue()
			if (value.compareTo(criterion.getMax().getValue()) == 1) {
				return false;
			}
		}

		// check if the min is not valid
		if ((criterion.getMin() != null) && (criterion.getMin().getIsPresent() == true)) {
			// BigDecimal.compareTo returns exactly -1, 0 or 1, so comparing with -1 means strictly
			// below min.
			if (value.compareTo(criterion.getMin().getValue()) == -1) {
				return false;
			}
		} else {
			// Without an active min the method returns here, so the step rule is applied only when
			// min is present.
			return true;
		}

		if (criterion.getStep() == null) {
			return true;
		}

		try {
			// Check the step rules:
			// (value - min) % step | should be 0
			if (criterion.getStep().getValue().compareTo(new BigDecimal("0")) == 1) {
				// With min 10 and step 5, a value of 25 gives 15 % 5 = 0 and is complete, while 27
				// gives 17 % 5 = 2 and is not. A step of zero or below turns the rule off.
				if (value.subtract(criterion.getMin().getValue()).remainder(criterion.getStep().getValue())
						.compareTo(new BigDecimal("0")) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} catch (Exception e) {

		}

		// Reached only when the step check throws, for example when the step has a null value; the
		// criterion is then reported incomplete.
		return false;
	}

	/**
	 * Only presence is checked for a DATE criterion. The text is not parsed here, so any non-empty
	 * value counts as completed.
	 */
	private static boolean isCriterionDateCompleted(C4TCriterion criterion) {
		if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Complete when both dates are present and from is not after to. Complete also when both are
	 * absent and the criterion is optional. Any other mix is incomplete, for example a from date
	 * with no to date on an optional criterion.
	 */
	private static boolean isCriterionDateRangeCompleted(C4TCriterion criterion) {

		boolean isDate1 = false;
		boolean isDate2 = false;
		boolean isRangeValid = false;

		if ((criterion.getDate1() != null) && (criterion.getDate1().getValue() != null)) {
			isDate1 = true;
		}

		if ((criterion.getDate2() != null) && (criterion.getDate2().getValue() != null)) {
			isDate2 = true;
		}

		if ((isDate1 == true) && (isDate2 == true)) {
			// Equal from and to dates make a valid range, as in the error check.
			if (!criterion.getDate1().getValue().after(criterion.getDate2().getValue())) {
				isRangeValid = true;
			}
		}

		if (isRangeValid == false) {
			// A mandatory criterion with no valid range is always incomplete. An optional one is
			// incomplete only when something was entered, because a half-filled or reversed range
			// is still wrong.
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			} else if (isDate1 == true || isDate2 == true) {
				return false;
			}
		}

		return true;
	}

	/**
	 * An empty value is complete unless mandatory. A filled value is checked against a positive
	 * size limit in whole megabytes, with the byte count divided down as in
	 * isCriterionCompletedWithError.
	 */
	private static boolean isCriterionFileCompleted(C4TCriterion criterion) {
		if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			} else {
				return true;
			}
		} else if ((criterion.getSize() != null) && (criterion.getSize().getValue().intValue() > 0)) {
			// Convert from bytes to MB.
			long fileSizeMB = criterion.getFileSize() / (1024 * 1024);
			if (fileSizeMB > criterion.getSize().getValue().intValue()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Only presence is checked for a LIST criterion; the chosen value is not compared with the
	 * criterion's options here.
	 */
	private static boolean isCriterionListCompleted(C4TCriterion criterion) {
		if (criterion.getMandatory().intValue() != 0) {
			if ((criterion.getValue() == null) || (criterion.getValue().length() == 0)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans the top-level envelopes and those of every lot for the highest sequence number. It
	 * starts from 0, so a body with no envelopes, or only sequences of 0 or below, returns 0. Each
	 * envelope needs a non-null sequence, because it is unboxed to int.
	 */
	public static int getMaxSequenceNum(C4TBody body) {
		int maxSequenceNum = 0;
		List<C4TEnvelope> totalEnvelopes = new ArrayList<>();
		List<C4TEnvelope> envelopes = body.getEnvelopes();
		List<C4TLot> lots = body.getLots();

		if (envelopes != null && envelopes.size() > 0) {
			totalEnvelopes.addAll(envelopes);
		}

		if (lots != null && lots.size() > 0) {
			for (C4TLot lot : lots) {
				List<C4TEnvelope> lotEnvelopes = lot.getNodes();
				if (lotEnvelopes != null && lotEnvelopes.size() > 0) {
					totalEnvelopes.addAll(lotEnvelopes);
				}
			}
		}

		for (C4TEnvelope en : totalEnvelopes) {
			int envSequence = en.getSequence();
			if (envSequence > maxSequenceNum) {
				maxSequenceNum = envSequence;
			}
		}

		return maxSequenceNum;
	}

}
