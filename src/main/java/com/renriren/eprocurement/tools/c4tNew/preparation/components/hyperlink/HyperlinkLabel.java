package com.renriren.eprocurement.tools.c4tNew.preparation.components.hyperlink;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.TextWrapLabelUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A label that looks like a web link (blue, underlined, hand cursor, the address as tooltip) and
 * opens its URL in the default browser when clicked.
 */
public class HyperlinkLabel extends JLabel {

	private static final long serialVersionUID = 6318240195432447807L;

	protected static final Logger log = LoggerFactory.getLogger(HyperlinkLabel.class);

	/** The usual colour of a link. */
	private static final Color LINK_COLOR = new Color(0x0000ee);

	private final URL url;

	/**
	 * @param text
	 *          the text shown: plain text is escaped and underlined; text that is already HTML
	 *          ("&lt;html&gt;...", as AboutTitles.TITLE7 with its own link) is used as it is
	 * @param url
	 *          the address opened on a click
	 */
	public HyperlinkLabel(String text, URL url) {
		super(BasicHTML.isHTMLString(text) ? text : "<html><u>" + TextWrapLabelUtil.escape(text) + "</u></html>");
		this.url = url;
		setForeground(LINK_COLOR);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setToolTipText(url.toString());
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				browse();
			}
		});
	}

	/**
	 * Opens the URL with the desktop's browser; where that is not possible only an error is
	 * logged.
	 */
	private void browse() {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			log.error("Cannot open {}: the desktop does not support browsing", url);
			return;
		}
		try {
			Desktop.getDesktop().browse(url.toURI());
		} catch (IOException | URISyntaxException | RuntimeException e) {
			log.error("Cannot open {}", url, e);
		}
	}
}
