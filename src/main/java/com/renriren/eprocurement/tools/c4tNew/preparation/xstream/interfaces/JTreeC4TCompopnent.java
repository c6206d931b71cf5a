package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;

/**
 * A part of the tender (body, lot, envelope, section, criterion or year) that is shown as a node
 * of the tender tree. Every tree node's user object is one of these.
 */
@SuppressWarnings("rawtypes")
public interface JTreeC4TCompopnent extends Comparable {

	/**
	 * @return the kind of tree node this part is shown as
	 */
	JTreeC4TCompopnentType getJType();

	/**
	 * @return the text the tree shows for this part
	 */
	String writeValues();

	/**
	 * @return the name of this part; by default the text the tree shows
	 */
	default String getName() {
		return writeValues();
	}
}
