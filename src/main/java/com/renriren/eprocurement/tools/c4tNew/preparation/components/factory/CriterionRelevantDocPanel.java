/*
 * Shows, for a criterion not flagged as ESPD, an attach/remove button and, while a document is
 * attached, a button to view it. The attach button toggles between two actions. With no document
 * it opens chooseAttachment, copies the picked file through FileUtils, records its relative path
 * and size on the criterion, and fires a CFTCHANGE statistics event. With a document it copies and
 * deletes the stored file and clears the path. Both listeners rebuild the row by index, so they
 * depend on the exact order of components the constructor adds.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AttachmentFileView;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SimpleFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriterionRelevantDocPanel extends JPanel {
	
	protected static final Logger log = LoggerFactory.getLogger(CriterionRelevantDocPanel.class);
	/**
	 * Loaded once for all panels and swapped on the attach button to show whether a click attaches
	 * or removes.
	 */
	private static Icon attachIcon = ImageC4TUtils.getImageIconToolbar(16);
	private static Icon removeIcon = ImageC4TUtils.getImageIconToolbar(17);
	private Dimension dim = new Dimension(60,30);
	private Dimension buttonDim = new Dimension(20,20);

	public CriterionRelevantDocPanel(final C4TCriterion criterion) {	

		// When getEspd is exactly 1 the panel is left empty, with no buttons.
		if (criterion.getEspd() == null || criterion.getEspd() != 1) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setOpaque(false);
	
			setMinimumSize(dim);
			// The width may stretch without limit while the height stays at 30.
			setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
			setPreferredSize(dim);
	
			final JButton attachButton = new JButton();
			attachButton.setMinimumSize(buttonDim);
			attachButton.setMaximumSize(buttonDim);
			attachButton.setPreferredSize(buttonDim);
			attachButton.setFocusable(false);
	
			final JButton seeButton = new JButton();
			seeButton.setMinimumSize(buttonDim);
			seeButton.setMaximumSize(buttonDim);
			seeButton.setPreferredSize(buttonDim);
			seeButton.setFocusable(false);
			seeButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.see"));
	
			// Opens a chooser preselected on the criterion's absolute attachment path and hands
			// the approved file to the desktop's default application; an IOException is logged and
			// shown in the file-copying error dialog.
			ActionListener seeListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					OpenFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();
					String absoluteAttachmentPath = FileUtils.makeAbsoluteAttachmentPath(criterion);
					attachmentChooser.setSelectedFile(new File(absoluteAttachmentPath));
					attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);			
						
					if (attachmentChooser.showDialog(attachButton.getParent(), null) != JFileChooser.APPROVE_OPTION) {
						return;
					}
					try {
						Desktop.getDesktop().open(attachmentChooser.getSelectedFile());
					} catch (IOException ex) {
						log.error(ex.getMessage(), ex);
						JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this, C4TApplicationResources.getLabel("label.file.copying.failed.message"), C4TApplicationResources.getLabel("label.file.copying.failed.title"), JOptionPane.ERROR_MESSAGE);
					}
				}
			};	
			seeButton.addActionListener(seeListener);
	
			// The button is disabled while the criterion uses a certificate.
			attachButton.setEnabled(!criterion.isUseCertificate());
				
			if ((criterion.getRelevantDoc()!=null) && !(criterion.getRelevantDoc().length()<=0)) {
				attachButton.setIcon(removeIcon);
				String path = FileUtils.getCurrentFile().getAbsolutePath();
				// Drops the last four characters of the current file path, so "/a/b.xyz" becomes
				// "/a/b", which is then joined directly with the stored relative document path for
				// the tooltip.
				String realPath = path.substring(0, path.length()-4);
				attachButton.setToolTipText("<html>"+C4TApplicationResources.getLabel("tooltip.criterion.button.file.remove")+" optional file attachment.<br>File attached: " + realPath + criterion.getRelevantDoc() + "<html>");		
			}
			else{
				attachButton.setIcon(attachIcon);
				attachButton.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.button.file.attach")+" optional file attachment.");
			}		
	
			ActionListener lst = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stays disabled for the whole action; the remove branch turns it back on
					// after success and after failure, and the attach branch at its end.
					attachButton.setEnabled(false);			
					
					String oldFile = criterion.getRelevantDoc();
					String relativeFilePath = "";
					
					// A non-empty stored path means this click removes the attachment instead of
					// adding one.
					if((oldFile!=null) && !(oldFile.length()<=0)){
						try {
							relativeFilePath = FileUtils.makeRelativePath(criterion);
							FileUtils.copyAttachedFile(relativeFilePath,oldFile);
							FileUtils.deleteAttachedFile(relativeFilePath, oldFile);
							
							attachButton.setIcon(attachIcon);
							attachButton.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.button.file.attach")+" optional file attachment.");			
							attachButton.setEnabled(true);
							criterion.setRelevantDoc("");
							log.info("Removed attachment file "+oldFile+" for criterion id "+criterion.getId());
							
							// With a document the row is glue, attach, spacer, see, strut, so
							// index count-3 is the 5-pixel spacer before the see button; removing
							// it and the see button leaves glue, attach, strut.
							attachButton.getParent().remove(attachButton.getParent().getComponentCount()-3);
							attachButton.getParent().remove(seeButton);					
							CriterionRelevantDocPanel.this.revalidate();
							CriterionRelevantDocPanel.this.repaint();
														
						} catch (IOException ex) {
							log.error(ex.getMessage(), ex);
							JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this, C4TApplicationResources.getLabel("label.file.copying.failed.message"), C4TApplicationResources.getLabel("label.file.copying.failed.title"), JOptionPane.ERROR_MESSAGE);
							attachButton.setEnabled(true);
						};
					}
					else{						
						// Null means the user cancelled, and the criterion is then left unchanged.
						File archiveFile = chooseAttachment();
						
						if(archiveFile!=null){
							// File.length is 0 both for empty files and for files that do not
							// exist, and both are rejected with the file-size error.
							if(archiveFile.length() > 0){	
								
								try {
									relativeFilePath = FileUtils.makeRelativePath(criterion);
									
									// The returned name is appended to the relative path to form
									// the stored document path set below.
									String newFName = FileUtils.copyAttachedFile(relativeFilePath,archiveFile,oldFile,criterion);
									criterion.setFileSize(archiveFile.length());
									
									attachButton.setIcon(removeIcon);	
									attachButton.setToolTipText("<html>"+C4TApplicationResources.getLabel("tooltip.criterion.button.file.remove")+" optional file attachment.<br>File attached: " + FileUtils.makeAbsoluteAttachmentPath(criterion)+ relativeFilePath + newFName + "<html>");
									SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
									
									criterion.setRelevantDoc(relativeFilePath+newFName);	
									
									// Removes the trailing strut, turning glue, attach, strut into
									// glue, attach, and then re-adds spacer, see and strut so the
									// row matches the layout built for an attached document.
									attachButton.getParent().remove(attachButton.getParent().getComponentCount()-1);
									attachButton.getParent().add(Box.createRigidArea(new Dimension(5, 0)));
									attachButton.getParent().add(seeButton);					
									attachButton.getParent().add(Box.createHorizontalStrut(5));
									CriterionRelevantDocPanel.this.revalidate();
									CriterionRelevantDocPanel.this.repaint();
									
								} catch (IOException ex) {							
									log.error(ex.getMessage(), ex);
									JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this, C4TApplicationResources.getLabel("label.file.copying.failed.message"), C4TApplicationResources.getLabel("label.file.copying.failed.title"), JOptionPane.ERROR_MESSAGE);
								};
							}
							else{
								JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this, C4TApplicationResources.getLabel("label.errors.file.size.error"), "Error Dialog", JOptionPane.ERROR_MESSAGE);
							}
						}
						
						// Reached alike after a cancel, a rejected file, a failed copy or a
						// successful attach.
						attachButton.setEnabled(true);
					}			
				}			
			};	
	
			attachButton.addActionListener(lst);			
	
			add(Box.createHorizontalGlue());	
			add(attachButton);		
			// The see button is placed only when a document is already attached; the listeners add
			// or remove it later.
			if(criterion.getRelevantDoc()!=null && criterion.getRelevantDoc().length()>0){
				add(Box.createRigidArea(new Dimension(5, 0)));
				add(seeButton);
			}			
			add(Box.createHorizontalStrut(5));
		}
	}
	
	/**
	 * Configures a single-selection open dialog with txt, pdf, xls, doc and "All" filters,
	 * starting in the process's working directory, and returns the chosen file or null on cancel.
	 */
	protected File chooseAttachment(){
		//Create a file chooser
		final OpenFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();
		
		//Create custom SimpleFilter instances
		SimpleFilter m_txtFilter = new SimpleFilter("txt", "TXT Files");
		SimpleFilter m_pdfFilter = new SimpleFilter("pdf", "PDF Files");
		SimpleFilter m_xlsFilter = new SimpleFilter("xls", "XLS Files");
		SimpleFilter m_docFilter = new SimpleFilter("doc", "DOC Files");
		SimpleFilter m_allFilter = new SimpleFilter("", "All (*.*)");

		//Add custom SimpleFilter instances to the file chooser
		attachmentChooser.addChoosableFileFilter(m_txtFilter);
		attachmentChooser.addChoosableFileFilter(m_pdfFilter);
		attachmentChooser.addChoosableFileFilter(m_xlsFilter);
		attachmentChooser.addChoosableFileFilter(m_docFilter);
		attachmentChooser.addChoosableFileFilter(m_allFilter);

		//Set custom view
		AttachmentFileView m_view = new AttachmentFileView();
		attachmentChooser.setFileView(m_view);

		//Allow only a single file to be selected
		attachmentChooser.setMultiSelectionEnabled(false);

		//Make the "All (*.*)" FileFilter the default
		attachmentChooser.setFileFilter(m_allFilter);

		//Remove the reference to the default AcceptAllFileFilter
		FileFilter ft = attachmentChooser.getAcceptAllFileFilter();
		// Leaves the custom "All (*.*)" filter as the only catch-all entry in the list.
		attachmentChooser.removeChoosableFileFilter(ft);

		//Set the current directory
		File m_currentDir = null;
		try
		{
			m_currentDir = new File(".").getCanonicalFile();
		}
		catch(IOException e) {}
		// If the working directory cannot be resolved this is null, and JFileChooser then opens in
		// its default directory.
		attachmentChooser.setCurrentDirectory(m_currentDir);

		attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		attachmentChooser.setDialogTitle(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
		if (attachmentChooser.showDialog(this, C4TApplicationResources.getLabel("label.criterion.button.file.attach")) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		m_currentDir = attachmentChooser.getCurrentDirectory();

		File archiveFile = attachmentChooser.getSelectedFile();
		return archiveFile;
	}
}
