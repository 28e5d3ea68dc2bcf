/*
 * Shows chat messages as bubbles. Each bubble's side and background depend on whether the sender's
 * phone equals the signed-in user's phone, and its content is either text or an image. Share
 * messages become tappable links that open a web page. A timestamp appears only when more than ten
 * minutes have passed since the previous message. Tapping an image does not open it here; a
 * broadcast is sent, and a receiver elsewhere must show the image.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.MessageEntity;
import com.talderio.ui.widget.LineEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_lv_chat extends BaseAdapter {

	private LayoutInflater	mInflater;

	/**
	 * Holder of the row being bound, reassigned on every getView call.
	 */
	private ViewHolder mHolder;
	private Context context;
	private ArrayList<MessageEntity> msgs;

	public Adapter_lv_chat(Context context, ArrayList<MessageEntity> msgs) {
		this.context = context;
		this.msgs = msgs;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 由于getSystemService返回值不水Laoyoutinflator，所有加上强制转换。
	}

	@Override
	public int getCount() {
		return msgs == null ? 0 : msgs.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageEntity msg = msgs.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_lv_chat, null);
			mHolder.tv_item_chat_time = (TextView) convertView
					.findViewById(R.id.tv_item_chat_time);
			mHolder.et_item_chat_body = (LineEditText) convertView
					.findViewById(R.id.et_item_chat_body);
			mHolder.layout_item_chat_body = (LinearLayout) convertView
					.findViewById(R.id.layout_item_chat_body);
			mHolder.iv_item_chat_img = (ImageView) convertView
					.findViewById(R.id.iv_item_chat_img);
			mHolder.layout_item_chat_img = (LinearLayout) convertView
					.findViewById(R.id.layout_item_chat_img);
			mHolder.layout_item_chat_bg = (LinearLayout) convertView
					.findViewById(R.id.layout_item_chat_bg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Requires a non-null user phone from config. Messages from others go left with the left
		// bubble; the signed-in user's own messages are mirrored to the right.
		if (!AppContext.config.getPhone().equals(msg.getFrom_phone())) {

			mHolder.layout_item_chat_body
					.setGravity(android.view.Gravity.LEFT);
			mHolder.layout_item_chat_bg.setBackgroundResource(R.drawable.msg_box_l);
			mHolder.layout_item_chat_img.setBackgroundResource(R.drawable.msg_box_l);
			// Fresh params are set on every bind, because a recycled row may still hold the other
			// side's margins; setMargins takes pixels, here 10 on the near edge and 50 on the far
			// edge.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 50, 0);
			mHolder.layout_item_chat_bg.setLayoutParams(lp);
		} else {
			mHolder.layout_item_chat_body
					.setGravity(android.view.Gravity.RIGHT);
			mHolder.layout_item_chat_bg.setBackgroundResource(R.drawable.msg_box_r);
			mHolder.layout_item_chat_img.setBackgroundResource(R.drawable.msg_box_r);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(50, 0, 10, 0);
			mHolder.layout_item_chat_bg.setLayoutParams(lp);
		}

		// For "img" the body is an image URI loaded into the image view and the text view is
		// hidden; getMsgType must be non-null.
		if (msg.getMsgType().equals("img")) {
			mHolder.et_item_chat_body.setVisibility(View.GONE);
			mHolder.layout_item_chat_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(msg.getBody(),
					mHolder.iv_item_chat_img, AppContext.UILOptions_avaster);
		} else {
			mHolder.et_item_chat_body.setVisibility(View.VISIBLE);
			mHolder.layout_item_chat_img.setVisibility(View.GONE);
		}

		// Share rows get hasLine and a click listener; every other row clears both, so a recycled
		// share row does not keep them.
		if (msg.getMsgType().equals("share")) {
			mHolder.et_item_chat_body.hasLine = true;
			mHolder.et_item_chat_body.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is the first comma-separated field of the share link; for example
					// "42,x" gives "42".
					String id = msg.getMESSAGE_SHATE_LINK().split(",")[0];
					String url = null;
					// The share type selects the page. Any other share type has no page to open.
					if (msg.getShareType().equals("SHARE_FINDCAR")) {
						url = "http://autoapp.example/index.php?c=web&a=singleXunche&xid=" + id;
					} else if (msg.getShareType().equals("SHARE_CARSOURCE")) {
						url = "http://autoapp.example/index.php?c=web&a=singleCheyuan&cid=" + id;
					} else {
						return;
					}
					// ACTION_VIEW hands the page to whatever app handles the URL.
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(it);
				}
			});
		} else {
			mHolder.et_item_chat_body.hasLine = false;
			mHolder.et_item_chat_body.setOnClickListener(null);
		}

		// The body is set even on image rows, where the text view is hidden.
		mHolder.et_item_chat_body.setText(msg.getBody());

		// 点击图片查看图片
		mHolder.iv_item_chat_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Receivers pick this up by action string and read "type" and "name", where "name"
				// is the image URI.
				intent.setAction("com.fblife.chat");
				intent.putExtra("type", "showImg");
				intent.putExtra("name", msg.getBody());
				context.sendBroadcast(intent);
			}
		});

		// Times are millisecond strings parsed as longs. For example, a previous time of 1000000
		// and a current time of 1700000 give a gap of 700000, which is above 600000, so the time
		// is shown. Row 0 never shows a time, and a gap of exactly ten minutes hides it.
		if (position > 0
				&& (Long.parseLong(msg.getTime()) - Long.parseLong(msgs
						.get(position - 1).getTime())) > 10 * 60 * 1000) {
			mHolder.tv_item_chat_time.setVisibility(View.VISIBLE);
			mHolder.tv_item_chat_time.setText(U.timeToDetailDate(Long
					.parseLong(msg.getTime())));
		} else {
			mHolder.tv_item_chat_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views for reuse on rebind.
	 */
	private class ViewHolder {
		TextView tv_item_chat_time;
		LineEditText et_item_chat_body;
		ImageView iv_item_chat_img;
		LinearLayout layout_item_chat_body;
		LinearLayout layout_item_chat_bg;
		LinearLayout layout_item_chat_img;
	}
}
