/*
 * Builds a read-only summary of an envelope's price totals as a vertical stack of label/value
 * rows. The constructor sums every price of every criterion twice: once at face value, and once
 * discounted year by year at the envelope's discount rate. If a further discount is allowed, it
 * then takes that percentage off both sums. Each figure is formatted and passed to the inner
 * ValueLabelPanel row, which draws a fixed-width label beside an uneditable text field.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class C4TTotalFOPanel extends JPanel {

  /**
   * Every row shares these fixed sizes, so the labels line up in one column.
   */
  static Dimension longFieldLabel = new Dimension(290, 20);
  static Dimension longFieldValue = new Dimension(200, 20);

  public C4TTotalFOPanel(C4TEnvelope envelope) {
    setBackground(PanelUtils.panelColorBackground);
    BoxLayout panelLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
    setLayout(panelLayout);

    // "%,.2f" formats with the default locale's grouping and two decimals; for example, 1234.5
    // becomes "1,234.50" in an English locale.
    double totalValue = getTotalValues(envelope);
    add(
        new ValueLabelPanel("" + String.format("%,.2f", totalValue),
            C4TApplicationResources.getLabel("label.fo.total.value")));

    double totalPresentValue = getTotalPresentValues(envelope);
    add(
        new ValueLabelPanel("" + String.format("%,.2f", totalPresentValue),
            C4TApplicationResources.getLabel("label.fo.total.present.value")));

    double totalDiscountValue = 0;
    double totalDiscountPresentValue = 0;
    // When a further discount is not allowed, both discount amounts stay 0, so the final values
    // equal the plain totals.
    if (envelope.getFdrAllowed()) {
      // A missing discount value is replaced on the envelope itself, so building this panel can
      // change the envelope.
      if (envelope.getFurtherDiscountValue() == null) {
        envelope.setFurtherDiscountValue(new C4TPositiveDouble());
      }
      // The stored figure is a percentage: a total of 1000 with a further discount of 5 gives 50
      // off and a final value of 950.
      totalDiscountValue = totalValue * envelope.getFurtherDiscountValue().getValue() / 100.0;
      totalDiscountPresentValue =
          totalPresentValue * envelope.getFurtherDiscountValue().getValue() / 100.0;
    }
    add(
        new ValueLabelPanel(
            "" + String.format("%,.2f", totalDiscountValue),
            C4TApplicationResources.getLabel("label.fo.total.discount.value")));
    add(
        new ValueLabelPanel(
            "" + String.format("%,.2f", totalDiscountPresentValue),
            C4TApplicationResources.getLabel("label.fo.total.discount.present.value")));

    double finalValue = totalValue - totalDiscountValue;
    add(new ValueLabelPanel("" + String.format("%,.2f", finalValue),
        C4TApplicationResources.getLabel("label.fo.final.value")));
    double presentDayFinalValue = totalPresentValue - totalDiscountPresentValue;
    add(
        new ValueLabelPanel(
            "" + String.format("%,.2f", presentDayFinalValue),
            C4TApplicationResources.getLabel("label.fo.present.day.final.value")));
  }

  /**
   * Sums the face value of every price and skips criteria with no price list. Every node must be a
   * C4TCriterion, or the cast throws.
   */
  protected double getTotalValues(C4TEnvelope envelope) {
    double summ = 0d;
    for (C4TSectionComponent sc : envelope.getNodes()) {
      C4TCriterion criterion = (C4TCriterion) sc;
      if (criterion.getPrices() == null)
        continue;
      for (C4TPrice price : criterion.getPrices()) {
        summ += price.getValue().getValue();
      }
    }
    return summ;
  }

  protected double getTotalPresentValues(C4TEnvelope envelope) {
    double summ = 0d;
    for (C4TSectionComponent sc : envelope.getNodes()) {
      C4TCriterion criterion = (C4TCriterion) sc;
      // The year offset restarts at 0 for each criterion, so the first price of every criterion is
      // not discounted.
      int yearOffset = 0;
      if (criterion.getPrices() == null)
        continue;
      for (C4TPrice price : criterion.getPrices()) {
        // Each price is divided by (1 + rate/100) raised to its position in the list. With a rate
        // of 10 and prices 100 and 110, the sum is 100 + 110 / 1.1 = 200.
        double discountedCpDouble =
            price.getValue().getValue()
                / Math.pow(1.0 + (envelope.getDiscount().getValue() / 100.0), yearOffset++);
        summ += discountedCpDouble;
      }
    }
    return summ;
  }

  /**
   * One row of the summary: the glue on both sides centres the label and field horizontally, and
   * the field shows the already formatted text without allowing edits.
   */
  public class ValueLabelPanel extends JPanel {
    ValueLabelPanel(String value, String label) {
      setBackground(PanelUtils.panelColorBackground);
      BoxLayout totalValueLayout = new BoxLayout(this, BoxLayout.X_AXIS);
      setLayout(totalValueLayout);

      JLabel totalValueLabel = new JLabel(label + ": ");

      totalValueLabel.setMinimumSize(longFieldLabel);
      totalValueLabel.setPreferredSize(longFieldLabel);
      totalValueLabel.setMaximumSize(longFieldLabel);
      totalValueLabel.setFont(PanelUtils.fontSansSerif);
      JTextField txtTotalValue = new JTextField();
      txtTotalValue.setPreferredSize(longFieldValue);
      txtTotalValue.setMaximumSize(longFieldValue);
      txtTotalValue.setText(value);
      txtTotalValue.setEditable(false);

      add(Box.createHorizontalGlue());
      add(totalValueLabel);
      add(txtTotalValue);
      add(Box.createHorizontalGlue());
    }
  }
}
