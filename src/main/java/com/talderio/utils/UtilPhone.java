/*
 * Converts dip to pixels, reads the screen width in pixels and hides the soft keyboard of a view's
 * window.
 */
package com.talderio.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UtilPhone {
	private UtilPhone() {
	}

	public static int getPxFromDip(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 50 dip at density 2.625 is
		// 131.25, giving 131.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Hides the soft keyboard of the activity's focused view, if any. */
	public static void hiddenSoftKey(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hide(activity, focus);
		}
	}

	public static void hiddenSoftKey(EditText editText) {
		hide(editText.getContext(), editText);
	}

	private static void hide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Works on the view's window token, so any view in that window will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
