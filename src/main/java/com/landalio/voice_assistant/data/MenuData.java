/*
 * Holds one side-menu row. The local icons are resource ids and the remote ones are url strings,
 * so a row may carry either kind.
 */
package com.landalio.voice_assistant.data;

/**
 * One row of a side menu: its name and type, local icons (resId, selectResId) or icon urls, and
 * the link or place it opens.
 */
public class MenuData {
	private String name;
	private String type;
	/**
	 * resId and selectResId stay 0 until they are set, because that is the int default.
	 */
	private int resId;
	private int selectResId;
	private String icon_url;
	private String highlight_icon_url;
	private String url;
	private String city;
	/**
	 * Longitude and latitude are kept as strings, so a reader has to parse them before doing any
	 * arithmetic.
	 */
	private String longitude;
	private String latitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getSelectResId() {
		return selectResId;
	}

	public void setSelectResId(int selectResId) {
		this.selectResId = selectResId;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getHighlight_icon_url() {
		return highlight_icon_url;
	}

	public void setHighlight_icon_url(String highlight_icon_url) {
		this.highlight_icon_url = highlight_icon_url;
	}

	/**
	 * url and city can be set but have no getter in this class.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
