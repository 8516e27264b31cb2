/*
 * Holds one tool's name, picture url, web address and type as strings, all null until set. Nothing
 * here checks or parses them, and type is free text.
 */
package com.landalio.voice_assistant.data;

/**
 * One daily tool from valid_tools.
 */
public class TootListData {
	private String name;
	private String imageurl;
	private String web_url;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
