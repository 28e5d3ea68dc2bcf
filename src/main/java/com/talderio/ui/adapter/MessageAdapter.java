/*
 * Shows conversations, one row per message entity, with sender name, last body, time and a
 * new-message marker. An avatar is added when a user-info list of matching size is supplied. Rows
 * are recycled through a ViewHolder in the view's tag. The adapter is also its own
 * Handler.Callback: a message with what 0 sent to mHandler refreshes the list on the thread whose
 * Looper the handler uses.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.MessageEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter implements Handler.Callback
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	private ArrayList<MessageEntity> mMessages;
	/**
	 * Parallel to mMessages by position; avatars are set only when both lists have the same size.
	 */
	private ArrayList<UserInfoEntity> mUsers;
	/**
	 * Sender ids with unread messages; a row shows the marker when its message's user id is in
	 * this list, so the list must not be null.
	 */
	ArrayList<String> mNoReadIds;
	private Handler mHandler;
	private ArrayList<String> mFriendIds;
	private ArrayList<String> mCargoUserIds;
	private ArrayList<String> mNewMsgIndex;
	private HashMap<String, Bitmap> map;
	
	public MessageAdapter(Context context,ArrayList<MessageEntity> messages,
			ArrayList<UserInfoEntity> usersinfo, ArrayList<String> noReadIds)
	{
		mContext = context;
		mMessages = messages;
		mUsers = usersinfo;
		mNoReadIds = noReadIds;
		map=new HashMap<String, Bitmap>();
		mInflater = (LayoutInflater)mContext.
				getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// Handler(Callback) binds to the constructing thread's Looper, so the adapter must be
		// built on a thread that has one.
		mHandler = new Handler(this);
	}
	
	@Override
	public int getCount(){		
		// Works as a null check: an empty list also gives zero.
		return mMessages!=null && mMessages.size()>0 ? mMessages.size() : 0;
	}

	@Override
	public Object getItem(int position){
		
		return position;
	}

	@Override
	public long getItemId(int position){	
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		if(convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_message, null);
			mHolder.iv_message_head = (ImageView) convertView.findViewById(R.id.iv_item_message_head);
			mHolder.tv_message_name = (TextView) convertView.findViewById(R.id.tv_item_message_name);
			mHolder.tv_message_lastmessage = (TextView) convertView.findViewById(R.id.tv_item_message_lastmessage);
			mHolder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_item_message_time);
			mHolder.iv_message_new = (ImageView) convertView.findViewById(R.id.iv_message_new);
			
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		//设置头像
		if(mUsers != null && mUsers.size()==mMessages.size()){
			
			// Entry i of mUsers is assumed to belong to message i; when the sizes differ, no
			// avatar request is made for this bind.
			ImageLoader.getInstance().displayImage(
					mUsers.get(position).headimage, 
					mHolder.iv_message_head, 
					AppContext.UILOptions_avaster);
		}
		
		mHolder.tv_message_name.setText(mMessages.get(position).getUserName());
		mHolder.tv_message_lastmessage.setText(mMessages.get(position).getBody());
		// The time string is parsed and passed to U.timeToDate unscaled, whereas the notice list
		// multiplies its dateline by 1000 first.
		mHolder.tv_message_time.setText(U.timeToDate(
				Long.parseLong(mMessages.get(position).getTime())));
		
		//设置新消息摘要提示图标
		 if(mNoReadIds.contains(mMessages.get(position).getUserId())){
			 
			 // Both branches set the visibility because a recycled row would otherwise keep the
			 // previous marker.
			 mHolder.iv_message_new.setVisibility(View.VISIBLE);
    	   		    		
		 }else{
			 
			 mHolder.iv_message_new.setVisibility(View.GONE); 	   	    		  
		 }
		
		return convertView;
	}
	
	private class ViewHolder
	{
		ImageView iv_message_head;
		TextView tv_message_name;
		TextView tv_message_lastmessage;
		TextView tv_message_time;
		ImageView iv_message_new;
	}



	/**
	 * what 0 triggers notifyDataSetChanged and other codes are ignored. Returning false lets the
	 * Handler run its own handleMessage too, which does nothing for a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg){
		switch (msg.what)
		{
		case 0:
			this.notifyDataSetChanged();
			break;

		default:
			break;
		}
		return false;
	}

}
