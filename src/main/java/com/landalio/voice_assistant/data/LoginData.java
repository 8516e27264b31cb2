/*
 * Holds one login or register reply as one String per tag, plus a flag saying whether the account
 * belongs to this system. No value is parsed, and any tag that is never set stays null.
 */
package com.landalio.voice_assistant.data;

/**
 * Reply to login and register: the user's account details, kept as the raw text of each tag.
 */
public class LoginData {
	/**
	 * The result code is kept as text, so callers compare strings rather than numbers.
	 */
	private String res;
	private String uid;
	/**
	 * user_icon and client_version have setters only here, so this holder never hands them back.
	 */
	private String user_icon;
	private String summary;
	private String nickname;
	/**
	 * Both bind flags are kept as the raw tag text and not turned into booleans, so a missing tag
	 * leaves null and not false.
	 */
	private String is_bind_sina;
	private String is_bind_tencent;
	private String client_version;
	/**
	 * user_type is also raw text; nothing here limits it to known values.
	 */
	private String user_type;
	/**
	 * A user of this system unless set otherwise: register's automatic login and the password
	 * change write the USER row without setting it, and only system users may change passwords.
	 */
	private boolean bSystemUser = true;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIs_bind_sina() {
		return is_bind_sina;
	}

	public void setIs_bind_sina(String is_bind_sina) {
		this.is_bind_sina = is_bind_sina;
	}

	public String getIs_bind_tencent() {
		return is_bind_tencent;
	}

	public void setIs_bind_tencent(String is_bind_tencent) {
		this.is_bind_tencent = is_bind_tencent;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public boolean isbSystemUser() {
		return bSystemUser;
	}

	public void setbSystemUser(boolean bSystemUser) {
		this.bSystemUser = bSystemUser;
	}
}
