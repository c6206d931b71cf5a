/*
 * Saves, checks, packs and uploads a tender from the Swing UI, reporting progress on a
 * ProgressGlassPane at 0, 15, 30 and 100. A separate thread saves the body to temporary XML, then
 * blocks while the event thread checks for missing files and validity, asks the user, packs and
 * records the outcome through setPack. If packing succeeded, the thread uploads, reads the
 * returned key/value message list to show dialogs and store the submitted tender id in
 * AppletSingleton, and asks the hosting page, when reachable, to relist submitted tenders. The
 * constructor used decides whether applet or application error messages and upload variant apply.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers;

import com.renriren.eprocurement.tools.c4tNew.AppletSingleton;
import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.C4TApplet;
import com.renriren.eprocurement.tools.c4tNew.C4TJavaWebStart;
import com.renriren.eprocurement.tools.c4tNew.CommonFormHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.AppletCommunicationUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JTreeC4TComponentUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultTreeModel;

import netscape.javascript.JSObject;

import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmittingWorker extends SwingWorker<Integer, Integer> {
	protected static final Logger log = LoggerFactory.getLogger(SubmittingWorker.class);
	private ProgressGlassPane viewer;
	private C4TApplet applet;
	private C4TJavaWebStart application;
	private Container container;
	private Map<String, String> resMap;
	/**
	 * Starts as the root of the current tree model and is replaced when the tree is rebuilt after
	 * missing files are handled.
	 */
	private C4TTreeNode root;
	/**
	 * Written on the event thread through setPack and read by the submitter thread only after
	 * invokeAndWait has returned.
	 */
	private boolean pack;

	/**
	 * Applet variant; application and resMap stay null, so the resMap-free upload call is used
	 * later.
	 */
	public SubmittingWorker(ProgressGlassPane viewer, C4TApplet applet) {
		this.viewer = viewer;
		this.container = applet.getContentPane();
		this.applet = applet;
		this.root = (C4TTreeNode) this.applet.getXmlTree().getModel().getRoot();

	}

	/**
	 * The container must be a C4TJavaWebStart, otherwise the cast below throws ClassCastException;
	 * applet stays null.
	 */
	public SubmittingWorker(ProgressGlassPane viewer, Container container, Map<String, String> resMap) {
		this.viewer = viewer;
		this.container = container;
		this.application = (C4TJavaWebStart) container;
		this.root = (C4TTreeNode) application.getXmlTree().getModel().getRoot();
		this.resMap = resMap;
	}

	/**
	 * Returns 1 as soon as the submitter thread is started, without waiting for the submission, so
	 * the SwingWorker completes before the work is done.
	 */
	public Integer doInBackground() {

		Thread submitter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					viewer.setVisible(true);
					viewer.setProgress(0, "Saving ");
					Boolean bSave = FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());
					viewer.setProgress(15, "Packing ");
					C4TXStreamUtil.createXStream();
					FileUtils.getCurrentFile();
					// Dialogs and tree changes run on the event thread, and invokeAndWait blocks
					// here until pack has been set.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {

							try {
								// This local shadows the field; only setPack at the end publishes
								// its value to the submitter thread.
								boolean pack = true;

								// Defaults to YES_OPTION so that, when no files are missing,
								// validation and packing proceed without a prompt.
								int missingFileAnswer = JOptionPane.YES_OPTION;

								String path = FileUtils.getCurrentFile().getAbsolutePath();
								String realPath = path.substring(0, path.length() - 4);
								if (FileUtils.isFilesMissing(realPath, ApplicationSingleton.getInstance().getBody())) {
									DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
									Calendar cal = Calendar.getInstance();
									String currentTimeAndDate = dateFormat.format(cal.getTime());
									log.info("SubmittingWorker.doInBackground...FilesMissing prompt at "
											+ currentTimeAndDate);
									Object[] missingFileOptions = { C4TApplicationResources.getLabel("label.yes"),
											C4TApplicationResources.getLabel("label.no") };

									missingFileAnswer = JOptionPane.showOptionDialog(container,
											C4TApplicationResources.getLabel("label.files.missing.continue"),
											C4TApplicationResources.getLabel("label.files.missing.file.system"),
											JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
											missingFileOptions, missingFileOptions[0]);
									// showOptionDialog returns the chosen option index, so only
									// the first option, label.yes, counts as continuing; closing
									// the dialog returns CLOSED_OPTION and counts as no.
									log.info("user continues: " + (missingFileAnswer == JOptionPane.YES_OPTION ? "true" : "false"));
									if (missingFileAnswer == JOptionPane.YES_OPTION) {
										FileUtils.getMissingFiles(realPath, ApplicationSingleton.getInstance().getBody(),
												true);

										// After the missing-file step the body is saved again and
										// the tree rebuilt from it, so the view matches what will
										// be packed.
										FileUtils.saveTempXML(ApplicationSingleton.getInstance().getBody());

										// refresh tree
										root = JTreeC4TComponentUtils
												.createNodes(ApplicationSingleton.getInstance().getBody());

										TreeNodesUtil.getCreator().getXmlTree()
												.setModel(new DefaultTreeModel(root));
										CommonFormHelper.fireTabbedPaneUpdate();
									} else {
										pack = false;
									}
								}

								if (missingFileAnswer == JOptionPane.YES_OPTION) {

									// Validity is judged on a fresh node tree built from the body,
									// not on the root field.
									boolean validFlag = TreeNodesUtil
											.isValid(JTreeC4TComponentUtils.createNodes(ApplicationSingleton.getInstance().getBody()));

									// check lot and submission info

									int answer = JOptionPane.YES_OPTION;
									if (!ApplicationSingleton.getInstance().checkLotSubmissionInfo()
											|| !validFlag) {

										// if enabled prompt user, else error
										if (!C4TApplicationResources.INVALID_TENDER_PACK_ENABLED) {

											JOptionPane.showMessageDialog(container, C4TApplicationResources
													.getLabel("label.tender.pack.invalid.error"),
													C4TApplicationResources.getLabel("label.tender.not.complete"),
													JOptionPane.ERROR_MESSAGE, null);
											// 1 equals JOptionPane.NO_OPTION, so the packing
											// branch below is skipped.
											answer = 1;
											pack = false;
										} else {

											DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
											Calendar cal = Calendar.getInstance();
											String currentTimeAndDate = dateFormat.format(cal.getTime());
											log.info("SubmittingWorker.doInBackground...invalidTP prompt at "
													+ currentTimeAndDate);
											Object[] options = { C4TApplicationResources.getLabel("label.yes"),
													C4TApplicationResources.getLabel("label.cancel") };

											answer = JOptionPane.showOptionDialog(container,
													C4TApplicationResources.getLabel(
															"label.tender.pack.invalid.continue.anyway"),
													C4TApplicationResources.getLabel("label.tender.not.complete"),
													JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
													null,
													options, options[0]);

											log.info("user continues: " + (answer == JOptionPane.YES_OPTION ? "true" : "false"));
										}

									}

									// Reached with YES_OPTION either when the lot info and tree
									// are valid or when the user chose to continue anyway.
									if (answer == JOptionPane.YES_OPTION) {
										C4TExceptionCode res = FileUtils
												.pack(ApplicationSingleton.getInstance().getBody(), container);
										// On success an invalid tree still packs, but a different
										// message is appended to the applet log, joined to the
										// earlier text with the "@@@@" separator.
										if (res == C4TExceptionCode.C4TNoError) {
											if (validFlag) {// set message in the
															// upper panel "log
															// messages"
												String tempLog = AppletSingleton.getInstance().getLogApplet();
												AppletSingleton.getInstance()
														.setLogApplet(
																tempLog + "@@@@"
																		+ C4TApplicationResources.getLabel(
																				"label.packing.successful.more.details"));
											} else {
												String tempLog = AppletSingleton.getInstance().getLogApplet();
												AppletSingleton.getInstance()
														.setLogApplet(
																tempLog + "@@@@"
																		+ C4TApplicationResources.getLabel(
																				"label.packing.succesful.fields.missing"));
											}

										} else {

											String errorMsg = "";
											// Only one of application and applet is set, depending
											// on the constructor, so the container type picks the
											// one that is not null.
											if (container instanceof C4TJavaWebStart) {
												errorMsg = application.getErrorMsg(res);
											} else {
												errorMsg = applet.getErrorMsg(res);
											}
											JOptionPane.showMessageDialog(container, errorMsg, "ERROR packing",
													JOptionPane.ERROR_MESSAGE);

											pack = false;
										}
										// Runs after every packing attempt, successful or not, but
										// not when packing was declined.
										FileUtils.deleteTempDir();
									} else {
										pack = false;
									}

								} else {
									pack = false;

								}
								setPack(pack);
							} catch (Exception e) {
								log.error("Validation or packing failed", e);
								setPack(false);
								JOptionPane.showMessageDialog(container, String.valueOf(e), "ERROR packing",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					});

					viewer.setProgress(30, "Uploading ");

					// Reads the field set by setPack, not the local in the event-thread task.
					if (pack) {
						// packed OK
						JSObject window = null;

						// Any exception leaves window null, which later selects Java success
						// dialogs instead of a call into the page.
						try {
							window = JSObject.getWindow(applet);
						} catch (Exception e) {

						}

						// A null resMap marks the applet constructor, so the variant without
						// resMap is used.
						final List<String> messages = resMap == null
								? AppletCommunicationUtil.uploadFromApplet(container, viewer)
								: AppletCommunicationUtil.uploadFromApplet(container, resMap, viewer);

						viewer.setProgress(100, "Done submitting ");

						log.info(messages.toString());

						// Upload results come back as a flat list where a key is followed by its
						// value, for example ["submTenderId", "42", ...].
						C4TBooleanTrueFalse twoPhase = ApplicationSingleton.getInstance().getBody().getOffset24();
						// An "errorMessage" key in the first position means the upload reported an
						// error; its text at index 1 is wrapped at 100 columns for display.
						if (messages.get(0).equals("errorMessage")) {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									try {
										String msg = WordUtils.wrap(messages.get(1), 100);
										JOptionPane.showMessageDialog(container, msg, "errorMessage",
												JOptionPane.INFORMATION_MESSAGE);
									} catch (Exception e) {

									}
								}
							});
						} else {
							if (twoPhase.getValue()) {

								// Expects at least four entries in the list in the two-phase case.
								log.info(messages.get(3));
								log.info("");
								// A success dialog is shown only when no browser window was found;
								// otherwise the page is refreshed instead.
								if (window == null) {

									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											try {
												JOptionPane.showMessageDialog(container,
														C4TApplicationResources
																.getLabel("message.success.upload.two.phase"),
														C4TApplicationResources.getLabel("message.success"),
														JOptionPane.INFORMATION_MESSAGE,
														ImageC4TUtils.getImageIconPanel(5));
											} catch (Exception ex) {

											}
										}
									});
								}

							} else {
								if (window == null) {
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											try {
												JOptionPane.showMessageDialog(container,
														C4TApplicationResources.getLabel("message.success.upload"),
														C4TApplicationResources
																.getLabel("message.success.upload.title"),
														JOptionPane.INFORMATION_MESSAGE,
														ImageC4TUtils.getImageIconPanel(5));
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								}
							}
							// For ["submTenderId", "42"], the id 42 is stored and the tender is
							// marked uploaded.
							if (messages.get(0).equals("submTenderId")) {
								AppletSingleton.getInstance().setSubmTenderId(Long.parseLong(messages.get(1)));
								AppletSingleton.getInstance().setTenderUploaded(true);
							}

						}
						// Scans every position, so ids and error messages anywhere in the list are
						// handled; an id at index 0 is stored again here.
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).equals("submTenderId")) {
								AppletSingleton.getInstance().setSubmTenderId(Long.parseLong(messages.get(i + 1)));
								AppletSingleton.getInstance().setTenderUploaded(true);
							}
							// Skips index 0 because an error there has already been shown above.
							if (i > 0 && messages.get(i).equals("errorMessage")) {
								final int index = i + 1;
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										try {
											String msg = WordUtils.wrap(messages.get(index), 100);
											JOptionPane.showMessageDialog(container, msg, "Message",
													JOptionPane.INFORMATION_MESSAGE);
										} catch (Exception ex) {

										}
									}
								});
							}

						}
						// The page refresh runs only when the upload did not start with an error.
						if (!messages.get(0).equals("errorMessage")) {
							if (window != null) {

								window.eval("ajaxListSubmittedTenders()");
							}
						}

						log.info("log from applet: " + AppletSingleton.getInstance().getLogApplet());

					}

					// The progress pane is hidden and reset whether or not packing and uploading
					// happened.
					viewer.setVisible(false);
					viewer.setProgress(0);

				} catch (final Exception e) {
					log.error("Submission failed", e);
					viewer.setVisible(false);
					viewer.setProgress(0);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(container, String.valueOf(e), "ERROR",
									JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}

		});
		submitter.start();

		return new Integer(1);
	}

	/**
	 * Called from the event-thread task to hand the packing outcome to the submitter thread.
	 */
	public void setPack(boolean pack) {
		this.pack = pack;
	}

}
