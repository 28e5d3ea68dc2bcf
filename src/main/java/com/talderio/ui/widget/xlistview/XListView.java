/*
 * Watches raw touch Y in onTouchEvent: a downward drag at the top grows the header, an upward drag
 * at the end adds to a pull count, and the release starts a refresh or a load, which is reported
 * to the IXListViewListener. mRefreshing and mLoading block a second refresh or load until the
 * owner calls stopRefresh or stopLoadMore(true).
 */
package com.talderio.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talderio.utils.UtilPhone;

/**
 * A list that reloads when pulled down from its top and loads its next page when pulled up from
 * its end or when its footer is tapped. Its one header row is the pull header, so row n of the
 * adapter is position n + 1.
 */
public class XListView extends ListView {
	/** The finger moves this much further than the header grows. */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Height the header must exceed to arm a refresh, and the height it holds while refreshing; 60
	 * dip is 120 px at density 2.
	 */
	private static final int HEADER_HEIGHT_DIP = 60;
	private static final int PULL_LOAD_MORE_DIP = 50;

	private IXListViewListener mListener;
	private XListViewHeader mHeader;
	private XListViewFooter mFooter;
	private int mHeaderHeight;
	private int mPullLoadDelta;
	/**
	 * -1 means no previous Y; it is set on release, so a move that comes without a down starts
	 * with a delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull since the last down, in header units; only upward moves add to it, so it never
	 * shrinks within a gesture.
	 */
	private float mPullUp;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = UtilPhone.getPxFromDip(context, HEADER_HEIGHT_DIP);
		mPullLoadDelta = UtilPhone.getPxFromDip(context, PULL_LOAD_MORE_DIP);
		mHeader = new XListViewHeader(context);
		addHeaderView(mHeader, null, false);
		mFooter = new XListViewFooter(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.setShown(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Keeps a later adapter from adding the footer a second time.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setShown(enable);
		mFooter.setState(XListViewFooter.STATE_NORMAL);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setState(XListViewHeader.STATE_NORMAL);
		mHeader.setVisibleHeight(0);
	}

	/** Ends the loading state of the footer; finished is true once the reply is in. */
	public void stopLoadMore(boolean finished) {
		// With finished false nothing changes: mLoading stays true and further loads stay blocked.
		if (finished) {
			mLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float delta = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is dragged only at the top and when not refreshing, and only if it is
			// already open (so upward moves can close it) or the move is downward; returning true
			// keeps the list itself from scrolling.
			if (getFirstVisiblePosition() == 0 && !mRefreshing && (mHeader.getVisibleHeight() > 0 || delta > 0)) {
				// A 90 px finger move grows the header by 90 / 1.8 = 50 px; setVisibleHeight
				// clamps shrinking at 0.
				mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (delta / OFFSET_RATIO));
				mHeader.setState(mHeader.getVisibleHeight() > mHeaderHeight ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
				setSelection(0);
				return true;
			}
			// getCount() counts the header and footer rows, so this holds once the footer row is
			// on screen.
			if (getLastVisiblePosition() == getCount() - 1 && mPullLoadEnable && !mLoading && delta < 0) {
				mPullUp -= delta / OFFSET_RATIO;
				// At density 2 the threshold is 100 px, so 200 px of upward finger travel adds 111
				// and arms the load.
				mFooter.setState(mPullUp > mPullLoadDelta ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (mHeader.getState() == XListViewHeader.STATE_READY) {
				mRefreshing = true;
				mHeader.setState(XListViewHeader.STATE_REFRESHING);
				mHeader.setVisibleHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				mHeader.setVisibleHeight(0);
			}
			if (mFooter.getState() == XListViewFooter.STATE_READY) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// A footer tap and a pull share this guard, so neither starts a second load while one
		// runs.
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
