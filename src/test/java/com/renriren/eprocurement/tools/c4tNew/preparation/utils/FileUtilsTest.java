/*
 * Tests FileUtils saving, attachment handling, packing and digital prints, plus the JasperUtil
 * report, each on a fresh copy of a call template. open copies the template and makes it
 * FileUtils' current file, so every output lands beside the copy: the attachment folder named
 * after the file, the _TENDER.zip, the _DIGITAL_PRINT.hf and tp.pdf. Packed entries are checked by
 * unwrapping each part's key entry with RSA and the call's private key from stubs, then decrypting
 * the other entries of that part with AES-CBC.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renriren.eprocurement.tools.c4tNew.FrameRobot;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.security.SecuritateUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class FileUtilsTest {

	/**
	 * A new folder for each test, so no output from one test can satisfy another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds only the event types raised while the current test runs. A listener is added for each
	 * test, and nothing here removes it.
	 */
	private final List<SectionStatisticsEventsProducer.EventType> events = new ArrayList<SectionStatisticsEventsProducer.EventType>();

	@Before
	public void listen() {
		// Registered before every test, because saving, packing and unwrapping keys all run
		// through SecuritateUtil here.
		SecuritateUtil.registerSecurityProvider();
		SectionStatisticsEventsProducer.getInstance().addSectionStatisticsEventListener(e -> events.add(e.getCodeType()));
	}

	@Test
	public void saveWritesTheCurrentFileAndSaveAsTheChosenOneWithItsAttachments() throws Exception {
		C4TBody body = open("18901", "offer.xml");
		C4TCriterion text = criterion(body, "text");
		text.setValue("Delivered within ten days");

		// With false, the body is written to the current file without asking, and a CFTSAVED event
		// must follow.
		assertTrue(FileUtils.saveXML(body, null, false));
		assertTrue(read("offer.xml").contains("<value>Delivered within ten days</value>"));
		assertTrue(events.contains(SectionStatisticsEventsProducer.EventType.CFTSAVED));

		File attachment = folder.newFolder("offer", "technical");
		Files.write(new File(attachment, "cv.txt").toPath(), "cv".getBytes(StandardCharsets.UTF_8));
		File chosen = new File(folder.getRoot(), "copy");
		// as the tool does it: on the event thread, with the chooser answered from here
		FutureTask<Boolean> saveAs = new FutureTask<Boolean>(() -> FileUtils.saveXML(body, null, true));
		SwingUtilities.invokeLater(saveAs);
		FrameRobot.choose(chosen);
		assertTrue(saveAs.get());

		// Choosing "copy" without an extension gives copy.xml as the new current file, and the
		// attachment folder offer/ is copied along as copy/.
		assertEquals(new File(folder.getRoot(), "copy.xml"), FileUtils.getCurrentFile());
		assertTrue(read("copy.xml").contains("<value>Delivered within ten days</value>"));
		assertTrue(new File(folder.getRoot(), "copy/technical/cv.txt").isFile());
		assertTrue(FileUtils.getCurrentTitle().endsWith(new File(folder.getRoot(), "copy.xml").getAbsolutePath()));
	}

	@Test
	public void anAttachedFileIsCopiedInFoundMissingAndDetached() throws Exception {
		C4TBody body = open("18901", "offer.xml");
		JTreeC4TComponentUtils.createNodes(body);
		C4TCriterion file = criterion(body, "file");
		File chosen = folder.newFile("statement.pdf");
		Files.write(chosen.toPath(), "%PDF statement".getBytes(StandardCharsets.UTF_8));

		// The relative path has the form "/<envelope type>/<criterion id>/". copyAttachedFile
		// copies the chosen file into that folder under the attachments folder and returns the
		// name it used.
		String relative = FileUtils.makeRelativePath(file);
		String name = FileUtils.copyAttachedFile(relative, chosen, "", file);
		file.setValue(relative + name);

		String attachments = new File(folder.getRoot(), "offer").getAbsolutePath();
		File copied = new File(attachments + relative + name);
		assertEquals("/" + file.getEnvelopeType() + "/" + file.getId() + "/statement.pdf", file.getValue());
		assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(copied.toPath()));
		assertEquals(copied.getAbsolutePath(), FileUtils.makeAbsoluteAttachmentPath(file));
		assertFalse(FileUtils.isFilesMissing(attachments, body));

		FileUtils.copyAttachedFile(relative, file.getValue());
		// Deleting the attachment also removes the criterion's folder, so the value now points at
		// a missing file.
		FileUtils.deleteAttachedFile(relative, file.getValue());
		assertFalse(copied.getParentFile().exists());
		assertTrue(FileUtils.isFilesMissing(attachments, body));

		C4TCriterion other = criterion(body, "text");
		// A second dangling reference. With true, getMissingFiles reports both missing files and
		// clears both references, so afterwards nothing is missing.
		other.setRelevantDoc("/technical/" + other.getId() + "/gone.doc");
		assertEquals(2, FileUtils.getMissingFiles(attachments, body, true).size());
		assertEquals("", file.getValue());
		assertEquals("", other.getRelevantDoc());
		assertFalse(FileUtils.isFilesMissing(attachments, body));
	}

	@Test
	public void packEncryptsTheTenderItsAttachmentsAndReportForTheCallsKey() throws Exception {
		C4TBody body = open("18901", "offer.xml");
		JTreeC4TComponentUtils.createNodes(body);
		C4TCriterion text = criterion(body, "text");
		text.setValue("Delivered within ten days");
		File document = folder.newFile("plan.txt");
		Files.write(document.toPath(), "work plan".getBytes(StandardCharsets.UTF_8));
		String relative = FileUtils.makeRelativePath(text);
		// The plan file is attached as the criterion's relevant document, so the pack must carry
		// it under part1/attachments at the same relative path.
		text.setRelevantDoc(relative + FileUtils.copyAttachedFile(relative, document, "", text));
		assertTrue(FileUtils.saveXML(body, null, false));
		ProgressGlassPane progress = new ProgressGlassPane();

		assertEquals(C4TExceptionCode.C4TNoError, FileUtils.pack(body, progress));

		assertEquals(100, progress.getProgress());
		// A call packed in one part gets no digital print file.
		assertFalse(new File(folder.getRoot(), "offer_DIGITAL_PRINT.hf").exists());
		try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "offer_TENDER.zip"))) {
			Properties manifest = new Properties();
			manifest.load(zip.getInputStream(zip.getEntry("tender.properties")));
			assertEquals("1", manifest.getProperty("parts"));
			Key key = unwrapKey(zip, "part1/key", "18901");
			C4TBody packed = (C4TBody) C4TXStreamUtil.createXStream().fromXML(new InputStreamReader(
					new ByteArrayInputStream(decrypt(zip, "part1/tender.xml", key)), StandardCharsets.UTF_8));
			assertEquals("Delivered within ten days", criterion(packed, "text").getValue());
			assertEquals("work plan", new String(decrypt(zip, "part1/attachments" + text.getRelevantDoc(), key), StandardCharsets.UTF_8));
			// ISO-8859-1 maps each byte to exactly one character, so the binary PDF can be checked
			// by its leading "%PDF".
			assertTrue(new String(decrypt(zip, "part1/tp.pdf", key), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		}
	}

	@Test
	public void aTwoPhaseTenderIsPackedInPartsWithItsDigitalPrint() throws Exception {
		// Call 18902 is packed in two parts, each with its own wrapped key. Here tp.pdf goes into
		// part 2, and a digital print of the finished zip is written beside it.
		C4TBody body = open("18902", "lots.xml");
		assertTrue(FileUtils.saveXML(body, null, false));

		assertEquals(C4TExceptionCode.C4TNoError, FileUtils.pack(body, null));

		File zip = new File(folder.getRoot(), "lots_TENDER.zip");
		try (ZipFile packed = new ZipFile(zip)) {
			Properties manifest = new Properties();
			manifest.load(packed.getInputStream(packed.getEntry("tender.properties")));
			assertEquals("2", manifest.getProperty("parts"));
			for (String part : new String[] { "part1", "part2" }) {
				Key key = unwrapKey(packed, part + "/key", "18902");
				assertTrue(new String(decrypt(packed, part + "/tender.xml", key), StandardCharsets.UTF_8).contains("<c4t"));
			}
			assertNotNull(packed.getEntry("part2/tp.pdf"));
		}
		String print = read("lots_DIGITAL_PRINT.hf");
		// The print must hold the SHA-256 of the zip file itself, in the lowercase hex that sha256
		// produces.
		assertTrue(print, print.contains("sha256=" + sha256(zip)));
		assertTrue(print, print.contains("cftid=18902"));
	}

	@Test
	public void packRefusesAPackageOverTheLimitAndATenderWithoutKey() throws Exception {
		C4TBody body = open("18903", "dps.xml");
		assertTrue(FileUtils.saveXML(body, null, false));
		// A limit this small refuses even this tender, and no zip may be left behind.
		body.setTenderPackageMaxSize("0.001");

		assertEquals(C4TExceptionCode.C4TPackageSize, FileUtils.pack(body, null));
		assertFalse(new File(folder.getRoot(), "dps_TENDER.zip").exists());

		// Clearing the limit lets packing get past the size check, so the missing public key now
		// fails it at the encryption step.
		body.setTenderPackageMaxSize("");
		body.setPubKey(null);
		assertEquals(C4TExceptionCode.C4TEncrypting, FileUtils.pack(body, null));
	}

	@Test
	public void theDigitalPrintOfAnyFileHoldsItsDigest() throws Exception {
		File file = folder.newFile("brochure.odt");
		Files.write(file.toPath(), "any content".getBytes(StandardCharsets.UTF_8));

		// The name is the file's base name plus _DIGITAL_PRINT.hf, written in the same folder.
		// "any content" is 11 bytes long, hence size=11.
		String name = FileUtils.generateHashFile(file, 18901, 2);

		assertEquals("brochure_DIGITAL_PRINT.hf", name);
		String print = read(name);
		assertTrue(print, print.contains("sha256=" + sha256(file)));
		assertTrue(print, print.contains("cftid=18901\nround=2\nfile=brochure.odt\nsize=11\n"));
	}

	@Test
	public void theTenderReportShowsTheSavedTender() throws Exception {
		C4TBody body = open("18901", "offer.xml");
		criterion(body, "text").setValue("Delivered within ten days");
		assertTrue(FileUtils.saveXML(body, null, false));

		// Builds tp.pdf in the given folder from the saved tender. Pages are then read from 1 to
		// the page count, since PdfReader numbers pages from 1.
		JasperUtil.getJasperPDF(folder.getRoot().getPath());

		PdfReader pdf = new PdfReader(new File(folder.getRoot(), "tp.pdf").getPath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(pdf).getTextFromPage(page));
		}
		assertTrue(text.toString(), text.toString().contains("18901"));
		assertTrue(text.toString(), text.toString().contains("Delivered within ten days"));
	}

	private C4TBody open(String cft, String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.copy(new File("stubs/portal/data/cfts/" + cft + ".xml").toPath(), file.toPath());
		// Setting the current file is what makes saveXML and pack write beside this copy.
		FileUtils.setCurrentFile(file);
		return C4TXStreamUtil.readFromFile(file.getPath(), C4TXStreamUtil.createXStream());
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Depth-first search over the envelopes that returns the first criterion whose type matches,
	 * ignoring case. An AssertionError makes the test fail when the template has no such
	 * criterion.
	 */
	private static C4TCriterion criterion(C4TBody body, String type) {
		for (C4TEnvelope envelope : body.getEnvelopes()) {
			C4TCriterion found = criterion(envelope.getNodes(), type);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no " + type + " criterion");
	}

	private static C4TCriterion criterion(List<C4TSectionComponent> nodes, String type) {
		for (C4TSectionComponent node : nodes) {
			if (node instanceof C4TCriterion && type.equalsIgnoreCase(((C4TCriterion) node).getType())) {
				return (C4TCriterion) node;
			}
			// Sections nest, so the search recurses into each section's nodes before moving on to
			// the next sibling.
			if (node instanceof C4TSection) {
				C4TCriterion found = criterion(((C4TSection) node).getNodes(), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Key unwrapKey(ZipFile zip, String entry, String cft) throws Exception {
		// The private key of the call is read as ASCII text from stubs, and the key entry in the
		// zip is ASCII text as well.
		PrivateKey privateKey = SecuritateUtil.getPrivateKeyFromString(
				new String(Files.readAllBytes(new File("stubs/portal/data/cfts/" + cft + ".key").toPath()), StandardCharsets.US_ASCII));
		return SecuritateUtil.getInstance().decryptKeyWithRSA(new String(bytes(zip, entry), StandardCharsets.US_ASCII), privateKey);
	}

	private static byte[] decrypt(ZipFile zip, String entry, Key key) throws Exception {
		return SecuritateUtil.getInstance().decryptWithAES_CBC(key, bytes(zip, entry));
	}

	private static byte[] bytes(ZipFile zip, String entry) throws Exception {
		// Fails with the entry's name when the entry is absent, instead of failing on a null
		// stream.
		assertNotNull(entry, zip.getEntry(entry));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		InputStream in = zip.getInputStream(zip.getEntry(entry));
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String sha256(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
			// Two lowercase hex digits per byte, with a leading zero, so byte 0x0a gives "0a" and
			// the text matches the digest written in a print.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
