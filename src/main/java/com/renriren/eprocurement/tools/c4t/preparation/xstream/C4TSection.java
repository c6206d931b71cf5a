/*
 * Models a section node of the tender tree, which XStream maps to a "section" element. Its
 * attributes hold the section kind, flags, id, weight, level and position, and the label and
 * threshold are child elements. Child sections and criteria live in the nodes list, which print
 * walks recursively. Two type fields coexist: a transient one set by the constructors and the
 * serialized sectionType behind the XML type attribute. compareTo orders sections and criteria by
 * level, then by position.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TPositiveInteger;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TSectionComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("section")
public class C4TSection implements C4TSectionComponent, Comparable {

	public JTreeC4TCompopnentType getJType() {
		return JTreeC4TCompopnentType.C4TSection;
	}

	/**
	 * Sets only the transient type and the id; sectionType, level and position stay unset until
	 * their setters run.
	 */
	public C4TSection(String type, BigInteger id) {
		setType(type);
		setId(id);
	}

	public C4TSection(String type, BigInteger id, String weight) {
		this(type, id);
		setWeight(weight);
	}

	/**
	 * In-memory type used by print and getType; because it is transient, it is not written to or
	 * read from XML.
	 */
	transient String type;

	/**
	 * The XML type attribute maps here, not to the type field.
	 */
	@XStreamAlias("type")
	@XStreamAsAttribute
	String sectionType;
	
	/**
	 * These flags are primitive, so they default to false when never set.
	 */
	@XStreamAlias("useCertificate")
	@XStreamAsAttribute
	boolean useCertificate;

	@XStreamAlias("visited")
	@XStreamAsAttribute
	boolean visited;

	@XStreamAlias("id")
	@XStreamAsAttribute
	BigInteger id;

	@XStreamAlias("weight")
	@XStreamAsAttribute
	String weight;

	@XStreamAlias("level")
	@XStreamAsAttribute
	private Integer level;

	@XStreamAlias("pos")
	@XStreamAsAttribute
	private Integer position;

	@XStreamAlias("label")
	private String label;
	
	@XStreamAlias("threshold")
	C4TPositiveInteger threshold;

	/**
	 * Starts empty so add works on a new section; setNodes swaps in the given list object.
	 */
	private List<C4TSectionComponent> nodes = new ArrayList<C4TSectionComponent>();

	public void print() {
		System.out.println("Begin Section---> sec Type = " + type + "sec Id = " + id);
		System.out.println("sec nodes = " + getNodes());
		// Each child prints itself in turn, so nested sections print their own subtrees between
		// their Begin and End markers.
		if (getNodes() != null && getNodes().size() > 0) {
			for (C4TSectionComponent c4t : getNodes()) {
				c4t.print();
			}
		}

		System.out.println("End Section-------------------------->");
	}

	public void add(C4TSectionComponent c4t) {
		getNodes().add(c4t);
	}

	public void remove(C4TSectionComponent c4t) {
		getNodes().remove(c4t);
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public List<C4TSectionComponent> getNodes() {
		return nodes;
	}

	public void setNodes(List<C4TSectionComponent> nodes) {
		this.nodes = nodes;
	}

	public String writeValues() {
		// Builds the display text from the localized label.section resource, passed through
		// C4TXStreamUtil.convertStringToISO_8859_1, then ": " and the label; a null label shows as
		// the text null.
		return C4TXStreamUtil.convertStringToISO_8859_1(C4TApplicationResources.getLabel("label.section")) + ": " + getLabel();

	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;

	}

	
	public boolean getVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public C4TPositiveInteger getThreshold() {
		return threshold;
	}

	public void setThreshold(C4TPositiveInteger threshold) {
		this.threshold = threshold;
	}

	public boolean isUseCertificate() {
		return useCertificate;
	}

	public void setUseCertificate(boolean useCertificate) {
		this.useCertificate = useCertificate;
	}

/**
 * 
 * @return The Type of Section: Technical, Financial or Proof
 */
	public String getSectionType() {
		return sectionType;
	}

/**
 * 
 * @param sectionType the Type of Section: Technical, Financial or Proof
 */
	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}


	
	//compareTo is used for the sorting of the sections/criteria based on level and position 
	public int compareTo(Object o) {

		// The result stays 0 for null or for objects that are neither sections nor criteria, so
		// those compare as equal.
		int result = 0;

		if (o != null) {

			if (o instanceof C4TSection) {

				C4TSection section = (C4TSection) o;
				// Level decides first: for example, level 2 against level 1 gives a positive
				// result whatever the positions are.
				result = this.getLevel().compareTo(section.getLevel());

				if (result == 0) {// If both objects are at the same level....

					// At the same level the position decides: positions 3 and 5 give a negative
					// result, so position 3 sorts first.
					result = this.getPosition().compareTo(section.getPosition());// Compare their position

				}
			}

			// Criteria are compared by the same level-then-position rule, which lets sections and
			// criteria be sorted together in one list.
			if (o instanceof C4TCriterion) {

				C4TCriterion criterion = (C4TCriterion) o;
				result = this.getLevel().compareTo(criterion.getLevel());

				if (result == 0) {// If both objects are at the same level....

					result = this.getPosition().compareTo(criterion.getPosition());// Compare their position

				}
			}

		}
		return result;

	}

}
