/*
 * Holds a scoring formula made of a type attribute, optional lower and upper limits written
 * through C4TLimitConvertor, and a list of C4TScore entries managed by add and remove. print
 * writes all of it to standard output and skips any limit that is absent.
 */
package com.renriren.eprocurement.tools.c4t.preparation.xstream;

import com.renriren.eprocurement.tools.c4t.preparation.xstream.converter.C4TLimitConvertor;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;
import java.util.List;

public class C4TFormula {

    @XStreamAlias("type")
    @XStreamAsAttribute
    String type;

  
    @XStreamAlias("lower-limit")
    @XStreamConverter(C4TLimitConvertor.class)
	C4TLimit lowerLimit;

    @XStreamAlias("upp-limit")
	@XStreamConverter(C4TLimitConvertor.class)
	C4TLimit upLimit;

	/**
	 * This is the only constructor, so every formula gets its type when it is created.
	 */
	public C4TFormula(String type) {
		setType(type);

	}


	/**
	 * print walks these entries as C4TFormulaComponent, so every C4TScore added here must fit that
	 * interface.
	 */
	private List<C4TScore> scoreSS = new ArrayList<C4TScore>();

	public void add(C4TScore c4t) {
		scoreSS.add(c4t);
	}

	public void remove(C4TScore c4t) {
		scoreSS.remove(c4t);
	}

	public void print() {

		System.out.println("Formula type = " + getType());
		// Limits are printed only when set, so a formula without bounds shows just its type and
		// its scores.
		if (getLowerLimit() != null) {
			System.out.println("lowerLimir = " + getLowerLimit());
		}
		if (getUpLimit() != null) {
			System.out.println("upLimir = " + getUpLimit());
		}

		if (scoreSS != null) {
			System.out.println("Formula nodes  = ");
			for (C4TFormulaComponent sv : scoreSS) {
				sv.print();
			}
			System.out.println("Formula nodes  end ");
		}
		System.out.println("Formula End");

	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public C4TLimit getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(C4TLimit lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public C4TLimit getUpLimit() {
		return upLimit;
	}

	public void setUpLimit(C4TLimit upLimit) {
		this.upLimit = upLimit;
	}

	

}
