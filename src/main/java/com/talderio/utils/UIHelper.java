/*
 * Each show method inflates its layout and passes it to buildDialog, which themes, places,
 * animates and shows it; the method then wires the layout's buttons through bind. Cancel buttons
 * get a null listener, so they only dismiss, while the confirming views reach the caller's
 * listener.
 */
package com.talderio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talderio.R;

/**
 * The app's dialogs. Each one is shown at once; every view that gets the caller's listener carries
 * the dialog as its tag, so the listener can dismiss it. A null listener only dismisses.
 */
public class UIHelper {
	private UIHelper() {
	}

	/**
	 * Shows content in a dialog at gravity with the given window animation; fillWidth stretches it
	 * across the screen.
	 */
	public static Dialog buildDialog(Context context, View content, int gravity, int windowAnimStyle, boolean fillWidth) {
		Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(windowAnimStyle);
		if (fillWidth) {
			// Set after setContentView, so the window spans the screen width while its height
			// wraps the content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Shown before returning, so the bind calls that follow wire a dialog that is already on
		// screen.
		dialog.show();
		return dialog;
	}

	public static void showMsgDialog(Context context, String msg, View.OnClickListener l) {
		View view = View.inflate(context, R.layout.dialog_msg, null);
		((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);
		// The message dialog is centred at its own width.
		Dialog dialog = buildDialog(context, view, Gravity.CENTER, R.style.BottomDialogAnimation, false);
		bind(dialog, view.findViewById(R.id.dialog_btn), l);
	}

	public static void showShareMDialog(Activity activity, View.OnClickListener l) {
		View view = View.inflate(activity, R.layout.dialog_share, null);
		Dialog dialog = buildDialog(activity, view, Gravity.BOTTOM, R.style.BottomDialogAnimation, true);
		// All five share targets reach the same listener, which gets the tapped view and so can
		// tell them apart.
		for (int id : new int[] { R.id.layout_dialog_wxfriend, R.id.layout_dialog_qq, R.id.layout_dialog_wxcircle,
				R.id.layout_dialog_weibo, R.id.layout_dialog_zhanneihaoyou }) {
			bind(dialog, view.findViewById(id), l);
		}
		bind(dialog, view.findViewById(R.id.btn_dialog_cancel), null);
	}

	public static void showUploadDialog(Activity activity, View.OnClickListener l) {
		View view = View.inflate(activity, R.layout.dialog_upload_menu, null);
		Dialog dialog = buildDialog(activity, view, Gravity.BOTTOM, R.style.BottomDialogAnimation, true);
		bind(dialog, view.findViewById(R.id.dialog_upload_take), l);
		bind(dialog, view.findViewById(R.id.dialog_upload_abulmb), l);
		bind(dialog, view.findViewById(R.id.dialog_upload_cancel), null);
	}

	public static void showZhanneiDialog(Activity activity, String content, View.OnClickListener l) {
		View view = View.inflate(activity, R.layout.dialog_zhannei, null);
		((TextView) view.findViewById(R.id.edt_share_zhannei)).setText(content);
		Dialog dialog = buildDialog(activity, view, Gravity.CENTER, R.style.BottomDialogAnimation, true);
		bind(dialog, view.findViewById(R.id.dialog_btn_ok), l);
		// Both buttons go to the caller's listener here, so with a non-null listener the cancel
		// button dismisses only if the listener does.
		bind(dialog, view.findViewById(R.id.dialog_btn_cancel), l);
	}

	private static void bind(final Dialog dialog, View view, View.OnClickListener l) {
		// The tag must be set for the listener to dismiss through v.getTag().
		view.setTag(dialog);
		view.setOnClickListener(l != null ? l : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
