/*
 * Shows the pull state through an arrow, a spinner and a hint; its height is the layout height of
 * an inner content view, which XListView sets while the user drags.
 */
package com.talderio.ui.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;

/**
 * The pull-to-refresh header: its visible height follows the finger, and its hint, arrow and
 * spinner show the state.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final View mContent;
	private final View mArrow;
	private final ProgressBar mProgressBar;
	private final TextView mHint;
	private final TextView mTime;
	/**
	 * -1 matches no state, so the constructor's first setState is not skipped.
	 */
	private int mState = -1;

	public XListViewHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.refresh_xlistview_header, this);
		mContent = findViewById(R.id.xlistview_header_content);
		mArrow = findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) findViewById(R.id.xlistview_header_time);
		setState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public void setState(int state) {
		// XListView calls this on every move, so repeating the current state does nothing.
		if (state == mState) {
			return;
		}
		mArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
		// Reads the old mState, so it must come before the assignment below; the time label
		// changes only when a refresh ends.
		if (state == STATE_NORMAL && mState == STATE_REFRESHING) {
			mTime.setText(U.timeToDate(U.getTime()));
		}
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		// Negative heights clamp to 0, so an upward drag past closed leaves the header closed.
		lp.height = Math.max(height, 0);
		mContent.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the layout parameter set above, not the measured height.
		return mContent.getLayoutParams().height;
	}
}
