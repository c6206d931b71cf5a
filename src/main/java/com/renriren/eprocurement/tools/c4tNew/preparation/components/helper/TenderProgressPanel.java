/*
 * Shows tender completion as two stacked labels next to a pie chart, with glue on the left and a
 * 5-pixel gap on the right. The percent is set in the constructor and can later be changed with
 * updatePercent, which only stores it. paintComponent then pushes the stored value into the chart
 * and rewrites both labels on the next paint. Exactly 100.0 switches the wording from a plain
 * percentage over a "complete" label to a "complete" line over a "submit" label.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart.PieChart;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class TenderProgressPanel.
 */
public class TenderProgressPanel extends JPanel {
    
    /** The percent. */
    private double percent = 0.0d;
    
    /** The top and bottom labels. */
    private JLabel topLabel, bottomLabel;
    
    /** The smallest size of the panel. */
    private Dimension panelMinimumSize = new Dimension(92, 32);
    
    /** The largest size of the panel. */
    private Dimension panelMaximumSize = new Dimension(132, 32);
    
    /** The smallest size of the labels' column. */
    private Dimension labelsMinimumSize = new Dimension(60, 32);
    
    /** The largest size of the labels' column. */
    private Dimension labelsMaximumSize = new Dimension(100, 32);

    /**
     * Instantiates a new tender progress panel.
     * 
     * @param percent
     *            the percent
     */
    public TenderProgressPanel(double percent) {
	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	this.setMinimumSize(panelMinimumSize);
	this.setMaximumSize(panelMaximumSize);
	this.setOpaque(false);
	this.percent = percent;
	chart = new PieChart(this.percent);

	// The test is exact floating-point equality, so 99.99 shows "99%" with the incomplete wording.
	if (this.percent == 100.0) {
	    // (int) truncates rather than rounds: 66.7 becomes "66%". The leading spaces pad the text
	    // within the label column.
	    topLabel = new JLabel("                    " + (int) this.percent + "% "
		    + C4TApplicationResources.getLabel("progress.label.complete"));
	    bottomLabel = new JLabel(C4TApplicationResources.getLabel("progress.label.submit"));
	} else {
	    topLabel = new JLabel("      " + (int) this.percent + "%");
	    bottomLabel = new JLabel(C4TApplicationResources.getLabel("progress.label.complete"));
	}

	// The font is requested by this family name; if it is not installed, Java substitutes a
	// default font.
	topLabel.setFont(new Font("Vedrana", Font.BOLD, 12));
	bottomLabel.setFont(new Font("Vedrana", Font.BOLD, 12));

	// The glue takes up spare width, pushing the labels and chart to the right edge.
	this.add(Box.createGlue());

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
	panel.setMaximumSize(labelsMaximumSize);
	panel.setMinimumSize(labelsMinimumSize);
	panel.add(topLabel);
	panel.add(bottomLabel);

	this.add(panel);

	// The chart sits to the right of the label column.
	this.add(chart);

	this.add(Box.createRigidArea(new Dimension(5, 0)));

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
	// The stored percent reaches the chart and labels only here, so a change made through
	// updatePercent shows only after something repaints the panel.
	chart.updatePercent(percent);

	if (percent == 100.0) {
	    topLabel.setText("                    " + (int) percent + "% "
		    + C4TApplicationResources.getLabel("progress.label.complete"));
	    bottomLabel.setText(C4TApplicationResources.getLabel("progress.label.submit"));
	} else {
	    topLabel.setText("      " + (int) percent + "%");
	    bottomLabel.setText(C4TApplicationResources.getLabel("progress.label.complete"));
	}
	super.paintComponent(g);
    }

    /** The pie chart. */

    private PieChart chart;

    /**
     * Update percent.
     * 
     * @param percent
     *            the percent
     */
    public void updatePercent(double percent) {
	// This only stores the value; the chart and labels catch up on the next paint.
	this.percent = percent;
    }
}
