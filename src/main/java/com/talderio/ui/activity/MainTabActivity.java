/*
 * Runs the app's four-tab main screen and signs the stored user in when it opens. initVars sends a
 * POST login with the saved username and password, finds the tab fragments kept under their tags
 * or adds new ones to one container, and shows only the car-source tab. The radio group then swaps
 * the visible fragment and broadcasts a "checked" action for the chosen tab. After a good login,
 * two parallel requests load the profile and the notice list into shared state, and chat start-up
 * on a worker thread reports back through mHandler. A receiver on "com.fblife.main" shows or hides
 * the unread badge.
 */
package com.talderio.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.NoticeEntity;
import com.talderio.ui.fragment.FragmentCarSource;
import com.talderio.ui.fragment.FragmentPerson;
import com.talderio.ui.fragment.FragmentPublish;
import com.talderio.ui.fragment.FragmentSearch;
import com.talderio.utils.NetU;
import com.talderio.utils.RongCloudUtil;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.XmppHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.umeng.update.UmengUpdateAgent;

import java.sql.SQLException;
import java.util.ArrayList;

public class MainTabActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, Handler.Callback {

	private RadioGroup rg_tab;
	private Fragment currentFragment;
	private Fragment fragmentSource;
	private Fragment fragmentPublish;
	private Fragment fragmentSearch;
	private Fragment fragmentPerson;
	private FragmentManager fManager;
	private Handler mHandler;
	/**
	 * Lowered once per reply that arrives; a non-null reply with errcode > 0 retries while the
	 * lowered value is still >= 0. Traced from 3, replies one to three leave 2, 1 and 0 and each
	 * retries, and the fourth leaves -1 and opens the dialog, so a failing login makes up to four
	 * requests.
	 */
	private int loginTimes = 3;
	/** Set once this activity is destroyed; a login reply that comes later shows no dialog. */
	private boolean destroyed;
	/**
	 * Unread badge shown over the tab bar, filled in by findViews and driven only by mainReceiver.
	 */
	public TextView iv_mian_new_msg;
	// 监听广播消息
	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.main")) {
				String action_type = intent.getStringExtra("action_type");
				if (action_type.equals("red_show")) {
					String record = intent.getStringExtra("action_record");
					iv_mian_new_msg.setText(record);
					iv_mian_new_msg.setTextColor(Color.WHITE);
					iv_mian_new_msg.setVisibility(View.VISIBLE);
				} else if (action_type.equals("red_dis")) {
					iv_mian_new_msg.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViews, and findViews must run before setListeners,
		// which uses rg_tab.
		setContentView(R.layout.activity_main);
		// 检测更新
		UmengUpdateAgent.update(this);

		findViews();
		initVars();
		setListeners();

		// 注册广播
		U.registerReceiver(this, mainReceiver, "com.fblife.main");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The quit item is recognised by its title text, not its id, and System.exit ends the
		// whole process rather than just this activity.
		if (item.getTitle().equals("退出")) {
			System.exit(0);
		}
		
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		// 解除广播
		unregisterReceiver(mainReceiver);
		// Set before super.onDestroy so a late login reply skips building an AlertDialog on a
		// window that is gone.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void findViews() {
		rg_tab = (RadioGroup) findViewById(R.id.radioGroup_tabs);
		iv_mian_new_msg = (TextView) findViewById(R.id.iv_mian_new_msg);
	}

