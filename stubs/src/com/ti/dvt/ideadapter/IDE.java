/* Stand-in (stubs/) for the debugger's IDE: the tasks of the stand-in session, which of them are
 * connected, and the connect (5) and disconnect (7) events. */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IDE {
	public static final int EVENT_CONNECT = 5;
	public static final int EVENT_DISCONNECT = 7;

	public interface IIDEEventListener {
		void onIDEEvent(int event, String sessionName);
	}

	private final List<IDECPU> cpus;
	/** The connected tasks, in the order they were connected. */
	private final List<IDECPU> connected = new ArrayList<IDECPU>();
	private final List<IIDEEventListener> listeners = new CopyOnWriteArrayList<IIDEEventListener>();

	IDE(List<IDECPU> cpus) {
		this.cpus = cpus;
	}

	/**
	 * @return the connected tasks, the last connected one last
	 */
	public synchronized IDECPU[] getCPUList() {
		return connected.toArray(new IDECPU[connected.size()]);
	}

	/**
	 * @return the session's task of that full name, connected or not, or null
	 */
	public IDECPU getCPUByName(String fullName) {
		for (IDECPU cpu : cpus) {
			if (cpu.toString().equals(fullName)) {
				return cpu;
			}
		}
		return null;
	}

	/**
	 * @return every task of the session
	 */
	public List<IDECPU> getAllCPUs() {
		return cpus;
	}

	public synchronized boolean isConnected(IDECPU cpu) {
		return connected.contains(cpu);
	}

	public void addEventListener(IIDEEventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(IIDEEventListener listener) {
		listeners.remove(listener);
	}

	public void connect(IDECPU cpu) {
		synchronized (this) {
			if (connected.contains(cpu)) {
				return;
			}
			connected.add(cpu);
		}
		fire(EVENT_CONNECT, cpu.toString());
	}

	public void disconnect(IDECPU cpu) {
		synchronized (this) {
			if (!connected.remove(cpu)) {
				return;
			}
		}
		fire(EVENT_DISCONNECT, cpu.toString());
	}

	private void fire(int event, String sessionName) {
		for (IIDEEventListener listener : listeners) {
			listener.onIDEEvent(event, sessionName);
		}
	}
}
