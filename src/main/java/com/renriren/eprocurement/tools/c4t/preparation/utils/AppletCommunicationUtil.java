/*
 * Saves the current tender file to the server from the client side and stores the tender id that
 * comes back. Both public methods follow the same steps. They build the full path of the file held
 * by FileUtils, create an upload helper from the host settings in AppletSingleton, and send the
 * getCftId value, the user id, the tender id and the path. They then show a success or
 * network-error dialog and read the response into AppletSingleton's tender id. The save-as variant
 * differs only in first resetting the tender id to -1 when the path no longer matches the old one.
 */
package com.renriren.eprocurement.tools.c4t.preparation.utils;

import com.renriren.eprocurement.tools.c4t.AppletSingleton;
import com.renriren.eprocurement.tools.c4t.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4t.C4TAppletUtilUpload;

import java.awt.Container;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * It is a class util for communicate applet to servlet
 */
public class AppletCommunicationUtil {

    /**
     * That method is used for sending cdb data to servlet; the tender id is
     * reset when the file path has changed
     *
     * @param panel parent component of the message dialog
     * @param filePathOld path of the file before saving
     */
    public static void saveAsFromApplet(final Container panel,
            final String filePathOld) {

        // Joins the parent folder and the name of the current file with the platform separator,
        // giving the path that is both compared with filePathOld and sent.
        final String filePath = FileUtils.getCurrentFile().getParent()
                + File.separator + FileUtils.getCurrentFile().getName();

        C4TAppletUtilUpload appletUtilUpload =
                new C4TAppletUtilUpload(AppletSingleton.getInstance()
                        .getHostName(), AppletSingleton.getInstance()
                        .getHostPort(), AppletSingleton.getInstance()
                        .getProtocol(), AppletSingleton.getInstance()
                        .getContextPath());

        // isStatus gates only the sending and the dialogs, so when it is false the user sees no
        // message at all.
        if (appletUtilUpload.isStatus()) {

            // The comparison ignores case, so C:\Tenders\a.cdb and c:\tenders\A.cdb count as the
            // same file and the current tender id is kept. Any other difference sends -1 instead,
            // and the id read back below then replaces it.
            if (!filePathOld.equalsIgnoreCase(filePath)) {
                AppletSingleton.getInstance().setTenderId(new Long("-1"));
            }
            // Values are passed by position in this order: getCftId, getUserId, getTenderId, then
            // the path. The tender id here already reflects the reset above.
            Object[] send = {AppletSingleton.getInstance().getCftId(),
                    AppletSingleton.getInstance().getUserId(),
                    AppletSingleton.getInstance().getTenderId(), filePath};

            try {
                appletUtilUpload.sendDataToServlet(send);

                // When the submission type is either lot prompt key, the lots label is appended to
                // the success text. For any other value, including null, only the plain success
                // text is shown. The same label is the dialog title in both branches.
                if ((!"prompt.more.one.lot".equals(
                        ApplicationSingleton.getInstance().getBody()
                                .getSubmissionfor()))
                        && (!"prompt.one.lot".equals(
                        ApplicationSingleton.getInstance().getBody()
                                .getSubmissionfor()))) {

                    JOptionPane.showMessageDialog(panel,
                            C4TApplicationResources.getLabel(
                                    "label.message.tender.tender.saved.successfully"),
                            C4TApplicationResources.getLabel(
                                    "label.message.tender.tender.saved.successfully"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {

                    JOptionPane.showMessageDialog(panel,
                            C4TApplicationResources
                                    .getLabel(
                                            "label.message.tender.tender.saved.successfully") +
                                    C4TApplicationResources
                                            .getLabel(
                                                    "label.addition.for.lots.popup"),
                            C4TApplicationResources
                                    .getLabel(
                                            "label.message.tender.tender.saved.successfully"),
                            JOptionPane.INFORMATION_MESSAGE);
                }

            } catch (Exception e) {
                System.out.println("error in sending to servlet");
                e.printStackTrace();
                JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("message.network.error.user.side"),
                        C4TApplicationResources.getLabel("message.network.error.user.side"), JOptionPane.ERROR_MESSAGE);
                // Returning here skips reading the response, so after a failed send the tender id
                // keeps its previous value, or -1 after a path change.
                return;
            }
        }

        // This runs even when the status check failed, so the tender id is then overwritten with
        // whatever response comes back.
        try {
            // If getResponseFromServlet throws, setTenderId is never reached and the previous id
            // stays in place.
            AppletSingleton.getInstance()
                    .setTenderId(appletUtilUpload.getResponseFromServlet());

            // -1 marks a missing id. Either way the outcome is only written to standard output and
            // is never shown to the user.
            if (!Long.valueOf(-1L).equals(AppletSingleton.getInstance().getTenderId())) {
                System.out.println("response from servlet tenderId= "
                        + AppletSingleton.getInstance().getTenderId());
            } else {
                System.out.println("error in getting response from servlet");
            }
        } catch (Exception e) {
            System.out.println(" error in receiving");
            e.printStackTrace();
        }

    }

    /**
     * That method is used for sending cdb data to servlet
     *
     * @param panel parent component of the message dialog
     */
    public static void saveFromApplet(final Container panel) {

        // Same path construction as in saveAsFromApplet, but here the path is only sent and never
        // compared.
        final String filePath = FileUtils.getCurrentFile().getParent()
                + File.separator + FileUtils.getCurrentFile().getName();

        C4TAppletUtilUpload appletUtilUpload =
                new C4TAppletUtilUpload(AppletSingleton.getInstance()
                        .getHostName(), AppletSingleton.getInstance()
                        .getHostPort(), AppletSingleton.getInstance()
                        .getProtocol(), AppletSingleton.getInstance()
                        .getContextPath());

        if (appletUtilUpload.isStatus()) {

            // No reset happens in this method, so the tender id currently held in AppletSingleton
            // is sent as it is.
            Object[] send = {AppletSingleton.getInstance().getCftId(),
                    AppletSingleton.getInstance().getUserId(),
                    AppletSingleton.getInstance().getTenderId(), filePath};

            try {
                appletUtilUpload.sendDataToServlet(send);

                if ((!"prompt.more.one.lot".equals(
                        ApplicationSingleton.getInstance().getBody()
                                .getSubmissionfor()))
                        && (!"prompt.one.lot".equals(
                        ApplicationSingleton.getInstance().getBody()
                                .getSubmissionfor()))) {

                    JOptionPane.showMessageDialog(panel,
                            C4TApplicationResources.getLabel(
                                    "label.message.tender.tender.saved.successfully"),
                            C4TApplicationResources.getLabel(
                                    "label.message.tender.tender.saved.successfully"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {

                    JOptionPane.showMessageDialog(panel,
                            C4TApplicationResources
                                    .getLabel(
                                            "label.message.tender.tender.saved.successfully") +
                                    C4TApplicationResources
                                            .getLabel(
                                                    "label.addition.for.lots.popup"),
                            C4TApplicationResources
                                    .getLabel(
                                            "label.message.tender.tender.saved.successfully"),
                            JOptionPane.INFORMATION_MESSAGE);
                }

            } catch (Exception e) {
                System.out.println("error in sending to servlet");
                e.printStackTrace();
                JOptionPane.showMessageDialog(panel, C4TApplicationResources.getLabel("message.network.error.user.side"),
                        C4TApplicationResources.getLabel("message.network.error.user.side"), JOptionPane.ERROR_MESSAGE);
                // Same early return as in saveAsFromApplet: the stored tender id is left untouched
                // after a failed send.
                return;
            }
        }

        // This runs even when the servlet could not be prepared, and it overwrites the tender id
        // with the response.
        try {
            // Any returned id, including -1, overwrites the stored one; only an exception leaves
            // the old value.
            AppletSingleton.getInstance()
                    .setTenderId(appletUtilUpload.getResponseFromServlet());

            if (!Long.valueOf(-1L).equals(AppletSingleton.getInstance().getTenderId())) {
                System.out.println("response from servlet tenderId= "
                        + AppletSingleton.getInstance().getTenderId());
            } else {
                System.out.println("error in getting response from servlet");
            }
        } catch (Exception e) {
            System.out.println(" error in receiving");
            e.printStackTrace();
        }
    }
}
