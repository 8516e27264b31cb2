/*
 * Serializable holder of a merchant's name, address and phone, each a plain property that stays
 * null until set.
 */
package com.landalio.voice_assistant.routemap;

import java.io.Serializable;

/**
 * The merchant tapped on the map, passed as the "dataSrc" extra to SearchMerchantDetailActivity.
 */
public class SearchMerchantDetailBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -2718935410273561946L;
	private String name;
	private String address;
	private String phone;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
