/*
 * Loads a TrueType font from a classpath resource on first request and caches it in a static
 * field, so later calls return the cached font; the setter can replace that cached value directly.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;

public class FontC4TUtils{

	private static FontC4TUtils instance = null;
	private static Font armArialFont;

	
	/**
	 * Return Arial ArmFont font, loading it on first use.
	 * 
	 * @return the font.
	 */
	public static Font getArmArialFont(){
		try{
			// When loading throws, the exception is printed and the field stays null, so null is
			// returned and the next call tries again.
			if (armArialFont == null){
				ImageC4TUtils.getApplicationIcon();
				URL url = FontC4TUtils.class.getClassLoader().getResource(armArialFontPath);
				System.out.println("url "+url.getPath());
				InputStream dynamicFontStream = url.openStream();

				Font dynamicFont = Font.createFont(Font.TRUETYPE_FONT, dynamicFontStream);
				System.out.println("dynamicFont "+dynamicFont);

				setArmArialFont(dynamicFont);
				dynamicFontStream.close();
				
			}
		}catch (Exception e){
			e.printStackTrace();
		} 
		return armArialFont;
	}
	/**
	 * Set Arial ArmFont font.
	 * 
	 * @param f -
	 *            the font.
	 */
	public static void setArmArialFont(Font f){
		armArialFont = f;
	}
	
	/**
	 * Resolved against the class loader root, so it carries no leading slash.
	 */
	private static String armArialFontPath = "tool/fonts/RusArial.TTF";
	
}
