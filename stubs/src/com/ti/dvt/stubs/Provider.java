/* Stand-in (stubs/) for an activity provider of the debugger, associated with one task. */
package com.ti.dvt.stubs;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a name, task name, configure flag and the activities Session fills in.
 */
class Provider implements IActivityProvider {
	private final String name;
	private final String taskName;
	private final boolean canConfigure;
	final List<Activity> activities = new ArrayList<Activity>();

	Provider(String name, String taskName, boolean canConfigure) {
		this.name = name;
		this.taskName = taskName;
		this.canConfigure = canConfigure;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAssociatedTaskName() {
		return taskName;
	}

	@Override
	public int getActivityCount() {
		return activities.size();
	}

	@Override
	public IActivity getActivity(int index) {
		return activities.get(index);
	}

	@Override
	public boolean canConfigure() {
		return canConfigure;
	}
}
