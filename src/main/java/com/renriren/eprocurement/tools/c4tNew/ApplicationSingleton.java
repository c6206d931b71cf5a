package com.renriren.eprocurement.tools.c4tNew;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TBody;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.C4TLot;

public class ApplicationSingleton {
	
    private static ApplicationSingleton singletonObject;
    
    /** Marshalled C4T */
    private C4TBody body;
    
    /** Is the application run as applet? */
    private boolean isApplet = false;

    /** Etendering Username */
    private String username;
    
    /** Etendering Password */    
    private String password;
    
    /** Etendering Firstname */    
    private String firstname;
    
    /** Etendering Surname */        
    private String surname;
    
    /** Etendering Organisation Name */    
    private String orgname;
    
    private boolean vetoDisabled = false;
    
    private ApplicationSingleton() {
    	
    	body = new C4TBody();
    	
	}

    public static synchronized ApplicationSingleton getInstance() {
		
        if ( singletonObject == null) {
            singletonObject = new ApplicationSingleton();
        }
        return singletonObject;
    }
    
    // Prevents cloning of the singleton
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }

    /**
     * @return the body
     */
    public C4TBody getBody() {
        return body;
    }

    /**
     * @param newBody the body to set
     */
    public void setBody(C4TBody newBody) {
        this.body = newBody;
    }

    public void setIsApplet(boolean isApplet) {
        this.isApplet = isApplet;
    }

    public boolean getIsApplet() {
        return isApplet;
    }

	/**
	 * Resets Lots selection according to the body.submission_for value 
	 */
	public void setLotSubmissionInfo(){
		if (body.getSubmissionfor() != null && body.getLots() != null){
			// when lots are selected individually, lots not marked "yes" are set to "no"
			for (C4TLot lot : body.getLots()){
				if (body.getSubmissionfor().equalsIgnoreCase("prompt.all.lots")){
					lot.setIncluded_in_submission("yes");
				}	
				if (body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot") || body.getSubmissionfor().equalsIgnoreCase("prompt.max.number.lots") || body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot")){
					if (lot.getIncluded_in_submission() == null || !lot.getIncluded_in_submission().equalsIgnoreCase("yes")){
						lot.setIncluded_in_submission("no");
					}
				}
			}			
		}
	}
	
	public boolean checkLotSubmissionInfo(){
		int submissionNum = 0;
		
		if ((body.getSubmissionfor() != null && body.getLots() != null)){

			if (body.getSubmissionfor().equalsIgnoreCase("prompt.more.one.lot") || body.getSubmissionfor().equalsIgnoreCase("prompt.max.number.lots") || body.getSubmissionfor().equalsIgnoreCase("prompt.one.lot")){
				for (C4TLot lot : body.getLots()){
					if (lot.getIncluded_in_submission() != null && lot.getIncluded_in_submission().equalsIgnoreCase("yes")){
						submissionNum++;
					}
				}
				
				if (submissionNum > 0) {
					return true;	
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the firstname 
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @param firstname the firstname to set
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @param surname the surname to set
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * @return the orgname
	 */
	public String getOrgname() {
		return orgname;
	}

	/**
	 * @param orgname the orgname to set
	 */
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public boolean isVetoDisabled() {
		return vetoDisabled;
	}

	public void setVetoDisabled(boolean vetoDisabled) {
		this.vetoDisabled = vetoDisabled;
	}
	
}
