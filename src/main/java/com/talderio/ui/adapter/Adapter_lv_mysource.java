/*
 * Builds each row of a "my car sources" list: the car name, a formatted date from the item's
 * dateline, and a fold-out box of action buttons whose open state comes from a parallel boolean
 * list. Rows are recycled through a ViewHolder kept in the view's tag. The adapter changes no data
 * itself. Every button sends a broadcast naming the action and the row position. Whatever handles
 * that broadcast must update mSources or mFolds and call notifyDataSetChanged for the row to
 * change.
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

public class Adapter_lv_mysource extends BaseAdapter
{
	private Context mContext;
	/**
	 * Rows to show; a null list gives a count of zero.
	 */
	private ArrayList<CarSourceDetialEntity> mSources;
	/**
	 * One flag per row, read by position, so it must be at least as long as mSources; true means
	 * the action box is open.
	 */
	private ArrayList<Boolean> mFolds;
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the row currently being bound, so it is only meaningful inside a single
	 * getView call.
	 */
	private ViewHolder mHolder;
	
	public Adapter_lv_mysource(Context context,
			ArrayList<CarSourceDetialEntity> m_sources, ArrayList<Boolean> folds)
	{
		mContext = context;
		mSources = m_sources;
		mFolds = folds;
		mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return mSources == null ? 0 : mSources.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the entity; code that needs the data reads
		// mSources by that index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Final copy of the position, captured by the click listeners below.
		final int index = position;
		// A fresh row looks up its child views once and stores them in the tag; a recycled row
		// takes them back from the tag.
		if(convertView == null)
		{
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
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.tv_item_mysource_times.setText("我的车源");
		mHolder.tv_item_mysource_info.setText(mSources.get(position).car_name);
		// dateline is parsed as a whole number and scaled by 1000 before formatting; a non-numeric
		// value throws NumberFormatException, and a formatted result shorter than three characters
		// makes the substring below throw.
		String mysource_date = U.timeToDate2(
				Long.parseLong((mSources.get(position).dateline)) * 1000); 
		
		//去掉最后3个
		mysource_date = mysource_date.substring(0, mysource_date.length() - 3);
		mHolder.tv_item_mysource_date.setText(mysource_date);
		
		// Both branches set the visibility and the icon, because a recycled row otherwise keeps
		// whatever its previous position left.
		if(mFolds.get(position)){
			mHolder.layout_item_mysource_box.setVisibility(View.VISIBLE);
			mHolder.iv_item_mysource_icon.setImageResource(R.drawable.icon_up);
		}else{
			mHolder.layout_item_mysource_box.setVisibility(View.GONE);
			mHolder.iv_item_mysource_icon.setImageResource(R.drawable.icon_down);
		}
		
		// Listeners are set on every bind, not only on inflation, so a recycled row broadcasts its
		// current index rather than the one it was built for. All five buttons send the same
		// action string and differ only in the "action" extra: delete, update, reload, share or
		// fold.
		mHolder.layout_item_mysource_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysource");
				intent.putExtra("action", "delete");
				intent.putExtra("index", index);
				mContext.sendBroadcast(intent);
			}
		});
		
		mHolder.layout_item_mysource_update.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysource");
				intent.putExtra("action", "update");
				intent.putExtra("index", index);
				mContext.sendBroadcast(intent);
			}
		});
		
		mHolder.layout_item_mysource_reload.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysource");
				intent.putExtra("action", "reload");
				intent.putExtra("index", index);
				mContext.sendBroadcast(intent);				
			}
		});
		
		mHolder.layout_item_mysource_share.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysource");
				intent.putExtra("action", "share");
				intent.putExtra("index", index);
				mContext.sendBroadcast(intent);				
			}
		});
		
		// Tapping the arrow does not toggle the box here; the box opens or closes only after
		// mFolds changes and the list is redrawn.
		mHolder.layout_item_mysource_icon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("com.fblife.mysource");
				intent.putExtra("action", "fold");
				intent.putExtra("index", index);
				mContext.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder
	{
		TextView tv_item_mysource_times;
		TextView tv_item_mysource_info;
		TextView tv_item_mysource_date;
		LinearLayout layout_item_mysource_delete;
		LinearLayout layout_item_mysource_update;
		LinearLayout layout_item_mysource_reload;
		LinearLayout layout_item_mysource_share;
		LinearLayout layout_item_mysource_box;
		LinearLayout layout_item_mysource_icon;
		ImageView iv_item_mysource_icon;
	}

}
