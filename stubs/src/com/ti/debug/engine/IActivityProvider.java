/* Stand-in (stubs/) for an activity provider of the debugger engine, associated with one task. */
package com.ti.debug.engine;

public interface IActivityProvider {
	String getName();

	/** @return the full name of the provider's task */
	String getAssociatedTaskName();

	int getActivityCount();

	IActivity getActivity(int index);

	/** @return whether the provider can be configured while it collects data */
	boolean canConfigure();
}
