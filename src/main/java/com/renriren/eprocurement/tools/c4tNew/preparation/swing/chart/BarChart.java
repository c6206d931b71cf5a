package com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Small horizontal completion bar used as the icon of an envelope tab. It is the icon form of
 * {@link PieChart}: same colours from {@link PanelUtils}, same rule (only exactly 100 percent is
 * drawn in the complete colour). The tab code calls {@link #updatePercent(double)} and then
 * repaints the tabbed pane.
 */
public class BarChart implements Icon {

	private static final int WIDTH = 40;

	private static final int HEIGHT = 12;

	private static final Color BORDER_COLOR = Color.GRAY;

	private double percent = 0;

	/**
	 * Starts at 0 percent.
	 */
	public BarChart() {
	}

	/**
	 * Only stores the value; it is drawn at the next paint. Values outside 0..100 are clamped and
	 * NaN (an envelope without children gives 0/0) counts as 0.
	 */
	public void updatePercent(double percent) {
		if (Double.isNaN(percent)) {
			percent = 0;
		}
		this.percent = Math.max(0, Math.min(100, percent));
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setColor(Color.WHITE);
			g2d.fillRect(x, y, WIDTH, HEIGHT);

			// Same rule as PieChart: 99.99 still draws in the incomplete colour.
			g2d.setColor(percent == 100 ? PanelUtils.completeChartColor : PanelUtils.incompleteChartColor);
			// The inner width excludes the 1 pixel border on each side; fractions are dropped.
			int filled = (int) ((WIDTH - 2) * percent / 100);
			g2d.fillRect(x + 1, y + 1, filled, HEIGHT - 2);

			g2d.setColor(BORDER_COLOR);
			g2d.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
		} finally {
			g2d.dispose();
		}
	}

	@Override
	public int getIconWidth() {
		return WIDTH;
	}

	@Override
	public int getIconHeight() {
		return HEIGHT;
	}
}
