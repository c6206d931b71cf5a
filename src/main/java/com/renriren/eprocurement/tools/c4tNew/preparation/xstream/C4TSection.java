package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.components.JTreeC4TCompopnentType;
import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.converter.C4TPositiveInteger;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.helper.C4TXStreamUtil;
import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persisted by XStream as a "section" element. Scalar fields marked as attributes go on the
 * element itself, and child components are kept in nodes. Sorting orders sections and criteria by
 * level, then subgroup, then position.
 */
@XStreamAlias("section")
public class C4TSection implements C4TSectionComponent, Comparable {
	protected static final Logger log = LoggerFactory.getLogger(C4TSection.class);
	/**
	 * transient field needed for JTree operations. 
	 */
	transient String type;
	
	/**
	 * This is the XStream persisted equivalent of the {@link #type} field. It was necessary to add
	 * it separately so that we can have a bidirectional conversion between the UI jTree and
	 * the XStream persisted zip file 
	 */
	@XStreamAlias("type")
	@XStreamAsAttribute()
	String sectionType;
	
	/**
	 * Using section
	 */
	@XStreamAlias("useCertificate")
	@XStreamAsAttribute
	boolean useCertificate;
	
	/**
	 * Visited field.
	 * For the All Criteria both kind flow
	 */
	@XStreamAlias("visited")
	@XStreamAsAttribute()
	boolean visited;
	
	/**
	 * A unique id corresponding to the kind of section we have (e.g. Exclusion Grounds)
	 */
	@XStreamAlias("id")
	@XStreamAsAttribute()
	BigInteger id;
	
	@XStreamAlias("weight")
	@XStreamAsAttribute()
	String weight;

	/**
	 * Stored as an attribute that may be missing. The getter reads a missing value as 0, so
	 * callers cannot tell an unset value from an explicit 0.
	 */
	@XStreamAlias("contains-espd-requirement")
	@XStreamAsAttribute
	private Integer containsEspdRequirement;

	/**
	 * A flag to hold whether the ESPD section should be included in the TED SECTION
	 */
	@XStreamAlias("espd-requirement-checked")
	@XStreamAsAttribute
	private Boolean espdRequrementChecked;
	
	@XStreamAlias("weightDescription")
	String weightDescription;
	
	/**
	 * The level at which we want to place our section. For example level 0 corresponds to sections like the Selection Criteria, 
	 * Exclusion Grounds etc (see the root node of the jTree)
	 * Level 1 is used for the Sub-criteria
	 */
	@XStreamAlias("level")
	@XStreamAsAttribute
	private Integer level;

	/**
	 * This is currently only relevant for sections included in the ESPD schema 
	 */
	@XStreamAlias("espd")
	@XStreamAsAttribute
	private Integer espd;

	/**
	 * Absent in the file means null here, which getContainsUnbounded reports as 0.
	 */
	@XStreamAlias("contains-unbounded")
	@XStreamAsAttribute
	private Integer containsUnbounded;

	/**
	 * Absent in the file means null here, which getUnbounded reports as 0.
	 */
	@XStreamAlias("unbounded")
	@XStreamAsAttribute
	private Integer unbounded;

	/**
	 * When set holds the id of the JV that this requirement is associated with
	 */
	@XStreamAlias("jv-id")
	@XStreamAsAttribute
	private Long jvId;
	
	
	/**
	 * Has no alias, so XStream writes it under the field name. It holds nested sections and other
	 * components. add, remove and setUseCertificate all dereference it, so it must not be null.
	 */
	private List<C4TSectionComponent> nodes = new ArrayList<C4TSectionComponent>();
	
	/**
	 * The position at which we want to display it
	 */
	@XStreamAlias("pos")
	@XStreamAsAttribute
	private Integer position;
	/**
	 * The label, description and threshold fields are written as child elements, not attributes.
	 */
	@XStreamAlias("label")
	private String label;
	@XStreamAlias("description")
	String description;
	@XStreamAlias("threshold")
	C4TPositiveInteger threshold; 
	
	/**
	 * used only in case kind element section is 'sub-group' 
	 */
	@XStreamAlias("subgroup-id")
	@XStreamAsAttribute
	private Integer subgroupId;

	
	/**
	 * setUseCertificate relies on this constant to tell nested sections apart before casting.
	 */
	public JTreeC4TCompopnentType getJType() {
		return JTreeC4TCompopnentType.C4TSection;
	}
	
	public C4TSection(){}
	
	/**
	 * Sets only the transient type, not sectionType. The persisted type attribute stays null until
	 * setSectionType is called.
	 */
	public C4TSection(String type,BigInteger id){
		this.setType(type);
		this.setId(id);
	}
	
	public C4TSection(String type,BigInteger id,String weight){
		this(type,id);
		this.setWeight(weight);
	}
	
	/**
	 * Logs this section and then every child recursively.
	 */
	public void print(){
		log.info("Begin Section--->" +" sec Type = "+this.type  + "sec Id = "+ this.id);
		log.info("sec nodes = " + getNodes());
		if((getNodes()!=null) && (getNodes().size()>0))
			for(C4TSectionComponent c4t:getNodes())
				c4t.print();
		log.info("End Section-------------------------->");
	}

	
	public void add(C4TSectionComponent c4t){
		this.getNodes().add(c4t);
	}
	
