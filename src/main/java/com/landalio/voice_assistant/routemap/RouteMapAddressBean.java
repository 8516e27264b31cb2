/*
 * Serializable holder for one candidate place. name, address and startOrEnd have getters; type,
 * lat and lon have setters only and travel with the object when it is serialized.
 */
package com.landalio.voice_assistant.routemap;

import java.io.Serializable;

/**
 * One start or end candidate of an unclear route search, carried to RouteAddressActivity inside
 * RouteMapBean. startOrEnd is 0 for a start candidate and 1 for an end candidate; lat and lon are
 * in microdegrees.
 */
public class RouteMapAddressBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6530782115296874716L;
	private String name;
	private String address;
	private int type;
	private int lat;
	private int lon;
	private int startOrEnd;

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

	public void setType(int type) {
		this.type = type;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getStartOrEnd() {
		return startOrEnd;
	}

	public void setStartOrEnd(int startOrEnd) {
		this.startOrEnd = startOrEnd;
	}

}
