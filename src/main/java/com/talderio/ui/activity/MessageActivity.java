/*
 * Lists the current user's chat partners with the newest message from each, built from the local
 * message table. initVars reads every distinct partner id under the user's uid, loads the message
 * whose time equals that partner's newest, gathers the ids with unread messages and binds
 * MessageAdapter. Partner profiles come from U.u_userMaps or are fetched, and the adapter is built
 * again once every row has one. The list reloads on every onResume and on a "new_msg" broadcast,
 * and a tap opens ChatActivity for that partner.
 */
package com.talderio.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.MessageEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.talderio.ui.adapter.MessageAdapter;
import com.talderio.utils.NetU;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.GenericRawResults;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;

	private ListView lv_message;

	/**
	 * Partner ids from the distinct query, in the order it returns them.
	 */
	private ArrayList<String> mFromIds;

	/**
	 * One newest message per partner; a partner whose lookup fails or finds nothing gets no row.
	 * Row positions in the list index this list.
	 */
	private ArrayList<MessageEntity> mEntities;

	/**
	 * Replaced only when a load finds messages; otherwise it keeps the previous load's profiles,
	 * or null before any.
	 */
	private ArrayList<UserInfoEntity> mUsers;

	/**
	 * Ids of partners with any row whose isRead is 'false'; these rows are shown as unread.
	 */
	private ArrayList<String> mNoReadIds;

	private MessageAdapter mAdapter;

	/**
	 * A "new_msg" broadcast rebuilds the whole list by calling initVars again.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.message")) {
				String type = intent.getStringExtra("type");
				if (type.equals("new_msg")) {
					initVars();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		findViews();
		initVars();
		setListeners();
	}

	@Override
	protected void onStart() {
		// Registered in onStart and released in onStop, so broadcasts sent while the screen is
		// stopped are missed; the reload in onResume covers them.
		U.registerReceiver(this, receiver, "com.fblife.message");
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the first display loads the list twice.
		initVars();
		super.onResume();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_message_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		lv_message = (ListView) findViewById(R.id.lv_message);
		super.findViews();
	}

	@Override
	public void initVars() {
		mFromIds = new ArrayList<String>();
		mEntities = new ArrayList<MessageEntity>();
		try {
			GenericRawResults<String[]> mResults = U.daoMessage
					.queryRaw("select distinct userId from message where sysId=?"
							+ " order by time desc",
							AppContext.config.getUid());
			ArrayList<String[]> list = (ArrayList<String[]>) mResults
					.getResults();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					mFromIds.add(list.get(i)[0]);
				}
			}
			if (mFromIds != null) {
				for (int i = 0; i < mFromIds.size(); i++) {
					String time = null;
					// Example: partner A has rows at times t1 and t2 with t2 newer, so max(time)
					// is t2. A match on time t2, userId A and sysId uid then gives that row, and
					// the first match is kept.
					try {
						// Finds the newest time for this partner, then loads this conversation's
						// message with that exact time.
						ArrayList<String[]> listTime = (ArrayList<String[]>) U.daoMessage
								.queryRaw(
										"select max(time) from message where userId=?"
												+ " and sysId=?",
										mFromIds.get(i),
										AppContext.config.getUid()).getResults();
						if (null != listTime && listTime.size() > 0) {
							time = listTime.get(0)[0];
						}
						if (!TextUtils.isEmpty(time)) {
							MessageEntity entity = new MessageEntity();
							entity.setTime(time);
							entity.setUserId(mFromIds.get(i));
							entity.setSysId(AppContext.config.getUid());
							ArrayList<MessageEntity> entities = (ArrayList<MessageEntity>) U.daoMessage
									.queryForMatchingArgs(entity);
							if (entities != null && entities.size() > 0) {
								mEntities.add(entities.get(0));
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
				GenericRawResults<String[]> resultIds = U.daoMessage
						.queryRaw("select distinct userId from message where isRead = 'false'");
				ArrayList<String[]> ids = (ArrayList<String[]>) resultIds
						.getResults();
				mNoReadIds = new ArrayList<String>();
				if (ids != null && ids.size() > 0) {
					for (int i = 0; i < ids.size(); i++) {
						mNoReadIds.add(ids.get(i)[0]);
					}
				}

				// mUsers still holds the previous load's profiles here, or null on the first load;
				// the profile step below may replace this adapter.
				mAdapter = new MessageAdapter(this, mEntities, mUsers,
						mNoReadIds);
				lv_message.setAdapter(mAdapter);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// With no messages the profile step is skipped, and the adapter set above stays.
		if (mEntities.size() > 0) {
			// Profiles are taken from the shared cache where possible. Missing ones are fetched
			// asynchronously, each into the lists of this load, which a later load replaces.
			mUsers = new ArrayList<UserInfoEntity>();
			// Fixed copies of this load's lists, so a reply arriving after a newer load adds to
			// the lists it was made for, not the newer ones.
			final ArrayList<UserInfoEntity> users = mUsers;
			final ArrayList<MessageEntity> entities = mEntities;
			for (MessageEntity entity : mEntities) {
				if (U.u_userMaps.get(entity.getUserId()) != null) {
					mUsers.add(U.u_userMaps.get(entity.getUserId()));
				} else {
					// 获取用户信息
					String url = NetU.getUrlGetUser(entity.getUserId());
					Ion.with(MessageActivity.this).load(url).asJsonObject()
							.setCallback(new FutureCallback<JsonObject>() {

								@Override
								public void onCompleted(Exception e,
										JsonObject result) {
									if (result != null) {
										int errcode = result.get("errcode")
												.getAsInt();
										if (errcode <= 0) {
											UserInfoEntity userEntity = new Gson()
													.fromJson(
															result.get("datainfo"),
															UserInfoEntity.class);
											if (userEntity != null) {
												// Each fetched profile is also cached under its uid
												// in U.u_userMaps, so the next load takes it without
												// a request.
												users.add(userEntity);
												// 放入集合
												U.u_userMaps.put(
														userEntity.uid,
														userEntity);
											}
											// Example: three rows with one profile in the cache
											// send two requests; the adapter is rebuilt when the
											// second reply makes 3 == 3. A failed or errcode > 0
											// reply never counts, so the adapter stays without
											// profiles.
											if (entities.size() == users
													.size()) {
												mAdapter = new MessageAdapter(
														MessageActivity.this,
														entities, users,
														mNoReadIds);
												lv_message.setAdapter(mAdapter);
											}
										}
									}
								}
							});
				}

				// Checked after every row, so when every profile is cached it matches after the
				// last row and the adapter is rebuilt here.
				if (mEntities.size() == mUsers.size()) {
					mAdapter = new MessageAdapter(this, mEntities, mUsers,
							mNoReadIds);
					lv_message.setAdapter(mAdapter);
				}

			}
		}
		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		lv_message.setOnItemClickListener(this);
		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * listview条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the unread mark only in memory; the database isRead value is not changed here, so
		// the next reload marks the partner unread again.
		mNoReadIds.remove(mEntities.get(position).getUserId());
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("name", mEntities.get(position).getUserName());
		// When this user sent the newest message, the partner's phone is to_phone; otherwise it is
		// from_phone. ChatActivity receives it as "bean".
		if (mEntities.get(position).getFrom_phone()
				.equals(AppContext.config.getPhone())) {
			intent.putExtra("bean", mEntities.get(position).getTo_phone());
		} else {
			intent.putExtra("bean", mEntities.get(position).getFrom_phone());
		}
		intent.putExtra("id", mEntities.get(position).getUserId());
		startActivity(intent);
	}
}
