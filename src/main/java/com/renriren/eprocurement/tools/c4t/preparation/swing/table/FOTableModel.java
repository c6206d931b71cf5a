/*
 * Holds the financial offer rows and derives the present-value columns and a totals row from them.
 * Each data row keeps a C4TPrice in column 1, formatted strings in columns 2 and 3, and a
 * C4TCriterion in column 5 whose relevant document supplies column 4. Present value is price
 * divided by (1 + discount) raised to yearPosition, and column 3 further multiplies it by (1 -
 * further discount) when that discount is allowed. setValueAt recomputes one row and
 * recalculateAll every row; columnNames, data, discount, yearPosition, fdrAllowed and
 * furtherDiscountValue must all be set before either runs.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.table;

import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDouble;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FOTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -16613861665240535L;

	private String[] columnNames;

	/**
	 * Row-major cell values; the totals row is not stored here but computed at index data.length.
	 */
	private Object[][] data;

	private Vector<Vector<C4TPrice>> dataValues;

	/**
	 * Rate used as a fraction: 0.05 means 5 percent per year.
	 */
	private Double discount;

	private Integer yearPosition;

	private Boolean fdrAllowed;

	/**
	 * Fraction removed from the present value when fdrAllowed is true, for example 0.1 for 10
	 * percent.
	 */
	private Double furtherDiscountValue;

	public FOTableModel() {
		super();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		// +1 because of the last row with totals
		return data.length + 1;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		// if totals row
		if (row == data.length) {
			// Totals row: column 0 is a label, column 1 a new C4TPrice with the sum, columns 2 and
			// 3 formatted sums, columns 4 and 5 empty.
			if (col == 0) {
				return C4TApplicationResources.getLabel("label.totals");
			} else if (col == 1) {
				// price summ
				double summ = 0d;
				for (int i = 0; i < data.length; i++) {
					final C4TPrice price = (C4TPrice) data[i][1];
					if (price.getValue() != null && price.getValue().getValue() != null) {
						summ += price.getValue().getValue();
					}
				}
				final C4TPrice returnPrice = new C4TPrice();
				final C4TPositiveDouble summPositiveDouble = new C4TPositiveDouble();
				summPositiveDouble.setValue(summ);
				returnPrice.setValue(summPositiveDouble);
				return returnPrice;
			} else if (col == 2) {
				// summ present value
				double summValue = 0d;
				// Example with discount 0.05 and yearPosition 2: a price of 1000 adds 1000 /
				// 1.1025 = 907.03 to the total.
				for (int i = 0; i < data.length; i++) {
					final C4TPrice price = (C4TPrice) data[i][1];
					if (price.getValue() != null && price.getValue().getValue() != null) {
						summValue += price.getValue().getValue() / Math.pow((1 + discount), yearPosition);
					}
				}
				return String.format("%,.2f", summValue);
			} else if (col == 3) {
				// summ fdr present value
				double summFdrValue = 0d;
				// With further discount 0.1 the 907.03 above becomes 907.03 * 0.9 = 816.33; when
				// not allowed the rate is 0 and column 3 equals column 2.
				final double fdrRate = getFdrAllowed() ? furtherDiscountValue : 0d;
				for (int i = 0; i < data.length; i++) {
					final C4TPrice price = (C4TPrice) data[i][1];
					if (price.getValue() == null || price.getValue().getValue() == null) {
						continue;
					}
					final double presentValue = price.getValue().getValue() / Math.pow((1 + discount), yearPosition);
					summFdrValue += presentValue * (1 - fdrRate);
				}
				return String.format("%,.2f", summFdrValue);
			} else if (col == 4) {
				// no total for the document name cell
				return "";
			} else if (col == 5) {
				// no total for the file cell
				return "";
			}
			return "";
		}
		// The document name is not stored in column 4 but read each time from the criterion in
		// column 5.
		if (col == 4) {
			final C4TCriterion theCriterion = (C4TCriterion) data[row][5];
			return theCriterion.getRelevantDoc();
		} else {
			return data[row][col];
		}
	}

	// returning the column names
	@Override
	public String getColumnName(final int col) {
		return columnNames[col];
	}

	// returning true for the columns 1 and 5 outside the totals row
	@Override
	public boolean isCellEditable(final int row, final int col) {
		if (row == data.length) {
			return false;
		}
		if (col != 1 && col != 5) {
			return false;
		}
		return true;

	}

	// saving the entered data into the editable cells
	@Override
	public void setValueAt(final Object value, final int row, final int col) {
		// Writes to the totals row are ignored; columns 4 and 5 store the value as given.
		if (row < data.length) {
			if (col == 4 || col == 5) {
				data[row][col] = value;
			} else {
				// The existing C4TPrice from the row is changed in place from the value's text, so
				// any other holder of that object sees the new value.
				final C4TPrice crValue = (C4TPrice) getValueAt(row, col);
				if (value != null) {
					crValue.setValue(value.toString());
					data[row][col] = crValue;

					// Only an edit of column 1 with a parsed number recomputes columns 2 and 3,
					// using the same formula as the totals row.
					if (col == 1 && crValue.getValue() != null && crValue.getValue().getValue() != null) {
						final Double presentValueD = crValue.getValue().getValue() / Math.pow((1 + discount),
								yearPosition);
						data[row][2] = String.format("%,.2f", presentValueD);

						final double fdrRate = getFdrAllowed() ? furtherDiscountValue.doubleValue() : 0d;
						data[row][3] = String.format("%,.2f", presentValueD * (1 - fdrRate));
					}
				} else {
					// A null value clears the price and both derived columns.
					crValue.setValue("");
					data[row][2] = "";
					data[row][3] = "";
				}
				// The totals row is notified as well, because its sums depend on every row's
				// column 1.
				if (col == 1) {
					fireTableRowsUpdated(row, row);
					// The totals row is at index data.length. All its cells are notified here.
					fireTableRowsUpdated(data.length, data.length);
				}
			}
		}
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(final String[] columnNames) {
		this.columnNames = columnNames;
	}

	public Object[][] getData() {
		return data;
	}

	public void setData(final Object[][] data) {
		this.data = data;
	}

	public Vector<Vector<C4TPrice>> getDataValues() {
		return dataValues;
	}

	public void setDataValues(final Vector<Vector<C4TPrice>> dataValues) {
		this.dataValues = dataValues;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(final Double discount) {
		this.discount = discount;
	}

	public Integer getYearPosition() {
		return yearPosition;
	}

	public void setYearPosition(final Integer yearPosition) {
		this.yearPosition = yearPosition;
	}

	/**
	 * Recomputes columns 2 and 3 for every row from the current discount, year position and
	 * further discount, blanking them for rows without a price, then tells the table that all data
	 * changed.
	 */
	public void recalculateAll() {
		for (int i = 0; i < data.length; i++) {
			final C4TPrice crValue = (C4TPrice) getValueAt(i, 1);
			if (crValue.getValue() == null || crValue.getValue().getValue() == null) {
				data[i][2] = "";
				data[i][3] = "";
				continue;
			}
			final Double currentValueDouble = crValue.getValue().getValue();
			final Double presentValueD = currentValueDouble / Math.pow((1 + discount), yearPosition);
			data[i][2] = String.format("%,.2f", presentValueD);
			Double fdrVal = 0d;
			if (getFdrAllowed()) {
				fdrVal = getFurtherDiscountValue();
			}
			data[i][3] = String.format("%,.2f", presentValueD * (1 - fdrVal));
		}
		fireTableDataChanged();
	}

	public Boolean getFdrAllowed() {
		return fdrAllowed;
	}

	public void setFdrAllowed(final Boolean fdrAllowed) {
		this.fdrAllowed = fdrAllowed;
	}

	public Double getFurtherDiscountValue() {
		return furtherDiscountValue;
	}

	public void setFurtherDiscountValue(final Double furtherDiscountValue) {
		this.furtherDiscountValue = furtherDiscountValue;
	}

}
