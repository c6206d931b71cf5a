/*
 * Builds the Swing panel shown when the tender body node of the tree is selected. The panel has
 * two parts: a report of the parts that still need attention, or a success message, followed by
 * controls for choosing which lots go into the submission. getC4TBody checks the node type and
 * hands body nodes to getPanelForBody. That method collects incomplete nodes through the recursive
 * getUnCompletedTreeNodes and turns each one into a report panel. The section, year and envelope
 * report builders attach listeners that select and reveal their node in the shared JTree. The lot
 * controls write "yes" or "no" straight into the C4TLot model objects and fire a CFTCHANGE
 * statistics event, so the model and the tree are the only state shared between calls.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.helper.SectionStatisticsEventsProducer;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.ImageC4TUtils;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static factory: every panel is rebuilt from the node and its model on each call, and
 * the logger is the only field.
 */
public class JTreeC4TBodyFactory {

	protected static final Logger log = LoggerFactory.getLogger(JTreeC4TBodyFactory.class);

	/**
	 * Only a C4TBody node gets content; a null node, a null user object or any other component
	 * type yields an empty panel. The user object must implement JTreeC4TCompopnent, or the cast
	 * fails.
	 */
	public static JPanel getC4TBody(C4TTreeNode node, final JTree xmlTree) {
		if (node == null) {
			return new JPanel();
		}
		
		final JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		if (sectionComponent == null) {
			return new JPanel();
		}
		
		switch (sectionComponent.getJType()) {
		case C4TBody:
			log.info("*********************************    getC4TBody   ****************************************");
			return getPanelForBody(sectionComponent, node, xmlTree);			
		}
		return new JPanel();
	}

