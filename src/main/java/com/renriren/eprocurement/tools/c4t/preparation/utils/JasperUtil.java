/*
 * Builds and shows a Jasper report from the current tender XML file. getJasperTemplate passes the
 * file from FileUtils.getCurrentFile through getSortedXml, which reorders the envelopes by their
 * pos attribute and recursively sorts the sections and criteria inside non-financial envelopes.
 * The result is written next to the input as "sorted_" plus its name, and that file becomes the
 * XML data source for the compiled template loaded from the classpath. Both sort helpers change
 * the JDOM tree in place: each copies the element children, detaches all content, reorders the
 * copy and re-adds it.
 */
package com.renriren.eprocurement.tools.c4t.preparation.utils;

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

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JasperUtil {

    /**
     * Classpath-relative path of the compiled report, resolved through the class loader rather
     * than the working directory.
     */
    private static String template = "jasper/Tender_Report.jasper";

    /**
     * 
     * display the report in jasper viewer
     * 
     */
    @SuppressWarnings("unchecked")
    public static void getJasperTemplate() {
        HashMap params = new HashMap();
        // SUBREPORT_DIR and REPORT_LOCALE are passed to the fill as report parameters; the locale
        // comes from C4TApplicationResources.language.
        params.put("SUBREPORT_DIR", "jasper");
        params.put("REPORT_LOCALE", new Locale(C4TApplicationResources.language));
        try {
            ClassLoader clsLoader = Class.forName("com.renriren.eprocurement.tools.c4t.preparation.utils.JasperUtil").getClassLoader();

            // The data source yields one record per node matched by "/c4t" in the sorted copy, not
            // in the original file.
            JRXmlDataSource ds = new JRXmlDataSource(JasperUtil.getSortedXml(FileUtils.getCurrentFile()), "/c4t");

            InputStream templateReport = clsLoader.getResourceAsStream(template);
            JasperPrint aPrint;
            try {
                aPrint = JasperFillManager.fillReport(templateReport, params, ds);
            } finally {
                // The template stream is closed even when filling throws; the null check covers a
                // template that was not found on the classpath.
                if (templateReport != null) {
                    templateReport.close();
                }
            }
            C4TJasperViewer.viewReport(aPrint);
        } catch (Exception e) {
            System.out.println("Error in jasper report");
            e.printStackTrace();
        }
    }

    /**
     * sorting the XML using positions set when filling the tender document
     *
     * @param input
     * @return return the sorted file
     * @throws JDOMException
     * @throws IOException
     */

    public static File getSortedXml(File input) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        XMLOutputter xmlOutput = new XMLOutputter();
        Document document = (Document) builder.build(input);
        xmlOutput.setFormat(Format.getPrettyFormat());
        Element rootNode = document.getRootElement();
        List lista = new ArrayList(rootNode.getChildren());
        // sorts the envelopes only in the initial stage
        boolean sorted = false;

        // The flag is set to false just above, so this block runs on every call.
        if (!sorted) {
            // Envelopes are reordered first, so the loop below walks the root's children in their
            // new order.
            JasperUtil.sortEnvelopes(rootNode);

            for (Element child : (List<Element>) rootNode.getChildren()) {
                // Only children named envelope whose type attribute is not "financial" have their
                // contents sorted; financial envelopes keep their document order inside.
                if (!("financial".equals(child.getAttributeValue("type"))) && ("envelope".equals(child.getName()))) {
                    // sort the children of each non-financial envelope
                    JasperUtil.sortChildren(child);
                }
            }
        }
        // The sorted tree is pretty-printed as UTF-8 to a sibling file, so /tmp/t.xml becomes
        // /tmp/sorted_t.xml, and any existing file of that name is overwritten.
        Writer out = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(input.getParent() + File.separator + "sorted_" + input.getName()), "UTF-8"));
        try {
            xmlOutput.output(document, out);
        } finally {
            out.close();
        }
        return new File(input.getParent() + File.separator + "sorted_" + input.getName());
    }

    /**
     * sorts the envelopes in the right position
     * 
     * @param parent
     */
    private static void sortEnvelopes(Element parent) {
        List<Element> children = null;
        Element tempLabel = null;
        children = new ArrayList<Element>(parent.getChildren());
        // Sorting happens only when the first child carries pos; otherwise the root is left as is.
        // A root with no element children makes get(0) throw IndexOutOfBoundsException, which
        // surfaces in getJasperTemplate's catch.
        if (children.get(0).getAttribute("pos") != null) {
            // All content is detached here, including text and comments, and only the elements in
            // the copy are put back.
            parent.removeContent();
            for (int i = 0; i < children.size(); i++) {
                // Non-envelope children are taken out so that the comparator, which needs a
                // numeric pos on every element, sees only envelopes; tempLabel holds the last one
                // removed.
                if (!("envelope".equals(children.get(i).getName()))) {
                    tempLabel = children.get(i);
                    children.remove(i);
                }
            }
            Collections.sort(children, new Comparator<Element>() {
                @Override
                public int compare(Element child1, Element child2) {
                    // A missing pos gives a NullPointerException and a non-numeric pos gives a
                    // NumberFormatException. Collections.sort is stable, so envelopes with pos 2,
                    // 0, 2 end up as 0, then the two 2s in document order.
                    int pos1 = Integer.parseInt(child1.getAttribute("pos").getValue());
                    int pos2 = Integer.parseInt(child2.getAttribute("pos").getValue());
                    if (pos1 > pos2) {
                        return 1;
                    } else if (pos2 > pos1) {
                        return -1;
                    }
                    return 0;
                }
            });
            // The held label goes back in front of the sorted envelopes.
            if (tempLabel != null) {
                children.add(0, tempLabel);
            }
            parent.addContent(children);
        }

    }

    /**
     * sort the children of the parent node by using the position stored on the child i.e. <envelope pos="0"/>
     *
     * @param parent
     */

    private static void sortChildren(Element parent) {
        List<Element> children = null;
        children = new ArrayList<Element>(parent.getChildren());

        // firstly removing the content
        parent.removeContent();
        boolean levelOne = true;
        Element tempLabel = null;

        // A second child with level above 1 marks the first child as a heading, which is held
        // aside unsorted. For example, [title, section level=2 pos=1, section level=2 pos=0]
        // becomes [title, pos 0, pos 1].
        if (children.size() > 1 && children.get(1).getAttributeValue("level") != null
                && Integer.parseInt(children.get(1).getAttributeValue("level")) > 1) {
            levelOne = false;
            tempLabel = children.get(0);
            children.remove(0);
        }

        // The list is sorted only when its first element is a section or criterion, and then every
        // element in it needs a numeric pos.
        if (children.size() != 0 && (children.get(0).getName().equals("section") || children.get(0).getName().equals("criterion"))) {
            Collections.sort(children, new Comparator<Element>() {
                @Override
                public int compare(Element child1, Element child2) {
                    int pos1 = Integer.parseInt(child1.getAttribute("pos").getValue());
                    int pos2 = Integer.parseInt(child2.getAttribute("pos").getValue());
                    if (pos1 > pos2) {
                        return 1;
                    } else if (pos2 > pos1) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Element child = children.get(i);
                // Each section is sorted recursively after its own position is fixed; criteria are
                // not descended into.
                if (child.getName().equals("section")) {
                    JasperUtil.sortChildren(child);
                }
            }
        }

        // The heading held aside earlier is restored as the first child.
        if (!levelOne) {
            children.add(0, tempLabel);
        }

        // finally add all children after sorting
        parent.addContent(children);
    }
}
