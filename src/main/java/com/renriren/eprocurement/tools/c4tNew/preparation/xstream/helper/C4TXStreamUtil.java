package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.C4TCriterionType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.CriterionErrors;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionOption;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionValue;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TFormula;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TScore;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSetValue;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBigDecimalConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalseConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveBigDecimalConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDoubleConvertor;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveIntegerConvertor;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.DoubleValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class C4TXStreamUtil {
	protected static final Logger log = LoggerFactory
																					.getLogger(C4TXStreamUtil.class);

	/**
	 * Converts string into string with UTF charset
	 * 
	 * @param label
	 * @return String with UTF code
	 */
	public static String convertStringToUTF(String label) {
		String newLabel = label;
		try {
			newLabel = new String(label.getBytes("UTF8"), "UTF8");
		} catch (UnsupportedEncodingException e) {
			log.info("ERROR: UnsupportedEncodingException");
			e.printStackTrace();
		}

		return newLabel;
	}
	
	
	/**
	 * Converts string into string with UTF charset
	 * 
	 * @param label
	 * @return String with UTF code
	 */
	public static String convertStringToISO_8859_1(String label) {
		String newLabel = label;
		try {
			newLabel = new String(label.getBytes("UTF8"), "UTF8");
		} catch (UnsupportedEncodingException e) {
			log.info("ERROR: UnsupportedEncodingException");
			e.printStackTrace();
		}
		return newLabel;
	}
	
	

	/**
	 * This method creates an xstream object with custom C4T association namings.
	 * 
	 * @return the xstream object created
	 */
	public static XStream createXStream() {
		/**
		 * Apply a customization on the xstream object to pass unchecked some
		 * elements that cannot be processed in the body object.
		 */
		XStream xstream = new XStream() {
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {
					public boolean shouldSerializeMember(Class definedIn,
																							 String fieldName) {
						/**
						 * Skip elements from the body object that are unsupported.
						 */
						try {
							return definedIn != Object.class
									|| realClass(fieldName) != null;
						} catch (CannotResolveClassException cnrce) {
							log.info("Unable to resolve class for element name "
													+ fieldName + ". Not serializing.");
							return false;
						}
					}
				};
			}
		};
		/**
		 * The mode() specifies that the xml will be read/written without reference
		 * identifiers.
		 */
		xstream.setMode(XStream.NO_REFERENCES);
		/**
		 * XStream reads only the types it is allowed to: the tender model.
		 */
		xstream.allowTypesByWildcard(new String[] { "com.renriren.eprocurement.tools.c4tNew.**" });
		/**
		 * Specify the names that should be used for all collections inside the body
		 * class.
		 */
		xstream.addImplicitCollection(C4TEnvelope.class, "nodes");
		xstream.addImplicitCollection(C4TSection.class, "nodes");
		xstream.addImplicitCollection(C4TFormula.class, "scoreSS");
		xstream.addImplicitCollection(C4TCriterion.class, "valueNodes");
		xstream.addImplicitCollection(C4TLot.class, "nodes");
		xstream.addImplicitCollection(C4TBody.class, "lots", C4TLot.class);
		xstream.addImplicitCollection(C4TBody.class, "envelopes",
																	C4TEnvelope.class);
		/**
		 * Apply a custom converter for date class that is used to parse a date from
		 * XML string to a java object and vice versa. The format that is used in the
		 * XML is specified in the C4TXStreamConstants class.
		 */
		String[] acceptableFormats = new String[2];
		SimpleDateFormat df = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
		DateConverter dc = new DateConverter(df.toPattern(), acceptableFormats);
		xstream.registerConverter(dc);
		/**
		 * Register additional customized converter.
		 */
		xstream.registerConverter(new C4TPositiveIntegerConvertor());
		xstream.registerConverter(new C4TPositiveDoubleConvertor());
		xstream.registerConverter(new C4TPositiveBigDecimalConvertor());
		xstream.registerConverter(new C4TBigDecimalConvertor());
		xstream.registerConverter(new C4TBooleanTrueFalseConvertor());
		xstream.registerConverter(BooleanConverter.BINARY);
		/**
		 * Specify the custom alias for each body subtag.
		 */
		Annotations.configureAliases(xstream, new Class[] { C4TBody.class,
																												C4TLot.class,
																												C4TEnvelope.class,
																												C4TSection.class,
																												C4TCriterion.class,
																												C4TFormula.class,
																												C4TScore.class,
																												C4TSetValue.class,
																												C4TCriterionOption.class,
																												C4TCriterionValue.class,
																												C4TPrice.class,
																												C4TVat.class,
																												C4TTax.class,
																												C4TMeasure.class
		});
		return xstream;
	}

	/**
	 * This method places the parsing of xml to java objects. In case of failure,
	 * it throws an exception.
	 * 
	 * @param fileName
	 * @param xstream
	 * @return the xml parsed as body java object
	 * @throws C4TException
	 */
	public static C4TBody readFromFile(String fileName, XStream xstream)
			throws C4TException {
		C4TBody body = new C4TBody();
		InputStreamReader reader = null;
		try {

			body = (C4TBody) xstream.fromXML(reader = new InputStreamReader(
																															new FileInputStream(fileName),
																															"UTF8"));
		}

		catch (Exception ex) {
			ex.printStackTrace();
			throw new C4TException(C4TExceptionCode.C4TXMLParsing, ex);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.info("Error closing file: " + fileName);
				}
			}
		}
		if (body == null) {
			log.info("body is null");
			throw new C4TException(C4TExceptionCode.C4TXMLParsing);
		}
		return body;
	}

	/**
	 * This method stores the xml in the given file.
	 * 
	 * @param fileName
	 * @param xstream
	 * @param body
	 */
	public static void writeToFile(File fileName, XStream xstream, C4TBody body) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(
																							new OutputStreamWriter(
																																			new FileOutputStream(
																																													fileName),
																																			"UTF8"));
			xstream.toXML(body, out);
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
			log.info("Error writing file: " + fileName);
			// The partly written file is closed and removed, so the caller sees that nothing was
			// written.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					log.info("Error closing file: " + fileName);
				}
				fileName.delete();
			}
		}
	}

	/**
	 * This method creates a stream that contains all envelopes that have a
	 * specific package sequence number.
	 * 
	 * @param body
	 *          : The complete body object
	 * @param sequenceNum
	 *          : The package sequence
	 * @param envelopesIds
	 *          : List where all envelope ids that belong to given package
	 *          sequence are stored.
	 * @return A xml stream that contains all envelope that belong to the given
	 *         package sequence number.
	 */
	public static ByteArrayInputStream extractEnvelopesBySequence(C4TBody body,
		int sequenceNum, List<String> envelopesIds) throws C4TException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;

		boolean envelopesExist = false;

		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = C4TXStreamUtil.createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();
			C4TBody newSequenceBody = new C4TBody(body);
			// Find the envelopes that have the same package sequence number and
			// store them in the new body object. Also, store their ids in the
			// envelopesIds list.
			if (envelopes != null && envelopes.size() > 0) {

				for (C4TEnvelope en : envelopes) {
					if (en.getSequence() == sequenceNum) {
						newSequenceBody.getEnvelopes().add(en);
						envelopesIds.add(en.getId().toString());
						envelopesExist = true;
					}
				}
			}
			// Lots
			List<C4TLot> lots = body.getLots();
			if (lots != null && lots.size() > 0) {
				for (C4TLot lt : lots) {
					C4TLot lot = new C4TLot(lt);

					if(lot.getIncluded_in_submission() == null) {
						lot.setIncluded_in_submission("no");
					}
					
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getSequence() == sequenceNum) {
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
			if (envelopesExist == false) {
				throw new C4TException(C4TExceptionCode.C4TXMLParsing, new Exception(
																																							"There are no envelopes for package sequence "
																																									+ sequenceNum));
			}
			xstream.toXML(newSequenceBody, osw);
			is = new ByteArrayInputStream(out.toByteArray());
		}

		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return is;
	}

	/**
	 * This methods extracts from the body object an xml stream that contains just
	 * the sections where the type property is Proof of Tehnical
	 * 
	 * @param body
	 * @return a xml stream that contains just the sections where the type
	 *         property is Proof of Tehnical
	 */
	public static ByteArrayInputStream extractProofAndTecnicalXML(C4TBody body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = C4TXStreamUtil.createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();
			C4TBody proofTehnicalBody = new C4TBody(body);
			// Find the envelopes that have the type tehnical or proof and store
			// them in the new body object.
			if (envelopes != null && envelopes.size() > 0) {
				for (C4TEnvelope en : envelopes) {
					if (en.getType().equalsIgnoreCase(
																						C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF)
							|| en.getType().equalsIgnoreCase(
																								C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL))
						proofTehnicalBody.getEnvelopes().add(en);
				}
			}

			// Lots
			List<C4TLot> lots = body.getLots();

			if (lots != null && lots.size() > 0) {
				for (C4TLot lt : lots) {
					C4TLot tehnicalLot = new C4TLot(lt);

					if(tehnicalLot.getIncluded_in_submission() == null) {
						tehnicalLot.setIncluded_in_submission("no");
					}
					
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getType().equalsIgnoreCase(
																							C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL)) {
							tehnicalLot.getNodes().add(en);
						}
					}
					if (tehnicalLot.getNodes() != null && tehnicalLot.getNodes().size() > 0) {
						proofTehnicalBody.getLots().add(tehnicalLot);
					}
				}
			}
			xstream.toXML(proofTehnicalBody, osw);
			is = new ByteArrayInputStream(out.toByteArray());

		}

		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return is;
	}

	/**
	 * This method extracts from the body object an xml stream that contains just
	 * the sections where the type property is Financial
	 * 
	 * @param body
	 * @return an xml stream that contains just the sections where the type
	 *         property is Financial
	 */
	public static ByteArrayInputStream extractFinancialXML(C4TBody body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
			XStream xstream = C4TXStreamUtil.createXStream();

			List<C4TEnvelope> envelopes = body.getEnvelopes();
			C4TBody financialBody = new C4TBody(body);
			// Find the envelopes that have the type financial and store them in
			// the new body object.
			if (envelopes != null && envelopes.size() > 0) {
				for (C4TEnvelope en : envelopes) {
					if (en.getType().equalsIgnoreCase(
																						C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL))
						financialBody.getEnvelopes().add(en);
				}
			}

			// Lots
			List<C4TLot> lots = body.getLots();

			if (lots != null && lots.size() > 0) {
				for (C4TLot lt : lots) {
					C4TLot financialLot = new C4TLot(lt);
					
					if(financialLot.getIncluded_in_submission() == null) {
						financialLot.setIncluded_in_submission("no");
					}
					
					for (C4TEnvelope en : lt.getNodes()) {
						if (en.getType().equalsIgnoreCase(
																							C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)) {
							financialLot.getNodes().add(en);
						}
					}
					if (financialLot.getNodes() != null && financialLot.getNodes().size() > 0) {
						financialBody.getLots().add(financialLot);
					}
				}
			}
			xstream.toXML(financialBody, osw);
			is = new ByteArrayInputStream(out.toByteArray());

		}

		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return is;
	}

	/**
	 * Finds C4T criterion type depending on C4T criterion content
	 * 
	 * @param criterion
	 * @return C4T criterion type
	 */
	public static C4TCriterionType figureOutCriterionType(
																												C4TCriterion criterion) {

		if (criterion.getType().equalsIgnoreCase("TEXT")) {
			return C4TCriterionType.Text;
		}
		if (criterion.getType().equalsIgnoreCase("AREA")) {
			return C4TCriterionType.Area;
		}
		if (criterion.getType().equalsIgnoreCase("NUMERIC")) {
			return C4TCriterionType.Numeric;
		}
		if (criterion.getType().equalsIgnoreCase("DATE")) {
			return C4TCriterionType.Date;
		}
		if (criterion.getType().equalsIgnoreCase("DATE_RANGE")) {
			return C4TCriterionType.Daterange;
		}
		if (criterion.getType().equalsIgnoreCase("FILE")) {
			return C4TCriterionType.File;
		}
		if (criterion.getType().equalsIgnoreCase("LIST")) {
			return C4TCriterionType.List;
		}
		return C4TCriterionType.Error;
	}

	/**
	 * Checks is Financial Numeric criterion completed
	 * 
	 * @param criterion
	 * @return enum CriterionErrors
	 */
	public static CriterionErrors isFinancialNumericCriterionCompletedWithError(C4TCriterion criterion) {
		if (criterion.getPrices() != null && criterion.getPrices().size() > 0) { 
			List<C4TPrice> prices = new ArrayList<C4TPrice>();
			prices = criterion.getPrices();
			boolean priceCompleted = false;
			for (C4TPrice p : prices) {
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = p.getMeasures();
				for (C4TMeasure measure : measures) {
					if (!measure.getValue().toString().equalsIgnoreCase("0.0")) {
						priceCompleted = true;
						break;
					}
				}				
				if(priceCompleted){
					break;
				}
			}
			// If no price was provided, report a missing price, together with a
			// missing attachment when the attachment is mandatory.
			if(!priceCompleted){
				if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1 && 
						(criterion.getRelevantDoc() == null
						|| criterion.getRelevantDoc().equals(""))) { 
					return CriterionErrors.MANDATORY_ALL;
				} 
				else {
					return CriterionErrors.MANDATORY_ERROR;
				}
			} 
			else{
				if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1 && 
						(criterion.getRelevantDoc() == null
						|| criterion.getRelevantDoc().equals(""))) { 
					return CriterionErrors.MANDATORY_ATTACH_ERROR;
				} 
			}
		}
		return CriterionErrors.NO_ERROR;
	}
	
	
	/**
	 * Checks is C4T criterion with such type/data/value is completed with error
	 * 
	 * @param criterion
	 * @return enum CriterionErrors 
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
				if (criterion.getValue() == null
						|| criterion.getValue().length() == 0) {
					return CriterionErrors.MANDATORY_ERROR;
				}
				break;
			case Daterange:
				if (criterion.getDate1() == null
						|| criterion.getDate1().getValue() == null) {
					return CriterionErrors.MANDATORY_ERROR;
				} else {
					if ((criterion.getDate2() == null || criterion.getDate2().getValue() == null)) {
						return CriterionErrors.MANDATORY_ERROR;
					}
				}
				break;
			case Error:
				break;
			}
		}

		switch (criterionType) {
		case Text:
		case Area:
			if (criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0) {			
					if (criterion.getValue() != null && convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue()
							.intValue()) {
						return CriterionErrors.TEXT_SIZE_ERROR;
					}				
			}
			break;
		case File:
			if (criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0) {
					long fileSizeMB = criterion.getFileSize();
					long fileAllowedSizeMB = criterion.getSize().getValue()
							.intValue()*1024*1024;
					if (fileSizeMB > fileAllowedSizeMB) {
						return CriterionErrors.FILE_SIZE_ERROR;
					}								
			}
			break;
		case Daterange:			
			if (criterion.getDate1() != null && criterion.getDate1().getValue() != null
					|| criterion.getDate2() != null && criterion.getDate2().getValue() != null) {
				if (criterion.getDate1() == null
						|| criterion.getDate1().getValue() == null) {
					return CriterionErrors.DATE_RANGE_MISSING_FROM;
				} else {
					if (criterion.getDate2() == null
							|| criterion.getDate2().getValue() == null) {
						return CriterionErrors.DATE_RANGE_MISSING_TO;
					} else {
						if (criterion.getDate1().getValue()
								.after(criterion.getDate2().getValue())) {
							return CriterionErrors.DATE_RANGE_INVALID;
						}
					}
				}
			}
			break;
		case List:
			break;
		case Date:
			break;
		case Numeric:
			break;
		case Error:
			break;
		}
				
		return CriterionErrors.NO_ERROR;
	}
	
	
	/**
	 * Checks is C4T criterion with such type/data/value is completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	public static boolean isCriterionCompleted(C4TCriterion criterion) {
		if (criterion.getSupplierReadOnly()!=null && criterion.getSupplierReadOnly()) { // read-only criteria count as completed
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
		case Error:
			return true;
		}
		return true;
	}

	/**
	 * Checks is C4T criterion Text completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	private static boolean isCriterionTextCompleted(C4TCriterion criterion) {
		if (criterion.getValue() == null
				|| criterion.getValue().length() == 0) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
			return true;
		}
		if (criterion.getCurrency() != null && !"".equals(criterion.getCurrency())) {
			DoubleValidator validator = DoubleValidator.getInstance();
			Double currValue = validator.validate(criterion.getValue());
			if (currValue == null || currValue < 0) {
				return false;
			}
		} else if (criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0) {
				if (convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue()
						.intValue()) {
					return false;
				}				
		}
		return true;
	}

	/**
	 * Checks is C4T criterion Area completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	private static boolean isCriterionAreaCompleted(C4TCriterion criterion) {
		if (criterion.getValue() == null
				|| criterion.getValue().length() == 0) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
			return true;
		}
		if (criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0) {
			if (convertStringToUTF(criterion.getValue()).length() > criterion.getSize().getValue()
					.intValue()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks is C4T criterion Financial Numeric completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	public static boolean isFinancialNumericCriterionCompleted(C4TCriterion criterion) {
		boolean priceCompleted = false;
		if (criterion.getMandatorytAttachment() != null && criterion.getMandatorytAttachment().intValue() == 1 && 
				(criterion.getRelevantDoc() == null
				|| criterion.getRelevantDoc().equals(""))) { 
			return priceCompleted;
		}
		
		if (criterion.getPrices() != null && criterion.getPrices().size() > 0) { 
			List<C4TPrice> prices = new ArrayList<C4TPrice>();
			prices = criterion.getPrices();
			for (C4TPrice p : prices) {
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = p.getMeasures();
				for (C4TMeasure measure : measures) {
					if (!measure.getValue().toString().equalsIgnoreCase("0.0")) {
						priceCompleted = true;
						return priceCompleted;
					}
				}
			}
		}		
		return priceCompleted;
	}


	/**
	 * Checks is C4T criterion Numeric completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	private static boolean isCriterionNumericCompleted(C4TCriterion criterion) {
		if (criterion.getValue() == null
				|| criterion.getValue().length() == 0) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
			return true;
		}
		try {
			BigDecimal value = new BigDecimal(criterion.getValue());
			if (criterion.getMax()!=null && criterion.getMax().getIsPresent()) {
				if (value.compareTo(criterion.getMax().getValue()) == 1) {
					return false;
				}
			}
			if (criterion.getMin()!=null && criterion.getMin().getIsPresent()) {
				if (value.compareTo(criterion.getMin().getValue()) == -1) {
					return false;
	
				}
				if (criterion.getStep()!=null) {
					try {
						if (criterion.getStep().getValue().compareTo(new BigDecimal("0")) == 1) {

							if (value.subtract(criterion.getMin().getValue()).remainder(criterion.getStep().getValue()).compareTo(new BigDecimal("0")) != 0) {
								return false;
	
							}
						}
					}
					catch(Exception ex)
					{
						return false;
					}
				}
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Checks is C4T criterion Date completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */
	private static boolean isCriterionDateCompleted(C4TCriterion criterion) {
		if (criterion.getValue() == null
				|| criterion.getValue().length() == 0) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks is C4T criterion Date Range completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */	
	private static boolean isCriterionDateRangeCompleted(
			C4TCriterion criterion) {
		boolean isDate1 = (criterion.getDate1() != null && criterion.getDate1().getValue() != null) ? true
				: false;
		boolean isDate2 = (criterion.getDate2() != null && criterion.getDate2().getValue() != null) ? true
				: false;
		boolean isRangeValid = false;
		if (isDate1 && isDate2
				&& !criterion.getDate1().getValue()
						.after(criterion.getDate2().getValue())) {
			isRangeValid = true;
		}
		if(isRangeValid)
		{
			return true;
		}
		if (criterion.getMandatory().intValue() != 0) {
			return false;
		} else if (isDate1 || isDate2) {// at least one date is set but the range
																		// is not valid
			return false;
		}
		return true;
	}

	/**
	 * Checks is C4T criterion File completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */	
	private static boolean isCriterionFileCompleted(C4TCriterion criterion) {	
		if (criterion.getValue() == null
				|| criterion.getValue().length() == 0) {
			if (criterion.getMandatory().intValue() != 0) {
				return false;
			}
		}
		else if (criterion.getSize() != null && criterion.getSize().getValue().intValue() > 0) {
					long fileSizeMB = criterion.getFileSize();
					long fileAllowedSizeMB = criterion.getSize().getValue()
							.intValue()*1024*1024;
					if (fileSizeMB > fileAllowedSizeMB) {
						return false;
					}								
		}				
		return true;
	}
		
	/**
	 * Checks is C4T criterion List completed
	 * 
	 * @param criterion
	 * @return true - is completed, false - is not completed
	 */	
	private static boolean isCriterionListCompleted(C4TCriterion criterion) {
		if (criterion.getMandatory().intValue() != 0
				&& (criterion.getValue() == null || criterion.getValue()
						.length() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * This method finds the maximum package sequence number from all envelopes.
	 * 
	 * @param body
	 *          : The complete body object
	 * @return The maximum sequence package number that is found in all envelopes.
	 */
	public static int getMaxSequenceNum(C4TBody body) {
		int maxSequenceNum = 0;
		List<C4TEnvelope> totalEnvelopes = new ArrayList<C4TEnvelope>();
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
