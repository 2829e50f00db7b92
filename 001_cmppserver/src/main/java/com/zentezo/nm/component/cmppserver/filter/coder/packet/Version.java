/*
 * Protocol version held as one byte whose high nibble is the major number and low nibble the minor
 * number. A fixed set of static instances names the known values. toVersion maps a raw value to
 * one of them or to UNKNOW_VERSION. The is methods classify a version by major number, by minor
 * number, or by a few exact bytes that do not fit the nibble split.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.io.Serializable;

/**
 * Cmpp版本
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	// Cmpp主版本
	private byte major;
	// Cmpp次版本
	private byte minor;
	// 版本号
	private byte version;

	private String description;

	public Version(byte v, String desc) {
		version = v;
		// Example: 0x30 gives major 3 and minor 0; 0x2E gives major 2 and minor 0x0E.
		major = (byte) ((v & 0xF0) >> 4);
		minor = (byte) (v & 0xF);
		description = desc;
	}

	public Version(byte major, byte minor, String desc) {
		this.major = (byte) (major & 0xF);
		this.minor = (byte) (minor & 0xF);
		version = (byte) ((major << 4) + minor);
		description = desc;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Version))
			return false;
		// Only the byte is compared; description is ignored.
		return version == ((Version) obj).version;
	}

	public boolean isLarge(Version v) {
		return version > v.version;
	}

	public boolean isLittle(Version v) {
		return version < v.version;
	}

	// Cmpp v2.0
	public static Version CMPP2_0_VERSION = new Version((byte) 0x20, "CMPP v2.0 MOMT");
	public static Version CMPP2_0_VERSION_1 = new Version((byte) 0x14, "CMPP v2.0 MOMT[ver=20]");
	public static Version CMPP2_0_VERSION_MO = new Version((byte) 0x2E, "CMPP v2.0 MO");
	public static Version CMPP2_0_VERSION_MT = new Version((byte) 0x2F, "CMPP v2.0 MT");

	// Cmpp v3.0
	public static Version CMPP3_0_VERSION = new Version((byte) 0x30, "CMPP v3.0 MOMT");
	/**
	 * 0x1E splits into major 1 and minor 0x0E, so isVersion3 and isSingleMOVersion treat this
	 * exact byte as a special case.
	 */
	public static Version CMPP3_0_VERSION_1 = new Version((byte) 0x1E, "CMPP v3.0 MOMT[ver=30]");
	public static Version CMPP3_0_VERSION_MO = new Version((byte) 0x3E, "CMPP v3.0 MO");
	public static Version CMPP3_0_VERSION_MO_1 = new Version((byte) 0x01, "CMPP v3.0 MO[ver=1]");
	public static Version CMPP3_0_VERSION_MT = new Version((byte) 0x3F, "CMPP v3.0 MT");
	public static Version CMPP3_0_VERSION_MT_1 = new Version((byte) 0x00, "CMPP v3.0 MT[ver=0]");

	// USMP v4.0
	public static Version USMP4_0_VERSION = new Version((byte) 0x40, "USMP v4.0 PUSH");

	public static Version UNKNOW_VERSION = new Version((byte) -1, "UNKNOW_VERSION");

	/**
	 * 转换为Cmpp Version类型
	 * 
	 * @param ver
	 *            int
	 * @return Version
	 */
	public static Version toVersion(int ver) {
		// The int argument is compared with sign-extended bytes, so 0x30 matches CMPP3_0_VERSION.
		// The values 0x01 and 0x00 resolve to CMPP3_0_VERSION_MO and CMPP3_0_VERSION_MT rather
		// than to their own _1 instances.
		Version version = UNKNOW_VERSION;
		if (ver == CMPP2_0_VERSION.getVersion()) {
			version = CMPP2_0_VERSION;
		} else if (ver == CMPP2_0_VERSION_1.getVersion()) {
			version = CMPP2_0_VERSION_1;
		} else if (ver == CMPP2_0_VERSION_MO.getVersion()) {
			version = CMPP2_0_VERSION_MO;
		} else if (ver == CMPP2_0_VERSION_MT.getVersion()) {
			version = CMPP2_0_VERSION_MT;
		} else if (ver == CMPP3_0_VERSION.getVersion()) {
			version = CMPP3_0_VERSION;
		} else if (ver == CMPP3_0_VERSION_1.getVersion()) {
			version = CMPP3_0_VERSION_1;
		} else if (ver == CMPP3_0_VERSION_MO.getVersion()) {
			version = CMPP3_0_VERSION_MO;
		} else if (ver == CMPP3_0_VERSION_MT.getVersion()) {
			version = CMPP3_0_VERSION_MT;
		} else if (ver == USMP4_0_VERSION.getVersion()) {
			version = USMP4_0_VERSION;
		} else if (ver == CMPP3_0_VERSION_MO_1.getVersion()) {
			version = CMPP3_0_VERSION_MO;
		} else if (ver == CMPP3_0_VERSION_MT_1.getVersion()) {
			version = CMPP3_0_VERSION_MT;
		} else {
			version = UNKNOW_VERSION;
		}
		return version;
	}

	public byte getMinor() {
		return minor;
	}

	public boolean isSingleMOVersion() {
		// Without this exclusion, 0x1E, whose minor is 0x0E, would also count as a single-MO
		// version.
		return minor == 0x0E && version != CMPP3_0_VERSION_1.version;
	}

	public boolean isSingleMTVersion() {
		return minor == 0x0F;
	}

	public byte getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public boolean isVersion3() {
		// Matches any byte with major 3, such as 0x30, 0x3E or 0x3F, plus the exact byte 0x1E. The
		// bytes 0x01 and 0x00 have major 0 and count as version 3 only after toVersion maps them
		// to major-3 instances.
		return major == CMPP3_0_VERSION.major || version == CMPP3_0_VERSION_1.version;
	}

	public boolean isVersion2() {
		// Matches major 2 plus the exact byte 0x14, whose major is 1.
		return major == CMPP2_0_VERSION.major || version == CMPP2_0_VERSION_1.version;
	}

	public boolean isVersion4() {
		return major == Version.USMP4_0_VERSION.major;
	}

	public String toString() {
		return getDescription();
	}

}
