/*
 * Holds one row as three strings. contentType has a getter but no setter in this class, so an
 * instance built here keeps it null.
 */
package com.landalio.voice_assistant.database;

/**
 * One row of the BESTSCENERY cache: a key (AID), the cached content and its type.
 */
public class BestInfoTable {
	private String aId;
	private String content;
	private String contentType;

	public String getaId() {
		return aId;
	}

	public void setaId(String aId) {
		this.aId = aId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

}
