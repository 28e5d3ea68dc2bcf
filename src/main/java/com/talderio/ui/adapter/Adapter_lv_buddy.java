/*
 * Fills each row of a contact list with a buddy's avatar, name, phone, region and user kind, and
 * wires two actions onto the row. getView reuses row views through a ViewHolder kept in each
 * view's tag, then binds the BuddyEntity at that position. The phone button asks for confirmation
 * in a dialog before starting a call. The chat button opens the chat screen, unless the buddy's
 * phone equals the signed-in user's phone.
 */
package com.talderio.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.talderio.ui.activity.RongChatActivity;
import com.talderio.utils.LogUtil;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_lv_buddy extends BaseAdapter {

	private LayoutInflater	mInflater;
	/**
	 * Holder of the row being bound, reassigned on every getView call, so it is valid only during
	 * that call.
	 */
	private ViewHolder		mHolder;
	private Context			mContext;
	private ArrayList<BuddyEntity> mBuddies;

	public Adapter_lv_buddy(Context mContext, ArrayList<BuddyEntity> mBuddies) {
		this.mContext = mContext;
		this.mBuddies = mBuddies;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 由于getSystemService返回值不水Laoyoutinflator，所有加上强制转换。
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return mBuddies == null ? 0 : mBuddies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the entity, so callers that need the buddy
		// must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in its tag; only a new row inflates the layout
		// and looks up its views once.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_buddy, null);
			mHolder.iv_item_buddy_head = (ImageView) convertView.findViewById(R.id.iv_item_buddy_head);
			mHolder.tv_item_buddy_name = (TextView) convertView.findViewById(R.id.tv_item_buddy_name);
			mHolder.tv_item_buddy_phone = (TextView) convertView.findViewById(R.id.tv_item_buddy_phone);
			mHolder.tv_item_buddy_city = (TextView) convertView.findViewById(R.id.tv_item_buddy_city);
			mHolder.tv_item_buddy_type = (TextView) convertView.findViewById(R.id.tv_item_buddy_type);
			mHolder.layout_item_buddy_phone = (LinearLayout) convertView.findViewById(R.id.layout_item_buddy_phone);
			mHolder.layout_item_buddy_chat = (LinearLayout) convertView.findViewById(R.id.layout_item_buddy_chat);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the listeners below can capture it; the listeners are replaced on every bind,
		// so a recycled row always acts on the buddy it now shows.
		final BuddyEntity bean = mBuddies.get(position);
		LogUtil.e("+++++","++++++"+bean.headimage);
		ImageLoader.getInstance().displayImage(bean.headimage, mHolder.iv_item_buddy_head, AppContext.UILOptions_avaster);
		mHolder.tv_item_buddy_name.setText(bean.buddyname);
		mHolder.tv_item_buddy_phone.setText(bean.phone);
		// Province name and city name are joined with no separator; an empty id skips its part,
		// and a non-numeric id makes parseInt throw.
		String disc = "";
		if(!TextUtils.isEmpty(bean.province)){
			disc += CityDao.findNameById(Integer.parseInt(bean.province));
		}
		if(!TextUtils.isEmpty(bean.city)){
			disc += CityDao.findNameById(Integer.parseInt(bean.city));
		}
		mHolder.tv_item_buddy_city.setText(disc);
		// "1".equals also accepts a null usertype; "1" shows 个人, and any other value, null
		// included, shows 商家.
		if("1".equals(bean.usertype)){
			mHolder.tv_item_buddy_type.setText("个人");
		}else{
			mHolder.tv_item_buddy_type.setText("商家");
		}
		
		mHolder.layout_item_buddy_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showMsgDialog(mContext, "确定拨打该号码？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog passes itself in the clicked view's tag; only when that tag
						// is a Dialog is it dismissed and the call started, otherwise the click
						// does nothing.
						if(v.getTag() != null && v.getTag() instanceof Dialog){
							Dialog temp = (Dialog)v.getTag();
							temp.dismiss();
							// ACTION_CALL dials at once without a dialer screen, which Android
							// allows only with the CALL_PHONE permission.
							Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+ bean.phone));
							mContext.startActivity(intent);
						}
					}
				});
			}
		});
		mHolder.layout_item_buddy_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bean.phone must be non-null here; the comparison stops a user from opening a
				// chat with themselves.
				if(bean.phone.equals(AppContext.config.getPhone())){
					ToastUtil.showShort("不能与自己聊天");
				}else {
					Intent intent =new Intent();
					intent.setClass(mContext, RongChatActivity.class);
					intent.putExtra("name", bean.buddyname);
					intent.putExtra("id", bean.buddyid);
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so a rebind skips findViewById.
	 */
	private class ViewHolder {
		ImageView		iv_item_buddy_head;
		TextView		tv_item_buddy_name;
		TextView		tv_item_buddy_phone;
		TextView		tv_item_buddy_city;
		TextView		tv_item_buddy_type;
		LinearLayout	layout_item_buddy_phone;
		LinearLayout	layout_item_buddy_chat;
		
	}
}
