/*
 * Lists the user's 求购 entries, each showing a name and a posting date, with a box of actions that
 * folds open and closed. The fold state comes from mFolds, a list whose indices match mSearches.
 * Every button in a row sends a broadcast that carries an "action" extra (delete, update, reload,
 * share or fold) and the row's "index". This adapter never changes the data or mFolds itself; the
 * receiver must update them and then refresh the list.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;

import java.util.ArrayList;

public class Adapter_lv_mysearch extends BaseAdapter {

	private LayoutInflater			mInflater;
	private ViewHolder				mHolder;
	private Context					mContext;
	private ArrayList<CarSourceDetialEntity>	mSearches;
	/**
	 * Fold flag per row, at the same index as mSearches. It must be at least as long as mSearches
	 * and hold no nulls, because get(position) is unboxed.
	 */
	private ArrayList<Boolean>		mFolds;
	/**
	 * 缓存
	 */
	private ArrayList<ViewHolder>	mHolders;

	/**
	 * Both lists are kept by reference, so the receiver's changes to them show after the next
	 * refresh.
	 */
	public Adapter_lv_mysearch(Context mContext, ArrayList<CarSourceDetialEntity> mSearches, ArrayList<Boolean> mFolds) {
		this.mContext = mContext;
		this.mSearches = mSearches;
		this.mFolds = mFolds;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 由于getSystemService返回值不水Laoyoutinflator，所有加上强制转换。
		// 初始化缓存数组
		mHolders = new ArrayList<ViewHolder>();
	}

	@Override
	public int getCount() {
		return mSearches == null ? 0 : mSearches.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_my_source, null);
			mHolder.tv_item_mysource_times = (TextView) convertView.findViewById(R.id.tv_item_mysource_times);
			mHolder.tv_item_mysource_info = (TextView) convertView.findViewById(R.id.tv_item_mysource_info);
			mHolder.tv_item_mysource_date = (TextView) convertView.findViewById(R.id.tv_item_mysource_date);
			mHolder.layout_item_mysource_delete = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_delete);
			mHolder.layout_item_mysource_update = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_update);
			mHolder.layout_item_mysource_reload = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_reload);
			mHolder.layout_item_mysource_share = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_share);
			mHolder.layout_item_mysource_box = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_box);
			mHolder.layout_item_mysource_icon = (LinearLayout) convertView.findViewById(R.id.layout_item_mysource_icon);
			mHolder.iv_item_mysource_icon = (ImageView) convertView.findViewById(R.id.iv_item_mysource_icon);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Every row carries the same fixed heading.
		mHolder.tv_item_mysource_times.setText("我的求购");
		mHolder.tv_item_mysource_info.setText(mSearches.get(position).car_name);
		// dateline holds seconds, so it is scaled to milliseconds; the last three characters of
		// the formatted string are then dropped.
		String date = U.timeToDate2(Long.parseLong(mSearches.get(position).dateline) * 1000);
		date = date.substring(0, date.length() - 3);
		mHolder.tv_item_mysource_date.setText(date);

		// true means expanded: the action box is shown with the up arrow. false hides the box and
		// shows the down arrow.
		if (mFolds.get(position)) {
			mHolder.layout_item_mysource_box.setVisibility(View.VISIBLE);
			mHolder.iv_item_mysource_icon.setImageResource(R.drawable.icon_up);
		} else {
			mHolder.layout_item_mysource_box.setVisibility(View.GONE);
			mHolder.iv_item_mysource_icon.setImageResource(R.drawable.icon_down);
		}

		// The index is the position at bind time; the receiver must read it against the lists as
		// they were bound.
		mHolder.layout_item_mysource_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysearch");
				intent.putExtra("action", "delete");
				intent.putExtra("index", position);
				mContext.sendBroadcast(intent);
			}
		});

		mHolder.layout_item_mysource_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysearch");
				intent.putExtra("action", "update");
				intent.putExtra("index", position);
				mContext.sendBroadcast(intent);
			}
		});

		mHolder.layout_item_mysource_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysearch");
				intent.putExtra("action", "reload");
				intent.putExtra("index", position);
				mContext.sendBroadcast(intent);
			}
		});
		mHolder.layout_item_mysource_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysearch");
				intent.putExtra("action", "share");
				intent.putExtra("index", position);
				mContext.sendBroadcast(intent);
			}
		});

		// The fold toggle is also only a broadcast; the receiver must flip the flag in mFolds and
		// refresh the list before the box opens or closes.
		mHolder.layout_item_mysource_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysearch");
				intent.putExtra("action", "fold");
				intent.putExtra("index", position);
				mContext.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views for reuse on rebind.
	 */
	private class ViewHolder {
		TextView		tv_item_mysource_times;
		TextView		tv_item_mysource_info;
		TextView		tv_item_mysource_date;
		LinearLayout	layout_item_mysource_delete;
		LinearLayout	layout_item_mysource_update;
		LinearLayout	layout_item_mysource_reload;
		LinearLayout	layout_item_mysource_share;
		LinearLayout	layout_item_mysource_box;
		LinearLayout	layout_item_mysource_icon;
		ImageView		iv_item_mysource_icon;
	}
}
