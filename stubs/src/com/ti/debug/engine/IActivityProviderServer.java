/* Stand-in (stubs/) for the debugger engine's server of activity providers. */
package com.ti.debug.engine;

public interface IActivityProviderServer {
	class ActivityProviderServerException extends Exception {
		private static final long serialVersionUID = 1L;

		public ActivityProviderServerException(String message) {
			super(message);
		}
	}

	int getNumActivityProviders();

	IActivityProvider getActivityProvider(int index) throws ActivityProviderServerException;
}
