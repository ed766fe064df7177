/* Replacement (stubs/) for the proxy through which one debugger property is edited. */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IProperty;

public class PropertyProxy {
	private final IProperty property;

	PropertyProxy(IProperty property) {
		this.property = property;
	}

	public IProperty getProperty() {
		return property;
	}
}
