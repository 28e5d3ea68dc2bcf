/*
 * Reuses the parent's row filling with a layout of its own, then writes the entry's cardiscrib
 * into tv_desc_sender.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talderio.R;
import com.talderio.entity.db.CarSourceDetialEntity;

import java.util.List;

/**
 * Rows of wanted ads: as the cars' rows, with the seeker's own description under them.
 */
public class adapter_lv_fragxunche extends adapter_lv_fragsource {

	public adapter_lv_fragxunche(Context context, List<CarSourceDetialEntity> data) {
		super(context, data);
	}

	@Override
	protected int getLayout() {
		return R.layout.item_lv_xunche;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		String describe = mData.get(position).cardiscrib;
		// The literal text "null" shows as empty; a real null becomes empty through setText.
		setText(row, R.id.tv_desc_sender, "null".equals(describe) ? "" : describe);
		return row;
	}
}
