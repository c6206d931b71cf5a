package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

/**
 * Roman numerals for section numbers (I, II, ... joined as "II.I" for subsections).
 */
public class RomanNumericUtil {

	/** Values in descending order, including the subtractive pairs (CM, CD, XC, XL, IX, IV). */
	private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

	private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

	private RomanNumericUtil() {
	}

	/**
	 * Writes a number in Roman numerals, e.g. 4 gives "IV", 14 "XIV" and 1994 "MCMXCIV". Above 3999
	 * the thousands are repeated M's. Roman numerals have no zero or negatives, so a number below 1
	 * is returned in decimal digits.
	 *
	 * @param number
	 *          the number, normally 1 or more
	 * @return the Roman numeral
	 */
	public static String toRoman(int number) {
		if (number < 1) {
			return String.valueOf(number);
		}
		StringBuilder roman = new StringBuilder();
		int rest = number;
		for (int i = 0; i < VALUES.length; i++) {
			while (rest >= VALUES[i]) {
				roman.append(SYMBOLS[i]);
				rest -= VALUES[i];
			}
		}
		return roman.toString();
	}
}
