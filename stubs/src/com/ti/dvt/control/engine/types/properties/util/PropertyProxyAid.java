/* Replacement (stubs/) for the property utilities' helper that sets a value through a proxy. */
package com.ti.dvt.control.engine.types.properties.util;

import com.ti.dvt.control.engine.activities.debugserver.properites.PropertyProxy;

public class PropertyProxyAid {
	public static void applyValue(PropertyProxy proxy, Object value) {
		proxy.getProperty().setValue(value);
	}
}