	/**
	 * Everything visible is added to panelInner, which sits inside a scroll pane. The outer panel
	 * holds only that scroll pane. The report part is added first, the lot selection part below
	 * it, and vertical glue last.
	 */
	private static JPanel getPanelForBody(JTreeC4TCompopnent sectionComponent, final C4TTreeNode node, final JTree xmlTree) {
		
		final C4TBody body = (C4TBody)sectionComponent;		
		JPanel panel = new JPanel();
		JPanel panelInner = new JPanel();

		JScrollPane scroll = new JScrollPane(panelInner,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout( boxLayout );
		BoxLayout boxLayout2 = new BoxLayout(panelInner, BoxLayout.Y_AXIS);
		panelInner.setLayout( boxLayout2 );		
		
		// Collects incomplete nodes from all children of the body, in child order, so the report
		// lists them in that order.
		List<C4TTreeNode> uncompletedTreeNodes = new ArrayList<C4TTreeNode>();
		// check if there are any incomplete sections
		int numberOfChildren = node.getChildCount();
		log.info("numberOfChildren = " +numberOfChildren);
		for (int i = 0; i < numberOfChildren; i++) {
			C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i);
			JTreeC4TCompopnent currentTreeNodeC4T = (JTreeC4TCompopnent)currentTreeNode.getUserObject();
			// A lot child is searched only when it is marked "yes" (case-insensitive) or the body
			// mode is "prompt.all.lots". Its own completion state is not checked; each child of
			// the lot is searched directly. For example, a lot marked "no" in "prompt.one.lot"
			// mode is skipped, so its incomplete sections never appear in the report.
			if (currentTreeNodeC4T.getJType() == JTreeC4TCompopnentType.C4TLot){
				C4TLot lot = (C4TLot)currentTreeNodeC4T;
				log.info("lot = " +lot.getTitle());
				log.info("lot.getIncluded_in_submission() = " +lot.getIncluded_in_submission());
				log.info("body.getSubmissionfor() = " +body.getSubmissionfor());
				log.info("lot = " +lot.getTitle());
				if ((lot.getIncluded_in_submission()!=null && lot.getIncluded_in_submission().equalsIgnoreCase("yes")) || body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots")){
					int childrenSize = currentTreeNode.getChildCount();
					List<C4TTreeNode> tempTreeNodes = new ArrayList<C4TTreeNode>();
					for (int j=0;j<childrenSize;j++){
						tempTreeNodes = getUnCompletedTreeNodes((C4TTreeNode) currentTreeNode.getChildAt(j));
						uncompletedTreeNodes.addAll(tempTreeNodes);
					}
				}
			} else {
				// A child that is not a lot is searched only when its tree state is not completed;
				// completed subtrees are never walked.
				if (currentTreeNode.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.False) {
					List<C4TTreeNode> tempTreeNodes = getUnCompletedTreeNodes(currentTreeNode);
					uncompletedTreeNodes.addAll(tempTreeNodes);
				}
			}
		}
		
		// A body with no children gets neither the report nor the success message, only the lot
		// controls below.
		if (uncompletedTreeNodes != null && numberOfChildren > 0) { 
			if (uncompletedTreeNodes.size()>0){			
				// Each node is rendered by its type. At most one of the three checks matches a
				// given node, and a node of any other type adds no panel.
				for (final C4TTreeNode tempNode : uncompletedTreeNodes) {
					final JTreeC4TCompopnent sc = (JTreeC4TCompopnent)tempNode.getUserObject();
					if (sc.getJType().equals(JTreeC4TCompopnentType.C4TSection)){
						final JPanel tempPanel = getPanelForSectionReport(tempNode, xmlTree, body.getName());
						panelInner.add(tempPanel);
					}
					if (sc.getJType().equals(JTreeC4TCompopnentType.C4TYear)){
						final C4TYear year = (C4TYear)sc;
						final JPanel tempPanel = getPanelForYearReport(tempNode, xmlTree, body.getName());
						panelInner.add(tempPanel);
					}
					if (sc.getJType().equals(JTreeC4TCompopnentType.C4TEnvelope)){
						final JPanel tempPanel = getPanelForFinEnvelopeReport(tempNode, xmlTree, body.getName());
						panelInner.add(tempPanel);
					}
				}
			} else {			
				// all sections are completed
				JPanel sectionPanel;
				JPanel currentPanel;
				JLabel label;
				JSeparator separator;				
				
				sectionPanel = new JPanel();
				sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
				sectionPanel.setBackground(PanelUtils.panelColorBackground);			
				sectionPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,15));
						
				currentPanel = new JPanel();
				currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
				currentPanel.setBackground(PanelUtils.panelColorBackground);			
				label = new JLabel();
				label.setText(C4TApplicationResources.getLabel("label.tender"));
				
				
				label.getFont();
		        label.setFont(PanelUtils.fontSansSerifBig);
		        currentPanel.add(label);
		        currentPanel.add(Box.createHorizontalGlue());
		        sectionPanel.add(currentPanel);		
		        
		        separator  = getSeparatror(Color.BLACK,12);
				sectionPanel.add(separator);
				sectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
				// label message successfully validated
				
				currentPanel = new JPanel();
				currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
				currentPanel.setBackground(PanelUtils.panelColorBackgroundValidated);	
				JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.message.tender.validated.successfully"));
				
				// In the three modes where the bidder picks lots, a lots addition is appended to
				// the success text. The "<html>" wrapper makes JLabel render the joined text as
				// HTML.
				if ("prompt.more.one.lot".equals(body.getSubmissionfor())||"prompt.max.number.lots".equals(body.getSubmissionfor())||"prompt.one.lot".equals(body.getSubmissionfor())){
					textLots = new JLabel("<html>"+C4TApplicationResources.getLabel("label.message.tender.validated.successfully") +C4TApplicationResources.getLabel("label.addition.for.lots")+"</html>");
				}
				textLots.setFont(PanelUtils.fontSansSerif);
				textLots.setForeground(PanelUtils.mandatoryPanelColorForeground);
				textLots.setFont(PanelUtils.fontSansSerif);
				currentPanel.add(textLots);
				currentPanel.add(Box.createHorizontalGlue());
				sectionPanel.add(currentPanel);
				
				sectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
				separator  = getSeparatror(Color.BLACK,12);
				sectionPanel.add(separator);
				sectionPanel.add(Box.createRigidArea(new Dimension(0, 15)));
				panelInner.add(sectionPanel);				
			}			
			
		}	
		
		// The lot controls need both a submission mode and a lot list, plus a positive lot count
		// (checked next). In "prompt.all.lots" mode none of the three branches below matches, so
		// only an empty text panel is added.
		if (body.getSubmissionfor() != null && body.getLots()!=null) {
			JPanel subPanelTextBig;
			JPanel subPanelText;
			
			final List<C4TLot>  lots = body.getLots();
			
			if ( body.getNumoflots().intValue()>0){			
					
				subPanelTextBig = new JPanel();
				BoxLayout boxLayoutsubPanelTextBig = new BoxLayout(subPanelTextBig, BoxLayout.X_AXIS);
				subPanelTextBig.setLayout( boxLayoutsubPanelTextBig );
				
				subPanelText = new JPanel();
				BoxLayout boxLayoutsubPanelText = new BoxLayout(subPanelText, BoxLayout.Y_AXIS);
				subPanelText.setLayout( boxLayoutsubPanelText );
				subPanelText.setBackground(PanelUtils.panelColorBackground);
					
				// The group is filled only in the one-lot branch, where it makes the radio buttons
				// mutually exclusive.
				ButtonGroup buttonGroup = new ButtonGroup();
				
				// Free multi-select mode: any number of lots may be checked, and a red warning is
				// shown while none is included.
				if (body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot")){
					
					JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
					textLots.setFont(PanelUtils.fontSansSerif);
					subPanelText.add(textLots);
					
					// A single warning label is shared by the initial setup and every listener in
					// this mode. It is inserted at index 1, directly under the heading label, and
					// removed once any box is checked.
					final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.at.least"));
					messageIncludesInSubbmision.setFont(PanelUtils.fontSansSerif);
					messageIncludesInSubbmision.setForeground(Color.RED);
						
					for(final C4TLot lotsTmp :lots) {
						
						final JCheckBox jBut = new JCheckBox( C4TXStreamUtil.convertStringToUTF(lotsTmp.getTitle()));
						jBut.setBackground(PanelUtils.panelColorBackground);						
						// The initial check state mirrors the model. equalsIgnoreCase is called
						// directly on the value here, so each lot is expected to carry an
						// inclusion value.
						if (lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")){
							jBut.setSelected(true);	
						} else {
							jBut.setSelected(false);	
						}
						
						// The listener first writes the model, then adjusts the warning, then
						// fires CFTCHANGE so statistics listeners see the new inclusion state.
						ActionListener lst = new ActionListener() {
						
							@Override
							public void actionPerformed(ActionEvent e) {
								if (jBut.isSelected()){
									lotsTmp.setIncluded_in_submission("yes");
									log.info("Lot: " + lotsTmp.getTitle() + " selected.");
									
									// Container.remove does nothing when the label is not a child,
									// so removing the label on every check is harmless. updateUI
									// makes the panel re-lay out.
									subPanelText.remove(messageIncludesInSubbmision);
									subPanelText.updateUI();
									SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
								}else{
									lotsTmp.setIncluded_in_submission("no");
									log.info("Lot: " + lotsTmp.getTitle() + " deselected.");
									
									boolean messageShow = false;

									// All lots are scanned, not only this one, because another lot
									// may still be included. The warning returns only when every
									// lot reads something other than "yes".
									for (int i = 0; i < lots.size(); i++) {
										if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
											messageShow = true;
										}
									}
									
									if (!messageShow){	
										subPanelText.add(messageIncludesInSubbmision,1);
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
						
						// The scan runs again after each box is added. Adding the label again
						// moves it back to index 1 rather than duplicating it, because Swing
						// removes a component from its old position before adding it.
						boolean messageShow = false;
						
						for (int i = 0; i < lots.size(); i++) {
							if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
								messageShow = true;
							}
						}
						
						if (!messageShow){	
							subPanelText.add(messageIncludesInSubbmision,1);
							subPanelText.add(Box.createHorizontalGlue());
						}						
					}					
				}
				
				// Capped multi-select mode: it behaves like the free mode, but at most
				// getMaxnumoflots boxes can be checked. The vector keeps the boxes so the
				// listeners can count checked ones.
				if (body.getSubmissionfor().equalsIgnoreCase("prompt.max.number.lots")){
					final Vector<JCheckBox> boxes = new Vector<JCheckBox>();
					JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
					textLots.setFont(PanelUtils.fontSansSerif);
					subPanelText.add(textLots);
					
					
					// The warning text takes the maximum lot count as its single parameter.
					final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.max.lots.select.one.at.least",new String [] { String.valueOf(body.getMaxnumoflots())}));
					messageIncludesInSubbmision.setFont(PanelUtils.fontSansSerif);
					messageIncludesInSubbmision.setForeground(Color.RED);						
						
					for(final C4TLot lotsTmp :lots) {
								
						JCheckBox jBut = new JCheckBox( C4TXStreamUtil.convertStringToUTF(lotsTmp.getTitle()));
						jBut.setBackground(PanelUtils.panelColorBackground);		
			
						if (lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")){				
							jBut.setSelected(true);	
						} else {				
							jBut.setSelected(false);	
						}
							// After the same model, warning and event steps as the free mode, the
							// listener recounts the checked boxes. A box stays enabled only if it
							// is checked or the count is below the maximum. Example: with max 2
							// and three boxes, checking two gives count 2 and disables the third;
							// unchecking one gives count 1 and enables all three.
							ActionListener lst = new ActionListener() {
								
								@Override
								public void actionPerformed(ActionEvent e) {
									if (jBut.isSelected()){										
										lotsTmp.setIncluded_in_submission("yes");
										log.info("Lot: " + lotsTmp.getTitle() + " selected.");
										
										subPanelText.remove(messageIncludesInSubbmision);
										subPanelText.updateUI();
										SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
									}else{										
										lotsTmp.setIncluded_in_submission("no");
										log.info("Lot: " + lotsTmp.getTitle() + " deselected.");
										boolean messageShow = false;
										
										for (int i = 0; i < lots.size(); i++) {
											if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){
												messageShow = true;
											}
										}
										
										if (!messageShow){	
											subPanelText.add(messageIncludesInSubbmision,1);
											subPanelText.add(Box.createHorizontalGlue());
											subPanelText.updateUI();
										}
										SectionStatisticsEventsProducer.getInstance().fire(SectionStatisticsEventsProducer.EventType.CFTCHANGE);
									}
									int selectedCount = 0;
									// The listener only runs after the loop has finished, so the
									// vector then holds every box of this panel.
									for (JCheckBox box : boxes) {
										if (box.isSelected()) {
											selectedCount++;
										}
									}
									for (JCheckBox box : boxes) {
										box.setEnabled(box.isSelected() || selectedCount < body.getMaxnumoflots().intValue());
									}
								}							
							};
							
							jBut.addActionListener(lst);
							
							boxes.add(jBut);
							subPanelText.add(jBut);
							subPanelText.add(Box.createHorizontalGlue());
							
							boolean messageShow = false;
							
							for (int i = 0; i < lots.size(); i++) {
								if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){				
									messageShow = true;
								}
							}
							if (!messageShow){	
								subPanelText.add(messageIncludesInSubbmision,1);
								subPanelText.add(Box.createHorizontalGlue());
							}						
							
							// This count runs inside the loop on the boxes added so far. The pass
							// after the last box covers them all, so its result decides the
							// initial enabled state.
							int numOfSelected = 0;
							
							for(JCheckBox box:boxes){
								if (box.isSelected()){
									numOfSelected++;
								}
							}
							
							// Unselected boxes are disabled only when the initial selection
							// exactly equals the maximum. The listeners re-check the enabled
							// state on each toggle.
							if (numOfSelected== body.getMaxnumoflots().intValue()){
								for(JCheckBox box:boxes){
									if (!box.isSelected()){
										box.setEnabled(false);
									}
								}
							}				
						} 
					}	
				
				// Single-choice mode: radio buttons share the ButtonGroup. A click can only
				// select, never deselect, so there is no else branch. The listener sets every lot
				// to "no" and then the clicked one to "yes", which keeps exactly one lot included
				// in the model.
				if (body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot")){
					JLabel textLots = new JLabel(C4TApplicationResources.getLabel("label.lots.for.submitting"));
					textLots.setFont(PanelUtils.fontSansSerif);
					subPanelText.add(textLots);
					// Unlike the other modes, this warning is appended at the end of the panel
					// rather than at index 1.
					final JLabel messageIncludesInSubbmision = new JLabel(C4TApplicationResources.getLabel("label.lots.select.one.only"));
					
					for(final C4TLot lotsTmp :lots) {		
						final JRadioButton jBut = new JRadioButton(C4TXStreamUtil.convertStringToUTF(lotsTmp.getTitle()));
						jBut.setBackground(PanelUtils.panelColorBackground);							
						if (lotsTmp.getIncluded_in_submission().equalsIgnoreCase("yes")){					
							jBut.setSelected(true);	
							subPanelText.remove(messageIncludesInSubbmision);
							subPanelText.updateUI();							
						} else {						
							jBut.setSelected(false);	
						}
						ActionListener lst = new ActionListener() {								
							@Override
							public void actionPerformed(ActionEvent e) {
								if (jBut.isSelected()){
									for (int i = 0; i < lots.size(); i++) {
										lots.get(i).setIncluded_in_submission("no");
										log.info("Lot: " + lotsTmp.getTitle() + " deselected.");			
									}									
									lotsTmp.setIncluded_in_submission("yes");
									log.info("Lot: " + lotsTmp.getTitle() + " selected.");			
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
							if (lots.get(i).getIncluded_in_submission().equalsIgnoreCase("yes")){				
								messageShow = true;
							}
						}
						if (!messageShow){	
							subPanelText.add(messageIncludesInSubbmision);
							subPanelText.add(Box.createHorizontalGlue());
						}	
					}					
				}
				// The text column is wrapped in a horizontal panel before it is added under the
				// report part.
				subPanelTextBig.add(subPanelText);
				subPanelTextBig.add(Box.createVerticalGlue());
				panelInner.add(Box.createHorizontalGlue());
				panelInner.add(subPanelTextBig);				
			}
		}
		// Trailing glue takes up the spare height, so the content stays at the top of the scroll
		// area.
		panelInner.add(Box.createVerticalGlue());
		panelInner.setBackground(PanelUtils.panelColorBackground);	
		panel.add(scroll);
		return panel;
	}

	/**
	 * Returns the nodes at or below node that need attention, with a parent ahead of its
	 * descendants. Sections are walked through the model's node list and matched to tree children
	 * by id key. A node adds itself when any of its direct criteria is incomplete. A financial
	 * envelope ends the walk at once.
	 */
	private static List<C4TTreeNode> getUnCompletedTreeNodes(final C4TTreeNode node) {

		boolean nodeUncompleted = false;

		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		List<C4TSectionComponent> listC4T = new ArrayList<C4TSectionComponent>();

		// For any type other than section or envelope, listC4T stays empty, so the model loop adds
		// nothing and the result is empty.
		switch (sectionComponent.getJType()) {
		case C4TSection:
			listC4T = ((C4TSection) sectionComponent).getNodes();	
			break;
		case C4TEnvelope:
			listC4T = ((C4TEnvelope) sectionComponent).getNodes();
			
			C4TEnvelope env = (C4TEnvelope)sectionComponent;
			 // A financial envelope is never descended into: it comes back as a one-element list
			 // when its tree state is False, and as an empty list otherwise. Its criteria are
			 // reported later by getPanelForFinEnvelopeReport.
			 if (env.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL)){
					ArrayList<C4TTreeNode> unCompletedFinancialEnvelope = new ArrayList<C4TTreeNode>();
					// Only the False state is handled; every other state leaves the list empty.
					switch (node.getState().getIsCompleted()) {
					case False:
						unCompletedFinancialEnvelope.add(node);
						break;
					}
					return unCompletedFinancialEnvelope;
			 }
			break;
		}

		int numberOfChildren = node.getChildCount();

		// Maps each child tree node by its section key so the model list can be matched to tree
		// nodes. Every child is cast to C4TSection, so a child of another type fails here. The key
		// is the id followed by "_" and the jvId, for example id 12 and jvId 3 give "12_3".
		HashMap<String, C4TTreeNode> map = new HashMap<String, C4TTreeNode>();
		for (int i = 0; i < numberOfChildren; i++) {
			C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i);
			JTreeC4TCompopnent tempSectionComponent = (JTreeC4TCompopnent) currentTreeNode.getUserObject();
			C4TSection mapSection = (C4TSection)tempSectionComponent;
			String id = mapSection.getId().toString();

			if (mapSection.getJvId()!=null){
				String idJv = mapSection.getJvId().toString();
				id = id + "_" + idJv;
			}
			map.put(id,currentTreeNode);
		}

		// Results follow the model's order in listC4T, not the tree's child order.
		List<C4TTreeNode> list = new ArrayList<C4TTreeNode>();
		if (listC4T != null) {
			for (C4TSectionComponent sc : listC4T) {
				List<C4TTreeNode> listTemp = null;
				C4TTreeNode tempTreeNode = null;
				switch (sc.getJType()) {
				case C4TSection:
					C4TSection tempSec = (C4TSection) sc;					
					String id = tempSec.getId().toString();
					if (tempSec.getJvId()!=null){
						String idJv = tempSec.getJvId().toString();
						id = id + "_" + idJv;
					}					
					tempTreeNode = map.get(id);		
										
					// A section that has an ESPD requirement (value 1) and has not been
					// ESPD-checked is reported as it is, without descending and whatever its tree
					// state. This matches the message choice in getPanelForCertificate.
					if (tempSec.getContainsEspdRequirement().intValue()==1 && !tempSec.getEspdRequrementChecked()){
						list.add(tempTreeNode);
					} else {
						// Otherwise the walk descends only into sections whose tree state is
						// False. The recursive call returns that section, if its own criteria
						// fail, followed by its deeper findings.
						if (tempTreeNode.getState().getIsCompleted() == C4TTreeNodeState.C4TTreeNodeIsCompleted.False) {
							listTemp = getUnCompletedTreeNodes(tempTreeNode);
							list.addAll(listTemp);
						}
					}					
					break;
				// A criterion only raises the flag; criterion nodes themselves never enter the
				// returned list.
				case C4TCriterion:
					if (!C4TXStreamUtil.isCriterionCompleted((C4TCriterion) sc)) {
						nodeUncompleted = true;
					}
					break;
				}
			}			
		}
		// The node goes in at index 0 so it comes before its descendants. Example: a section S
		// with an incomplete criterion and an incomplete subsection T gives [S, T, ...].
		if (nodeUncompleted) {
			list.add(0, node);
		}
		return list;
	}
	
	/**
	 * The separator may grow to 1000 pixels wide but no taller than wi, so in a vertical BoxLayout
	 * it stretches across as a thin bar. Every caller here passes 12.
	 */
	private static JSeparator getSeparatror(Color col, int wi){		
		final Dimension longField = new Dimension(1000, wi);
		JSeparator separatorCriterion = new JSeparator();
		Border borderCriterion = BorderFactory.createLineBorder (col, 0);		
		separatorCriterion.setBorder(borderCriterion);
		separatorCriterion.setMaximumSize(longField);
		separatorCriterion.setBackground(col);
		return separatorCriterion;
	}
	
	/**
	 * Report block for an incomplete section. A header row shows the node path, and both its label
	 * and its button select the node in the tree. Below it come either rows for the section's
	 * incomplete criteria or a single certificate error row, then closing separators and spacing.
	 */
	private static JPanel getPanelForSectionReport(final C4TTreeNode node, final JTree tree, final String bodyName){
	
		ActionListener actionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The ApplicationSingleton veto flag is switched on only around the two selection
				// calls and off again before scrolling. The year and envelope report panels select
				// their node without touching this flag.
				TreePath path = new TreePath(node.getPath());
                ApplicationSingleton.getInstance().setVetoDisabled(true);
				tree.setSelectionPath(path);
				tree.addSelectionPath(path);
                ApplicationSingleton.getInstance().setVetoDisabled(false);
                tree.scrollPathToVisible(path);
				tree.updateUI();
			}
		};
		MouseListener mouseListener = new MouseListener() {			
			@Override
			public void mouseExited(MouseEvent e) {
			}			
			@Override
			public void mouseClicked(MouseEvent e) {
					TreePath path = new TreePath(node.getPath());
	                ApplicationSingleton.getInstance().setVetoDisabled(true);
					tree.setSelectionPath(path);
					tree.addSelectionPath(path);
	                ApplicationSingleton.getInstance().setVetoDisabled(false);
	                tree.scrollPathToVisible(path);
					tree.updateUI();
			}			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		};
		
		JPanel sectionPanel;
		JPanel currentPanel;
		JLabel label;
		JButton button;
		JSeparator separator;
		
		sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setBackground(PanelUtils.panelColorBackground);			
		sectionPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,15));
				
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		currentPanel.setBackground(PanelUtils.panelColorBackground);			
		label = new JLabel();		
		
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();
		C4TSection section = (C4TSection) sectionComponent;		
		C4TSectionStatistics ss = new C4TSectionStatistics(section);
		
		label.setText(node.getNodePathName());
		// The tooltip text is built from the section statistics in the form "<criterions label>
		// completed/total| <subsections label> count".
		label.setToolTipText(" " + C4TApplicationResources.getLabel("label.criterions") +" "+ ss.getCompleteCriterions() +"/"+ ss.getCriterions() +"| "+  C4TApplicationResources.getLabel("label.subsections") +" "+ ss.getSebsections());
		label.setFont(PanelUtils.fontSansSerif);
		button = new JButton();
		button.setIcon(ImageC4TUtils.getImageIconPanel(4));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setBackground(PanelUtils.panelColorBackground);
		button.addActionListener(actionListener);
		label.addMouseListener(mouseListener);

        currentPanel.add(label);		        
        currentPanel.add(Box.createHorizontalGlue());        
        currentPanel.add(button);        
        sectionPanel.add(currentPanel);		
		
		separator  = getSeparatror(Color.BLACK,12);
		sectionPanel.add(separator);
		
		
		// Boolean.valueOf is true only for "true" in any case, and the property defaults to
		// "false". Criterion rows therefore appear only when the property enables them and the
		// section type is "sectionCertificate"; every other section gets the certificate row.
		if (Boolean.valueOf(C4TApplicationResources.PACK_PROPS.getProperty("certificate.edit.allowed", "false")) && "sectionCertificate".equals(section.getSectionType())) {
			// Only direct criteria of the section are checked; nested sections get their own
			// report blocks from the tree search.
			for(C4TSectionComponent sc : section.getNodes()){
				switch(sc.getJType()){				
				case C4TCriterion:
					C4TCriterion crit = (C4TCriterion)sc;
					if (!C4TXStreamUtil.isCriterionCompleted(crit)){
						sectionPanel.add(Box.createRigidArea(new Dimension(0, 3)));
						sectionPanel.add(getPanelForCriterium(crit));
						separator  = getSeparatror(Color.BLACK,12);
						sectionPanel.add(separator);						
					}
					break;			
				}
			}
		} else {
			sectionPanel.add(Box.createRigidArea(new Dimension(0, 3)));
			sectionPanel.add(getPanelForCertificate(section));
			separator  = getSeparatror(Color.BLACK,12);
			sectionPanel.add(separator);
		}

		sectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		separator  = getSeparatror(Color.BLACK,12);
		sectionPanel.add(separator);
		sectionPanel.add(Box.createRigidArea(new Dimension(0, 15)));
		return sectionPanel;
	}
	
	/**
	 * Report block for an incomplete year: a header with the path name, a tooltip naming the year,
	 * a not-passed icon and a navigation button. It has no criterion rows.
	 */
	private static JPanel getPanelForYearReport(final C4TTreeNode node, final JTree tree, final String bodyName){
		
		ActionListener actionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);
				tree.addSelectionPath(path);
				tree.scrollPathToVisible(path);
				tree.updateUI();
			}
		};
		
		MouseListener mouseListener = new MouseListener() {
			
			@Override
			public void mouseExited(MouseEvent e) {
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
					TreePath path = new TreePath(node.getPath());
					tree.setSelectionPath(path);
					tree.addSelectionPath(path);
					tree.scrollPathToVisible(path);
					tree.updateUI();
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		};
		
		JPanel sectionPanel;
		JPanel currentPanel;
		JLabel label;
		JButton button;
		JSeparator separator;
		
		sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setBackground(PanelUtils.panelColorBackground);			
		sectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
				
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		currentPanel.setBackground(PanelUtils.panelColorBackground);			
		label = new JLabel();
		
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();	
		C4TYear year = (C4TYear)sectionComponent;	
		label.setText(node.getNodePathName());
		label.setToolTipText(C4TApplicationResources.getLabel("label.fo.year.tooltip.not.completed") + " " + year.getYear());
		label.setFont(PanelUtils.fontSansSerif);
		button = new JButton();
		button.setIcon(ImageC4TUtils.getImageIconPanel(4));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setBackground(PanelUtils.panelColorBackground);
		button.addActionListener(actionListener);
		label.addMouseListener(mouseListener);
        currentPanel.add(label);
        currentPanel.add(Box.createHorizontalGlue());
        JLabel notification = new JLabel(PanelUtils.iconNotPass);
        currentPanel.add(notification);
        // The spacer is added to sectionPanel before the header row is, so it appears above the
        // header.
        sectionPanel.add(Box.createRigidArea(new Dimension(0, 3)));
        currentPanel.add(button);
        sectionPanel.add(currentPanel);
		separator  = getSeparatror(Color.BLACK,12);
		sectionPanel.add(separator);
		return sectionPanel;		
	}
	
	/**
	 * Builds one row "criterion label: error message", with the error taken from the same
	 * completeness check used by the section report. Any nonzero mandatory value (for example 2 as
	 * well as 1) uses the mandatory colours; 0 uses the normal panel colours.
	 */
	private static JPanel getPanelForCriterium(C4TCriterion criterion){		
		JPanel currentPanel;
		final boolean mandatory = criterion.getMandatory().intValue()==0?false:true;
		
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		
		CriterionErrors cError = C4TXStreamUtil.isCriterionCompletedWithError(criterion);
		
		final JLabel header1 = new JLabel( C4TXStreamUtil.convertStringToUTF(criterion.getLabel()) + ": " + cError.getLocalizedErrorMessage());
		
        header1.setFont(PanelUtils.fontSansSerif);
        if (mandatory){        
			currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
			header1.setForeground(PanelUtils.mandatoryPanelColorForeground);	
        } else {
 			currentPanel.setBackground(PanelUtils.panelColorBackground);
 			currentPanel.setForeground(PanelUtils.panelColorForeground);	
         }        
        currentPanel.add(header1);        
        currentPanel.add(Box.createHorizontalGlue());
        final JLabel notification = new JLabel(PanelUtils.iconNotPass);
        currentPanel.add(notification);
		return currentPanel;
	}
	
	/**
	 * Certificate error row, always drawn in the mandatory colours. The ESPD test is the same one
	 * getUnCompletedTreeNodes uses: it picks the ESPD verification text, and every other case gets
	 * the generic certificate error label.
	 */
	private static JPanel getPanelForCertificate(C4TSection section){		
		JPanel currentPanel;
		String msg;
		if (section.getContainsEspdRequirement().intValue()==1 && !section.getEspdRequrementChecked()){
			msg = "Missing ESPD requirement verification, please check the values";
		} else {
			msg = C4TApplicationResources.getLabel("criterion.errors.certificate.error");
		}
		
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));		
		
		final JLabel header1 = new JLabel( C4TXStreamUtil.convertStringToUTF(section.getLabel()) + ": " + msg);
		
        header1.setFont(PanelUtils.fontSansSerif);
		currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
		header1.setForeground(PanelUtils.mandatoryPanelColorForeground);	
        currentPanel.add(header1);
        currentPanel.add(Box.createHorizontalGlue());
        JLabel notification = new JLabel(PanelUtils.iconNotPass);
        currentPanel.add(notification);
		return currentPanel;
	}
	
	/**
	 * Report block for an incomplete financial envelope: a navigation header followed by a row for
	 * each direct criterion that fails the financial numeric check.
	 */
	private static JPanel getPanelForFinEnvelopeReport(final C4TTreeNode node, final JTree tree, final String bodyName){

		ActionListener actionListener = new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);
				tree.addSelectionPath(path);
				tree.scrollPathToVisible(path);
				tree.updateUI();
			}
		};
		
		MouseListener mouseListener = new MouseListener() {			
			@Override
			public void mouseExited(MouseEvent e) {
			}			
			@Override
			public void mouseClicked(MouseEvent e) {
					TreePath path = new TreePath(node.getPath());
					tree.setSelectionPath(path);
					tree.addSelectionPath(path);
					tree.scrollPathToVisible(path);
					tree.updateUI();
			}			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		};
		
		JPanel sectionPanel;
		JPanel currentPanel;
		JLabel label;
		JButton button;
		JSeparator separator;
		
		sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setBackground(PanelUtils.panelColorBackground);			
		sectionPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,15));
				
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		currentPanel.setBackground(PanelUtils.panelColorBackground);			
		label = new JLabel();		
		
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent) node.getUserObject();	
		C4TEnvelope envelope = (C4TEnvelope)sectionComponent;
		label.setText(node.getNodePathName());
		label.setFont(PanelUtils.fontSansSerif);
		button = new JButton();
		button.setIcon(ImageC4TUtils.getImageIconPanel(4));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setBackground(PanelUtils.panelColorBackground);
		button.addActionListener(actionListener);
		label.addMouseListener(mouseListener);
        currentPanel.add(label);
        currentPanel.add(Box.createHorizontalGlue());
        currentPanel.add(button);
        sectionPanel.add(currentPanel);
		separator  = getSeparatror(Color.BLACK,12);
		sectionPanel.add(separator);
		
		
		// Only direct criterion children are checked; children of any other type produce no row.
		for(C4TSectionComponent sc : envelope.getNodes()){
			switch(sc.getJType()){				
			case C4TCriterion:
				C4TCriterion crit = (C4TCriterion)sc;
				if (!C4TXStreamUtil.isFinancialNumericCriterionCompleted(crit)){
					sectionPanel.add(Box.createRigidArea(new Dimension(0, 3)));
					sectionPanel.add(getPanelForFinancialNumericCriterium(crit));
					separator  = getSeparatror(Color.BLACK,12);
					sectionPanel.add(separator);
				}
				break;			
			}
		}

		sectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		separator  = getSeparatror(Color.BLACK,12);
		sectionPanel.add(separator);
		sectionPanel.add(Box.createRigidArea(new Dimension(0, 15)));
		return sectionPanel;
	}
	
	/**
	 * Same row layout as getPanelForCriterium, but the message comes from the financial numeric
	 * check, so it explains the same failure that put the row on screen.
	 */
	private static JPanel getPanelForFinancialNumericCriterium(C4TCriterion criterion){		
		JPanel currentPanel;
		final boolean mandatory = criterion.getMandatory().intValue()==0?false:true;
		
		currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.X_AXIS));
		
		CriterionErrors cError = C4TXStreamUtil.isFinancialNumericCriterionCompletedWithError(criterion);
		
		final JLabel header1 = new JLabel( C4TXStreamUtil.convertStringToUTF(criterion.getLabel()) + ": " + cError.getLocalizedErrorMessage());
		
        header1.setFont(PanelUtils.fontSansSerif);
        if (mandatory){        
			currentPanel.setBackground(PanelUtils.mandatoryPanelColorBackground);
			header1.setForeground(PanelUtils.mandatoryPanelColorForeground);	
        } else {
 			currentPanel.setBackground(PanelUtils.panelColorBackground);
 			currentPanel.setForeground(PanelUtils.panelColorForeground);	
         }
        
        currentPanel.add(header1);
        currentPanel.add(Box.createHorizontalGlue());
        JLabel notification = new JLabel(PanelUtils.iconNotPass);
        currentPanel.add(notification);
		return currentPanel;
	}
	
}
