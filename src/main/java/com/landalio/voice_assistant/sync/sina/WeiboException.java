/*
 * Checked exception pairing a message with the service's error_code, or 0 when the reply could not
 * be read as a JSON object.
 */
package com.landalio.voice_assistant.sync.sina;

/**
 * A refused or failed Weibo API call; the status code is the service's error_code (0 when none).
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
