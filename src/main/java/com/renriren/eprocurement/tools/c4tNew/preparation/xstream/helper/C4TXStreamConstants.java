/*
 * Holds shared string values for C4T XML handling: a day/month/year date pattern, the root tag
 * name, section type names and packing type codes.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper;

public class C4TXStreamConstants {

    public static String DATE_FORMAT = "dd/MM/yyyy";

    public static String C4T_XML_HEADER = "c4t";
    public static String C4T_XML_SECTION_TYPE_PROOF = "proofDocs";
    public static String C4T_XML_SECTION_TYPE_TECHNICAL = "technical";
    public static String C4T_XML_SECTION_TYPE_COMMERCIAL = "commercial";
    public static String C4T_XML_SECTION_TYPE_FINANCIAL = "financial";
    public static String C4T_XML_SECTION_TYPE_OFFLINE = "offline";

    /**
     * Packing types are stored as the strings "1" and "2", not as numbers.
     */
    public static String C4T_XML_PACKING_TYPE_SINGLE = "1";
    public static String C4T_XML_PACKING_TYPE_DOUBLE = "2";

}
