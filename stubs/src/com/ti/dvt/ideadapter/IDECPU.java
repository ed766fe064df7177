/* Stand-in (stubs/) for a task (CPU) of the debugger's session. */
package com.ti.dvt.ideadapter;

public class IDECPU {
	private final String fullName;
	private final String cpu;
	private final int family;
	private final int subFamily;
	private final int type;

	public IDECPU(String fullName, String cpu, int family, int subFamily, int type) {
		this.fullName = fullName;
		this.cpu = cpu;
		this.family = family;
		this.subFamily = subFamily;
		this.type = type;
	}

	/** @return the short name */
	public String getCPU() {
		return cpu;
	}

	public int getCPUFamily() {
		return family;
	}

	public int getCPUSubFamily() {
		return subFamily;
	}

	public int getCPUType() {
		return type;
	}

	/** @return the task's full name */
	@Override
	public String toString() {
		return fullName;
	}
}
