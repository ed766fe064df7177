/* Stand-in (stubs/) for a profiling activity of the debugger: its enable state and properties. */
package com.ti.dvt.stubs;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.events.data.IActivityEnableCompleteData;
import com.ti.debug.engine.events.types.ObjectEvent;
import com.ti.debug.engine.profileactivities.ActivityEnableCompleteEventData;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations.PropertyException;

/**
 * Keeps an activity's enabled flag and property tree. getProperties and setProperties each go
 * through a deep copy, so callers get and give copies rather than the held tree, and enable fires
 * the completion event on every call.
 */
class Activity implements IActivity {
	private final String name;
	private final String description;
	private boolean enabled;
	private PropertyList properties = new PropertyList();
	private final ObjectEvent<IActivityEnableCompleteData> enableComplete = new ObjectEvent<IActivityEnableCompleteData>();

	Activity(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Adds a property with its default value; "group/name" adds it to that group, created when
	 * missing.
	 */
	void defineProperty(String path, String value) {
		PropertyList list = properties;
		String[] names = path.split("/");
		for (int i = 0; i < names.length - 1; i++) {
			list = list.group(names[i]).getSubProperties();
		}
		list.add(new Property(names[names.length - 1], value));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public synchronized boolean isEnabled() {
		return enabled;
	}

	@Override
	public void enable(boolean enable) {
		synchronized (this) {
			enabled = enable;
		}
		enableComplete.fire(new ActivityEnableCompleteEventData(this, enable, ""));
	}

	@Override
	public synchronized IProperties getProperties() {
		return PropertyList.copyOf(properties);
	}

	@Override
	public void setProperties(IProperties values) throws PropertyException {
		PropertyList copy = PropertyList.copyOf(values);
		synchronized (this) {
			properties = copy;
		}
	}

	@Override
	public ObjectEvent<IActivityEnableCompleteData> onActivityEnableComplete() {
		return enableComplete;
	}
}
