/*
 * Counts, for one section, every criterion in its whole subtree, how many of those C4TXStreamUtil
 * reports as completed, and its direct subsections, all during construction. Nested sections are
 * handled by building a child statistics object and adding its two criterion counts, so the
 * getters only read figures fixed when the object was made.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.factory;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

public class C4TSectionStatistics {
	
	private int criterions = 0;
	private int sebsections = 0;
	private int completeCriterions = 0;
	
	public C4TSectionStatistics(C4TSection section){
		// A null or empty node list leaves all three counts at zero.
		if(section.getNodes() != null && section.getNodes().size()>0){						
			for (C4TSectionComponent sc : section.getNodes()) {
				
				switch (sc.getJType()) {
				
					case C4TCriterion : {
						criterions++;
						C4TCriterion crit = (C4TCriterion) sc;
					 
						if(C4TXStreamUtil.isCriterionCompleted(crit)){
							completeCriterions++;
						}
						break; 
					}
					case C4TSection : {
					  
						// Only direct subsections are counted here; the child's own subsection
						// total is not added.
						sebsections++;
						C4TSectionStatistics ss = new C4TSectionStatistics((C4TSection)sc);
						criterions += ss.getCriterions();
						completeCriterions += ss.getCompleteCriterions();
						break;
					 }					
				}			
					
			}
		}
	}
	
	public int getCompleteCriterions() {
		return completeCriterions;
	}

	public int getCriterions() {
		return criterions;
	}

	public int getSebsections() {
		return sebsections;
	}
}
