/*
 * Measures how deeply C4TSection objects nest by recursively walking each section's node list,
 * counting only children whose type tag marks them as sections.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TSection;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;

public class C4TSectionUtil {

    /**
     * Returns currentDepth plus the largest depth computed for any direct child section.
     * Non-section nodes do not contribute.
     */
    public static int getSectionDepth(C4TSection section, int currentDepth) {
        // Stays 0 when a section has no section children or a null node list, so such a section
        // yields currentDepth itself.
        int maxDepthOfFirstLevelSiblings = 0;
        if (section.getNodes() != null) {
            for (C4TSectionComponent sectionComponent : section.getNodes()) {
                switch (sectionComponent.getJType()) {
                    case C4TSection:
                        // The child gets the same currentDepth, not one more: with currentDepth 1,
                        // a leaf returns 1, its parent 1+1=2, and a grandparent 1+2=3.
                        int depthOfSectionChild = getSectionDepth(((C4TSection) sectionComponent), currentDepth );
                        if (depthOfSectionChild > maxDepthOfFirstLevelSiblings) {
                            maxDepthOfFirstLevelSiblings = depthOfSectionChild;
                        }
                        break;
                    default:
                }
            }
        }
        return currentDepth + maxDepthOfFirstLevelSiblings;
    }

}
