package com.renriren.eprocurement.tools.c4tNew.preparation.components;

/**
 * The Enum C4TCriterionType.
 * Used to create the basic criterion.
 */
public enum C4TCriterionType {
	
	/** The text. */
	Text,
	
	/** The area. */
	Area,
	
	/** The numeric. */
	Numeric,
	
	/** The date. */
	Date,
	
	/** The daterange. */
	Daterange,
	
	/** The file. */
	File,
	
	/** The list. */
	List,
	
	/** The error. */
	Error,
	
	/** The amount. */
	Amount
}
