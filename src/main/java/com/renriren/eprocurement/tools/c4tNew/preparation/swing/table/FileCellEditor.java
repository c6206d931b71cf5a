/*
 * Serves as the table cell editor for a criterion cell, letting the user attach, detach and open
 * one file per criterion. Each call to getTableCellEditorComponent stores the table and criterion
 * and builds a fresh horizontal box: glue, an asterisk or blank label, the attach/remove button,
 * and, when a document is recorded, a spacer and the view button. actionPerformed reads the shared
 * criterion and box, so it only works after that call. Attach and detach both change relevantDoc,
 * reshape the box, fire statistics events, refresh the tree and progress, and repaint the table.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.AttachmentFileView;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer.EventType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SimpleFilter;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.OpenFileChooser;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File cell editor for attaching, detaching and viewing a criterion's file.
 */
public class FileCellEditor extends AbstractCellEditor implements
		TableCellEditor, ActionListener {
	protected static final Logger log = LoggerFactory
			.getLogger(FileCellEditor.class);
	/**
	 * Set by getTableCellEditorComponent and changed in place by actionPerformed; it is null until
	 * the first edit starts.
	 */
	C4TCriterion criterion;

	/**
	 * Toggle button whose text reads attach or remove depending on whether the criterion has a
	 * non-blank relevant document. It paints its own rounded gradient background, so the
	 * constructor turns off content-area filling.
	 */
	JButton theButton = new JButton() {

		private int w;
		private int h;
		private RoundRectangle2D re;

		// arc width = width/wRatio
		private double wRatio = 13;

		// arc height = height/hRatio
		private double hRatio = 2;

		private double arcw;
		private double arch;

		public void paintComponent(Graphics g) {
			w = getWidth();
			h = getHeight();
			// At the preferred 75x40 size this gives an arc of about 5.77 (75/13) wide and 20
			// (40/2) high, so the ends are strongly rounded vertically.
			arcw = (getWidth() / wRatio);
			arch = (getHeight() / hRatio);

			re = new RoundRectangle2D.Double(0, 0, w, h, arcw, arch);

			// Runs top to bottom, starting with the "to" colour at y=0 and ending with the "from"
			// colour at the bottom edge.
			GradientPaint push = new GradientPaint(0, 0,
					PanelUtils.tableButtonBackgroundToColor, 0, h,
					PanelUtils.tableButtonBackgroundFromColor);

			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setPaint(push);

			// The background is filled before super.paintComponent so the button's label is drawn
			// on top of it.
			g2.fill(re);

			super.paintComponent(g2);
		}
	};

	/**
	 * View button, added to the box only while the criterion has a recorded document.
	 */
	JButton theButton1;

	/**
	 * Rebuilt on every getTableCellEditorComponent call; actionPerformed adds and removes
	 * components in whichever box was built last.
	 */
	Box horizontalBox;

	/**
	 * Last table handed to the editor; it stays null until an edit begins, hence the null check
	 * before repainting.
	 */
	JTable myTable;

	private C4TTreeNode node;

	private JTree xmlTree;

	protected static final String ATTACH = "attach";

	protected static final String SEE = "see";

	public FileCellEditor(JTree xmlTree, C4TTreeNode node) {
		theButton.setOpaque(true);
		theButton.setActionCommand(ATTACH);
		theButton.addActionListener(this);
		theButton.setBorderPainted(false);
		theButton.setFont(PanelUtils.tableButtonLabelFont);
		theButton.setForeground(PanelUtils.tableButtonLabelFontColor);
		theButton.setPreferredSize(new Dimension(75, 40));
		// Without this the default button background would be painted over the custom gradient.
		theButton.setContentAreaFilled(false);

		theButton1 = new JButton() {

			private int w;
			private int h;
			private RoundRectangle2D re;

			// arc width = width/wRatio
			private double wRatio = 13;

			// arc height = height/hRatio
			private double hRatio = 2;

			private double arcw;
			private double arch;

			public void paintComponent(Graphics g) {
				w = getWidth();
				h = getHeight();
				arcw = (getWidth() / wRatio);
				arch = (getHeight() / hRatio);

				re = new RoundRectangle2D.Double(0, 0, w, h, arcw, arch);

				GradientPaint push = new GradientPaint(0, 0,
						PanelUtils.tableButtonBackgroundToColor, 0, h,
						PanelUtils.tableButtonBackgroundFromColor);

				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setPaint(push);

				g2.fill(re);

				super.paintComponent(g2);
			}
		};
		theButton1.setText(C4TApplicationResources
				.getLabel("label.criterion.button.file.see"));
		theButton1.setOpaque(true);
		theButton1.setActionCommand(SEE);
		theButton1.addActionListener(this);
		theButton1.setBorderPainted(false);
		theButton1.setFont(PanelUtils.tableButtonLabelFont);
		theButton1.setForeground(PanelUtils.tableButtonLabelFontColor);
		theButton1.setPreferredSize(new Dimension(75, 40));
		theButton1.setContentAreaFilled(false);

		this.node = node;
		this.xmlTree = xmlTree;
	}

	/**
	 * Picks a branch from the action command: ATTACH toggles between detaching and attaching, and
	 * SEE opens the stored file.
	 */
	public void actionPerformed(ActionEvent e) {
		if (ATTACH.equals(e.getActionCommand())) {
			// The button stays disabled while the operation runs and is re-enabled on every exit
			// path, both success and failure.
			theButton.setEnabled(false);
			String oldFile = criterion.getRelevantDoc();
			String newFName = "";
			String relativeFilePath = "";
			// A non-empty stored document means the button currently reads remove, so this click
			// detaches.
			if (oldFile != null && oldFile.length() > 0) {
				// detach the existing file
				try {
					// The copy is made before the delete. If either throws IOException,
					// relevantDoc and the box are left as they were.
					relativeFilePath = FileUtils
							.makeRelativePath(criterion);
					FileUtils.copyAttachedFile(relativeFilePath, oldFile);
					FileUtils.deleteAttachedFile(relativeFilePath, oldFile);
					theButton.setText(C4TApplicationResources
							.getLabel("label.criterion.button.file.attach"));
					SectionStatisticsEventsProducer.getInstance().fire(
							EventType.CFTCHANGE);
					theButton.setEnabled(true);
					criterion.setRelevantDoc("");

					// removing the see doc button
					horizontalBox.remove(PanelUtils.getComponentIndex(theButton) + 1);
					horizontalBox.remove(theButton1);
					TreeNodesUtil.refreshSelectedPathForFinancial(node);
					SectionStatisticsEventsProducer.getInstance().fire(EventType.FOTABLE);
					TreeNodesUtil.calcProgress();
					xmlTree.updateUI();
				} catch (IOException ex) {
					log.error(ex.getMessage(), ex);
					theButton.setEnabled(true);
					JOptionPane.showMessageDialog(
							horizontalBox,
							C4TApplicationResources
									.getLabel("label.file.copying.failed.message"),
							C4TApplicationResources
									.getLabel("label.file.copying.failed.title"),
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				// attach new file
				File archiveFile = chooseAttachment();
				try {
					if (archiveFile != null) {						
						relativeFilePath = FileUtils
								.makeRelativePath(criterion);
						// The returned name is appended to the relative folder path to form the
						// stored relevantDoc, as set below.
						newFName = FileUtils.copyAttachedFile(relativeFilePath,
								archiveFile, oldFile, criterion);
						// setting the file size
						criterion.setFileSize(archiveFile.length());

						theButton.setText(C4TApplicationResources
								.getLabel("label.criterion.button.file.remove"));
						SectionStatisticsEventsProducer.getInstance().fire(
								EventType.CFTCHANGE);

						// adding the see doc button
						horizontalBox.remove(PanelUtils
								.getComponentIndex(theButton) + 1);
						horizontalBox
								.add(Box.createRigidArea(new Dimension(5, 0)));
						horizontalBox.add(theButton1);
						horizontalBox.add(Box.createGlue());
						criterion.setRelevantDoc(relativeFilePath + newFName);

						TreeNodesUtil.refreshSelectedPathForFinancial(node);
						SectionStatisticsEventsProducer.getInstance().fire(EventType.FOTABLE);
						TreeNodesUtil.calcProgress();
						xmlTree.updateUI();
					}

				} catch (IOException ex) {
					log.error(ex.getMessage(), ex);
					JOptionPane.showMessageDialog(
							horizontalBox,
							C4TApplicationResources
									.getLabel("label.file.copying.failed.message"),
							C4TApplicationResources
									.getLabel("label.file.copying.failed.title"),
							JOptionPane.ERROR_MESSAGE);
				}
				theButton.setEnabled(true);
			}
			if (myTable != null) {
				myTable.repaint();
			}
		} else if (SEE.equals(e.getActionCommand())) {
			// Preselects the stored file's absolute path but still lets the user choose. On
			// approval, whatever file was selected is opened with the desktop's default
			// application.
			OpenFileChooser attachmentChooser = JFileChooserUtils
					.createJFileChooser();
			String absoluteAttachmentPath = FileUtils
					.makeAbsoluteAttachmentPath(criterion);
			attachmentChooser.setSelectedFile(new File(absoluteAttachmentPath));
			attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			if (attachmentChooser.showDialog(theButton.getParent(), null) != JFileChooser.APPROVE_OPTION)
				return; // canceled
			try {
				Desktop.getDesktop().open(attachmentChooser.getSelectedFile());
			} catch (IOException ex) {
				log.error(ex.getMessage(), ex);
				JOptionPane.showMessageDialog(
						horizontalBox,
						C4TApplicationResources
								.getLabel("label.file.copying.failed.message"),
						C4TApplicationResources
								.getLabel("label.file.copying.failed.title"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public Object getCellEditorValue() {
		// Fires CFTCHANGE on every call. It returns the same criterion object the editor was
		// given, already updated in place.
		SectionStatisticsEventsProducer.getInstance().fire(EventType.CFTCHANGE);
		return criterion;
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table,
			Object value, boolean isSelected, int row, int column) {

		myTable = table;
		// Any value that is not a C4TCriterion fails here with a ClassCastException.
		criterion = (C4TCriterion) value;

		String relDoc = criterion.getRelevantDoc();
		if (relDoc != null && !relDoc.trim().equals("")) {
			theButton.setText(C4TApplicationResources
					.getLabel("label.criterion.button.file.remove"));
		} else {
			theButton.setText(C4TApplicationResources
					.getLabel("label.criterion.button.file.attach"));
		}

		((AbstractTableModel) table.getModel()).fireTableRowsUpdated(row,
				row);

		horizontalBox = Box.createHorizontalBox();

		horizontalBox.add(Box.createGlue());
		// mark mandatory attachments with an asterisk
		Integer mandAttachment = ((C4TCriterion) value)
				.getMandatorytAttachment();
		// Only a value of exactly 1 marks the attachment as mandatory. The blank label otherwise
		// keeps the component count fixed, so the index arithmetic in actionPerformed still finds
		// the right neighbour of theButton.
		if (mandAttachment != null && mandAttachment == 1) {
			horizontalBox.add(new JLabel("*"));
		} else {
			horizontalBox.add(new JLabel(" "));
		}
		horizontalBox.add(theButton);
		if (relDoc != null && !relDoc.trim().equals("")) {
			horizontalBox.add(Box.createRigidArea(new Dimension(5, 0)));
			horizontalBox.add(theButton1);
		}

		horizontalBox.add(Box.createGlue());

		return horizontalBox;
	}

	/**
	 * Shows an OpenFileChooser and returns the selected file.
	 * 
	 * @return The file to be copied to the criterion's folder, or null if
	 *         the dialog was canceled.
	 */
	private File chooseAttachment() {
		// Builds a single-selection chooser with txt, pdf, xls and doc filters plus an "All"
		// filter with an empty extension.
		OpenFileChooser attachmentChooser = JFileChooserUtils
				.createJFileChooser();
		SimpleFilter m_txtFilter = new SimpleFilter("txt", "TXT Files");
		SimpleFilter m_pdfFilter = new SimpleFilter("pdf", "PDF Files");
		SimpleFilter m_xlsFilter = new SimpleFilter("xls", "XLS Files");
		SimpleFilter m_docFilter = new SimpleFilter("doc", "DOC Files");
		SimpleFilter m_allFilter = new SimpleFilter("", "All (*.*)");
		attachmentChooser.addChoosableFileFilter(m_txtFilter);
		attachmentChooser.addChoosableFileFilter(m_pdfFilter);
		attachmentChooser.addChoosableFileFilter(m_xlsFilter);
		attachmentChooser.addChoosableFileFilter(m_docFilter);
		attachmentChooser.addChoosableFileFilter(m_allFilter);
		AttachmentFileView m_view = new AttachmentFileView();
		attachmentChooser.setFileView(m_view);
		attachmentChooser.setMultiSelectionEnabled(false);
		// The "All" filter is made the default, and Swing's built-in accept-all filter is removed
		// so only the five custom filters are offered.
		attachmentChooser.setFileFilter(m_allFilter);
		FileFilter ft = attachmentChooser.getAcceptAllFileFilter();
		attachmentChooser.removeChoosableFileFilter(ft);

		File m_currentDir = null;
		try {
			// If canonicalisation fails the directory stays null, and JFileChooser then falls back
			// to its default directory.
			m_currentDir = new File(".").getCanonicalFile();
		} catch (IOException ex) {
		}
		attachmentChooser.setCurrentDirectory(m_currentDir);

		attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		attachmentChooser.setDialogTitle(C4TApplicationResources
				.getLabel("label.criterion.button.file.attach"));

		// The dialog has no parent component and uses the attach label for both its title and
		// approve button; anything other than approval returns null.
		if (attachmentChooser.showDialog(null, C4TApplicationResources
				.getLabel("label.criterion.button.file.attach")) != JFileChooser.APPROVE_OPTION)
			return null; // canceled
		m_currentDir = attachmentChooser.getCurrentDirectory();

		File archiveFile = attachmentChooser.getSelectedFile();
		return archiveFile;
	}

}
