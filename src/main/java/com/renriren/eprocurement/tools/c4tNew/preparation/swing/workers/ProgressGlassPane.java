package com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane shown over the window while a tender is packed or uploaded: it dims the window, takes
 * the mouse input and draws a progress bar with the step's text.
 */
public class ProgressGlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int BAR_WIDTH = 300;

	private static final int BAR_HEIGHT = 20;

	private volatile int progress;

	private volatile String text = "";

	public ProgressGlassPane() {
		setOpaque(false);
		setFont(new Font("SansSerif", Font.BOLD, 14));
		// the window below gets no clicks while the pane is shown
		addMouseListener(new MouseAdapter() {
		});
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * @param progress percent done, 0 to 100
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		repaint();
	}

	/**
	 * @param progress percent done, 0 to 100
	 * @param text the step that runs, shown above the bar
	 */
	public void setProgress(int progress, String text) {
		this.text = text;
		setProgress(progress);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setComposite(AlphaComposite.SrcOver);

		int x = (getWidth() - BAR_WIDTH) / 2;
		int y = (getHeight() - BAR_HEIGHT) / 2;
		FontMetrics metrics = g2.getFontMetrics(getFont());
		String label = text + progress + "%";
		g2.setFont(getFont());
		g2.setColor(Color.DARK_GRAY);
		g2.drawString(label, (getWidth() - metrics.stringWidth(label)) / 2, y - metrics.getDescent() - 4);

		g2.setColor(Color.LIGHT_GRAY);
		g2.fillRoundRect(x, y, BAR_WIDTH, BAR_HEIGHT, 8, 8);
		g2.setColor(new Color(0x2E9415));
		g2.fillRoundRect(x, y, BAR_WIDTH * progress / 100, BAR_HEIGHT, 8, 8);
		g2.setColor(Color.GRAY);
		g2.drawRoundRect(x, y, BAR_WIDTH, BAR_HEIGHT, 8, 8);
		g2.dispose();
	}
}
