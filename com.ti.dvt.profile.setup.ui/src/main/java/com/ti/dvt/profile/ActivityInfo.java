/*
 * Holds one activity's name, an enable flag and a PropertyDifference; its equals is what
 * Model.contentsEqual relies on when it compares activity lists.
 */
package com.ti.dvt.profile;

import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;

public class ActivityInfo {

	// activity name
	String name;

	// if true, use it. If false, use original code
	boolean enable;

	PropertyDifference propDiff;

	public void setName(String value) {
		name = value;
	}

	public String getName() {
		return name;
	}

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean value) {
		enable = value;
	}

	public void setPropertyDifference(PropertyDifference diff) {
		propDiff = diff;
	}

	public PropertyDifference getPropertyDifference() {
		return propDiff;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Entries match only when their enable flags are equal; then an equal non-null name is
		// enough, and failing that, an equal non-null property difference.
		if (obj instanceof ActivityInfo) {
			ActivityInfo x = (ActivityInfo) obj;

			// compare enable
			if (getEnable() != x.getEnable()) return false;
			// same enable compare name
			if (getName() != null && getName().equals(x.getName())) {
				return true;
			}
			if (getPropertyDifference() != null
					&& getPropertyDifference().equals(x.getPropertyDifference())) {
				return true;
			}
		}
		return false;
	}

}
