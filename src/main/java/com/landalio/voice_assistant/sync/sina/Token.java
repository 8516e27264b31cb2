/*
 * Parses an '&'-separated key=value string into an access token and a lifetime. Only access_token
 * and expires_in are read, and a later pair overrides an earlier one with the same key.
 */
package com.landalio.voice_assistant.sync.sina;

/**
 * An access token read from an authorization result of the form
 * "access_token=...&expires_in=...". A key that is absent leaves its value empty (or 0).
 */
public class Token {

	private String mToken = "";
	private long mExpiresIn = 0;

	public Token(String authResult) {
		if (authResult == null) {
			return;
		}
		for (String pair : authResult.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' are skipped. Only the first '=' splits, so a value may itself
			// contain '='.
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if ("access_token".equals(key)) {
				mToken = value;
			} else if ("expires_in".equals(key)) {
				try {
					mExpiresIn = Long.parseLong(value);
				} catch (NumberFormatException e) {
					// An expires_in that is not a number reads as 0. For example,
					// "expires_in=null" comes from Weibo.deliver when the result had no
					// expires_in.
					mExpiresIn = 0;
				}
			}
		}
	}

	public String getToken() {
		return mToken;
	}

	/** Seconds the token is valid for, counted from when it was granted. */
	public long getExpiresIn() {
		return mExpiresIn;
	}
}
