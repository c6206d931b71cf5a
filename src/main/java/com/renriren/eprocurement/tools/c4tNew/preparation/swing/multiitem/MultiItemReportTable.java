/*
 * Shows the rows of a C4TEnvelope, through MultiItemReportData, in a single-selection table whose
 * columns are built by hand, each with its own renderer and, for some columns, an editor.
 * prepareRenderer then recolours every cell by column and flags the cells of rows that the model
 * reports as invalid. Each finished edit rebuilds an optional summary panel from the model's
 * totals, so the panel shows the last committed value. setFurtherDiscountValue pushes a new
 * discount into the model and repaints the table, but it leaves the panel to the next
 * fillTotalPanel call.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FOTableFileCellRenderer;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.FileCellEditor;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.table.IntegerEditor;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MultiItemReportTable extends JTable {

  private static final long serialVersionUID = 3848519133355262330L;
  JTree xmlTree;
  C4TTreeNode node;
  NumberFormat m_moneyFormat;
  /**
   * Panel rebuilt by fillTotalPanel; when it is null the table shows no totals and fillTotalPanel
   * does nothing.
   */
  JPanel totalPanel;


  public MultiItemReportTable(final C4TEnvelope envelope,
                              final JTree tree, final C4TTreeNode node, final NumberFormat moneyFormat, final JPanel panel, final JTextField txtFurtherDiscount) {
    totalPanel = panel;
    xmlTree = tree;
    this.node = node;
    m_moneyFormat = moneyFormat;
    // Auto-creation is switched off before the model is set, so setModel adds no default columns
    // and the loop below is the only source of columns; with it on, every column would appear
    // twice.
    setAutoCreateColumnsFromModel(false);
    setModel(new MultiItemReportData(envelope));

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Column 5 gets an IntegerEditor tied to txtFurtherDiscount, 8 a text-area editor and 10 a
    // file editor; 6 and 7 get no editor and show two decimals with grouping, e.g. 1234.5 as
    // 1,234.50 in an English locale; every other column gets a plain non-editable renderer.
    for (int k = 0; k < getModel().getColumnCount(); k++) {
      TableCellRenderer renderer = null;
      TableCellEditor editor = null;

      if (k == 5) {
        renderer = new FormattedCellRenderer(tree, node, "%,.2f", PanelUtils.editableCellBackground,
          javax.swing.SwingConstants.RIGHT);

        editor = new IntegerEditor(txtFurtherDiscount, tree, node);
      }

      if (k == 6) {
        renderer = new ColoredTableCellRenderer(PanelUtils.totalCellBackground, "%,.2f", SwingConstants.RIGHT);
      }

      if (k == 7) {
        renderer = new ColoredTableCellRenderer(PanelUtils.totalCellBackground, "%,.2f", SwingConstants.RIGHT);
      }
      if (k == 8) {
        renderer = new TextAreaCellRenderer(PanelUtils.editableCellBackground);
        editor = new TextAreaCellEditor();
      }

      if (k == 10) {
        renderer = new FOTableFileCellRenderer();
        editor = new FileCellEditor(tree, node);
      }

      if (k != 5 && k != 6 && k != 7 && k != 8 && k != 10) {
        renderer = new ColoredTableCellRenderer(PanelUtils.noneditableCellBackground);
      }

      // The model index k and the width from MultiItemReportData.getColumns() must line up, so
      // that array needs at least as many entries as the model has columns.
      TableColumn column = new TableColumn(k, MultiItemReportData.getColumns()[k].m_width, renderer, editor);
      addColumn(column);
    }

    JTableHeader header = getTableHeader();
    header.setReorderingAllowed(false);
    header.setUpdateTableInRealTime(false);
    // Fills the totals once so the panel is populated before the first edit.
    fillTotalPanel();
  }

  /**
   * Colours set here override those of the renderers on every paint, so a colour change must be
   * made here as well as in the constructor's renderers; for an invalid row every column except 5,
   * 8 and 10 switches to the mandatory colours, e.g. column 6 gets mandatoryCellBackground instead
   * of the total colour.
   */
  @Override
  public Component prepareRenderer(TableCellRenderer tcr, int row, int column) {
    Component c = super.prepareRenderer(tcr, row, column);

    // Foreground is reset first because renderer components are reused between cells, and the
    // mandatory branch below may have painted one in another colour.
    c.setForeground(Color.BLACK);

    if (column == 5) {
      c.setBackground(PanelUtils.editableCellBackground);
    }

    if (column == 6) {
      c.setBackground(PanelUtils.totalCellBackground);
      c.setFont(PanelUtils.cellFont);
    }
    if (column == 7) {
      c.setBackground(PanelUtils.totalCellBackground);
      c.setFont(PanelUtils.cellFont);
    }
    if (column == 8) {
      c.setBackground(PanelUtils.editableCellBackground);
    }

    if (column == 10) {
      c.setBackground(UIManager.getColor("Button.background"));
    }

    if (column != 5 && column != 6 && column != 7 && column != 8 && column != 10) {
      c.setBackground(PanelUtils.noneditableCellBackground);
    }

    if (!isRowValid(row) && column != 5 && column != 8 && column != 10) {
      c.setBackground(PanelUtils.mandatoryCellBackground);
      c.setForeground(PanelUtils.mandatoryCellForeground);
    }


    return c;
  }

  /**
   * Runs after the base class has stored the edited value in the model, so the totals that
   * fillTotalPanel reads already include it.
   */
  @Override
  public void editingStopped(final ChangeEvent e) {
    super.editingStopped(e);
    fillTotalPanel();
  }

  public Boolean getFdrAllowed() {
    return ((MultiItemReportData) getModel()).getFdrAllowed();
  }

  /**
   * Repaints the table only; the totals panel keeps its old figures until fillTotalPanel runs
   * again.
   */
  public void setFurtherDiscountValue(final Double furtherDiscountValue) {
    ((MultiItemReportData) getModel()).setFurtherDiscountValue(furtherDiscountValue);
    updateUI();
  }

  protected Double getTotal() {
    return ((MultiItemReportData) getModel()).getTotal();
  }

  protected Double getTotalDiscounted() {
    return ((MultiItemReportData) getModel()).getTotalDiscounted();
  }


  protected Double getTotalDiscount() {
    return ((MultiItemReportData) getModel()).getTotalDiscount();
  }


  /**
   * Clears and rebuilds the panel on each call, so repeated calls never stack labels; the discount
   * and discounted-total lines are added only when the model allows a further discount.
   */
  public void fillTotalPanel() {
    if (totalPanel != null) {
      totalPanel.removeAll();
      totalPanel.add(Box.createVerticalStrut(40));

      // Total label
      JPanel panelTotal = new JPanel();
      BoxLayout boxLayoutTotal = new BoxLayout(panelTotal, BoxLayout.X_AXIS);
      panelTotal.setLayout(boxLayoutTotal);
      JLabel labelTotal = new JLabel(
        C4TApplicationResources.getLabel("label.fo.total") + " = " + (String.format("%,.2f", getTotal())));
      labelTotal.setFont(PanelUtils.fontSansSerifBig);
      panelTotal.add(labelTotal);
      panelTotal.add(Box.createHorizontalGlue());
      totalPanel.add(panelTotal);

      if (getFdrAllowed()) {

        // Total discount label
        JPanel panelDiscount = new JPanel();
        BoxLayout boxLayoutDiscount = new BoxLayout(panelDiscount, BoxLayout.X_AXIS);
        panelDiscount.setLayout(boxLayoutDiscount);
        JLabel labelDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.total.discount") + " = "
          + (String.format("%,.2f", getTotalDiscount())));
        labelDiscount.setFont(PanelUtils.fontSansSerifBig);
        panelDiscount.add(labelDiscount);
        panelDiscount.add(Box.createHorizontalGlue());
        totalPanel.add(panelDiscount);

        // Total discounted label
        JPanel panelDiscounted = new JPanel();
        BoxLayout boxLayoutDiscounted = new BoxLayout(panelDiscounted, BoxLayout.X_AXIS);
        panelDiscounted.setLayout(boxLayoutDiscounted);
        JLabel labelDiscounted = new JLabel(C4TApplicationResources.getLabel("label.fo.total.discounted") + " = "
          + (String.format("%,.2f", getTotalDiscounted())));
        labelDiscounted.setFont(PanelUtils.fontSansSerifBig);
        panelDiscounted.add(labelDiscounted);
        panelDiscounted.add(Box.createHorizontalGlue());
        totalPanel.add(panelDiscounted);
      }

      totalPanel.add(Box.createHorizontalGlue());
      // updateUI makes the panel lay out and repaint the replaced children.
      totalPanel.updateUI();
    }
  }

  private Boolean isRowValid(final int row) {
    return ((MultiItemReportData) getModel()).isRowValid(row);
  }
}
