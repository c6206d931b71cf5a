package com.renriren.eprocurement.tools.c4tNew.preparation.components;

/**
 * The Enum JTreeC4TCompopnentType.
 * A list of the components used to identify each C4T Component
 * in the JTree
 */
public enum JTreeC4TCompopnentType {

	/** The c4 tlot component. */
	C4TLot,

	/** The c4 tenvelope component. */
	C4TEnvelope,

	/** The c4 tsection component. */
	C4TSection,

	/** The c4 tcriterion component. */
	C4TCriterion,

	/** The C4 tbody component. */
	C4TBody,

	/** The c4 tyear. */
	C4TYear

}
