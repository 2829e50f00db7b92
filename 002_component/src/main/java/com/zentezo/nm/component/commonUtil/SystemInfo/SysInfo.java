/*
 * Takes one snapshot of machine and JVM figures: physical memory from the com.sun
 * OperatingSystemMXBean, heap figures from Runtime, the live thread count and the system CPU load.
 */
package com.zentezo.nm.component.commonUtil.SystemInfo;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

public class SysInfo {

	/**
	 * 取当前的服务器运行信息
	 */
	public static SysInfoBean getSysInfo() {
		Runtime runtime = Runtime.getRuntime();
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long total = os.getTotalPhysicalMemorySize();
		long free = os.getFreePhysicalMemorySize();
		return new SysInfoBean(os.getName(), total, runtime.maxMemory(), runtime.totalMemory(), runtime.freeMemory(),
				free, total - free, ManagementFactory.getThreadMXBean().getThreadCount(), os.getSystemCpuLoad());
	}
}
