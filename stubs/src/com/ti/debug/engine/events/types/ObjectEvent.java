/* Stand-in (stubs/) for an event of the debugger engine: its listeners, and firing it to them. */
package com.ti.debug.engine.events.types;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectEvent<T> {
	private final List<IObjectEventListener<T>> listeners = new CopyOnWriteArrayList<IObjectEventListener<T>>();

	public void addIObjectEventListener(IObjectEventListener<T> listener) {
		listeners.add(listener);
	}

	public void removeIObjectEventListener(IObjectEventListener<T> listener) {
		listeners.remove(listener);
	}

	public void fire(T data) {
		for (IObjectEventListener<T> listener : listeners) {
			listener.onEvent(data);
		}
	}
}
