/*
 * Logs an error only when AppContext.ISDEBUG is true; a null message logs as "null".
 */
package com.talderio.utils;

import android.util.Log;

import com.talderio.app.AppContext;

public class LogUtil {
	private LogUtil() {
	}

	public static void e(String tag, String msg) {
		if (AppContext.ISDEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
