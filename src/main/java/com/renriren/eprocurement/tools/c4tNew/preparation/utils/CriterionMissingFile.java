/*
 * Pairs a criterion with two optional paths, one for a relevant document and one for a criterion
 * file, and reports for each whether it is absent.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TCriterion;

public class CriterionMissingFile
{
    private C4TCriterion criterion;
    private String missingRelevantDocPath;
    private String missingFileCtriterionPath;

    /**
     * Leaves both paths null, so both isMissing checks return true until a setter stores a
     * non-empty path.
     */
    public CriterionMissingFile(C4TCriterion criterion)
    {
        this.criterion = criterion;
    }

    public CriterionMissingFile(C4TCriterion criterion, String missingRelevantDocPath,
            String missingFileCtriterionPath)
    {
        super();
        this.criterion = criterion;
        this.missingRelevantDocPath = missingRelevantDocPath;
        this.missingFileCtriterionPath = missingFileCtriterionPath;
    }

    public C4TCriterion getCriterion()
    {
        return criterion;
    }

    public void setCriterion(C4TCriterion criterion)
    {
        this.criterion = criterion;
    }

    public String getMissingFileCtriterionPath()
    {
        return missingFileCtriterionPath;
    }

    public void setMissingFileCtriterionPath(String missingFileCtriterionPath)
    {
        this.missingFileCtriterionPath = missingFileCtriterionPath;
    }

    public String getMissingRelevantDocPath()
    {
        return missingRelevantDocPath;
    }

    public void setMissingRelevantDocPath(String missingRelevantDocPath)
    {
        this.missingRelevantDocPath = missingRelevantDocPath;
    }

    /**
     * Returns true when the relevant-doc path is null or empty, and false once any non-empty path
     * is set, such as through the three-argument constructor.
     */
    public boolean isMissingRelevantDoc()
    {
        if ((getMissingRelevantDocPath() != null) && (getMissingRelevantDocPath().length() > 0))
        {
            return false;
        }

        return true;
    }

    /**
     * Applies the same null-or-empty test to the criterion-file path.
     */
    public boolean isMissingFileCtriterion()
    {
        if ((getMissingFileCtriterionPath() != null) && (getMissingFileCtriterionPath().length() > 0))
        {
            return false;
        }

        return true;
    }
}
