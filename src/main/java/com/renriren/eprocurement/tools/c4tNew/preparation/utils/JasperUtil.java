/*
 * Fills a compiled Jasper tender report from the current XML file, then either shows it in a
 * viewer or exports it as a PDF. Both public methods first call getSortedXml. That method parses
 * the file with external entities and DTD loading turned off, orders envelopes and their sections
 * and criteria by numeric pos attributes, and writes the result beside the input with a "sorted_"
 * prefix. The sorted file is the data source and the template comes from the class path. Any
 * failure is logged and rethrown.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class creates the Jasper report for the tender
 * </p>
 *
 */
public class JasperUtil {

  /**
   * Shared by both report methods to log a failure before it is rethrown.
   */
  protected static final Logger log = LoggerFactory.getLogger(JasperUtil.class);

  /**
   * The template
   */
  private static String template = "jasper/Tender_Report.jasper";

  /**
   * <p>
   * Creates the Jasper template report. This is used for viewing reports on
   * the C4T user interface
   * </p>
   *
   * @throws Exception error in the jasper report
   */
  public static void getJasperTemplate()
          throws Exception {

    HashMap params;
    params = new HashMap();
    // Sends subreport lookups to the same "jasper" resource folder that holds the main template.
    params.put("SUBREPORT_DIR", "jasper");
    // The locale is built from a language code alone, with no country part.
    params.put("REPORT_LOCALE", new Locale(C4TApplicationResources.language));
    // The property is read as text with "false" as the default, and Boolean.valueOf maps anything
    // but a case-insensitive "true" to false, so the report gets the String "true" or "false".
    params.put("CERTIFICATE_EDIT_ALLOWED", Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false")).toString());
    try {

      // Create the jasper print object
      ClassLoader clsLoader = Class.forName("com.renriren.eprocurement.tools.c4tNew.preparation.utils.JasperUtil").getClassLoader();
      // The data source reads the sorted copy, not the original, and the XPath /c4t selects the
      // root element as the records.
      JRXmlDataSource ds = new JRXmlDataSource(getSortedXml(FileUtils.getCurrentFile()), "/c4t");
      // getResourceAsStream gives null when the template is not on the class path, and the null
      // check below only guards the close.
      InputStream templateReport = clsLoader.getResourceAsStream(template);
      JasperPrint aPrint;
      try {
        // The finally block closes the template stream whether or not filling succeeds.
        aPrint = JasperFillManager.fillReport(templateReport, params, ds);
      } finally {
        if (templateReport != null) {
          templateReport.close();
        }
      }
      C4TJasperViewer.viewReport(aPrint);
    } catch (Exception e) {
      log.error("Error in jasper report", e);
      // Rethrowing after logging lets the caller see the failure.
      throw e;
    }
  }

  /**
   * <p>
   * Creates the Jasper template report. This is used when a report is created
   * as a pdf
   * </p>
   *
   * @param destFileName the destination file name
   * @throws Exception error in the jasper report
   */
  public static void getJasperPDF(String destFileName)
          throws Exception {

    HashMap params;
    params = new HashMap();
    params.put("SUBREPORT_DIR", "jasper");
    params.put("REPORT_LOCALE", new Locale(C4TApplicationResources.language));
    params.put("CERTIFICATE_EDIT_ALLOWED", Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false")).toString());

    try {
      ClassLoader clsLoader = Class.forName("com.renriren.eprocurement.tools.c4tNew.preparation.utils.JasperUtil").getClassLoader();
      JRXmlDataSource ds = new JRXmlDataSource(getSortedXml(FileUtils.getCurrentFile()), "/c4t");
      InputStream templateReport = clsLoader.getResourceAsStream(template);
      JasperPrint aPrint;
      try {
        aPrint = JasperFillManager.fillReport(templateReport, params, ds);
      } finally {
        if (templateReport != null) {
          templateReport.close();
        }
      }
      // destFileName is used as a directory and the file is always named tp.pdf, so "/out" gives
      // "/out/tp.pdf".
      JasperExportManager.exportReportToPdfFile(aPrint, destFileName + File.separator + "tp.pdf");
    } catch (Exception e) {
      log.error("Error in jasper report", e);
      throw e;
    }
  }

  /**
   * <p>
   * Gets the sorted XML document
   * </p>
   *
   * @param input the input file
   * @return the sorted file
   * @throws JDOMException error in the xml document
   * @throws IOException   error in the xml document
   */
  public static File getSortedXml(File input)
          throws JDOMException, IOException {

    SAXBuilder builder = new SAXBuilder();
    // Do not resolve external entities or DTDs
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    XMLOutputter xmlOutput = new XMLOutputter();
    // The parser features above must be set before build for them to apply to this parse.
    Document document = builder.build(input);
    xmlOutput.setFormat(Format.getPrettyFormat());
    Element rootNode = document.getRootElement();
    List<Element> temp = new ArrayList<Element>(rootNode.getChildren());
    boolean sorted = false;
    if (!sorted) {
      // Envelopes are ordered first. Then the content of each envelope whose type is not
      // "financial" is sorted, and financial envelopes keep their children in file order.
      sortEnvelopes(rootNode);
      for (Element child : (List<Element>) rootNode.getChildren()) {
        if (!"financial".equals(child.getAttributeValue("type")) && "envelope".equals(child.getName())) {
          sortChildren(child);
        }
      }
    }
    // Written as UTF-8 next to the input and overwriting any earlier copy, so "/d/t.xml" gives
    // "/d/sorted_t.xml".
    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(input.getParent() + File.separator + "sorted_" + input.getName()), "UTF-8"));
    try {
      xmlOutput.output(document, out);
    } finally {
      out.close();
    }
    return new File(input.getParent() + File.separator + "sorted_" + input.getName());
  }

