/*
 * Swaps a hint for a spinner by state; XListView calls setState as the user pulls and setShown to
 * enable or disable loading.
 */
package com.talderio.ui.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderio.R;

/**
 * The load-more footer: a hint, or a spinner while the next page loads.
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mContent;
	private final View mProgressBar;
	private final TextView mHint;
	private int mState;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.refresh_xlistview_footer, this);
		mContent = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	/**
	 * Only STATE_LOADING shows the spinner and hides the hint; the hint reads the ready text for
	 * STATE_READY and the normal text otherwise.
	 */
	public void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	public int getState() {
		return mState;
	}

	/** Shows or hides the footer's content, keeping the footer row in the list. */
	public void setShown(boolean shown) {
		// Hides only the inner content, so the row stays in the list and can be shown again
		// without adding it back.
		mContent.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
