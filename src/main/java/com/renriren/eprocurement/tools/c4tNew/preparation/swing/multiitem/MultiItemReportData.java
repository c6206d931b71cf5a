/*
 * Serves as the table model for the items of one envelope. The constructor casts every node into
 * root_vector as a C4TCriterion. It also wraps each node whose type is C4TCriterion in a
 * MultiItemData row in m_vector, in the same node order, so row n of one matches row n of the
 * other when every node has that type. Cells are read mostly from the rows, while edits to unit
 * price and comment are written to both lists, and the totals read the criteria directly. The
 * discount rate is kept as a fraction (percent / 100) and is applied only when discount is
 * allowed.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiItemReportData extends AbstractTableModel {

    private static final long serialVersionUID = -4067232391046962639L;
    protected static final Logger log = LoggerFactory.getLogger(MultiItemReportData.class);
    /**
     * Eleven static columns shared by every instance; getValueAt, isCellEditable and setValueAt
     * refer to them by index. The labels are read once when the class loads, and getColumns reads
     * them again.
     */
    public static final MultiItemColumnData[] m_columns = {
            new MultiItemColumnData(C4TApplicationResources.getLabel("label.fo.id"),
                    100, SwingConstants.CENTER), new MultiItemColumnData(
            C4TApplicationResources.getLabel("label.fo.code"), 40,
            SwingConstants.CENTER),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.description"), 130, SwingConstants.LEFT),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.quantity"), 55, SwingConstants.CENTER),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.meas.unit"), 65, SwingConstants.CENTER),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.unit.price"), 60, SwingConstants.CENTER), new MultiItemColumnData(
            C4TApplicationResources.getLabel("label.fo.total"), 50,
            SwingConstants.CENTER),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.value.discounted"), 50, SwingConstants.CENTER),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.fo.comment"), 300, SwingConstants.LEFT),
            new MultiItemColumnData(C4TApplicationResources
                    .getLabel("label.relevant.document"), 50, SwingConstants.LEFT),
            new MultiItemColumnData("", 150, SwingConstants.LEFT),};

    private Vector<MultiItemData> m_vector = new Vector<MultiItemData>();
    private Vector<C4TCriterion> root_vector;
    private Boolean fdrAllowed;
    /**
     * Kept as a fraction, not a percent: a 15 percent discount is stored as 0.15.
     */
    private Double furtherDiscountValue;

    /**
     * Each call reads all eleven labels again from the resources and returns the same shared
     * array, so every model that uses it sees the new titles.
     */
    public static final MultiItemColumnData[] getColumns() {

        m_columns[0].setLabel(C4TApplicationResources.getLabel("label.fo.id"));
        m_columns[1].setLabel(C4TApplicationResources.getLabel("label.fo.code"));
        m_columns[2].setLabel(C4TApplicationResources
                .getLabel("label.fo.description"));
        m_columns[3].setLabel(C4TApplicationResources
                .getLabel("label.fo.quantity"));
        m_columns[4].setLabel(C4TApplicationResources
                .getLabel("label.fo.meas.unit"));
        m_columns[5].setLabel(C4TApplicationResources
                .getLabel("label.fo.unit.price"));
        m_columns[6].setLabel(C4TApplicationResources.getLabel("label.fo.total"));
        m_columns[7].setLabel(C4TApplicationResources
                .getLabel("label.fo.value.discounted"));
        m_columns[8].setLabel(C4TApplicationResources
                .getLabel("label.fo.comment"));
        m_columns[9].setLabel(C4TApplicationResources
                .getLabel("label.relevant.document"));
        m_columns[10].setLabel("");

        return m_columns;
    }

    public Object getValueAt(int nRow, int nCol) {

        // A row index out of range yields an empty string instead of an exception.
        if (nRow < 0 || nRow >= getRowCount()) {
            return "";
        }

        MultiItemData row = m_vector.elementAt(nRow);
        // Column 9 and column 10 read this criterion, found by the same index as the display row.
        C4TCriterion criterion = root_vector.elementAt(nRow);

        switch (nCol) {
            case 0:
                return row.getId();

            case 1:
                return row.getCode();

            case 2:
                return row.getDescription();

            case 3:
                return row.getQuantity();

            case 4:
                return row.getUnit();

            case 5:
                if (row.getUnitPrice() != null) {
                    return row.getUnitPrice();
                } else {
                    return null;
                }
            case 6:
                return row.getTotal();

            case 7:
                // Computed on each read from the current rate, so a rate change shows after the
                // table repaints.
                return calculateFDR(row);

            case 8:
                return row.getComment();

            case 9:
                return criterion.getRelevantDoc();

            case 10:
                // Column 10 returns the whole criterion object rather than one of its fields.
                return criterion;

        }
        // A column index outside 0 to 10 yields an empty string.
        return "";
    }

    public MultiItemReportData(C4TEnvelope source) {
        setRootVector(source.getNodes());
        setDefaultData(source);

        // A null flag on the envelope counts as discount not allowed.
        if (source.getFdrAllowed() != null) {
            fdrAllowed = source.getFdrAllowed();
        } else {
            fdrAllowed = false;
        }

        if (fdrAllowed) {
            if (source.getFurtherDiscountValue() != null) {
                // The envelope holds a percent, so a stored 15 becomes 0.15 here.
                furtherDiscountValue = source.getFurtherDiscountValue().getValue() / 100;
            } else {
                furtherDiscountValue = 0.0;
                // When discount is allowed but no value exists, an empty value object is placed on
                // the envelope; MultiItemReport later calls setValue on it.
                source.setFurtherDiscountValue(new C4TPositiveDouble());
            }
        } else {
            furtherDiscountValue = 0.0;
        }

    }

    /**
     * With a total of 200 and a rate of 0.15, the result is 200 - 30 = 170; when discount is not
     * allowed, the total is returned unchanged.
     */
    private Double calculateFDR(MultiItemData row) {
        if (fdrAllowed) {
            return row.getTotal() - (row.getTotal() * furtherDiscountValue);
        } else {
            return row.getTotal();
        }
    }

    private void setRootVector(List<C4TSectionComponent> nodes) {
        root_vector = new Vector<C4TCriterion>();
        for (C4TSectionComponent component : nodes) {
            // Every node is cast, so a node that is not a C4TCriterion throws ClassCastException
            // while the model is built.
            C4TCriterion criterion = (C4TCriterion) component;
            root_vector.add(criterion);
        }
    }

    private void setDefaultData(C4TEnvelope source) {
        m_vector = new Vector<MultiItemData>();
        for (C4TSectionComponent comp : source.getNodes()) {

            // Only nodes whose type is C4TCriterion become display rows; other types are skipped.
            switch (comp.getJType()) {
                case C4TCriterion:
                    C4TCriterion criterion = (C4TCriterion) comp;
                    m_vector.add(new MultiItemData(criterion));
                    break;
                default:
                    break;
            }
        }
    }

    public int getRowCount() {
        return (m_vector == null) ? 0 : m_vector.size();
    }

    public int getColumnCount() {
        return m_columns.length;
    }

    public String getColumnName(int nCol) {
        return m_columns[nCol].m_tolatLbl;
    }

    public boolean isCellEditable(int nRow, int nCol) {

        // Unit price (5), comment (8) and column 10 are editable, but setValueAt stores only
        // columns 5 and 8.
        if (nCol == 5 || nCol == 8 || nCol == 10) {
            return true;
        } else {
            return false;
        }
    }

    public void setValueAt(Object value, int nRow, int nCol) {
        // Null values and out-of-range rows are ignored, so a cell cannot be cleared through this
        // method.
        if (nRow < 0 || nRow >= getRowCount() || value == null) {
            return;
        }

        MultiItemData row = m_vector.elementAt(nRow);
        String svalue = value.toString();

        if (nCol == 5) {

            // Text that does not parse as a number throws NumberFormatException. A unit price of
            // 2.5 with a quantity of 4 sets the row total to 10.
            Double longValue = new Double(svalue);
            row.setUnitPrice(longValue);
            row.setTotal(longValue * row.getQuantity());
            fireTableRowsUpdated(nRow, nRow);

            updateInRootVector(nRow, longValue);

        }
        // Comment edits update the row and the criterion but fire no table event.
        if (nCol == 8) {

            row.setComment(svalue);

            updateCommentInRootVector(nRow, svalue);
        }
    }

    private void updateInRootVector(int nRow, Double unit_price) {
        root_vector.get(nRow).setUnit_price(unit_price);
    }

    private void updateCommentInRootVector(int nRow, String comment) {
        root_vector.get(nRow).setComment(comment);
    }

    public void updateFDR(Double valueFDR) {
        this.furtherDiscountValue = valueFDR;
    }

    /**
     * The sum is taken over the criteria, not the display rows: quantities 2 and 3 at prices 10
     * and 5 give 2 * 10 + 3 * 5 = 35.
     */
    public Double getTotal() {
        Double total = 0.0;

        for (C4TCriterion row : root_vector) {
            total = total + (row.getQuantity() * row.getUnit_price());
        }

        return total;
    }

    public Double getTotalDiscounted() {
        Double totalDiscounted = 0.0;

        // Each criterion is wrapped in a new MultiItemData so that calculateFDR can apply the same
        // discount rule as the table cells.
        for (C4TCriterion row : root_vector) {
            totalDiscounted = totalDiscounted
                    + calculateFDR(new MultiItemData(row));

        }

        return totalDiscounted;
    }

    /**
     * This is the discount amount: a total of 35 at a rate of 0.1 gives 35 - 31.5 = 3.5.
     */
    public Double getTotalDiscount() {
        return getTotal() - getTotalDiscounted();
    }

    public Boolean getFdrAllowed() {
        return fdrAllowed;
    }

    public void setFdrAllowed(Boolean fdrAllowed) {
        this.fdrAllowed = fdrAllowed;
    }

    /**
     * Returns the fraction, not the percent: 0.15 for 15 percent.
     */
    public Double getFurtherDiscountValue() {
        return furtherDiscountValue;
    }

    /**
     * Divides by 100, while updateFDR stores its argument as given: passing 15 here and passing
     * 0.15 to updateFDR both leave 0.15.
     */
    public void setFurtherDiscountValue(Double furtherDiscountValue) {
        this.furtherDiscountValue = furtherDiscountValue / 100;
    }

    /**
     * A row whose mandatory flag is 1 is valid only with a unit price greater than 0; every other
     * row is valid whatever its price.
     */
    public Boolean isRowValid(int row) {
        if (m_vector.get(row).getMandatory() == 1) {
            if (m_vector.get(row).getUnitPrice() != null && m_vector.get(row).getUnitPrice() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
