/*
 * Builds the Swing panel shown for the selected node of the tender-document tree, choosing a
 * builder from the node's component type: criterion, section, envelope, body or year. Section and
 * envelope panels stack header rows, child rows and separators; clicking a row's button or label
 * selects the matching node in the JTree. A financial envelope without present-value calculation
 * first groups its criteria's prices into per-year objects and shows the first year's table. Year
 * panels fill an FOTableModel and wire a further-discount field that writes back into the envelope
 * and recalculates the model. The only shared state is the static veto listener, which each year
 * panel replaces.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEvent;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsListener;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4t.preparation.components.helper.TreeNodesUtil;
import com.renriren.eprocurement.tools.c4t.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4t.preparation.swing.multiitem.MultiItemReport;
import com.renriren.eprocurement.tools.c4t.preparation.swing.table.FOJTable;
import com.renriren.eprocurement.tools.c4t.preparation.swing.table.FOTableModel;
import com.renriren.eprocurement.tools.c4t.preparation.swing.text.DoubleinputVerifier;
import com.renriren.eprocurement.tools.c4t.preparation.swing.tree.VetoableTreeSelectionModel;
import com.renriren.eprocurement.tools.c4t.preparation.utils.AppletCommunicationUtil;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4t.preparation.utils.TextWrapLabelUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveDouble;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

/**
 * All members are static. Every panel is built fresh from the model objects held by the tree
 * nodes, and its listeners write user edits straight back into those objects.
 */
public class JTreeC4TCompopnentFactory {
	
	/**
	 * Veto listener of the most recently built further discount field. Listeners of earlier
	 * panels stay registered but do nothing.
	 */
	private static VetoableChangeListener activeFdrVetoListener;
	
	/**
	 * Entry point for the tree's detail area. A null node, a null user object, or a component type
	 * not handled by the switch each yield an empty JPanel. Any non-null user object must
	 * implement JTreeC4TCompopnent, or the cast throws ClassCastException.
	 */
	public static JPanel getC4TSectionComponent(C4TTreeNode node, final JTree xmlTree){
		
		if(node == null){
			return new JPanel();
		}
		
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		
		if(sectionComponent == null){
			return new JPanel();
		}
		
		// Switching on an enum value throws NullPointerException if getJType returns null, so
		// every component type must report a type.
		switch(sectionComponent.getJType()){
			case C4TCriterion :{
				return JTreeC4TCompopnentFactory.getPanelForCriterion(sectionComponent, node, xmlTree);
			}
			case C4TSection : {
				return JTreeC4TCompopnentFactory.getPanelForSection(node, xmlTree);
			}
			case C4TEnvelope : {
				return JTreeC4TCompopnentFactory.getPanelForEnvelope(sectionComponent, node, xmlTree);
			}
			case C4TBody : {
				return JTreeC4TCompopnentFactory.getPanelForBody(sectionComponent, node, xmlTree);
			}
			// This overload reads its C4TYear from the node and its envelope from the node's
			// parent. The other overload takes an already grouped year and the envelope node
			// itself.
			case C4TYear:{
				return JTreeC4TCompopnentFactory.getPanelForYear(node, xmlTree);
			}
		}
		
		return new JPanel();
	}

	/**
	 * The caller has already matched the C4TCriterion type, so this cast holds. All of the
	 * criterion form comes from C4TCriterionFactory.
	 */
	private static JPanel getPanelForCriterion(JTreeC4TCompopnent sectionComponent, C4TTreeNode node, final JTree xmlTree) {
		C4TCriterion criterion = (C4TCriterion) sectionComponent;
		
		return C4TCriterionFactory.getC4TSectionComponent(criterion, node, xmlTree);
	}

