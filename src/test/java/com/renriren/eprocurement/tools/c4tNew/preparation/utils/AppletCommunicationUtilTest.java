/*
 * Starts the portal script once for the whole class on a free port, with its own data folder, and
 * packs one tender of call 18901 into a zip that the upload tests send. Before each test, launch
 * resets the AppletSingleton and ApplicationSingleton to a logged-in bidder, and each test then
 * calls one endpoint and checks the list of strings it answers. The portal process and its data
 * outlive single tests, so submissions made by one test stay visible to the others. For that
 * reason the upload tests each use their own pairing of credentials or session and call.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renriren.eprocurement.tools.c4tNew.AppletSingleton;
import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.C4TAppletUtil;
import com.renriren.eprocurement.tools.c4tNew.C4TAppletUtilUpload;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.security.SecuritateUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every endpoint of the portal, called through the client's own request classes as the
 * program calls them, against the stand-in portal stubs/portal/Portal.java run in a process of its own.
 */
public class AppletCommunicationUtilTest {

	/**
	 * Static, so one folder serves every test: it holds the portal's data, its log and the packed
	 * tender, and it is removed after the last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started in startPortalAndPackATender and destroyed in stopPortal.
	 */
	private static Process portal;
	/**
	 * Taken from a socket bound to port 0, so the system picks a port that is free at that moment.
	 */
	private static int port;
	/**
	 * The folder the portal stores into; the upload test finds each stored zip under
	 * submissions/<id>.zip here.
	 */
	private static File data;
	/** A tender of call 18901 and the _TENDER.zip FileUtils.pack made of it. */
	private static File tender, zip;
	/**
	 * Parsed once from the tender copy, then handed to ApplicationSingleton before every test.
	 */
	private static C4TBody body;

	/**
	 * Passed to each upload call as its progress display; as an instance field, every test gets a
	 * new one.
	 */
	private final ProgressGlassPane viewer = new ProgressGlassPane();

