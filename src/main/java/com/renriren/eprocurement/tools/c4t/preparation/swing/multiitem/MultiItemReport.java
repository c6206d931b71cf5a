/*
 * Panel for one envelope's multi-item report, laid out top to bottom. First comes a header with
 * the envelope label and a further-discount-rate field, then the MultiItemReportTable's header and
 * rows, then a totals panel that the table fills. Pressing Enter or leaving the field sends the
 * rate through changePresentDiscountValua to the table and the envelope, then rebuilds the totals.
 * When the table allows a further discount, a veto listener on the tree's selection model blocks
 * moving to another node while the rate is not a number from 0 to 100.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4t.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.text.DoubleinputVerifier;
import com.renriren.eprocurement.tools.c4t.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;

public class MultiItemReport extends JPanel {
	
	private static final long serialVersionUID = -3279420235867111065L;
	protected MultiItemReportTable m_table;
	/**
	 * Shared with the table. It is set to at most two fraction digits with grouping before the
	 * table is built.
	 */
	protected NumberFormat m_moneyFormat = NumberFormat.getInstance();
	
	public MultiItemReport (final JTree xmlTree, C4TTreeNode node) {



	setLayout(new BoxLayout (this,BoxLayout.Y_AXIS));
	// The node's user object must be a C4TEnvelope.
	final C4TEnvelope envelope = (C4TEnvelope) node.getUserObject();

	JPanel totalPanel = new JPanel();
	
		final JTextField txtFurtherDiscount = new JTextField();
		BoxLayout boxLayoutTotal = new BoxLayout(totalPanel, BoxLayout.Y_AXIS);
		totalPanel.setLayout(boxLayoutTotal);
		m_moneyFormat.setMaximumFractionDigits(2);
		m_moneyFormat.setGroupingUsed(true);
		// The table gets the totals panel and the discount field, so it can fill the totals and
		// read the rate itself.
		m_table = new MultiItemReportTable(envelope, xmlTree, node, m_moneyFormat, totalPanel, txtFurtherDiscount);
		// When a discount is allowed, the envelope's further discount value must not be null.
		// Otherwise the field starts blank.
		txtFurtherDiscount.setText(m_table.getFdrAllowed() ? envelope.getFurtherDiscountValue().toString() : "");
	
			JPanel headerPanel = new JPanel();
	
			BoxLayout boxLayout2 = new BoxLayout(headerPanel, BoxLayout.X_AXIS);
	
			headerPanel.setLayout(boxLayout2);
	
			JLabel lblFdr = new JLabel(C4TXStreamUtil.convertStringToUTF(envelope.getLabel()));
	
			lblFdr.setFont(PanelUtils.fontSansSerifBig);
	
			headerPanel.add(lblFdr, 0.0f);
	
			headerPanel.add(Box.createHorizontalGlue());
	
			// When no discount is allowed, the field is disabled and greyed, and neither the Enter
			// action nor the veto listener is registered below.
			if (!m_table.getFdrAllowed()) {
	
				txtFurtherDiscount.setEnabled(false);
	
				txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
		}
	
	
	
			txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());
	
	
			ActionListener action = new ActionListener() {
	
				public void actionPerformed(ActionEvent evt) {
	
					changePresentDiscountValua(envelope, txtFurtherDiscount);
	
				}
	
	
			};
			
		if(m_table.getFdrAllowed()){
		
			txtFurtherDiscount.addActionListener(action);
			
			// Vetoes a tree selection change while the discount rate is not a number in 0..100
			VetoableChangeListener vcl = new VetoableChangeListener() {
	
				public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
	
					String text = txtFurtherDiscount.getText();
	
					Double fdr = 0.0;
					// A blank field is reset to "0.00" and 0.0 is stored in the envelope without
					// vetoing.
					if(text ==null ||text.trim().equals("")){
						
						txtFurtherDiscount.setText("0.00");
						
					}
					else{
						try {
	
							fdr = Double.parseDouble(text);
	
						} catch (NumberFormatException e) {
	
							// Text that is not a number blocks the selection change.
							throw new PropertyVetoException("SSSSSstring", event);
	
						}
						
						// The range is inclusive, so 100 is accepted and 100.01 or -1 is vetoed.
						if ((fdr < 0.00) || (fdr > 100.00)) {
	
							throw new PropertyVetoException("Number out of range", event);
	
						}
					}
					
					
					// On this path only the envelope is updated; the table's rate and the totals
					// panel are not refreshed.
					envelope.getFurtherDiscountValue().setValue(fdr);
	
				}
	
			};
	
			Object selectionModel = xmlTree.getSelectionModel();
	
			// The tree must use a VetoableTreeSelectionModel, or this cast throws
			// ClassCastException.
			VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) selectionModel;
	
			vetomodel.addSeletionChangedVetoListener(vcl);
		}
		
			// Registered whether or not a discount is allowed, so leaving the field also applies
			// the rate.
			txtFurtherDiscount.addFocusListener(new FocusListener() {
				
			
					public void focusGained(FocusEvent e) {
				
				}
		
			
					public void focusLost(FocusEvent e) {
					
					changePresentDiscountValua(envelope, txtFurtherDiscount);
				}
			});
	
		// Caps the field width so the BoxLayout header does not stretch it.
		txtFurtherDiscount.setMaximumSize(new Dimension(60, 20));
	
		txtFurtherDiscount.setPreferredSize(new Dimension(60, 20));
	
		JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.rate"));
	
		JLabel percentage = new JLabel("%");
	
		headerPanel.add(lblFurtherDiscount, 1.0f);
	
		headerPanel.add(txtFurtherDiscount, 1.0f);
	
		headerPanel.add(percentage, 1.0f);
	
		// End Header

		add(headerPanel);
		// The table is added without a scroll pane, so its header must be added as its own row.
		add(m_table.getTableHeader());
		add(m_table);
		add(totalPanel);
		
	}

	/**
	 * A number from 0 to 100 updates the table's rate, then the envelope, then rebuilds the
	 * totals; "12.5" gives a 12.5 rate. Blank text is treated as 0.0 and shown as "0.00".
	 * Out-of-range or unparsable text changes nothing.
	 */
	private void changePresentDiscountValua(C4TEnvelope envelope, JTextField txtFurtherDiscount) {
		String text = txtFurtherDiscount.getText();
		if ((text != null) && (!text.trim().equals(""))) {

			try {

			Double fdr = Double.parseDouble(text);

			if ((fdr < 0.00) || (fdr > 100.00)) {
				// An out-of-range rate is not stored; the focus just moves on to the next
				// component.
				txtFurtherDiscount.transferFocus();
			} else {

				m_table.setFurtherDiscountValue(fdr);
				envelope.getFurtherDiscountValue().setValue(fdr);
				m_table.fillTotalPanel();
			}
			} catch (NumberFormatException ex) {
			// Unparsable text is only logged to standard output; the field and the totals keep
			// their current values.
			System.out.println("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
			}
		} else {

			txtFurtherDiscount.setText("0.00");
			Double fdr = 0.0;
			m_table.setFurtherDiscountValue(fdr);
			envelope.getFurtherDiscountValue().setValue(fdr);
			m_table.fillTotalPanel();

		}
	}
}
