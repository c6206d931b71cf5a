package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import javax.swing.JLabel;

/**
 * Makes a {@link JLabel} wrap its text: the text is set as HTML inside a div of a fixed width. The
 * factories wrap first to {@link #headerWidth} or {@link #listWidth}, and labels that listen to
 * their own resizes wrap again to their parent's width.
 */
public class TextWrapLabelUtil {

	/** Width in pixels for criterion and section headers before they are laid out. */
	public static int headerWidth = 600;

	/** Width in pixels for the texts of list options (radio buttons, check boxes). */
	public static int listWidth = 500;

	/**
	 * Swing's HTML renderer (javax.swing.text.html.CSS, without W3C length units, as labels use it)
	 * draws 1 CSS px as 1.3 screen pixels, so a div of "width:600px" is 780 pixels wide. Widths are
	 * divided by this to come out at the asked number of pixels.
	 */
	private static final float SWING_CSS_PX_SCALE = 1.3f;

	private TextWrapLabelUtil() {
	}

	/**
	 * Sets the text of the label as HTML wrapped at the given width. The characters &lt;, &gt; and
	 * &amp; are escaped, so the text shows as typed; line breaks in it become spaces.
	 *
	 * @param label
	 *          the label
	 * @param text
	 *          the plain text; null shows as empty
	 * @param widthPx
	 *          the width in screen pixels; 0 or less gives no wrapping
	 */
	public static void wrapLabelText(JLabel label, String text, int widthPx) {
		label.setText(toHtml(escape(text), widthPx));
	}

	/**
	 * Like {@link #wrapLabelText(JLabel, String, int)}, but keeps the line breaks of the text
	 * ("\r\n", "\n" or "\r") as &lt;br&gt;.
	 *
	 * @param label
	 *          the label
	 * @param text
	 *          the plain text; null shows as empty
	 * @param widthPx
	 *          the width in screen pixels; 0 or less gives no wrapping
	 */
	public static void wrapLabelTextNew(JLabel label, String text, int widthPx) {
		label.setText(toHtml(escape(text).replaceAll("\r\n|\r|\n", "<br>"), widthPx));
	}

	private static String toHtml(String body, int widthPx) {
		if (widthPx <= 0) {
			return "<html>" + body + "</html>";
		}
		int cssWidth = Math.max(1, Math.round(widthPx / SWING_CSS_PX_SCALE));
		return "<html><div style='width:" + cssWidth + "px'>" + body + "</div></html>";
	}

	/**
	 * @return the text with the characters HTML gives a meaning to written as entities; "" for null
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