	@Override
	public void initVars() {
		// Stores this instance in a static field of ChangePasswordActivity, so that class can
		// reach the main screen.
		ChangePasswordActivity.main = this;
		// Built on the main thread with this activity as callback, so messages sent from the chat
		// start-up thread reach handleMessage on the main thread.
		mHandler = new Handler(this);
		fManager = getSupportFragmentManager();
		String url = NetU.getUrlDologin(AppContext.config.getUsername());
		// Returns at once; the login reply arrives later in a callback, so the tabs below are set
		// up without waiting for it.
		login(url);
		FragmentTransaction transaction = fManager.beginTransaction();
		// A recreated activity gets its four fragments back with its saved state, under their tags.
		fragmentSource = fManager.findFragmentByTag("source");
		fragmentPublish = fManager.findFragmentByTag("publish");
		fragmentSearch = fManager.findFragmentByTag("search");
		fragmentPerson = fManager.findFragmentByTag("person");
		// All four fragments are added together in one transaction, so finding "source" means the
		// other three were restored with it.
		if (fragmentSource == null) {
			fragmentSource = new FragmentCarSource();
			fragmentPublish = new FragmentPublish();
			fragmentSearch = new FragmentSearch();
			fragmentPerson = new FragmentPerson();
			transaction.add(R.id.tab_content, fragmentSource, "source");
			transaction.add(R.id.tab_content, fragmentPublish, "publish");
			transaction.add(R.id.tab_content, fragmentSearch, "search");
			transaction.add(R.id.tab_content, fragmentPerson, "person");
		}
		// Hiding all four and then showing the source tab resets a recreated screen to its first
		// tab, which matches currentFragment.
		transaction.hide(fragmentPerson).hide(fragmentSearch)
				.hide(fragmentPublish).hide(fragmentSource);
		transaction.show(fragmentSource);
		transaction.commit();
		currentFragment = fragmentSource;
	}

