/*
 * Draws a fixed 32-pixel round progress indicator: a white disc with a filled wedge whose sweep is
 * proportional to a percentage. The percentage comes from the constructor or updatePercent and is
 * read again on each paint, so a new value shows at the next repaint.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class PieChart extends JComponent {

    private double percent = 0;

    private Dimension dim = new Dimension(32, 32);

    public PieChart(double percent) {
        this.percent = percent;
        setMinimumSize(dim);
        setMaximumSize(dim);
        setPreferredSize(dim);
    }

    @Override
    protected void paintComponent(Graphics g) {

        int width = 32;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color backgroundColor = Color.WHITE;

        // The complete color is used only when percent is exactly 100; a value such as 99.9 still
        // gets the incomplete color.
        Color mainColor = (percent == 100) ? PanelUtils.completeChartColor : PanelUtils.incompleteChartColor;

        g2d.setColor(backgroundColor);
        g2d.fillOval(0, 0, width, width);
        g2d.setColor(mainColor);

        // A percent of 50 gives 0.5 * 360 = 180 degrees; intValue below drops any fraction of a
        // degree.
        Double angle = (percent / 100) * 360;

        // A start of -270 degrees equals 90, the top of the circle, and the negative extent sweeps
        // clockwise, so 25 percent fills the top-right quarter.
        g2d.fillArc(0, 0, width, width, -270, -angle.intValue());
    }

    public void updatePercent(double percent) {
        this.percent = percent;
    }
}