	@BeforeClass
	public static void startPortalAndPackATender() throws Exception {
		// The socket is closed at the end of the try block, which releases the port so the portal
		// process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		data = folder.newFolder("portal-data");
		File log = folder.newFile("portal.log");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The java launcher runs the .java file directly from source. The working directory is the
		// project folder, so the relative paths stubs/... and target/webstart resolve there. All
		// of the portal's output goes to the log file.
		portal = new ProcessBuilder(java, "stubs/portal/Portal.java", "--port", String.valueOf(port), "--data", data.getPath(), "--jars",
				"target/webstart").directory(new File("").getAbsoluteFile()).redirectErrorStream(true).redirectOutput(log).start();
		// Polls every 250 ms for up to 60 seconds. If the process dies or the deadline passes, the
		// assertion fails and its message is the whole log, which shows why the portal did not
		// come up.
		long deadline = System.currentTimeMillis() + 60000;
		while (!answers()) {
			assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8),
					portal.isAlive() && System.currentTimeMillis() < deadline);
			Thread.sleep(250);
		}

		SecuritateUtil.registerSecurityProvider();
		tender = new File(folder.newFolder("tender"), "offer.xml");
		// Works on a copy in the temporary folder, so saving and packing write beside the copy and
		// leave the template under stubs untouched.
		Files.copy(new File("stubs/portal/data/cfts/18901.xml").toPath(), tender.toPath());
		FileUtils.setCurrentFile(tender);
		body = C4TXStreamUtil.readFromFile(tender.getPath(), C4TXStreamUtil.createXStream());
		// The tender is saved first and then packed. The zip lands next to offer.xml as
		// offer_TENDER.zip, and the upload tests send that file.
		assertTrue(FileUtils.saveXML(body, null, false));
		assertEquals(C4TExceptionCode.C4TNoError, FileUtils.pack(body, null));
		zip = new File(tender.getParentFile(), "offer_TENDER.zip");
	}

	@AfterClass
	public static void stopPortal() throws Exception {
		// Null when startup failed before the process started; waitFor lets the process end before
		// the folder rule deletes its data.
		if (portal != null) {
			portal.destroy();
			portal.waitFor(10, TimeUnit.SECONDS);
		}
	}

	/** The state a Web Start launch of bidder1 (user 101) for call 18901 leaves, after the login. */
	@Before
	public void launch() {
		// Every launch field is set again, because the singletons keep their values across tests
		// and several tests change the user, call, tender, submission or session. The port is
		// stored with its leading colon.
		AppletSingleton launch = AppletSingleton.getInstance();
		launch.setProtocol("http");
		launch.setHostName("127.0.0.1");
		launch.setHostPort(":" + port);
		launch.setContextPath("ldaepps");
		launch.setCftId(18901L);
		launch.setUserId(101L);
		// With tender id -1, registerDraft obtains a new draft id and requestTender gets the
		// call's template. Tests that need a real id set one themselves.
		launch.setTenderId(-1L);
		launch.setCopyFromTenderId(-1L);
		launch.setIsSpecificContract(false);
		launch.setSubmTenderId(-1L);
		launch.setTenderUploaded(false);
		launch.setGroupId("1");
		launch.setEditedProofDoc(null);
		launch.setCftProcedure("open");
		launch.setSessionId(null);
		ApplicationSingleton.getInstance().setUsername("bidder1");
		ApplicationSingleton.getInstance().setPassword("secret1");
		ApplicationSingleton.getInstance().setBody(body);
		FileUtils.setCurrentFile(tender);
	}

	@Test
	public void loginGivesTheUserDetailsAndARefusalItsKey() {
		// A successful login answers "success" followed by the user's details. A refusal answers
		// only a message key, which differs for wrong credentials and for a deactivated account.
		assertEquals(Arrays.asList("success", "Maria", "Georgiou", "Acme Office Supplies Ltd"),
				AppletCommunicationUtil.authenticateUser(credentials("bidder1", "secret1")));
		assertEquals(Arrays.asList("prompt.wrong.credentials"), AppletCommunicationUtil.authenticateUser(credentials("bidder1", "wrong")));
		assertEquals(Arrays.asList("prompt.wrong.credentials.deactivated"), AppletCommunicationUtil.authenticateUser(credentials("retired", "secret3")));
	}

	@Test
	public void theTemplateOfTheCallDownloadsAndReadsAsATender() throws Exception {
		// The answer arrives as a file that must be byte for byte the call's template. The finally
		// block deletes it even when an assertion fails.
		File template = requestTender().getResponseFromServletFile();
		try {
			assertEquals(18901, C4TXStreamUtil.readFromFile(template.getPath(), C4TXStreamUtil.createXStream()).getCftid().intValue());
			assertArrayEquals(Files.readAllBytes(new File("stubs/portal/data/cfts/18901.xml").toPath()), Files.readAllBytes(template.toPath()));
		} finally {
			Files.delete(template.toPath());
		}
	}

	@Test
	public void aRegisteredDraftIsLoadedFromItsPath() throws Exception {
		String path = new File(folder.getRoot(), "draft.xml").getPath();
		// Registering with tender id -1 creates a draft with a positive id. Registering the same
		// path again under that id must return the same id, and the tender request then answers
		// with the draft's path instead of a file.
		Long draft = registerDraft(path);
		assertTrue(String.valueOf(draft), draft > 0);
		AppletSingleton.getInstance().setTenderId(draft);
		assertEquals("a later save updates the same draft", draft, registerDraft(path));

		assertEquals(path, requestTender().getResponseFromServletPath());
	}

	@Test
	public void theExistsCheckTurnsTrueWithTheIdAfterAnUpload() {
		// User 102 matches bidder2, so this bidder's check and upload do not collide with
		// bidder1's submission in the other upload test.
		AppletSingleton.getInstance().setUserId(102L);
		Map<String, String> bidder2 = credentials("bidder2", "secret2");
		assertEquals(Arrays.asList("false"), AppletCommunicationUtil.checkTenderExists(null, bidder2));

		List<String> uploaded = AppletCommunicationUtil.uploadFromApplet(null, bidder2, viewer);

		// The first element tells the kind of answer: "submTenderId" is followed by the new
		// submission id, and "errorMessage" is followed by the text. The exists check then answers
		// "true" with that same id.
		assertEquals(uploaded.toString(), "submTenderId", uploaded.get(0));
		assertEquals(Arrays.asList("true", uploaded.get(1)), AppletCommunicationUtil.checkTenderExists(null, bidder2));
	}

	@Test
	public void theStartOfASubmissionIsAudited() {
		String answer = AppletCommunicationUtil.auditSubmitStart();
		// The answer must carry a numeric audit id, for example "audit 42 recorded".
		assertTrue(answer, answer.matches("audit \\d+ recorded"));
	}

	@Test
	public void anUploadIsStoredReplacedOnlyByNamingItAndOtherwiseRefused() throws Exception {
		Map<String, String> bidder1 = credentials("bidder1", "secret1");
		List<String> first = AppletCommunicationUtil.uploadFromApplet(null, bidder1, viewer);
		assertEquals(first.toString(), "submTenderId", first.get(0));
		// Elements 4 and 5 of a successful answer are the zip's name and its length in bytes. The
		// portal must store exactly the bytes of the zip.
		assertEquals(Arrays.asList(zip.getName(), String.valueOf(zip.length())), first.subList(4, 6));
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(data, "submissions/" + first.get(1) + ".zip").toPath()));

		// The launch state is unchanged, so this upload does not name the earlier submission, and
		// the portal refuses it, quoting the id already submitted.
		List<String> refused = AppletCommunicationUtil.uploadFromApplet(null, bidder1, viewer);
		assertEquals(refused.toString(), "errorMessage", refused.get(0));
		assertTrue(refused.get(1), refused.get(1).contains("already submitted tender " + first.get(1)));

		// Naming the earlier submission and marking the tender as uploaded turns the next upload
		// into a replacement, which receives a new id that the exists check then reports.
		AppletSingleton.getInstance().setSubmTenderId(Long.valueOf(first.get(1)));
		AppletSingleton.getInstance().setTenderUploaded(true);
		List<String> second = AppletCommunicationUtil.uploadFromApplet(null, bidder1, viewer);
		assertEquals(second.toString(), "submTenderId", second.get(0));
		assertNotEquals(first.get(1), second.get(1));
		assertEquals(Arrays.asList("true", second.get(1)), AppletCommunicationUtil.checkTenderExists(null, bidder1));
	}

	@Test
	public void theAppletCallsWithAnUnknownSessionAnswerNoSession() {
		// The session id is one the portal never issued. With no username and no credentials map,
		// the calls depend on the session alone, and the portal answers that there is none.
		AppletSingleton.getInstance().setSessionId("0123456789ABCDEF0123456789ABCDEF");
		ApplicationSingleton.getInstance().setUsername(null);

		assertEquals(Arrays.asList("no session"), AppletCommunicationUtil.checkTenderExists(null));
		List<String> upload = AppletCommunicationUtil.uploadFromApplet(null, viewer);
		assertEquals(upload.toString(), "errorMessage", upload.get(0));
		assertTrue(upload.get(1), upload.get(1).contains("session"));
	}

	@Test
	public void theAppletChecksAndUploadsThroughTheUsersSession() throws Exception {
		// Logs bidder2 in directly over HTTP to obtain a real session. The connection only sends
		// the request when getHeaderField is called.
		HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ldaepps/login").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write("username=bidder2&password=secret2".getBytes(StandardCharsets.UTF_8));
		String cookie = login.getHeaderField("Set-Cookie");
		// Keeps the cookie value between the first '=' and the first ';'; for example, "name=ABC;
		// Path=/" gives "ABC".
		AppletSingleton.getInstance().setSessionId(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
		ApplicationSingleton.getInstance().setUsername(null);
		// a tender of the dynamic purchasing system call 18903, which no other test submits to
		File dps = folder.newFile("dps.xml");
		// REPLACE_EXISTING is needed because newFile has already created dps.xml empty.
		Files.copy(new File("stubs/portal/data/cfts/18903.xml").toPath(), dps.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		C4TBody dpsBody = C4TXStreamUtil.readFromFile(dps.getPath(), C4TXStreamUtil.createXStream());
		ApplicationSingleton.getInstance().setBody(dpsBody);
		FileUtils.setCurrentFile(dps);
		// The current file and the body must both point at the 18903 tender before packing, so the
		// upload sends this call's zip rather than the class's 18901 zip.
		assertEquals(C4TExceptionCode.C4TNoError, FileUtils.pack(dpsBody, null));
		AppletSingleton.getInstance().setCftId(18903L);
		assertEquals("false", AppletCommunicationUtil.checkTenderExists(null).get(0));

		List<String> upload = AppletCommunicationUtil.uploadFromApplet(null, viewer);

		assertEquals(upload.toString(), "submTenderId", upload.get(0));
		List<String> after = AppletCommunicationUtil.checkTenderExists(null);
		assertEquals("true", after.get(0));
		// After the upload, the exists check ends with the submission id that the upload answered.
		assertEquals(upload.get(1), after.get(after.size() - 1));
	}

	@Test
	public void theVersionCheckReadsTheMarkerAndTheToolVersion() throws Exception {
		Properties packing = C4TApplicationResources.PACK_PROPS;
		// The context path comes from the packing properties. The first line of the answer must be
		// the marker followed directly by the tool's version.
		String url = "http://127.0.0.1:" + port + packing.getProperty("tpt.version.check.url.context");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(NetworkUtils.openHttpConnection(url).getInputStream()))) {
			assertEquals(packing.getProperty("latest.tpt.version.marker") + packing.getProperty("tpt.version"), in.readLine());
		}
	}

	/** The tender request as C4TJavaWebStart.initConnection sends it; the caller reads the answer the way the launch state calls for. */
	private static C4TAppletUtil requestTender() throws IOException {
		AppletSingleton a = AppletSingleton.getInstance();
		C4TAppletUtil tenderRequest = new C4TAppletUtil(a.getHostName(), a.getHostPort(), a.getProtocol(), a.getContextPath());
		// The fourth element is sent as an empty string. Whether the answer is a file or a path
		// depends on the tender id, as the template and draft tests show.
		tenderRequest.sendDataToServlet(new Object[] { a.getCftId(), a.getUserId(), a.getTenderId(), "", a.getCopyFromTenderId(), a.getIsSpecificContract() });
		return tenderRequest;
	}

	/** The draft save as AppletCommunicationUtil.saveFromApplet sends it, without its "saved" dialog. */
	private static Long registerDraft(String path) throws Exception {
		AppletSingleton a = AppletSingleton.getInstance();
		C4TAppletUtilUpload draftSave = new C4TAppletUtilUpload(a.getHostName(), a.getHostPort(), a.getProtocol(), a.getContextPath());
		draftSave.sendDataToServlet(new Object[] { a.getCftId(), a.getUserId(), a.getTenderId(), path });
		// The id the portal gives the draft; it stays the same when the same tender id is sent
		// again.
		return draftSave.getResponseFromServlet();
	}

	private static Map<String, String> credentials(String username, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		return map;
	}

	/**
	 * Any IOException, including a refused connection while the portal is still starting, counts
	 * as not ready, so the polling loop keeps waiting. The timeouts keep a single attempt from
	 * hanging.
	 */
	private static boolean answers() {
		try {
			HttpURLConnection index = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ldaepps/").openConnection();
			index.setConnectTimeout(1000);
			index.setReadTimeout(5000);
			return index.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
