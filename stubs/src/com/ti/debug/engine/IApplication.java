/* Stand-in (stubs/) for the debugger engine's application. */
package com.ti.debug.engine;

public interface IApplication {
	IActivityProviderServer getActivityProviderServer();
}
