/*
 * Shows notices as rows of title and date, reusing rows through a ViewHolder stored in the view's
 * tag. The date is the notice's dateline scaled by 1000, formatted by U.timeToDate and cut to its
 * first ten characters.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.NoticeEntity;

import java.util.ArrayList;

public class Adapter_lv_notice extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	private ArrayList<NoticeEntity> mNotices;
	
	public Adapter_lv_notice(Context context,ArrayList<NoticeEntity> m_notices)
	{
		mContext = context;
		mNotices = m_notices;
		mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// The row count comes from the shared U.u_notices list while getView indexes mNotices, so
		// mNotices must hold at least as many entries.
		return U.u_notices == null ? 0 : U.u_notices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_notice, null);
			mHolder.tv_item_notice_title = (TextView) convertView.findViewById(R.id.tv_item_notice_title);
			mHolder.tv_item_notice_date = (TextView) convertView.findViewById(R.id.tv_item_notice_date);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tv_item_notice_title.setText(mNotices.get(position).getTitle());
		
		String date = U.timeToDate(
				Long.parseLong(mNotices.get(position).getDateline()) * 1000);
		// Keeps the first ten characters; a formatted string shorter than ten throws
		// StringIndexOutOfBoundsException.
		date = date.substring(0, 10);
		mHolder.tv_item_notice_date.setText(date);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView tv_item_notice_title;
		TextView tv_item_notice_date;
	}

}
