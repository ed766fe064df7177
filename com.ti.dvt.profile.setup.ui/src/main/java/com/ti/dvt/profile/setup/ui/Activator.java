package com.ti.dvt.profile.setup.ui;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: gives access to the bundle and writes statuses to the plug-in's log.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ti.dvt.profile.setup.ui"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Writes a status of the given severity and code to the plug-in's log.
	 */
	public static void log(int severity, int code, String message, Throwable e) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, code, message, e));
	}
}
