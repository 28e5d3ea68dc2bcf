/*
 * Keeps per-user flags and strings in one private preferences file. It holds a semicolon-joined
 * list of uids that have logged in, per-uid first-run flags, and lock values keyed by a prefix
 * plus the uid, as well as plain key-value strings. Each write method here uses commit, which
 * writes synchronously.
 */
package com.talderio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences帮助类
 */
public class UtilSP {
	public static final String KEY_DB_CAR_LASTTIME = "key_db_car_lasttime";
	public static final String KEY_DB_NOTICE_LASTTIME = "key_db_notice_lasttime";
	
	public static final String VAR_UID_FIRST = "uid_first";
	private static final String FILE_NAME = "wmyc";
	private static final String PRE_FIRST = "first_";
	private static final String PRE_LOCK = "lock_";
	private Context context;
	private SharedPreferences sp;
	
	public UtilSP(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getSp(){
		return sp;
	}
	
	/**
	 * 判断uid是第一次登录（里面保存了多个用户，全用;隔开的）
	 * @param cid
	 * @return
	 */
	public boolean isUidFirst(String cid){
		
		boolean result = true;
		String uid_first = sp.getString(VAR_UID_FIRST, null);
		if(uid_first != null){
			// Splits the stored list and returns false on an exact match, so with "a;b" stored,
			// "b" gives false and "c" gives true.
			String temps[] = uid_first.split(";");
			for (int i = 0; i < temps.length; i++) {
				if(cid.equals(temps[i])){
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 存入新的uid，多个uid用;隔开
	 * @param cid
	 */
	public void setUidLogined(String cid){
		SharedPreferences.Editor e = sp.edit();
		String uid_first = sp.getString(VAR_UID_FIRST, null);
		if(uid_first != null){
			// Appends without checking for duplicates, so storing a and then b gives "a;b".
			uid_first += ";";
			uid_first += cid;
		}
		else{
			uid_first = cid;
		}
		
		e.putString(VAR_UID_FIRST, uid_first);
		e.commit();
	}
	
	/**
	 * 判断是否是第一次安装
	 * @return
	 */
	public boolean isFirst(int uid){
		// Defaults to true, so a uid counts as first until setFirst stores false under first_ plus
		// that uid.
		boolean res = sp.getBoolean(PRE_FIRST + uid, true);
		return res;
	}
	
	/**
	 * 设置不是第一次安装
	 */
	public void setFirst(int uid){
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(PRE_FIRST + uid, false);
		e.commit();
	}
	

	
	/**
	 * 保存锁屏密码
	 * @param uid
	 * @param pwd
	 */
	public void setLock(int uid, String pwd){
		SharedPreferences.Editor e = sp.edit();
		// Stored under lock_ plus the uid, so each uid keeps its own value.
		e.putString(PRE_LOCK + uid, pwd);
		e.commit();
	}
	
	/**
	 * 普通存key_value
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value){
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		e.commit();
	}
	
	
	
}
