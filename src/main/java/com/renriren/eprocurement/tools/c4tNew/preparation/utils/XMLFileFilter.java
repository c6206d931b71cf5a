package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SimpleFilter;

/**
 * File chooser filter for tender files: folders and <code>*.xml</code>.
 */
public class XMLFileFilter extends SimpleFilter {

	public XMLFileFilter() {
		super("xml", "XML Files");
	}
}
