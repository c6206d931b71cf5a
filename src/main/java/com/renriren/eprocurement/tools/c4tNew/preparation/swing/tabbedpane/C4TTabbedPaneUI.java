package com.renriren.eprocurement.tools.c4tNew.preparation.swing.tabbedpane;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Plain tab look in the colours of {@link PanelUtils}: flat tabs with a light vertical gradient,
 * the selected tab in the dark blue "selected tab" gradient with white text, and a blue bar between
 * the tabs and their content. The starts install it by name under the "TabbedPaneUI" key of the
 * UIManager, so every JTabbedPane uses it, also under the Substance look and feel.
 */
public class C4TTabbedPaneUI extends BasicTabbedPaneUI {

	/** Height of the bar drawn at the edge of the content next to the tabs. */
	private static final int BAR = 2;

	/**
	 * Called by the UIManager through reflection.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new C4TTabbedPaneUI();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		tabInsets = new Insets(4, 10, 4, 10);
		selectedTabPadInsets = new Insets(0, 0, 0, 0);
		tabAreaInsets = new Insets(2, 2, 0, 2);
		contentBorderInsets = new Insets(BAR, 1, 1, 1);
		// Tab widths are measured with the pane's font, so the tab font is set there; a font the
		// application set itself is kept.
		if (tabPane.getFont() == null || tabPane.getFont() instanceof UIResource) {
			tabPane.setFont(new FontUIResource(PanelUtils.tabLabelFont));
		}
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		Color from = isSelected ? PanelUtils.selectedTabBackgroundFromColor : PanelUtils.tabBackgroundFromColor;
		Color to = isSelected ? PanelUtils.selectedTabBackgroundToColor : PanelUtils.tabBackgroundToColor;
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setPaint(new GradientPaint(x, y, from, x, y + h, to));
		g2d.fillRect(x, y, w, h);
		g2d.dispose();
	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		g.setColor(PanelUtils.sectionBorderColor);
		g.drawRect(x, y, w - 1, h - 1);
	}

	@Override
	protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title,
			Rectangle textRect, boolean isSelected) {
		// HTML titles and disabled tabs keep the basic painting.
		if (getTextViewForTab(tabIndex) != null || !tabPane.isEnabledAt(tabIndex)) {
			super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
			return;
		}
		g.setFont(font);
		g.setColor(isSelected ? PanelUtils.selectedTabLabelFontColor : PanelUtils.tabLabelFontColor);
		BasicGraphicsUtils.drawStringUnderlineCharAt(g, title, tabPane.getDisplayedMnemonicIndexAt(tabIndex),
				textRect.x, textRect.y + metrics.getAscent());
	}

	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected) {
		// The selected tab's colour already shows where the focus is.
	}

	@Override
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		paintEdge(g, tabPlacement == TOP, x, y, w, tabPlacement == TOP ? BAR : 1);
	}

	@Override
	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		int size = tabPlacement == BOTTOM ? BAR : 1;
		paintEdge(g, tabPlacement == BOTTOM, x, y + h - size, w, size);
	}

	@Override
	protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		g.setColor(tabPlacement == LEFT ? PanelUtils.selectedTabBackgroundToColor : PanelUtils.sectionBorderColor);
		g.fillRect(x, y, 1, h);
	}

	@Override
	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		g.setColor(tabPlacement == RIGHT ? PanelUtils.selectedTabBackgroundToColor : PanelUtils.sectionBorderColor);
		g.fillRect(x + w - 1, y, 1, h);
	}

	/**
	 * A horizontal content edge: the blue bar on the side of the tabs, a thin grey line otherwise.
	 */
	private void paintEdge(Graphics g, boolean tabSide, int x, int y, int w, int height) {
		g.setColor(tabSide ? PanelUtils.selectedTabBackgroundToColor : PanelUtils.sectionBorderColor);
		g.fillRect(x, y, w, height);
	}
}
