/*
 * Holds the USER row: id and password as plain strings, plus the auto-login and system-user flags.
 * bAuto starts false, so auto-login stays off until it is set.
 */
package com.landalio.voice_assistant.database;

/**
 * The USER row: user id, password, auto-login and system-user flags.
 */
public class UserInfoTable {
	private String uId;
	/**
	 * Stored as given and not hashed here; null until set.
	 */
	private String password;
	private boolean bAuto;
	/**
	 * A user of this system unless set otherwise: register's automatic login and the password
	 * change write the USER row without setting it, and only system users may change passwords.
	 */
	private boolean bSystemUser = true;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isbAuto() {
		return bAuto;
	}

	/**
	 * Only true turns auto-login on; a new instance reports false.
	 */
	public void setbAuto(boolean bAuto) {
		this.bAuto = bAuto;
	}

	public boolean isbSystemUser() {
		return bSystemUser;
	}

	public void setbSystemUser(boolean bSystemUser) {
		this.bSystemUser = bSystemUser;
	}
}
