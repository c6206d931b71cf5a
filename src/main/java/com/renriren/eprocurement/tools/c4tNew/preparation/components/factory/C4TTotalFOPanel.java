/*
 * Builds a vertical, read-only summary of an envelope's prices. Each labelled row lists one amount
 * per measurement unit, and the units are taken from the first criterion that has prices. Plain
 * and present-day totals are summed over every price, and when the envelope allows it a further
 * discount is taken as a percentage of both. The final values are the totals minus those
 * discounts, and everything is computed once in the constructor.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class C4TTotalFOPanel extends JPanel {
	/**
	 * Shared by all rows: the label is fixed at 290x25 and the value area is capped at 200x50.
	 */
	static Dimension longFieldLabel = new Dimension(290, 25);
	static Dimension longFieldValue = new Dimension(200, 50);

	public C4TTotalFOPanel(C4TEnvelope envelope) {
		setBackground(PanelUtils.panelColorBackground);

    BoxLayout panelLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
    this.setLayout(panelLayout);

    LinkedHashMap<String, Double> totalValue = getTotalValues(envelope);
    add(new ValueLabelPanel(parse(totalValue), C4TApplicationResources.getLabel("label.fo.total.value")));
    add(Box.createVerticalStrut(2));

    LinkedHashMap<String, Double> totalPresentValue = getTotalPresentValues(envelope);
    add(new ValueLabelPanel(parse(totalPresentValue), C4TApplicationResources.getLabel("label.fo.total.present.value")));
    add(Box.createVerticalStrut(2));

    // Both discount maps start as the unit keys mapped to 0.0, so without a further discount the
    // discount rows show zeros and the final values equal the totals.
    LinkedHashMap<String, Double> totalDiscountValue = getSummMap(envelope);
    LinkedHashMap<String, Double> totalDiscountPresentValue = getSummMap(envelope);

    if (envelope.getFdrAllowed()) {
      // A missing further-discount value is created and stored on the envelope itself, so building
      // the panel can change the envelope.
      if (envelope.getFurtherDiscountValue() == null) {
        envelope.setFurtherDiscountValue(new C4TPositiveDouble());

      }
      // A percentage of 10 gives factor 0.1, so a 2,000.00 total yields a 200.00 discount and a
      // final value of 1,800.00.
      multiply(totalDiscountValue, totalValue, envelope.getFurtherDiscountValue().getValue() / 100);
      multiply(totalDiscountPresentValue, totalPresentValue, envelope.getFurtherDiscountValue().getValue() / 100);
    }

    add(new ValueLabelPanel(parse(totalDiscountValue), C4TApplicationResources.getLabel("label.fo.total.discount.value")));
    add(Box.createVerticalStrut(2));

    add(new ValueLabelPanel(parse(totalDiscountPresentValue), C4TApplicationResources.getLabel("label.fo.total.discount.present.value")));
    add(Box.createVerticalStrut(2));

    // substitute overwrites totalValue here, and totalPresentValue below, with the results; their
    // own rows were already rendered above, so this order has to stay.
    LinkedHashMap<String, Double> finalValue = substitute(totalValue, totalDiscountValue);
    add(new ValueLabelPanel(parse(finalValue), C4TApplicationResources.getLabel("label.fo.final.value")));
    add(Box.createVerticalStrut(2));

    LinkedHashMap<String, Double> presentDayFinalValue = substitute(totalPresentValue, totalDiscountPresentValue);
    add(new ValueLabelPanel(parse(presentDayFinalValue), C4TApplicationResources.getLabel("label.fo.present.day.final.value")));
    add(Box.createVerticalStrut(2));
	}

	/**
	 * Subtracts the discount for each key and writes the result back into value, returning that
	 * same map; both maps need the same keys, as they have when both are built by getSummMap.
	 */
	private LinkedHashMap<String, Double> substitute(LinkedHashMap<String, Double> value,
			LinkedHashMap<String, Double> discountValue) {
		Iterator<?> it = value.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?,?> pair = (Map.Entry<?,?>) it.next();
			double temp = (Double) pair.getValue() - discountValue.get(pair.getKey());
			value.put((String) pair.getKey(), temp);
		}
		return value;
	}

	/**
	 * Fills dst with each src amount times factor under the same key, replacing the zero
	 * placeholders.
	 */
	private void multiply(LinkedHashMap<String, Double> dst, LinkedHashMap<String, Double> src, double factor) {
		Iterator<?> it = src.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?,?> pair = (Map.Entry<?,?>) it.next();
			double temp = (Double) pair.getValue() * factor;
			dst.put((String) pair.getKey(), temp);
		}
	}

	/**
	 * Renders one "unit amount" line per entry in key order, with two decimals and locale
	 * grouping; in an English locale {EUR=1234.5, USD=10.0} gives "EUR 1,234.50" and "USD 10.00"
	 * on separate lines, with no trailing newline.
	 */
	private String parse(LinkedHashMap<String, Double> sumMap) {
		StringBuffer strValue = new StringBuffer();

		Iterator<?> it = sumMap.entrySet().iterator();
		int j = 0;

		while (it.hasNext()) {
			Map.Entry<?,?> pair = (Map.Entry<?,?>) it.next();

			if (j != 0)
				strValue.append("\n");

			strValue.append((String)pair.getKey());
			strValue.append(" ");
			strValue.append(String.format("%,.2f", (Double)pair.getValue()));
			j++;
		}

		return strValue.toString();
	}

	/**
	 * Every envelope node is cast to C4TCriterion, so all nodes must be criteria; criteria without
	 * prices are skipped.
	 */
	protected LinkedHashMap<String,Double> getTotalValues(C4TEnvelope envelope) {
		LinkedHashMap<String, Double> sumMap = getSummMap(envelope);

		for (C4TSectionComponent sc : envelope.getNodes()) {
			C4TCriterion criterion = (C4TCriterion) sc;
			if (criterion.getPrices() == null)
				continue;

			for (C4TPrice price : criterion.getPrices()) {
				List<C4TMeasure> measures = new ArrayList<>();
				measures = price.getMeasures();

				for (C4TMeasure measure : measures) {
					// The running sum is read back before adding, so each measure's unit must
					// already be a key from getSummMap.
					sumMap.put(measure.getUnit(), sumMap.get(measure.getUnit()) + measure.getValue().getValue());
				}
			}
		}

		return sumMap;
	}

	/**
	 * Maps the units of the first price of the first criterion with prices to 0.0, in that order;
	 * with no such criterion the map is empty and every row shows empty text.
	 */
	private LinkedHashMap<String,Double> getSummMap(C4TEnvelope envelope) {
		LinkedHashMap<String, Double> sumMap = new LinkedHashMap<>();

		for (C4TSectionComponent sc : envelope.getNodes()) {
			C4TCriterion criterion = (C4TCriterion) sc;
			if ((criterion.getPrices()==null) || criterion.getPrices().isEmpty())
				continue;
			C4TPrice price = criterion.getPrices().get(0);
			List<C4TMeasure> measures = new ArrayList<>();

			measures = price.getMeasures();

			for (C4TMeasure measure : measures) {
				sumMap.put(measure.getUnit(), 0.0);
			}
			break;
		}

		return sumMap;
	}

	/**
	 * Follows the same walk as getTotalValues but discounts each price to present value; the
	 * constructor assigns the raw map to a typed map.
	 */
	@SuppressWarnings("rawtypes")
	protected LinkedHashMap getTotalPresentValues(C4TEnvelope envelope) {
		LinkedHashMap<String, Double> sumMap = getSummMap(envelope);


		for (C4TSectionComponent sc : envelope.getNodes()) {
			C4TCriterion criterion = (C4TCriterion) sc;
			// The offset restarts for each criterion and grows by one per price, that is per year.
			int yearOffset = 0;
			if (criterion.getPrices() == null)
				continue;
			for (C4TPrice price : criterion.getPrices()) {
				List<C4TMeasure> measures = new ArrayList<>();

				measures = price.getMeasures();
				for (C4TMeasure measure : measures) {
					// With a rate of 5, a 1,000.00 amount in a criterion's third price (offset 2)
					// adds 1000 / 1.05² ≈ 907.03, while the first price counts at face value.
					double discountedCpDouble = measure.getValue().getValue() / Math.pow((1 + (envelope.getDiscount().getValue() / 100)), yearOffset);
					sumMap.put(measure.getUnit(), sumMap.get(measure.getUnit()) + discountedCpDouble);
				}
				yearOffset++;
			}
		}

		return sumMap;
	}


	/**
	 * Glue on both sides centres the fixed-width label and the read-only text area as one pair.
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

			JTextArea txtTotalValue = new JTextArea();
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
