/*
 * A toolbar button built from an icon, with zero margins and any text centred below the icon.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.toolbar;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class C4TToolBarButton extends JButton {
	   private final static Insets margins = new Insets(0, 0, 0, 0);


	  public C4TToolBarButton(Icon icon) {
	    super(icon);
	    setMargin(margins);
	    
	    setVerticalTextPosition(AbstractButton.BOTTOM);
  	setHorizontalTextPosition(AbstractButton.CENTER);
	  }

	  public C4TToolBarButton(String img) {
	    // The string is a file path handed to ImageIcon.
	    this(new ImageIcon(img));
	  	}

	  public C4TToolBarButton(String img, String text) {
	    this(new ImageIcon(img));
	    setText(text);	    
	  	}
}
