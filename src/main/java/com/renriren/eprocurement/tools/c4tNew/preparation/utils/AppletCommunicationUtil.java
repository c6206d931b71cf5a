package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.AppletSingleton;
import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.C4TAppletUtilUpload;
import com.renriren.eprocurement.tools.c4tNew.C4TAuditSubmitStart;
import com.renriren.eprocurement.tools.c4tNew.C4TAuthenticateUser;
import com.renriren.eprocurement.tools.c4tNew.C4TCheckTenderExists;
import com.renriren.eprocurement.tools.c4tNew.ZipAppletUtilUpload;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util Class for Applet Communication
 * 
 */
public class AppletCommunicationUtil {

	/** The log. */
	protected final static Logger log = LoggerFactory.getLogger(AppletCommunicationUtil.class);

	/**
	 * Sends the saved tender package information to the server and shows a confirmation.
	 * 
	 * @param panel
	 *            -> The parent panel.
	 * @param filePathOld
	 *            -> The previous file path; if it differs, the tenderId is reset.
	 */
	public static void saveAsFromApplet(Container panel, String filePathOld) {
		// Rebuilt from parent and name, so the servlet receives the full path of the current file.
		String filePath = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();
		// Prepare servlet
		C4TAppletUtilUpload appletUtilUpload = new C4TAppletUtilUpload(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
				AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());

		if (appletUtilUpload.isStatus()) {
			// Reset the tenderId in the AppletSingleton when saved under a new path
			if (!filePathOld.equalsIgnoreCase(filePath)) {
				// -1 is the same value the response check below treats as "no tender id".
				AppletSingleton.getInstance().setTenderId(new Long(-1));
			}

			// Send cftId, userId, tenderId and file path to the servlet
			Object[] send = { AppletSingleton.getInstance().getCftId(), AppletSingleton.getInstance().getUserId(), AppletSingleton.getInstance().getTenderId(),
					filePath };
			try {
				appletUtilUpload.sendDataToServlet(send);
				// These three submission types get the extra lots text appended to the success
				// message; any other value, including null, gets the plain message.
				if ("prompt.more.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor())
						|| "prompt.max.number.lots".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor())
						|| "prompt.one.lot".equals(ApplicationSingleton.getInstance().getBody().getSubmissionfor())) {
					// The dialog is reached only when sendDataToServlet did not throw.
					JOptionPane.showMessageDialog(panel,
							C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully")
									+ C4TApplicationResources.getLabel("label.addition.for.lots.popup"),
							C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
				} else {
					
					JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"),
							C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("message.network.error.user.side"),
						C4TApplicationResources.getLabel("message.network.error.user.side"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		try {
			// This runs even when isStatus() was false, so tenderId is then still
			// overwritten with whatever the servlet returns; a failure here is only logged.
			AppletSingleton.getInstance().setTenderId(appletUtilUpload.getResponseFromServlet());
			// -1 is the value logged as a failed response.
			if (!new Long(-1).equals(AppletSingleton.getInstance().getTenderId())) {
				log.info("response from servlet tenderId= " + AppletSingleton.getInstance().getTenderId());
			} else {
				log.info("error in getting response from servlet");
			}
		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Sends the saved draft tender package information to the server and shows a confirmation.
	 * 
	 * @param panel
	 *            -> The parent panel.
	 */
	public static void saveFromApplet(Container panel) {
		String filePath = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();

		// Prepare servlet
		C4TAppletUtilUpload appletUtilUpload = new C4TAppletUtilUpload(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
				AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());

		if (appletUtilUpload.isStatus()) {

			// Send cftId, userId, tenderId and file path to the servlet
			Object[] send = { AppletSingleton.getInstance().getCftId(), AppletSingleton.getInstance().getUserId(), AppletSingleton.getInstance().getTenderId(),
					filePath };
			try {
				appletUtilUpload.sendDataToServlet(send);

				JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"),
						C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"), JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("message.network.error.user.side"),
						C4TApplicationResources.getLabel("message.network.error.user.side"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		try {
			// As in saveAsFromApplet, the response is read and stored as tenderId also when the
			// servlet could not be prepared.
			AppletSingleton.getInstance().setTenderId(appletUtilUpload.getResponseFromServlet());
			if (!new Long(-1).equals(AppletSingleton.getInstance().getTenderId())) {
				log.info("response from servlet draftTenderId= " + AppletSingleton.getInstance().getTenderId());
			} else {
				log.info("error in getting response from servlet");
			}
		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Sends the saved tender package information to the server before upload; the result goes to the applet log.
	 * 
	 * @param panel
	 *            -> The parent panel.
	 */
	public static void saveForUpload(Container panel) {
		// Unlike the other save methods, no dialog is shown; success is recorded only in the
		// applet log.
		String filePath = FileUtils.getCurrentFile().getParent() + File.separator + FileUtils.getCurrentFile().getName();

		// Prepare servlet
		C4TAppletUtilUpload appletUtilUpload = new C4TAppletUtilUpload(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
				AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());

		if (appletUtilUpload.isStatus()) {
			// Send cftId, userId, tenderId and file path to the servlet
			Object[] send = { AppletSingleton.getInstance().getCftId(), AppletSingleton.getInstance().getUserId(), AppletSingleton.getInstance().getTenderId(),
					filePath };
			try {
				appletUtilUpload.sendDataToServlet(send);

				// Applet log entries are joined with "@@@@" as the separator.
				String tempLog = AppletSingleton.getInstance().getLogApplet();
				AppletSingleton.getInstance().setLogApplet(
						tempLog += "@@@@" + C4TApplicationResources.getLabel("label.message.tender.tender.saved.successfully"));
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
			}
		}

		try {
			AppletSingleton.getInstance().setTenderId(appletUtilUpload.getResponseFromServlet());
			if (!new Long(-1).equals(AppletSingleton.getInstance().getTenderId())) {
				log.info("response from servlet draftTenderId= " + AppletSingleton.getInstance().getTenderId());
			} else {
				log.info("error in getting response from servlet");
			}
		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Uploads the tender archive to the server.
	 * 
	 * @return messages -> 0=errorMessage or the servlet's status, 1=the message text
	 */
	public static List<String> uploadFromApplet(Container panel, ProgressGlassPane viewer) {
		List<String> messages = new ArrayList<String>();
		// getOffset24 decides which archive suffix is used; a null value throws
		// NullPointerException.
		C4TBooleanTrueFalse twoPhase = ApplicationSingleton.getInstance().getBody().getOffset24();
		String zipLocation = "";
		String fileName = "";

		// The archive name is the current file name without its last 4 characters plus a suffix
		if (twoPhase.getValue()) {
			zipLocation = FileUtils.getCurrentFile().getParent() + File.separator
					+ FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_DIGITAL_PRINT.hf";
			fileName = FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_DIGITAL_PRINT.hf";
		} else {
			zipLocation = FileUtils.getCurrentFile().getParent() + File.separator
					+ FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_TENDER.zip";
			fileName = FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_TENDER.zip";
		}

		// File.length() returns 0 for a missing file, so a missing archive passes the size check.
		// The limit is 100 * 1024 * 1024 = 104857600 bytes.
		Long zipLength = new File(zipLocation).length();
		if (zipLength <= (100 * 1024 * 1024)) {
			// Prepare servlet
			ZipAppletUtilUpload zipUtilUpload = new ZipAppletUtilUpload(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
					AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath(), fileName, zipLength,
					"autoUploadTenderPackageServlet");
			// The archive is sent only when isStatus() is true, but the response is read in either
			// case.
			if (zipUtilUpload.isStatus()) {
				// Send the archive to the servlet
				try {
					zipUtilUpload.sendDataToServlet(zipLocation, viewer);
					// Append the result to the applet log

					String tempLog = AppletSingleton.getInstance().getLogApplet();
					AppletSingleton.getInstance()
							.setLogApplet(tempLog += "@@@@" + C4TApplicationResources.getLabel("label.message.tender.tender.uploaded.successfully"));
				} catch (Exception e) {
					log.info("error in sending to servlet");
					log.error(e.getMessage(), e);
				}
			}
			try {
				// On success the servlet's own list replaces messages. On failure the still-empty
				// list gets "errorMessage" at index 0 and the text at index 1.
				messages = zipUtilUpload.getResponseFromServlet();

			} catch (Exception e) {
				messages.add("errorMessage");
				messages.add(C4TApplicationResources.getLabel("message.network.error.user.side"));
				log.info(" error in receiving");
				log.error(e.getMessage(), e);
			}

		} else {
			// The same two-entry shape as a receive failure; this text is not taken from the
			// resources.
			messages.add("errorMessage");
			messages.add("File is bigger than 100MB");
		}
		return messages;
	}

	/**
	 * @see #uploadFromApplet(Container, ProgressGlassPane)
	 */
	public static List<String> uploadFromApplet(Container panel, Map<String, String> map, ProgressGlassPane viewer) {
		List<String> messages = new ArrayList<String>();
		C4TBooleanTrueFalse twoPhase = ApplicationSingleton.getInstance().getBody().getOffset24();
		String zipLocation = "";
		String fileName = "";

		// The archive name is the current file name without its last 4 characters plus a suffix
		if (twoPhase.getValue()) {
			zipLocation = FileUtils.getCurrentFile().getParent() + File.separator
					+ FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_DIGITAL_PRINT.hf";
			fileName = FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_DIGITAL_PRINT.hf";
		} else {
			zipLocation = FileUtils.getCurrentFile().getParent() + File.separator
					+ FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_TENDER.zip";
			fileName = FileUtils.getCurrentFile().getName().substring(0, FileUtils.getCurrentFile().getName().length() - 4) + "_TENDER.zip";
		}

		Long zipLength = new File(zipLocation).length();
		// This variant differs only in the servlet name and in passing map along with the archive.
		if (zipLength <= (100 * 1024 * 1024)) {
			// Prepare servlet
			ZipAppletUtilUpload zipUtilUpload = new ZipAppletUtilUpload(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
					AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath(), fileName, zipLength,
					"autoUploadTenderPackageWebstartServlet");
			if (zipUtilUpload.isStatus()) {
				// Send the archive to the servlet
				try {
					zipUtilUpload.sendDataToServlet(zipLocation, map, viewer);
					// Append the result to the applet log
					String tempLog = AppletSingleton.getInstance().getLogApplet();
					AppletSingleton.getInstance()
							.setLogApplet(tempLog += "@@@@" + C4TApplicationResources.getLabel("label.message.tender.tender.uploaded.successfully"));
				} catch (Exception e) {
					log.info("error in sending to servlet");
					log.error(e.getMessage(), e);
				}
			}
			try {
				messages = zipUtilUpload.getResponseFromServlet();

			} catch (Exception e) {
				messages.add("errorMessage");
				messages.add(C4TApplicationResources.getLabel("message.network.error.user.side"));
				log.info(" error in receiving");
				log.error(e.getMessage(), e);
			}

		} else {
			messages.add("errorMessage");
			messages.add("File is bigger than 100MB");
		}
		return messages;
	}

	/**
	 * Asks the server whether a tender is already uploaded.
	 * 
	 * @param panel
	 *            -> The parent panel.
	 */
	public static List<String> checkTenderExists(Container panel) {
		List<String> tenderExistsString = new ArrayList<String>();
		// Prepare the servlet

		C4TCheckTenderExists checkTenderExists = new C4TCheckTenderExists(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance()
				.getHostPort(), AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath(), "tenderExistCheckServlet");
		// Start servlet that will check if a tender is already uploaded
		if (checkTenderExists.isStatus()) {
			Object[] send = { AppletSingleton.getInstance().getCftId() };
			try {
				checkTenderExists.sendDataToServlet(send);
			} catch (Exception e) {
				log.info("error in sending to servlet");
				// This entry is lost when the response is read, because the list is then replaced
				// by the servlet's answer.
				tenderExistsString.add("error in sending to servlet");
				log.error(e.getMessage(), e);
			}
		}
		try {
			// get(0) on an empty answer throws IndexOutOfBoundsException, which the catch below
			// handles by appending "error in receiving" to whatever list was returned.
			tenderExistsString = checkTenderExists.getResponseFromServlet();

			log.info("tenderExistsString " + tenderExistsString);
			// Only a "false" answer changes the uploaded flag. Other answers leave it as it was.
			if ("false".equals(tenderExistsString.get(0))) {
				AppletSingleton.getInstance().setTenderUploaded(false);
			} else if ("wrong cftId from applet".equals(tenderExistsString.get(0)) || "error in TenderExistCheckServlet".equals(tenderExistsString.get(0))) {
			}

		} catch (Exception e) {
			log.info(" error in receiving");
			tenderExistsString.add("error in receiving");
			log.error(e.getMessage(), e);
		}
		return tenderExistsString;
	}

	/**
	 * Asks the server whether a tender is already uploaded, sending the user's credentials.
	 * 
	 * @param panel
	 *            -> The parent panel.
	 * @param map
	 *            -> holds the username and password
	 */
	public static List<String> checkTenderExists(Container panel, Map<String, String> map) {
		List<String> tenderExistsString = new ArrayList<String>();
		// Prepare the servlet

		C4TCheckTenderExists checkTenderExists = new C4TCheckTenderExists(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance()
				.getHostPort(), AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath(), "tenderExistCheckWebstartServlet");
		// Start servlet that will check if a tender is already uploaded
		if (checkTenderExists.isStatus()) {
			// Order is cftId, username, password. Missing keys send null.
			Object[] send = { AppletSingleton.getInstance().getCftId(), map.get("username"), map.get("password") };
			try {
				checkTenderExists.sendDataToServlet(send);
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
			}
		}
		try {
			tenderExistsString = checkTenderExists.getResponseFromServlet();

			log.info("tenderExistsString " + tenderExistsString);
			// As in checkTenderExists(Container), only "false" clears the uploaded flag. An empty
			// answer is handled by the catch, but nothing is added to the list here.
			if ("false".equals(tenderExistsString.get(0))) {
				AppletSingleton.getInstance().setTenderUploaded(false);
			} else if ("wrong cftId from applet".equals(tenderExistsString.get(0)) || "error in TenderExistCheckServlet".equals(tenderExistsString.get(0))) {
			}

		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
		return tenderExistsString;
	}

	/**
	 * Reports the start of a submission to the server with the user and system information.
	 * 
	 * @return the servlet's answer
	 */
	public static String auditSubmitStart() {
		String auditStartString = "";

		// Prepare servlet
		C4TAuditSubmitStart auditStart = new C4TAuditSubmitStart(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
				AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());
		if (auditStart.isStatus()) {
			// The user id is the fallback when no non-empty username is set.
			Object userInfo = AppletSingleton.getInstance().getUserId();
			String username = ApplicationSingleton.getInstance().getUsername();
			if (username != null && !"".equalsIgnoreCase(username)) {
				userInfo = username;
			}

			// Order is cftId, user, OS name, OS architecture, OS version, Java version. Any
			// property may be null.
			Object[] send = { AppletSingleton.getInstance().getCftId(), userInfo, System.getProperty("os.name"), System.getProperty("os.arch"),
					System.getProperty("os.version"), System.getProperty("java.version") };
			try {
				auditStart.sendDataToServlet(send);
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
			}
		}
		try {
			auditStartString = auditStart.getResponseFromServlet();
			log.info("auditStartString " + auditStartString);
		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
		// Stays "" when nothing could be received.
		return auditStartString;
	}

	/**
	 * Authenticates the user at the server for the current cftId.
	 * 
	 * @param map
	 *            -> holds the username and password
	 * @return the servlet's answer
	 */
	public static List<String> authenticateUser(Map<String, String> map) {
		List<String> authenticateUserAnswer = new ArrayList<String>();
		// Prepare the servlet
		C4TAuthenticateUser authenticateUser = new C4TAuthenticateUser(AppletSingleton.getInstance().getHostName(), AppletSingleton.getInstance().getHostPort(),
				AppletSingleton.getInstance().getProtocol(), AppletSingleton.getInstance().getContextPath());
		// Send the credentials to the servlet
		if (authenticateUser.isStatus()) {
			// Order is cftId, username, password. Missing map keys send null.
			Object[] send = { AppletSingleton.getInstance().getCftId(), map.get("username"), map.get("password") };
			try {
				authenticateUser.sendDataToServlet(send);
			} catch (Exception e) {
				log.info("error in sending to servlet");
				log.error(e.getMessage(), e);
			}
		}
		try {
			// Stays an empty list when receiving fails.
			authenticateUserAnswer = authenticateUser.getResponseFromServlet();
			log.info("authenticateUserAnswer " + authenticateUserAnswer);
		} catch (Exception e) {
			log.info(" error in receiving");
			log.error(e.getMessage(), e);
		}
		return authenticateUserAnswer;
	}

}
