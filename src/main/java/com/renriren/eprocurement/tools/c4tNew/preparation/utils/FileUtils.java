package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.security.SecuritateUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.awt.Container;
import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The files of the open tender: the tender XML (the current file), its attachment folder (the XML's
 * path without ".xml"), saving, the tender package and the digital print.
 */
public class FileUtils {

	protected static final Logger log = LoggerFactory.getLogger(FileUtils.class);

	/** Folder of the files made while a tender is packed. */
	private static final File TEMP_DIR = new File(System.getProperty("java.io.tmpdir"), "c4t_pack");

	/** Separator of the attachment paths stored in the tender XML, the same on every system. */
	private static final String SEPARATOR = "/";

	private static File currentFile;

	public static File getCurrentFile() {
		return currentFile;
	}

	public static void setCurrentFile(File file) {
		currentFile = file;
	}

	/**
	 * @return the window title: the tool's name and the path of the open tender
	 */
	public static String getCurrentTitle() {
		String title = C4TApplicationResources.getLabel("label.cyprus.eProcurement");
		return currentFile == null ? title : title + " - " + currentFile.getAbsolutePath();
	}

	/**
	 * Saves the tender in the current file, or in a file the user chooses when there is none or
	 * when saving as. A tender saved under a new name takes its attachment folder along, and the new
	 * file becomes the current one.
	 *
	 * @param parent the window the dialogs belong to
	 * @return false when the user cancelled or the file could not be written
	 */
	public static boolean saveXML(C4TBody body, Container parent, boolean saveAs) {
		File target = currentFile;
		if (saveAs || target == null) {
			OpenFileChooser chooser = JFileChooserUtils.createJFileChooser();
			chooser.setFileFilter(new XMLFileFilter());
			if (currentFile != null) {
				chooser.setCurrentDirectory(currentFile.getAbsoluteFile().getParentFile());
			}
			if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			target = chooser.getSelectedFile();
			if (!target.getName().toLowerCase().endsWith(".xml")) {
				target = new File(target.getPath() + ".xml");
			}
		}
		try {
			if (currentFile != null && !target.getAbsoluteFile().equals(currentFile.getAbsoluteFile())) {
				copyFolder(new File(attachmentFolder(currentFile)), new File(attachmentFolder(target)));
			}
			write(body, target);
		} catch (IOException e) {
			log.error("Error saving " + target, e);
			JOptionPane.showMessageDialog(parent, C4TApplicationResources.getLabel("c4t.exception.error.file.IO"),
					C4TApplicationResources.getLabel("prompt.error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		currentFile = target;
		SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTSAVED);
		return true;
	}

	/**
	 * Saves the tender in the current file without asking anything, as before it is packed.
	 *
	 * @return false when there is no current file or it could not be written
	 */
	public static boolean saveTempXML(C4TBody body) {
		if (currentFile == null) {
			return false;
		}
		try {
			write(body, currentFile);
		} catch (IOException e) {
			log.error("Error saving " + currentFile, e);
			return false;
		}
		SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTSAVED);
		return true;
	}

	private static void write(C4TBody body, File target) throws IOException {
		File written = new File(target.getPath() + ".part");
		C4TXStreamUtil.writeToFile(written, C4TXStreamUtil.createXStream(), body);
		if (!written.isFile() || written.length() == 0) {
			throw new IOException("Could not write " + target);
		}
		Files.move(written.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Removes the folder of the files made while packing.
	 */
	public static void deleteTempDir() {
		deleteAll(TEMP_DIR);
	}

	/**
	 * @param folder the attachment folder of the tender
	 * @return true when a file attached to a criterion is not in the folder any more
	 */
	public static boolean isFilesMissing(String folder, C4TBody body) {
		return !getMissingFiles(folder, body, false).isEmpty();
	}

	/**
	 * Finds the criteria whose attached file or relevant document is not in the attachment folder.
	 *
	 * @param folder the attachment folder of the tender
	 * @param remove true to take the missing files out of the criteria
	 * @return one entry per criterion with a missing file, holding the stored paths that are missing
	 */
	public static List<CriterionMissingFile> getMissingFiles(String folder, C4TBody body, boolean remove) {
		List<CriterionMissingFile> missing = new ArrayList<CriterionMissingFile>();
		for (C4TCriterion criterion : criteria(body.getEnvelopes(), body.getLots())) {
			String file = isFileCriterion(criterion) ? criterion.getValue() : null;
			String missingFile = isStored(file) && !new File(folder + file).isFile() ? file : null;
			String doc = criterion.getRelevantDoc();
			String missingDoc = isStored(doc) && !new File(folder + doc).isFile() ? doc : null;
			if (missingFile != null || missingDoc != null) {
				missing.add(new CriterionMissingFile(criterion, missingDoc, missingFile));
				log.info("Missing attachment of criterion " + criterion.getId() + ": " + (missingFile != null ? missingFile : missingDoc));
				if (remove && missingFile != null) {
					criterion.setValue("");
				}
				if (remove && missingDoc != null) {
					criterion.setRelevantDoc("");
				}
			}
		}
		return missing;
	}

	/**
	 * @return the folder, relative to the attachment folder, where the criterion's files are kept,
	 *         with a separator on both ends, e.g. "/lot_1/technical/2001/"
	 */
	public static String makeRelativePath(C4TCriterion criterion) {
		StringBuilder path = new StringBuilder(SEPARATOR);
		if (isStored(criterion.getLotId())) {
			path.append("lot_").append(criterion.getLotId()).append(SEPARATOR);
		}
		if (isStored(criterion.getEnvelopeType())) {
			path.append(criterion.getEnvelopeType()).append(SEPARATOR);
		}
		return path.append(criterion.getId()).append(SEPARATOR).toString();
	}

	/**
	 * @return the absolute path of the file attached to the criterion (a file criterion's value,
	 *         else its relevant document); the attachment folder while it has none
	 */
	public static String makeAbsoluteAttachmentPath(C4TCriterion criterion) {
		String stored = isFileCriterion(criterion) ? criterion.getValue() : criterion.getRelevantDoc();
		return attachmentFolder(currentFile) + (stored == null ? "" : stored);
	}

	/**
	 * Copies a chosen file into the criterion's folder of the attachment folder, in place of the
	 * one attached before.
	 *
	 * @param relativePath the criterion's folder, from {@link #makeRelativePath(C4TCriterion)}
	 * @param source the chosen file
	 * @param oldFile the stored path of the file attached before, or empty
	 * @return the name the file is stored under
	 */
	public static String copyAttachedFile(String relativePath, File source, String oldFile, C4TCriterion criterion)
			throws IOException {
		File folder = new File(attachmentFolder(currentFile) + relativePath);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Could not create " + folder);
		}
		if (isStored(oldFile) && !oldFile.equals(relativePath + source.getName())) {
			Files.deleteIfExists(new File(attachmentFolder(currentFile) + oldFile).toPath());
		}
		Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		log.info("Attached " + source + " to criterion " + criterion.getId());
		return source.getName();
	}

	/**
	 * Keeps a copy of an attached file, before it is detached, in the temporary folder.
	 *
	 * @param oldFile the stored path of the attached file
	 */
	public static void copyAttachedFile(String relativePath, String oldFile) throws IOException {
		File attached = new File(attachmentFolder(currentFile) + oldFile);
		if (attached.isFile()) {
			File copy = new File(TEMP_DIR, "removed" + oldFile);
			copy.getParentFile().mkdirs();
			Files.copy(attached.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes an attached file, and the criterion's folder once it is empty.
	 *
	 * @param oldFile the stored path of the attached file
	 */
	public static void deleteAttachedFile(String relativePath, String oldFile) throws IOException {
		Files.deleteIfExists(new File(attachmentFolder(currentFile) + oldFile).toPath());
		File folder = new File(attachmentFolder(currentFile) + relativePath);
		String[] left = folder.list();
		if (left != null && left.length == 0) {
			Files.delete(folder.toPath());
		}
	}

	/**
	 * Opens the folder in the desktop's file manager.
	 */
	public static void explore(String folder) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			throw new IOException("No file manager to open " + folder);
		}
		Desktop.getDesktop().open(new File(folder));
	}

	/**
	 * Extracts a zip into a folder of the same name without ".zip".
	 */
	public static void unzip(String zipPath) throws IOException {
		File folder = new File(zipPath.substring(0, zipPath.length() - 4));
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (!target.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath())) {
					throw new IOException("Entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Sends the program's output and error streams to new files, c4t_out.log and c4t_err.log, in the
	 * tool's folder of the temporary directory.
	 */
	public static void createSystemOutputFile() {
		File folder = new File(System.getProperty("java.io.tmpdir"), "epps_tpt");
		try {
			folder.mkdirs();
			System.setOut(new PrintStream(new FileOutputStream(new File(folder, "c4t_out.log")), true, "UTF-8"));
			System.setErr(new PrintStream(new FileOutputStream(new File(folder, "c4t_err.log")), true, "UTF-8"));
		} catch (IOException e) {
			log.error("Output stays on the console", e);
		}
	}

	/**
	 * Writes the digital print of a file beside it: the call for tenders, the round, the file's name,
	 * size and SHA-256 digest.
	 *
	 * @return the name of the digital print, the file's name without extension + "_DIGITAL_PRINT.hf"
	 */
	public static String generateHashFile(File file, Integer cftId, Integer round) throws C4TException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String printName = (dot > 0 ? name.substring(0, dot) : name) + "_DIGITAL_PRINT.hf";
		writeDigitalPrint(file, new File(file.getAbsoluteFile().getParentFile(), printName), cftId, round);
		return printName;
	}

	private static void writeDigitalPrint(File file, File print, Integer cftId, Integer round) throws C4TException {
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(print), StandardCharsets.UTF_8)) {
			byte[] digest = SecuritateUtil.getInstance().getDigest(file.getPath()).digest();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			out.write("cftid=" + cftId + "\nround=" + round + "\nfile=" + file.getName() + "\nsize=" + file.length()
					+ "\nsha256=" + hex + "\ncreated=" + new Date() + "\n");
		} catch (Exception e) {
			throw new C4TException(C4TExceptionCode.C4TFileIO, e);
		}
	}

	/**
	 * Packs the saved tender into &lt;name&gt;_TENDER.zip beside its XML. The tender is packed as one
	 * part (pack-in 1) or as one part per package sequence (pack-in 2). Each part has its own AES
	 * key, wrapped with the call's public key (&lt;pub-key&gt;) in partN/key; its XML
	 * (partN/tender.xml) and its envelopes' attachments (partN/attachments/...) are encrypted with
	 * it. The tender report (tp.pdf) goes, encrypted, into the last part, which is opened last.
	 * tender.properties says what the package holds. A two-phase tender (offset-24) also gets the
	 * digital print of the package, &lt;name&gt;_DIGITAL_PRINT.hf, which is uploaded first.
	 *
	 * @param container a ProgressGlassPane is told the progress
	 * @return C4TNoError, or what went wrong
	 */
	public static C4TExceptionCode pack(C4TBody body, Container container) {
		ProgressGlassPane progress = container instanceof ProgressGlassPane ? (ProgressGlassPane) container : null;
		String base = currentFile.getAbsolutePath().substring(0, currentFile.getAbsolutePath().length() - 4);
		File zip = new File(base + "_TENDER.zip");
		try {
			deleteTempDir();
			TEMP_DIR.mkdirs();
			JasperUtil.getJasperPDF(TEMP_DIR.getPath());
			report(progress, 20);

			SecuritateUtil security = SecuritateUtil.getInstance();
			boolean single = !C4TXStreamConstants.C4T_XML_PACKING_TYPE_DOUBLE.equals(body.getPack());
			int parts = single ? 1 : C4TXStreamUtil.getMaxSequenceNum(body);
			StringBuilder manifest = new StringBuilder("cftid=" + body.getCftid() + "\nround=" + body.getRound()
					+ "\npack-in=" + body.getPack() + "\nparts=" + parts + "\n");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				for (int part = 1; part <= parts; part++) {
					List<String> envelopeIds = new ArrayList<String>();
					byte[] xml = single ? wholeTender(body, envelopeIds)
							: readAll(C4TXStreamUtil.extractEnvelopesBySequence(body, part, envelopeIds));
					Key key = security.generateAESKey();
					// the raw RSA wrap drops leading zero bytes, so such a key could not be unwrapped
					while (key.getEncoded()[0] == 0) {
						key = security.generateAESKey();
					}
					String folder = "part" + part + SEPARATOR;
					put(out, folder + "key", security.encryptKeyWithRSA(key, body.getPubKey()).getBytes(StandardCharsets.US_ASCII));
					put(out, folder + "tender.xml", security.encryptWithAES_CBC(key, xml));
					for (C4TCriterion criterion : criteria(envelopes(body, envelopeIds), null)) {
						for (String stored : new String[] { isFileCriterion(criterion) ? criterion.getValue() : null,
								criterion.getRelevantDoc() }) {
							File attached = new File(base + stored);
							if (isStored(stored) && attached.isFile()) {
								put(out, folder + "attachments" + stored,
										security.encryptWithAES_CBC(key, Files.readAllBytes(attached.toPath())));
							}
						}
					}
					if (part == parts) {
						put(out, folder + "tp.pdf", security.encryptWithAES_CBC(key, Files.readAllBytes(new File(TEMP_DIR, "tp.pdf").toPath())));
					}
					manifest.append("part").append(part).append(".envelopes=").append(String.join(",", envelopeIds)).append('\n');
					report(progress, 20 + 70 * part / parts);
				}
				put(out, "tender.properties", manifest.toString().getBytes(StandardCharsets.UTF_8));
			}

			if (zip.length() > maxPackageSize(body)) {
				Files.delete(zip.toPath());
				return C4TExceptionCode.C4TPackageSize;
			}
			if (body.getOffset24() != null && Boolean.TRUE.equals(body.getOffset24().getValue())) {
				writeDigitalPrint(zip, new File(base + "_DIGITAL_PRINT.hf"), body.getCftid(), body.getRound());
			}
			report(progress, 100);
			return C4TExceptionCode.C4TNoError;
		} catch (C4TException e) {
			log.error("Error packing " + zip, e);
			return e.getErrorCode();
		} catch (IOException e) {
			log.error("Error packing " + zip, e);
			return C4TExceptionCode.C4TFileIO;
		} catch (Exception e) {
			log.error("Error packing " + zip, e);
			return C4TExceptionCode.C4TUnknown;
		}
	}

	/**
	 * @return the largest package allowed, in bytes: the tender's own limit, else the tool's, in MB
	 */
	private static long maxPackageSize(C4TBody body) {
		String size = C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");
		if (isStored(body.getTenderPackageMaxSize())) {
			size = body.getTenderPackageMaxSize();
		}
		return (long) (Double.parseDouble(size.trim()) * 1024 * 1024);
	}

	private static byte[] wholeTender(C4TBody body, List<String> envelopeIds) {
		for (C4TEnvelope envelope : envelopes(body, null)) {
			envelopeIds.add(String.valueOf(envelope.getId()));
		}
		return C4TXStreamUtil.createXStream().toXML(body).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @param ids the envelope ids to take, or null for all
	 * @return the envelopes of the tender and of its lots
	 */
	private static List<C4TEnvelope> envelopes(C4TBody body, List<String> ids) {
		List<C4TEnvelope> taken = new ArrayList<C4TEnvelope>();
		for (C4TEnvelope envelope : allEnvelopes(body.getEnvelopes(), body.getLots())) {
			if (ids == null || ids.contains(String.valueOf(envelope.getId()))) {
				taken.add(envelope);
			}
		}
		return taken;
	}

	/**
	 * @return the envelopes and the lots' envelopes; a tender read without lots or envelopes has
	 *         null lists
	 */
	private static List<C4TEnvelope> allEnvelopes(List<C4TEnvelope> envelopes, List<C4TLot> lots) {
		List<C4TEnvelope> all = new ArrayList<C4TEnvelope>();
		if (envelopes != null) {
			all.addAll(envelopes);
		}
		if (lots != null) {
			for (C4TLot lot : lots) {
				if (lot.getNodes() != null) {
					all.addAll(lot.getNodes());
				}
			}
		}
		return all;
	}

	/**
	 * @return the criteria of the envelopes and of the lots' envelopes, sections searched through
	 */
	private static List<C4TCriterion> criteria(List<C4TEnvelope> envelopes, List<C4TLot> lots) {
		List<C4TSectionComponent> open = new ArrayList<C4TSectionComponent>();
		for (C4TEnvelope envelope : allEnvelopes(envelopes, lots)) {
			if (envelope.getNodes() != null) {
				open.addAll(envelope.getNodes());
			}
		}
		List<C4TCriterion> criteria = new ArrayList<C4TCriterion>();
		while (!open.isEmpty()) {
			C4TSectionComponent component = open.remove(0);
			if (component instanceof C4TCriterion) {
				criteria.add((C4TCriterion) component);
			} else if (component instanceof C4TSection && ((C4TSection) component).getNodes() != null) {
				open.addAll(((C4TSection) component).getNodes());
			}
		}
		return criteria;
	}

	private static boolean isFileCriterion(C4TCriterion criterion) {
		return "FILE".equalsIgnoreCase(criterion.getType());
	}

	private static boolean isStored(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * @return the attachment folder of a tender XML: its path without ".xml"
	 */
	private static String attachmentFolder(File xml) {
		String path = xml.getAbsolutePath();
		return path.substring(0, path.length() - 4);
	}

	private static void report(ProgressGlassPane progress, int percent) {
		if (progress != null) {
			progress.setProgress(percent, "Packing ");
		}
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void copyFolder(File from, File to) throws IOException {
		File[] children = from.listFiles();
		if (children == null) {
			return;
		}
		to.mkdirs();
		for (File child : children) {
			if (child.isDirectory()) {
				copyFolder(child, new File(to, child.getName()));
			} else {
				Files.copy(child.toPath(), new File(to, child.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		if (file.exists() && !file.delete()) {
			log.info("Could not delete " + file);
		}
	}
}