	/**
	 * There are three outcomes. A financial multi-item envelope gets a MultiItemReport. Any other
	 * financial envelope gets either a year table or a C4TTotalFOPanel. Every other envelope type
	 * gets a header followed by one clickable row per child section.
	 */
	private static JPanel getPanelForEnvelope(final JTreeC4TCompopnent sectionComponent, final C4TTreeNode node,
																							final JTree xmlTree) {
		
		final C4TEnvelope env =  (C4TEnvelope) sectionComponent;
		
		// The type match ignores case, so stored values such as "Financial" or "FINANCIAL" both
		// take this branch.
		if(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(env.getType())){
			
			if(env.getMulti_item()){
				
				/* Making form for multi item environment with multi item report */
					final JPanel currentPanel = new JPanel();
					currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
				
					// MultiItemReport receives the tree and the node. The scroll pane allows
					// vertical scrolling only, so the report must fit its width.
					MultiItemReport panelInner = new MultiItemReport(xmlTree, node);
					
					JScrollPane scroll = new JScrollPane(panelInner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
					currentPanel.add(scroll);
				
				return currentPanel;
			} else {
				
				/* Making form for financial section */
					
					JPanel currentPanel = new JPanel();
					currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
					// If the envelope has no child nodes, this plain background panel is what gets
					// returned.
					currentPanel.setBackground(PanelUtils.panelColorBackground);

					//if present value is not calculated
					if(!env.getPresentValueCalc()){
						
						if(env.getNodes() != null && !env.getNodes().isEmpty()){
							C4TYear year = null;
							
							// The argument only sets the list's initial capacity; the list still
							// starts empty. getNumOfYears must be non-null here, or intValue
							// throws.
							List<C4TYear> years = new ArrayList<C4TYear>(env.getNumOfYears().intValue()); 
							
							
							// i counts criteria and j counts price positions within the current
							// criterion. Position j becomes the index of the year object.
							int i = 0,
									j = 0;
							C4TPrice price = null;
							C4TCriterion criterion = null;
							List<C4TPrice> prices = null;
							
							// group the prices of all criteria by year position
							for (C4TSectionComponent comp : env.getNodes()) {
								// Every child of a financial envelope must be a C4TCriterion, or
								// this cast throws.
								criterion = (C4TCriterion) comp; 
								j = 0;
								for (Iterator iterator = criterion.getPrices()
									.iterator(); iterator.hasNext();) {
										price = (C4TPrice) iterator.next();
										// Stamping the criterion label on each price lets the year
										// table show row labels from prices alone.
										price.setCriterionLabel(criterion.getLabel());
										
										// The first criterion creates one C4TYear for each of its
										// prices. Every later criterion appends into years.get(j).
										// For example, two criteria with three prices each give
										// three years holding two prices apiece. A later criterion
										// must not have more prices than the first, or get(j)
										// throws IndexOutOfBoundsException.
										if(i == 0){
											year = new C4TYear();
											
											year.setCompleted(true);
											year.setPosition(j);
											year.setYear(price.getYear());
											
											// A year is marked incomplete when a mandatory
											// criterion (mandatory > 0) has a price value that is
											// null or equal to "", "0" or "0.0". A non-mandatory
											// criterion never clears the flag.
											if(criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0
													&& (	price.getValue() == null || 
																price.getValue().equals("") || 
																price.getValue().equals("0") ||
																price.getValue().equals("0.0"))){
												year.setCompleted(false);
											}
											
											prices = new ArrayList<C4TPrice>();
											prices.add(price);
											
											year.setCriterionPrices(prices);
											
											years.add(year);
										} else {
											year = years.get(j);
											
											if(criterion.getMandatory() != null && criterion.getMandatory().intValue() > 0
													&& (	price.getValue() == null || 
																price.getValue().equals("") || 
																price.getValue().equals("0") ||
																price.getValue().equals("0.0"))){
												year.setCompleted(false);
											}
											
											// A price joins a year only if its year number matches
											// the year fixed by the first criterion at that
											// position. For example, if the first criterion set
											// 2020 at position 0, a later price for 2021 at
											// position 0 is skipped. The incomplete check above
											// still runs for that skipped price.
											if(year.getYear().intValue() == price.getYear().intValue()){
												year.getCriterionPrices().add(price);
											}
										}
										j++;
								}
								i++;
							}
							
							// Only the first year is displayed. years.get(0) throws if the first
							// criterion has no prices.
							C4TYear firstYear = years.get(0);
							
							// This replaces the background panel built above. The grouped year and
							// the envelope node go to the overload that reads the envelope from
							// the node itself.
							currentPanel = JTreeC4TCompopnentFactory.getPanelForYear(firstYear, node, xmlTree);
						}
					} else {
						
						// When present values are calculated, C4TTotalFOPanel renders the whole
						// envelope. It gets 40 pixels of padding above and below and 15 pixels at
						// the sides.
						JPanel panelInner = new C4TTotalFOPanel(env);
						
						panelInner.setBorder(BorderFactory.createEmptyBorder(40, 15, 40, 15));
						panelInner.setBackground(PanelUtils.panelColorBackground);

						JScrollPane scroll = new JScrollPane(panelInner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
						
						currentPanel.add(scroll);
					}
					
					return currentPanel;
			}
		} else {
			// Each separator is given this size as both its maximum and minimum. That keeps every
			// separator the same fixed size instead of letting BoxLayout stretch it to fill spare
			// height.
			final Dimension longField = new Dimension(1000 , 1);

			final JPanel currentPanel = new JPanel();
			final JPanel panelInner = new JPanel();
			panelInner.setBackground(PanelUtils.panelColorBackground);

			JScrollPane scroll = new JScrollPane(panelInner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			BoxLayout boxLayout = new BoxLayout(currentPanel, BoxLayout.Y_AXIS);
			currentPanel.setLayout(boxLayout);
			BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
			panelInner.setLayout(boxLayout2);
			panelInner.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));

			final JPanel headerPanel = new JPanel();
			headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
			headerPanel.setBackground(PanelUtils.panelColorSectionHeaderBackground);
			JLabel label = new JLabel();
			label.setFont(PanelUtils.fontSansSerifBig);

			// The localized envelope name is appended only for the proof and technical types. Any
			// other type shows just the "Envelope:" prefix.
			String headerText = C4TApplicationResources.getLabel("label.envelope") + ": ";
			if(C4TXStreamConstants.C4T_XML_SECTION_TYPE_PROOF.equalsIgnoreCase(env.getType())){
				headerText += C4TApplicationResources.getLabel(env.getName());
			}
			
			if(C4TXStreamConstants.C4T_XML_SECTION_TYPE_TECHNICAL.equalsIgnoreCase(env.getType())){
				headerText += C4TApplicationResources.getLabel(env.getName());
			}

			// wrapLabelText sets the wrapped header text on the label, using headerWidth as the
			// wrap width.
			TextWrapLabelUtil.wrapLabelText(label, headerText, TextWrapLabelUtil.headerWidth);
			label.setText(label.getText());
			headerPanel.add(label);
			headerPanel.add(Box.createHorizontalGlue());
			panelInner.add(headerPanel);

			JSeparator separator = new JSeparator();
			Border borderHead = BorderFactory.createLineBorder(Color.BLACK, 10);

			separator.setBorder(borderHead);
			separator.setMaximumSize(longField);
			separator.setMinimumSize(longField);
			// BoxLayout ignores the BorderLayout.CENTER constraint, so the separator's position
			// depends only on the order of add calls.
			panelInner.add(separator, BorderLayout.CENTER);
			panelInner.add(Box.createVerticalStrut(10)) ;

			C4TTreeNode currentTreeNode = null;
			JPanel tempPanel = null;

			int numberOfChildren = node.getChildCount();

			// Each child tree node becomes a clickable subsection row. Each child's user object
			// must be a C4TSection, because getPanelForSubsectionSection casts it.
			for(int i = 0 ; i < numberOfChildren ; i ++){
				currentTreeNode = (C4TTreeNode) node.getChildAt(i);

				tempPanel = getPanelForSubsectionSection(currentTreeNode, xmlTree);
				panelInner.add(tempPanel);
				
				JSeparator separatorCriterion = new JSeparator();
				Border borderCriterion = BorderFactory.createLineBorder(Color.BLACK, 1);
				separatorCriterion.setBorder(borderCriterion);
				separatorCriterion.setMaximumSize(longField);
				separatorCriterion.setMinimumSize(longField);
				panelInner.add(separatorCriterion, BorderLayout.CENTER);
				panelInner.add(Box.createVerticalStrut(5)) ;
			}

			// The trailing vertical glue takes up any spare height, which keeps the rows packed at
			// the top of the scroll view.
			panelInner.add(Box.createVerticalGlue()) ;

			
			currentPanel.add(scroll);
			return currentPanel;
		}
	}

	/**
	 * Financial sections get an empty panel. Certificate sections get a use-certificate checkbox
	 * row after the header. Criteria and subsections are then listed together in sorted order, and
	 * a statistics and save bar sits below the scroll pane.
	 */
	private static JPanel getPanelForSection(final C4TTreeNode treeNode,
																				final JTree tree) {
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) treeNode.getUserObject();
		C4TSection section =  (C4TSection) sectionComponent;
		
		if(section.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)){
			return new JPanel();
		}
		
		boolean isCertificate = false;
		// Only the exact, case-sensitive value "sectionCertificate" marks a certificate section.
		if(section.getSectionType() != null && "sectionCertificate".equals(section.getSectionType())){
			isCertificate = true;
		}

		Dimension longField = new Dimension (1000 , 1);

		final JPanel panel = new JPanel();
		final JPanel panelInner = new JPanel();
		panelInner.setBackground(PanelUtils.panelColorBackground);

