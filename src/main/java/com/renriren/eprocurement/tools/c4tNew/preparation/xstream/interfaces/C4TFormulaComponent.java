package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces;

/**
 * A part of a criterion's scoring formula: a score or an option.
 */
public interface C4TFormulaComponent {

	/**
	 * Logs the part.
	 */
	void print();
}
