/*
 * Computes completion flags for a tender tree of C4TTreeNode objects and turns them into progress
 * figures in the Swing UI. Most refresh methods start at an edited node and recompute its
 * isCompleted flag from its own criteria, prices or children. They then recurse to the parent
 * until a body node stops the walk, and in refreshSelectedPath that body stop calls calcProgress.
 * calcProgress reads the body from ApplicationSingleton and reads the toolbar, tree and tabbed
 * pane through the static creator, so setCreator must run before any progress update. isValid and
 * getUnCompletedTreeNodes read the stored flags to find what still blocks a submission.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.ActionListenerCreator;
import com.renriren.eprocurement.tools.c4tNew.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4tNew.C4TFrameForm;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.components.factory.C4TEnvelopeFactory;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNode;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState;
import com.renriren.eprocurement.tools.c4tNew.preparation.pojos.C4TTreeNodeState.C4TTreeNodeIsCompleted;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.chart.BarChart;
import com.renriren.eprocurement.tools.c4tNew.preparation.swing.toolbar.C4THighlightedButtonUI;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TEnvelope;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TMeasure;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TPrice;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TYear;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamConstants;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;

import java.awt.Color;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;

import org.pushingpixels.substance.internal.ui.SubstanceButtonUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and the creator field is the only state they share, so every caller sees
 * the same UI components.
 */
public class TreeNodesUtil {

