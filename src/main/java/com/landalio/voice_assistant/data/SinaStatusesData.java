/*
 * Gson fills the fields by name, and the names match the JSON keys, so renaming a field breaks the
 * mapping. The counts and the id stay strings. retweeted_status is null for a status whose JSON
 * has no such key.
 */
package com.landalio.voice_assistant.data;

/**
 * One status of the timeline JSON (Gson).
 */
public class SinaStatusesData {
	private String created_at;
	private String text;
	/**
	 * Null when the status JSON carries no picture key.
	 */
	private String thumbnail_pic;
	private String reposts_count;
	private String comments_count;
	private String id;
	private SinaUserData user;
	private SinaRetweetedStatusesData retweeted_status;

	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getReposts_count() {
		return reposts_count;
	}

	public String getComments_count() {
		return comments_count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SinaUserData getUser() {
		return user;
	}

	public SinaRetweetedStatusesData getRetweeted_status() {
		return retweeted_status;
	}

}
