/* Stand-in (stubs/) for the IDE adapter manager of the debugger: gives the stand-in session's IDE. */
package com.ti.dvt.ideadapter;

import com.ti.dvt.stubs.Session;

public class IDEAdapterManager {
	private static IDE ide;

	public static synchronized IDE getCurrentIDE() {
		if (ide == null) {
			ide = new IDE(Session.get().getCPUs());
		}
		return ide;
	}

	/**
	 * @return the last connected task that is still connected, or null when none is
	 */
	public static IDECPU getCurrentIDECPU() {
		IDECPU[] connected = getCurrentIDE().getCPUList();
		return connected.length > 0 ? connected[connected.length - 1] : null;
	}
}
