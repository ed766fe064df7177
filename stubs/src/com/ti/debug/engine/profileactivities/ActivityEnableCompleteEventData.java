/* Stand-in (stubs/) for the data of an activity's enable-complete event. */
package com.ti.debug.engine.profileactivities;

import com.ti.debug.engine.events.data.IActivityEnableCompleteData;

public class ActivityEnableCompleteEventData implements IActivityEnableCompleteData {
	private final Object source;
	private final boolean enabled;
	private final String reason;

	public ActivityEnableCompleteEventData(Object source, boolean enabled, String reason) {
		this.source = source;
		this.enabled = enabled;
		this.reason = reason;
	}

	/** @return the activity */
	public Object getSource() {
		return source;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/** @return why the state is not the requested one, or an empty text */
	public String getReason() {
		return reason;
	}
}
