/*
 * Tallies, in one pass in the constructor, the criteria, completed criteria and subsections among
 * a section's direct nodes. The getters return those fixed counts and never recompute them.
 */
package com.renriren.eprocurement.tools.c4t.preparation.components.factory;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;

/**
 * Counts the criteria, completed criteria and subsections directly under a
 * section.
 */
public class C4TSectionStatistics {

    private int criterions = 0;
    private int sebsections = 0;
    private int completeCriterions = 0;

    public C4TSectionStatistics(final C4TSection section) {
        // A null or empty node list leaves all three counts at zero.
        if (section.getNodes() != null && section.getNodes().size() > 0) {
            for (final C4TSectionComponent sc : section.getNodes()) {
                // Only direct children are counted, with no descent into nested sections, and
                // component types other than criterion and section are ignored.
                switch (sc.getJType()) {
                    case C4TCriterion:
                        criterions++;

                        final C4TCriterion crit = (C4TCriterion) sc;
                        // Completion is decided by C4TXStreamUtil.isCriterionCompleted; for
                        // example, 3 criteria of which 2 are completed give counts of 3 and 2.
                        if (C4TXStreamUtil.isCriterionCompleted(crit)) {
                            completeCriterions++;
                        }
                        break;

                    case C4TSection:
                        sebsections++;
                        break;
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
