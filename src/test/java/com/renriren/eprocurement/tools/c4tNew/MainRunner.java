package com.renriren.eprocurement.tools.c4tNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs a start of the program in a JVM of its own, in a given working folder, as the README
 * starts it.
 */
public final class MainRunner {

	private MainRunner() {
	}

	/**
	 * @return what the program printed on its output and error streams
	 */
	public static String run(File workingFolder, Class<?> mainClass) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass.getName())
				.directory(workingFolder).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			output.write(buffer, 0, n);
		}
		assertTrue("still running", process.waitFor(60, TimeUnit.SECONDS));
		String printed = output.toString("UTF-8");
		assertEquals(printed, 0, process.exitValue());
		return printed;
	}
}
