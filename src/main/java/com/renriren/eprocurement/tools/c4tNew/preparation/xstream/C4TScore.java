package com.renriren.eprocurement.tools.c4tNew.preparation.xstream;

import com.renriren.eprocurement.tools.c4tNew.preparation.xstream.interfaces.C4TFormulaComponent;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A score of a criterion's formula: the points given when the answer is one of its set values.
 */
@XStreamAlias("score")
public class C4TScore implements C4TFormulaComponent {

	protected final static Logger log = LoggerFactory.getLogger(C4TScore.class);

	@XStreamAlias("points")
	@XStreamAsAttribute
	private Integer points;

	/** Null after reading a score that has none. */
	@XStreamImplicit
	private List<C4TSetValue> setValues;

	public void print() {
		log.info("Score (points = " + points + ")");
		if (setValues != null) {
			for (C4TSetValue setValue : setValues) {
				setValue.print();
			}
		}
	}
}
