/*
 * Rewrites old-style Task Sheet and Tender XML documents in place with JDOM, so that their
 * envelope and lot elements carry the attributes the newer format uses. modifyTS reads pack-in,
 * procedure and round from the c4t root and passes each envelope to modifyEnvelope to get a
 * clock-based id. modifyTender instead finds each tender envelope in the already migrated Task
 * Sheet by a rebuilt path and copies that envelope's id. Both then call modifyLots to add lot
 * positions. The Task Sheet must be migrated first, because modifyTender reads its pack-in
 * attribute and envelope ids.
 */
package com.ed.ecomm.eprocurement.util.migration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates old style Tender Specification and Tender xml documents to the new format.
 * It is called once for the Task Sheet xml and once for the Tender xml
 *
 */
public class ModifyXML {

	protected static final Logger log = LoggerFactory.getLogger(ModifyXML.class);
	
	/**
	 * Modifies the Task Sheet in order to comply with the new Task Sheet requirements of the Application
	 * 
	 * @param doc
	 * @param ignoreCheck if true, the precheck for existence envelope/id is avoided - used for testing
	 * @return the modified document
	 * @throws Exception
	 */
	public static Document modifyTS(Document doc, boolean ignoreCheck) throws Exception{
		
		log.info("Started Modifying TS");
		
		// Unless ignoreCheck is set, migration runs only when precheck finds an envelope without
		// an id. A document that was already migrated is returned untouched.
		if ( ignoreCheck || precheck(doc) ){
			Integer numOfEnvs = 1;
			XPath x = XPath.newInstance("/c4t/@pack-in");
			Attribute numOfEnvsAttr = (Attribute) x.selectSingleNode(doc);
			// The initial 1 is overwritten at once. If /c4t/@pack-in is missing, the selected node
			// is null and this line throws NullPointerException; a non-numeric value makes JDOM
			// throw DataConversionException.
			numOfEnvs = numOfEnvsAttr.getIntValue();
			
			x = XPath.newInstance("/c4t/@procedure");
			Attribute procedureAttr = (Attribute) x.selectSingleNode(doc);
			// The procedure is trimmed because modifyEnvelope compares it with exact,
			// case-sensitive equals.
			String procedure = procedureAttr.getValue().trim();
			
			Integer round = 1;
			x = XPath.newInstance("/c4t/@round");
			Attribute roundAttr = (Attribute) x.selectSingleNode(doc);
			round = roundAttr.getIntValue();
			
			
			
			x = XPath.newInstance("//envelope");
			List<Element> envelopeElems = x.selectNodes(doc);			
			// Every envelope gets id -1, so modifyEnvelope builds its id from the clock plus this
			// counter. If all three calls for three envelopes read a clock of 1000, the ids are
			// 1000, 1001 and 1002 instead of all being 1000.
			long counter = 0;
			for ( Element envelopeElem : envelopeElems ){
				
				modifyEnvelope(envelopeElem, numOfEnvs, -1, counter++, round, procedure);

			}	
			// Lots are handled after the envelopes, and modifyLots searches the whole document
			// independently of them.
			modifyLots(doc);
			log.info("Ended Modifying TS");
		}
		return doc;
		
	}
	
	/**
	 * Looks only at the first envelope in document order. It returns true when that envelope has
	 * no id attribute, which marks an old-style document. It returns false when there is no
	 * envelope at all or the first one already has an id.
	 */
	public static boolean precheck(Document doc) throws Exception{
		
		boolean shouldProceed = false;
		XPath x = XPath.newInstance("//envelope");
		Element envelopeElem = (Element) x.selectSingleNode(doc);
		
		if ( envelopeElem != null ){
			String envId = envelopeElem.getAttributeValue("id");
			if ( envId == null ){
				shouldProceed = true;
			}
		}
		log.info("ignoreChecking if old style TS: " + shouldProceed);
		return shouldProceed;	
	}
	
