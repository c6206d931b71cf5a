/*
 * Backs a Swing table of price rows held in a two-dimensional array, with a computed totals row
 * after the last data row. Column 4 holds each row's price with one measure per unit and column 14
 * its criterion. Columns 6, 11 and 12 hold text derived from them: quantity totals, present values
 * discounted over yearPosition years, and those values after the further discount. Editing a price
 * rebuilds that text for its row, and recalculateAll rebuilds it for every row after the rate
 * settings change. The column names, data, discount and yearPosition must be set before the table
 * first renders, since the counts and formulas read them directly.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TTax;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TVat;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FOTableModel extends AbstractTableModel {

	//$codepro.audit.disable serialVersionUID
	private static final long serialVersionUID = -16613861665240535L;
	/**
	 * Its length fixes the column count, so every data row needs at least as many cells; the code
	 * indexes up to column 14.
	 */
	private String[] columnNames;
	/**
	 * One array per data row; the totals row is never stored here and is rebuilt on each read.
	 */
	private Object[][] data;
	private Vector<Vector<C4TPrice>> dataValues;
	/**
	 * Rate per year used as the base of (1 + discount) raised to yearPosition when computing
	 * present values.
	 */
	private Double discount;
	private Boolean fdrAllowed;
	/**
	 * Fraction taken off a present value, used only when fdrAllowed is TRUE.
	 */
	private Double furtherDiscountValue;
	private Boolean vatAllowed;
	private Boolean taxAllowed;
	private Integer yearPosition;

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	@Override
	public int getRowCount() {
		// One extra row for the totals, so a model with no data rows still reports one row.
		return data.length + 1;
	}

	@Override
	public Object getValueAt(int row, int col) {

		// Totals branch; it reads data[0] to learn the units, so at least one data row must exist.
		if (row == data.length) {
			// The last "Totals" row
			if (col == 0) {
				return C4TApplicationResources.getLabel("label.totals");
			} else if (col == 4) {
				C4TPrice temp = (C4TPrice) data[0][4];
				// A LinkedHashMap keeps the units in row 0's order, and each sum starts at zero.
				LinkedHashMap<String, Double> sumMap = new LinkedHashMap<String, Double>();
				for (C4TMeasure measure : temp.getMeasures()) {
					sumMap.put(measure.getUnit(), new Double(0.0));
				}
				//Look first at the measures and then create the measure units
				for (int i = 0; i < data.length; i++) {
					C4TPrice price = (C4TPrice) data[i][4];
					List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
					measures = price.getMeasures();
					int k = 0;
					for (C4TMeasure measure : measures) {
						// Every unit in any row must also appear in row 0's price, or the map
						// lookup yields null and unboxing it throws.
						sumMap.put(measure.getUnit(), sumMap.get(measure.getUnit()).doubleValue() + measure.getValue().getValue());
					}
				}

				//Create the sum price to be displayed
				C4TPrice returnPrice = new C4TPrice();

				// A new C4TPrice is built on every call, so the totals cell never shares measure
				// objects with the data rows.
				Iterator<?> it = sumMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Double> pair = (Map.Entry<String, Double>) it.next();
					C4TMeasure measure = new C4TMeasure();
					measure.setUnit(pair.getKey());
					C4TPositiveDouble summPositiveDouble = new C4TPositiveDouble();
					summPositiveDouble.setValue(pair.getValue());
					measure.setValue(summPositiveDouble);
					returnPrice.getMeasures().add(measure);
				}
				return returnPrice;
			} else if (col == 10) {
				// The domestic-discount column has no total.
				return null;
			} else if (col == 11) {
				//get the price totals
				C4TPrice temp = (C4TPrice) data[0][4];
				LinkedHashMap<String, Double> sumMap = new LinkedHashMap<String, Double>();
				for (C4TMeasure measure : temp.getMeasures()) {
					sumMap.put(measure.getUnit(), new Double(0.0));
				}
				//Look first at the measures and then create the measure units
				for (int i = 0; i < data.length; i++) {
					C4TPrice price = (C4TPrice) data[i][4];
					List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
					measures = price.getMeasures();
					int k = 0;

					for (C4TMeasure measure : measures) {
						// Each measure is discounted before summing; with discount 0.05 and
						// yearPosition 2, rows of 1000 and 500 in one unit give 907.03 + 453.51
						// and the cell shows "1,360.54".
						sumMap.put(measure.getUnit(), sumMap.get(measure.getUnit()).doubleValue() + (measure.getValue().getValue() / Math.pow((1 + discount), yearPosition)));
					}
				}

				//Create a String to be displayed
				String ret = "";

				Iterator<?> it = sumMap.entrySet().iterator();
				// j only decides whether a newline goes before an entry, giving one "unit amount"
				// line per unit.
				int j = 0;
				while (it.hasNext()) {
					Map.Entry<String, Double> pair = (Map.Entry<String, Double>) it.next();
					if (j != 0) {
						ret += "\n";
					}
					ret += pair.getKey();
					ret += " ";
					// "%,.2f" rounds to two decimals and adds grouping separators in the default
					// locale, for example 1234.5 becomes "1,234.50".
					ret += String.format("%,.2f", pair.getValue());
					j++;
				}
				return ret;

			} else if (col == 12) {
				//get the price totals
				C4TPrice temp = (C4TPrice) data[0][4];
				LinkedHashMap<String, Double> sumMap = new LinkedHashMap<String, Double>();
				for (C4TMeasure measure : temp.getMeasures()) {
					sumMap.put(measure.getUnit(), new Double(0.0));
				}
				//Look first at the measures and then create the measure units
				//substract from every price/measure unit the further discount
				for (int i = 0; i < data.length; i++) {
					C4TPrice price = (C4TPrice) data[i][4];
					List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
					measures = price.getMeasures();
					int k = 0;
					for (C4TMeasure measure : measures) {
						double presentValue = (measure.getValue().getValue() / Math.pow((1 + discount), yearPosition));
						// The present value is further reduced by furtherDiscountValue. For
						// example, 907.03 with 0.1 gives 816.33. Here the further discount is
						// applied only when fdrAllowed is set.
						sumMap.put(measure.getUnit(), sumMap.get(measure.getUnit()).doubleValue() + (presentValue * (1 - (Boolean.TRUE.equals(fdrAllowed) ? furtherDiscountValue : 0))));
					}
				}
				//Create a String to be displayed
				String ret = "";

				Iterator<?> it = sumMap.entrySet().iterator();
				int j = 0;
				while (it.hasNext()) {
					Map.Entry<String, Double> pair = (Map.Entry<String, Double>) it.next();
					if (j != 0) {
						ret += "\n";
					}
					ret += pair.getKey();
					ret += " ";
					ret += String.format("%,.2f", pair.getValue());
					j++;
				}
				return ret;
			} else if (col == 13) {
				// Columns without a total show empty text.
				return "";
			} else if (col == 14) {
				return "";
			} else {
				return "";
			}
		}

		// Column 13 is not read from its own cell; it comes from the criterion stored in column
		// 14.
		if (col == 13) {
			C4TCriterion theCriterion = (C4TCriterion) data[row][14];
			return theCriterion.getRelevantDoc();
		}
		return data[row][col];
	}

	@Override
	public String getColumnName(int col) {
		return this.columnNames[col];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// The totals row is computed on each read, so it can never be edited.
		if (row == data.length) {
			//last row
			return false;
		}
		if (col == 4 || col == 5 || col == 7 || col == 14) {
			return true;
		}
		else if (col == 8) {
			// vatAllowed is unboxed here, so it must be set before the table asks whether column 8
			// is editable; the same holds for taxAllowed below.
			if (vatAllowed)
				return true;
			else
				return false;
		}
		else if (col == 9) {
			if (taxAllowed)
				return true;
			else
				return false;
		}
		else if (col == 10) {
			C4TCriterion criterion = (C4TCriterion) data[row][14];
			// Whether column 10 is editable is decided per row by that row's criterion.
			if (criterion.getDomesticDiscountAllowed()) { //this is the criterion value
				return true;
			}
			else {
				return false;
			}
		}

		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (row < data.length) {
			//Do nothing for last row
			if (col == 5 || col == 7 || col == 13 || col == 14) {
				// These columns are stored as given, with no derived values to update.
				data[row][col] = value;
			}
			else if (col == 8) {
				// The object already in the cell is read back and stored again, so whatever the
				// edit changed is carried by that object itself.
				C4TVat crValue = (C4TVat) getValueAt(row, col);
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = crValue.getMeasures();
				// TODO: Validation
				data[row][col] = crValue;
			}
			else if (col == 9) {
				C4TTax crValue = (C4TTax) getValueAt(row, col);
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = crValue.getMeasures();
				// TODO: Validation
				data[row][col] = crValue;
			}
			else if (col == 10) {
				// The flag goes both into the criterion and into the cell, keeping the two in
				// step.
				boolean b = (Boolean) value;
				C4TCriterion criterion = (C4TCriterion) data[row][14];
				criterion.setDomesticDiscount(b);
				data[row][col] = b;
			}
			else if (col == 4) {
				// The new text is rebuilt from the price object already held in the cell, with one
				// line per measure in all three texts.
				C4TPrice crValue = (C4TPrice) getValueAt(row, col);
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = crValue.getMeasures();
				int i = 0;
				StringBuffer presentValueText = new StringBuffer();
				StringBuffer discountedPresentValueText = new StringBuffer();
				StringBuffer total = new StringBuffer();

				for (C4TMeasure measure : measures) {

					if (i != 0) {
						presentValueText.append("\n");
						discountedPresentValueText.append("\n");
						total.append("\n");
					}
					presentValueText.append(measure.getUnit());
					presentValueText.append(" ");
					discountedPresentValueText.append(measure.getUnit());
					discountedPresentValueText.append(" ");
					total.append(measure.getUnit());
					total.append(" ");

					// TODO: Validation
					if (measure.getValue() != null && measure.getValue().getValue() != null) {
						// Present value is value / (1 + discount)^yearPosition; 1000 with discount
						// 0.05 and yearPosition 2 gives 1000 / 1.1025 = 907.03.
						Double presentValueD = measure.getValue().getValue() / Math.pow((1 + discount), yearPosition);
						presentValueText.append(String.format("%,.2f", presentValueD));
						discountedPresentValueText.append(String.format("%,.2f", presentValueD * (1 - (Boolean.TRUE.equals(fdrAllowed) ? furtherDiscountValue : 0))));
						C4TCriterion criterion = (C4TCriterion) data[row][14];
						Double quantity = criterion.getQuantityField();
						// The total is the undiscounted value times the criterion's quantity, for
						// example 12.5 with quantity 4 gives "50.00"; with no quantity the factor
						// is 1.
						Double totalValue = measure.getValue().getValue() * (quantity != null ? quantity.doubleValue() : 1);
						total.append(String.format("%,.2f", totalValue));

					} else {
						measure.setValue("");
						presentValueText.append("");
						presentValueText.append("");
						total.append("");
					}

					i++;
				}
				// The derived columns are replaced as whole strings, so their line order always
				// follows the order of the price's measures.
				data[row][6] = total.toString();
				data[row][11] = presentValueText.toString();
				data[row][12] = discountedPresentValueText.toString();
				data[row][col] = crValue;

				fireTableRowsUpdated(row, row);
				// The totals row is refreshed too, because its sums depend on the price just
				// changed.
				fireTableRowsUpdated(this.data.length, this.data.length);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class getColumnClass(int c) {
		// The column type comes from row 0, which must exist. An empty cell there, such as a row
		// without a relevant document, gives the default Object type.
		Object value = getValueAt(0, c);
		return value != null ? value.getClass() : super.getColumnClass(c);
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public Object[][] getData() {
		return data;
	}

	public void setData(Object[][] data) {
		this.data = data;
	}

	public Vector<Vector<C4TPrice>> getDataValues() {
		return dataValues;
	}

	public void setDataValues(Vector<Vector<C4TPrice>> dataValues) {
		this.dataValues = dataValues;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public Integer getYearPosition() {
		return yearPosition;
	}

	public void setYearPosition(Integer yearPosition) {
		this.yearPosition = yearPosition;
	}

	/**
	 * Rebuilds columns 6, 11 and 12 for every data row from the current discount, yearPosition and
	 * further-discount settings, then tells listeners that all data changed. It is needed after
	 * those settings change, since a single-cell edit only updates its own row.
	 */
	public void recalculateAll() {
		for (int i = 0; i < this.data.length; i++) {
			C4TPrice crValue = (C4TPrice) getValueAt(i, 4);
			List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
			measures = crValue.getMeasures();
			int j = 0;
			StringBuffer presentValueText = new StringBuffer();
			StringBuffer discountedPresentValueText = new StringBuffer();
			StringBuffer total = new StringBuffer();

			for (C4TMeasure measure : measures) {
				Double currentValueDouble = 0.00;
				// A measure with no value counts as 0.00, so its unit still gets a line showing
				// zero.
				if (measure.getValue() != null && !measure.getValue().equals("")) {
					currentValueDouble = measure.getValue().getValue();
				}
				// Same formula as a single edit: 2000 with discount 0.1 and yearPosition 1 gives
				// 1,818.18.
				Double presentValueD = currentValueDouble / Math.pow((1 + discount), yearPosition);
				Double fdrVal = 0.00;
				// As in a single-cell edit, this applies the further discount only when
				// fdrAllowed is true.
				if (getFdrAllowed())
					fdrVal = getFurtherDiscountValue();
				if (j != 0) {
					presentValueText.append("\n");
					discountedPresentValueText.append("\n");
					total.append("\n");
				}
				presentValueText.append(measure.getUnit());
				presentValueText.append(" ");
				discountedPresentValueText.append(measure.getUnit());
				discountedPresentValueText.append(" ");
				total.append(measure.getUnit());
				total.append(" ");
				presentValueText.append(String.format("%,.2f", presentValueD));
				discountedPresentValueText.append(String.format("%,.2f", presentValueD * (1 - fdrVal)));
				C4TCriterion criterion = (C4TCriterion) data[i][14];
				Double quantity = criterion.getQuantityField();
				Double totalValue = currentValueDouble * (quantity != null ? quantity.doubleValue() : 1);
				total.append(String.format("%,.2f", totalValue));
				j++;
			}
			data[i][6] = total.toString();
			data[i][11] = presentValueText.toString();
			data[i][12] = discountedPresentValueText.toString();
		}
		// A full data-changed event also redraws the totals row, whose sums are recomputed on the
		// next read.
		fireTableDataChanged();
	}

	public Boolean getFdrAllowed() {
		return fdrAllowed;
	}

	public void setFdrAllowed(Boolean fdrAllowed) {
		this.fdrAllowed = fdrAllowed;
	}

	public Double getFurtherDiscountValue() {
		return furtherDiscountValue;
	}

	public void setFurtherDiscountValue(Double furtherDiscountValue) {
		this.furtherDiscountValue = furtherDiscountValue;
	}

	public Boolean getVatAllowed() {
		return vatAllowed;
	}

	public void setVatAllowed(Boolean vatAllowed) {
		this.vatAllowed = vatAllowed;
	}

	public Boolean getTaxAllowed() {
		return taxAllowed;
	}

	public void setTaxAllowed(Boolean taxAllowed) {
		this.taxAllowed = taxAllowed;
	}

}
