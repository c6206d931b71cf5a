/*
 * Holds a criterion together with two file paths and reports, for each path, whether it counts as
 * missing. A path counts as missing when it is null or empty. A value must therefore be set
 * through the three-argument constructor or a setter before the matching check returns false.
 */
package com.renriren.eprocurement.tools.c4t.preparation.utils;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TCriterion;

public class CriterionMissingFile {

    private C4TCriterion criterion;
    private String missingRelevantDocPath;
    private String missingFileCtriterionPath;

    public CriterionMissingFile(C4TCriterion criterion) {
        this.criterion = criterion;
    }

    public CriterionMissingFile(C4TCriterion criterion,
            String missingRelevantDocPath, String missingFileCtriterionPath) {
        this.criterion = criterion;
        this.missingRelevantDocPath = missingRelevantDocPath;
        this.missingFileCtriterionPath = missingFileCtriterionPath;
    }

    public C4TCriterion getCriterion() {
        return criterion;
    }

    public void setCriterion(C4TCriterion criterion) {
        this.criterion = criterion;
    }

    public String getMissingFileCtriterionPath() {
        return missingFileCtriterionPath;
    }

    public void setMissingFileCtriterionPath(
            String missingFileCtriterionPath) {
        this.missingFileCtriterionPath = missingFileCtriterionPath;
    }

    public String getMissingRelevantDocPath() {
        return missingRelevantDocPath;
    }

    public void setMissingRelevantDocPath(String missingRelevantDocPath) {
        this.missingRelevantDocPath = missingRelevantDocPath;
    }

    /**
     * Only null and the empty string count as missing. An empty string gives true, while " " or
     * "a.pdf" gives false because its length is above zero.
     */
    public boolean isMissingRelevantDoc() {
        if ((getMissingRelevantDocPath() != null)
                && (getMissingRelevantDocPath().length() > 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as isMissingRelevantDoc, applied to the criterion path. The one-argument
     * constructor leaves both paths null, so both checks start out true.
     */
    public boolean isMissingFileCtriterion() {
        if ((getMissingFileCtriterionPath() != null)
                && (getMissingFileCtriterionPath().length() > 0)) {
            return false;
        } else {
            return true;
        }
    }
}
