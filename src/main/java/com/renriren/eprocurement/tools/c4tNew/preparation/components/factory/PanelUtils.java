/*
 * Holds the shared colours, fonts and icons that GUI components read as static constants, plus two
 * helpers for criterion rows. isPassed switches a row label's icon and tooltip between the
 * complete and incomplete states, depending on whether the criterion counts as completed. It can
 * also refresh the panel and notify section-statistics listeners. getComponentIndex finds a
 * component's position among its parent's children, the kind of index isPassed expects. Every
 * constant is built once when the class loads, so a failure in any initializer makes the whole
 * class unusable.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Some global properties of the GUI.
 */
public class PanelUtils {
	
	/**
	 * The icons are loaded once and shared by every label that isPassed updates; they are not
	 * final, so reassigning one only affects labels updated afterwards.
	 */
	public static ImageIcon iconPass = ImageC4TUtils.getImageTreeIcon(17);
	
	public static ImageIcon iconNotPass = ImageC4TUtils.getImageTreeIcon(18);
	
	public static ImageIcon iconCalendar = ImageC4TUtils.getImageIconPanel(2);
	
	public static final Color mandatoryPanelColorBackground = Color.LIGHT_GRAY;
	
	public static final Color panelColorBackground = Color.WHITE;
	
	public static final Color mandatoryPanelColorForeground = Color.BLACK;
	
	public static final Color panelColorForeground = Color.WHITE;
	
	public static final Color panelColorForegroundComboBox = Color.WHITE;
	
	public static final Color panelColorBackgroundValidated = new Color(46, 148, 21);
	
	public static final Color panelColorSectionHeaderBackground = new Color(220, 220, 220);
	
	public static final Font fontSansSerif = new Font(Font.SANS_SERIF, Font.BOLD, 12);
	
	public static final Font fontSansSerifBig = new Font(Font.SANS_SERIF, Font.BOLD, 16);
	
	public static final Font cellFont = new Font(Font.SANS_SERIF, Font.BOLD, 12);
	
	public static final Color editableCellBackground = Color.WHITE;
	
	public static final Color noneditableCellBackground = new Color(215, 215, 215);
	
	public static final Color totalCellBackground = new Color(215, 215, 215);
	
	/**
	 * An alias rather than a copy: mandatory cells use the same Color objects as mandatory panels,
	 * so changing the panel constants changes both.
	 */
	public static final Color mandatoryCellBackground = mandatoryPanelColorBackground;
	
	public static final Color mandatoryCellForeground = mandatoryPanelColorForeground;
	
	public static final Color subsectionLabelBackground = new Color(222, 236, 243);
	
	public static final Color criteriaLabelBackground = new Color(204, 216, 222);
	
	public static final Color criteriaToolBarBackground = new Color(187, 201, 213);
	
	public static final Color criteriaFieldBackground = new Color(223, 223, 223);
	
	/**
	 * Font does not check availability when it is built, so on a system without Verdana these
	 * fonts render with the logical Dialog font instead.
	 */
	public static final Font fontVerdanaBold12 = new Font("Verdana", Font.BOLD, 12);
	
	public static final Font fontVerdanaRegular12 = new Font("Verdana", Font.PLAIN, 12);
	
	/**
	 * Single-int colours are read as 0xRRGGBB; bits above 24 are ignored and the colour is always
	 * fully opaque.
	 */
	public static final Color contentPanelColor = new Color(0xeaf2f7);
	
	public static final Color mainTitleFontColor = new Color(0x131f);
	
	public static final Font mainTitleFont = new Font("Verdana", Font.BOLD, 15);
	
	public static final Color textFontColor = new Color(0x000000);// Black
	
	public static final Font textFont = new Font("Verdana", Font.PLAIN, 11);
	
	public static final Color borderColor = new Color(0xefefef);
	
	public static final Color subSectionBackgroundColor = new Color(0xdcdcdc);
	
	public static final Color subSectionBorderColor = new Color(0x000000);// Black
	
	public static final Color criterionBackgroundColor = new Color(0xffffff);// White
	
	public static final Color requirementBackgroundColor = new Color(0xff4500);// OrangeRed
	
	public static final Color sectionCompleteRequirementBackgroundColor = new Color(0x7fff00);
	
	public static final Color sectionIncompleteRequirementBackgroundColor = new Color(0xff0000);// Red
	
	public static final Color weightDescriptionBackgroundColor = new Color(0xdc143c);
	
	public static final Color criterionBorderColor = Color.LIGHT_GRAY;// LightGray
	
	public static final Color mainButtonLabelFontColor = new Color(0x101a1e);
	
	/**
	 * The button, selected-section, lot and tab fonts reuse this one Verdana bold 12 instance, so
	 * they always match.
	 */
	public static final Font mainButtonLabelFont = fontVerdanaBold12;
	
	// Menu panel
	public static final Color selectedSectionBackgroundFromColor = new Color(0xd0d0d0);
	
	public static final Color selectedSectionBackgroundToColor = new Color(0xefefef);
	
	public static final Color selectedSectionFontColor = new Color(0x101a1e);
	
	public static final Font selectedSectionFont = fontVerdanaBold12;
	
	public static final Color sectionBackgroundFromColor = new Color(0xf2f2f2);
	
	public static final Color sectionBackgroundToColor = new Color(0xffffff);// White
	
	public static final Color sectionFontColor = new Color(0x101a1e);
	
