/*
 * Single-selection model that asks registered veto listeners before accepting a new index; a
 * vetoed change shows an error dialog over the tabbed pane and leaves the selection where it was,
 * while the veto-disabled switch on ApplicationSingleton skips every check.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane;

import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class VetoableSelectionModel extends DefaultSingleSelectionModel {
  private VetoableChangeSupport vetoes = new VetoableChangeSupport(this);


  public VetoableSelectionModel() {
  }

  @Override
  public void setSelectedIndex(final int index) {

    if (!getVetoe(index)) {
      super.setSelectedIndex(index);
    }
  }

  /**
   * @param index
   * @return Returns true if you need no selection to be taken place.
   */
  private boolean getVetoe(final int index) {
    boolean result = false;

    if (ApplicationSingleton.getInstance().isVetoDisabled()) {
      return result;
    }
    try {
      // Old and new indexes are boxed to Integer, and VetoableChangeSupport notifies no listener
      // when they are equal, so reselecting the current index always passes.
      vetoes.fireVetoableChange("Index", getSelectedIndex(), index);
    } catch (PropertyVetoException ex) {
      JOptionPane.showMessageDialog(TreeNodesUtil.getCreator().getTabbedPane(),
        C4TApplicationResources.getLabel("label.current.tab.invalid"), "Error Dialog", JOptionPane.ERROR_MESSAGE);
      result = true;
    }

    return result;
  }

  /**
   * Listeners added here are the only ones consulted by setSelectedIndex.
   */
  public void addSeletionChangedVetoListener(final VetoableChangeListener l) {
    vetoes.addVetoableChangeListener(l);
  }

  public void removeSeletionChangedVetoListener(final VetoableChangeListener l) {
    vetoes.removeVetoableChangeListener(l);
  }
}
