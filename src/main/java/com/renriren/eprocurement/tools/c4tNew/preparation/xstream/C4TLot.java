/*
 * Maps a lot element that holds an id attribute, a title, an included-in-submission attribute and
 * an ordered list of envelopes. It gives the lot's tree node type and a display name. The copy
 * constructor copies the lot's identity but not its envelopes.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TBooleanTrueFalse;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.JTreeC4TCompopnent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("lot")
public class C4TLot implements JTreeC4TCompopnent {

	@Override
	public JTreeC4TCompopnentType getJType() {

		return JTreeC4TCompopnentType.C4TLot;
	}

	private List<C4TEnvelope> nodes;

	public void add(C4TEnvelope c4t) {
		getNodes().add(c4t);
	}

	public void remove(C4TEnvelope c4t) {
		getNodes().remove(c4t);
	}

	public List<C4TEnvelope> getNodes() {
		return nodes;
	}

	public void setNodes(List<C4TEnvelope> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Copies the id and title only, and starts with an empty envelope list. The transient
	 * multi_item is not copied. A missing submission flag becomes "no".
	 */
	public C4TLot(C4TLot lot) {

		this.setId(lot.getId());
		this.setTitle(lot.getTitle());
		this.setNodes(new ArrayList<C4TEnvelope>());
		if ((lot.getIncluded_in_submission() != null)) {
			this.setIncluded_in_submission(lot.getIncluded_in_submission());
		} else {
			this.setIncluded_in_submission("no");
		}

	}

	public C4TLot() {
		nodes = new ArrayList<C4TEnvelope>();
	}

	@XStreamAlias("id")
	@XStreamAsAttribute
	Integer id;

	@XStreamAlias("title")
	String title;

	@XStreamAlias("included-in-submission")
	@XStreamAsAttribute
	String included_in_submission;

	/**
	 * Builds the display name. A title of "Roads" gives "Lot Roads". A null or empty title with id
	 * 3 gives "Lot #3", and with no id it gives "Lot #null".
	 */
	public String writeValues() {
		String lotName = "Lot ";
		if ((getTitle() != null) && (getTitle().length() > 0)) {
			lotName += getTitle();
		} else {
			lotName += "#" + getId();
		}
		return lotName;

	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIncluded_in_submission() {
		return included_in_submission;
	}

	public void setIncluded_in_submission(String included_in_submission) {
		this.included_in_submission = included_in_submission;
	}

	/**
	 * Transient, so it never reaches XML and is null after a lot is read from XML.
	 */
	private transient C4TBooleanTrueFalse multi_item;

	public C4TBooleanTrueFalse getMulti_item() {
		return multi_item;
	}

	public void setMulti_item(C4TBooleanTrueFalse multi_item) {
		this.multi_item = multi_item;
	}

	
	/**
	 * Always returns 0, so every lot compares as equal and a stable sort leaves lots in their
	 * given order.
	 */
	public int compareTo(Object o) {
		
		return 0;
	}

}
