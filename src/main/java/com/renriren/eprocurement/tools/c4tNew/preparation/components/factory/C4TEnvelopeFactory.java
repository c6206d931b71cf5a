package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.CommonFormHelper;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class C4TEnvelopeFactory {
	
	private static Color gainsboro = new Color(220, 220, 220);
	private static Color[] backgroundColors = {Color.WHITE, gainsboro};
	
	private static JPanel sectionPanel;
	
	private static Icon arrowNav = ImageC4TUtils.getImageIcon(10);
	private static Icon arrowNavDown = ImageC4TUtils.getImageIcon(11);
	private static Icon complete = ImageC4TUtils.getImageTreeIcon(17);
	private static Icon incomplete = ImageC4TUtils.getImageTreeIcon(18);
	
	private static String sectionsPanelPath;
	
	// This is the main get method for C4TEnvelope panel components
	// The specific containing component is supplied 
	// and according to its type the appropriate panel is built 
	public static JPanel getC4TEnvelopeComponent(C4TTreeNode node, JTree xmlTree, boolean init) {
		
		// A null node or a null user object yields an empty panel.
		if ( node == null ) { 
			return new JPanel();
		}
		
		// Createing a Xstream object from the selected node 
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		
		if ( sectionComponent == null ) {
			return new JPanel();
		}
		
		// According to its type call the appropriate method
		switch (sectionComponent.getJType()) {

			case C4TLot:
				// Return a panel representing a lot
				return getPanelForLot(sectionComponent, node, xmlTree, init);
	
			default:
				
				// Every type other than a lot goes to the two-argument overload. init only matters
				// for lots.
				return getC4TEnvelopeComponent(node, xmlTree);
				
		}
	}
	
	// This is the main get method for C4TEnvelope panel components
	// The specific containing component is supplied 
	// and according to its type the appropriate panel is built 
	public static JPanel getC4TEnvelopeComponent(C4TTreeNode node, JTree xmlTree) {
		
		if ( node == null ) { 
			return new JPanel();
		}
		
		// Creating a Xstream object from the selected node 
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		
		if ( sectionComponent == null ) {
			return new JPanel();
		}
		
		// According to its type call the appropriate method
		switch (sectionComponent.getJType()) {

			case C4TLot:
				
				// Return a panel representing a lot
				return getPanelForLot(sectionComponent, node, xmlTree, false);
				
			// Envelopes check their parent, so an envelope inside a lot shows the whole lot panel.
			case C4TEnvelope:
				
				// Build a panel for the envelope
				return getPanelForEnvelope(sectionComponent, node, xmlTree, true, false);
				
			case C4TSection:
				
				// Build a panel for the section
				return getPanelForSection(sectionComponent, node, xmlTree);
				
			case C4TYear:
				
				// Build a panel for the year
				return getPanelForYear(sectionComponent, node, xmlTree);
				
			default:
	
				break;
			
		}
		
		return new JPanel();
		
	}
	
	// This is the main c4tEnvelope panel builder of the navigation tabbed pane
	// If checkParent flag is true 
	// first check if the parent is a lot
	// If so then the panel of the lot is built and returned 
	// Else a new envelope panel is built 
	private static JPanel getPanelForEnvelope(JTreeC4TCompopnent sectionComponent, C4TTreeNode node, JTree xmlTree, boolean checkParent, boolean isInLot) {
		
		// Records the path of the node whose panel is shown, for updateSectionsPanel.
		sectionsPanelPath = node.getNodePathName();
		
		C4TEnvelope env = (C4TEnvelope) sectionComponent; 
		
		if ( checkParent ) {
			
			// Retrieve the parent of the selected node
			C4TTreeNode parent = (C4TTreeNode) node.getParent();
			
			// The envelope node must have a parent with a non-null user object.
			JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();
			
			// Check to see if the parent is a lot
			switch (parentComponent.getJType()) {
				case C4TLot:
					// If the parent is a lot then the panel of the lot is built and returned 
					return getPanelForLot(parentComponent, parent, xmlTree, false);
				default: break;
			}
		}

		// The result panel that will contain the content panels of lots or sections 
		JPanel resultPanel = new JPanel();
		resultPanel.setBackground(PanelUtils.panelColorBackground);
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		
		// For each subsection node 
		// a corresponding panel is build in accordance to its specific type
		for ( int i=0; i<node.getChildCount(); i++ ) {
			
			// The current node
			C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i); 
			
			 // The node's content 
			JTreeC4TCompopnent currentTreeComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
			
			// Each rootPanel paints a vertical gradient from its foreground to its background color
			JPanel rootPanel = new JPanel() {
				// Paints a vertical gradient from the foreground color at the top to the
				// background color at the bottom, before the children are drawn.
				protected void paintComponent(Graphics g) {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					GradientPaint gp = new GradientPaint(0, 0, getForeground(), 0f, getHeight(), getBackground());
					g2d.setPaint(gp);
					g2d.fillRect(0, 0, getWidth(), getHeight());
					super.paintComponent(g);
				}
			};
			
			// Non-opaque, so super.paintComponent does not fill the background over the gradient
			// drawn above.
			rootPanel.setOpaque(false);
			// Caps row height at 30 so the vertical BoxLayout does not stretch rows, while still
			// letting them take the full width.
			rootPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
			rootPanel.setLayout(new BoxLayout(rootPanel,BoxLayout.X_AXIS));
			
			// The panel's label
			JLabel label = new JLabel(currentTreeNode.getNodeName());
			
			// If the envelope is not in a lot then the section colors are used
			if ( ! isInLot ) {
				rootPanel.setBackground(PanelUtils.sectionBackgroundFromColor);
				rootPanel.setForeground(PanelUtils.sectionBackgroundToColor);
				rootPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionBorderColor));
				label.setForeground(PanelUtils.sectionFontColor);
				label.setFont(PanelUtils.sectionFont);
			}
			// else if in a lot the lot section colors are used
			else {
				rootPanel.setBackground(PanelUtils.sectionLotBackgroundColor);
				// The same color is used at both ends, so lot section rows are filled flat.
				rootPanel.setForeground(PanelUtils.sectionLotBackgroundColor);
				rootPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionLotBorderColor));
				label.setForeground(PanelUtils.sectionLotFontColor);
				label.setFont(PanelUtils.sectionLotFont);
				
			}
			
			label.setToolTipText(label.getText());
			// The label carries a tooltip, so it receives mouse events itself instead of passing
			// them to the row. Because of that, it needs its own click listener, as does the icon
			// label.
			label.addMouseListener(sectionsLabelMouseListener(currentTreeNode, xmlTree, rootPanel));
			
			// The first child row starts out in selected style, unless it is a year. Inside a lot,
			// only the font changes, because selected and unselected lot rows share colors.
			if ( i == 0 && currentTreeComponent.getJType() != JTreeC4TCompopnentType.C4TYear ) {
				if ( !isInLot ) {
					rootPanel.setBackground(PanelUtils.selectedSectionBackgroundFromColor);
					rootPanel.setForeground(PanelUtils.selectedSectionBackgroundToColor);
					label.setForeground(PanelUtils.selectedSectionFontColor);
					label.setFont(PanelUtils.selectedSectionFont);
				}
				else {
					label.setFont(PanelUtils.selectedSectionLotFont);
				}
			}
			
			// A label containing a respective icon 
			// that illustrates the completion status of the section
			JLabel iconLabel = new JLabel();
			iconLabel.addMouseListener(sectionsLabelMouseListener(currentTreeNode, xmlTree, rootPanel));
			
			// Financial envelopes show no completion icon or tooltip.
			if ( ! C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(env.getType()) ) {
				
				// Set appropriate icon and tooltips for the complete and incomplete status
				if ( currentTreeNode.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.True ) {
					iconLabel.setIcon(complete);
					iconLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.complete"));
				}
				else {
					iconLabel.setIcon(incomplete);
					iconLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.incomplete"));
				}
				
			}
			
			// Adding the icon
			rootPanel.add(iconLabel);
			
			// Right spacing between the icon and the label
			rootPanel.add(Box.createRigidArea(new Dimension(3,0)));
			
			// Adding the label
			rootPanel.add(label);
			rootPanel.setToolTipText(label.getText());
			rootPanel.addMouseListener(sectionsLabelMouseListener(currentTreeNode, xmlTree, rootPanel));
			rootPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			
			// Finally adding the panel to the result panel
			resultPanel.add(rootPanel);
		}
		
		// Kept so that later section or year selections and completion updates can restyle these
		// rows without rebuilding them.
		sectionPanel = resultPanel;
		
		return resultPanel;

	}
	
	// This is the lot panel builder of the navigation tabbed pane
	// A panel is built for every lot of the body
	// If init is false the envelope panel of the selected lot 
	// is added below the panel of that lot
	private static JPanel getPanelForLot(JTreeC4TCompopnent sectionComponent, C4TTreeNode node, JTree xmlTree, boolean init)	{
		
		// Records the lot path, so completion changes under this lot refresh the shown panel.
		sectionsPanelPath = node.getNodePathName();
		
		// The current lot
		C4TLot lot = (C4TLot) sectionComponent; 

		// Retrieve the parent of the selected node (quite sure it is of type C4TBody)
		C4TTreeNode parent = (C4TTreeNode) node.getParent();
		
		JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();
		
		// A lot's parent node must hold a C4TBody. Any other type makes this cast fail.
		C4TBody body = (C4TBody) parentComponent;
		
		boolean allLots = false;
		
		// The submission-for value is compared against this resource key, ignoring case.
		if ( body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots") ) { 
			allLots = true;
		}
		
		// The result panel that will contain the content panels of lots or sections 
		JPanel resultPanel = new JPanel();
		resultPanel.setBackground(PanelUtils.panelColorBackground);
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));

		// For each child node of the body
		// a corresponding panel is build in accordance to its specific type
		for ( int i=0; i<parent.getChildCount(); i++ ) {

			// The current node
			C4TTreeNode currentTreeNode = (C4TTreeNode) parent.getChildAt(i);

			// The node's content
			JTreeC4TCompopnent currentComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();

			 // Build each rootPanel depending on the type
			switch (currentComponent.getJType()) {

				// In case of a lot then the appropriate panel is  built
				case C4TLot:
					
					// The current lot
					C4TLot currentLot = (C4TLot) currentComponent;
					
					// The rootPanel of the current lot
					JPanel rootPanel = new JPanel() {
						protected void paintComponent(Graphics g) {
							Graphics2D g2d = (Graphics2D) g;
							g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
							GradientPaint gp = new GradientPaint(0, 0, getForeground(), 0, getHeight(), getBackground());
							g2d.setPaint(gp);
							g2d.fillRect(0, 0, getWidth(), getHeight());
							super.paintComponent(g);
						}
					};
					rootPanel.setOpaque(false);
					rootPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
					rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.X_AXIS));
					rootPanel.setBackground(PanelUtils.lotBackgroundFromColor);
					rootPanel.setForeground(PanelUtils.lotBackgroundToColor);
					
					JLabel label = new JLabel(currentTreeNode.getNodeName());
					label.setFont(PanelUtils.lotFont);
					
					// Only lots in the submission, or every lot when the body is submitted for all
					// lots, get a click listener and hand cursor. The others cannot be clicked.
					if ( allLots || currentLot.getIncluded_in_submission().equalsIgnoreCase("yes") ) {
						label.setForeground(PanelUtils.lotActiveFontColor);
						rootPanel.addMouseListener(sectionsLabelMouseListener(currentTreeNode, xmlTree, rootPanel));
						rootPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}
					else {
						label.setForeground(PanelUtils.lotInactiveFontColor);
					}
					
					label.setIcon(arrowNav);
					
					rootPanel.add(label);
					
					rootPanel.setBorder(BorderFactory.createRaisedBevelBorder());
					resultPanel.add(rootPanel);
					
					// With init set, only the lot rows are shown and no lot is expanded.
					if ( ! init ) {
						// Only the selected lot is expanded, with its arrow pointing down and its
						// envelope rows below it.
						if ( currentLot.getId() == lot.getId()  ) {
							
							label.setIcon(arrowNavDown);
							
							int offset = 0;
							if ( body.getEnvelopes() != null ) {
								offset = body.getEnvelopes().size();
							}
							
							// The selected result tab index minus the body's envelope count gives
							// the child index inside the lot. For example, with 2 body envelopes
							// and tab 3 selected, lot child 1 is shown.
							C4TTreeNode envNode = (C4TTreeNode) currentTreeNode.getChildAt(CommonFormHelper.getResultTabbedPane().getSelectedIndex() - offset);
							
							JTreeC4TCompopnent envComponent = (JTreeC4TCompopnent) envNode.getUserObject();
							
							switch (envComponent.getJType()) {
							
							case C4TEnvelope:
								
								C4TEnvelope env = (C4TEnvelope) envComponent;
								
								// A financial envelope with no children gets a fixed "Year 0"
								// placeholder row instead of an envelope panel. This row holds a
								// single label at index 0.
								if ( C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(env.getType()) && envNode.getChildCount() == 0 ) {
									
									
									JPanel yearPanel = new JPanel();
									yearPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
									yearPanel.setLayout(new BoxLayout(yearPanel, BoxLayout.X_AXIS));
									yearPanel.setBackground(PanelUtils.sectionLotBackgroundColor);
									yearPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionLotBorderColor));
									
									JLabel yearLabel = new JLabel("Year 0");
									yearLabel.setForeground(PanelUtils.sectionLotFontColor);
									yearLabel.setToolTipText(yearLabel.getText());
									yearLabel.setFont(PanelUtils.selectedSectionLotFont);
									
									yearPanel.add(yearLabel);
									
									resultPanel.add(yearPanel);
									
									break;
									
								}
								
								// The panel that corresponds to the current subsection
								resultPanel.add(getPanelForEnvelope(env, envNode, xmlTree, false, true));
								
								break;
								
							default:
								break;
						}
						
					}
					
				}
				
				break;
				
				default:
					break;
			}
		}
		
		// Kept for later selection and completion updates. In the lot case this holds lot rows
		// plus one expanded envelope panel.
		sectionPanel = resultPanel;
		
		return resultPanel;
		
	}
	
	// This is the main c4tSection panel builder of the navigation tabbed pane
	// The top panel is retrieved and its corresponding section rootPanel 
	// is set to selected state
	private static JPanel getPanelForSection(JTreeC4TCompopnent sectionComponent, C4TTreeNode node, JTree xmlTree) {
		
		// The current section
		C4TSection section = (C4TSection) sectionComponent; 
		
		// Retrieve the parent of the selected node
		C4TTreeNode parent = (C4TTreeNode) node.getParent();
		
		// Retrieve the parent of the parent node of the selected node
		C4TTreeNode grandpa = (C4TTreeNode) parent.getParent();
		
		JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();
		JTreeC4TCompopnent grandpaComponent = (JTreeC4TCompopnent) grandpa.getUserObject();
		
		// Check to see if the parent is an envelope and then, depending on the type of its parent,
		// the corresponding panel is retrieved and set to selected state
		switch (parentComponent.getJType()) {

			case C4TEnvelope:
				
				switch (grandpaComponent.getJType()) {
				
					case C4TLot:
					{
						
						// The current lot
						C4TLot lot = (C4TLot) grandpaComponent;
						
						// The parent's parent Body node
						C4TTreeNode body = (C4TTreeNode) grandpa.getParent();
						
						// Variables that will contain the currentComponent of the selected nodes during the iteration loop
						C4TTreeNode currentTreeNode;
						JTreeC4TCompopnent currentComponent;
						C4TLot currentLot;
						
						C4TBody bodyComponent = (C4TBody) body.getUserObject();
						int numOfEnv = 0;
						
						if ( bodyComponent.getEnvelopes() != null ) {
							numOfEnv = bodyComponent.getEnvelopes().size();
						}
						
						// Look for the current lot among the lot nodes of the body
						for ( int i=numOfEnv; i<body.getChildCount(); i++ ) {

							// The current node
							currentTreeNode = (C4TTreeNode) body.getChildAt(i); 
							
							// The node's content 
							currentComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
							
							switch (currentComponent.getJType()) {
								
								case C4TLot:
									
									currentLot = (C4TLot) currentComponent;
									
									if ( currentLot.getId() == lot.getId() ) {
										
										C4TTreeNode currentSectionTreeNode;
										JTreeC4TCompopnent currentSectionComponent;
										C4TSection currentSection;
										
										for ( int k=0; k<parent.getChildCount(); k++ ) {
											
											currentSectionTreeNode = (C4TTreeNode) parent.getChildAt(k);
											
											currentSectionComponent = (JTreeC4TCompopnent) currentSectionTreeNode.getUserObject();
											
											currentSection = (C4TSection) currentSectionComponent;
											
											// The first section comparing equal is highlighted.
											// Its index k is also its row index in innerPanel.
											if ( currentSection.compareTo(section) == 0 )  {
												
												// Row index in the lot panel: body children hold
												// numOfEnv envelopes first and then the lots, so lot
												// child i has its row at i-numOfEnv. The expanded
												// envelope panel sits directly after its lot row,
												// hence +1. For example, with 2 envelopes and the
												// lot at child 3, the lot row is at 1 and its
												// section rows are at 2. This only holds while every
												// body child after the envelopes is a lot.
												JPanel innerPanel = (JPanel) sectionPanel.getComponent(i+1-numOfEnv);
												
												JPanel tempPanel;
												JLabel tempLabel;
												
												for ( int j=0; j<innerPanel.getComponentCount(); j++ ) {
		
													tempPanel = (JPanel) innerPanel.getComponent(j); 
													// Component 2 is the text label, because each row is
													// built as icon label (0), rigid spacer (1), then
													// text label (2). That build order must not change.
													tempLabel = (JLabel) tempPanel.getComponent(2);
													
													// Resets every row in the expanded envelope panel to
													// unselected lot style before the matching row is
													// marked.
													tempPanel.setBackground(PanelUtils.sectionLotBackgroundColor);
													tempPanel.setForeground(PanelUtils.sectionLotBackgroundColor);
													tempPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionLotBorderColor));
													tempLabel.setFont(PanelUtils.sectionLotFont);
													
												}
												
												JPanel panel = (JPanel) innerPanel.getComponent(k);
												JLabel label = (JLabel) panel.getComponent(2);
												
												// Inside a lot, selection is shown by font alone.
												label.setFont(PanelUtils.selectedSectionLotFont);
												
												break;
											}
										}
									}
									
								// Lot cases fall through to this break, so the loop continues over
								// the remaining lots.
								default:
									break;
							}
						}
						
						return sectionPanel;
					}
						
					case C4TBody:
						
						// The current section node
						C4TTreeNode currentTreeNode;
						
						// The current section
						JTreeC4TCompopnent currentSectionComponent;
						C4TSection currentSection;
						
						// The inner loop panels for resetting the other section inactive
						JPanel tempPanel;
						JLabel tempLabel;
						
						// The panel that has to be activated
						JPanel panel;
						JLabel label;
						
						// Loop over all tree child nodes of the parent node
						// (only section are expected here)
						for ( int i=0; i<parent.getChildCount(); i++ ) {
							
							// Get the current child node
							currentTreeNode = (C4TTreeNode) parent.getChildAt(i);
							
							// Get its user object
							currentSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
							
							// Cast it into a section
							currentSection = (C4TSection) currentSectionComponent;
							
							// If the current section is the one corresponding to the selected node
							if ( currentSection.compareTo(section) == 0 )  {
								
								// Reset all section panels to inactive state
								for ( int j=0; j<sectionPanel.getComponentCount(); j++ ) {
									
									// In the body case, sectionPanel is the envelope panel, so row
									// i corresponds to child i of the parent.
									tempPanel = (JPanel) sectionPanel.getComponent(j); 
									tempLabel = (JLabel) tempPanel.getComponent(2);
									
									tempPanel.setBackground(PanelUtils.sectionBackgroundFromColor);
									tempPanel.setForeground(PanelUtils.sectionBackgroundToColor);
									tempPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionBorderColor));
									tempLabel.setFont(PanelUtils.sectionFont);
									
								}
								
								// Set the corresponding panel to selected state
								panel = (JPanel) sectionPanel.getComponent(i);
								label = (JLabel) panel.getComponent(2);
								
								panel.setBackground(PanelUtils.selectedSectionBackgroundFromColor);
								panel.setForeground(PanelUtils.selectedSectionBackgroundToColor);
								// The selected row keeps the same border color as unselected rows.
								// Only the fill and font differ.
								panel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionBorderColor));
								label.setFont(PanelUtils.selectedSectionFont);
								
								break;
								
							}
							
						}
						
						return sectionPanel;
						
					default:
						break;
				}
				
			// Unmatched parent or grandparent types fall through here, and the current
			// sectionPanel is returned unchanged.
			default:
				
				break;
		}
		
		return sectionPanel;
		
	}
	
	// This is the main c4tYear panel builder of the navigation tabbed pane
	// The top panel is retrieved and its corresponding year rootPanel 
	// is set to selected state
	private static JPanel getPanelForYear(JTreeC4TCompopnent sectionComponent, C4TTreeNode node, JTree xmlTree) {
		
		// The current year
		C4TYear year = (C4TYear) node.getUserObject(); 
		
		// Retrieve the parent of the selected node
		C4TTreeNode parent = (C4TTreeNode) node.getParent();
		
		// Retrieve the parent of the parent node of the selected node
		C4TTreeNode grandpa = (C4TTreeNode) parent.getParent();
		
		JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();
		JTreeC4TCompopnent grandpaComponent = (JTreeC4TCompopnent) grandpa.getUserObject();
		
		// Check to see if the parent is an envelope and then, depending on the type of its parent,
		// the corresponding panel is retrieved and set to selected state
		switch (parentComponent.getJType()) {

			case C4TEnvelope:
				
				switch (grandpaComponent.getJType()) {
				
					case C4TLot:
					{
						
						// The current lot
						C4TLot lot = (C4TLot) grandpaComponent;
						
						// The parent's parent Body node
						C4TTreeNode body = (C4TTreeNode) grandpa.getParent();
						
						// Variables that will contain the currentComponent of the selected nodes during the iteration loop
						C4TTreeNode currentTreeNode;
						JTreeC4TCompopnent currentComponent;
						C4TLot currentLot;
						
						C4TBody bodyComponent = (C4TBody) body.getUserObject();
						int numOfEnv = 0;
						
						if ( bodyComponent.getEnvelopes() != null ) {
							numOfEnv = bodyComponent.getEnvelopes().size();
						}
						
						// Look for the current lot among the lot nodes of the body
						for ( int i=numOfEnv; i<body.getChildCount(); i++ ) {

							// The current node
							currentTreeNode = (C4TTreeNode) body.getChildAt(i); 
							
							// The node's content 
							currentComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
							
							switch (currentComponent.getJType()) {
								
								case C4TLot:
									
									currentLot = (C4TLot) currentComponent;
									
									if ( currentLot.getId() == lot.getId() ) {
										
										C4TTreeNode currentYearNode;
										JTreeC4TCompopnent currentYearComponent;
										C4TYear currentYear;
										
										for ( int k=0; k<parent.getChildCount(); k++ ) {
											
											currentYearNode = (C4TTreeNode) parent.getChildAt(k);
											
											currentYearComponent = (JTreeC4TCompopnent) currentYearNode.getUserObject();
											
											currentYear = (C4TYear) currentYearComponent;
											
											// Years are matched by year value. If years repeat,
											// only the first match is highlighted.
											if ( currentYear.getYear() == year.getYear() )  {
												
												// Same row arithmetic as for sections: the lot row
												// is at i-numOfEnv, and the lot's expanded envelope
												// panel follows it.
												JPanel innerPanel = (JPanel) sectionPanel.getComponent(i+1-numOfEnv);
												
												JPanel tempPanel;
												JLabel tempLabel;
												
												for ( int j=0; j<innerPanel.getComponentCount(); j++ ) {
		
													tempPanel = (JPanel) innerPanel.getComponent(j); 
													tempLabel = (JLabel) tempPanel.getComponent(2);
													
													tempPanel.setBackground(PanelUtils.sectionLotBackgroundColor);
													tempPanel.setForeground(PanelUtils.sectionLotBackgroundColor);
													tempPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionLotBorderColor));
													tempLabel.setFont(PanelUtils.sectionLotFont);
													
												}
												
												JPanel panel = (JPanel) innerPanel.getComponent(k);
												JLabel label = (JLabel) panel.getComponent(2);
												
												label.setFont(PanelUtils.selectedSectionLotFont);
												
												break;
											}
										}
									}
									
								default:
									break;
							}
						}
						
						return sectionPanel;
					}
						
					case C4TBody:
						
						// The current year node
						C4TTreeNode currentTreeNode;
						
						// The current year
						JTreeC4TCompopnent currentYearComponent;
						C4TYear currentYear;
						
						// The inner loop panels for resetting the other years inactive
						JPanel tempPanel;
						JLabel tempLabel;
						
						// The panel that has to be activated
						JPanel panel;
						JLabel label;
						
						// Loop over all tree child nodes of the parent node
						// (only years are expected here)
						for ( int i=0; i<parent.getChildCount(); i++ ) {
							
							// Get the current child node
							currentTreeNode = (C4TTreeNode) parent.getChildAt(i);
							
							// Get its user object
							currentYearComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
							
							// Cast it into a year
							currentYear = (C4TYear) currentYearComponent;
							
							// If the current year is the one corresponding to the selected node
							if ( currentYear.getYear() == year.getYear() )  {
								
								// Reset all year panels to inactive state
								for ( int j=0; j<sectionPanel.getComponentCount(); j++ ) {
									
									tempPanel = (JPanel) sectionPanel.getComponent(j); 
									tempLabel = (JLabel) tempPanel.getComponent(2);
									
									tempPanel.setBackground(PanelUtils.sectionBackgroundFromColor);
									tempPanel.setForeground(PanelUtils.sectionBackgroundToColor);
									tempPanel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionBorderColor));
									tempLabel.setFont(PanelUtils.sectionFont);
									
								}
								
								// Set the corresponding panel to selected state
								panel = (JPanel) sectionPanel.getComponent(i);
								label = (JLabel) panel.getComponent(2);
								
								panel.setBackground(PanelUtils.selectedSectionBackgroundFromColor);
								panel.setForeground(PanelUtils.selectedSectionBackgroundToColor);
								panel.setBorder(BorderFactory.createLineBorder(PanelUtils.sectionBorderColor));
								label.setFont(PanelUtils.selectedSectionFont);
								
								break;
								
							}
							
						}
						
						return sectionPanel;
						
					default:
						break;
				}
				
			default:
				
				break;
		}
		
		return sectionPanel;
		
	}
	
	// Called when a node changes its complete status
	// The completion icons of the shown sections panel are updated
	public static void updateSectionsPanel(C4TTreeNode node) {
		
		// Returns early when the changed node is not under the node whose panel was last built.
		// sectionsPanelPath is set when that panel is built.
		if ( ! node.getNodePathName().contains(sectionsPanelPath) ) {
			return;
		}
		
		// Retrieve the node's parent
		C4TTreeNode parent = (C4TTreeNode) node.getParent();
		
		// A lot parent means the node is an envelope inside a lot. Only the lot's expanded section
		// rows are refreshed then.
		if ( parent.getState().getNodeType() == JTreeC4TCompopnentType.C4TLot ) {
			
			JTreeC4TCompopnent parentComponent = (JTreeC4TCompopnent) parent.getUserObject();
			
			C4TLot lot = (C4TLot) parentComponent;
			
			C4TTreeNode body = (C4TTreeNode) parent.getParent();
			
			C4TTreeNode currentTreeNode;
			JTreeC4TCompopnent currentComponent;
			C4TLot currentLot;
			
			C4TBody bodyComponent = (C4TBody) body.getUserObject();
			int numOfEnv = 0;
			
			if ( bodyComponent.getEnvelopes() != null ) {
				numOfEnv = bodyComponent.getEnvelopes().size();
			}
			
			// Look for the lot among the lot nodes of the body
			for ( int i=numOfEnv; i<body.getChildCount(); i++ ) {

				// The current node
				currentTreeNode = (C4TTreeNode) body.getChildAt(i); 
				
				// The node's content 
				currentComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
				
				switch (currentComponent.getJType()) {
					
					case C4TLot:
						
						currentLot = (C4TLot) currentComponent;
						
						if ( currentLot.getId() == lot.getId() ) {
							
							// Completion icons are matched against the children of the lot's
							// envelope shown for the selected result tab.
							C4TTreeNode envNode = (C4TTreeNode) parent.getChildAt(CommonFormHelper.getResultTabbedPane().getSelectedIndex() - numOfEnv);
							
							C4TTreeNode tempNode;
							
							// The lot's expanded envelope panel follows its lot row. For example,
							// with 1 envelope and the lot at child 2, the inner panel is at index
							// 2.
							JPanel innerPanel = (JPanel) sectionPanel.getComponent(i+1-numOfEnv);
							
							JPanel tempPanel;
							JLabel tempLabel;
							
							for ( int j=0; j<innerPanel.getComponentCount(); j++ ) {
	
								// Only panel rows are updated. Any other component in the inner
								// panel is skipped.
								if ( innerPanel.getComponent(j)  instanceof JPanel ) {
									
									tempPanel = (JPanel) innerPanel.getComponent(j); 
									// Component 0 is the completion icon label, the first item
									// added to every row.
									tempLabel = (JLabel) tempPanel.getComponent(0);
									
									// Row j maps to child j because the envelope panel builds one
									// row per child, in child order.
									tempNode = (C4TTreeNode) envNode.getChildAt(j);
									
									if ( tempNode.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.True ) {
										tempLabel.setIcon(complete);
										tempLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.complete"));
									}
									else {
										tempLabel.setIcon(incomplete);
										tempLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.incomplete"));
									}
								}
							}
							
						}
						
					default:
						break;
				}
			}
			
		}
		else if ( node.getState().getNodeType() == JTreeC4TCompopnentType.C4TEnvelope ) {

			// Going through all section panels of the envelope
			for ( int j=0; j<sectionPanel.getComponentCount(); j++ ) {
	
				JPanel tempPanel = (JPanel) sectionPanel.getComponent(j); 
				JLabel tempLabel = (JLabel) tempPanel.getComponent(0);
				
				// Rows of sectionPanel were built from this envelope's children in order, so row j
				// shows child j.
				C4TTreeNode tempNode = (C4TTreeNode) node.getChildAt(j);
				
				if ( tempNode.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.True ) {
					tempLabel.setIcon(complete);
					tempLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.complete"));
				}
				else {
					tempLabel.setIcon(incomplete);
					tempLabel.setToolTipText(C4TApplicationResources.getLabel("tooltip.criterion.icon.incomplete"));
				}
				
			}
			
		}
		
	}
	
	// The method that handles mouse events on sections rootPanels 
	// A click selects the corresponding tree node
	private static MouseListener sectionsLabelMouseListener(final C4TTreeNode node, final JTree xmlTree, final JPanel panel ) {
		return new MouseListener() {
			
			public void mouseExited(MouseEvent e) { }
		
			// A click selects the row's node in the tree, which triggers the tree's own selection
			// handling. updateUI forces the tree to repaint.
			public void mouseClicked(MouseEvent e) {
				TreePath path = new TreePath(node.getPath());
				xmlTree.setSelectionPath(path);
				xmlTree.updateUI();
			}
		
			public void mousePressed(MouseEvent e) {}
		
			public void mouseEntered(MouseEvent e) {}
		
			public void mouseReleased(MouseEvent e) { }
			
		};
	}
}
