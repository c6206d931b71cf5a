package com.renriren.eprocurement.tools.c4t;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TLot;

/**
 * This is a singleton that holds information for the editor of the contract.
 */
public class ApplicationSingleton {

    // The singleton instance of this class.
    private static ApplicationSingleton singletonObject;
    
    // The "body" of the contract (this is where the actual data are stored).
    private C4TBody body;
    
    private boolean isApplet = false;

    /**
     * Private constructor.
     */
    private ApplicationSingleton() {
        this.body = new C4TBody();
    }

    /**
     * Returns the one and only instance of this class.
     */
    public static synchronized ApplicationSingleton getInstance() {
        if (singletonObject == null) {
            singletonObject = new ApplicationSingleton();
        }

        return singletonObject;
    }

    /**
     * Prevent cloning of the singleton.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Returns the C4TBody instance held.
     */
    public C4TBody getBody() {
        return body;
    }

    /**
     * Setter for the C4TBody instance held by the singleton.
     * 
     * @param newBody The new C4TBody instance.
     */
    public void setBody(C4TBody newBody) {
        this.body = newBody;
    }
    
    public void setIsApplet(boolean isApplet) {
        this.isApplet = isApplet;
    }
    
    public boolean getIsApplet() {
        return this.isApplet;
    }

    public void setLotSubmissionInfo() {
        if ((this.body.getSubmissionfor() == null) || (this.body.getLots() == null)) {
            return;
        }
        
        for (C4TLot lot : this.body.getLots()) {
            if (this.body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots")) {
                lot.setIncluded_in_submission("yes");
            }
            
            if ((this.body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot")) ||
                (this.body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot"))    ) {
                if ((lot.getIncluded_in_submission() == null) ||
                    (!lot.getIncluded_in_submission().equalsIgnoreCase("yes"))    ) {
                    lot.setIncluded_in_submission("no");
                }
            }
            
        }

    }
    
    public boolean checkLotSubmissionInfo() {
        if ((this.body.getSubmissionfor() == null) || (this.body.getLots() == null)) {
            return true;
        }
        
        if ((this.body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot")) ||
            (this.body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot"))    ) {
            int submissionNum = 0;
            for (C4TLot lot : this.body.getLots()) {
                if ((lot.getIncluded_in_submission() != null) &&
                    (lot.getIncluded_in_submission().equalsIgnoreCase("yes"))    ) {
                    submissionNum++;
                }
            }
            if (submissionNum > 0) {
                return true;
            } else {
                return false;
            }
        }
        
        return true;
    }
    
}