	public void remove(C4TSectionComponent c4t){
		this.getNodes().remove(c4t);
	}
	
	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * @return the weightDescription
	 */
	public String getWeightDescription() {
		return weightDescription;
	}

	/**
	 * @param weightDescription the weightDescription to set
	 */
	public void setWeightDescription(String weightDescription) {
		this.weightDescription = weightDescription;
	}


	public Integer getContainsEspdRequirement() {
		if (containsEspdRequirement == null) {
			return 0;
		}
		return containsEspdRequirement;
	}

	public void setContainsEspdRequirement(Integer containsEspdRequirement) {
		this.containsEspdRequirement = containsEspdRequirement;
	}

	
	/**
	 * @return the nodes
	 */
	public List<C4TSectionComponent> getNodes() {
		return nodes;
	}

	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(List<C4TSectionComponent> nodes) {
		this.nodes = nodes;
	}

	/* (non-Javadoc)
	 * @see com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TSectionComponent#writeValues()
	 */
	public String writeValues() {
		// Converts the localized prefix to ISO-8859-1. A null label is appended as the text
		// "null".
		return  C4TXStreamUtil.convertStringToISO_8859_1(C4TApplicationResources.getLabel("label.section"))+ ": " +
				this.getLabel() ;
	}


	/**
	 * @return the level
	 */
	public Integer getLevel() {
		return level;
	}


	/**
	 * @param level the level to set
	 */
	public void setLevel(Integer level) {
		this.level = level;
	}


	/**
	 * @return the position
	 */
	public Integer getPosition() {
		return position;
	}


	/**
	 * @param position the position to set
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}


	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}


	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the visited
	 */
	public boolean getVisited() {
		return visited;
	}

	/**
	 * @param visited the visited to set
	 */
	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/**
	 * @return the threshold
	 */
	public C4TPositiveInteger getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(C4TPositiveInteger threshold) {
		this.threshold = threshold;
	}


	public boolean isUseCertificate() {
		return useCertificate;
	}

	/**
	 * Pushes the flag down recursively through all nested sections, depth first. Children that are
	 * not sections keep their own state.
	 */
	public void setUseCertificate(boolean useCertificate) {
		this.useCertificate = useCertificate;
		//Now must change all inner components to have the same type
		for(C4TSectionComponent childNode : nodes){
			if (childNode.getJType().equals(JTreeC4TCompopnentType.C4TSection)){
				C4TSection sc = (C4TSection)childNode;
				sc.setUseCertificate(useCertificate);
			}
		}
	}

	/**
	 * @return the sectionType
	 */
	public String getSectionType() {
		return sectionType;
	}

	/**
	 * @param sectionType the sectionType to set
	 */
	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public Integer getEspd() {
		return espd;
	}

	public void setEspd(final Integer espd) {
		this.espd = espd;
	}

	public Integer getContainsUnbounded() {
		if (containsUnbounded == null) {
			return 0;
		}
		return containsUnbounded;
	}

	public void setContainsUnbounded(final Integer containsUnbounded) {
		this.containsUnbounded = containsUnbounded;
	}

	public Integer getUnbounded() {
		if (unbounded == null) {
			return 0;
		}
		return unbounded;
	}

	public void setUnbounded(final Integer unbounded) {
		this.unbounded = unbounded;
	}

	/**
	 * @return the jvId.
	 */
	public Long getJvId() {
		return jvId;
	}

	/**
	 * @param jvId the jvId to set.
	 */
	public void setJvId(final Long jvId) {
		this.jvId = jvId;
	}

	public Integer getSubgroupId() {
		return subgroupId;
	}

	public void setSubgroupId(final Integer subgroupId) {
		this.subgroupId = subgroupId;
	}

	/**
	 * Orders first by level, then by subgroupId only when both sides have one, then by position.
	 * For example, level 1 at position 2 sorts before level 1 at position 5. If either subgroupId
	 * is null, that step is skipped. A null level or position on either side throws
	 * NullPointerException. Null or any other type compares as equal (0).
	 */
	public int compareTo(Object o) {
		
		int result = 0;
		
		if (o != null) {
			
			if (o instanceof C4TSection) {
				C4TSection section = (C4TSection) o;
				result = this.getLevel().compareTo(section.getLevel());
				if (result == 0 && this.getSubgroupId() != null && section.getSubgroupId() != null) {
					result = this.getSubgroupId().compareTo(section.getSubgroupId());
				}
				if (result == 0) {
					result = this.getPosition().compareTo(section.getPosition());
				}
			} 
			
			// Criteria are ordered by the same rules, so sections and criteria can be sorted in
			// one list.
			if (o instanceof C4TCriterion) {
				C4TCriterion criterion = (C4TCriterion) o;
				result = this.getLevel().compareTo(criterion.getLevel());
				if (result == 0 && this.getSubgroupId() != null && criterion.getSubgroupId() != null) {
					result = this.getSubgroupId().compareTo(criterion.getSubgroupId());
				}
				if (result == 0) {
					result = this.getPosition().compareTo(criterion.getPosition());
				}
			}
		}
		
		return result;
		
	}

	/**
	 * A missing attribute is reported as false, never null.
	 */
	public Boolean getEspdRequrementChecked() {
		return espdRequrementChecked != null ? espdRequrementChecked : Boolean.FALSE;
	}

	public void setEspdRequrementChecked(Boolean espdRequrementChecked) {
		this.espdRequrementChecked = espdRequrementChecked;
	}
}
