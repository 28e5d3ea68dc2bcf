/*
 * Stand-in for Umeng's update check (com.umeng.update), a discontinued service that can't be had
 * here: the check always finds no newer version.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update for " + context.getPackageName());
	}
}
