/*
 * Fills one row per for-sale entry of the caller's list, writing model, a joined description,
 * publisher, price and date into TextViews looked up by id. Subclasses swap the layout through
 * getLayout and add text after super.getView. Since setText skips ids the layout lacks, this
 * getView serves both layouts.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;

import java.util.List;

/**
 * Rows of cars for sale: model, specs and colours, publisher, price and date. The list is the
 * caller's, changed in place.
 */
public class adapter_lv_fragsource extends BaseAdapter {
	protected Context mContext;
	protected List<CarSourceDetialEntity> mData;

	public adapter_lv_fragsource(Context context, List<CarSourceDetialEntity> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected int getLayout() {
		return R.layout.item_lv_carsource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayout(), parent, false);
		}
		CarSourceDetialEntity e = mData.get(position);
		setText(convertView, R.id.tv_title, e.car_name);
		setText(convertView, R.id.tv_desc, join(e.carfrom, e.spot_future, e.color_out, e.color_in, e.deposit));
		setText(convertView, R.id.tv_publisher, e.username);
		// The 万元 suffix is added only to a non-empty price, e.g. "12.5" shows as "12.5万元".
		setText(convertView, R.id.tv_price, TextUtils.isEmpty(e.price) ? "" : e.price + "万元");
		// dateline is in unix seconds and is multiplied by 1000 into milliseconds; Long.parseLong
		// throws NumberFormatException on a null or non-numeric dateline.
		setText(convertView, R.id.tv_time, U.timeToDate3(Long.parseLong(e.dateline) * 1000));
		return convertView;
	}

	protected static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		if (view != null) {
			// A null value clears the view instead of leaving the text of the recycled row.
			view.setText(text == null ? "" : text);
		}
	}

	/** The non-empty parts, joined by spaces. */
	private static String join(String... parts) {
		StringBuilder out = new StringBuilder();
		for (String part : parts) {
			// Null, empty and the literal text "null" are skipped; ("国产", "null", "", "白") gives
			// "国产 白".
			if (!TextUtils.isEmpty(part) && !"null".equals(part)) {
				out.append(out.length() > 0 ? " " : "").append(part);
			}
		}
		return out.toString();
	}
}
