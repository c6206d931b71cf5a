package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;

/**
 * Holds the 'strings' used in the about dialog
 */
public class AboutTitles {
	static String labelCePEn = "e-PPS e-Tendering";
	/**
	 * Each getTitle call reads a label in English and switches the shared resources back to the
	 * language in use. These fields must stay above TITLE2 and TITLE3, because static initialisers
	 * run in declaration order.
	 */
	static String labelTPTEn = getTitle("en", "label.tender.preparation.tool");
	static String labelVersionEn = getTitle("en", "label.version");
	static String labelCountryEn = getTitle("en", "label.country");
	
	// product name and tool name
	public static final String TITLE2 = "<html><font size='3'>" +
		"<p>" + labelCePEn + "</p><br></br>" + labelTPTEn + 
		"</font></html>";
	
	// Version
	public static final String TITLE3 = 
		"<html><font size='3'>" + labelVersionEn + ": " + (C4TApplicationResources.getBooleanProperty("version.control.enabled", false) ? C4TApplicationResources.PACK_PROPS.getProperty("tpt.version"):"0.1") + "</font></html>";
	
	// Maker and website link
	public static final String TITLE6 = 
		"Created by: EXAMPLE VENDOR LTD.";
	public static final String TITLE7 = "<html><a href=\"http://www.vendor.example/\"> http://www.vendor.example</a><html>";

	/**
	 * Returns the label in the given language; the resources keep the language in use.
	 */
	public static String getTitle(String language, String label){
		String current = C4TApplicationResources.getLanguage();
		C4TApplicationResources.changeLanguage(language);
		String title = C4TApplicationResources.getLabel(label);
		C4TApplicationResources.changeLanguage(current);
		return title;
	}

}
