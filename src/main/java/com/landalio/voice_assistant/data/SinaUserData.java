/*
 * No setters, so after Gson fills the three fields by name, code outside the class cannot change
 * them.
 */
package com.landalio.voice_assistant.data;

/**
 * Author of a status in the timeline JSON (Gson).
 */
public class SinaUserData {
	private String screen_name;
	private String location;
	private String profile_image_url;

	public String getScreen_name() {
		return screen_name;
	}

	public String getLocation() {
		return location;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

}
