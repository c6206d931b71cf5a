/*
 * Shows a criterion's relevant document as a row made of a header, a path field and buttons, and
 * lets the user attach or remove that document. The attach button toggles. With no document, it
 * opens a chooser, copies the chosen file through FileUtils and stores the relative path on the
 * criterion. With a document, it copies and then deletes the attached file and clears the path.
 * The see button sits in the row only while a document is attached, so both branches edit the
 * row's trailing components by position, and those positions depend on the order of the add calls
 * in the constructor.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.AttachmentFileView;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SimpleFilter;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.JFileChooserUtils;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class CriterionRelevantDocPanel extends JPanel {

  public CriterionRelevantDocPanel(final C4TCriterion criterion) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    Dimension longField = new Dimension(200, 20);
    // Any non-zero mandatory value counts as mandatory and switches the row to the mandatory
    // colours.
    boolean mandatory = (criterion.getMandatory().intValue() != 0);

    JLabel header =
        new JLabel(C4TApplicationResources.getLabel("label.relevant.document") + ":");
    header.setFont(PanelUtils.fontSansSerif);
    if (mandatory) {
      setBackground(PanelUtils.mandatoryPanelColorBackground);
      header.setForeground(PanelUtils.mandatoryPanelColorForeground);
    } else {
      setBackground(PanelUtils.panelColorBackground);
    }
    final JTextField txt1 = new JTextField();
    txt1.setPreferredSize(longField);
    txt1.setMaximumSize(longField);
    // A null stored path shows as an empty field; any other path is passed through C4TXStreamUtil
    // before display. The field cannot be edited and changes only through the attach button.
    if (criterion.getRelevantDoc() != null) {
      txt1.setText(C4TXStreamUtil.convertStringToUTF(criterion.getRelevantDoc()));
    } else {
      txt1.setText("");
    }
    txt1.setEditable(false);

    final JButton attachButton = new JButton();
    final JButton seeButton = new JButton();
    seeButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.see"));
    // Opens a chooser preselected on the attached file's absolute path, then opens whichever file
    // the user approves with the desktop's default application. A cancelled dialog does nothing,
    // and a failure to open shows an error dialog.
    final ActionListener seeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        JFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();

        String absoluteAttachmentPath =
            FileUtils.makeAbsoluteAttachmentPath(criterion);

        attachmentChooser.setSelectedFile(new File(absoluteAttachmentPath));

        // Show it.
        attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        int dialogResult = attachmentChooser.showDialog(attachButton.getParent(), null);
        if (dialogResult != JFileChooser.APPROVE_OPTION) {
          return;
        }
        try {
          Desktop.getDesktop().open(attachmentChooser.getSelectedFile());
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this,
              C4TApplicationResources.getLabel("label.file.opening.failed.message"),
              C4TApplicationResources.getLabel("label.file.opening.failed.title"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    };
    seeButton.addActionListener(seeListener);

    // Attaching is disabled while the criterion uses a certificate.
    attachButton.setEnabled(!criterion.isUseCertificate());
    // The label reflects the toggle state: a non-empty path means the next click removes the
    // document, otherwise it attaches one.
    if ((criterion.getRelevantDoc() != null) && (criterion.getRelevantDoc().length() > 0)) {
      attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
    } else {
      attachButton.setText(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
    }
    ActionListener lst = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // The button stays disabled for the duration of the click so a second click cannot start
        // another copy; each branch re-enables it on its own.
        attachButton.setEnabled(false);

        String oldFile = criterion.getRelevantDoc();

        String relativeFilePath = "";
        String newFileName = "";

        // An empty string counts as no document, the same as null, matching the test used for the
        // label and for the see button.
        if ((oldFile != null) && (oldFile.length() > 0)) {
          try {
            relativeFilePath = FileUtils.makeRelativePath(criterion);

            // The copy runs before the delete. If either throws, the catch leaves the stored path
            // and the button label unchanged and only re-enables the button.
            FileUtils.copyAttachedFile(relativeFilePath, oldFile);
            FileUtils.deleteAttachedFile(relativeFilePath, oldFile);
            attachButton
                .setText(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
            attachButton.setEnabled(true);
            txt1.setText("");

            criterion.setRelevantDoc("");
            // With the see button present, count-3 is the 5px spacer before it. This must run
            // before seeButton is removed; otherwise count-3 would point at attachButton.
            attachButton.getParent().remove(attachButton.getParent().getComponentCount() - 3);
            attachButton.getParent().remove(seeButton);
            CriterionRelevantDocPanel.this.revalidate();
            CriterionRelevantDocPanel.this.repaint();

          } catch (IOException ex) {
            attachButton.setEnabled(true);
            ex.printStackTrace();
            JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this,
                C4TApplicationResources.getLabel("label.file.copying.failed.message"),
                C4TApplicationResources.getLabel("label.file.copying.failed.title"),
                JOptionPane.ERROR_MESSAGE);
          }
        } else {
          // chooseAttachment returns null on cancel, in which case nothing changes apart from the
          // button being re-enabled below.
          File archiveFile = chooseAttachment();
          try {
            if (archiveFile != null) {
              relativeFilePath = FileUtils.makeRelativePath(criterion);
              // The stored path becomes relativeFilePath followed directly by the file name
              // returned from the copy, with nothing inserted between them.
              newFileName = FileUtils.copyAttachedFile(relativeFilePath, archiveFile, oldFile,
                  criterion);
              criterion.setFileSize(archiveFile.length());
              attachButton.setText(
                  C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
              // The change event is fired after setFileSize but before the new path is stored with
              // setRelevantDoc below.
              SectionStatisticsEventsProducer.getInstance()
                  .fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);

              txt1.setText(newFileName);
              txt1.setText(relativeFilePath + txt1.getText());
              criterion.setRelevantDoc(txt1.getText());

              // Drops the trailing 25px spacer, appends the 5px spacer and the see button, then
              // re-adds the 25px spacer. This gives the same tail the constructor builds for an
              // attached document, and revalidate and repaint make the new layout show.
              attachButton.getParent().remove(attachButton.getParent().getComponentCount() - 1);
              attachButton.getParent().add(Box.createRigidArea(new Dimension(5, 0)));
              attachButton.getParent().add(seeButton);
              attachButton.getParent().add(Box.createRigidArea(new Dimension(25, 0)));
              CriterionRelevantDocPanel.this.revalidate();
              CriterionRelevantDocPanel.this.repaint();
            }

          } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(CriterionRelevantDocPanel.this,
                C4TApplicationResources.getLabel("label.file.copying.failed.message"),
                C4TApplicationResources.getLabel("label.file.copying.failed.title"),
                JOptionPane.ERROR_MESSAGE);
          }
          // Runs after success, cancel or failure of the attach branch alike.
          attachButton.setEnabled(true);
        }
      }
    };
    attachButton.addActionListener(lst);

    // Order matters: glue, header, field, 5px spacer, attach button, then optionally a 5px spacer
    // and the see button, then the 25px spacer. The removal and attach branches above index into
    // this tail from the end.
    add(Box.createHorizontalGlue());
    add(header);
    add(txt1);
    add(Box.createRigidArea(new Dimension(5, 0)));
    add(attachButton);
    if ((criterion.getRelevantDoc() != null) && (criterion.getRelevantDoc().length() > 0)) {
      add(Box.createRigidArea(new Dimension(5, 0)));
      add(seeButton);
    }
    add(Box.createRigidArea(new Dimension(25, 0)));
  }

  /**
   * Shows an open dialog limited to single selection and returns the chosen file, or null if the
   * user does not approve.
   */
  protected File chooseAttachment() {
    JFileChooser attachmentChooser = JFileChooserUtils.createJFileChooser();

    SimpleFilter m_txtFilter = new SimpleFilter("txt", "TXT Files");
    SimpleFilter m_pdfFilter = new SimpleFilter("pdf", "PDF Files");
    SimpleFilter m_xlsFilter = new SimpleFilter("xls", "XLS Files");
    SimpleFilter m_docFilter = new SimpleFilter("doc", "DOC Files");
    // The catch-all entry uses an empty extension and is made the default filter below.
    SimpleFilter m_allFilter = new SimpleFilter("", "All (*.*)");

    attachmentChooser.addChoosableFileFilter(m_txtFilter);
    attachmentChooser.addChoosableFileFilter(m_pdfFilter);
    attachmentChooser.addChoosableFileFilter(m_xlsFilter);
    attachmentChooser.addChoosableFileFilter(m_docFilter);
    attachmentChooser.addChoosableFileFilter(m_allFilter);

    AttachmentFileView m_view = new AttachmentFileView();
    attachmentChooser.setFileView(m_view);

    attachmentChooser.setMultiSelectionEnabled(false);

    attachmentChooser.setFileFilter(m_allFilter);

    // The chooser's own accept-all filter is removed, so only the five filters above are offered.
    FileFilter ft = attachmentChooser.getAcceptAllFileFilter();
    attachmentChooser.removeChoosableFileFilter(ft);

    // Starts in the canonical working directory. If resolving it fails, the directory stays null,
    // which makes JFileChooser fall back to the user's default directory.
    File m_currentDir = null;
    try {
      m_currentDir = new File(".").getCanonicalFile();
    } catch (IOException e) {
      // pass
    }
    attachmentChooser.setCurrentDirectory(m_currentDir);

    attachmentChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    attachmentChooser
        .setDialogTitle(C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
    int dialogResult = attachmentChooser.showDialog(this, C4TApplicationResources
        .getLabel("label.criterion.button.file.attach"));
    if (dialogResult != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    m_currentDir = attachmentChooser.getCurrentDirectory();
    File archiveFile = attachmentChooser.getSelectedFile();
    return archiveFile;
  }
}