	/**
	 * Modifies the Tender in order to comply with the new Tender requirements of the Application
	 * 
	 * @param tsNewDoc
	 * @param tenderOldDoc
	 * @param ignoreCheck if true, the precheck for existence envelope/id is avoided - used for testing
	 * @return the modified tender document
	 * @throws Exception
	 */
	public static Document modifyTender(Document tsNewDoc, Document tenderOldDoc, boolean ignoreCheck) throws Exception{
		
		log.info("Started Modifying Tender");
		
		if ( ignoreCheck || precheck(tenderOldDoc) ){

			Integer numOfEnvs = 1;
			XPath x = XPath.newInstance("/c4t/@pack-in");
			Attribute numOfEnvsAttr = (Attribute) x.selectSingleNode(tsNewDoc);
			// The envelope count comes from the migrated Task Sheet, not from the tender being
			// changed.
			numOfEnvs = numOfEnvsAttr.getIntValue();
			
			x = XPath.newInstance("//envelope");
			List<Element> envelopeElems = x.selectNodes(tenderOldDoc);
			for ( Element envelopeElem : envelopeElems ){

				// The path from the root down to this envelope is rebuilt with envelopes selected
				// by type and lots by id, so the same position can be found in the Task Sheet.
				String envelopePath = getEnvelopePath("", envelopeElem);
				
				log.info("searching in TS for Tender envelope: " + envelopePath);

				x = XPath.newInstance(envelopePath);
				Element envelopeTSElem = (Element) x.selectSingleNode(tsNewDoc);
				
				// A tender envelope with no counterpart in the Task Sheet is left without new
				// attributes.
				if ( envelopeTSElem != null && "envelope".equalsIgnoreCase(envelopeTSElem.getName()) ){
					
					log.info("Tender envelope found: " + envelopePath);
					for( Attribute attr : (List<Attribute>) envelopeTSElem.getAttributes() ){
						log.info("Attribute: " + attr.getName() + " value: " + attr.getValue());
					}
						
					// The Task Sheet envelope must carry a numeric id, as set by modifyTS;
					// Long.valueOf throws NumberFormatException on a missing or non-numeric one.
					// Passing a real id with a null cycle and procedure makes modifyEnvelope reuse
					// that id and skip the round-one weight rule.
					Long tsEnvId = Long.valueOf(envelopeTSElem.getAttributeValue("id"));
					
					modifyEnvelope(envelopeElem, numOfEnvs, tsEnvId, -1, null, null);
										
				}
				
			}
			
			modifyLots(tenderOldDoc);
			log.info("Ended Modifying Tender");			
			
		}
		
		return tenderOldDoc;
		
	}
	
	private static String getEnvelopePath(String path, Element envelopeElem ){

		if ( envelopeElem != null ){

			String prefix = envelopeElem.getName();
			
			if ( prefix.equalsIgnoreCase("envelope") ){
				prefix += "[@type='" + envelopeElem.getAttributeValue("type") + "']";
			} else if ( prefix.equalsIgnoreCase("lot") ){
				prefix += "[@id='" + envelopeElem.getAttributeValue("id") + "']";
			}

			path = "/" + prefix + path;
			return getEnvelopePath(path, envelopeElem.getParentElement());
						
		}
		
		return path;
		
	}
	
