/*
 * Packs a body on a separate thread while a progress glass pane is shown, then reports the result
 * in a dialog. doInBackground starts that thread and returns 1 at once, so the worker finishes
 * before packing does. The packing thread calls FileUtils.pack with the viewer and hands every
 * Swing step back to the event thread through invokeLater.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers;

import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;

import java.awt.Container;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

public class PackingWorker extends SwingWorker<Integer, Integer> {  
	
	private static final int MAX_DELAY = 10;
    private JTextArea log;
    
    private ProgressGlassPane viewer;

    private C4TBody body;
    private Container contentPane;
    
    /**
     * Chooses which success message is shown.
     */
    private boolean validFlag; 

    public PackingWorker(JTextArea log, ProgressGlassPane viewer, C4TBody body, Container contentPane, boolean validFlag) {
        this.log = log;
        this.viewer = viewer;
        this.body = body;
        this.contentPane = contentPane;
        this.validFlag = validFlag;
    }
    
    @Override
    public Integer doInBackground() {
    	// packing runs on its own thread; this method returns immediately
    	Thread downloader = new Thread(new Runnable(){
    		 
            public void run() 
            {
            	final C4TExceptionCode inc;
            	// The pane is shown on the event thread, so packing may start before it actually
            	// appears.
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
            			viewer.setVisible(true);
            		}
            	});
            	
            	inc = FileUtils.pack(body, viewer);
            	
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
            	
            		// Only C4TNoError counts as success; any other code shows the error dialog.
            		if(inc == C4TExceptionCode.C4TNoError)
            		{
            			if(validFlag)
            				JOptionPane.showMessageDialog(contentPane, C4TApplicationResources.getLabel("label.packing.successful.more.details"), C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);
            			else
            				JOptionPane.showMessageDialog(contentPane, C4TApplicationResources.getLabel("label.packing.succesful.fields.missing"), C4TApplicationResources.getLabel("label.packing.succesful"), JOptionPane.INFORMATION_MESSAGE);
            		}
            		else
            			JOptionPane.showMessageDialog(contentPane, "ERROR packing2", "ERROR packing", JOptionPane.ERROR_MESSAGE);
            	
            	// The message dialog is modal, so the temporary directory is deleted and the pane
            	// is hidden and reset to 0 only after the user closes the dialog.
            	FileUtils.deleteTempDir();
            	viewer.setVisible(false);
            	viewer.setProgress(0);
            		}
            	});
                return;
            }
        });
    	
        downloader.start();
        
        return 1;
    }
}
