/*
 * Immutable snapshot filled by SysInfo.getSysInfo. Heap and physical-memory figures sit side by
 * side, so check the source of each one.
 */
package com.zentezo.nm.component.commonUtil.SystemInfo;

/**
 * 服务器运行信息，内存单位为字节
 */
public class SysInfoBean {
	private String osName;
	/**
	 * Total physical memory of the machine.
	 */
	private long totalMemorySize;
	/**
	 * Runtime.maxMemory: the most heap the JVM will try to use.
	 */
	private long maxMemory;
	/**
	 * Runtime.totalMemory: the heap currently reserved by the JVM.
	 */
	private long totalMemory;
	/**
	 * Runtime.freeMemory: the unused part of the reserved heap.
	 */
	private long freeMemory;
	private long freePhysicalMemorySize;
	/**
	 * Physical memory in use, total minus free physical memory. This is not JVM heap usage.
	 */
	private long usedMemory;
	private int totalThread;
	/**
	 * System-wide CPU load from getSystemCpuLoad, a fraction rather than a percentage.
	 */
	private double cpuRatio;

	public SysInfoBean(String osName, long totalMemorySize, long maxMemory, long totalMemory, long freeMemory,
			long freePhysicalMemorySize, long usedMemory, int totalThread, double cpuRatio) {
		this.osName = osName;
		this.totalMemorySize = totalMemorySize;
		this.maxMemory = maxMemory;
		this.totalMemory = totalMemory;
		this.freeMemory = freeMemory;
		this.freePhysicalMemorySize = freePhysicalMemorySize;
		this.usedMemory = usedMemory;
		this.totalThread = totalThread;
		this.cpuRatio = cpuRatio;
	}

	public String getOsName() {
		return osName;
	}

	public long getTotalMemorySize() {
		return totalMemorySize;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getFreePhysicalMemorySize() {
		return freePhysicalMemorySize;
	}

	public long getUsedMemory() {
		return usedMemory;
	}

	public int getTotalThread() {
		return totalThread;
	}

	public double getCpuRatio() {
		return cpuRatio;
	}
}
