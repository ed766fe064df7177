/* Replacement (stubs/) for the proxy through which an activity's properties are edited and
 * compared. */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.engine.IActivity;
import com.ti.debug.genericproperties.IProperties;

public class PropertiesProxy {
	private final IProperties properties;

	/**
	 * @param properties the properties to edit, in place
	 * @param activity their activity, or null
	 */
	public PropertiesProxy(IProperties properties, IActivity activity) {
		this.properties = properties;
	}

	/** @return the properties as edited for IProperties, else null */
	public Object getAdapter(Class<?> adapter) {
		return adapter == IProperties.class ? properties : null;
	}
}