	@Override
	public void setListeners() {
		rg_tab.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction transaction = fManager.beginTransaction();
		Intent intent = new Intent();
		switch (checkedId) {
		case R.id.rb_tab_source:
			transaction.hide(currentFragment).show(fragmentSource);
			currentFragment = fragmentSource;
			// 发送广播
			intent.setAction("com.fblife.source");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		case R.id.rb_tab_publish:
			transaction.hide(currentFragment).show(fragmentPublish);
			currentFragment = fragmentPublish;
			// 发送广播
			intent.setAction("com.fblife.publish");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		case R.id.rb_tab_search:
			transaction.hide(currentFragment).show(fragmentSearch);
			currentFragment = fragmentSearch;
			// 发送广播
			intent.setAction("com.fblife.search");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		case R.id.rb_tab_person:
			transaction.hide(currentFragment).show(fragmentPerson);
			currentFragment = fragmentPerson;
			// 发送广播
			intent.setAction("com.fblife.person");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of BACK is consumed; it moves the task to the background, so the
		// back key never finishes this activity. Every other event, including the BACK release,
		// goes to the normal dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)// 按下BACK键
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			moveTaskToBack(false);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A HOME key that gets here also moves the task back, and the event is still passed on to
		// super.
		if (KeyEvent.KEYCODE_HOME == keyCode) {// home键
			moveTaskToBack(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 means the chat login worked and 1 that it failed; returning false lets the
		// Handler's own handleMessage run afterwards.
		switch (msg.what) {
		case 0:
			ToastUtil.showShort("登录聊天成功");
			break;
		case 1:
			ToastUtil.showShort("登录聊天失败");
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A null reply only shows a network toast and does not retry or count down loginTimes. A reply
	 * with errcode > 0 retries with the same url, and one with errcode <= 0 starts the profile and
	 * notice requests.
	 */
	private void login(final String url) {
		Ion.with(AppContext.getInstance()).load("POST", url)
				.setBodyParameter("upass", AppContext.config.getPassword()).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(final Exception arg0,
							JsonObject arg1) {
						if (arg1 != null) {
							loginTimes--;
							int errcode = arg1.get("errcode").getAsInt();
							if (errcode > 0) {
								if (loginTimes >= 0) {
									login(url);
								} else if (!destroyed) {
									// "登录" opens LoginActivity and leaves this screen open below
									// it; "退出" finishes this screen.
									new AlertDialog.Builder(MainTabActivity.this)
											.setTitle("自动登录失败")
											.setMessage(
													"如果已修改密码请重新登录，或请检查您的网络设置。")
											.setPositiveButton(
													"登录",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															Intent intent = new Intent(
																	AppContext
																			.getInstance(),
																	LoginActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton(
													"退出",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															finish();
														}
													}).create().show();
								}
							} else {
								// 获取用户信息
								String urlinfo = NetU
										.getUrlGetUser(AppContext.config
												.getUid());
								// Copies each datainfo field into AppContext.config, saves the
								// config row, then starts RongCloud and the XMPP chat. This runs
								// only when this reply also has errcode <= 0.
								Ion.with(AppContext.getInstance())
										.load(urlinfo).asJsonObject()
										.setCallback(new FutureCallback<JsonObject>() {

											@Override
											public void onCompleted(Exception e,
													JsonObject result) {
												if (result != null) {
													int errcode = result.get(
															"errcode")
															.getAsInt();
													if (errcode <= 0) {
														JsonObject datainfo = result
																.get("datainfo")
																.getAsJsonObject();
														// 存储用户信息
														AppContext.config
																.setPhone(datainfo
																		.get("phone")
																		.getAsString());
														AppContext.config
																.setFullname(datainfo
																		.get("fullname")
																		.getAsString());
														AppContext.config
																.setProvince(datainfo
																		.get(
																				"province")
																		.getAsString());
														AppContext.config
																.setCity(datainfo
																		.get(
																				"city")
																		.getAsString());
														AppContext.config
																.setIntro(datainfo
																		.get(
																				"intro")
																		.getAsString());
														AppContext.config
																.setHeadimage(datainfo
																		.get(
																				"headimage")
																		.getAsString());
														AppContext.config
																.setAddress(datainfo
																		.get(
																				"address")
																		.getAsString());
														AppContext.config
																.setUsertype(datainfo
																		.get(
																				"usertype")
																		.getAsString());
														AppContext.config
																.setMsg_visible(datainfo
																		.get(
																				"msg_visible")
																		.getAsString());
														AppContext.config
																.setToken(datainfo
																		.get(
																				"token")
																		.getAsString());
														AppContext.config
																.setBuddy_num(datainfo
																		.get(
																				"buddy_num")
																		.getAsString());
														AppContext.config
																.setCheyuan_num(datainfo
																		.get(
																				"cheyuan_num")
																		.getAsString());
														AppContext.config
																.setXunche_num(datainfo
																		.get(
																				"xunche_num")
																		.getAsString());
														AppContext.config
																.setIsdel(datainfo
																		.get(
																				"isdel")
																		.getAsString());
														AppContext.config
																.setDateline(datainfo
																		.get(
																				"dateline")
																		.getAsString());
														// A failed save is only printed; the chat start-up
														// below still runs with the fields already in
														// memory.
														try {
															U.daoConfig
																	.createOrUpdate(AppContext.config);
														} catch (SQLException e1) {
															e1.printStackTrace();
														}
														RongCloudUtil
																.start(MainTabActivity.this);
														// startChat runs on a new thread; its boolean result
														// becomes message 0 for true or 1 for false, handled
														// on the main thread.
														new Thread(new Runnable() {
															@Override
															public void run() {
																mHandler.sendEmptyMessage(XmppHelper.startChat(MainTabActivity.this,
																		AppContext.config.getPhone(), AppContext.config.getPassword()) ? 0 : 1);
															}
														}).start();
													}
												}
											}
										});

								// 获取notice记录
								String urlNotice = NetU.getUrlNoticeList();
								// Runs at the same time as the profile request, and neither waits
								// for the other; a failed or errcode > 0 reply leaves U.u_notices
								// unchanged.
								Ion.with(AppContext.getInstance())
										.load(urlNotice).asJsonObject()
										.setCallback(
												new FutureCallback<JsonObject>() {

													@Override
													public void onCompleted(
															Exception e,
															JsonObject result) {
														if (result != null) {
															int errcode = result
																	.get(
																			"errcode")
																	.getAsInt();
															if (errcode <= 0) {
																JsonObject datainfo = result
																		.get(
																				"datainfo")
																		.getAsJsonObject();
																// The "data" element is turned back into JSON text
																// and parsed by Gson into a list of NoticeEntity.
																String data = datainfo
																		.get(
																				"data")
																		.toString();

																Gson gson = new Gson();
																// Replaces the shared notice list as a whole; the
																// anonymous TypeToken subclass keeps the generic
																// element type for Gson.
																U.u_notices = gson
																		.fromJson(
																				data,
																				new TypeToken<ArrayList<NoticeEntity>>() {
																				}
																						.getType());

															}
														}
													}
												});
							}
						} else {
							ToastUtil.showShort("网络连接失败");
						}
					}
				});
	}
}
