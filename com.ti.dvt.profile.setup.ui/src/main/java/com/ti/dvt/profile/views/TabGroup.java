package com.ti.dvt.profile.views;

import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;

/**
 * Holds a single tab and forwards every request to it. Until createTabs has run, each request does
 * nothing.
 */
public class TabGroup
{

	/** The tab being managed in this group. */
	protected AbstractTab fTab = null;

	/**
	 * Creates the tab for this group.
	 */
	public void createTabs(ConfigurationsView dialog)
	{
		// The dialog argument is not used; the managed tab is always a LaunchAnalysisTab.
		fTab = new LaunchAnalysisTab();
	}

	/**
	 * Returns the tab being managed in this group.
	 */
	public AbstractTab getTabs()
	{
		return fTab;
	}

	/**
	 * Disposes each tab in this tab group.
	 */
	public void dispose()
	{
		if (fTab != null)
			fTab.dispose();
	}

	/**
	 * Requests that each tab set its defaults on the given configuration.
	 */
	public void setDefaults(ModelCopy configuration)
	{
		if (fTab != null)
			fTab.setDefaults(configuration);
	}

	/**
	 * Requests that each tab in this group initialize from the given configuration.
	 */
	public void initializeFrom(Model configuration)
	{
		if (fTab != null)
			fTab.initializeFrom(configuration);
	}

	/**
	 * Requests that each tab perform its 'apply' behavior.
	 */
	public void performApply(ModelCopy configuration)
	{
		if (fTab != null)
			fTab.performApply(configuration);
	}

	/**
	 * Performs and returns the outcome of running the collection of tabs.
	 */
	public boolean performRun(boolean noprompt)
	{
		// Without a tab, running reports false rather than success.
		boolean canRun = false;
		if (fTab != null)
		{
			canRun = fTab.performRun(noprompt);
		}
		return canRun;
	}

	/**
	 * Requests that each tab update its enable state from the given configuration.
	 */
	public void updateModelEnableState(Model configuration)
	{
		if (fTab != null)
			fTab.updateModelEnableState(configuration);
	}

}
