/*
 * Builds a Swing table over a financial envelope's criteria. The constructor collects the
 * envelope's criterion nodes, then sets up columns 0 to 14 by model index, each with its own
 * width, renderer and editor, and installs a styled header. Painting stripes the rows and draws
 * the last row in the total font. isRowValid checks a row against the criterion collected at the
 * same position. The editors and tree-aware renderers all share the tree, node and
 * further-discount field passed to the constructor.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem.TextAreaCellRenderer;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FOJTableUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A {@link JTable} representation of a {@link C4TEnvelope} element contained
 * in the C4T XML file
 *
 *
 */
public class FOJTable extends JTable {

    /** Generated Serial Version */
    private static final long serialVersionUID = -9108206364136228389L;

    /**
     * Constructs a {@link JTable} Component, for the {@link C4TEnvelope} element
     * that is provided
     *
     * @param financial
     *          The {@link C4TEnvelope} object that will construct the
     *          {@link FOJTable} object
     * @param txtFurtherDiscount
     *          The 'Further Discount' field that will be used in the
     *          {@link DoubleEditor} element
     */
    public FOJTable(TableModel dm, JTree tree, C4TTreeNode node, C4TEnvelope financial, JTextField txtFurtherDiscount) {
        super();

        // do not auto resize columns
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Turned off before setModel so that setting the model creates no default columns. Every
        // column is instead added by hand in the loop below, one per model column index.
        setAutoCreateColumnsFromModel(false);
        setModel(dm);

        // Only criterion nodes are kept, in envelope order, so isRowValid can map a row index
        // straight to a criterion. The list is a field initializer, so it already exists here even
        // though it is declared below the constructor.
        for (C4TSectionComponent comp : financial.getNodes()) {
            switch (comp.getJType()) {
                case C4TCriterion:

                    C4TCriterion criterion = (C4TCriterion) comp;
                    criterions.add(criterion);

                    break;
                default:
                    // do nothing for all other cases
                    break;
            }
        }

        setShowGrid(true);
        setGridColor(PanelUtils.tableBorderColor);

        // Each model column gets one TableColumn tied to its index k. Indices 0 to 14 get a
        // specific setup; any other index keeps a null renderer and editor, so the table's
        // class-based defaults apply.
        for (int k = 0; k < this.getModel().getColumnCount(); k++) {

            TableCellRenderer renderer = null;

            // These are the defaults unless the index below overrides them: 50 pixels preferred
            // and 150 maximum. For example, column 10 only lowers the maximum to 100, and column
            // 13 keeps both defaults.
            int colunWidth = 50;
            int maxWidth = 150;

            TableCellEditor editor = null;

            // Column 0 is the only one allowed to grow wide, starting at 200 and capped at 1000.
            if (k == 0) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 200;
                maxWidth = 1000;
            }
            if (k == 1) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            if (k == 2) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            if (k == 3) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            // Columns 4, 8 and 9 share the same setup: a numeric editor and an editable-background
            // renderer. Each column gets its own instances, built from the same discount field,
            // tree and node.
            if (k == 4) {
                editor = new DoubleEditor(txtFurtherDiscount, tree, node);
                renderer = new TextAreaCellRenderer(PanelUtils.editableCellBackground, tree, node);
                colunWidth = 100;
            }
            if (k == 5) {
                editor = new DateCellEditor();
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 135;
            }
            if (k == 6) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            if (k == 7) {
                editor = new CountryCellEditor();
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 120;
            }
            if (k == 8) {
                editor = new DoubleEditor(txtFurtherDiscount, tree, node);
                renderer = new TextAreaCellRenderer(PanelUtils.editableCellBackground, tree, node);
                colunWidth = 100;
            }
            if (k == 9) {
                editor = new DoubleEditor(txtFurtherDiscount, tree, node);
                renderer = new TextAreaCellRenderer(PanelUtils.editableCellBackground, tree, node);
                colunWidth = 100;
            }
            if (k == 10) {
                renderer = new CheckboxTableCellRenderer();
                maxWidth = 100;
            }
            if (k == 11) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            if (k == 12) {
                renderer = new TextAreaCellRenderer(PanelUtils.noneditableCellBackground);
                colunWidth = 100;
            }
            if (k == 13) {
                renderer = new DefaultTableCellRenderer();
            }
            if (k == 14) {
                renderer = new FOTableFileCellRenderer();
                editor = new FileCellEditor(tree, node);
                colunWidth = 180;
                maxWidth = 200;
            }

            // Preferred width, renderer and editor go in through the constructor. The maximum is
            // set afterwards because the constructor takes none.
            TableColumn column = new TableColumn(k, colunWidth, renderer, editor);
            column.setMaxWidth(maxWidth);
            // addColumn fills in a missing header value from the model's column name, and that
            // name is the text the header renderer below shows.
            addColumn(column);

        }