	public static final Font sectionFont = fontVerdanaRegular12;
	
	public static final Color sectionBorderColor = new Color(0xe1e1e1);
	
	public static final Color lotBackgroundFromColor = new Color(0xd0d0d0);
	
	public static final Color lotBackgroundToColor = new Color(0xffffff);// White
	
	public static final Color lotActiveFontColor = new Color(0x101a1e);
	
	public static final Color lotInactiveFontColor = new Color(0xefefef);
	
	public static final Font lotFont = fontVerdanaBold12;
	
	public static final Color sectionLotBackgroundColor = new Color(0xffffff);// White
	
	public static final Color sectionLotFontColor = new Color(0x101a1e);
	
	public static final Font sectionLotFont = fontVerdanaRegular12;
	
	public static final Font selectedSectionLotFont = fontVerdanaBold12;
	
	public static final Color sectionLotBorderColor = new Color(0xe0e0e0);// LightGray
	
	// Selected tab
	public static final Color selectedTabLabelFontColor = new Color(0xffffff);// White
	
	public static final Font selectedTabLabelFont = fontVerdanaBold12;
	
	public static final Color selectedTabBackgroundFromColor = new Color(0x044b70);
	
	public static final Color selectedTabBackgroundToColor = new Color(0x047ab7);
	
	// Tabs
	public static final Color tabLabelFontColor = new Color(0x012840);
	
	public static final Font tabLabelFont = fontVerdanaBold12;
	
	public static final Color tabBackgroundFromColor = new Color(0xd0d0d0);
	
	public static final Color tabBackgroundToColor = new Color(0xFFFFFF);//White

	// Table components
	public static final Color tableHeadingLabelFontColor =  new Color(0xe9e9e9);
	
	/**
	 * The table fonts are separate instances at size 11 rather than reuses of the size-12 Verdana
	 * constants above.
	 */
	public static final Font tableHeadingLabelFont =  new Font("Verdana", Font.PLAIN, 11);
	
	public static final Color tableHeadingBackgroundColor = new Color(0x3f3f3f);
	
	public static final Color tableBodyFontColor = new Color(0x2a3445);
	
	public static final Font tableBodyFont = new Font("Verdana", Font.PLAIN, 11);
	
	public static final Color tableValueFontColor = new Color(0xe71919);
	
	public static final Color tableBodyTotalFontColor = new Color(0x000000);// Black
	
	public static final Font tableBodyTotalFont = new Font("Verdana", Font.BOLD, 11);

	public static final Color tableBodyBackgroundColor1 = new Color(0xebebeb);
	
	public static final Color tableBodyBackgroundColor2 = new Color(0xffffff);
	
	public static final Color tableValueBackgroundColor = new Color(0xFFD100);
	
	public static final Color tableBorderColor =  new Color(0xd6d6d6);
	
	public static final Color tableButtonBackgroundFromColor =  new Color(0xcfcfcf);
	
	public static final Color tableButtonBackgroundToColor =  new Color(0xe5e5e5);
	
	public static final Color tableButtonLabelFontColor = new Color(0x000000);// Black
	
	public static final Font tableButtonLabelFont = new Font("Verdana", Font.PLAIN, 10);

	public static final Color incompleteChartColor = new Color(0xff6e00);

	public static final Color completeChartColor = new Color(0x47c303);

	/**
	 * Read from the packaged properties at class load. Integer.decode accepts decimal, 0x or # hex
	 * and leading-zero octal, so "#C0C0C0" gives 12632256. A missing key makes decode throw
	 * NullPointerException and malformed text throws NumberFormatException. Either one aborts
	 * class initialization, and then no PanelUtils member can be used.
	 */
	public static final Color bottomPanelButtonBackground = new Color(Integer.decode(C4TApplicationResources.PACK_PROPS.getProperty("bottom.panel.button.background")));
	
	/**
	 * Sets the icon and tooltip of the child at componentIndex of subPanel from the result of
	 * C4TXStreamUtil.isCriterionCompleted. The child must be a JLabel and the index must be in
	 * range, or the cast or getComponent throws. With updateUI false only the label changes, so
	 * many rows can be updated and the panel refreshed once afterwards.
	 */
	public static void isPassed(C4TCriterion criterion, JPanel subPanel, int componentIndex, boolean updateUI){
		
		if(!C4TXStreamUtil.isCriterionCompleted(criterion)){
			JLabel label = (JLabel)subPanel.getComponent(componentIndex);
			label.setIcon(iconNotPass);
			label.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.incomplete"));
		}else{
			JLabel label = (JLabel)subPanel.getComponent(componentIndex);
			label.setIcon(iconPass);
			label.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.complete"));
		}
		// The panel is refreshed before the CFTCHANGE statistics event is fired, so listeners run
		// after the label change is in place.
		if(updateUI){
			subPanel.updateUI();
	        //Fire SectionStatisticsEventsProducer
	        SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
		}
	}
	
	/**
	 * Returns the component's position among its parent's children, matched by identity, so the
	 * third child gives 2. Returns -1 when the component is null, has no parent, or is not found.
	 */
	public static final int getComponentIndex(Component component) {
		if (component != null) {
		    Container parent = component.getParent();
		    if (parent != null) {
		      int count = parent.getComponentCount();
		      for (int i = 0; i < count; i++) {
		        if (parent.getComponent(i) == component) {
		          return i;
		        }
		      }
		    }
		}
		return -1;
	}
}
