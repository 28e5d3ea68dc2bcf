package com.talderio.ui.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the given theme that shows the given view, such as the date wheels.
 */
public class NewDialog extends Dialog {

	public NewDialog(Context context, int theme, View content) {
		super(context, theme);
		// The view must not already have a parent; adding it here would then throw
		// IllegalStateException.
		setContentView(content);
	}
}
