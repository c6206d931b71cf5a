/*
 * Shared look and helpers for the criterion panels: icons, colours and fonts as static fields,
 * plus two methods. isPassed puts a pass or not-pass icon on a panel depending on whether the
 * criterion is completed. When refreshing, it replaces the old icon and announces the change.
 * getComponentIndex finds a component's position in its parent, which callers can pass to
 * isPassed.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelUtils {

  /**
   * Loaded once when the class is first used; all three icons come from ImageC4TUtils.
   */
  public static ImageIcon iconPass = ImageC4TUtils.getImageIconPanel(0);
  public static ImageIcon iconNotPass = ImageC4TUtils.getImageIconPanel(1);
  public static ImageIcon iconCalendar = ImageC4TUtils.getImageIconPanel(2);

  public static final Color mandatoryPanelColorBackground = new Color(179, 53, 54);
  public static final Color panelColorBackground = Color.WHITE;
  public static final Color mandatoryPanelColorForeground = Color.WHITE;
  public static final Color panelColorForeground = Color.WHITE;
  public static final Color panelColorForegroundComboBox = Color.WHITE;
  public static final Color panelColorBackgroundValidated = new Color(46, 148, 21);
  public static final Color panelColorSectionHeaderBackground = new Color(255, 201, 0);
  //common font
  public static final Font fontSansSerif = new Font("SansSerif", Font.BOLD, 12);
  public static final Font fontSansSerifBig = new Font("SansSerif", Font.BOLD, 16);

  //Table cell utils
  public static final Font cellFont = new Font("SansSerif", Font.BOLD, 12);
  public static final Color editableCellBackground = Color.WHITE;
  public static final Color noneditableCellBackground = new Color(215, 215, 215);
  public static final Color totalCellBackground = new Color(215, 215, 215);
  public static final Color mandatoryCellBackground = mandatoryPanelColorBackground;
  public static final Color mandatoryCellForeground = mandatoryPanelColorForeground;

  /**
   * Read from the packaged properties when the class loads. Integer.decode accepts decimal, or hex
   * with a 0x or # prefix, and a missing or malformed value makes the class fail to initialise.
   */
  public static final Color bottomPanelButtonBackground =
      new Color(Integer.decode(C4TApplicationResources.PACK_PROPS
          .getProperty("bottom.panel.button.background")).intValue());

  /**
   * With updateUI false, the icon is simply appended, as when building a panel. With updateUI
   * true, the component at componentIndex is removed first and the new icon is appended at the
   * end, so the icon keeps its place only if it was the last component.
   */
  public static void isPassed(C4TCriterion criterion, JPanel subPanel, int componentIndex,
      boolean updateUI) {
    if (updateUI) {
      subPanel.remove(componentIndex);
    }
    boolean mandatory = criterion.getMandatory().intValue() != 0;
    if (!C4TXStreamUtil.isCriterionCompleted(criterion)) {
      JLabel notification = new JLabel(iconNotPass);
      subPanel.add(notification);
    } else {
      JLabel notification = new JLabel(iconPass);
      subPanel.add(notification);
    }
    // Refreshes the panel and fires the change event only on updates, not on the initial build.
    if (updateUI) {
      subPanel.updateUI();
      SectionStatisticsEventsProducer.getInstance()
          .fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
    }
  }

  /**
   * Compares by identity and returns -1 for a null component or one without a parent; for example,
   * the third child of its parent gives 2.
   */
  public static final int getComponentIndex(Component component) {
    if ((component != null) && (component.getParent() != null)) {
      Container c = component.getParent();
      for (int i = 0; i < c.getComponentCount(); i++) {
        if (c.getComponent(i) == component) {
          return i;
        }
      }
    }

    return -1;
  }

}
