package com.landalio.voice_assistant.data;

/**
 * One status of the timeline JSON (Gson).
 */
public class SinaStatusesData {
	private String created_at;
	private String text;
	private String thumbnail_pic;
	private String reposts_count;
	private String comments_count;
	private String id;
	private SinaUserData user;
	private SinaRetweetedStatusesData retweeted_status;

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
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

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getReposts_count() {
		return reposts_count;
	}

	public void setReposts_count(String reposts_count) {
		this.reposts_count = reposts_count;
	}

	public String getComments_count() {
		return comments_count;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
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

	public void setUser(SinaUserData user) {
		this.user = user;
	}

	public SinaRetweetedStatusesData getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(SinaRetweetedStatusesData retweeted_status) {
		this.retweeted_status = retweeted_status;
	}
}
