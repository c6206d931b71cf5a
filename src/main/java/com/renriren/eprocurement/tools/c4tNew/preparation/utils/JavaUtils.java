package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import org.apache.commons.lang.SystemUtils;

/**
 * C4T tool. This class checks the java version
 */
public class JavaUtils {

	/**
	 * Get java version as a float
	 */
	private static float getJavaVersionAsFloat() {
		if (SystemUtils.JAVA_VERSION_TRIMMED == null) {
			return 0;
		}
		
		String str = SystemUtils.JAVA_VERSION_TRIMMED.substring(0, Math.min(3, SystemUtils.JAVA_VERSION_TRIMMED.length()));
		try {
			return Float.parseFloat(str);		
		} catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Check if current version is at least the one specified in the parameter
	 */
	public static boolean isJavaVersionAtLeast(float requiredVersion) {
		return getJavaVersionAsFloat() >= requiredVersion;
	}
}
