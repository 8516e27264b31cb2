/*
 * Checked error carrying a message; Weibo.deliver passes one to the listener's onError when an
 * authorization result holds no access token.
 */
package com.landalio.voice_assistant.sync.sina;

/**
 * An error in the authorization dialog itself (the page could not be shown or answered wrongly).
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
