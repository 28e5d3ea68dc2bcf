package com.talderio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A chat bubble's text; with hasLine it is underlined, as a shared link. It shows text and takes
 * clicks, but no focus or typing.
 */
public class LineEditText extends EditText {
	public boolean hasLine;
	private final Paint mPaint = new Paint();

	public LineEditText(Context context) {
		super(context);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		// With no key listener and no focus, no keyboard opens and no text can be typed, but
		// clicks still arrive.
		setKeyListener(null);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine) {
			mPaint.setColor(getCurrentTextColor());
			for (int i = 0; i < getLineCount(); i++) {
				// Baselines are in layout coordinates, so the top padding is added; the line sits
				// 4 pixels below the baseline.
				int y = getLayout().getLineBaseline(i) + getTotalPaddingTop() + 4;
				// Each line's own width, so the underline ends where that line's text ends.
				canvas.drawLine(getTotalPaddingLeft(), y, getTotalPaddingLeft() + getLayout().getLineWidth(i), y, mPaint);
			}
		}
	}
}
