/*
 * Only text is read from the forwarded status; Gson skips any other JSON keys.
 */
package com.landalio.voice_assistant.data;

/**
 * The status a post forwards, in the timeline JSON (Gson).
 */
public class SinaRetweetedStatusesData {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
