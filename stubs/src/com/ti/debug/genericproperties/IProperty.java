/* Stand-in (stubs/) for a generic property of the debugger: a named value, or a group of
 * sub-properties. */
package com.ti.debug.genericproperties;

public interface IProperty {
	String getName();

	Object getValue();

	void setValue(Object value);

	/** @return the sub-properties, empty when this is no group */
	IProperties getSubProperties();
}
