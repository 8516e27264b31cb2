package com.landalio.voice_assistant.sync.sina;

/**
 * Adds no state; authResult is passed to Token unchanged.
 */
public class RequestToken extends Token {

	/**
	 * Create request token object
	 * 
	 * @param authResult
	 *            authorization result.
	 */
	public RequestToken(String authResult) {
		super(authResult);
	}
}
