/*
 * Checks the migration of old-format tender XML. One test runs the whole program on a copied stub
 * and inspects the migrated file, both with JDOM XPath and with the XStream reader. The other
 * feeds modifyTS tiny documents to pin down how a proofDocs envelope is weighted.
 */
package com.ed.ecomm.eprocurement.util.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renriren.eprocurement.tools.c4tNew.MainRunner;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModifyXMLTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainMigratesTheOldTenderOfItsFolder() throws Exception {
		File old = new File(folder.getRoot(), "c4t_18903_1.xml");
		Files.copy(new File("stubs/portal/data/old/c4t_18903_1.xml").toPath(), old.toPath());

		// The run is expected to leave its result beside the old file, named with a new- prefix.
		MainRunner.run(folder.getRoot(), ModifyXML.class);

		File migrated = new File(folder.getRoot(), "new-c4t_18903_1.xml");
		Document before = new SAXBuilder().build(old);
		Document after = new SAXBuilder().build(migrated);
		// precheck must hold for the old document and fail for the migrated one.
		assertTrue(ModifyXML.precheck(before));
		assertFalse(ModifyXML.precheck(after));
		List<?> envelopes = XPath.newInstance("//envelope").selectNodes(after);
		assertFalse(envelopes.isEmpty());
		for (Object node : envelopes) {
			Element envelope = (Element) node;
			String type = envelope.getAttributeValue("type");
			assertEquals("envelope.type." + type, envelope.getAttributeValue("name"));
			// Each envelope's name is built from its type. Only financial envelopes get sequence
			// 2; every other type gets 1.
			assertEquals("financial".equals(type) ? "2" : "1", envelope.getAttributeValue("sequence"));
			assertNotNull(envelope.getAttributeValue("pos"));
			assertNotNull(Long.valueOf(envelope.getAttributeValue("id")));
		}
		for (Object node : XPath.newInstance("//lot").selectNodes(after)) {
			Element lot = (Element) node;
			// A lot's position is its id plus one, so id 0 sits at pos 1.
			assertEquals(Integer.parseInt(lot.getAttributeValue("id")) + 1, Integer.parseInt(lot.getAttributeValue("pos")));
		}
		// Loading the file into a C4TBody shows that the migrated XML still fits the XStream
		// model, and its envelope count must match the count found by XPath.
		C4TBody body = C4TXStreamUtil.readFromFile(migrated.getPath(), C4TXStreamUtil.createXStream());
		assertEquals(envelopes.size(), countEnvelopes(body));
	}

	@Test
	public void proofDocumentsWeighAllOnlyInTheFirstRoundOfARestrictedProcedure() throws Exception {
		// Restricted round 1 gets weight 100 and isWeighted true. Restricted round 2 gets no
		// weight, and open round 1 gets no weight with isWeighted false.
		assertEquals("100", migratedProofDocs("restricted", 1).getAttributeValue("weight"));
		assertEquals("true", migratedProofDocs("restricted", 1).getAttributeValue("isWeighted"));
		assertNull(migratedProofDocs("restricted", 2).getAttributeValue("weight"));
		assertNull(migratedProofDocs("open", 1).getAttributeValue("weight"));
		assertEquals("false", migratedProofDocs("open", 1).getAttributeValue("isWeighted"));
	}

	private static Element migratedProofDocs(String procedure, int round) throws Exception {
		Document doc = new SAXBuilder().build(new StringReader("<c4t pack-in=\"1\" procedure=\"" + procedure
				+ "\" round=\"" + round + "\"><envelope type=\"proofDocs\"/></c4t>"));
		// Each call parses a fresh document, so the paired assertions above never see a root that
		// was already migrated.
		return (Element) ModifyXML.modifyTS(doc, false).getRootElement().getChildren().get(0);
	}

	private static int countEnvelopes(C4TBody body) {
		// Counts the top-level envelopes plus every node of every lot, treating each lot node as
		// an envelope.
		int count = body.getEnvelopes().size();
		for (int i = 0; i < body.getLots().size(); i++) {
			count += body.getLots().get(i).getNodes().size();
		}
		return count;
	}
}
