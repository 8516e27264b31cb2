/*
 * Holds a signin reply as two strings, the result code and the session id, both null until set.
 */
package com.landalio.voice_assistant.data;

/**
 * Reply to signin: result code and the session id the server gives this device.
 */
public class SigninData {
	private String res;
	private String sessionid;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
