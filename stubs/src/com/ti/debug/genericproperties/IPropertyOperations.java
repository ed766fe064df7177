/* Stand-in (stubs/) for the debugger's property operations: their exception. */
package com.ti.debug.genericproperties;

public interface IPropertyOperations {
	class PropertyException extends Exception {
		private static final long serialVersionUID = 1L;

		public PropertyException(String message) {
			super(message);
		}
	}
}
