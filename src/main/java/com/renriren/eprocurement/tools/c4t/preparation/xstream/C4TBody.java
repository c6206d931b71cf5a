/*
 * Holds the tender-level data that XStream writes to and reads from the <c4t> root element. Scalar
 * settings become attributes, the public key becomes a child element, and the envelope and lot
 * lists hold the nested content. The transient name never reaches the XML; it only supplies the
 * text returned by writeValues for the tree, where getJType marks the node as the body. Some
 * settings have two setters that write the same field. The copy constructor takes a subset of the
 * settings and starts the copy with its own empty envelope and lot lists.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * XML structure of the XML export C4TBody tag element
 * 
 */
@XStreamAlias("c4t")
public class C4TBody implements JTreeC4TCompopnent {

	// Tender data, written as attributes of the <c4t> element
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
	 * Transient, so XStream neither writes nor reads it; it is filled only by the constructors and
	 * setName, and it is the text writeValues returns.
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
	 * Carries an alias but no XStreamAsAttribute, so unlike the neighbouring fields it is written
	 * as a <pub-key> child element of <c4t> instead of an attribute.
	 */
	@XStreamAlias("pub-key")
	private String pubKey;
	
	@XStreamAlias("CftType")
	@XStreamAsAttribute
	private String cftType;

	/**
	 * Without alias annotations XStream names these collections after the fields. Both start as
	 * empty lists, so a new body can be filled through getEnvelopes().add and getLots().add
	 * without a null check.
	 */
	private List<C4TEnvelope> envelopes = new ArrayList<C4TEnvelope>();
	private List<C4TLot> lots = new ArrayList<C4TLot>();

	/**
	 * Takes the name from the resource label with key label.tender, so writeValues returns that
	 * text until setName replaces it.
	 */
	public C4TBody() {
		this.name = C4TApplicationResources.getLabel("label.tender");
	}

	public C4TBody(String name) {
		setName(name);
	}

	/**
	 * Copies evaltype, numoflots, procedure, submissionfor and offset24 from body and gives the
	 * copy its own new envelope and lot lists, so adding to the copy never changes the lists of
	 * the source.
	 */
	public C4TBody(C4TBody body) {
		this.setEvaltype(body.getEvaltype());
		this.setNumoflots(body.getNumoflots());
		this.setProcedure(body.getProcedure());
		this.setSubmissionfor(body.getSubmissionfor());
		this.setOffset24(body.getOffset24());
		this.setEnvelopes(new ArrayList<C4TEnvelope>());
		this.setLots(new ArrayList<C4TLot>());
	}

	public String getEvaltype() {
		return this.evaltype;
	}

	/**
	 * setEval_type and setEvaltype store into the same field, so whichever is called last wins.
	 */
	public void setEval_type(String evaltype) {
		this.evaltype = evaltype;
	}

	public Integer getNumoflots() {
		return numoflots;
	}

	public void setNumoflots(Integer numoflots) {
		this.numoflots = numoflots;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public String getSubmissionfor() {
		return this.submissionfor;
	}

	public void setSubmissionfor(String submissionfor) {
		this.submissionfor = submissionfor;
	}

	public C4TBooleanTrueFalse getOffset24() {
		return this.offset24;
	}

	/**
	 * Same pattern as the evaltype setters: setOffset_24 and setOffset24 both assign offset24.
	 */
	public void setOffset_24(C4TBooleanTrueFalse offset24) {
		this.offset24 = offset24;
	}

	public void setEvaltype(String evaltype) {
		this.evaltype = evaltype;
	}

	public void setOffset24(C4TBooleanTrueFalse offset24) {
		this.offset24 = offset24;
	}

	public List<C4TEnvelope> getEnvelopes() {
		return this.envelopes;
	}

	public void setEnvelopes(List<C4TEnvelope> envelopes) {
		this.envelopes = envelopes;
	}

	public List<C4TLot> getLots() {
		return this.lots;
	}

	public void setLots(List<C4TLot> lots) {
		this.lots = lots;
	}

	/**
	 * For the JTree identification
	 */
	public JTreeC4TCompopnentType getJType() {
		return JTreeC4TCompopnentType.C4TBody;
	}

	/**
	 * Returns the transient name rather than any serialized attribute, so changing the tender
	 * settings does not alter this text.
	 */
	public String writeValues() {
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

	public String getName() {
		return name;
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

	/**
	 * Reports every pair as equal, so a stable sort such as Collections.sort leaves bodies in
	 * their existing order.
	 */
	public int compareTo(Object o) {
		return 0;
	}
}
