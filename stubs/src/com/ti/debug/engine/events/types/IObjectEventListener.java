/* Stand-in (stubs/) for a listener of the debugger engine's object events. */
package com.ti.debug.engine.events.types;

public interface IObjectEventListener<T> {
	void onEvent(T data);
}
