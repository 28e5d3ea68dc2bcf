/*
 * Lists saved items with a type label, a name and a date, plus an optional checkbox on each row
 * for marking entries to delete. mDel switches the checkbox column on or off. Each mark is kept in
 * its entity's toDel flag rather than in the view, so marks survive row recycling, and callers
 * read them back through getmCollects. The setters only swap fields, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.CollectEntity;

import java.util.ArrayList;

public class Adapter_lv_mycollect extends BaseAdapter {

	private LayoutInflater	mInflater;
	private ViewHolder		mHolder;
	private Context			mContext;
	private ArrayList<CollectEntity> mCollects;
	/**
	 * Whether rows show their delete checkbox.
	 */
	private boolean mDel;

	public Adapter_lv_mycollect(Context mContext,
			ArrayList<CollectEntity> mCollects, boolean mDel) {
		this.mContext = mContext;
		this.mCollects = mCollects;
		this.mDel = mDel;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 由于getSystemService返回值不水Laoyoutinflator，所有加上强制转换。
	}

	@Override
	public int getCount() {
		return mCollects == null ? 0 : mCollects.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_my_collect, null);
			mHolder.cb_item_mycollect = (CheckBox)convertView.findViewById(R.id.cb_item_mycollect);
			mHolder.tv_item_mycollect_type = (TextView)convertView.findViewById(R.id.tv_item_mycollect_type);
			mHolder.tv_item_mycollect_name = (TextView)convertView.findViewById(R.id.tv_item_mycollect_name);
			mHolder.tv_item_mycollect_datatime = (TextView)convertView.findViewById(R.id.tv_item_mycollect_datatime);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if(mDel){
			mHolder.cb_item_mycollect.setVisibility(View.VISIBLE);
		}else{
			mHolder.cb_item_mycollect.setVisibility(View.GONE);
		}
		// A type name of 寻车 is shown as 求购; any other name is shown unchanged. The name must be
		// non-null.
		mHolder.tv_item_mycollect_type.setText(mCollects.get(position).getStype_name().equals("寻车")?"求购":mCollects.get(position).getStype_name());
		mHolder.tv_item_mycollect_name.setText(mCollects.get(position).getCar_name());
		// dateline holds seconds and is multiplied by 1000 to get milliseconds; the formatted
		// string then loses its last three characters, so it must be at least three long.
		String date = U.timeToDate2(Long.parseLong(mCollects.get(position).getDateline())*1000);
		date = date.substring(0, date.length()-3);
		mHolder.tv_item_mycollect_datatime.setText(date);

		// A recycled checkbox shows this row's mark; the previous row's listener is dropped first,
		// so setting the state does not change that row's mark.
		mHolder.cb_item_mycollect.setOnCheckedChangeListener(null);
		mHolder.cb_item_mycollect.setChecked(mCollects.get(position).isToDel());
		// Captures the final position, so each toggle writes the mark of the row bound last to
		// this view.
		mHolder.cb_item_mycollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mCollects.get(position).setToDel(true);
				}else{
					mCollects.get(position).setToDel(false);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		CheckBox cb_item_mycollect;
		TextView tv_item_mycollect_type;
		TextView tv_item_mycollect_name;
		TextView tv_item_mycollect_datatime;
	}

	public ArrayList<CollectEntity> getmCollects() {
		return mCollects;
	}

	/**
	 * Swaps the backing list without refreshing the view.
	 */
	public void setmCollects(ArrayList<CollectEntity> mCollects) {
		this.mCollects = mCollects;
	}

	public boolean ismDel() {
		return mDel;
	}

	/**
	 * Takes effect on the next getView, so notifyDataSetChanged must follow.
	 */
	public void setmDel(boolean mDel) {
		this.mDel = mDel;
	}
}
