package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.math.BigInteger;

/**
 * One row of the multi-item table: a snapshot of a {@link C4TCriterion} taken when the row is
 * built. Edits of unit price, total and comment change only this row; MultiItemReportData writes
 * them back to the criterion itself.
 * <p>
 * Quantity, unit price and total are never null (a missing value reads as 0.0), because the table
 * model computes with them; total = quantity × unit price.
 */
public class MultiItemData {

	private final BigInteger id;

	private final String code;

	private final String description;

	private final Double quantity;

	private final String unit;

	private Double unitPrice;

	private Double total;

	private String comment;

	private final Integer mandatory;

	/**
	 * Takes the row values from the criterion. The quantity comes from the
	 * {@code <quantity>} element and falls back to the {@code quantity} attribute; the unit comes
	 * from the {@code <unit-measure>} element and falls back to the {@code unit} attribute.
	 *
	 * @param criterion
	 *          the criterion of the row
	 */
	public MultiItemData(C4TCriterion criterion) {
		this.id = criterion.getId();
		this.code = criterion.getCode();
		this.description = criterion.getDescription();
		this.quantity = valueOrZero(criterion.getQuantityField() != null ? criterion.getQuantityField() : criterion.getQuantity());
		this.unit = notEmpty(criterion.getUnitMeasure()) ? criterion.getUnitMeasure() : criterion.getUnit();
		this.unitPrice = valueOrZero(criterion.getUnit_price());
		this.total = this.quantity * this.unitPrice;
		this.comment = criterion.getComment();
		// A criterion without the attribute counts as not mandatory, so "== 1" can unbox it.
		this.mandatory = criterion.getMandatory() != null ? criterion.getMandatory() : Integer.valueOf(0);
	}

	private static Double valueOrZero(Double value) {
		return value != null ? value : Double.valueOf(0.0);
	}

	private static boolean notEmpty(String value) {
		return value != null && value.trim().length() != 0;
	}

	public BigInteger getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Double getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * @return quantity × unit price as computed at construction, or the value last set
	 */
	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return 1 for a mandatory item, 0 otherwise (also when the criterion has no value)
	 */
	public Integer getMandatory() {
		return mandatory;
	}
}