  /**
   * <p>
   * It sets the envelopes
   * </p>
   *
   * @param parent the parent element
   */
  private static void sortEnvelopes(Element parent) {
    List<Element> others = new ArrayList<Element>();
    List<Element> children = new ArrayList<Element>(parent.getChildren());
    // Sorting happens only when the first child has pos, and a root with no children makes get(0)
    // throw IndexOutOfBoundsException.
    if (children.get(0).getAttribute("pos") != null) {
      // removeContent drops all content, text included, so only the elements re-added below
      // remain.
      parent.removeContent();
      // Walking backwards keeps remove(i) from shifting unvisited indices, and add(0, ...) keeps
      // the other elements in their original order.
      for (int i = children.size() - 1; i >= 0; i--) {
        if (!"envelope".equals(children.get(i).getName())) {
          others.add(0, children.remove(i));
        }
      }
      // Orders envelopes by integer pos, so 3, 1, 2 becomes 1, 2, 3, and every envelope needs a
      // numeric pos. Collections.sort is stable, so equal values keep their order.
      Collections.sort(children, new Comparator<Element>() {

        public int compare(Element child1, Element child2) {
          int pos1 = Integer.parseInt(child1.getAttribute("pos").getValue());
          int pos2 = Integer.parseInt(child2.getAttribute("pos").getValue());
          if (pos1 > pos2) {
            return 1;
          } else if (pos2 > pos1) {
            return -1;
          } else {
            return 0;
          }
        }
      });
      parent.addContent(children);
      // Elements that are not envelopes go after all envelopes.
      parent.addContent(others);
    }
  }

  /**
   * <p>
   * It sets the children
   * </p>
   *
   * @param parent the parent element
   */
  private static void sortChildren(Element parent) {

    // A copy is taken because removeContent next detaches the live children.
    List<Element> children = new ArrayList<Element>(parent.getChildren());
    parent.removeContent();
    boolean levelOne = true;
    Element tempLabel = null;
    // When the second child has level above 1, the first child is held aside as a label and kept
    // out of the sort.
    if ((children.size() > 1) && ((children.get(1).getAttributeValue("level") != null) && (Integer.parseInt(children.get(1).getAttributeValue("level")) > 1))) {
      levelOne = false;
      tempLabel = children.get(0);
      children.remove(0);
    }
    if (children.size() == 0) {
      // noop
    } else if (children.get(0).getName().equals("section") || children.get(0).getName().equals("criterion")) {
      // Sorts only when the first remaining child is a section or criterion, and the comparator
      // treats any pair with another element name as equal.
      Collections.sort(children, new Comparator<Element>() {

        public int compare(Element child1, Element child2) {
          if (("section".equalsIgnoreCase(child1.getName()) || "criterion".equalsIgnoreCase(child1.getName())) && ("section".equalsIgnoreCase(child2.getName()) || "criterion".equalsIgnoreCase(child2.getName()))) {
            // Every section and criterion compared here must carry a numeric pos.
            int pos1 = Integer.parseInt(child1.getAttribute("pos").getValue());
            int pos2 = Integer.parseInt(child2.getAttribute("pos").getValue());
            if (pos1 > pos2) {
              return 1;
            } else if (pos2 > pos1) {
              return -1;
            } else {
              return 0;
            }
          } else {
            return 0;
          }

        }
      });
    }
    if (children.size() > 0) {
      for (int i = 0; i < children.size(); i++) {
        Element child = children.get(i);
        if (child.getName().equals("section")) {
          // Recursion goes into sections only, so the content of a criterion is never reordered.
          sortChildren(child);
        }
      }
    }
    if (!levelOne) {
      // The held label goes back to index 0, ahead of the sorted children.
      children.add(0, tempLabel);
    }
    // Re-attaches the children in their new order.
    parent.addContent(children);
  }
}
