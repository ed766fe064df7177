/* Replacement (stubs/) for the property utilities' difference of one property, with the
 * differences of its sub-properties. A bean, so that configurations holding it can be written and
 * read with XMLEncoder and XMLDecoder. */
package com.ti.dvt.control.engine.types.properties.util;

import java.util.ArrayList;

public class PropertyDifference {
	private String name;
	private boolean valueSame;
	private Object srcValue;
	private ArrayList<PropertyDifference> childDifferences = new ArrayList<PropertyDifference>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return whether the compared property holds the same value */
	public boolean isValueSame() {
		return valueSame;
	}

	public void setValueSame(boolean valueSame) {
		this.valueSame = valueSame;
	}

	/** @return the value of the property that was compared with the other */
	public Object getSrcValue() {
		return srcValue;
	}

	public void setSrcValue(Object srcValue) {
		this.srcValue = srcValue;
	}

	public ArrayList<PropertyDifference> getChildDifferences() {
		return childDifferences;
	}

	public void setChildDifferences(ArrayList<PropertyDifference> childDifferences) {
		this.childDifferences = childDifferences;
	}
}