	protected final static Logger log = LoggerFactory.getLogger(TreeNodesUtil.class);
	/**
	 * Supplies the toolbar, tree and tabbed pane that calcProgress and isSubmissionLotSelected
	 * dereference. It stays null until setCreator is called.
	 */
	private static ActionListenerCreator creator;
	
	
	/**
	 * Returns true only for a body node under which getUnCompletedTreeNodes finds nothing; any
	 * other node type returns false. A lot is searched only when it is included in the submission
	 * ("yes", any case) or the body's submissionfor is "prompt.all.lots", so an unfinished lot
	 * that is excluded does not block validity.
	 */
	public static boolean isValid(C4TTreeNode node)
	{
		if(node.getState().getNodeType()==JTreeC4TCompopnentType.C4TBody)
		{
			JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent)node.getUserObject();
			C4TBody body = (C4TBody)sectionComponent;
			
			boolean validFlag=true;
			
			int numberOfChildren = node.getChildCount();
			List<C4TTreeNode> uncompletedTreeNodes = new ArrayList<C4TTreeNode>();
			for (int i = 0; i < numberOfChildren; i++) 
			{
				C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i);
				JTreeC4TCompopnent currentTreeNodeC4T = (JTreeC4TCompopnent)currentTreeNode.getUserObject();
								
				// Each envelope child of a lot is searched whatever its own flag says. Other
				// children of the body are searched only when their stored flag is False, so a
				// child flagged True is not looked into.
				if(currentTreeNodeC4T.getJType()==JTreeC4TCompopnentType.C4TLot)
				{
					C4TLot lot = (C4TLot)currentTreeNodeC4T;
					if( (lot.getIncluded_in_submission()!=null && lot.getIncluded_in_submission().equalsIgnoreCase("yes")) || 
							body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots"))
					{
						int childrenSize = currentTreeNode.getChildCount();
						List<C4TTreeNode> tempTreeNodes = new ArrayList<C4TTreeNode>();
						for (int j = 0; j < childrenSize; j++) 
						{
							tempTreeNodes =getUnCompletedTreeNodes((C4TTreeNode)currentTreeNode.getChildAt(j));
							uncompletedTreeNodes.addAll(tempTreeNodes);
						}
					}
				}
				else 
				{
					if(currentTreeNode.getState().getIsCompleted()==C4TTreeNodeState.C4TTreeNodeIsCompleted.False)
					{
						List<C4TTreeNode> tempTreeNodes =getUnCompletedTreeNodes(currentTreeNode);
						uncompletedTreeNodes.addAll(tempTreeNodes);
					}
				}

			}
			// Validity follows the collected list, not the flags alone: a child flagged False
			// whose search returns an empty list does not make the body invalid.
			if(uncompletedTreeNodes.size()>0)
			{
				validFlag=false;
			}
			return validFlag;
		}
		else
			return false;
	}
	
	
	/**
	 * Recomputes the flag of node, then of each ancestor in turn, until a body node is reached and
	 * calcProgress repaints the progress displays. Starting from a criterion node only repaints
	 * progress and changes no flag. The parent chain must lead to a body node, because each step
	 * passes getParent() on.
	 */
	public static void refreshSelectedPath(C4TTreeNode node)
	{
		//initial value when called is True
		C4TTreeNodeState.C4TTreeNodeIsCompleted isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.True;
		// The type-specific check comes first; every type that does not return here then goes
		// through the children loop below.
		switch (node.getState().getNodeType()) {
		case C4TCriterion:
			calcProgress();
			return;
		case C4TBody:
			calcProgress();
			return;
		case C4TSection:
			// A section is incomplete if any criterion stored directly in it is incomplete. Nested
			// sections are judged by their tree flags in the loop below, not re-evaluated here.
			C4TSection section = (C4TSection)node.getUserObject();
			
				for(C4TSectionComponent sc:section.getNodes())
				{
					switch(sc.getJType())
					{
						case C4TCriterion:
							C4TCriterion crit = (C4TCriterion)sc; 
							if(!C4TXStreamUtil.isCriterionCompleted(crit))
							{
								isComplete=C4TTreeNodeState.C4TTreeNodeIsCompleted.False;	
							}
							break;
						default:
							break;
					}
				}
			break;
		case C4TEnvelope:
				// An envelope only refreshes its sections panel here; its flag comes purely from
				// its children's flags.
				C4TEnvelopeFactory.updateSectionsPanel(node);
			break;
		default:
			break;
		}
		// Any child flagged False makes this node False; otherwise the initial True stands, so a
		// leaf with no failing criteria ends True. The False case falls into default, which only
		// breaks.
		Enumeration<C4TTreeNode> en = node.children();
		while (en.hasMoreElements()) {
			C4TTreeNode childNode = en.nextElement();
			switch(childNode.getState().getIsCompleted())
			{
				case False:
					isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.False;
				default:
					break;
			}
		}
		// The flag is stored before recursing so that the parent's children loop sees the new
		// value.
		node.getState().setIsCompleted(isComplete);
		refreshSelectedPath((C4TTreeNode)node.getParent());		
	}

	
	
	
	/**
	 * Refreshes the completion state of the path, treating certificate sections
	 * that use a certificate as completed.
	 * @param node - The node from which the refresh starts
	 */
	public static void refreshSelectedPathCert(C4TTreeNode node)
	{
		//initial value when called is True
		C4TTreeNodeState.C4TTreeNodeIsCompleted isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.True;
		
		// Criterion and body nodes return with no change here, whereas refreshSelectedPath runs
		// calcProgress for them.
		switch (node.getState().getNodeType()) {
		case C4TCriterion:
			return;
		case C4TBody:
			return;
		case C4TSection:
		{
			C4TSection section = (C4TSection) node.getUserObject();
			// The certificate test is an exact, case-sensitive match on the section type.
			boolean isCertificate	   = "sectionCertificate".equals(section.getSectionType());
			boolean useCertificate     = section.isUseCertificate();
			
			if (isCertificate) {
				
				 if (useCertificate)
				 {
					 // While the certificate is in use, the whole subtree is forced True whatever
					 // its criteria say, and the walk continues from the parent under the ordinary
					 // rules.
					 markCertSection(node, C4TTreeNodeIsCompleted.True);
 
					 /* refresh path after marking subtree as complete */
					 refreshSelectedPath((C4TTreeNode) node.getParent());
					 return;
				 } 
				 else  
				 {
					 // Recomputes the subtree from its criteria, so states forced while the
					 // certificate was in use do not remain.
					 refreshCertSubtree(node);
				 }
			}
			
			// For a certificate section that does not use its certificate, this recomputes the
			// node's own flag from the same criteria and freshly refreshed children, so it stores
			// the same value refreshCertSubtree already set.
			for(C4TSectionComponent sc : section.getNodes())
			{
				switch(sc.getJType())
				{
					case C4TCriterion:
						C4TCriterion crit = (C4TCriterion)sc; 
						if(!C4TXStreamUtil.isCriterionCompleted(crit))
						{
							isComplete=C4TTreeNodeState.C4TTreeNodeIsCompleted.False;	
						}
						break;
					default:
						/* case C4TSection is handled below at the children iteration */
						break;
				}
			}
			break;
		}
		default:
			break;
		}
		
		
		/* iterate all children - check if any uncompleted child */
		Enumeration<C4TTreeNode> en = node.children();
		while (en.hasMoreElements()) {
			C4TTreeNode childNode = en.nextElement();

			switch (childNode.getState().getIsCompleted())
			{
				case False:
					isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.False;
	
				default:
					break;
			}
		}
		
		/* Mark node as complete if all descendants are complete */
		node.getState().setIsCompleted(isComplete);
		// Ancestors are refreshed with refreshSelectedPath rather than this method, so the
		// certificate rule applies only at the starting node. Reaching the body there triggers
		// calcProgress.
		refreshSelectedPath((C4TTreeNode)node.getParent());
	}


	/**
	 * Recomputes the completion state of the sub-tree from its criteria, deepest sections first.
	 * @param node - The top node of the subtree to be refreshed
	 */
	private static void refreshCertSubtree(C4TTreeNode node)
	{
		// Post-order walk: each child is recomputed before its flag is read, so every level sees
		// fresh values. Non-section nodes take only their children's flags, while sections also
		// check their direct criteria.
		C4TTreeNodeIsCompleted isComplete = C4TTreeNodeIsCompleted.True;
		Enumeration<C4TTreeNode> en = node.children();
		while (en.hasMoreElements()) {
			C4TTreeNode childNode = en.nextElement();
			// Example: a section with one complete criterion and a child section holding one
			// incomplete criterion leaves both the child and the parent False.
			refreshCertSubtree(childNode);
			if (childNode.getState().getIsCompleted() == C4TTreeNodeIsCompleted.False)
				isComplete = C4TTreeNodeIsCompleted.False;
		}
		if (node.getState().getNodeType() == JTreeC4TCompopnentType.C4TSection)
		{
			for (C4TSectionComponent sc : ((C4TSection)node.getUserObject()).getNodes())
			{
				if (sc.getJType() == JTreeC4TCompopnentType.C4TCriterion && !C4TXStreamUtil.isCriterionCompleted((C4TCriterion)sc))
					isComplete = C4TTreeNodeIsCompleted.False;
			}
		}
		node.getState().setIsCompleted(isComplete);
	}

	/**
	 * Marks the sub-tree recursively with the given completion state
	 * @param node - The top node of the subtree to be marked
	 * @param isCompleted - The completion state to set
	 */
	private static void markCertSection(C4TTreeNode node, C4TTreeNodeIsCompleted isCompleted)
	{
		// Every node reached gets the flag, but only section nodes pass it on, so a non-section
		// child is marked while its own descendants are not.
		node.getState().setIsCompleted(isCompleted);
		
		/* if C4TSection - mark all descendants */
		if (node.getState().getNodeType() == JTreeC4TCompopnentType.C4TSection)
		{
			C4TSection section = (C4TSection)node.getUserObject();
			Enumeration<C4TTreeNode> en = node.children();
			while (en.hasMoreElements()) {
				C4TTreeNode childNode = en.nextElement();
	
				markCertSection(childNode, isCompleted);
			}
		}  
	}

	
	/**
	 * Walks from node up to the body, which ends the walk, and sets financial flags on envelope
	 * and year nodes; every other type passes through unchanged. Unlike refreshSelectedPath, this
	 * method never calls calcProgress.
	 */
	public static void refreshSelectedPathForFinancialOld(C4TTreeNode node)
	{
		
		switch (node.getState().getNodeType()) {
			
		case C4TBody:
			return;
		case C4TEnvelope:
			
			// The flag starts True, so an envelope with no criteria or no prices keeps True.
			node.getState().setIsCompleted(C4TTreeNodeIsCompleted.True);
			C4TEnvelope envelope = (C4TEnvelope)node.getUserObject();
			
			// Prices are inspected only when presentValueCalc is explicitly false; null or true
			// falls back to the children's flags. Every component of the envelope must be a
			// criterion because of the cast.
			if(envelope.getPresentValueCalc() != null && !envelope.getPresentValueCalc() ){
				for (C4TSectionComponent sc : envelope.getNodes()) {
					C4TCriterion crit = (C4TCriterion) sc;
						for (C4TPrice price : crit.getPrices()) {
							// Each price resets the flag to False and sets it True on the first
							// positive measure, so the last price visited decides the result.
							// Example: measures {5} then {0} leave False, while {0} then {5} leave
							// True.
							node.getState().setIsCompleted(C4TTreeNodeIsCompleted.False);
							List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
							measures = price.getMeasures();
							for (C4TMeasure measure : measures) {
								if(measure.getValue().getValue()>0){
									node.getState().setIsCompleted(C4TTreeNodeIsCompleted.True);
									break;
								}
							}
						}
				}
			} else {
			
				/* iterate all children - check if any uncompleted child */
				Enumeration<C4TTreeNode> en = node.children();
				while (en.hasMoreElements()) {
					C4TTreeNode childNode = en.nextElement();
					
					// Any child flagged False makes the envelope False, and no later child sets it
					// back to True.
					switch (childNode.getState().getIsCompleted()){
					
						case False:
							node.getState().setIsCompleted(C4TTreeNodeIsCompleted.False);
						default:
							break;
					}
				}
			}
			
			break;
		case C4TYear:
			
			C4TYear year = (C4TYear)node.getUserObject();
			
			// The same last-price-decides rule applies over the year's criterion prices; an empty
			// list leaves True.
			node.getState().setIsCompleted(C4TTreeNodeIsCompleted.True);
			List<C4TPrice> criterionPrices = year.getCriterionPrices();
			for (C4TPrice cp : criterionPrices) {
				node.getState().setIsCompleted(C4TTreeNodeIsCompleted.False);
				List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
				measures = cp.getMeasures();
				for (C4TMeasure measure : measures) {
					if(measure.getValue().getValue()>0){
						node.getState().setIsCompleted(C4TTreeNodeIsCompleted.True);
						break;
					}
				}
			}
			
			break;
		default:
			break;
		
		}
	
		// The parent chain must reach a body node, because only the body case stops the recursion.
		refreshSelectedPathForFinancialOld((C4TTreeNode)node.getParent());
	}
	
	

	
	/**
	 * Unlike the refreshSelectedPathForFinancialOld this method ensures :
	 * a) Mandatory criterion
	 * AND
	 * b) Mandatory Relevant Doc
	 * are filled before marking node completed
	 */
	public static void refreshSelectedPathForFinancial(C4TTreeNode node)
	{
		
		// Only envelope nodes get a new flag here; every other type is left as it is, and the walk
		// moves on to the parent until a body node.
		switch (node.getState().getNodeType()) {
			
		case C4TBody:
			return;
		case C4TEnvelope:
			
			// The envelope is assumed complete until a criterion fails one of the two checks; once
			// false, it stays false.
			boolean isCompletedEnvelope = true;	
			
			C4TEnvelope envelope = (C4TEnvelope)node.getUserObject();
				for (C4TSectionComponent sc : envelope.getNodes()) {
					C4TCriterion crit = (C4TCriterion) sc;
					
					// Mandatory means getMandatory() equals exactly 1. Any positive measure in any
					// price completes the criterion; the break leaves only the measure loop, but
					// later prices cannot reset the true value.
					if (crit.getMandatory().intValue() == 1) {
						
						boolean isCompletedCriterion = false;	
						
						for (C4TPrice price : crit.getPrices()) {
							List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
							measures = price.getMeasures();
							for (C4TMeasure measure : measures) {
								
								if (measure.getValue().getValue() > 0){
									
									isCompletedCriterion = true;
									break;
								}
							}
						}
						
						/* Apply the result of the mandatory criterion */
						if (!isCompletedCriterion) {
							isCompletedEnvelope = false;
						}
					}
					/* apply the result of the relevant document */
					if ( ((crit.getMandatorytAttachment() != null) && (crit.getMandatorytAttachment().intValue() == 1)) &&  // does it have Relevant doc 
						 ((  crit.getRelevantDoc() == null) || (crit.getRelevantDoc().equals(""))) ){                        // Is the relevant doc attached ? 
						// The attachment check covers every criterion, mandatory or not, and
						// requires the flag to equal 1. A relevant doc that holds only whitespace
						// passes here, whereas calcProgress trims it before testing.
						isCompletedEnvelope = false;
					} 
				}
				
				if (isCompletedEnvelope) {
					node.getState().setIsCompleted(C4TTreeNodeIsCompleted.True);
				} else {
					node.getState().setIsCompleted(C4TTreeNodeIsCompleted.False);
				}
			
			
			break;
		default:
			break;
		
		}
	
		refreshSelectedPathForFinancial((C4TTreeNode)node.getParent());
	}

	
	/**
	 * Sets the flag of an envelope node from unit prices and stops. Other node types are ignored,
	 * and neither the ancestors nor the progress displays are refreshed.
	 */
	public static void refreshSelectedPathForFinancialMultiItem(C4TTreeNode node)
	{
				
		
		switch (node.getState().getNodeType()) {
			
		case C4TEnvelope:
			C4TTreeNodeState.C4TTreeNodeIsCompleted isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.True;
			C4TEnvelope envelope = (C4TEnvelope)node.getUserObject();
			
			/* Not awarded per item */
			if(! envelope.getAwarded_per_item().getValue()){
				
				/* check the UNITPRICE of criteria */
					for (C4TSectionComponent sc : envelope.getNodes()) {
						C4TCriterion crit = (C4TCriterion) sc;
						// When the envelope is not awarded per item, every criterion needs a unit
						// price that is non-null and non-zero. Example: unit prices 12.5 and 0
						// give False.
						if(crit.getUnit_price() == null || crit.getUnit_price().doubleValue() == 0){
							isComplete = C4TTreeNodeState.C4TTreeNodeIsCompleted.False;
						} 
					}
			} else {
				/* check EVERY criterion of the envelope 
				 *  1. Mandatory
				 *  2. Mandatory relevant doc
				 */
				for (C4TSectionComponent sc : envelope.getNodes()) {
					C4TCriterion crit = (C4TCriterion) sc;
					// When it is awarded per item, only mandatory criteria need a non-zero unit
					// price, but any criterion flagged for a mandatory attachment still needs a
					// non-empty relevant doc.
					if((crit.getMandatory().intValue() == 1 )&& (crit.getUnit_price() == null || crit.getUnit_price().doubleValue() == 0)){
						isComplete=C4TTreeNodeState.C4TTreeNodeIsCompleted.False;
					} 
					if ( ((crit.getMandatorytAttachment() != null) && (crit.getMandatorytAttachment().intValue() == 1)) &&  // does it have Relevant doc 
						 ((  crit.getRelevantDoc() == null) || (crit.getRelevantDoc().equals(""))) ){                        // Is the relevant doc attached ? 
						isComplete=C4TTreeNodeState.C4TTreeNodeIsCompleted.False;
					} 
				}
			}
			node.getState().setIsCompleted(isComplete);
			break;
		default:
			break;
		}
	
		
	}
	
	

	/**
	 * Collects the uncompleted tree nodes beneath the given node.
	 * @param node - The node to inspect
	 * @return The list of uncompleted tree nodes. 
	 */
	private static List<C4TTreeNode> getUnCompletedTreeNodes(C4TTreeNode node)
	{
		// Set when one of this node's own criteria is incomplete, which puts the node itself at
		// the head of the result.
		boolean nodeUncompleted=false;	
		JTreeC4TCompopnent sectionComponent = (JTreeC4TCompopnent)node.getUserObject();
		
		List<C4TSectionComponent> listC4T = new ArrayList<C4TSectionComponent>();
		
		// Only sections and envelopes supply components; for any other type listC4T stays empty,
		// so the result is empty.
		switch(sectionComponent.getJType())
		{
			case C4TSection:
				listC4T=((C4TSection)sectionComponent).getNodes();
					break;
			case C4TEnvelope:
				listC4T=((C4TEnvelope)sectionComponent).getNodes();
				/* A financial envelope is judged only by its own completion state */
				C4TEnvelope env = (C4TEnvelope)sectionComponent;
				if (env.getType().equalsIgnoreCase(C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL))
				{
					// The result holds at most this node; neither its criteria nor its children
					// are visited, so the stored flag must already be up to date.
					ArrayList<C4TTreeNode> unCompletedFinancialEnvelope = new ArrayList<C4TTreeNode>();
					switch (node.getState().getIsCompleted()) {
		      		case False:
		      			unCompletedFinancialEnvelope.add(node);
		      			break;
					default:
						break;
					}
					return unCompletedFinancialEnvelope;
				}
				break;
			default:
				break;
		}
		
		int numberOfChildren = node.getChildCount();
		
		// Tree children are indexed by section id so that the model's components can be matched to
		// their nodes. Every child must hold a C4TSection, and if two children share an id, the
		// later one wins.
		HashMap<BigInteger, C4TTreeNode> map = new HashMap<BigInteger, C4TTreeNode>();
		for (int i = 0; i < numberOfChildren; i++) {
			C4TTreeNode currentTreeNode = (C4TTreeNode) node.getChildAt(i);
			JTreeC4TCompopnent tempSectionComponent = (JTreeC4TCompopnent)currentTreeNode.getUserObject();
			C4TSection mapSection = (C4TSection)tempSectionComponent;
			map.put(mapSection.getId(), currentTreeNode);
			
		}
		
		List<C4TTreeNode> list = new ArrayList<C4TTreeNode>();
		List<C4TTreeNode> listTemp = null;
		C4TTreeNode tempTreeNode = null;
		if(listC4T!=null)
		{
			// The loop walks the model list to keep the model's order. A sub-section whose stored
			// flag is True is skipped, so its descendants are never searched.
			for (C4TSectionComponent sc : listC4T) {
				switch(sc.getJType())
				{
					case C4TCriterion:
						if(!C4TXStreamUtil.isCriterionCompleted((C4TCriterion)sc))
						{
							nodeUncompleted=true;
						}
						continue;
					case C4TSection:
						C4TSection tempSec = (C4TSection)sc;
						tempTreeNode = map.get(tempSec.getId());
						if(tempTreeNode.getState().getIsCompleted()==C4TTreeNodeState.C4TTreeNodeIsCompleted.False)
						{
							/* recurse into the uncompleted sub-section */
							listTemp = getUnCompletedTreeNodes(tempTreeNode);
							list.addAll(listTemp);
						}
						continue;
					default:
						continue;
				}
			}
		}
		// Inserting at index 0 places the node before every node found beneath it. Example:
		// section A with an incomplete criterion and a False sub-section B that also has one
		// yields [A, B].
		if(nodeUncompleted)
			list.add(0, node);

		return list;
	}

	
	
	
	/**
	 * Must be called before any refresh reaches calcProgress, which reads the UI components
	 * through this field. A later call replaces the components for all callers.
	 */
	public static void setCreator(ActionListenerCreator alc)
	{
		creator=alc;
	}
	
	public static ActionListenerCreator getCreator()
	{
		return creator;
	}
	
	
	/**
	 * The progress layout is chosen by whether the body has a lots list; a non-null but empty list
	 * still takes the lots path.
	 */
	public static void calcProgress()
	{
		/* if it has lots */
		C4TBody body = ApplicationSingleton.getInstance().getBody();
		if(body.getLots()!=null)
		{
			calcProgressLots(body);
		}
		else
		{
			calcProgressNoLots(body);
		}
	}
	
	
	/**
	 * Updates each envelope tab's bar chart and the overall progress panel from the tree flags,
	 * then highlights or resets the action button. The toolbar's last component must be the
	 * TenderProgressPanel, and tab i must belong to the i-th envelope after sorting.
	 */
	private static void calcProgressNoLots(C4TBody body)
	{
		JToolBar jToolBar = creator.getJToolBar();
		JTree xmlTree = creator.getXmlTree();
		JTabbedPane tabbedPane = creator.getTabbedPane();
		
		C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
		
		// A complete root sets the panel to 100 and nothing else; the tab icons and the action
		// button are left as they were.
		if(node.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True)
		{
			TenderProgressPanel tpp = (TenderProgressPanel)jToolBar.getComponentAtIndex(jToolBar.getComponentCount()-1);
			tpp.updatePercent(100);
			tpp.updateUI();
		}
		else
		{
		
			int totalNumOfRootSections=0;
			int totalNumOfCompletedRootSections=0;
			/* for each tab envelopes */
			if(body.getEnvelopes()!=null && body.getEnvelopes().size()>0)
			{
				// Sorting in place makes the envelope order match the tree children and the tabs
				// indexed by i. The list elements must be Comparable.
				Collections.sort(body.getEnvelopes());
				List<C4TEnvelope> envelopes = body.getEnvelopes();
				int i=0;
				for (C4TEnvelope en : envelopes) 
				{
					new C4TTreeNode(en);
					C4TTreeNode temp = (C4TTreeNode)node.getChildAt(i);
			
					int numOfCompletedChilds =0;
					int n=temp.getChildCount();
					// An envelope with no criteria list still adds n units to the totals with none
					// completed, and its icon is not touched.
					if(en.getNodes()!=null)
					{
						if(!C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(en.getType()))
						{
                            // A complete envelope counts all of its child sections as done and
                            // skips the scan of each child.
                            if(temp.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True)
                            {
                                    numOfCompletedChilds=n;
                                    BarChart icon = (BarChart) tabbedPane.getIconAt(i);
                                    icon.updatePercent(1 * 100);
                                    tabbedPane.updateUI();
                            }
                    else
                    {
                            for (int j = 0; j < n; j++) 
                            {
                                    C4TTreeNode temp_child= (C4TTreeNode)temp.getChildAt(j);
                                    if(temp_child.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True) 
                                    {
                                            numOfCompletedChilds++;
                                    }
                            }
                            // Example: 3 of 4 child sections flagged True gives 0.75, which is
                            // shown as 75.
                            double env_percent = ((double)numOfCompletedChilds)/((double)n);
                                                       
                            BarChart icon = (BarChart) tabbedPane.getIconAt(i);
                            icon.updatePercent(env_percent * 100);
                            tabbedPane.updateUI();
                    }
	                }
                        else
                        {
                                // Financial envelopes count criteria instead of sections. n falls
                                // back to the criterion count when the tree node has no children,
                                // and it is replaced by the mandatory count below when there is at
                                // least one.
                                n=n!=0?n:en.getNodes().size();
                                int numberOfMandatoryChilds =0;
                                                        	
                                for (C4TSectionComponent sc : en.getNodes()) {
                                        C4TCriterion crit = (C4TCriterion) sc;
                                        if (crit.getMandatory().intValue() == 1) 
                                        {
                                                numberOfMandatoryChilds++;

                                                /* Mandatory Attachment handling */
                                                Integer mandatoryattachment = crit.getMandatorytAttachment();
                                                // Here any non-zero attachment flag counts as
                                                // required, and a doc that is blank after trimming
                                                // counts as missing. Such a criterion raises the
                                                // mandatory count but never the completed count.
                                                boolean isAttachmentMandatory = (mandatoryattachment != null && !Integer.valueOf(0).equals(mandatoryattachment));
                                                boolean hasAttachment = (crit.getRelevantDoc() != null && ! "".equals(crit.getRelevantDoc().trim()));
                                                if (isAttachmentMandatory && !hasAttachment) {
                                                	continue; // Error : Relevantdoc Mandatory and the document is not attached
                                                }

                                                for (C4TPrice price : crit.getPrices()) {
                                                        List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
                                                        measures = price.getMeasures();
                                                        // shouldBreak also leaves the price loop, so a
                                                        // criterion adds at most one completion however many
                                                        // positive measures it has.
                                                        boolean shouldBreak = false;
                                                        for (C4TMeasure measure : measures) {
                                                                if(measure.getValue().getValue()>0){
                                                                        numOfCompletedChilds++;
                                                                        shouldBreak = true;
                                                                        break;
                                                                }
                                                        }
                                                        if(shouldBreak){
                                                                break;
                                                        }
                                                }
                                        }
                                }
                                // With no mandatory criteria the tab shows 100 percent, yet n
                                // units still go into the totals with none completed. Example: 5
                                // mandatory criteria, 3 with a positive measure and 1 lacking its
                                // required doc, give 3/5, shown as 60.
                                double env_percent = 1;
                                if (numberOfMandatoryChilds > 0)
                                {
                                        env_percent = ((double)numOfCompletedChilds) / ((double)numberOfMandatoryChilds);
                                        n = numberOfMandatoryChilds; // Override 
                                }
                                BarChart icon = (BarChart) tabbedPane.getIconAt(i);
                                icon.updatePercent(env_percent * 100);
                                tabbedPane.updateUI();
                        }
                }
                totalNumOfRootSections+=n;
                totalNumOfCompletedRootSections+=numOfCompletedChilds;
                i++;
            }
    }	


	// The overall ratio is completed units over all units across envelopes. Example: envelopes at
	// 3/4 and 2/5 give 5/9, about 55.6 percent.
	double percent = ((double)totalNumOfCompletedRootSections)/((double)totalNumOfRootSections);
	TenderProgressPanel tpp = (TenderProgressPanel)jToolBar.getComponentAtIndex(jToolBar.getComponentCount()-1);
	tpp.updatePercent(percent * 100);
	tpp.updateUI();

    // The action button sits 3 places from the toolbar's end, or 5 when the
    // version.control.enabled property is true and the creator is a C4TFrameForm, so the toolbar
    // layout must match.
    int offset = 3;

	if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false) && creator instanceof C4TFrameForm)
	{
		offset += 2;
	}
	
	JButton actionButton = (JButton)jToolBar.getComponentAtIndex(jToolBar.getComponentCount()-offset);

	String os = System.getProperty("os.name").toLowerCase();
	// Only an exact 1.0 highlights the button, which happens when completed equals total; any
	// other value removes the highlight. Non-mac systems switch the button UI, while mac systems
	// change only the background colour.
	if(percent == 1){
		if(!os.contains("mac"))
			actionButton.setUI(new C4THighlightedButtonUI(actionButton));
		else
			actionButton.setBackground(Color.YELLOW);
	} else {
		if(!os.contains("mac")){
			actionButton.setBackground(null);
			actionButton.setUI(new SubstanceButtonUI(actionButton));
		}else {
			actionButton.setBackground(null);
		}
	}
	}
	}


	/**
	 * Does the same job as calcProgressNoLots for a body with lots, where the root's children are
	 * the body envelopes first and then one node per lot. A tab whose tree node is a lot
	 * aggregates, across all lots, each lot's envelope at the tab index minus the envelope count;
	 * any other tab is a body envelope.
	 */
	private static void calcProgressLots(C4TBody body)
	{

		JToolBar jToolBar = creator.getJToolBar();
		JTree xmlTree = creator.getXmlTree();
		JTabbedPane tabbedPane = creator.getTabbedPane();
		
		C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
		
		int totalNumOfRootSections=0;
		int totalNumOfCompletedRootSections=0;
		C4TTreeNode currentTreeNode;
		
		// Computed once, because whether any lot counts for the submission decides below whether
		// lots add completions or only totals.
		boolean submissionLotsSelected = isSubmissionLotSelected(body);
		
		for (int i = 0; i < tabbedPane.getTabCount(); i++) 
		{
			// The tree node examined for tab i is child i while i is at most numoflots, and child
			// i-1 beyond that. Only its type is used, to choose between the lot branch and the
			// envelope branch.
			if(i<=body.getNumoflots().intValue())
			{
				currentTreeNode = (C4TTreeNode)node.getChildAt(i);
			}
			else
			{
				currentTreeNode = (C4TTreeNode)node.getChildAt(i-1);
			}
			JTreeC4TCompopnent currentTreeNodeC4T = (JTreeC4TCompopnent)currentTreeNode.getUserObject();
			
			if(currentTreeNodeC4T.getJType() == JTreeC4TCompopnentType.C4TLot)
			{
				int numOfRootSections=0;
				int numOfCompletedRootSections=0;
				boolean submissionSelected = false;
				for (int j = 0; j < body.getNumoflots().intValue(); j++) 
				{
					int offset=0;
					if(body.getEnvelopes()!=null)
						offset=body.getEnvelopes().size();
					// Lot nodes follow the body envelopes, so lot j is child j+offset; the same
					// offset turns tab i into the index of the envelope inside each lot.
					C4TTreeNode currentLotNode = (C4TTreeNode)node.getChildAt(j+offset);
					JTreeC4TCompopnent currentLotComponent = (JTreeC4TCompopnent)currentLotNode.getUserObject();
					
					C4TLot lot = (C4TLot)currentLotComponent;
					if(submissionLotsSelected)
					{
						// When some lot is selected, only the selected lots contribute, adding
						// both completed and total units; unselected lots are skipped.
						if((lot.getIncluded_in_submission()!=null && lot.getIncluded_in_submission().equalsIgnoreCase("yes")) || body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots"))
						{
							submissionSelected = true;
							C4TEnvelope tempEnv = lot.getNodes().get(i-offset);
							C4TTreeNode tempEnvNode = (C4TTreeNode)currentLotNode.getChildAt(i-offset);
							if(!C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(tempEnv.getType()))
							{
								numOfRootSections+=tempEnvNode.getChildCount();
								if(tempEnvNode.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True)
								{
									numOfCompletedRootSections+=tempEnvNode.getChildCount();
								}
								else
								{
									for(int k=0; k<tempEnvNode.getChildCount();k++)
										{
											C4TTreeNode temp_child= (C4TTreeNode)tempEnvNode.getChildAt(k);
											if(temp_child.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True)
											{
												numOfCompletedRootSections++;
											}
										}
								}
							}
							else
							{
								// Mandatory criteria are counted with the same attachment and
								// positive-measure rules as in calcProgressNoLots, with one
								// completion at most per criterion.
								int numberOfMandatoryChilds =0;
								
								for (C4TSectionComponent sc : tempEnv.getNodes()) {
									C4TCriterion crit = (C4TCriterion) sc;
								
									if (crit.getMandatory().intValue() == 1) 
									{
										numberOfMandatoryChilds++;

										/* Mandatory Attachment handling */
										Integer mandatoryattachment = crit.getMandatorytAttachment();
										boolean isAttachmentMandatory = (mandatoryattachment != null && !Integer.valueOf(0).equals(mandatoryattachment));
										boolean hasAttachment = (crit.getRelevantDoc() != null && ! "".equals(crit.getRelevantDoc().trim()));
										if (isAttachmentMandatory && !hasAttachment) {
											continue; // Error : Relevantdoc Mandatory and the document is not attached
										}

										for (C4TPrice price : crit.getPrices()) {
											List<C4TMeasure> measures = new ArrayList<C4TMeasure>();
											measures = price.getMeasures();
											boolean shouldBreak=false;
											for (C4TMeasure measure : measures) {
												if(measure.getValue().getValue()>0){
													numOfCompletedRootSections++;
													shouldBreak=true;
													break;
												}
											}
											if(shouldBreak){
												break;
											}
										}
									}
								}
								numOfRootSections+=numberOfMandatoryChilds;
							}
						}
					}
					else
					{
						// With no lot selected, every lot adds only units to the total and no
						// completions, so the overall percentage stays below 100 whenever those
						// lots have any units.
						C4TEnvelope tempEnv = lot.getNodes().get(i-offset);
						C4TTreeNode tempEnvNode = (C4TTreeNode)currentLotNode.getChildAt(i-offset);
						if(!C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(tempEnv.getType()))
						{
							numOfRootSections+=tempEnvNode.getChildCount();
						}
						else
						{
							for (C4TSectionComponent sc : tempEnv.getNodes()) {
								C4TCriterion crit = (C4TCriterion) sc;
								if (crit.getMandatory().intValue() == 1) 
								{
									numOfRootSections++;
								}
							}
						}
					}
				}
			
				totalNumOfRootSections+=numOfRootSections;
				totalNumOfCompletedRootSections+=numOfCompletedRootSections;
				
				
				// The tab starts at 100 percent when some lot is selected and at 0 otherwise, and
				// the ratio replaces it when any unit was counted. Example: two selected lots with
				// 3 sections each at this position and 4 of them True give 4/6, about 66.7.
				double env_percent = (submissionSelected?1:0);
				if(numOfRootSections!=0)
					env_percent = ((double)numOfCompletedRootSections)/((double)numOfRootSections);
				BarChart icon = (BarChart) tabbedPane.getIconAt(i);
				icon.updatePercent(env_percent * 100);
				tabbedPane.updateUI();
			}
			else
			{
				// A body-level envelope tab is counted as in calcProgressNoLots for non-financial
				// envelopes. A financial one adds its child count as units with none completed and
				// leaves its icon alone.
				C4TEnvelope env = (C4TEnvelope)currentTreeNodeC4T;
				C4TTreeNode temp = (C4TTreeNode)node.getChildAt(i);
				int numOfCompletedChilds =0;
				int n=temp.getChildCount();
				
				if(env.getNodes()!=null)
				{	
					if(!C4TXStreamConstants.C4T_XML_SECTION_TYPE_FINANCIAL.equalsIgnoreCase(env.getType()))
					{
							if(temp.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True)
							{
								numOfCompletedChilds=n;
								BarChart icon = (BarChart) tabbedPane.getIconAt(i);
								icon.updatePercent(1 * 100);
								tabbedPane.updateUI();
							}
							else
							{
								for (int j = 0; j < n; j++) 
								{
									C4TTreeNode temp_child= (C4TTreeNode)temp.getChildAt(j);
									if(temp_child.getState().getIsCompleted()==C4TTreeNodeIsCompleted.True) 
									{
										numOfCompletedChilds++;
									}
								}
								double env_percent = ((double)numOfCompletedChilds)/((double)n);
								
								BarChart icon = (BarChart) tabbedPane.getIconAt(i);
								icon.updatePercent(env_percent * 100);
								tabbedPane.updateUI();
							}
					}
				}		
				totalNumOfRootSections+=n;
				totalNumOfCompletedRootSections+=numOfCompletedChilds;
			}
		}
		 // The overall ratio and the button handling match calcProgressNoLots, including the
		 // toolbar offsets and the exact 1.0 test.
		 double percent = ((double)totalNumOfCompletedRootSections)/((double)totalNumOfRootSections);
		 
		 TenderProgressPanel tpp = (TenderProgressPanel)jToolBar.getComponentAtIndex(jToolBar.getComponentCount()-1);
		 tpp.updatePercent(percent * 100);
		 
		 tpp.updateUI();

		 int offset = 3;
		
		 if (C4TApplicationResources.getBooleanProperty("version.control.enabled", false) && creator instanceof C4TFrameForm)
			{
				offset += 2;
			}
			
		 JButton actionButton = (JButton)jToolBar.getComponentAtIndex(jToolBar.getComponentCount()-offset);

		 String os = System.getProperty("os.name").toLowerCase();
		 if(percent == 1){
			 if(!os.contains("mac"))
				 actionButton.setUI(new C4THighlightedButtonUI(actionButton));
			 else
				 actionButton.setBackground(Color.YELLOW);
		 } else {
			 if(!os.contains("mac")){
				 actionButton.setBackground(null);
				 actionButton.setUI(new SubstanceButtonUI(actionButton));
			 }else {
				 actionButton.setBackground(null);
			 }
		 }
	}
	
	/**
	 * Returns true as soon as one lot is marked "yes" (any case) or the body asks for all lots.
	 * With zero lots it returns false even when the body asks for all lots. Lots are found after
	 * the body envelopes, as in calcProgressLots.
	 */
	private static boolean isSubmissionLotSelected(C4TBody body){
		boolean retVal = false;
		JTree xmlTree = creator.getXmlTree();		
		C4TTreeNode node = (C4TTreeNode) xmlTree.getModel().getRoot();
		for (int j = 0; j < body.getNumoflots().intValue(); j++) 
		{
			int offset=0;
			if(body.getEnvelopes()!=null)
				offset=body.getEnvelopes().size();
			C4TTreeNode currentLotNode = (C4TTreeNode)node.getChildAt(j+offset);
			JTreeC4TCompopnent currentLotComponent = (JTreeC4TCompopnent)currentLotNode.getUserObject();
			
			C4TLot lot = (C4TLot)currentLotComponent;
			if((lot.getIncluded_in_submission()!=null && lot.getIncluded_in_submission().equalsIgnoreCase("yes")) || body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots"))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
}