        this.getTableHeader().setReorderingAllowed(false);

        // Header cells are drawn by one shared label. A 5-pixel empty border pads the text inside
        // a zero-thickness line border. Colours and font are applied once, and only the text
        // changes per cell.
        class MyTableHeaderRenderer extends JLabel implements TableCellRenderer {



            MyTableHeaderRenderer() {

                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(PanelUtils.tableBorderColor, 0),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
                setBackground(PanelUtils.tableHeadingBackgroundColor);
                setOpaque(true);
                setForeground(PanelUtils.tableHeadingLabelFontColor);
                setFont(PanelUtils.tableHeadingLabelFont);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
                setText(value.toString());
                return this;
            }
        }

        MyTableHeaderRenderer headerRenderer = new MyTableHeaderRenderer();
        this.getTableHeader().setDefaultRenderer(headerRenderer);

        // Called last, once all columns exist, to adjust the table's action map.
        FOJTableUtil.updateActionMap(this.getActionMap());

    }

    /**
     * Runs for every painted cell after the renderer has configured its component, so the stripe
     * background, body font and colour set here are applied last. Even rows use the first colour
     * and odd rows the second; for example, row 0 gets colour 1 and row 3 gets colour 2.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer tcr, int row, int column) {
        Component c = super.prepareRenderer(tcr, row, column);

        Color bg = row % 2 == 0 ? PanelUtils.tableBodyBackgroundColor1 : PanelUtils.tableBodyBackgroundColor2;
        c.setBackground(bg);
        c.setFont(PanelUtils.tableBodyFont);
        c.setForeground(PanelUtils.tableBodyFontColor);

        // With 6 rows, row 5 takes the total font and colour while keeping its odd-row stripe
        // background.
        if (row == getRowCount() - 1) {
            // last row is the 'total' row
            c.setFont(PanelUtils.tableBodyTotalFont);
            c.setForeground(PanelUtils.tableBodyTotalFontColor);
        }
        return c;
    }

    /**
     * Holds the envelope's criteria in node order. Row i is checked against element i, so a row
     * passed to isRowValid must be below this list's size.
     */
    private final ArrayList<C4TCriterion> criterions = new ArrayList<>();

    /**
     * Checks the measures of all prices of the criterion in a row and decides
     * the current status of that row/criterion.
     * @param row
     *          The index of the row/criterion
     * @return True if the criterion can be marked as completed
     */
    public Boolean isRowValid(int row) {
        C4TCriterion criterion = criterions.get(row);
        // A criterion whose mandatory flag is not 1 is always valid. A mandatory one needs at
        // least one measure, across all its prices, whose value is not null, empty, "0" or "0.0".
        if (criterion.getMandatory().intValue() == 1) {
            boolean isCompletedCriterion = false;
            for (C4TPrice price : criterion.getPrices()) {
                List<C4TMeasure> measures = price.getMeasures();
                for (C4TMeasure measure : measures) {
                    // Values are compared as strings, so zero is recognised only in those two
                    // spellings. For example, measures "0" and "12.5" make the criterion complete.
                    if (measure.getValue() != null &&
                            !measure.getValue().equals("") &&
                            !measure.getValue().equals("0") &&
                            !measure.getValue().equals("0.0")) {
                        isCompletedCriterion = true;
                        // The break leaves only the measure loop. The remaining prices are still
                        // visited, but nothing can reset the flag to false.
                        break;
                    }
                }
            }
            if (!isCompletedCriterion) {
                return false;
            }
        }
        return true;

    }

    /**
     * Returns true while the table's preferred width is narrower than its parent, so the table
     * stretches to fill it; for example, 900 against 1200 gives true. Once wider, it keeps its own
     * width and can scroll horizontally. The table must have a parent when this is called.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getPreferredSize().width < getParent().getWidth();
    }

}
