/*
 * Builds a toolbar of three icon buttons, each with a tooltip, and lets the caller show or hide
 * text labels that copy those tooltips.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.toolbar;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class C4TToolBar extends JToolBar {

	public C4TToolBar() {
		
		String[] images = {
				"folder_man.png", 
				"3floppy_unmount.png", 
				"error.png"
				};
		
		
		String[] descr = {
				"Open", 
				"Save", 
				"Close"
				};
		
		
		  Insets margins = new Insets(0, 0, 0, 0);
		  for (int n = 0; n < descr.length; n++)	  
			  	{
				
			  // The icon path is relative to the working directory, for example
			  // images/32x32/error.png on Unix-like systems.
			  C4TToolBarButton b = new C4TToolBarButton("images"+File.separatorChar+"32x32"+File.separatorChar+images[n]);
			  			
			  b.setBorder(new EmptyBorder(new Insets(0, 1, 0, 5)));
			  b.setToolTipText(descr[n]);
		      b.setMargin(margins);
			  add(b);
			  	}
		
	}

	public void setTextLabels(boolean e) {
		
		
	    int i = 0; 
	    Component c;
	    // getComponentAtIndex returns null past the last item, which ends the loop; every
	    // component must be a C4TToolBarButton or the cast throws.
	    while((c=getComponentAtIndex(i++)) != null) {
	    	
	    	
	      C4TToolBarButton b = (C4TToolBarButton)c;
	      
	      if(e)
	    	  {
	        b.setText(b.getToolTipText());
	    	  }
	      else
	    	  b.setText(null);
	      }
	
	}
	

	
	}
