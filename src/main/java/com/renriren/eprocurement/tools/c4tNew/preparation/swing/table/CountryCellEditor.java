/*
 * Edits a country cell with a combo box filled once from the countries.txt classpath resource, one
 * entry per line. While editing, each combo choice is written straight into the row's
 * C4TCriterion, taken from model column 14, so the criterion changes before the table commits the
 * cell. getCellEditorValue then reports a section statistics change and returns the chosen name.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryCellEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener {

  private static final long serialVersionUID = 6013040417609989843L;
  protected static final Logger log = LoggerFactory.getLogger(CountryCellEditor.class);

  /**
   * Last country chosen, or read from a String cell; it outlives a single edit.
   */
  private String country;
  private JComboBox<String> comboCountry;

  private C4TCriterion criterion;

  public CountryCellEditor() {
    comboCountry = new JComboBox<>();
    List<String> listCountry = initCountries();
    for (final String aCountry : listCountry) {
      comboCountry.addItem(aCountry);
    }

  }

  @Override
  public Object getCellEditorValue() {
    SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
    return country;
  }

  public Component getTableCellEditorComponent(final JTable table, Object value,
                                               final boolean isSelected, final int row, final int column) {
    // Country is only refreshed when the cell holds a String; otherwise the value from the previous
    // edit remains. The criterion is refreshed on every edit.
    if (value instanceof String) {
      country = (String) value;

    }
    // Column 14 of the model must hold the row's C4TCriterion, otherwise this cast fails.
    criterion = (C4TCriterion) table.getModel().getValueAt(row, 14);

    // The listener is detached while the selection is set in code, so preparing the editor never
    // writes into the criterion; only a user choice reaches actionPerformed.
    comboCountry.removeActionListener(this);
    if (value == null || ("".equals(value))) {
      // An empty or null cell starts on this fixed default entry; a name that is not in the list
      // leaves the non-editable combo's selection unchanged.
      comboCountry.setSelectedItem("Zambia");
    } else {
      comboCountry.setSelectedItem(country);
    }

    comboCountry.addActionListener(this);

    if (isSelected) {
      comboCountry.setBackground(table.getSelectionBackground());
    } else {
      comboCountry.setBackground(table.getBackground());
    }
    return comboCountry;

  }

  public void actionPerformed(final ActionEvent event) {
    comboCountry = (JComboBox) event.getSource();
    country = (String) comboCountry.getSelectedItem();
    criterion.setCountryOrigin(country);
  }

  /**
   * If the resource is missing or unreadable the exception is printed, and the combo stays empty
   * or holds the lines read so far.
   */
  private List<String> initCountries() {

    List<String> retVal = new ArrayList<>();

    try (InputStream inputStream = CountryCellEditor.class.getResourceAsStream("/countries.txt");
         BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {

      String line;
      while ((line = br.readLine()) != null) {
        retVal.add(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return retVal;
  }
}
