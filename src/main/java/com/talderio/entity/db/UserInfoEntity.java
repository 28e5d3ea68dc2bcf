/*
 * A user profile held as public strings: uid, phone, authkey and token, names, headimage, address
 * and location, intro, and further fields such as buddy_num and msg_visible.
 */
package com.talderio.entity.db;

public class UserInfoEntity extends BaseEntity {
	public String uid;
	public String phone;
	public String authkey;
	public String name;
	public String headimage;
	public String province;
	public String city;
	public String address;
	public String intro;
	public String buddy_num;
	public String dateline;
	public String usertype;
	public String msg_visible;
	public String xunche_num;
	public String cheyuan_num;
	public String fullname;
	public String isdel;

	public String token;
}