	/**
	 * Adds several new attributes to the envelope (@name, @sequence, @pos, @isWeighted, @id)
	 * No new elements are added
	 * 
	 * @param envelopeElem
	 */
	private static void modifyEnvelope(Element envelopeElem, int numOfEnvs, long id, long counter, Integer cycle, String procedure){

		String type = envelopeElem.getAttributeValue("type");
	
		log.info("modifying envelope: " + type);
		
		// Types match ignoring case. An unknown or missing type gets no name, sequence or pos, but
		// it still receives isWeighted and id below.
		if ( "proofDocs".equalsIgnoreCase(type) ){
			
			envelopeElem.setAttribute("name", "envelope.type.proofDocs"); 
			envelopeElem.setAttribute("sequence", String.valueOf(1) ); 
			envelopeElem.setAttribute("pos", String.valueOf(1) );
			
			// Because equals on a null cycle is false, the procedure comparisons are never reached
			// on the modifyTender path, where procedure is null.
			if ( Integer.valueOf(1).equals(cycle) 
					&& (    procedure.equals("restricted")
						 || procedure.equals("accelerated.restricted")
						 || procedure.equals("negotiated")
						 || procedure.equals("negotiated.without.adv")
						 || procedure.equals("accelerated.negotiated")
						 || procedure.equals("competitive.dialogue"))
							 ){
			
				envelopeElem.setAttribute("weight", "100");
				log.info("Special proof documents weighted 100% scenario");
			}
		} else if ( "technical".equalsIgnoreCase(type) ){
			
			envelopeElem.setAttribute("name", "envelope.type.technical"); 
			envelopeElem.setAttribute("sequence", String.valueOf(1) ); 
			envelopeElem.setAttribute("pos", String.valueOf(2) );
			
		} else if ( "financial".equalsIgnoreCase(type) ){

			envelopeElem.setAttribute("name", "envelope.type.financial");
			envelopeElem.setAttribute("sequence", String.valueOf(2) ); 
			envelopeElem.setAttribute("pos", String.valueOf(3) );
			
		} else if (  "offline".equalsIgnoreCase(type) ){
			
			envelopeElem.setAttribute("name", "envelope.type.offline"); 
			envelopeElem.setAttribute("sequence", String.valueOf(1) ); 
			envelopeElem.setAttribute("pos", String.valueOf(1) );			
			
		}
		
		// An id of -1 means no Task Sheet id was supplied, so a new one is made from the clock
		// plus the counter.
		if ( id == -1 ){
			id = System.currentTimeMillis()+counter;
		}
		
		// This reads the weight after the branches above, so a proofDocs envelope that was just
		// given weight 100 is flagged true.
		String weight = envelopeElem.getAttributeValue("weight");
		if ( weight != null && !"".equals(weight) ){
			envelopeElem.setAttribute("isWeighted", "true");
		} else {
			envelopeElem.setAttribute("isWeighted", "false");
		}
		
		envelopeElem.setAttribute("id", String.valueOf(id)); 
		
		log.info("envelope moodified: " + type);
		
	}
	
	/**
	 * Sets each lot's pos to its numeric id plus one; for example, id 0 gives pos 1. Lots with a
	 * missing or blank id are skipped. Integer.valueOf does not trim, so an id with spaces passes
	 * the blank test and then throws NumberFormatException.
	 */
	private static void modifyLots(Document doc) throws Exception{

		log.info("modifying envelope lots ( if any )");
		
		XPath x = XPath.newInstance("//lot");
		List<Element> lotElems = x.selectNodes(doc);
		for ( Element lotElem : lotElems ){		
			
			String id = lotElem.getAttributeValue("id");

			if ( id != null && !id.trim().equals("") ){
				int newPos = Integer.valueOf(id)+1;
				lotElem.setAttribute("pos", String.valueOf(newPos) );
				
				log.info("lot: " + id + " pos: " + newPos);
			}

		}
		
		log.info("modified envelope lots ( if any )");
		
	}
	
	/**
	 * Migrates a fixed Task Sheet file from the working directory with the precheck bypassed, and
	 * writes the result beside it under a new- prefix. Each stream is closed in a finally block.
	 */
	public static void main(String[] args) throws Exception {

		SAXBuilder builder = new SAXBuilder();
		FileInputStream in = new FileInputStream("c4t_18903_1.xml");
		Document doc;
		try {
			doc = builder.build(in);
		} finally {
			in.close();
		}
		
		doc = ModifyXML.modifyTS(doc, true);

		XMLOutputter outputter = new XMLOutputter();		
		FileOutputStream out = new FileOutputStream("new-c4t_18903_1.xml");
		try {
			outputter.output(
	    		    doc, 
	    		    out 
	    		);
		} finally {
			out.close();
		}
		
	}

}
