/*
 * Maps wheel index i to min + i. With min 1, max 12 and format "%02d" there are 12 items: index 0
 * gives "01" and index 11 gives "12". An out-of-range index gives null, which WheelView leaves
 * blank.
 */
package com.talderio.ui.widget.wheel;

/**
 * The whole numbers from min to max, each written with format when one is given.
 */
public class NumericWheelAdapter implements IWheelAdapter {
	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = mMin + index;
		return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last items are measured, assuming the widest text is at one end.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
