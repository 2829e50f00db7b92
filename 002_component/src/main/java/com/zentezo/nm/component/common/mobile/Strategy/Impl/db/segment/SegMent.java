/*
 * Immutable record of one number segment with its province, city, their codes and mmscId. Only the
 * segment has a getter; the other fields are reachable only through toString.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment;

/**
 * 号段(号码前7位)归属
 */
public class SegMent {
	private String segment;
	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	private String mmscId;

	public SegMent(String segment, String province, String provinceCode, String city, String cityCode, String mmscId) {
		this.segment = segment;
		this.province = province;
		this.provinceCode = provinceCode;
		this.city = city;
		this.cityCode = cityCode;
		this.mmscId = mmscId;
	}

	public String getSegment() {
		return segment;
	}

	@Override
	public String toString() {
		return "SegMent [segment=" + segment + ", province=" + province + ", provinceCode=" + provinceCode
				+ ", city=" + city + ", cityCode=" + cityCode + ", mmscId=" + mmscId + "]";
	}
}
