/*
 * Lists buddies found by a search. Each row shows the name with a type label, the phone with a
 * province name, and an avatar loaded through Universal Image Loader. Rows are recycled via a
 * ViewHolder in the view's tag. The province name is looked up in CityDao from the numeric
 * province id on every bind.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.db.CityDao;
import com.talderio.entity.db.BuddyEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_lv_searchfriend extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	private ArrayList<BuddyEntity> mBuddies;
	
	public Adapter_lv_searchfriend(Context mContext,
			ArrayList<BuddyEntity> m_buddies)
	{
		super();
		this.mContext = mContext;
		this.mBuddies = m_buddies;
		mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return mBuddies == null ? 0 : mBuddies.size();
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
			convertView = mInflater.inflate(R.layout.item_lv_searchfriend, null);
			mHolder.iv_item_buddy_head = (ImageView) convertView.findViewById(R.id.iv_item_buddy_head);
			mHolder.tv_item_buddy_name = (TextView) convertView.findViewById(R.id.tv_item_buddy_name);
			mHolder.tv_item_buddy_phone = (TextView) convertView.findViewById(R.id.tv_item_buddy_phone);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		BuddyEntity bean = mBuddies.get(position);
		// usertype "1" gets the 个人 label; any other value, null included, gets 商家.
		if("1".equals(bean.usertype)){
			mHolder.tv_item_buddy_name.setText(bean.name + "  (个人) ");
		}else{
			mHolder.tv_item_buddy_name.setText(bean.name + "  (商家) ");
		}
		
		// province must be an integer string; an empty or non-numeric value throws
		// NumberFormatException before the phone text is set.
		String proname = CityDao.findNameById(Integer.parseInt(bean.province));
		mHolder.tv_item_buddy_phone.setText(bean.phone + "  (" + proname + ")  ");
		
		// headimage is used when it is non-empty; otherwise face is passed to the loader, even if
		// face is empty as well.
		if(TextUtils.isEmpty(bean.headimage)){
			ImageLoader.getInstance().displayImage(bean.face, 
					mHolder.iv_item_buddy_head,AppContext.UILOptions_avaster);
		}else{
			ImageLoader.getInstance().displayImage(bean.headimage, 
					mHolder.iv_item_buddy_head,AppContext.UILOptions_avaster);
		}
		
		return convertView;
	}
	
	/**
	 * getView assigns only the head, name and phone fields.
	 */
	private class ViewHolder
	{
		TextView tv_item_buddy_type;
		TextView tv_item_buddy_name;
		TextView tv_item_buddy_phone;
		TextView tv_item_buddy_city;
		LinearLayout layout_item_buddy_chat;
		LinearLayout layout_item_buddy_phone;
		ImageView iv_item_buddy_head;
	}

}
