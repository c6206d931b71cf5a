package com.renriren.eprocurement.tools.c4tNew;

/**
 * Holds the launch parameters of the applet and of the Java Web Start client (call for tenders,
 * user, tender, session) and the address of the portal they were started from.
 */
public class AppletSingleton {

    private static AppletSingleton singletonObject;

    /** Call for tenders id */
    private Long cftId;

    /** Account id of the user */
    private Long userId;

    /** Id of the saved draft tender, or -1 for a new one */
    private Long tenderId;

    /** Id of the submitted tender package */
    private Long submTenderId;

    /** Id of the tender to copy from, or -1 */
    private Long copyFromTenderId;

    /** Procedure of the call for tenders */
    private String cftProcedure;

    /** Portal session id, sent as the JSESSIONID cookie */
    private String sessionId;

    /** Group id of the call for tenders */
    private String groupId;

    /** Is this the first load of the tender? */
    private boolean firstLoad;

    /** Log of the packing steps, entries joined with "@@@@" */
    private String logApplet;

    /** Is the tender a specific contract? */
    private Boolean isSpecificContract;

    /** Has the call for tenders an active dynamic purchasing system? */
    private Boolean hasActiveDPS;

    /** Host name of the portal */
    private String hostName;

    /** Port of the portal as ":port", or "" for the default */
    private String hostPort;

    /** Protocol of the portal */
    private String protocol;

    /** Context path of the portal */
    private String contextPath;

    /** Language the portal asked for */
    private String defaultLanguage;

    /** Has the tender been uploaded? */
    private boolean tenderUploaded;

    /** Has the bidder edited the proof documents of a submitted tender? */
    private Boolean editedProofDoc;

    private AppletSingleton() {
    }

    public static synchronized AppletSingleton getInstance() {

        if ( singletonObject == null) {
            singletonObject = new AppletSingleton();
        }
        return singletonObject;
    }

    // Prevents cloning of the singleton
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public Long getCftId() {
        return cftId;
    }

    public void setCftId(Long cftId) {
        this.cftId = cftId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTenderId() {
        return tenderId;
    }

    public void setTenderId(Long tenderId) {
        this.tenderId = tenderId;
    }

    public Long getSubmTenderId() {
        return submTenderId;
    }

    public void setSubmTenderId(Long submTenderId) {
        this.submTenderId = submTenderId;
    }

    public Long getCopyFromTenderId() {
        return copyFromTenderId;
    }

    public void setCopyFromTenderId(Long copyFromTenderId) {
        this.copyFromTenderId = copyFromTenderId;
    }

    public String getCftProcedure() {
        return cftProcedure;
    }

    public void setCftProcedure(String cftProcedure) {
        this.cftProcedure = cftProcedure;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean getFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public String getLogApplet() {
        return logApplet;
    }

    public void setLogApplet(String logApplet) {
        this.logApplet = logApplet;
    }

    public Boolean getIsSpecificContract() {
        return isSpecificContract;
    }

    public void setIsSpecificContract(Boolean isSpecificContract) {
        this.isSpecificContract = isSpecificContract;
    }

    public void setHasActiveDPS(Boolean hasActiveDPS) {
        this.hasActiveDPS = hasActiveDPS;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public boolean isTenderUploaded() {
        return tenderUploaded;
    }

    public void setTenderUploaded(boolean tenderUploaded) {
        this.tenderUploaded = tenderUploaded;
    }

    public Boolean getEditedProofDoc() {
        return editedProofDoc;
    }

    public void setEditedProofDoc(Boolean editedProofDoc) {
        this.editedProofDoc = editedProofDoc;
    }
}
