/*
 * Holds one song: the content Uri to play it from, and its title and artist as plain strings. All
 * three stay null until set.
 */
package com.landalio.voice_assistant.data;

import android.net.Uri;

/**
 * A local song found in MediaStore by ToolsUtil: its content Uri, title and artist.
 */
public class MusicData {
	private Uri uri;
	private String name;
	private String singer;

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}
}
