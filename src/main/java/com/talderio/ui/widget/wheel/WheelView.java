/*
 * Keeps one current index into an IWheelAdapter and draws the two items on each side of it around
 * a highlighted middle row. onMeasure sizes the width from the adapter's longest item and the
 * height to five rows. A drag adds up pixels in mDragged: each whole row moves the index through
 * setCurrentItem, and the rest carries over to the next move. An adapter must be set before the
 * user drags, as moves on a non-cyclic wheel read its count.
 */
package com.talderio.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talderio.R;
import com.talderio.utils.UtilPhone;

/**
 * A wheel of values: five rows show, the middle one is the current item, and a vertical drag
 * turns it a row per row height. A cyclic wheel runs on from its last item to its first.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DIP = 36;

	private IWheelAdapter mAdapter;
	private boolean mCyclic;
	/**
	 * Index of the middle row; setAdapter resets it to 0.
	 */
	private int mCurrentItem;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mCenter;
	private float mLastY;
	private float mDragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemHeight = UtilPhone.getPxFromDip(context, ITEM_HEIGHT_DIP);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mItemHeight / 2f);
		setBackgroundResource(R.drawable.selector_wheel_view_bg);
		mCenter = context.getResources().getDrawable(R.drawable.selector_wheel_view_val);
	}

	public void setAdapter(IWheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Wraps both ways: with 12 items, -1 gives 11 and 13 gives 1.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			// A non-cyclic index out of range is ignored, leaving the current item as it was.
			return;
		}
		mCurrentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for the longest item plus two chars, counted in widths of "0": at least 2 chars, or
		// 4 without an adapter. Length 2 gives 4 zero-widths.
		int length = mAdapter == null ? 4 : Math.max(mAdapter.getMaximumLength(), 2);
		int width = (int) (mPaint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int middle = getHeight() / 2;
		mCenter.setBounds(0, middle - mItemHeight / 2, getWidth(), middle + mItemHeight / 2);
		mCenter.draw(canvas);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// Rows -2 to 2: two above the current item, itself and two below.
		for (int row = -VISIBLE_ITEMS / 2; row <= VISIBLE_ITEMS / 2; row++) {
			int index = mCurrentItem + row;
			if (mCyclic && count > 0) {
				// On a non-cyclic wheel an index below 0 or past the end goes to getItem
				// unchanged; a null item is drawn as an empty row.
				index = ((index % count) + count) % count;
			}
			String text = mAdapter.getItem(index);
			if (text != null) {
				mPaint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
				// Moving the baseline down a third of the text size roughly centres the digits on
				// the row.
				canvas.drawText(text, getWidth() / 2f, middle + row * mItemHeight + mPaint.getTextSize() / 3, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragged = 0;
			// Keeps a parent scroll view from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// An upward finger move makes mDragged positive, which moves to later items.
			mDragged += mLastY - event.getY();
			mLastY = event.getY();
			// The cast truncates toward zero, so partial rows carry over either way. With 108px
			// rows, a 250px drag moves 2 rows and keeps 34px.
			int rows = (int) (mDragged / mItemHeight);
			if (rows != 0) {
				mDragged -= rows * mItemHeight;
				int target = mCurrentItem + rows;
				if (!mCyclic) {
					// Clamped so a drag past either end stops on the first or last item;
					// setCurrentItem would otherwise ignore the move.
					target = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, target));
				}
				setCurrentItem(target);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
