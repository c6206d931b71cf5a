/*
 * Holds one tender's settings for XStream, which maps it to a root "c4t" element. Its annotated
 * scalar fields become attributes, while the public key, joint-venture list, envelopes, lots and
 * bid-security flag become child elements. It also serves as a tree node through
 * JTreeC4TCompopnent: getJType reports the C4TBody kind and writeValues supplies the node text.
 * That text comes from a transient name that is never written to XML and is set by the
 * constructors.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("c4t")
public class C4TBody implements JTreeC4TCompopnent {

	@XStreamAlias("internal-id")
	@XStreamAsAttribute
	 private String internal_id;

	@XStreamAlias("cftid")
	@XStreamAsAttribute
	 private Integer cftid;

	@XStreamAlias("time-stamp")
	@XStreamAsAttribute
	 String timeStamp;

	/**
	 * Transient, so XStream neither writes nor reads it; getName and writeValues use it for
	 * display.
	 */
	transient String name;
	
	@XStreamAlias("pack-in")
	@XStreamAsAttribute
	String pack;

	@XStreamAlias("tender-package-max-size")
	@XStreamAsAttribute
	String tenderPackageMaxSize;
 
	@XStreamAlias("eval-type")
	@XStreamAsAttribute
	String evaltype;
	
	@XStreamAlias("num-of-lots")
	@XStreamAsAttribute
	Integer numoflots;

	/**
	 * Read through getMaxnumoflots; this class has no setter, so only XML input or code in this
	 * package can fill it.
	 */
	@XStreamAlias("max-num-of-lots")
	@XStreamAsAttribute
	Integer maxnumoflots;

	@XStreamAlias("procedure")
	@XStreamAsAttribute
	 private String procedure;
	
	@XStreamAlias("round")
	@XStreamAsAttribute
	 private Integer round;

	@XStreamAlias("submission-for")
	@XStreamAsAttribute
	String submissionfor;
		
	@XStreamAlias("offset-24")
	@XStreamAsAttribute
	C4TBooleanTrueFalse offset24;
	
	@XStreamAlias("many-for-one")
	@XStreamAsAttribute
	 private C4TBooleanTrueFalse many_for_one;

	@XStreamAlias("multi-item")
	@XStreamAsAttribute
	 private C4TBooleanTrueFalse multi_item;

	/**
	 * This field lacks XStreamAsAttribute, so the key text goes into a child element named
	 * pub-key.
	 */
	@XStreamAlias("pub-key")
	 private String pubKey;

	@XStreamAlias("jv-orgs")
	 private JointVentureList jvOrgs;

	@XStreamAlias ("CftType")
	@XStreamAsAttribute
	private String cftType;

	 /**
	  * These collections have no alias, so XStream names their elements after the fields; objects
	  * built with new start with empty lists rather than null.
	  */
	 private List<C4TEnvelope> envelopes = new ArrayList<C4TEnvelope>();

	 private List<C4TLot> lots = new ArrayList<C4TLot>();

	 private Boolean bidSecurityProvided;

	/**
	 * Takes the default display name from the localized "label.tender" resource, and setName can
	 * replace it later.
	 */
	public C4TBody(){
		this.name = C4TApplicationResources.getLabel("label.tender");
	}

	public C4TBody(String name) {
		super();
		this.setName(name);
	}

	/**
	 * Create a tender based on values of another tender
	 * 
	 * @param body Tender to clone values from
	 */
	public C4TBody(C4TBody body) {
		// Copies only the evaluation type, lot count, procedure, submission target and offset
		// flag. Envelopes and lots start as new empty lists, while name, ids, time stamp, key and
		// the remaining settings stay unset.
		this.setEvaltype(body.getEvaltype());
		this.setNumoflots(body.getNumoflots());
		this.setProcedure(body.getProcedure());
		this.setSubmissionfor(body.getSubmissionfor());
		this.setOffset24(body.getOffset24());
		this.setEnvelopes(new ArrayList<C4TEnvelope>());
		this.setLots(new ArrayList<C4TLot>());
	}

	public String getEvaltype() {
		return evaltype;
	}
	
	/**
	 * Writes the same field as setEvaltype, so either setter can be used.
	 */
	public void setEval_type(String eval_type) {
		this.evaltype = eval_type;
	}

	public Integer getNumoflots() {
		return numoflots;
	}

	public void setNumoflots(Integer numoflots) {
		this.numoflots = numoflots;
	}

	/**
	 * @return how many lots a bid may be submitted for at most
	 */
	public Integer getMaxnumoflots() {
		return maxnumoflots;
	}
	
	
	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public String getSubmissionfor() {
		return submissionfor;
	}

	public void setSubmissionfor(String submissionfor) {
		this.submissionfor = submissionfor;
	}

	public C4TBooleanTrueFalse getOffset24() {
		return offset24;
	}

	/**
	 * Writes the same field as setOffset24.
	 */
	public void setOffset_24(C4TBooleanTrueFalse offset_24) {
		this.offset24 = offset_24;
	}
	
	
	public void setEvaltype(String evaltype) {
		this.evaltype = evaltype;
	}

	public void setOffset24(C4TBooleanTrueFalse offset24) {
		this.offset24 = offset24;
	}

	public List<C4TEnvelope> getEnvelopes() {
		return envelopes;
	}

	public void setEnvelopes(List<C4TEnvelope> envelopes) {
		this.envelopes = envelopes;
	}

	public List<C4TLot> getLots() {
		return lots;
	}

	public void setLots(List<C4TLot> lots) {
		this.lots = lots;
	}

	public Boolean getBidSecurityProvided() {
		return bidSecurityProvided;
	}

	public void setBidSecurityProvided(Boolean bidSecurityProvided) {
		this.bidSecurityProvided = bidSecurityProvided;
	}

	@Override
	public JTreeC4TCompopnentType getJType() {
		// Lets tree code tell this node kind apart from envelopes and lots.
		return JTreeC4TCompopnentType.C4TBody;
	}



	@Override
	public String writeValues() {
		// Returns the transient name, so the node label is whatever the constructor or setName
		// last stored.
		return this.name;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}
	
	public String getTenderPackageMaxSize() {
		return tenderPackageMaxSize;
	}

	public void setTenderPackageMaxSize(String tenderPackageMaxSize) {
		this.tenderPackageMaxSize = tenderPackageMaxSize;
	}

	public Integer getRound() {
		return round;
	}

	public void setRound(Integer round) {
		this.round = round;
	}

	public C4TBooleanTrueFalse getMany_for_one() {
		return many_for_one;
	}

	public void setMany_for_one(C4TBooleanTrueFalse many_for_one) {
		this.many_for_one = many_for_one;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getInternal_id() {
		return internal_id;
	}

	public void setInternal_id(String internal_id) {
		this.internal_id = internal_id;
	}

	public C4TBooleanTrueFalse getMulti_item() {
		return multi_item;
	}

	public void setMulti_item(C4TBooleanTrueFalse multi_item) {
		this.multi_item = multi_item;
	}

	public Integer getCftid() {
		return cftid;
	}

	public void setCftid(Integer cftid) {
		this.cftid = cftid;
	}

	public String getCftType() {
		return cftType;
	}

	public void setCftType(String cftType) {
		this.cftType = cftType;
	}

	public JointVentureList getJvOrgs() {
		return jvOrgs;
	}

	public void setJvOrgs(JointVentureList jvOrgs) {
		this.jvOrgs = jvOrgs;
	}

	@Override
	public int compareTo(Object o) {
		return 0;
	}
}
