/*
 * Builds its content in code: a padded column holding a spinner above white text, on translucent
 * black, with 16dp turned into pixels. setCancelable(false) keeps the back key from closing it, so
 * whoever shows it must dismiss it.
 */
package com.talderio.ui.widget.hud;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.utils.UtilPhone;

/**
 * A modal spinner with a message, shown while a request runs.
 */
public class ProgressView extends Dialog {

	public ProgressView(Activity activity, String msg) {
		super(activity, R.style.Theme_dialog);
		int padding = UtilPhone.getPxFromDip(activity, 16);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(msg);
		text.setTextColor(0xFFFFFFFF);
		layout.addView(text);
		setContentView(layout);
		setCancelable(false);
	}
}
