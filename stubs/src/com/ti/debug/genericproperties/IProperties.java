/* Stand-in (stubs/) for the debugger's list of generic properties. */
package com.ti.debug.genericproperties;

public interface IProperties {
	int getCount();

	IProperty getItem(int index) throws IPropertyOperations.PropertyException;
}
