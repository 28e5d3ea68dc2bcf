/*
 * Loads the user's entries from the server into the shared list U.u_mySources, paired with mFolds,
 * a list of expanded flags for each row given to the same adapter. Broadcasts on
 * "com.fblife.mysource" carry an "action" name and a row "index". The receiver deletes a row after
 * confirmation, opens MySourceUpdateActivity, asks the server to refresh a row and then reloads,
 * shares a row, or changes which row is expanded. Both lists share their indexes, so every removal
 * has to touch both lists together. The receiver is registered at the end of onCreate, after the
 * first load has started, and is unregistered in onDestroy.
 */
package com.talderio.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.ui.adapter.Adapter_lv_mysource;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilShare;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;

public class MySourceActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private ListView lv_my_source;
	private View mView;
	/**
	 * Static, so it can be reached without an instance; initVars replaces it on each successful
	 * load that has entries.
	 */
	public static Adapter_lv_mysource mAdapter;
	/**
	 * Set by the "share" action and read later by ShareDialogListener.
	 */
	CarSourceDetialEntity shareEntity;
	/**
	 * Expanded flag for each row, kept parallel to U.u_mySources; it stays null until a load
	 * returns a positive total.
	 */
	private ArrayList<Boolean> mFolds;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.mysource")) {
				final String action = intent.getStringExtra("action");
				// A missing index defaults to -1, so the broadcast does nothing.
				final int index = intent.getIntExtra("index", -1);
				if (index >= 0) {
					if (action.equals("delete")) {
						final AlertDialog dialog = U
								.getCustomDialog(MySourceActivity.this);
						U.tv_custom_dialog_content.setText("您确定要删除该车源吗？");
						U.btn_custom_dialog_cancel
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						U.btn_custom_dialog_ok.setText("删除");
						U.btn_custom_dialog_ok
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										U.showHud(MySourceActivity.this,
												"正在删除");
										// The row id is looked up when OK is tapped, not when the
										// broadcast arrives.
										String url = NetU.getUrlDeleteMySource(
												AppContext.config.getAuthkey(),
											U.u_mySources.get(index).id);
										Ion.with(MySourceActivity.this)
												.load(url)
												.asJsonObject()
												.setCallback(
														new FutureCallback<JsonObject>() {
															@Override
															public void onCompleted(
																	Exception e,
																	JsonObject json) {
																// A null result shows nothing and falls through to
																// close the hud and the dialog.
																if (json != null) {
																	int errcode = json
																			.get("errcode")
																			.getAsInt();
																	// An errcode above zero is a failure, and errinfo is
																	// shown when it has text; zero or below is success.
																	if (errcode > 0) {
																		String errinfo = json
																				.get("errinfo")
																				.getAsString();
																		if (!TextUtils
																				.isEmpty(errinfo)) {
																			ToastUtil
																					.showShort(errinfo);
																		} else {
																			ToastUtil
																					.showShort("删除失败");
																		}
																	} else {
																		// Both lists drop the same index, which keeps each
																		// flag matched to its row.
																		U.u_mySources
																				.remove(index);
																		mFolds.remove(index);
																		mAdapter.notifyDataSetChanged();
																		// getChildAt counts the visible children, from the
																		// first visible position; a row out of sight has none.
																		View view = lv_my_source
																				.getChildAt(index - lv_my_source.getFirstVisiblePosition());
																		// Checks that a row still sits at index; removing
																		// the only row leaves size 0, so nothing is
																		// collapsed.
																		if (U.u_mySources
																				.size() > index && view != null) {
																			LinearLayout layout_item_mysource_box = (LinearLayout) view
																					.findViewById(R.id.layout_item_mysource_box);
																			ImageView iv_item_mysource_icon = (ImageView) view
																					.findViewById(R.id.iv_item_mysource_icon);
																			layout_item_mysource_box
																					.setVisibility(View.GONE);
																			iv_item_mysource_icon
																					.setImageResource(R.drawable.icon_down);
																		}
																	}
																}
																// Runs on every outcome, so the hud and the dialog
																// never stay open after the callback.
																U.disHud();
																dialog.dismiss();
															}
														});
									}
								});
						dialog.show();
					}
					if (action.equals("update")) {
						// MySourceUpdateActivity receives only the row position, as "index".
						Intent intentUpdate = new Intent(MySourceActivity.this,
								MySourceUpdateActivity.class);
						intentUpdate.putExtra("index", index);
						startActivity(intentUpdate);
					}
					if (action.equals("reload")) {
						U.showHud(MySourceActivity.this, "正在刷新");
						// On success initVars refetches everything, which resets every row to
						// collapsed.
						String url = NetU.getUrlUpdateSourceDate(
							U.u_mySources.get(index).id,
								AppContext.config.getAuthkey());
						Ion.with(MySourceActivity.this)
								.load(url)
								.asJsonObject()
								.setCallback(
										new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e,
													JsonObject json) {
												if (json != null) {
													int errcode = json.get(
															"errcode")
															.getAsInt();
													if (errcode > 0) {
														String errinfo = json
																.get("errinfo")
																.getAsString();
														if (!TextUtils
																.isEmpty(errinfo)) {
															ToastUtil
																	.showShort(errinfo);
														} else {
															ToastUtil
																	.showShort("刷新失败");
														}
													} else {
														initVars();
														ToastUtil
																.showShort("刷新成功");
													}
												} else {
													// Unlike delete, a null result here shows a failure
													// toast.
													ToastUtil.showShort("刷新失败");
												}
												U.disHud();
											}
										});

					}

					if (action.equals("share")) {
						// Kept in a field because the share target is picked later in
						// ShareDialogListener.
						shareEntity = U.u_mySources.get(index);
						UIHelper.showShareMDialog(MySourceActivity.this,
								ShareDialogListener);
					}
					if (action.equals("fold")) {
						// Only one row can be open at a time: all flags are cleared, then the
						// tapped row opens only if it was closed. From [true, false], index 0
						// gives [false, false], and index 1 gives [false, true].
						if (mFolds.get(index)) {
							for (int i = 0; i < mFolds.size(); i++) {
								mFolds.set(i, false);
							}
							mFolds.set(index, false);
						} else {
							for (int i = 0; i < mFolds.size(); i++) {
								mFolds.set(i, false);
							}
							mFolds.set(index, true);
						}
						mAdapter.notifyDataSetChanged();
						// Scrolls to the row only when it is the last one.
						if (index == mFolds.size() - 1) {
							lv_my_source.setSelection(index);
						}
					}
				}
			}
		}
	};
	/**
	 * Dismisses the dialog stored in the tapped view's tag, then shares shareEntity as
	 * U.TYPE_CARSOURCE through the UtilShare method that matches the view id; an unknown id only
	 * closes the dialog.
	 */
	View.OnClickListener ShareDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Dialog dialog = (Dialog) view.getTag();
			dialog.dismiss();
			switch (view.getId()) {
			case R.id.layout_dialog_wxfriend:
				UtilShare.shareWXFriend(shareEntity, U.TYPE_CARSOURCE);
				break;
			case R.id.layout_dialog_qq:
				UtilShare.shareQQ(shareEntity, U.TYPE_CARSOURCE);
				break;
			case R.id.layout_dialog_wxcircle:
				UtilShare.shareWXCircle(shareEntity, U.TYPE_CARSOURCE);
				break;
			case R.id.layout_dialog_weibo:
				UtilShare.shareSina(shareEntity, U.TYPE_CARSOURCE);
				break;
			case R.id.layout_dialog_zhanneihaoyou:
				UtilShare.shareZhannei(shareEntity, U.TYPE_CARSOURCE, MySourceActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_source);
		findViews();
		initVars();
		setListeners();
		// Registered only after initVars has started the first request; onDestroy unregisters it.
		U.registerReceiver(this, receiver,
				"com.fblife.mysource");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_my_source_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		lv_my_source = (ListView) findViewById(R.id.lv_my_source);
		super.findViews();
	}

	@Override
	public void initVars() {

		String url = NetU.getUrlMySource(AppContext.config.getUid());
		LogUtil.e("api", "" + url);
		// The request and, later, the adapter use the application context from
		// AppContext.getInstance, not this activity; the call returns before the data arrives.
		Ion.with(AppContext.getInstance()).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						if (json != null) {
							int errcode = json.get("errcode").getAsInt();
							// When errcode is positive, the callback drops the result and shows no
							// message.
							if (errcode <= 0) {
								JsonObject datainfo = json.get("datainfo")
										.getAsJsonObject();
								int total = datainfo.get("total").getAsInt();
								// A total of zero skips parsing and leaves any earlier list and
								// adapter in place; if a reload reports 0, the rows from the
								// previous load still show.
								if (total > 0) {
									// The shared list is replaced whole; Gson gives null for a
									// JSON null, which the next check handles.
									U.u_mySources = new Gson().fromJson(
											datainfo.get("data"),
											new TypeToken<ArrayList<CarSourceDetialEntity>>() {
											}.getType());
									if (U.u_mySources != null) {
										// A new all-false flag list sized to the entries, so every
										// row starts collapsed.
										mFolds = new ArrayList<Boolean>();
										for (int i = 0; i < U.u_mySources
												.size(); i++) {
											mFolds.add(false);
										}
										// Sorted by the entries' natural order after the flags are
										// made; because all flags are false, the sort cannot
										// misalign them.
										Collections
												.sort(U.u_mySources);
										// Each load builds a new adapter on the same list and flag
										// objects that the receiver edits.
										mAdapter = new Adapter_lv_mysource(
												AppContext.getInstance(),
												U.u_mySources, mFolds);
										lv_my_source.setAdapter(mAdapter);
									}
								}
							}
						} else {
							// Only a null result gets this toast.
							ToastUtil.showShort("获取车源列表失败");
						}
					}
				});
		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		lv_my_source.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, CarDetialActivity.class);
		// The click position indexes U.u_mySources directly, the list the adapter was built from.
		intent.putExtra("id", U.u_mySources.get(position).id);
		intent.putExtra("type", U.TYPE_CARSOURCE);
		startActivity(intent);
	}
}
