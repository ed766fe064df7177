/* Replacement (stubs/) for the install utility: the DVT folder of the running workspace. */
package com.ti.dvt.util.install;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;

public class Install {
	/** @return the folder .dvt inside the running workspace, ending with a file separator */
	public static String getWorkspaceDVTDirectory() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".dvt").toOSString() + File.separator;
	}
}
