/*
 * Opens a private chat screen with one friend, whose id and name arrive as the intent extras "id"
 * and "name". Before the layout is inflated, it points the launching intent's data at a rong
 * conversation URI built from this app's package and the friend's id. The back, home and add
 * buttons in the action bar all go to the one onClick. Back closes the screen, home opens the
 * friend's user info, and add sends an add-friend request and reports the server's answer in a
 * toast.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class RongChatActivity extends FragmentActivity implements
		View.OnClickListener {

	TextView tv_common_actionbar;

	ImageView iv_common_actionbar_back;

	ImageView iv_chat_add;
	ImageView iv_chat_home;

	String friendId;
	String friendName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.friendId = this.getIntent().getStringExtra("id");
		this.friendName = this.getIntent().getStringExtra("name");

		getIntent().setData(
				Uri.parse("rong://" + getApplicationInfo().packageName)
						.buildUpon().appendPath("conversation").appendPath("private")
						.appendQueryParameter("targetId", this.friendId).build());

		setContentView(R.layout.activity_rong_chat);

		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_chat_add = (ImageView) findViewById(R.id.iv_chat_add);
		iv_chat_home = (ImageView) findViewById(R.id.iv_chat_home);

		// The title shows the "name" extra exactly as it was passed in.
		tv_common_actionbar.setText(this.friendName);

		iv_common_actionbar_back.setOnClickListener(this);
		iv_chat_add.setOnClickListener(this);
		iv_chat_home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three action-bar controls and picks the action by view id.
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			this.finish();
			break;
		case R.id.iv_chat_home:
			Intent intent = new Intent();
			// Opens the user info screen for the chat partner, with U.TYPE_CARSOURCE as the type
			// and the friend's id.
			intent.putExtra("type", U.TYPE_CARSOURCE);
			intent.putExtra("id", this.friendId);
			intent.setClass(this, UserinfoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_chat_add:
			String urlAdd = NetU.getUrlAddbuddy(AppContext.config.getAuthkey(),
					this.friendId);
			// The HUD goes up before the request, and the disHud call below runs on every
			// completion, including when json is null.
			U.showHud(this, "添加好友");
			Ion.with(RongChatActivity.this).load(urlAdd).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception arg0, JsonObject json) {
							// A null reply shows no toast. An errcode above 0 is a failure and
							// shows the server's errinfo, or a fallback text when errinfo is
							// empty. An errcode of 0 or below counts as success.
							if (json != null) {
								int errinfo = json.get("errcode").getAsInt();
								if (errinfo > 0) {
									String info = json.get("errinfo").getAsString();
									if (!TextUtils.isEmpty(info))
										ToastUtil.showShort(info);
									else
										ToastUtil.showShort("添加好友失败");
								} else
									ToastUtil.showShort("添加好友成功");
							}
							U.disHud();
						}
					});
			break;
		}
	}
}
