/*
 * Reads every phone row from the device contacts provider and joins the display names and the
 * numbers into two comma-separated strings, both in the same row order. Rows with an empty number
 * are skipped, and a contact with several numbers appears once per number. The result is a
 * two-element array with names at index 0 and numbers at index 1, and each element is null when no
 * row was kept.
 */
package com.talderio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取联系人帮助类
 */
public class UtilPhoneContact {
	//查询的列
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID
    };
	/**
	 * These indices must match the column order in PHONES_PROJECTION.
	 */
	private static final int PHONES_NUMBER_INDEX = 1;//电话
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;//联系人姓名
	private static final int PHONES_PHOTO_ID_INDEX = 2;//得到联系人头像ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;//得到联系人的ID
	
	//获取联系人的方法
	public static String[] getPhoneContacts(Context mContext) {
		// 联系人的名字，号码拼接字符串
		String result_name = null;
        String result_tel = null;
		//联系人名字
		List<String> mContactsName = new ArrayList<String>();
		ContentResolver resolver = mContext.getContentResolver();
		
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
		if(phoneCursor != null){
			//手机号码
			while(phoneCursor.moveToNext()){
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空或者为空字段时，是不会读取的
				if(TextUtils.isEmpty(phoneNumber))
					continue;
				// The null check starts the string at the first kept row, so a result with no kept
				// rows stays null instead of becoming an empty string.
				result_tel = (result_tel == null ? "" : result_tel) + phoneNumber;
				result_tel += ",";
				
				//得到联系人名字
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				result_name = (result_name == null ? "" : result_name) + contactName;
				result_name += ",";
			}
			phoneCursor.close();
		}
		// 去除联系人名字， 号码字符串最后一个","
        if (result_tel != null) {
            // Drops the trailing comma, so "1,2," becomes "1,2"; two rows named A and B give names
            // "A,B".
            result_tel = result_tel.substring(0, result_tel.length() - 1);
        }
        // 去除联系人名字，号码字符串最后一个","
        if (result_name != null) {
            result_name = result_name.substring(0, result_name.length() - 1);
        }
        // 声明一个名叫tels的字符串数组(集合),长度为2
        String[] tels = new String[2];
        // 把联系人名字号码分别添加到 字符串数组(集合中)
        tels[0] = result_name;
        tels[1] = result_tel;
        // 返回字符串数组(集合)
		return tels;
	}
}
