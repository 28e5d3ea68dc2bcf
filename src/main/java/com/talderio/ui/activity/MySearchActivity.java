/*
 * Loads the user's entries from the server into the shared list U.u_mySearches and keeps mFolds
 * beside it, a list of expanded flags for each row that the adapter also receives. Row actions
 * arrive as broadcasts on "com.fblife.mysearch" that carry an "action" name and a row "index". The
 * receiver deletes a row after confirmation, opens the edit screen, asks the server to refresh a
 * row and then reloads, shares a row, or changes which row is expanded. Both lists use the same
 * positions, so every removal or reload must keep their length and order matched.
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
import com.talderio.ui.adapter.Adapter_lv_mysearch;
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

public class MySearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private ListView lv_my_search;
	public static Adapter_lv_mysearch mAdapter;
	/**
	 * Holds the entry picked by the last "share" broadcast, because ShareDialogListener only reads
	 * it later, when a share target is tapped.
	 */
	CarSourceDetialEntity shareEntity;
	/**
	 * One expanded flag per row, in the same order as U.u_mySearches; it stays null until initVars
	 * completes its first successful load.
	 */
	ArrayList<Boolean> mFolds;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.mysearch")) {
				final String action = intent.getStringExtra("action");
				// A missing index defaults to -1, which fails the check below, so the broadcast is
				// ignored.
				final int index = intent.getIntExtra("index", -1);
				if (index >= 0) {
					if (action.equals("delete")) {
						final AlertDialog dialog = U
								.getCustomDialog(MySearchActivity.this);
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
										U.showHud(MySearchActivity.this,
												"正在删除");
										// The row id is read when OK is tapped, using the index
										// captured from the broadcast.
										String url = NetU.getUrlDeleteMySearch(
												AppContext.config.getAuthkey(),
												U.u_mySearches.get(index).id);
										Ion.with(MySearchActivity.this)
												.load(url)
												.asJsonObject()
												.setCallback(
														new FutureCallback<JsonObject>() {
															@Override
															public void onCompleted(
																	Exception e,
																	JsonObject json) {
																// A null result, as when the request fails, goes
																// straight to hiding the hud and closing the dialog,
																// with no message.
																if (json != null) {
																	int errcode = json
																			.get("errcode")
																			.getAsInt();
																	// A positive errcode means failure, and the server's
																	// errinfo is shown if it has text; zero or below
																	// counts as success, as it does in initVars.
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
																		// The row and its flag are removed at the same index
																		// so both lists stay aligned for the adapter.
																		U.u_mySearches
																				.remove(index);
																		mFolds.remove(index);
																		mAdapter.notifyDataSetChanged();
																		// After removal another row now sits at index; its
																		// view is collapsed so it does not show the removed
																		// row's open state. getChildAt counts the visible
																		// children, from the first visible position; a row
																		// out of sight has none.
																		View view = lv_my_search
																				.getChildAt(index - lv_my_search.getFirstVisiblePosition());
																		// The size check makes sure a row now sits at index:
																		// deleting the last of three rows (index 2) leaves
																		// size 2, so there is nothing to collapse.
																		if (U.u_mySearches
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
																// This runs on success, on failure and on a null
																// result alike, so the hud and the dialog close in
																// every case.
																U.disHud();
																dialog.dismiss();
															}
														});
									}
								});
						dialog.show();
					}
					if (action.equals("update")) {
						// Only the row position is passed to PublisXuncheActivity, with type
						// "update", not the entry itself.
						Intent intentUpdate = new Intent();
						intentUpdate.setClass(MySearchActivity.this,
								PublisXuncheActivity.class);
						intentUpdate.putExtra("index", index);
						intentUpdate.putExtra("type", "update");
						startActivity(intentUpdate);
					}
					if (action.equals("reload")) {
						U.showHud(MySearchActivity.this, "正在刷新");
						String url = NetU
								.getUrlUpdateXuncheDate(
										U.u_mySearches.get(index).id,
										AppContext.config.getAuthkey());
						Ion.with(MySearchActivity.this)
								.load(url)
								.asJsonObject()
								.setCallback(
										new FutureCallback<JsonObject>() {
											@Override
											public void onCompleted(Exception e,
													JsonObject json) {
												// A null result only hides the hud and shows no
												// message.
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
														// A full reload rebuilds mFolds, so after a refresh
														// every row is collapsed again.
														initVars();
														ToastUtil
																.showShort("刷新成功");
													}
												}
												U.disHud();
											}
										});
					}
					if (action.equals("share")) {
						shareEntity = U.u_mySearches.get(index);
						UIHelper.showShareMDialog(MySearchActivity.this,
								ShareDialogListener);
					}

					if (action.equals("fold")) {
						// Works as an accordion: all flags are cleared, then the tapped row is
						// opened only if it was closed. With [false, true, false], index 1 gives
						// all false, and index 2 gives [false, false, true].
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
						// Only when the last row changes is the list scrolled to it with
						// setSelection.
						if (index == mFolds.size() - 1) {
							lv_my_search.setSelection(index);
						}
					}
				}
			}
		}
	};
	/**
	 * Expects the tapped view's tag to hold the share dialog and dismisses that dialog. It then
	 * passes shareEntity and U.TYPE_CARSEARCH to the UtilShare call that matches the view id; an
	 * unmatched id only closes the dialog.
	 */
	View.OnClickListener ShareDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Dialog dialog = (Dialog) view.getTag();
			dialog.dismiss();
			switch (view.getId()) {
			case R.id.layout_dialog_wxfriend:
				UtilShare.shareWXFriend(shareEntity, U.TYPE_CARSEARCH);
				break;
			case R.id.layout_dialog_qq:
				UtilShare.shareQQ(shareEntity, U.TYPE_CARSEARCH);
				break;
			case R.id.layout_dialog_wxcircle:
				UtilShare.shareWXCircle(shareEntity, U.TYPE_CARSEARCH);
				break;
			case R.id.layout_dialog_weibo:
				UtilShare.shareSina(shareEntity, U.TYPE_CARSEARCH);
				break;
			case R.id.layout_dialog_zhanneihaoyou:
				UtilShare.shareZhannei(shareEntity, U.TYPE_CARSEARCH, MySearchActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_search);
		// Registered before the first load starts; onDestroy unregisters it.
		U.registerReceiver(this, receiver,
				"com.fblife.mysearch");
		findViews();
		initVars();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_my_search_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		lv_my_search = (ListView) findViewById(R.id.lv_my_search);
		super.findViews();
	}

	@Override
	public void initVars() {
		String url = NetU.getUrlMySearch(AppContext.config.getUid(), "1",
				"1000");
		// The request is asynchronous, so initVars and super.initVars return before the list
		// arrives, and the callback fills the list in later.
		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// A null result or a positive errcode leaves the current list and adapter
						// as they are, with no message.
						if (json != null) {
							int errcode = json.get("errcode").getAsInt();
							if (errcode <= 0) {
								// The shared list is replaced whole, not merged; Gson returns null
								// for a JSON null, which the next check catches.
								U.u_mySearches = new Gson().fromJson(
										json.get("datainfo").getAsJsonObject()
												.get("data"),
										new TypeToken<ArrayList<CarSourceDetialEntity>>() {
										}.getType());
								if (U.u_mySearches != null) {
									// The new flag list has the same size as the entry list and is
									// all false, so every row starts collapsed.
									mFolds = new ArrayList<Boolean>();
									for (int i = 0; i < U.u_mySearches
											.size(); i++) {
										mFolds.add(false);
									}
									// The sort uses the entries' natural order and runs after the
									// flags are built; since every flag is false, the flags cannot
									// be put out of line.
									Collections.sort(
											U.u_mySearches);
									// A new adapter is built on each successful load and gets the
									// same list and flag objects that the receiver edits later.
									mAdapter = new Adapter_lv_mysearch(
											MySearchActivity.this,
											U.u_mySearches, mFolds);
									lv_my_search.setAdapter(mAdapter);
								}
							}
						}
					}
				});

		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		lv_my_search.setOnItemClickListener(this);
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
		// The click position is used directly as an index into U.u_mySearches, the list handed to
		// the adapter.
		intent.putExtra("id", U.u_mySearches.get(position).id);
		intent.putExtra("type", U.TYPE_CARSEARCH);
		startActivity(intent);
	}
}
