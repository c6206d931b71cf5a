/*
 * Defines six constants that tag the component kinds shown as tree nodes.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components;

/**
 * The Enum JTreeC4TCompopnentType.
 */
public enum JTreeC4TCompopnentType {

    C4TLot,
    C4TEnvelope,
    C4TSection,
    C4TCriterion,
    C4TBody,
    C4TYear;
}
