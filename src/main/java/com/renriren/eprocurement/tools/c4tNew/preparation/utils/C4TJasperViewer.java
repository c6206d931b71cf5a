package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Preview window of the tender report.
 */
public class C4TJasperViewer {

	/**
	 * Shows the report in the library's viewer; closing the viewer leaves the tool running.
	 */
	public static void viewReport(JasperPrint print) {
		JasperViewer.viewReport(print, false);
	}
}
