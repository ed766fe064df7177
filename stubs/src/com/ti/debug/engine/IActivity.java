/* Stand-in (stubs/) for a profiling activity of the debugger engine. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IActivityEnableCompleteData;
import com.ti.debug.engine.events.types.ObjectEvent;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations;

public interface IActivity {
	class ActivityException extends Exception {
		private static final long serialVersionUID = 1L;

		public ActivityException(String message) {
			super(message);
		}
	}

	String getName();

	String getDescription();

	boolean isEnabled();

	/** Changes the enable state, then tells the enable-complete listeners. */
	void enable(boolean enable) throws ActivityException;

	/** @return a fresh copy of the activity's properties */
	IProperties getProperties();

	/** Stores the values of the given properties. */
	void setProperties(IProperties properties) throws IPropertyOperations.PropertyException;

	ObjectEvent<IActivityEnableCompleteData> onActivityEnableComplete();
}
