/*
 * Edits a delivery-date cell with a JDateChooser in dd/MM/yyyy form, whose spinner editor writes
 * every change straight into the row's C4TCriterion as well as into the string that
 * getCellEditorValue returns. The chooser subclass closes the calendar popup on a day click and
 * relays date changes, so picks in the popup and in the spinner reach the same date property. Each
 * edit starts with getTableCellEditorComponent, which binds the row's criterion, and the spinner
 * listener relies on that binding.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateCellEditor extends AbstractCellEditor
        implements TableCellEditor {

  private static final long serialVersionUID = 6013040417609989843L;
  protected static final Logger log = LoggerFactory.getLogger(DateCellEditor.class);

  /**
   * Formatted text handed back to the table; null when the edited cell held no string and the
   * spinner has not changed since.
   */
  private String date;
  private JDateChooser dateChooser;

  private C4TCriterion criterion;

  public DateCellEditor() {

    Calendar cal = GregorianCalendar.getInstance();
    JCalendar jCal = new JCalendar(cal.getTime(), true);
    JSpinnerDateEditor jEditor = new JSpinnerDateEditor();

    dateChooser = new JDateChooser(jCal, null, "dd/MM/yyyy", jEditor) {

      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // A day click counts only while the popup is open, so day changes from other sources
        // neither close it nor set the date.
        if (evt.getPropertyName().equals("day")) {
          if (popup.isVisible()) {
            dateSelected = true;

            popup.setVisible(false);

            // set the current time first so that the calendar's date is always reported as a change
            setDate(GregorianCalendar.getInstance().getTime());
            setDate(jcalendar.getCalendar().getTime());

          }
        } else if (evt.getPropertyName().equals("date")) {
          // Changes from the spinner editor are re-published as the chooser's own date property; a
          // date from any other source is applied with setDate.
          if (evt.getSource() == dateEditor) {
            firePropertyChange("date", evt.getOldValue(), evt.getNewValue());
          } else {
            setDate((Date) evt.getNewValue());
          }
        }
      }
    };

    dateChooser.setDateFormatString("dd/MM/yyyy");
    dateChooser.setPreferredSize(new Dimension(140, 25));
    dateChooser.setIcon(PanelUtils.iconCalendar);

    // One formatter serves both the returned string and the criterion: day and month padded to two
    // digits and a four-digit year, separated by slashes.
    final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    jEditor.addChangeListener(new ChangeListener() {

      public void stateChanged(final ChangeEvent arg0) {
        if (dateChooser.getDate() != null) {

          // Any failure here, including criterion still being null before the first edit, is only
          // logged; since date is assigned first, it can be updated while the criterion is not.
          try {
            date = df.format(dateChooser.getDate());
            criterion.setDeliveryDate(df.format(dateChooser.getDate()));
          } catch (Exception e) {
            log.info("EXCEPTION" + e.getMessage());
          }
        }
      }
    });

  };

  /**
   * Each call fires a section statistics change event before returning the string.
   */
  @Override
  public Object getCellEditorValue() {
    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
    return date;
  }

  public Component getTableCellEditorComponent(final JTable table, final Object value,
                                               final boolean isSelected, final int row, final int column) {
    // The criterion is the row's, also for an empty cell; the returned string follows the cell
    // value and the chooser keeps the date it last showed.
    criterion = (C4TCriterion) table.getModel().getValueAt(row, 14);
    if (value instanceof String) {
      date = (String) value;
    } else {
      date = null;
    }

    if (isSelected) {
      dateChooser.setBackground(table.getSelectionBackground());
    } else {
      dateChooser.setBackground(table.getBackground());
    }
    return dateChooser;

  }

}
