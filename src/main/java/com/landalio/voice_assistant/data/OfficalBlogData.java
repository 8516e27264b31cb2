/*
 * Holds two strings filled by OfficalBlogHandler. weiboresult stays exactly as it was read, and
 * either field stays null when its tag is missing.
 */
package com.landalio.voice_assistant.data;

/**
 * Reply to officialweibo: result code and the timeline JSON in Base64.
 */
public class OfficalBlogData {
	private String res;
	private String weiboresult;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getWeiboresult() {
		return weiboresult;
	}

	public void setWeiboresult(String weiboresult) {
		this.weiboresult = weiboresult;
	}
}