		JScrollPane scroll = new JScrollPane(panelInner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(boxLayout);
		BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
		panelInner.setLayout(boxLayout2);
		panelInner.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));

		// The header button selects this node's parent in the tree, so this section's node must
		// have a parent.
		final JPanel panelHeader = getPanelForSectionHeader(treeNode, tree);
		panelInner.add(panelHeader);
		final JSeparator separator = new JSeparator();
		Border borderHead = BorderFactory.createLineBorder(Color.BLACK, 10);
		separator.setBorder(borderHead);
		separator.setMaximumSize(longField);
		separator.setMinimumSize(longField);
		panelInner.add(separator, BorderLayout.CENTER);
		panelInner.add(Box.createVerticalStrut(10)) ;

		if(isCertificate){
			// panelInner is passed in so that the checkbox can enable or disable every other
			// component in this section's form.
			JPanel certificatePanel = getPanelForCertificate(treeNode, tree, panelInner);
			// The Float is a layout constraint, not an index. BoxLayout ignores it, so the
			// checkbox row is simply appended after the separator and strut.
			panelInner.add(certificatePanel, Float.valueOf(0));
			panelInner.add(Box.createVerticalStrut(10)) ;
		}

		C4TTreeNode currentTreeNode = null;
		JPanel tempPanel = null;
		JTreeC4TCompopnent tempSectionComponent = null;

		int numberOfChildren = treeNode.getChildCount();

		// This maps section id to child tree node. The sorted model list holds no tree nodes, so
		// each subsection in it is matched back to its node by id. Every child node must hold a
		// C4TSection because of the cast below. If two children share an id, the later one wins.
		Map<BigInteger, C4TTreeNode> map = new HashMap<BigInteger, C4TTreeNode>();
		
		for(int i = 0 ; i < numberOfChildren ; i ++){
			currentTreeNode = (C4TTreeNode) treeNode.getChildAt(i);

				tempSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
				
				C4TSection mapSection = (C4TSection) tempSectionComponent;
				
				map.put(mapSection.getId(), currentTreeNode);
		}
		
		List<C4TCriterion> sectionSortedNodes = new ArrayList<C4TCriterion>();
		
		C4TCriterion crit;
		for (C4TSectionComponent scSrt : section.getNodes()) {
			if(scSrt.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)){
				crit = (C4TCriterion) scSrt;
				
				sectionSortedNodes.add(crit);
			}
		}
		
		// The model's own node list is sorted in place using its natural ordering. The new order
		// therefore stays on the section after this panel is gone.
		Collections.sort(section.getNodes());		
		
		for (C4TSectionComponent sc : section.getNodes()) {
			
			if(sc.getJType().equals(JTreeC4TCompopnentType.C4TCriterion)){
				C4TCriterion criterion = (C4TCriterion) sc;
				// Criteria are rendered with the section's tree node, not a node of their own.
				tempPanel = C4TCriterionFactory.getC4TSectionComponent(criterion, treeNode, tree);
				panelInner.add(tempPanel);
			} else if(sc.getJType().equals(JTreeC4TCompopnentType.C4TSection)){
				C4TSection tempSec = (C4TSection) sc;
				// A subsection with no child tree node of the same id gives null here. The row
				// builder then fails when it reads that node's user object.
				C4TTreeNode tempTreeNode = map.get(tempSec.getId());
				
				
				tempPanel = getPanelForSubsectionSection(tempTreeNode, tree);
				panelInner.add(tempPanel);
			}
			
			JSeparator separatorCriterion = new JSeparator();
			Border borderCriterion = BorderFactory.createLineBorder(Color.BLACK, 1);
			separatorCriterion.setBorder(borderCriterion);
			separatorCriterion.setMaximumSize(longField);
			separatorCriterion.setMinimumSize(longField);
			panelInner.add(separatorCriterion, BorderLayout.CENTER);
			panelInner.add(Box.createVerticalStrut(5)) ;
		
		}

		panelInner.add(Box.createVerticalGlue()) ;

		
		panel.add(scroll);
		
		// The bottom bar shows completed versus total criteria for this section and holds a save
		// button.
		final SectionComponentsRightBottomPanel tempPanelBottom = addPanelBottom(section);
		
		panel.add(tempPanelBottom);
		return panel;
	}
	
	/**
	 * The label text is computed once here. It is computed again inside the listener each time a
	 * SectionStatisticsEvent reaches it, and the listener is handed to the panel's constructor.
	 * Both paths build the text the same way, for example "label 3/5" for three complete criteria
	 * out of five.
	 */
	private static SectionComponentsRightBottomPanel addPanelBottom(final C4TSection section){
		final JLabel label = new JLabel();
		
		SectionStatisticsEventsListener listener = new SectionStatisticsEventsListener() {
			@Override
			public void sectionStatisticsEventsOccurred(
					SectionStatisticsEvent evt) {
				C4TSectionStatistics ss = new C4TSectionStatistics(section);
				String text1 = Integer.toString(ss.getCompleteCriterions());
				String text2 = Integer.toString(ss.getCriterions());
				label.setText( C4TApplicationResources.getLabel("label.section.statistic.completed.criterions") + " " + text1 + "/" + text2);
				label.setFont(PanelUtils.fontSansSerif);
			}
		};
		
		final SectionComponentsRightBottomPanel panel = new SectionComponentsRightBottomPanel(listener);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		// The caption is HTML, so the button shows the localized save label in a custom font
		// color.
		JButton saveButton = new JButton("<html><center><font color=#ffffdd>" + C4TApplicationResources.getLabel("label.button.save") + "</font>");
		Font f = saveButton.getFont().deriveFont(Font.PLAIN);
		saveButton.setFont(f);
		saveButton.setBackground(PanelUtils.bottomPanelButtonBackground);
		saveButton.setMaximumSize(new Dimension(10, 20));
		saveButton.setOpaque(true);
		
		ActionListener evt = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The whole application body is saved, not just this section. The applet hand-off
				// happens only when running as an applet and saveXML returned true.
				boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), panel, false);
				if(ApplicationSingleton.getInstance().getIsApplet() && save){
					AppletCommunicationUtil.saveFromApplet(panel);
				}
			}
		};
		
		saveButton.addActionListener(evt);
		
		C4TSectionStatistics ss = new C4TSectionStatistics(section);
		String text1 = Integer.toString(ss.getCompleteCriterions());
		String text2 = Integer.toString(ss.getCriterions());
		label.setText( C4TApplicationResources.getLabel("label.section.statistic.completed.criterions") + " " + text1 + "/" + text2);
		
		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		panel.add(saveButton);
		
		return panel;
	}
	
	/**
	 * This variant is used below the year tables. It has no statistics, so its label stays empty,
	 * but the save behaviour matches the section variant.
	 */
	private static JPanel addPanelBottom() {

		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		final JLabel label = new JLabel();
		
		
		JButton saveButton = new JButton("<html><center><font color=#ffffdd>" + C4TApplicationResources.getLabel("label.button.save") + "</font>");
		Font f = saveButton.getFont().deriveFont(Font.PLAIN);
		saveButton.setFont(f);
		saveButton.setBackground(PanelUtils.bottomPanelButtonBackground);
		saveButton.setMaximumSize(new Dimension(10, 20));
		saveButton.setOpaque(true);
		
		ActionListener evt = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean save = FileUtils.saveXML(ApplicationSingleton.getInstance().getBody(), panel, false);
				
				if(ApplicationSingleton.getInstance().getIsApplet() && save){
					AppletCommunicationUtil.saveFromApplet(panel);
				}
			}
		};
		saveButton.addActionListener(evt);
		
		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		panel.add(saveButton);
		
		return panel;
	}

	/**
	 * Builds a checkbox row whose state mirrors section.isUseCertificate. Changing the checkbox
	 * updates the model and disables or re-enables the rest of the section form.
	 */
	private static JPanel getPanelForCertificate(final C4TTreeNode node, final JTree tree, final JPanel parentPanel) {
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		final C4TSection section =  (C4TSection) sectionComponent;

		final JPanel certficatePanel = new JPanel();
		certficatePanel.setLayout(new BoxLayout(certficatePanel, BoxLayout. X_AXIS));
		certficatePanel.setBackground(PanelUtils.panelColorBackground);

		final JCheckBox certCheck = new JCheckBox(C4TApplicationResources.getLabel("prompt.certificate.use"));
		certCheck.setSelected(section.isUseCertificate());
		certCheck.setBackground(PanelUtils.panelColorBackground);
		
		ActionListener checkListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Steps run in order: write the flag, toggle the form, refresh the tree's
				// certificate marking for this node, then repaint the tree. A checked box disables
				// the rest of the form, because enabled is the negation of the selection.
				section.setUseCertificate(certCheck.isSelected());
				toggleAllChildren(parentPanel, !certCheck.isSelected());
				TreeNodesUtil.refreshSelectedPathCert(node);
				tree.updateUI();
			}
			
			// Walks the component tree recursively but skips the certificate panel, so the
			// checkbox itself stays usable. Text fields are cleared whether the form is being
			// enabled or disabled, and their editability follows the same flag.
			private void toggleAllChildren(Container parentPanel, boolean enabled){
				List<Component> children  = Arrays.asList(parentPanel.getComponents());
				
				for (Component child : children) {
					if(!child.equals(certficatePanel)){
						child.setEnabled(enabled);
						
						if(child instanceof JTextField){
							((JTextField) child).setText("");
							((JTextField) child).setEditable(enabled);
						}
						
						if(child instanceof JDateChooser){
						}
						
						// Every Swing component is a Container, so the recursion reaches nested
						// panels and the inner parts of composite widgets as well.
						if(child instanceof Container){
							toggleAllChildren((Container) child, enabled);
						}
					}
				}
				
			}
		};
		certCheck.addActionListener(checkListener);
		
		certficatePanel.add(certCheck);
		certficatePanel.add(Box.createHorizontalGlue());
		
		return certficatePanel;
	}

	/**
	 * Builds the section title row. Its icon button moves the tree selection up to the parent
	 * node, so it needs a node whose parent is a C4TTreeNode.
	 */
	private static JPanel getPanelForSectionHeader(final C4TTreeNode node,
			final JTree tree) {

		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath path = new TreePath(((C4TTreeNode)node.getParent()).getPath());

				tree.setSelectionPath(path);
				tree.addSelectionPath(path);
			}
		};

		JPanel currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		currentPanel.setBackground(PanelUtils.panelColorSectionHeaderBackground);

		JLabel label = new JLabel();
		label.setFont(PanelUtils.fontSansSerifBig);

		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		C4TSection section =  (C4TSection) sectionComponent;

		// The stored label is passed through convertStringToUTF before wrapping, as is done for
		// the other labels in this class.
		String text = C4TXStreamUtil.convertStringToUTF(section.getLabel());

		TextWrapLabelUtil.wrapLabelText(label, text, TextWrapLabelUtil.headerWidth);
		label.setText(label.getText());

		JButton button = new JButton();
		button.setIcon(ImageC4TUtils.getImageIconPanel(3));

		button.setMargin(new Insets(0,0,0,0));
		button.setBorderPainted(false);
		button.setBackground(PanelUtils.panelColorSectionHeaderBackground);
		button.addActionListener(actionListener);

		currentPanel.add(label);
		currentPanel.add(Box.createHorizontalGlue());
		currentPanel.add(button);

		return currentPanel;
	}

	/**
	 * Builds a one-line row for a subsection. Both the icon button and a click on the label select
	 * that subsection's node in the tree and then refresh the tree UI.
	 */
	private static JPanel getPanelForSubsectionSection(final C4TTreeNode node,
			final JTree tree) {

		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath path = new TreePath(node.getPath());

				tree.setSelectionPath(path);
				tree.addSelectionPath(path);

				tree.updateUI();
			}
		};
		
		// Only mouseClicked does anything. The other handlers exist because MouseListener requires
		// them.
		MouseListener mouseListener = new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = new TreePath(node.getPath());

				tree.setSelectionPath(path);
				tree.addSelectionPath(path);

				tree.updateUI();
				
			}
		};

		JPanel currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		currentPanel.setBackground(PanelUtils.panelColorSectionHeaderBackground);

		JLabel label = new JLabel();
		Font f = new Font("SansSerif", Font.BOLD, 12);

		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		C4TSection section =  (C4TSection) sectionComponent;

		// The statistics feed the tooltip only: complete and total criteria, then the number of
		// subsections, for example " Criteria 2/4| Subsections 1".
		C4TSectionStatistics ss = new C4TSectionStatistics(section);
		String labelText = C4TApplicationResources.getLabel("label.section") + " " + C4TXStreamUtil.convertStringToUTF(section.getLabel());
		
		TextWrapLabelUtil.wrapLabelText(label, labelText, TextWrapLabelUtil.headerWidth);
		label.setText(label.getText());
		label.setToolTipText( " " +C4TApplicationResources.getLabel("label.criterions") + " " +
				ss.getCompleteCriterions() + "/" + ss.getCriterions() + 
				"| " + C4TApplicationResources.getLabel("label.subsections") + " " + ss.getSebsections());
		
		label.setFont(PanelUtils.fontSansSerif);

		JButton button = new JButton();
		button.setIcon(ImageC4TUtils.getImageIconPanel(4));
		button.setMargin(new Insets(0,0,0,0));
		button.setBorderPainted(false);
		button.setBackground(PanelUtils.panelColorSectionHeaderBackground);
		button.addActionListener(actionListener);
		
		// The listener is attached to the label, so clicking the title text selects the node just
		// as the icon button does.
		label.addMouseListener(mouseListener);
		
		currentPanel.add(label);
		currentPanel.add(Box.createHorizontalGlue());
		currentPanel.add(button);

		return currentPanel;
	}

	/**
	 *
	 * @param sectionComponent - sectionComponent as C4TBody
	 * @param node - the currently selected tree node
	 * @param xmlTree - the xml JTree
	 * @return JPanel
	 */
	private static JPanel getPanelForBody(final JTreeC4TCompopnent sectionComponent, C4TTreeNode node, JTree xmlTree) {

		// The body panel shows lot selection only when submissionfor and lots are both set and
		// getNumoflots is positive. Otherwise it shows an empty scrolling background. getNumoflots
		// must be non-null once the first check passes.
		C4TBody body  = (C4TBody) sectionComponent;

		final JPanel panel = new JPanel();
		final JPanel panelInner = new JPanel();

		JScrollPane scroll = new JScrollPane(panelInner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(boxLayout);
		BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
		panelInner.setLayout(boxLayout2);

		if(body.getSubmissionfor() != null && body.getLots() != null){
			// selection of the lots included in the submission
			List<C4TLot> lots = body.getLots();

			if(body.getNumoflots().intValue() > 0){
				JPanel subPanelText = new JPanel();
				BoxLayout boxLayoutsubPanelText = new BoxLayout(subPanelText, BoxLayout.Y_AXIS);
				subPanelText.setLayout(boxLayoutsubPanelText);
				subPanelText.setBackground(PanelUtils.panelColorBackground);

				ButtonGroup buttonGroup = new ButtonGroup();

				// "prompt.more.one.lot" gives independent checkboxes and "prompt.one.lot" gives
				// grouped radio buttons. These are compared ignoring case. Any other value leaves
				// subPanelText empty.
				if(body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot")){
					JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
					textLots.setFont(PanelUtils.fontSansSerif);
					subPanelText.add(textLots);

					// This red warning is one component shared by the whole loop. It is inserted
					// at index 1, just under the heading, whenever no lot is included.
					final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.at.least"));
					messageIncludesInSubbmision.setFont(PanelUtils.fontSansSerif);
					messageIncludesInSubbmision.setForeground(Color.RED);

					for (final C4TLot lotsTmp : lots) {
						final JCheckBox jBut = new JCheckBox(C4TXStreamUtil.convertStringToUTF(lotsTmp.getTitle()));
						jBut.setBackground(PanelUtils.panelColorBackground);
						// Inclusion is stored as the text "yes" or "no" and compared ignoring
						// case. A null value here throws NullPointerException.
						if(lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")){
							jBut.setSelected(true);
						} else {
							jBut.setSelected(false);
						}

						ActionListener lst = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Ticking a box includes the lot and removes the warning. Removing
								// a component that is not currently a child does nothing.
								// CFTCHANGE is then fired so that statistics listeners can
								// refresh.
								if(jBut.isSelected()){
									lotsTmp.setIncluded_in_submission("yes");
									subPanelText.remove(messageIncludesInSubbmision);
									subPanelText.updateUI();
									
									SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
								} else {
									lotsTmp.setIncluded_in_submission("no");

									// The flag turns true as soon as any lot is "yes". The warning
									// comes back only if it stays false. For example, with A
									// included and B not, unticking A leaves nothing included, so
									// the warning is inserted again.
									boolean messageShow = false;

									for (int i = 0; i < lots.size(); i++) {
										if(lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
											messageShow = true;
										}
									}

									if(!messageShow){
										// Adding a component that is already in this container
										// first removes it, so the warning never appears twice.
										// Only the glue added after it accumulates.
										subPanelText.add(messageIncludesInSubbmision, 1);
										subPanelText.add(Box.createHorizontalGlue());

										subPanelText.updateUI();
									}
									
									SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
								}
							}
						};
						jBut.addActionListener(lst);

						subPanelText.add(jBut);
						subPanelText.add(Box.createHorizontalGlue());

						// The same check runs after each checkbox is added. Re-adding the warning
						// inside the loop just moves it back to index 1.
						boolean messageShow = false;

						for (int i = 0; i < lots.size(); i++) {
							if(lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
								messageShow = true;
							}
						}

						if(!messageShow){
							subPanelText.add(messageIncludesInSubbmision, 1) ;
							subPanelText.add(Box.createHorizontalGlue()) ;
						}
					}
				}

				if(body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot")){
					JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
					textLots.setFont(PanelUtils.fontSansSerif);
					subPanelText.add(textLots);

					final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.only"));

					for (final C4TLot lotsTmp : lots) {
						final JRadioButton jBut = new JRadioButton(C4TXStreamUtil.convertStringToUTF(lotsTmp.getTitle()));
						jBut.setBackground(PanelUtils.panelColorBackground);

						// A lot that is already included starts selected. This branch removes the
						// warning and fires CFTCHANGE while the panel is still being built.
						if(lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")){
							jBut.setSelected(true);
							subPanelText.remove(messageIncludesInSubbmision);
							subPanelText.updateUI();
							
							SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
						} else {
							jBut.setSelected(false);
						}
						ActionListener lst = new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if(jBut.isSelected()){
									// Every lot is reset to "no" before the chosen one is set to
									// "yes". This keeps at most one lot included, matching the
									// ButtonGroup. Radio buttons fire here only when they become
									// selected, so there is no deselect branch.
									for (int i = 0; i < lots.size(); i++) {
										lots.get(i).setIncluded_in_submission("no");
									}
									lotsTmp.setIncluded_in_submission("yes");
									subPanelText.remove(messageIncludesInSubbmision);
									subPanelText.updateUI();
									
									SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
								}
							}
						};
						jBut.addActionListener(lst);
						

						buttonGroup.add(jBut);
						subPanelText.add(jBut);
						subPanelText.add(Box.createHorizontalGlue());

						boolean messageShow = false;

						for (int i = 0; i < lots.size(); i++) {
							if(lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
								messageShow = true;
							}
						}

						if(!messageShow){
							// Unlike the checkbox case, the warning is appended at the end. Each
							// iteration moves it after the newest button.
							subPanelText.add(messageIncludesInSubbmision);
							subPanelText.add(Box.createHorizontalGlue());
						}
					}
				}

				// BoxLayout on the Y axis treats horizontal glue as a flexible filler, placed here
				// before the lot list.
				panelInner.add(Box.createHorizontalGlue()) ;
				panelInner.add(subPanelText);
			}
		}

		panelInner.add(Box.createVerticalGlue());
		panelInner.setBackground(PanelUtils.panelColorBackground);
		panel.add(scroll);
		
		return panel;
	}

	/**
	 * Builds the table for a year node. The node's parent must hold the financial C4TEnvelope,
	 * whose criteria supply the row labels, flags and relevant documents.
	 */
	private static JPanel getPanelForYear(C4TTreeNode node, final JTree tree) {
		
		final C4TYear year = (C4TYear) node.getUserObject();
		
		List<C4TPrice> prices = year.getCriterionPrices();

		final FOTableModel model = new FOTableModel();


		System.out.println("prices.size()" + prices.size());
		// There are six columns: label, value, present value, discounted present value, relevant
		// document, and an unnamed last column. With more than one price, the document column uses
		// the "all years" caption.
		if(prices.size() > 1){
			String[] labels = {
							"",
							C4TApplicationResources.getLabel("label.fo.value"),
							C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n " + C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.relevant.document.all.years"),
							""
			};
			model.setColumnNames(labels);	
		} else {
			String[] labels = {
							"",
							C4TApplicationResources.getLabel("label.fo.value"),
							C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n " + C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.relevant.document"),
							""
			};
			model.setColumnNames(labels);	
			
		}
		
		C4TTreeNode parentNode = (C4TTreeNode) node.getParent();
		
		final C4TEnvelope financial = (C4TEnvelope) parentNode.getUserObject();
		
		List<C4TSectionComponent> criteria = financial.getNodes();
		
		// The stored discount is a percentage converted to a fraction. For example, 5 becomes
		// 0.05. A null discount gives 0.
		model.setDiscount(financial.getDiscount() != null ? (financial.getDiscount().getValue().doubleValue()) / 100 : 0);
		
		Double fdrValue = 0D;
		
		// getFdrAllowed must be non-null. When it is true, a missing further-discount holder is
		// created, so the listeners below can always call setValue on it.
		if(financial.getFdrAllowed().booleanValue()){
			if(financial.getFurtherDiscountValue() == null){
				financial.setFurtherDiscountValue(new C4TPositiveDouble());
			}
			fdrValue = financial.getFurtherDiscountValue().getValue();
		}

		model.setFdrAllowed(financial.getFdrAllowed());
		// The model keeps the further discount as a fraction. For example, a field value of 10
		// becomes 0.10.
		model.setFurtherDiscountValue(fdrValue / 100);

		model.setYearPosition(year.getPosition());
		int j = 0;
		Object[][] data = new Object[prices.size()][6];
		for (C4TPrice price : prices) {
			// Row j is paired with the criterion at index j of the envelope's nodes. This relies
			// on the price list holding one price per criterion in envelope order.
			C4TCriterion criterion = (C4TCriterion) criteria.get(j);

			// getMandatory must be non-null here. Any non-zero value prefixes the row label with
			// "* ".
			boolean mandatory = (criterion.getMandatory().intValue() != 0);

			data[j][0] = (mandatory ? "* " : "") + C4TXStreamUtil.convertStringToUTF(price.getCriterionLabel());
			data[j][1] = price;
			// Both computed columns show "0.00" when the price has no value.
			data[j][2] = "0.00";
			data[j][3] = "0.00";

			if(price.getValue() != null && !price.getValue().equals("")){
				Double currentValueDouble = price.getValue().getValue();
				Double discountPercentage = financial.getDiscount() != null ? ((financial.getDiscount().getValue().doubleValue()) / 100) : 0;
				
				// The present value is the value divided by (1 + discount) raised to the year
				// position. For example, 1000 at 5% discount in position 2 gives 1000 / 1.1025 =
				// 907.03. With a further discount of 10%, the next column shows 907.03 × 0.9 =
				// 816.33. Position 0 leaves the value unchanged.
				Double presentValueD = (currentValueDouble / Math.pow(1.0 + discountPercentage, year.getPosition().doubleValue()));
				// "%,.2f" rounds to two decimals and adds grouping separators for the default
				// locale, for example "1,234.57".
				data[j][2] = String.format("%,.2f", presentValueD);

				Double fdrValV = 0D;
				
				if(model.getFdrAllowed()){
					fdrValV = model.getFurtherDiscountValue();	
				}
							
				data[j][3] = String.format("%,.2f",(presentValueD  * (1 - fdrValV)));
			}

			data[j][4] = criterion.getRelevantDoc();
			data[j][5] = criterion;

			j++;
		}
		model.setData(data);
		
		// Double.toString gives text such as "10.0". When further discounts are not allowed, the
		// field starts empty and is disabled below.
		final JTextField txtFurtherDiscount = new JTextField(financial.getFdrAllowed().booleanValue() ? fdrValue.toString() : "");

		// The field is passed to FOJTable along with the model, tree, node and envelope.
		JTable table = new FOJTable(model, tree, node, financial, txtFurtherDiscount);

		
		JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		final JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		
		final JPanel headerPanel = new JPanel();
		BoxLayout boxLayout2 = new BoxLayout(headerPanel, BoxLayout.X_AXIS);
		headerPanel.setLayout(boxLayout2);

		JLabel lblYear = new JLabel(C4TApplicationResources.getLabel("label.year") + " " + year.getYear().toString());
		lblYear.setFont(PanelUtils.fontSansSerifBig);
		// The Float is a layout constraint that BoxLayout ignores. Header components appear in the
		// order they are added.
		headerPanel.add(lblYear, Float.valueOf(0));
		headerPanel.add(Box.createHorizontalGlue());
		
		
		JLabel lblCurrency = new JLabel(C4TApplicationResources.getLabel("label.currency"));
		lblCurrency.setFont(PanelUtils.fontSansSerifBig);
		headerPanel.add(lblCurrency, Float.valueOf(1));
		

		

		// The currency options are the main currency followed by a comma-separated list of others.
		// Entries are not trimmed, so "A, B" gives an option " B" with a leading space.
		Vector<String> option = new Vector<String>();
		option.add(C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.main"));
		
		String currencyOther = C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.other");
		if(currencyOther != null && currencyOther.length() > 0){
			String[] currencies = currencyOther.split(",");
			for (int i = 0; i < currencies.length; i++) {
				option.add(currencies[i]);
			}
		}
		
		JComboBox cmb1 = new JComboBox(option);
		cmb1.setMaximumSize(new Dimension(60,20));
		cmb1.setPreferredSize(new Dimension(60,20));
		
		// The stored currency is matched ignoring case. This happens before the listener is
		// attached, so the initial selection does not write back to the envelope.
		if(financial.getCurrency() != null){
			for (int index = 0; index < cmb1.getItemCount(); index++) {
				String item = (String) cmb1.getItemAt(index);
				if(item != null && financial.getCurrency().equalsIgnoreCase(item)){
					cmb1.setSelectedItem(item);
				}
			}
		}
		
		final ActionListener cmb1Action = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox cb = (JComboBox)evt.getSource();
				String currencyValue = (String)cb.getSelectedItem();
				financial.setCurrency(currencyValue);
			}
		};
		cmb1.addActionListener(cmb1Action);
		headerPanel.add(cmb1, Float.valueOf(1));

		headerPanel.add(Box.createHorizontalGlue());

		//if fdrAllowed == false, disable further field
		if(!financial.getFdrAllowed()){
			txtFurtherDiscount.setEnabled(false);
			txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
		}
		
		txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());

		// Enter commits the field. Text outside 0 to 100 or not a number moves focus away and
		// leaves the model unchanged. Empty text becomes "0.00" and commits zero. For example,
		// "12.5" stores 12.5 on the envelope, sets the model to 0.125 and recalculates every row.
		final ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String text = txtFurtherDiscount.getText();
				
				if(text != null && !text.trim().equals("")){
					Double fdr;
					try {
						fdr = Double.parseDouble(text);
						if((fdr < 0) || (fdr > 100)){
							txtFurtherDiscount.transferFocus();
						} else {
							financial.getFurtherDiscountValue().setValue(fdr);
							
							model.setFurtherDiscountValue(fdr / 100);
							model.recalculateAll();
						}
					} catch (NumberFormatException e) {
						txtFurtherDiscount.transferFocus();
						System.out.println("NOT A DOUBLE "+ text + " IN FDR ACTION PERFORMED");
					}
				} else {
					txtFurtherDiscount.setText("0.00");
					Double fdr = 0D;
					financial.getFurtherDiscountValue().setValue(fdr);
					model.setFurtherDiscountValue(fdr / 100);
					model.recalculateAll();
				}
			}
		};
		
		// Losing focus runs the same commit as Enter, so tabbing or clicking away also applies the
		// value.
		final FocusListener focus = new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent evt) {
				String text = txtFurtherDiscount.getText();
				
				if(text != null && !text.trim().equals("")){
					Double fdr;
					try {
						fdr = Double.parseDouble(text);
						if((fdr < 0) || (fdr > 100)){
							txtFurtherDiscount.transferFocus();
						} else {
							financial.getFurtherDiscountValue().setValue(fdr);
							
							model.setFurtherDiscountValue(fdr / 100);
							model.recalculateAll();
						}
					} catch (NumberFormatException e) {
						txtFurtherDiscount.transferFocus();
						System.out.println("NOT A DOUBLE "+ text + " IN FDR ACTION PERFORMED");
					}
				} else {
					txtFurtherDiscount.setText("0.00");
					Double fdr = 0D;
					financial.getFurtherDiscountValue().setValue(fdr);
					model.setFurtherDiscountValue(fdr / 100);
					model.recalculateAll();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		};
		
		if(financial.getFdrAllowed()){
			txtFurtherDiscount.addActionListener(action);
			txtFurtherDiscount.addFocusListener(focus);
			
			// Listens for vetoable changes on the tree's selection model. It vetoes when the field
			// holds a number outside 0 to 100 or text that is not a number. Otherwise it stores
			// the value on the envelope without recalculating the model.
			VetoableChangeListener vcl = new VetoableChangeListener() {
				
				@Override
				public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
					// Comparing itself with the static field makes only the newest panel's
					// listener act.
					if(this != activeFdrVetoListener){
						return;
					}
					String text = txtFurtherDiscount.getText();
					
					if(text != null && !text.trim().equals("")){
						Double fdr;
						try {
							fdr = Double.parseDouble(text);
							if((fdr < 0) || (fdr > 100)){
								throw new PropertyVetoException("PPPPPpercent", evt);
							}
						} catch (NumberFormatException e) {
							throw new PropertyVetoException("SSSSSstring", evt);
						}
					} else {
						txtFurtherDiscount.setText("0.00");
					}
						
					// This is reached only when the text parsed within range or was just reset to
					// "0.00", so Double.valueOf receives a number.
					financial.getFurtherDiscountValue().setValue(Double.valueOf(txtFurtherDiscount.getText()));
				}
			};
			
			Object o = tree.getSelectionModel();
			// The tree's selection model must be a VetoableTreeSelectionModel, or this cast throws
			// ClassCastException.
			VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) o;
	
			// The listener is made active before it is registered, so it already takes effect for
			// the first change it receives.
			activeFdrVetoListener = vcl;
			vetomodel.addSeletionChangedVetoListener(vcl);
		}
		

		txtFurtherDiscount.setMaximumSize(new Dimension(60,20));
		txtFurtherDiscount.setPreferredSize(new Dimension(60,20));

		JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.rate"));
		JLabel percentage = new JLabel("%");

		headerPanel.add(lblFurtherDiscount, Float.valueOf(1));
		headerPanel.add(txtFurtherDiscount, Float.valueOf(1));
		headerPanel.add(percentage, Float.valueOf(1));

		panel.setLayout(boxLayout);
		panel.add(headerPanel);
		panel.add(scroll);
		// The year table uses the bottom bar without a statistics label.
		JPanel tempPanelBottom = addPanelBottom();
		panel.add(tempPanelBottom);
		
		return panel;
	}
	
	/**
	 * Used for the first grouped year of a financial envelope. Here node is the envelope node
	 * itself rather than a year child, so the envelope is read from this node. The columns,
	 * formulas and listeners are the same as in the node-only overload.
	 */
	private static JPanel getPanelForYear(final C4TYear year, C4TTreeNode node, final JTree tree) {
		List<C4TPrice> prices = year.getCriterionPrices();

		final FOTableModel model = new FOTableModel();

		System.out.println("prices.size()" + prices.size());
		if(prices.size() > 1){
			String[] labels = {
							"",
							C4TApplicationResources.getLabel("label.fo.value"),
							C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n " + C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.relevant.document.all.years"),
							""
			};
			model.setColumnNames(labels);	
		} else {
			String[] labels = {
							"",
							C4TApplicationResources.getLabel("label.fo.value"),
							C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.fo.value.discounted") + System.getProperty("line.separator") + "\n " + C4TApplicationResources.getLabel("label.fo.value.present"),
							C4TApplicationResources.getLabel("label.relevant.document"),
							""
			};
			model.setColumnNames(labels);	
			
		}
		
		// Reading the envelope from this node matches the call in getPanelForEnvelope, where the
		// envelope node is passed directly.
		final C4TEnvelope financial = (C4TEnvelope) node.getUserObject();
		
		List<C4TSectionComponent> criteria = financial.getNodes();
		
		model.setDiscount(financial.getDiscount() != null ? (financial.getDiscount().getValue().doubleValue()) / 100 : 0);
		
		Double fdrValue = 0D;
		
		if(financial.getFdrAllowed().booleanValue()){
			if(financial.getFurtherDiscountValue() == null){
				financial.setFurtherDiscountValue(new C4TPositiveDouble());
			}
			fdrValue = financial.getFurtherDiscountValue().getValue();
		}

		model.setFdrAllowed(financial.getFdrAllowed());
		model.setFurtherDiscountValue(fdrValue / 100);

		// The year position sets the discounting exponent. The first grouped year has position 0,
		// so its present values equal the entered values.
		model.setYearPosition(year.getPosition());
		int j = 0;
		Object[][] data = new Object[prices.size()][6];
		for (C4TPrice price : prices) {
			C4TCriterion criterion = (C4TCriterion) criteria.get(j);

			boolean mandatory = (criterion.getMandatory().intValue() != 0);

			data[j][0] = (mandatory ? "* " : "") + C4TXStreamUtil.convertStringToUTF(price.getCriterionLabel());
			data[j][1] = price;
			data[j][2] = "0.00";
			data[j][3] = "0.00";

			if(price.getValue() != null && !price.getValue().equals("")){
				Double currentValueDouble = price.getValue().getValue();
				Double discountPercentage = financial.getDiscount() != null ? ((financial.getDiscount().getValue().doubleValue()) / 100) : 0;
				
				// For example, in position 1 with a 5% discount, a value of 1050 gives 1050 / 1.05
				// = 1000.00.
				Double presentValueD = (currentValueDouble / Math.pow(1.0 + discountPercentage, year.getPosition().doubleValue()));
				data[j][2] = String.format("%,.2f", presentValueD);

				Double fdrValV = 0D;
				
				if(model.getFdrAllowed()){
					fdrValV = model.getFurtherDiscountValue();	
				}
							
				data[j][3] = String.format("%,.2f",(presentValueD  * (1 - fdrValV)));
			}

			data[j][4] = criterion.getRelevantDoc();
			data[j][5] = criterion;

			j++;
		}
		model.setData(data);
		
		// The field text and the model both start from the same fdrValue. This keeps the
		// further-discount column and the field consistent until the user edits.
		final JTextField txtFurtherDiscount = new JTextField(financial.getFdrAllowed().booleanValue() ? fdrValue.toString() : "");

		JTable table = new FOJTable(model, tree, node, financial, txtFurtherDiscount);

		
		JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		final JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		
		final JPanel headerPanel = new JPanel();
		BoxLayout boxLayout2 = new BoxLayout(headerPanel, BoxLayout.X_AXIS);
		headerPanel.setLayout(boxLayout2);

		JLabel lblYear = new JLabel(C4TApplicationResources.getLabel("label.year") + " " + year.getYear().toString());
		lblYear.setFont(PanelUtils.fontSansSerifBig);
		headerPanel.add(lblYear, Float.valueOf(0));
		headerPanel.add(Box.createHorizontalGlue());
		
		
		JLabel lblCurrency = new JLabel(C4TApplicationResources.getLabel("label.currency"));
		lblCurrency.setFont(PanelUtils.fontSansSerifBig);
		headerPanel.add(lblCurrency, Float.valueOf(1));
		

		

		Vector<String> option = new Vector<String>();
		option.add(C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.main"));
		
		String currencyOther = C4TApplicationResources.CURRENCY_PROPS.getProperty("currency.other");
		if(currencyOther != null && currencyOther.length() > 0){
			String[] currencies = currencyOther.split(",");
			for (int i = 0; i < currencies.length; i++) {
				option.add(currencies[i]);
			}
		}
		
		JComboBox cmb1 = new JComboBox(option);
		cmb1.setMaximumSize(new Dimension(60,20));
		cmb1.setPreferredSize(new Dimension(60,20));
		
		if(financial.getCurrency() != null){
			for (int index = 0; index < cmb1.getItemCount(); index++) {
				String item = (String) cmb1.getItemAt(index);
				if(item != null && financial.getCurrency().equalsIgnoreCase(item)){
					cmb1.setSelectedItem(item);
				}
			}
		}
		
		final ActionListener cmb1Action = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox cb = (JComboBox)evt.getSource();
				String currencyValue = (String)cb.getSelectedItem();
				financial.setCurrency(currencyValue);
			}
		};
		cmb1.addActionListener(cmb1Action);
		headerPanel.add(cmb1, Float.valueOf(1));

		headerPanel.add(Box.createHorizontalGlue());

		//if fdrAllowed == false, disable further field
		if(!financial.getFdrAllowed()){
			txtFurtherDiscount.setEnabled(false);
			txtFurtherDiscount.setBackground(Color.LIGHT_GRAY);
		}
		
		txtFurtherDiscount.setInputVerifier(new DoubleinputVerifier());

		final ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String text = txtFurtherDiscount.getText();
				
				if(text != null && !text.trim().equals("")){
					Double fdr;
					try {
						fdr = Double.parseDouble(text);
						if((fdr < 0) || (fdr > 100)){
							txtFurtherDiscount.transferFocus();
						} else {
							financial.getFurtherDiscountValue().setValue(fdr);
							
							model.setFurtherDiscountValue(fdr / 100);
							model.recalculateAll();
						}
					} catch (NumberFormatException e) {
						txtFurtherDiscount.transferFocus();
						System.out.println("NOT A DOUBLE "+ text + " IN FDR ACTION PERFORMED");
					}
				} else {
					txtFurtherDiscount.setText("0.00");
					Double fdr = 0D;
					financial.getFurtherDiscountValue().setValue(fdr);
					model.setFurtherDiscountValue(fdr / 100);
					model.recalculateAll();
				}
			}
		};
		
		final FocusListener focus = new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent evt) {
				String text = txtFurtherDiscount.getText();
				
				if(text != null && !text.trim().equals("")){
					Double fdr;
					try {
						fdr = Double.parseDouble(text);
						if((fdr < 0) || (fdr > 100)){
							txtFurtherDiscount.transferFocus();
						} else {
							financial.getFurtherDiscountValue().setValue(fdr);
							
							model.setFurtherDiscountValue(fdr / 100);
							model.recalculateAll();
						}
					} catch (NumberFormatException e) {
						txtFurtherDiscount.transferFocus();
						System.out.println("NOT A DOUBLE "+ text + " IN FDR ACTION PERFORMED");
					}
				} else {
					txtFurtherDiscount.setText("0.00");
					Double fdr = 0D;
					financial.getFurtherDiscountValue().setValue(fdr);
					model.setFurtherDiscountValue(fdr / 100);
					model.recalculateAll();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		};
		
		if(financial.getFdrAllowed()){
			txtFurtherDiscount.addActionListener(action);
			txtFurtherDiscount.addFocusListener(focus);
			
			// This veto listener behaves like the one in the other overload, and it also takes
			// over as the active listener once registered.
			VetoableChangeListener vcl = new VetoableChangeListener() {
				
				@Override
				public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
					if(this != activeFdrVetoListener){
						return;
					}
					String text = txtFurtherDiscount.getText();
					
					if(text != null && !text.trim().equals("")){
						Double fdr;
						try {
							fdr = Double.parseDouble(text);
							if((fdr < 0) || (fdr > 100)){
								throw new PropertyVetoException("PPPPPpercent", evt);
							}
						} catch (NumberFormatException e) {
							throw new PropertyVetoException("SSSSSstring", evt);
						}
					} else {
						txtFurtherDiscount.setText("0.00");
					}
						
					financial.getFurtherDiscountValue().setValue(Double.valueOf(txtFurtherDiscount.getText()));
				}
			};
			
			Object o = tree.getSelectionModel();
			VetoableTreeSelectionModel vetomodel = (VetoableTreeSelectionModel) o;
	
			// Building either year panel replaces the active listener, so whichever year panel was
			// built last decides vetoes.
			activeFdrVetoListener = vcl;
			vetomodel.addSeletionChangedVetoListener(vcl);
		}
		

		txtFurtherDiscount.setMaximumSize(new Dimension(60,20));
		txtFurtherDiscount.setPreferredSize(new Dimension(60,20));

		JLabel lblFurtherDiscount = new JLabel(C4TApplicationResources.getLabel("label.fo.further.discount.rate"));
		JLabel percentage = new JLabel("%");

		headerPanel.add(lblFurtherDiscount, Float.valueOf(1));
		headerPanel.add(txtFurtherDiscount, Float.valueOf(1));
		headerPanel.add(percentage, Float.valueOf(1));

		panel.setLayout(boxLayout);
		panel.add(headerPanel);
		panel.add(scroll);
		JPanel tempPanelBottom = addPanelBottom();
		panel.add(tempPanelBottom);
		
		return panel;
	}
	
	/**
	 * Commits the further-discount field the same way as the Enter listener. It accepts 0 to 100,
	 * resets empty text to zero and recalculates the model. Unlike the Enter listener, text that
	 * is not a number is only logged, and focus stays in the field.
	 */
	private static void changePresentDiscountedValua(final C4TEnvelope financial, final FOTableModel model, final JTextField txtFurtherDiscount){
		String text = txtFurtherDiscount.getText();
		
		if(text != null && !text.trim().equals("")){
			Double fdr;
			try {
				fdr = Double.parseDouble(text);
				if((fdr < 0) || (fdr > 100)){
					txtFurtherDiscount.transferFocus();
				} else {
					financial.getFurtherDiscountValue().setValue(fdr);
					
					model.setFurtherDiscountValue(fdr / 100) ;
					model.recalculateAll();
				}
			} catch (NumberFormatException e) {
				System.out.println("NOT A DOUBLE "+ text + " IN FDR ACTION PERFORMED");
			}
		} else {
			txtFurtherDiscount.setText("0.00");
			Double fdr = 0D;
			financial.getFurtherDiscountValue().setValue(fdr);
			
			model.setFurtherDiscountValue(fdr / 100) ;
			model.recalculateAll();
		}
	}

}
