/*
 * Builds and shows a modal About dialog. The left side holds a bordered image. The right side is a
 * column of title labels from AboutTitles, a creator line with a hyperlink, and a Close button at
 * the bottom. Each call builds a new dialog, and the call blocks in setVisible until the dialog is
 * disposed.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.hyperlink.HyperlinkLabel;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Helper class to create the dialog window that contains information 
 * for the current application.
 * 
 */
public class AboutHelper {
	
	/**
	 * Loads the Dialog view of this panel
	 * 
	 * @param owner The frame owner of this Window.
	 */
	public void createAboutdialog(final Frame owner) {
		
		/*
		 * About Dialog
		 */
		final JDialog about = new JDialog(owner, "About", true);
		about.setSize(600, 260);
		about.setBackground(Color.WHITE);
		about.setResizable(false);

		JPanel aboutPanel = new JPanel();
		aboutPanel.setBackground(Color.WHITE);
		// A horizontal BoxLayout places the image and the text column side by side, in the order
		// they are added.
		aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.X_AXIS));
		// border for the dialog
		aboutPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		about.add(aboutPanel);

		// left part of the about screen  - image
		JLabel slika = new JLabel(ImageC4TUtils.getImageIcon(8));
		slika.setBorder(BorderFactory.createLineBorder(Color.black));
		aboutPanel.add(slika);
		aboutPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// right of the about panel - titles, version, website
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBackground(Color.WHITE);
		
		// right bottom part - close button
		JPanel rightPanelBottom = new JPanel();
		rightPanelBottom.setLayout(new BoxLayout(rightPanelBottom, BoxLayout.X_AXIS));
		rightPanelBottom.setBackground(Color.WHITE);
		
		// Swing renders the text as HTML because it starts with html; that is how the light text
		// colour is applied over the dark background set below.
		JButton closeButton = new JButton("<html><center><font color=#ffffdd>Close</font>");
		// BoxLayout honours the maximum size, so the button stays small instead of stretching
		// across the bottom row.
		closeButton.setMaximumSize(new Dimension(40, 30));
		Font f = closeButton.getFont().deriveFont(Font.PLAIN);		
		closeButton.setFont(f);
		closeButton.setBackground(new Color(39, 83, 118));
		
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// Disposing the modal dialog lets the blocked setVisible(true) call at the end of
				// this method return.
				about.dispose();
			}
		});

		// Glue added before the button takes the spare width and pushes the button to the right
		// edge.
		rightPanelBottom.add(Box.createHorizontalGlue());
		rightPanelBottom.add(closeButton);

		rightPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		rightPanel.add(getPanelForLabel(AboutTitles.TITLE2));
		rightPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		rightPanel.add(getPanelForLabel(AboutTitles.TITLE3));
		rightPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		
		// Webpage
		rightPanel.add(Box.createRigidArea(new Dimension(0, 8)));
		JPanel linkPanel = new JPanel();
		linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.X_AXIS));
		linkPanel.setBackground(Color.WHITE);
		linkPanel.add(getPanelForLabel(AboutTitles.TITLE6));
		linkPanel.add(Box.createHorizontalStrut(10));
		
		URL homeURL;
		// If the URL or the hyperlink label cannot be built, the message goes to standard error
		// and the dialog still opens, just without the link.
		try {			
			homeURL = new URL("http://www.vendor.example/");
			HyperlinkLabel hll = new HyperlinkLabel(AboutTitles.TITLE7, homeURL); 
			linkPanel.add(hll);
		} catch (Exception e) {
			System.err.println("Error in URL");
		}			
		rightPanel.add(linkPanel);
		
		// Vertical glue takes the leftover height, so the button row sits at the bottom of the
		// column.
		rightPanel.add(Box.createVerticalGlue());
		rightPanel.add(rightPanelBottom);

		aboutPanel.add(rightPanel);
		
		aboutPanel.add(Box.createHorizontalGlue());
		
		about.setVisible(true);
	}
	
	/**
	 * Wraps one string in a white row with trailing glue, so the label stays left aligned while
	 * the row stretches across the vertical column. Strings that start with html are rendered as
	 * HTML by the JLabel.
	 */
	private JPanel getPanelForLabel(String str){
		JPanel strPanel = new JPanel();
		strPanel.setLayout(new BoxLayout(strPanel, BoxLayout.X_AXIS));
		strPanel.setBackground(Color.WHITE);
		
		JLabel label = new JLabel(str);
		strPanel.add(label);
		strPanel.setFont(PanelUtils.fontSansSerif);
		strPanel.add(Box.createHorizontalGlue());
		return strPanel;
	}

}
