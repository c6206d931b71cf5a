/*
 * Paints a button as though the mouse were always over it. The background is a rounded rectangle
 * filled with a vertical gradient, built from the current Substance skin's fill fractions and its
 * rollover colours. The label and icon are then laid out and drawn on top. paint drives the work:
 * it calls paintBackground on the full bounds, then shrinks the area for the label. The three
 * layout rectangles are static, so every instance reuses and overwrites them on each paint.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.toolbar;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.View;

import org.pushingpixels.substance.api.ColorSchemeSingleColorQuery;
import org.pushingpixels.substance.api.ComponentState;
import org.pushingpixels.substance.api.painter.fill.FractionBasedFillPainter;
import org.pushingpixels.substance.internal.ui.SubstanceButtonUI;
import org.pushingpixels.substance.internal.utils.SubstanceColorSchemeUtilities;
import org.pushingpixels.substance.internal.utils.SubstanceCoreUtilities;

public class C4THighlightedButtonUI extends SubstanceButtonUI {
	private Color fromColor = new Color(255, 255, 209);
	private Color toColor = new Color(248, 249, 160);
	private static Rectangle viewRect = new Rectangle();
	private static Rectangle textRect = new Rectangle();
	private static Rectangle iconRect = new Rectangle();
	
	/**
	 * Swing's look-and-feel factory hook; c must be an AbstractButton or the cast throws.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new C4THighlightedButtonUI((AbstractButton) c);
	}
	
	public C4THighlightedButtonUI(AbstractButton button) {	
		super(button);
	}
	
	public void paint(Graphics g, JComponent c) {

		AbstractButton b = (AbstractButton) c;
		FontMetrics fm = g.getFontMetrics();
		
		viewRect.x = 0;
		viewRect.y = 0;
		viewRect.width = b.getWidth();
		viewRect.height = b.getHeight();
		Insets i = new Insets(0, 5, 0, 5);
		
		// Painting goes through a copy of the graphics so that the font and paint set below do not
		// carry over to the caller; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		paintBackground(g2d, c, viewRect);
		
		viewRect.x = i.left;
		viewRect.y = i.top;
		// Width and height leave out the insets: for a 100x30 button the label area starts at x 5,
		// y 0 and is 90 wide and 30 high.
		viewRect.width = b.getWidth() - (i.right + viewRect.x);
		viewRect.height = b.getHeight() - (i.bottom + viewRect.y);

		textRect.x = textRect.y = textRect.width = textRect.height = 0;
		iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
		
		Font f = c.getFont();
		
		// Fills iconRect and textRect and returns the text, clipped if it does not fit; the
		// icon-text gap counts only when there is text.
		String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), b
				.getIcon(), b.getVerticalAlignment(), b
				.getHorizontalAlignment(), b.getVerticalTextPosition(), b
				.getHorizontalTextPosition(), viewRect, iconRect, textRect,
				b.getText() == null ? 0 : b.getIconTextGap());
		
		// An HTML label keeps its rendering View under this client property, and when it is
		// present it paints the text instead of paintButtonText.
		View v = (View) c.getClientProperty("html");
		g2d.setFont(f);
		if (v != null) {
			v.paint(g2d, textRect);
		} else {
			paintButtonText(g2d, b, textRect, text);
		}
		
		if (b.getIcon() != null) {
			paintIcon(g2d, c, iconRect);
		}
		g2d.dispose();
		
	}
	
	private void paintBackground(Graphics2D g2d, JComponent c, Rectangle viewRect) {
		
		
		// The skin's fill painter must be a FractionBasedFillPainter, otherwise this cast throws.
		FractionBasedFillPainter fillPainter = (FractionBasedFillPainter)SubstanceCoreUtilities.getFillPainter(c);
					
		float[] fractions = fillPainter.getFractions();
		ColorSchemeSingleColorQuery[] colorQueries = fillPainter.getColorQueries();
		Color[] fillColors = new Color[fractions.length];
		// paint the button with the rollover colors of the current skin
		for(int i = 0; i < fractions.length; i++){
			ColorSchemeSingleColorQuery colorQuery = colorQueries[i];
			// Each fraction gets its colour by running its query against the rollover-unselected
			// scheme, so there must be at least as many queries as fractions.
			fillColors[i] = colorQuery.query(SubstanceColorSchemeUtilities.getColorScheme(c, ComponentState.ROLLOVER_UNSELECTED));			
		}
	
		// The gradient runs top to bottom over the full height, and the shape below rounds its
		// corners with a 7-pixel arc.
		MultipleGradientPaint gradient =  new LinearGradientPaint(0f, 0f, 0f, viewRect.height, 
												fractions, fillColors, MultipleGradientPaint.CycleMethod.REPEAT);
		RoundRectangle2D.Double shape = new RoundRectangle2D.Double(viewRect.x, viewRect.y, viewRect.width, viewRect.height, 7, 7);
		g2d.setPaint(gradient);
		g2d.fill( shape );
	}
	
	
	
	
	
}
