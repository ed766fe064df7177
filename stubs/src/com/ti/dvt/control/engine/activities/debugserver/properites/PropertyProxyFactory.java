/* Replacement (stubs/) for the factory of property proxies. */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IProperty;

public class PropertyProxyFactory {
	public static PropertyProxy createProxy(IProperty property) {
		return new PropertyProxy(property);
	}
}
