/*
 * Renders a criterion's attachment cell as a centred row of buttons. The first button reads attach
 * or remove depending on whether the criterion names a relevant document, and a see button appears
 * only when it does. An asterisk precedes them when an attachment is mandatory. Both buttons paint
 * their own rounded gradient background and are reused for every cell. Any other cell value falls
 * back to a plain default renderer.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.swing.table;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.PanelUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A Cell Renderer for Columns where a file is attached or detached
 *
 *
 */
public class FOTableFileCellRenderer extends JPanel implements TableCellRenderer {

    /**
     * Paints a rounded rectangle filled with a vertical gradient, from the 'to' colour at the top
     * to the 'from' colour at the bottom, then lets the button draw its text on top.
     * Size-dependent fields are recomputed on every paint. At the 75 by 40 preferred size, the
     * corner arcs are about 5.8 wide and 20 high.
     */
    private JButton theButton = new JButton() {

        private int w;
        private int h;
        private RoundRectangle2D re;
        private double wRatio = 13.0;
        private double hRatio = 2.0;
        private double arcw;

        private double arch;

        @Override
        public void paintComponent(Graphics g) {

            w = getWidth();
            h = getHeight();

            arcw = getWidth() / wRatio;
            arch = getHeight() / hRatio;

            re = new RoundRectangle2D.Double(0.0, 0.0, w, h, arcw, arch);

            GradientPaint push;
            push = new GradientPaint(0, 0,
                    PanelUtils.tableButtonBackgroundToColor, 0, h,
                    PanelUtils.tableButtonBackgroundFromColor);

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(push);
            g2.fill(re);
            super.paintComponent(g2);

        }
    };

    /**
     * Paints exactly like theButton. This one carries the fixed see label and is shown only for
     * criteria that name a document.
     */
    private JButton theButton1 = new JButton() {

        private int w;
        private int h;
        private RoundRectangle2D re;
        private double wRatio = 13.0;
        private double hRatio = 2.0;
        private double arcw;
        private double arch;

        @Override
        public void paintComponent(Graphics g) {

            w = getWidth();
            h = getHeight();

            arcw = getWidth() / wRatio;
            arch = getHeight() / hRatio;

            re = new RoundRectangle2D.Double(0.0, 0.0, w, h, arcw, arch);

            GradientPaint push;
            push = new GradientPaint(0, 0,
                    PanelUtils.tableButtonBackgroundToColor, 0, h,
                    PanelUtils.tableButtonBackgroundFromColor);

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(push);
            g2.fill(re);
            super.paintComponent(g2);

        }
    };

    /**
     * Replaced by a new box on every getTableCellRendererComponent call, so it only ever holds the
     * last cell's layout.
     */
    private Box horizontalBox;

    /**
     * Construct this renderer
     */
    public FOTableFileCellRenderer() {

        this.setLayout(new BorderLayout());

        theButton.setOpaque(true);
        theButton.setBorderPainted(false);

        theButton.setPreferredSize(new Dimension(75, 40));

        theButton.setFont(PanelUtils.tableButtonLabelFont);
        theButton.setForeground(PanelUtils.tableButtonLabelFontColor);

        theButton.setContentAreaFilled(false);

        // theButton gets no text here because its label is chosen per cell, whereas theButton1's
        // label never changes.
        theButton1.setText(
                C4TApplicationResources.getLabel("label.criterion.button.file.see"));

        theButton1.setOpaque(true);
        theButton1.setBorderPainted(false);

        theButton1.setPreferredSize(new Dimension(75, 40));

        theButton1.setFont(PanelUtils.tableButtonLabelFont);
        theButton1.setForeground(PanelUtils.tableButtonLabelFontColor);

        theButton1.setContentAreaFilled(false);

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A renderer component is only stamped onto the table, not kept, so the two shared buttons
        // serve every cell. Their text is reset on each call, and adding them to a new box moves
        // them out of the previous one.
        if (value != null && value instanceof C4TCriterion) {
            C4TCriterion criterion = (C4TCriterion) value;

            String relDoc = criterion.getRelevantDoc();

            // A document name that is blank after trimming counts as no attachment and gives the
            // attach label. Any other name gives the remove label plus the see button.
            if (relDoc != null && !relDoc.trim().equals("")) {
                theButton.setText(
                        C4TApplicationResources.getLabel("label.criterion.button.file.remove"));
            } else {

                theButton.setText(
                        C4TApplicationResources.getLabel("label.criterion.button.file.attach"));
            }

            // Glue on both sides centres the content. A blank label takes the asterisk's place
            // when the attachment is not mandatory.
            horizontalBox = Box.createHorizontalBox();
            horizontalBox.add(Box.createGlue());

            Integer mandAttachment = ((C4TCriterion) value).getMandatorytAttachment();

            if (mandAttachment != null && mandAttachment == 1) {
                horizontalBox.add(new JLabel("*"));
            } else {
                horizontalBox.add(new JLabel(" "));
            }

            horizontalBox.add(theButton);
            if (relDoc != null && !relDoc.trim().equals("")) {
                horizontalBox.add(Box.createRigidArea(new Dimension(5, 0)));
                horizontalBox.add(theButton1);
            }
            horizontalBox.add(Box.createGlue());

            return horizontalBox;

        } else {

            // Values that are not criteria, including null, are drawn by a new default renderer on
            // each call.
            DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
            return dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

}
