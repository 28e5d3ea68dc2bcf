/*
 * Maps the config table through OrmLite: each DatabaseField member is a column, read and written
 * by a DAO such as OrmliteDbHelper.getDao returns. The key is generated by the database, so
 * creating a new instance adds a row rather than replacing the old one, and keeping the table at
 * one row rests with the callers. Counts and flags are stored as strings like the other columns,
 * so callers compare or parse them as text.
 */
package com.talderio.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user: the one row of the config table, filled from dologin and getuser.
 * province and city hold area ids; msg_visible is "1" when new messages are notified.
 */
@DatabaseTable(tableName = "config")
public class ConfigEntity {
	/**
	 * Filled in by SQLite when the row is created; no accessor is shown, so a fresh instance
	 * carries 0 until the DAO sets it, and creating such an instance makes a second row.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String authkey;
	@DatabaseField
	private String open;
	@DatabaseField
	private String username;
	@DatabaseField
	private String password;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String fullname;
	/**
	 * Text, while AreaEntity's id is an int, so matching the two needs a conversion, and an empty
	 * or null value matches no area.
	 */
	@DatabaseField
	private String province;
	@DatabaseField
	private String city;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String headimage;
	@DatabaseField
	private String address;
	@DatabaseField
	private String usertype;
	/**
	 * Held as text, so only the exact string "1" counts as on; a null value from a fresh row is
	 * off.
	 */
	@DatabaseField
	private String msg_visible;
	@DatabaseField
	private String token;
	/**
	 * The three counts are strings and have only setters here, so they are saved to the table but
	 * read back only through OrmLite.
	 */
	@DatabaseField
	private String buddy_num;
	@DatabaseField
	private String cheyuan_num;
	@DatabaseField
	private String xunche_num;
	@DatabaseField
	private String isdel;
	@DatabaseField
	private String dateline;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	/**
	 * Like usertype, token, isdel and dateline, open is write-only in this class: stored with the
	 * row, with no getter to read it back.
	 */
	public void setOpen(String open) {
		this.open = open;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMsg_visible() {
		return msg_visible;
	}

	public void setMsg_visible(String msg_visible) {
		this.msg_visible = msg_visible;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setBuddy_num(String buddy_num) {
		this.buddy_num = buddy_num;
	}

	public void setCheyuan_num(String cheyuan_num) {
		this.cheyuan_num = cheyuan_num;
	}

	public void setXunche_num(String xunche_num) {
		this.xunche_num = xunche_num;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
