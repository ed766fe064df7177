/* Stand-in (stubs/) for a generic property of the debugger: a named value, or a group of
 * sub-properties. */
package com.ti.dvt.stubs;

import com.ti.debug.genericproperties.IProperty;

class Property implements IProperty {
	private final String name;
	private Object value;
	private final PropertyList subProperties = new PropertyList();

	Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public PropertyList getSubProperties() {
		return subProperties;
	}
}
