package com.talderio.entity.db;

/**
 * A notice as getnoticelist and getnotice send it; dateline is in unix seconds.
 */
public class NoticeEntity {
	private String id;
	private String title;
	/**
	 * Seconds, not milliseconds: multiply by 1000 first, so "90" becomes 90000.
	 */
	private String dateline;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getContent() {
		return content;
	}
}
