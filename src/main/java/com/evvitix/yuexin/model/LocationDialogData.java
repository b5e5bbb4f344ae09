/*
 * Carries the place chosen in the location dialog: display name, address and map point. It is
 * Serializable so it can be passed in an Intent or Bundle, and serializing it also writes the
 * GeoPoint field.
 */
package com.evvitix.yuexin.model;

import com.baidu.mapapi.GeoPoint;

import java.io.Serializable;

/**
 * 地点dialog返回实体: 名称, 地址和坐标
 */
public class LocationDialogData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private GeoPoint geoPoint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
