/*
 * Packs the given body on a separate thread while a glass pane shows progress, then reports the
 * result. doInBackground only starts that thread and returns 1 at once, so the worker is done
 * before packing ends. Showing the pane, the result dialog, the cleanup and the pane reset all go
 * through invokeLater to the event dispatch thread.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.workers;

import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;

import java.awt.Container;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

public class PackingWorker extends SwingWorker<Integer, Integer> {
    private static final int  MAX_DELAY    = 10;
    private JTextArea log;
	private ProgressGlassPane viewer;
	private C4TBody body;
	private Container contentPane;
	/**
	 * Chooses the success message: true for the full-success text, false for the text saying
	 * fields are missing.
	 */
	private boolean validFlag;
    public PackingWorker(JTextArea log, ProgressGlassPane viewer, C4TBody body, 
    		Container contentPane, boolean validFlag) {
        this.log = log;
        this.viewer = viewer;
        this.body = body;
        this.contentPane = contentPane;
        this.validFlag = validFlag;
    }

    @Override
    public Integer doInBackground() {
    	Thread downloader = new Thread(new Runnable() {
            public void run() {
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
            			viewer.setVisible(true);
            		}
            	});
    			// Runs off the event dispatch thread, so the window keeps repainting while packing
    			// goes on.
    			final C4TExceptionCode inc = FileUtils.pack(body, viewer);
    			SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    			if(inc == C4TExceptionCode.C4TNoError){
    				if(validFlag){
        				JOptionPane.showMessageDialog(
        						contentPane, 
        						       C4TApplicationResources.getLabel("label.packing.successful.more.details"),
    								C4TApplicationResources.getLabel("label.packing.succesful"),
    								JOptionPane.INFORMATION_MESSAGE);
    				}else{
        				JOptionPane.showMessageDialog(
        						contentPane, 
        						       C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"),
    								C4TApplicationResources.getLabel("label.packing.succesful"),
    								JOptionPane.INFORMATION_MESSAGE);
    				}
    			}else{
    				// Any code other than C4TNoError gets the same generic error dialog.
    				JOptionPane.showMessageDialog(
    						contentPane,
    						"ERROR packing2",
							"ERROR packing",
							JOptionPane.ERROR_MESSAGE);
    			}
    			// The dialogs are modal, so the temp directory is deleted and the pane is hidden
    			// and reset to 0 only after the user closes the message.
    			FileUtils.deleteTempDir();
    			viewer.setVisible(false);
    			viewer.setProgress(0);
    			}
    			});
            }
        });
    	downloader.start();
        return new Integer(1);
    }

}
