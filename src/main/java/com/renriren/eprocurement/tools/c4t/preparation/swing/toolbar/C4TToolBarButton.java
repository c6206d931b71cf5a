/*
 * Toolbar button that shows an icon with any caption centred beneath it and no margin; the string
 * constructors load the icon from an image file path.
 */
package com.renriren.eprocurement.tools.c4t.preparation.swing.toolbar;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class C4TToolBarButton extends JButton {
	private static final Insets margins = new Insets(0, 0, 0, 0);
	public C4TToolBarButton(Icon icon){
		super(icon);
		setMargin(margins);
		// Without the next two lines 
		// text would appear on the right of the icon
	    setVerticalTextPosition(SwingConstants.BOTTOM);
	    setHorizontalTextPosition(SwingConstants.CENTER);

	    
	}
	
	public C4TToolBarButton(String imageFile){
		// Every constructor goes through the Icon one, so each button gets the same margin and
		// text placement.
		this(new ImageIcon(imageFile));
	}

	public C4TToolBarButton(String imageFile, String text){
		this(new ImageIcon(imageFile));
		setText(text);
	}

}
