/*
 * Defines eight constants that classify a criterion, the last being Error.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components;

/**
 * The Enum C4TCriterionType.
 */
public enum C4TCriterionType {

    Text,
    Area,
    Numeric,
    Date,
    Daterange,
    File,
    List,
    Error;
}
