/*
 * Checks C4TXStreamUtil against tender XML. Every sample under stubs/portal/data/cfts must survive
 * a read and write unchanged, and four bad inputs must fail with the XML-parsing code. Two
 * one-criterion documents fix how empty numeric bounds and a one-day date range are handled.
 * Inputs are written to files in a JUnit temporary folder by write, and documents are compared
 * through canonical, so attribute order and indentation do not count.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class C4TXStreamUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own XStream
	 * from createXStream.
	 */
	private final XStream xstream = C4TXStreamUtil.createXStream();

	@Test
	public void everySampleTenderIsWrittenBackWithEveryValue() throws Exception {
		// The path is relative to the working directory, so the test has to run from the
		// repository root.
		File[] samples = new File("stubs/portal/data/cfts").listFiles((dir, name) -> name.endsWith(".xml"));
		assertTrue(samples.length >= 3);
		for (File sample : samples) {
			File written = folder.newFile();
			// The first round must reproduce the sample, so nothing the sample holds may be lost
			// or changed on the way through the beans; the second round reads the util's own
			// output and must give the same text again.
			C4TXStreamUtil.writeToFile(written, xstream, C4TXStreamUtil.readFromFile(sample.getPath(), xstream));
			assertEquals(sample.getName(), canonical(sample), canonical(written));

			File writtenAgain = folder.newFile();
			C4TXStreamUtil.writeToFile(writtenAgain, xstream, C4TXStreamUtil.readFromFile(written.getPath(), xstream));
			assertEquals(sample.getName(), canonical(written), canonical(writtenAgain));
		}
	}

	@Test
	public void aNegativeAmountAWrongDateOrBrokenXmlIsNoTender() throws Exception {
		// The four inputs are a negative discount, 31 February, a negative text size and an
		// unclosed element; each must be refused with C4TXMLParsing.
		String[] wrong = {
				"<c4t><envelope type=\"financial\"><discount>-1.0</discount></envelope></c4t>",
				"<c4t><envelope type=\"technical\"><section><criterion type=\"date\"><date1 from=\"31/02/2027\"/></criterion></section></envelope></c4t>",
				"<c4t><envelope type=\"technical\"><section><criterion type=\"text\" size=\"-5\"/></section></envelope></c4t>",
				"<c4t><envelope type=\"technical\">" };
		for (String xml : wrong) {
			// fail throws an AssertionError, which the catch below does not take, so an input that
			// reads without error fails the test with that input as its message; any other
			// exception type also propagates out of the test.
			try {
				C4TXStreamUtil.readFromFile(write(xml).getPath(), xstream);
				fail(xml);
			} catch (C4TException e) {
				assertEquals(xml, C4TExceptionCode.C4TXMLParsing, e.getErrorCode());
			}
		}
	}

	@Test
	public void anEmptyBoundOfANumericCriterionIsNoBound() throws Exception {
		C4TBody body = C4TXStreamUtil.readFromFile(write("<c4t><envelope type=\"technical\"><section>"
				+ "<criterion type=\"numeric\" min=\"\" max=\"10.5\" step=\"\"/></section></envelope></c4t>").getPath(), xstream);
		// The casts take the first envelope's first node as a section and that section's first
		// node as the criterion.
		C4TCriterion criterion = (C4TCriterion) ((C4TSection) body.getEnvelopes().get(0).getNodes().get(0)).getNodes().get(0);

		assertFalse(criterion.getMin().getIsPresent());
		assertEquals(" ", criterion.getMin().toStringVerifyer());
		assertTrue(criterion.getMax().getIsPresent());
		assertEquals(new BigDecimal("10.5"), criterion.getMax().getValue());
		// An empty step reads as BigDecimal.ZERO; assertEquals uses BigDecimal.equals, which also
		// compares scale, so a value of 0.0 would not pass.
		assertEquals(BigDecimal.ZERO, criterion.getStep().getValue());

		File written = folder.newFile();
		C4TXStreamUtil.writeToFile(written, xstream, body);
		String xml = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		// The exact substring also fixes the attribute order min, max, step in the written output
		// and requires empty bounds to be written back as empty attributes.
		assertTrue(xml, xml.contains("min=\"\" max=\"10.5\" step=\"\""));
	}

	@Test
	public void aDateRangeThatStartsAndEndsOnTheSameDayIsComplete() throws Exception {
		C4TBody body = C4TXStreamUtil.readFromFile(write("<c4t><envelope type=\"technical\"><section>"
				+ "<criterion type=\"date_range\" mandatory=\"1\"><date1>15/03/2027</date1><date2>15/03/2027</date2></criterion>"
				+ "</section></envelope></c4t>").getPath(), xstream);
		C4TCriterion criterion = (C4TCriterion) ((C4TSection) body.getEnvelopes().get(0).getNodes().get(0)).getNodes().get(0);

		// Start and end fall on the same day; the criterion is mandatory and must still count as
		// completed.
		assertTrue(C4TXStreamUtil.isCriterionCompleted(criterion));
	}

	private File write(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * The document as text with attributes sorted and whitespace between elements left out.
	 */
	static String canonical(File xml) throws Exception {
		StringBuilder text = new StringBuilder();
		append(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement(), text);
		return text.toString();
	}

	/**
	 * Attributes become name="value" strings sorted as text, whitespace-only text nodes are
	 * dropped and other text is trimmed, while comments, CDATA sections and processing
	 * instructions add nothing; for example <a y="2" x="1"> hi </a> becomes <a x="1" y="2">hi</a>
	 * and a newline.
	 */
	private static void append(Element element, StringBuilder text) {
		text.append('<').append(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		List<String> sorted = new ArrayList<String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			sorted.add(attributes.item(i).getNodeName() + "=\"" + attributes.item(i).getNodeValue() + "\"");
		}
		java.util.Collections.sort(sorted);
		for (String attribute : sorted) {
			text.append(' ').append(attribute);
		}
		text.append('>');
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				append((Element) child, text);
			} else if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0) {
				text.append(child.getNodeValue().trim());
			}
		}
		// The newline after every closing tag puts each element's end on its own line, so a failed
		// comparison shows the differing element apart from the rest.
		text.append("</").append(element.getTagName()).append(">\n");
	}
}
