/* Stand-in (stubs/) for the IDE adapter that gives the debugger's application. */
package com.ti.dvt.ccstudioideadapter;

import com.ti.debug.engine.IApplication;
import com.ti.dvt.stubs.Session;

public class CCStudioIDEAdapter {
	public static IApplication getCCStudioApplication() {
		return Session.get();
	}
}
