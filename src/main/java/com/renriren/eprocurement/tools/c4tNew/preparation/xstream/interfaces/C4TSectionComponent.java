package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces;

/**
 * A part that an envelope or a section holds: a section, a criterion or a year of prices.
 */
public interface C4TSectionComponent extends JTreeC4TCompopnent {

	/**
	 * Logs the part and its children.
	 */
	void print();
}
