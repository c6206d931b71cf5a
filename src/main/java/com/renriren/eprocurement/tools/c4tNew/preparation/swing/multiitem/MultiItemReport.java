/*
 * Builds the panel for one envelope tree node. A header row holds the envelope label and a
 * further-discount-rate field, and below it come the table header, the item table and a totals
 * panel that the table fills. The field is editable only when the table reports that a discount is
 * allowed. In that case, pressing Enter commits it through changePresentDiscountValua, which
 * checks that the text lies from 0 to 100, stores it in the table and envelope, and refreshes the
 * totals. A focus listener, attached in every case, runs the same method when focus leaves the
 * field. When discount is allowed, a vetoable listener also checks the field before the tree or
 * tab selection may change.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.JTreeC4TCompopnentFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane.VetoableSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.text.DoubleinputVerifier;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.apache.commons.validator.routines.DoubleValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiItemReport extends JPanel {

    private static final long serialVersionUID = -3279420235867111065L;

    protected static final Logger log = LoggerFactory.getLogger(MultiItemReport.class);

    protected MultiItemReportTable m_table;

    /**
     * Uses the default locale. The constructor limits it to two fraction digits with grouping
     * before handing it to the table.
     */
    protected NumberFormat m_moneyFormat = NumberFormat.getInstance();

    public MultiItemReport(final JTree xmlTree, final C4TTreeNode node) {

        super();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The node's user object must be a C4TEnvelope; any other type throws ClassCastException
        // here.
        final C4TEnvelope envelope = (C4TEnvelope) node.getUserObject();

        JPanel totalPanel = new JPanel();

        // the table does not exist yet, so the envelope decides whether a discount is shown
        final JTextField txtFurtherDiscount = new JTextField(
                (Boolean.TRUE.equals(envelope.getFdrAllowed()) && envelope.getFurtherDiscountValue() != null)
                        ? envelope.getFurtherDiscountValue().toString()
                        : "");

        BoxLayout boxLayoutTotal = new BoxLayout(totalPanel, BoxLayout.Y_AXIS);

        totalPanel.setLayout(boxLayoutTotal);

        // These settings are made before the table is created, because the table receives this
        // formatter.
        m_moneyFormat.setMaximumFractionDigits(2);
        m_moneyFormat.setGroupingUsed(true);

        // Start creating the visually representation of the multi item.
        // Initiate table.
        m_table = new MultiItemReportTable(envelope, xmlTree, node,
                m_moneyFormat, totalPanel, txtFurtherDiscount);

        JPanel headerPanel = new JPanel();
        BoxLayout headerBoxLayout = new BoxLayout(headerPanel,
                BoxLayout.X_AXIS);

        headerPanel.setLayout(headerBoxLayout);
        JLabel lblFdr = new JLabel(C4TXStreamUtil.convertStringToUTF(envelope
                .getLabel()));

        lblFdr.setFont(PanelUtils.fontSansSerifBig);
        headerPanel.add(lblFdr, 0.0f);
        // The glue takes up the free width, pushing the discount label, field and percent sign to
        // the right edge.
        headerPanel.add(javax.swing.Box.createHorizontalGlue());

        // When discount is not allowed, the field stays visible but greyed out and disabled, and
        // the Enter and veto listeners below are not attached.
        if (!m_table.getFdrAllowed()) {
            txtFurtherDiscount.setEnabled(false);
            txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
        }

        txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());

        // A JTextField fires actionPerformed when Enter is pressed in it.
        ActionListener action = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                changePresentDiscountValua(envelope, txtFurtherDiscount);
            }
        };

        if (m_table.getFdrAllowed()) {

            txtFurtherDiscount.addActionListener(action);

            // validates the discount rate before the tree or tab selection may change
            VetoableChangeListener vcl = new VetoableChangeListener() {

                public void vetoableChange(PropertyChangeEvent evt)
                        throws PropertyVetoException {
                    // Empty text is not vetoed: it is reset to "0.00" and 0 is stored on the
                    // envelope. Unlike changePresentDiscountValua, this path neither updates the
                    // table's rate nor refills the totals.
                    String text = txtFurtherDiscount.getText();
                    Double fdr = 0.0;

                    if (text == null || text.trim().equals("")) {
                        /* empty */
                        DecimalFormat formatter = new DecimalFormat("0.00");

                        txtFurtherDiscount.setText(formatter.format(0));
                        envelope.getFurtherDiscountValue().setValue(0d);

                        return;
                    }

                    DoubleValidator validator = DoubleValidator
                            .getInstance();

                    // DoubleValidator parses with the default locale and returns null for text it
                    // cannot read, such as "abc".
                    fdr = validator.validate(text);

                    Double zero = new Double("0.00");
                    Double hundred = new Double("100.00");

                    // The range check includes both ends, so "100" passes and "100.01" or "-1"
                    // vetoes the selection change.
                    if (fdr == null || !validator.isInRange(fdr, zero, hundred)) {
                        throw new java.beans.PropertyVetoException("PPPPPpercent", evt);
                    }
                        /*
                         * Format das Ergebnis
                         */
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    // The "#0.00" pattern turns 7.5 into "7.50" before the value is written to the
                    // envelope.
                    txtFurtherDiscount.setText(formatter.format(fdr));
                    envelope.getFurtherDiscountValue().setValue(fdr);

                }
            };

            // The tree's selection model must be a VetoableTreeSelectionModel, and the tabbed
            // pane's model must be a VetoableSelectionModel; otherwise the casts throw.
            Object o = xmlTree.getSelectionModel();
            VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) o;

            VetoableSelectionModel selectionModel = (VetoableSelectionModel)
                    TreeNodesUtil.getCreator().getTabbedPane().getModel();
            // Registration is handed to the factory together with the field, so both the tree
            // selection and the tab selection can consult the listener.
            JTreeC4TCompopnentFactory.addVetoListenerWhileShown(txtFurtherDiscount, vcl, vetomodel, selectionModel);
        }

        // This listener is added whether or not discount is allowed.
        txtFurtherDiscount.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                changePresentDiscountValua(envelope, txtFurtherDiscount);
            }

        });

        // BoxLayout respects the maximum size, so the field keeps its 60 by 25 pixel size instead
        // of stretching across the header.
        txtFurtherDiscount.setMaximumSize(new Dimension(60, 25));
        txtFurtherDiscount.setPreferredSize(new Dimension(60, 25));

        JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources
                .getLabel("label.fo.further.discount.rate"));
        JLabel percentage = new JLabel("%");

        headerPanel.add(lblFurtherDiscount, 1.0f);

        headerPanel.add(txtFurtherDiscount, 1.0f);
        headerPanel.add(percentage, 1.0f);

        // The order of these adds sets the vertical order. The table header is added as its own
        // row because the table sits directly in the panel, not in a scroll pane that would supply
        // it.
        add(headerPanel);

        add(m_table.getTableHeader());

        add(m_table);

        add(totalPanel);
    }

    /**
     * Empty text is taken as 0: "0.00" is shown, the rate is stored on the table and the envelope,
     * and the totals are refilled. Text parsed as a number from 0 to 100 is rewritten with "%.2f"
     * (for example "12.5" becomes "12.50") and stored the same way. Any other text is left in the
     * field, nothing is stored, focus moves on and the text is logged.
     */
    private void changePresentDiscountValua(
            final C4TEnvelope envelope, final JTextField txtFurtherDiscount) {
        String text = txtFurtherDiscount.getText();
        if (text == null || text.trim().equals("")) {
            // empty
            Double fdr = 0.0;
            DecimalFormat formatter = new DecimalFormat("0.00");

            txtFurtherDiscount.setText(formatter.format(0));
            m_table.setFurtherDiscountValue(fdr);
            envelope.getFurtherDiscountValue().setValue(fdr);
            // The totals are refilled only after the new rate is stored on the table, so they use
            // the new value.
            m_table.fillTotalPanel();
            return;
        }

        DoubleValidator validator = DoubleValidator.getInstance();

        Double fdr = validator.validate(text);

        Double first = new Double("0.00");
        Double last = new Double("100.00");

        // The range check uses the same bounds as the veto listener: 0 and 100 inclusive.
        if (fdr != null && validator.isInRange(fdr, first, last)) {

        /*
         * Format das Ergebnis
         */
            txtFurtherDiscount.setText(String.format("%.2f", fdr));
            m_table.setFurtherDiscountValue(fdr);
            envelope.getFurtherDiscountValue().setValue(fdr);
            m_table.fillTotalPanel();

        } else {
            // transferFocus moves focus to the next component, while the rejected text stays in
            // the field.
            txtFurtherDiscount.transferFocus();
            log.info("NOT A DOUBLE " + text + " IN FDR ACTION PERFORMED");
        }
    }
}
