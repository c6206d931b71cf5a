package com.renriren.eprocurement.tools.c4tNew.preparation;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterionDate;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TFormula;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a list of sections to an XML file with XStream and reads them back.
 */
public class testMain {
	
	/** The logger. */
	protected static final Logger log = LoggerFactory.getLogger(testMain.class);
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args){
		XStream xstream = createXStream();
		C4TSectionComponent sec = createObject();
		List<C4TSectionComponent> listSecs = new ArrayList<C4TSectionComponent>();
		listSecs.add(sec);
		listSecs.add(sec);
		listSecs.add(sec);
		// The same XStream instance is used for writing and reading so that both sides share the
		// implicit-collection and date mappings.
		writeToFile("outfilename.444.xml", xstream, listSecs);
		readFromFile("outfilename.444.xml", xstream);
	}

	/**
	 * Write to file.
	 *
	 * @param fileName the file name
	 * @param xstream the xstream
	 * @param object the object
	 */
	public static void writeToFile(String fileName, XStream xstream, List<C4TSectionComponent> object){
		try {
		BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
		try {
		// Objects are written inside a single root element named "c4t"; readFromFile expects that
		// wrapping.
		ObjectOutputStream outO = xstream.createObjectOutputStream(out, 
				"c4t");
					for (C4TSectionComponent sc : object) {
						outO.writeObject(sc);
					}
			// Closing writes the closing root tag and flushes the buffered writer; the file is
			// incomplete until then.
			outO.close();
		} finally {
			out.close();
		}
		} catch(Exception e){
			log.info("ERRRRRRRRRor");
		}
	}
	
	/**
	 * Read from file.
	 *
	 * @param fileName the file name
	 * @param xstream the xstream
	 * @return the index
	 */
	public static int readFromFile(String fileName, XStream xstream){
		int index = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(
					fileName));
			try {
			ObjectInputStream inO = xstream
					.createObjectInputStream(in);
			try{
				// reads until the end of the stream is signalled by EOFException
				while (true) {
					// Every object in the stream must be a C4TSection; any other type makes the
					// cast fail and stops reading.
					Object obj  = inO.readObject();
					C4TSection sec = (C4TSection) obj;
					sec.print();
				}
			} catch(EOFException eEOF){
				// End of stream is the normal exit from the loop.
				log.info("GOOOOOOOD");
				inO.close();
			}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err
					.println("Error loading: " + e.getMessage());
			e.printStackTrace();
		}
		return index;
	}
	
	/**
	 * Creates the x stream.
	 *
	 * @return the x stream
	 */
	public static XStream createXStream() {
		XStream xstream = new XStream();
		// Without references, an object added several times is written out in full each time.
		xstream.setMode(XStream.NO_REFERENCES);
		// XStream reads back only the types it is allowed to: the tender model.
		xstream.allowTypesByWildcard(new String[] { "com.renriren.eprocurement.tools.c4tNew.**" });
		// The "nodes" elements appear directly under the parent, with no wrapping element.
		xstream.addImplicitCollection(C4TSection.class, "nodes");
		xstream.addImplicitCollection(C4TFormula.class, "scoreSS");
		String[] acceptableFormats = new String[2];
		SimpleDateFormat df = new SimpleDateFormat(C4TXStreamConstants.DATE_FORMAT);
		DateConverter dc = new DateConverter(df.toPattern(), acceptableFormats);
		xstream.registerConverter(dc);
		
		return xstream;
	}
	
	/**
	 * Creates the object.
	 *
	 * @return the c4 t section component
	 */
	public static C4TSectionComponent createObject(){
		C4TSection section = new C4TSection(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL, BigInteger.ONE, "100");
		section.setLabel("Technical offer");
		section.setLevel(1);
		section.setPosition(1);

		C4TCriterion text = new C4TCriterion();
		text.setId(BigInteger.valueOf(11));
		text.setType("text");
		text.setLabel("Delivery terms");
		text.setMandatory(1);
		text.setValue("Within 30 days of the order");
		section.add(text);

		C4TCriterion dates = new C4TCriterion();
		dates.setId(BigInteger.valueOf(12));
		dates.setType("date-range");
		dates.setLabel("Period of the works");
		dates.setMandatory(0);
		Calendar from = new GregorianCalendar(2027, Calendar.JANUARY, 1);
		Calendar to = new GregorianCalendar(2027, Calendar.DECEMBER, 31);
		dates.setDate1(new C4TCriterionDate(from.getTime(), to.getTime(), new GregorianCalendar(2027, Calendar.MARCH, 1).getTime()));
		dates.setDate2(new C4TCriterionDate(from.getTime(), to.getTime(), new GregorianCalendar(2027, Calendar.JUNE, 30).getTime()));
		section.add(dates);
		return section;
	}
	
}
