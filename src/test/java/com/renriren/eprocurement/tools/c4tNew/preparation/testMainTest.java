/*
 * Runs testMain in a JVM of its own, with a fresh temporary folder as its working directory, then
 * checks the XML file it writes there and the lines it prints while reading its sections back.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renriren.eprocurement.tools.c4tNew.MainRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class testMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainWritesItsSectionsAndReadsThemBack() throws Exception {
		String printed = MainRunner.run(folder.getRoot(), testMain.class);

		String written = new String(Files.readAllBytes(new File(folder.getRoot(), "outfilename.444.xml").toPath()),
				StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of occurrences even when the text ends with the phrase; for example, "aXbXcX"
		// split on "X" gives four pieces, which means three occurrences.
		assertEquals(3, written.split("Within 30 days of the order", -1).length - 1);
		assertEquals(3, printed.split("Criterion Type = text; Id = 11; Label = Delivery terms; ValueNodes size = 1", -1).length - 1);
		assertEquals(3, printed.split("from date2 =  from = 01/01/2027;   to = 31/12/2027 and value = 30/06/2027", -1).length - 1);
		assertFalse(printed, printed.contains("Error loading"));
	}
}
