/*
 * Draws 27 index chars evenly down its height. On each down or move event it maps the touch's y to
 * one char and asks the list's adapter for the first row with it. A header-wrapping adapter is
 * unwrapped first; any adapter that is not a SectionIndexer, or a missing list, leaves the list
 * where it is. Every event is consumed.
 */
package com.talderio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside a list: touching a letter scrolls the list to its first row. The list's
 * adapter, a SectionIndexer, is read at each touch, as the list may get a new one.
 */
public class SideBar extends View {
	/**
	 * '#' comes first; Adapter_lv_showtotal upper-cases row letters, so '#' finds only rows whose
	 * letter is '#'.
	 */
	static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		// Height 540 and y 100 give 100 / 540 × 27 = 5, the sixth char, 'E'. The clamp keeps a
		// drag above or below the view on '#' or 'Z'.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
		// ListView wraps its adapter when it has headers or footers, and only the wrapped adapter
		// knows the sections.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setColor(Color.DKGRAY);
		// Text is 80% of the smaller of cell height and view width, so narrow bars shrink the
		// letters too.
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}
}
