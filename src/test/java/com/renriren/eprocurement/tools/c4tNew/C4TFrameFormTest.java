/*
 * Drives the whole tender window end to end through FrameRobot. Each test gets a fresh
 * C4TFrameForm, copies a stub tender into a temporary folder and opens it with toolbar button 0
 * and the file chooser; it then clicks, types and answers dialogs by their button text. Swing
 * state is read and changed inside onEdt lambdas, whose value the call returns, and waitFor
 * lambdas return null until their condition holds. Across the tests, toolbar button 1 saves
 * (confirmed with OK), 3 shows the validation report and 4 packs the tender. Results are checked
 * in the saved XML, in the application singleton or in the components.
 */
package com.renriren.eprocurement.tools.c4tNew;

import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.answer;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.choose;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.click;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.find;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.onEdt;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.settle;
import static com.renriren.eprocurement.tools.c4tNew.FrameRobot.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ed.ecomm.eprocurement.util.migration.ModifyXML;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TenderProgressPanel;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart.BarChart;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem.MultiItemReportTable;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FOJTable;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FOTableModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.toedter.calendar.JDateChooser;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class C4TFrameFormTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced before every test, so no window state carries over from one test to the next.
	 */
	private C4TFrameForm frame;

	@Before
	public void start() throws Exception {
		frame = FrameRobot.start();
	}

	@After
	public void close() throws Exception {
		// Disposed on the event thread after each test, so the next test's frame starts alone.
		onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	public void theToolComesUpWithItsToolbarMenusAndNoTender() throws Exception {
		// With no tender open, the last toolbar component is the progress panel and the third from
		// last is the disabled pack button.
		assertTrue(onEdt(() -> frame.getJToolBar().getComponentAtIndex(frame.getJToolBar().getComponentCount() - 1)) instanceof TenderProgressPanel);
		JButton action = (JButton) onEdt(() -> frame.getJToolBar().getComponentAtIndex(frame.getJToolBar().getComponentCount() - 3));
		assertEquals("Pack tender", action.getText());
		assertFalse(action.isEnabled());
		JMenuBar menus = frame.getJMenuBar();
		assertEquals("File", menus.getMenu(0).getText());
		assertEquals("Language", menus.getMenu(1).getText());
		assertEquals("Help", menus.getMenu(2).getText());
		// File menu item 3 stays disabled until a tender is open; the next test sees it enabled.
		assertFalse(menus.getMenu(0).getItem(3).isEnabled());
		assertEquals(0, (int) onEdt(() -> frame.getTabbedPane().getTabCount()));
	}

	@Test
	public void anOpenedTenderShowsATabPerEnvelopeAndItsSectionForm() throws Exception {
		File tender = open("18901", "offer.xml");

		// Stub 18901 has three envelopes, hence three tabs. The first tab's icon is a BarChart,
		// and the title ends with the opened path.
		assertEquals(3, (int) onEdt(() -> frame.getTabbedPane().getTabCount()));
		assertTrue(frame.getTabbedPane().getIconAt(0) instanceof BarChart);
		assertTrue(frame.getTitle().endsWith(tender.getAbsolutePath()));
		assertNotNull(waitFor(() -> label("Exclusion grounds (ESPD)")));
		assertTrue(frame.getJMenuBar().getMenu(0).getItem(3).isEnabled());

		onEdt(() -> {
			// Switching to the second tab shows that envelope's form in place of the first.
			frame.getTabbedPane().setSelectedIndex(1);
			return null;
		});
		assertNotNull(waitFor(() -> label("Name of the project manager")));
	}

	@Test
	public void anOldFormatTenderIsUpgradedOnTheWay() throws Exception {
		File tender = new File(folder.getRoot(), "c4t_18903_1.xml");
		// The old-format stub is copied in and opened like any other tender.
		Files.copy(new File("stubs/portal/data/old/c4t_18903_1.xml").toPath(), tender.toPath());

		click(toolbar(0));
		choose(tender);
		waitFor(() -> frame.getTabbedPane().getTabCount() > 0 ? Boolean.TRUE : null);

		// After opening, the file on disk no longer passes precheck, so the window rewrote it in
		// the migrated format.
		assertFalse(ModifyXML.precheck(new SAXBuilder().build(tender)));
	}

	@Test
	public void aTenderWhoseAttachmentIsGoneIsCleanedWhenTheUserAgrees() throws Exception {
		File tender = new File(folder.getRoot(), "offer.xml");
		C4TBody body = C4TXStreamUtil.readFromFile("stubs/portal/data/cfts/18901.xml", C4TXStreamUtil.createXStream());
		// Points the first criterion's relevant document at a file that does not exist, which
		// makes opening ask about missing files.
		firstCriterion(body).setRelevantDoc("/proofDocs/1001/gone.pdf");
		C4TXStreamUtil.writeToFile(tender, C4TXStreamUtil.createXStream(), body);

		click(toolbar(0));
		choose(tender);
		answer("Yes");
		waitFor(() -> frame.getTabbedPane().getTabCount() > 0 ? Boolean.TRUE : null);

		// Answering Yes rewrites the tender without the missing reference.
		assertFalse(read(tender).contains("gone.pdf"));
	}

	@Test
	public void cancellingTheMissingFilesPromptKeepsTheOpenTender() throws Exception {
		File offer = open("18901", "offer.xml");
		File other = new File(folder.getRoot(), "other.xml");
		C4TBody body = C4TXStreamUtil.readFromFile("stubs/portal/data/cfts/18901.xml", C4TXStreamUtil.createXStream());
		firstCriterion(body).setRelevantDoc("/proofDocs/1001/gone.pdf");
		C4TXStreamUtil.writeToFile(other, C4TXStreamUtil.createXStream(), body);

		click(toolbar(0));
		choose(other);
		// Cancel on the missing-files prompt must leave the earlier tender as the current file.
		answer("Cancel");
		settle();

		assertEquals(offer, FileUtils.getCurrentFile());
		// Saving afterwards writes offer.xml, which must not pick up the cancelled file's missing
		// reference.
		click(toolbar(1));
		answer("OK");
		assertFalse(read(offer).contains("gone.pdf"));
	}

	@Test
	public void savingWithNoTreeNodeSelectedShowsTheSectionForm() throws Exception {
		open("18901", "offer.xml");
		onEdt(() -> {
			// Clears the selection and blanks the form pane, so that only saving can bring the
			// section form back.
			frame.getXmlTree().clearSelection();
			((JSplitPane) frame.getTabbedPane().getSelectedComponent()).setRightComponent(new JLabel());
			return null;
		});
		click(toolbar(1));
		answer("OK");
		assertNotNull(waitFor(() -> find(form(), JLabel.class, l -> l.getText() != null && l.getText().contains("Exclusion grounds (ESPD)"))));
	}

	@Test
	public void aFileThatIsNoTenderGetsItsDigitalPrint() throws Exception {
		File brochure = folder.newFile("brochure.pdf");
		// A file that is no tender XML: answering Yes and then OK produces its digital print.
		Files.write(brochure.toPath(), "%PDF-1.4 brochure".getBytes(StandardCharsets.UTF_8));

		click(toolbar(0));
		choose(brochure);
		answer("Yes");
		answer("OK");

		// The print is named from the file's base name plus _DIGITAL_PRINT.hf, sits in the same
		// folder and names the printed file.
		File print = new File(folder.getRoot(), "brochure_DIGITAL_PRINT.hf");
		waitFor(() -> print.isFile() ? Boolean.TRUE : null);
		assertTrue(read(print).contains("file=brochure.pdf"));
	}

	@Test
	public void anEspdAnswerShowsTheCriteriaThatDependOnIt() throws Exception {
		open("18901", "offer.xml");
		// Before any answer is given, the dependent criterion's label is absent.
		assertNull(onEdt(() -> label("Select the grounds of the conviction.")));

		// the first option of the first ESPD question: "Yes"
		JRadioButton yes = waitFor(() -> find(frame, JRadioButton.class, r -> true));
		click(yes);

		// Clicking Yes makes the dependent criterion appear.
		assertNotNull(waitFor(() -> label("Select the grounds of the conviction.")));
	}

	@Test
	public void aFilledTenderIsSavedValidatedAndPacked() throws Exception {
		File tender = open("18901", "offer.xml");
		onEdt(() -> {
			frame.getTabbedPane().setSelectedIndex(1);
			return null;
		});
		// Takes the first editable text field of the second envelope's form.
		JTextField name = waitFor(() -> find(form(), JTextField.class, f -> f.isEditable()));
		onEdt(() -> {
			name.setText("Maria Papadopoulou");
			// The focus listeners are called by hand, so that whatever the form does on focus loss
			// runs as it would on a real change of focus.
			for (FocusListener listener : name.getFocusListeners()) {
				listener.focusLost(new FocusEvent(name, FocusEvent.FOCUS_LOST));
			}
			return null;
		});

		click(toolbar(1));
		answer("OK");
		assertTrue(read(tender).contains("Maria Papadopoulou"));

		// The validation report still flags the other empty fields with Please enter a value.
		click(toolbar(3));
		assertNotNull(waitFor(() -> find(frame, JLabel.class, l -> l.getText() != null && l.getText().contains("Please enter a value"))));

		// Packing asks Yes and then OK, and writes offer_TENDER.zip next to offer.xml.
		click(toolbar(4));
		answer("Yes");
		answer("OK");
		assertTrue(new File(folder.getRoot(), "offer_TENDER.zip").isFile());
	}

	@Test
	public void aLotsMultiItemPricesAreTotalled() throws Exception {
		open("18902", "lots.xml");
		onEdt(() -> {
			frame.getTabbedPane().setSelectedIndex(2);
			return null;
		});
		settle();
		onEdt(() -> {
			// The root's second child is a lot of stub 18902; selecting it shows the multi-item
			// report table.
			C4TTreeNode lot = (C4TTreeNode) ((C4TTreeNode) frame.getXmlTree().getModel().getRoot()).getChildAt(1);
			frame.getXmlTree().setSelectionPath(new TreePath(lot.getPath()));
			return null;
		});
		MultiItemReportTable table = waitFor(() -> find(frame, MultiItemReportTable.class, t -> true));

		onEdt(() -> {
			table.getModel().setValueAt("12.5", 0, 5);
			return null;
		});

		// Entering 12.5 in column 5 of the first row gives 500.0 in column 6, forty times the
		// entered amount.
		assertEquals(500.0, (Double) onEdt(() -> table.getModel().getValueAt(0, 6)), 0.001);
	}

	@Test
	public void aLotTickedInTheValidationReportIsSavedUpToTheMaximum() throws Exception {
		File tender = open("18902", "lots.xml");
		click(toolbar(3));
		// Ticking Storage and archiving in the validation report and then saving marks lots 1 and
		// 3 as included in the submission.
		click(waitFor(() -> find(frame, JCheckBox.class, b -> b.getText().contains("Storage and archiving"))));
		settle();
		click(toolbar(1));
		answer("OK");
		String saved = read(tender);
		assertTrue(saved.contains("<lot id=\"1\" included-in-submission=\"yes\">"));
		assertTrue(saved.contains("<lot id=\"3\" included-in-submission=\"yes\">"));

		click(toolbar(3));
		settle();
		// With the maximum of included lots reached, Meeting room equipment can no longer be
		// ticked when the report is shown again.
		assertFalse(waitFor(() -> find(frame, JCheckBox.class, b -> b.getText().contains("Meeting room equipment"))).isEnabled());
	}

	@Test
	public void theLotsBeyondTheMaximumAreDisabledWhileTicking() throws Exception {
		open("18902", "lots.xml");
		click(toolbar(3));
		JCheckBox storage = waitFor(() -> find(frame, JCheckBox.class, b -> b.getText().contains("Storage and archiving")));
		JCheckBox meetingRoom = find(frame, JCheckBox.class, b -> b.getText().contains("Meeting room equipment"));
		// Ticking Storage disables Meeting room while the tick is on, and unticking enables it
		// again, so the limit is applied as the user ticks.
		click(storage);
		settle();
		assertFalse(onEdt(() -> meetingRoom.isEnabled()));
		click(storage);
		settle();
		assertTrue(onEdt(() -> meetingRoom.isEnabled()));
	}

	@Test
	public void aStoredChoiceThatIsNoOptionSelectsNothing() throws Exception {
		File tender = new File(folder.getRoot(), "offer.xml");
		C4TBody body = C4TXStreamUtil.readFromFile("stubs/portal/data/cfts/18901.xml", C4TXStreamUtil.createXStream());
		// 2014, languages of the help desk: French and an option the call no longer has
		((C4TCriterion) ((C4TSection) body.getEnvelopes().get(1).getNodes().get(1)).getNodes().get(3)).setValue("2,9");
		C4TXStreamUtil.writeToFile(tender, C4TXStreamUtil.createXStream(), body);
		open(tender);
		onEdt(() -> {
			frame.getTabbedPane().setSelectedIndex(1);
			return null;
		});
		settle();
		onEdt(() -> {
			C4TTreeNode section = (C4TTreeNode) ((C4TTreeNode) frame.getXmlTree().getModel().getRoot()).getChildAt(1).getChildAt(1);
			frame.getXmlTree().setSelectionPath(new TreePath(section.getPath()));
			return null;
		});
		// The list is found by its size of five options.
		JList<?> languages = waitFor(() -> find(frame, JList.class, l -> l.getModel().getSize() == 5));
		// Of the stored 2,9, only the option for 2 is selected, at index 1; 9 matches nothing and
		// is dropped rather than failing.
		assertArrayEquals(new int[] { 1 }, onEdt(() -> languages.getSelectedIndices()));
	}

	@Test
	public void aFurtherDiscountRecalculatesTheYearTable() throws Exception {
		// A year 1 EUR price of 250.50 with a further discount rate of 10 gives 250.50 × 0.9 =
		// 225.45 in column 12.
		open(tenderPriced(250.50, 0, 0));
		FOTableModel model = (FOTableModel) yearTable().getModel();
		JTextField rate = find(form(), JTextField.class, f -> f.isEnabled());
		onEdt(() -> {
			rate.setText("10");
			// postActionEvent fires the field's action listeners, as pressing Enter would.
			rate.postActionEvent();
			return null;
		});
		assertTrue(((String) onEdt(() -> model.getValueAt(0, 12))).contains("EUR 225.45"));
		// The last row shows the same figure as the first.
		assertTrue(((String) onEdt(() -> model.getValueAt(model.getRowCount() - 1, 12))).contains("EUR 225.45"));
	}

	@Test
	public void thePresentValueIsDiscountedOncePerYearInEveryCurrency() throws Exception {
		// EUR 1,250.50 in year 1 and 1,000 in year 2 fit a total of 2,212.04 when only year 2 is
		// discounted once at 4%: 1,250.50 + 1,000 / 1.04 = 1,250.50 + 961.54.
		open(tenderPriced(1250.50, 1000, 1100));
		onEdt(() -> {
			frame.getTabbedPane().setSelectedIndex(2);
			return null;
		});
		JTextArea presentValue = waitFor(() -> find(frame, JTextArea.class, t -> t.getText().contains("EUR 2,212.04")));
		// USD has only a year 1 amount, which stays at 1,100.00 undiscounted.
		assertTrue(presentValue.getText().contains("USD 1,100.00"));
	}

	@Test
	public void aDeliveryDatePickedInAnEmptyCellIsSaved() throws Exception {
		File tender = open(tenderPriced(0, 0, 0));
		JTable table = yearTable();
		onEdt(() -> {
			// Column 5 edits with a JDateChooser. The picked date is committed by stopCellEditing
			// and saved as dd/MM/yyyy.
			table.editCellAt(0, 5);
			((JDateChooser) table.getEditorComponent()).setDate(new GregorianCalendar(2027, Calendar.MARCH, 15).getTime());
			return table.getCellEditor().stopCellEditing();
		});
		click(toolbar(1));
		answer("OK");
		assertTrue(read(tender).contains("<delivery-date>15/03/2027</delivery-date>"));
	}

	@Test
	public void anEmptyDeliveryDateCellDoesNotTakeThePreviousRowsDate() throws Exception {
		open(tenderPriced(0, 0, 0));
		JTable table = yearTable();
		onEdt(() -> {
			table.editCellAt(0, 5);
			((JDateChooser) table.getEditorComponent()).setDate(new GregorianCalendar(2027, Calendar.MARCH, 15).getTime());
			table.getCellEditor().stopCellEditing();
			// Opening the same editor on row 1 and stopping it without a date must leave that cell
			// null, not carry over 15/03/2027 from row 0.
			table.editCellAt(1, 5);
			return table.getCellEditor().stopCellEditing();
		});
		assertNull(onEdt(() -> table.getModel().getValueAt(1, 5)));
	}

	@Test
	public void theDomesticDiscountIsTickedWhereTheCriterionAllowsIt() throws Exception {
		File tender = open(tenderPriced(0, 0, 0));
		JTable table = yearTable();
		// 3001 has domestic-discount-allowed="0", 3002 allows it
		assertFalse(onEdt(() -> table.getModel().isCellEditable(0, 10)));
		assertTrue(onEdt(() -> table.getModel().isCellEditable(1, 10)));
		onEdt(() -> {
			// Row 1 ticked in column 10 is saved as a domestic-discount of 1.
			table.getModel().setValueAt(Boolean.TRUE, 1, 10);
			return null;
		});
		click(toolbar(1));
		answer("OK");
		assertTrue(read(tender).contains("<domestic-discount>1</domestic-discount>"));
	}

	@Test
	public void aPriceEnteredAgainAfterLeavingTheYearIsKept() throws Exception {
		open(tenderPriced(0, 0, 0));
		// Enters 100, leaves the year, then comes back and overwrites it with 200 before filling
		// row 1.
		enterEuroPrice(yearTable(), 0, "100");
		leaveYearTable();
		JTable table = yearTable();
		enterEuroPrice(table, 0, "200");
		enterEuroPrice(table, 1, "300");
		leaveYearTable();

		// The in-memory body, not the file, must hold the later entries: 200 for the first
		// financial criterion and 300 for the second.
		C4TEnvelope financial = ApplicationSingleton.getInstance().getBody().getEnvelopes().get(2);
		assertEquals(200.0, ((C4TCriterion) financial.getNodes().get(0)).getPrices().get(0).getMeasures().get(0).getValue().getValue(), 0.001);
		assertEquals(300.0, ((C4TCriterion) financial.getNodes().get(1)).getPrices().get(0).getMeasures().get(0).getValue().getValue(), 0.001);
	}

	@Test
	public void closingAfterAChangeAsksToSave() throws Exception {
		File tender = answerAndClose();
		// Yes on the save prompt saves and closes the window; the chosen answer is stored as a
		// value element of 1.
		answer("Yes");

		waitFor(() -> frame.isDisplayable() ? null : Boolean.TRUE);
		assertTrue(read(tender).contains("<value>1</value>"));
	}

	@Test
	public void closingTheSavePromptKeepsTheChangedTenderOpen() throws Exception {
		File tender = answerAndClose();
		// Closing the prompt window itself, rather than pressing one of its buttons, must keep the
		// frame up and leave the file unchanged.
		java.awt.Window prompt = javax.swing.SwingUtilities.getWindowAncestor(waitFor(() -> find(javax.swing.JOptionPane.class, p -> true)));
		javax.swing.SwingUtilities.invokeLater(
				() -> prompt.dispatchEvent(new java.awt.event.WindowEvent(prompt, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		settle();

		assertTrue(onEdt(() -> frame.isDisplayable()));
		assertFalse(read(tender).contains("<value>1</value>"));
	}

	@Test
	public void theLanguageMenuSwitchesTheLabelsToGreekAndBack() throws Exception {
		open("18901", "offer.xml");

		click(frame.getJMenuBar().getMenu(1).getItem(1));
		// Language item 1 switches to Greek, and the menu, tab titles and form labels all change.
		waitFor(() -> "Αρχείο".equals(frame.getJMenuBar().getMenu(0).getText()) ? Boolean.TRUE : null);
		assertEquals("Φάκελος δικαιολογητικών", onEdt(() -> frame.getTabbedPane().getTitleAt(0)));
		assertNotNull(waitFor(() -> label("Κριτήριο I.1)")));

		// Item 0 switches back to English.
		click(frame.getJMenuBar().getMenu(1).getItem(0));
		waitFor(() -> "File".equals(frame.getJMenuBar().getMenu(0).getText()) ? Boolean.TRUE : null);
		assertEquals("Proof documents envelope", onEdt(() -> frame.getTabbedPane().getTitleAt(0)));
	}

	@Test
	public void helpAndAboutOpenTheirWindows() throws Exception {
		// Help item 0 opens a frame whose title ends in Help.
		click(frame.getJMenuBar().getMenu(2).getItem(0));
		assertNotNull(waitFor(() -> {
			for (java.awt.Frame window : java.awt.Frame.getFrames()) {
				if (window.isShowing() && window.getTitle().endsWith("Help")) {
					return window;
				}
			}
			return null;
		}));

		open("18901", "offer.xml");
		click(frame.getJMenuBar().getMenu(1).getItem(1));
		// The about box, item 1, is opened while Greek is chosen and is closed with its Close
		// button.
		click(frame.getJMenuBar().getMenu(2).getItem(1));
		assertNotNull(waitFor(() -> find(com.renriren.eprocurement.tools.c4tNew.preparation.components.hyperlink.HyperlinkLabel.class, l -> true)));
		answer("<html><center><font color=#ffffdd>Close</font>");
		// the about box reads its titles in English and leaves the chosen language in place
		assertEquals("Αρχείο", onEdt(() -> C4TApplicationResources.getLabel("menu.file")));
		// C4TApplicationResources.getLabel is static, so the language is put back to English for
		// the tests that follow.
		click(frame.getJMenuBar().getMenu(1).getItem(0));
	}

	/**
	 * Opens 18901, answers its first ESPD question "Yes" and closes the window, which asks to save.
	 */
	private File answerAndClose() throws Exception {
		File tender = open("18901", "offer.xml");
		JRadioButton yes = waitFor(() -> find(frame, JRadioButton.class, r -> true));
		click(yes);
		settle();

		// invokeLater lets the test thread go on to answer the save prompt instead of blocking
		// inside the modal dialog's dispatch.
		javax.swing.SwingUtilities.invokeLater(
				() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		return tender;
	}

	private File open(String cft, String name) throws Exception {
		File tender = new File(folder.getRoot(), name);
		// Copies the stub into the temporary folder, so the test never writes to the stub itself.
		Files.copy(new File("stubs/portal/data/cfts/" + cft + ".xml").toPath(), tender.toPath());
		return open(tender);
	}

	private File open(File tender) throws Exception {
		click(toolbar(0));
		choose(tender);
		// Waits until at least one envelope tab exists before handing the file back.
		waitFor(() -> frame.getTabbedPane().getTabCount() > 0 ? Boolean.TRUE : null);
		settle();
		return tender;
	}

	/**
	 * Writes 18901 with the first financial criterion priced at EUR in years 1 and 2 and USD in year 1.
	 */
	private File tenderPriced(double eurYear1, double eurYear2, double usdYear1) throws Exception {
		File tender = new File(folder.getRoot(), "priced.xml");
		C4TBody body = C4TXStreamUtil.readFromFile("stubs/portal/data/cfts/18901.xml", C4TXStreamUtil.createXStream());
		// Measure 0 of each price is EUR and measure 1 is USD; price index 0 is year 1.
		List<C4TPrice> prices = ((C4TCriterion) body.getEnvelopes().get(2).getNodes().get(0)).getPrices();
		prices.get(0).getMeasures().get(0).getValue().setValue(eurYear1);
		prices.get(1).getMeasures().get(0).getValue().setValue(eurYear2);
		prices.get(0).getMeasures().get(1).getValue().setValue(usdYear1);
		C4TXStreamUtil.writeToFile(tender, C4TXStreamUtil.createXStream(), body);
		return tender;
	}

	/**
	 * Shows the financial table of year 1 of 18901.
	 */
	private JTable yearTable() throws Exception {
		onEdt(() -> {
			frame.getTabbedPane().setSelectedIndex(2);
			return null;
		});
		settle();
		onEdt(() -> {
			// The root's third child is the financial envelope, and its first child is year 1.
			C4TTreeNode year = (C4TTreeNode) ((C4TTreeNode) frame.getXmlTree().getModel().getRoot()).getChildAt(2).getChildAt(0);
			frame.getXmlTree().setSelectionPath(new TreePath(year.getPath()));
			return null;
		});
		return waitFor(() -> find(frame, FOJTable.class, t -> true));
	}

	private static void enterEuroPrice(JTable table, int row, String price) throws Exception {
		onEdt(() -> {
			table.editCellAt(row, 4);
			// The price editor holds one formatted field per currency, named by its currency code;
			// only the EUR field is filled.
			find((java.awt.Container) table.getEditorComponent(), JFormattedTextField.class, f -> "EUR".equals(f.getName())).setText(price);
			// stopCellEditing commits the text to the model, and its result is returned.
			return table.getCellEditor().stopCellEditing();
		});
	}

	/**
	 * Shows the financial envelope of 18901 in place of its year table.
	 */
	private void leaveYearTable() throws Exception {
		onEdt(() -> {
			C4TTreeNode envelope = (C4TTreeNode) ((C4TTreeNode) frame.getXmlTree().getModel().getRoot()).getChildAt(2);
			frame.getXmlTree().setSelectionPath(new TreePath(envelope.getPath()));
			return null;
		});
		settle();
	}

	private AbstractButton toolbar(int index) throws Exception {
		// Toolbar buttons are addressed by position, so inserting a component shifts every index
		// the tests use.
		return onEdt(() -> (AbstractButton) frame.getJToolBar().getComponentAtIndex(index));
	}

	private java.awt.Container form() {
		// The form is the right side of the selected tab's split pane.
		return (java.awt.Container) ((JSplitPane) frame.getTabbedPane().getSelectedComponent()).getRightComponent();
	}

	private JLabel label(String text) {
		return find(frame, JLabel.class, l -> l.getText() != null && l.getText().contains(text));
	}

	private static C4TCriterion firstCriterion(C4TBody body) {
		C4TEnvelope envelope = body.getEnvelopes().get(0);
		// The casts rely on 18901 starting with a section whose first node is a criterion.
		return (C4TCriterion) ((C4TSection) envelope.getNodes().get(0)).getNodes().get(0);
	}

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 text for the contains checks.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
