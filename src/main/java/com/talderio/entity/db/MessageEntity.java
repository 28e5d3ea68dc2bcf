/*
 * Maps the message table through OrmLite, one row per chat message, with a database-generated key
 * so each newly created instance is a new row. Every column is a string, numbers and flags
 * included. compareTo parses time, so sorting a list of these by their natural order puts them
 * oldest first.
 */
package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message as stored in the message table: userId and userName are the partner, sysId the
 * own uid, time the epoch milliseconds, isRead "true" or "false".
 */
@DatabaseTable(tableName = "message")
public class MessageEntity implements Comparable<MessageEntity> {
	/**
	 * Set by SQLite on create; it has no accessor here, so rows are told apart by their other
	 * columns in this class.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String msgType;
	@DatabaseField
	private String body;
	@DatabaseField
	private String senderName;
	@DatabaseField
	private String senderId;
	@DatabaseField
	private String from_phone;
	@DatabaseField
	private String to_phone;
	/**
	 * Must hold the digits of a long: compareTo runs Long.parseLong on it, so a null, empty or
	 * non-numeric time throws NumberFormatException while sorting.
	 */
	@DatabaseField
	private String time;
	/**
	 * The column takes the field's name as it stands, so renaming this field also renames the
	 * column, and rows stored under the old name are no longer read into it.
	 */
	@DatabaseField
	private String MESSAGE_SHATE_LINK;
	@DatabaseField
	private String shareType;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String sysId;
	@DatabaseField
	private String isRead;
	/**
	 * Height and width are text; whoever sizes an image from them must parse them, and null when
	 * the message has no image.
	 */
	@DatabaseField
	private String imgHeight;
	@DatabaseField
	private String imgWidth;

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public void setFrom_phone(String from_phone) {
		this.from_phone = from_phone;
	}

	public String getTo_phone() {
		return to_phone;
	}

	public void setTo_phone(String to_phone) {
		this.to_phone = to_phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMESSAGE_SHATE_LINK() {
		return MESSAGE_SHATE_LINK;
	}

	public void setMESSAGE_SHATE_LINK(String MESSAGE_SHATE_LINK) {
		this.MESSAGE_SHATE_LINK = MESSAGE_SHATE_LINK;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	/** Older messages first. */
	@Override
	public int compareTo(MessageEntity another) {
		// Long.compare gives -1, 0 or 1 and cannot overflow the way subtracting two times could;
		// e.g. times 1000 and 2000 give -1, so the 1000 message comes first.
		return Long.compare(Long.parseLong(time), Long.parseLong(another.time));
	}
}
