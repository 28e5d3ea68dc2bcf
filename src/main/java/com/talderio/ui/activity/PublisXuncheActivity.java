/*
 * Drives the screen for creating or editing one car purchase request (求购), chosen by the "type"
 * intent extra. Two parallel records are kept: the TextViews show readable names, while
 * mentityPublish holds the ids and values that NetU turns into request URLs. Each row opens a
 * picker activity through startActivityForResult, and onActivityResult copies the picked name into
 * the row label and the picked id into mentityPublish. The button then calls publish() or
 * update(). A successful update fetches the record again, replaces the entry in U.u_mySearches at
 * index, and refreshes MySearchActivity.mAdapter.
 */
package com.talderio.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 发布/修改 求购 页面
 *
 */
public class PublisXuncheActivity extends BaseActivity implements IActivity,
		View.OnClickListener {
	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;

	private RelativeLayout layout_publish_chexing;
	private RelativeLayout layout_publish_diqu;
	private RelativeLayout layout_publish_guige;
	private RelativeLayout layout_publish_qixian;
	private RelativeLayout layout_publish_waiguanyanse;
	private RelativeLayout layout_publish_neishiyanse;

	private TextView tv_publish_chexing;
	private TextView tv_publish_diqu;
	private TextView tv_publish_guige;
	private TextView tv_publish_qixian;
	private TextView tv_publish_waiguanyanse;
	private TextView tv_publish_neishiyanse;

	private EditText edt_publish_miaoshu;
	private Button btn_publish_publish;
	/**
	 * Reused by every picker click and replaced with a new Intent each time, so no extras carry
	 * over from the previous picker.
	 */
	private Intent mIntent;

	/**
	 * Read once in initVars and again on each button press; "update" selects editing, and any
	 * other value takes the publish branch in onClick.
	 */
	private String type;// update 修改 publish 发布
	/**
	 * Starts as the list entry at index and is replaced by the server copy; its id is what both
	 * the load request and the refresh after update ask for.
	 */
	private CarSourceDetialEntity mSearch;// 求购
	/**
	 * Stays -1 when the extra is absent, in which case nothing is loaded; update() later writes
	 * the refreshed record back at this same position.
	 */
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishxunche);
		// findViews runs first so initVars can overwrite the default title and button text that
		// findViews sets.
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void setListeners() {
		super.setListeners();
		layout_publish_chexing.setOnClickListener(this);
		layout_publish_diqu.setOnClickListener(this);
		layout_publish_guige.setOnClickListener(this);
		layout_publish_qixian.setOnClickListener(this);
		layout_publish_waiguanyanse.setOnClickListener(this);
		layout_publish_neishiyanse.setOnClickListener(this);
		btn_publish_publish.setOnClickListener(this);
	}

	@Override
	public void initVars() {
		super.initVars();
		type = getIntent().getStringExtra("type");
		// Editing mode changes the title and button label before the asynchronous load starts.
		if (type.equals("update")) {
			tv_common_actionbar.setText("修改求购");
			btn_publish_publish.setText("修改");
			index = getIntent().getIntExtra("index", -1);
			// Only a non-negative index starts the load, so an edit screen without one opens with
			// empty rows.
			if (index >= 0) {
				mSearch = U.u_mySearches.get(index);
				String urlSingleSource = NetU.getUrlSingleSearch(
						AppContext.config.getAuthkey(), mSearch.id);
				// The request is asynchronous, so the rows fill in only after initVars has
				// returned and the screen is already visible.
				Ion.with(this).load(urlSingleSource).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject json) {
								if (json != null) {
									if (json != null) {
										int errcode = json.get("errcode")
												.getAsInt();
										// Throughout this class an errcode of zero or below means
										// success, and a positive value means the server rejected
										// the request.
										if (errcode <= 0) {
											// The TypeToken keeps the generic element type for
											// Gson; "datainfo" is parsed as a list, and only its
											// first element is used.
											Type listType = new TypeToken<ArrayList<CarSourceDetialEntity>>() {
											}.getType();
											ArrayList<CarSourceDetialEntity> entities = new Gson()
													.fromJson(
															json.get("datainfo"),
															listType);
											if (entities != null
													&& entities.size() > 0) {
												mSearch = entities.get(0);

												tv_publish_chexing
														.setText(mSearch.car_name);
												// The label shows car_name, but mentityPublish keeps
												// the car value that the server expects.
												mentityPublish.car = mSearch.car;
												// The city name is looked up by name in the local
												// area table, and the first match's id is stored as
												// a string; with no match, mentityPublish.city stays
												// unset.
												if (!TextUtils
														.isEmpty(mSearch.city)) {
													tv_publish_diqu
															.setText(mSearch.city);
													AreaEntity entity = new AreaEntity();
													entity.setName(mSearch.city);
													try {
														ArrayList<AreaEntity> entities2 = (ArrayList<AreaEntity>) U.daoArea
																.queryForMatchingArgs(entity);
														if (entities2 != null
																&& entities2
																		.size() > 0) {
															mentityPublish.city = ""
																	+ entities2
																			.get(0)
																			.getId();
														}
													} catch (Exception e1) {
														e1.printStackTrace();
													}

												}
												// The province is written to the label only when the
												// city left it empty, so a city name takes
												// precedence on screen, but the province id is still
												// looked up.
												if (!TextUtils
														.isEmpty(mSearch.province)) {
													if (TextUtils.isEmpty(tv_publish_diqu
															.getText()
															.toString()))
														tv_publish_diqu
																.setText(mSearch.province);
													AreaEntity entity = new AreaEntity();
													entity.setName(mSearch.province);
													try {
														ArrayList<AreaEntity> entities2 = (ArrayList<AreaEntity>) U.daoArea
																.queryForMatchingArgs(entity);
														if (entities2 != null
																&& entities2
																		.size() > 0) {
															mentityPublish.province = ""
																	+ entities2
																			.get(0)
																			.getId();
														}
													} catch (Exception e1) {
														e1.printStackTrace();
													}
												}

												tv_publish_guige
														.setText(mSearch.carfrom);
												// The stored id is the index of the matching label
												// in U.GUIGE, e.g. a carfrom equal to U.GUIGE[2]
												// gives "2"; if nothing matches the field is left as
												// it was, and if several match, the last one wins.
												for (int i = 0; i < U.GUIGE.length; i++) {
													if (U.GUIGE[i]
															.equals(mSearch.carfrom)) {
														mentityPublish.carfrom = "" + i;
													}
												}
												tv_publish_qixian
														.setText(mSearch.spot_future);
												for (int i = 0; i < U.QIXIAN.length; i++) {
													if (U.QIXIAN[i]
															.equals(mSearch.spot_future)) {
														mentityPublish.spot_future = "" + i;
													}
												}
												tv_publish_neishiyanse
														.setText(mSearch.color_in);
												for (int i = 0; i < U.NEISHIYANSE.length; i++) {
													if (U.NEISHIYANSE[i]
															.equals(mSearch.color_in)) {
														mentityPublish.color_in = "" + i;
													}
												}
												tv_publish_waiguanyanse
														.setText(mSearch.color_out);
												for (int i = 0; i < U.WAIGUANYANSE.length; i++) {
													if (U.WAIGUANYANSE[i]
															.equals(mSearch.color_out)) {
														mentityPublish.color_out = "" + i;
													}
												}

												edt_publish_miaoshu
														.setText(!TextUtils
																.isEmpty(mSearch.cardiscrib)
																&& !mSearch.cardiscrib
																		.equals("null") ? mSearch.cardiscrib
																: "");
												mentityPublish.cardiscrib = mSearch.cardiscrib;
												mentityPublish.id = mSearch.id;
												return;
											}
										}
									}
								}
							}
						});
			}
		} else if (type.equals("publish")) {
			// A new request starts with an empty description rather than an unset one.
			mentityPublish.cardiscrib = "";
		}

	}

	@Override
	public void findViews() {
		super.findViews();
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		// Default title for publishing; initVars replaces it when editing.
		tv_common_actionbar.setText("发布求购");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		iv_common_actionbar_back.setOnClickListener(this);
		layout_publish_chexing = (RelativeLayout) findViewById(R.id.layout_publish_chexing);
		layout_publish_diqu = (RelativeLayout) findViewById(R.id.layout_publish_diqu);
		layout_publish_guige = (RelativeLayout) findViewById(R.id.layout_publish_guige);
		layout_publish_qixian = (RelativeLayout) findViewById(R.id.layout_publish_qixian);
		layout_publish_waiguanyanse = (RelativeLayout) findViewById(R.id.layout_publish_waiguanyanse);
		layout_publish_neishiyanse = (RelativeLayout) findViewById(R.id.layout_publish_neishiyanse);
		edt_publish_miaoshu = (EditText) findViewById(R.id.edt_publish_miaoshu);

		tv_publish_chexing = (TextView) findViewById(R.id.tv_publish_chexing);
		tv_publish_diqu = (TextView) findViewById(R.id.tv_publish_diqu);
		tv_publish_guige = (TextView) findViewById(R.id.tv_publish_guige);
		tv_publish_qixian = (TextView) findViewById(R.id.tv_publish_qixian);
		tv_publish_waiguanyanse = (TextView) findViewById(R.id.tv_publish_waiguanyanse);
		tv_publish_neishiyanse = (TextView) findViewById(R.id.tv_publish_neishiyanse);
		btn_publish_publish = (Button) findViewById(R.id.btn_publish_publish);
	}

	@Override
	public void onClick(View v) {
		// Each picker receives its request code as the "id" extra, and the same constant routes
		// the answer in onActivityResult.
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			this.finish();
			break;
		case R.id.layout_publish_chexing:
			mIntent = new Intent();
			mIntent.setClass(this, ShowTotalActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_CHEXING);
			startActivityForResult(mIntent, U.INTENT_FLAG_CHEXING);
			break;
		case R.id.layout_publish_diqu:
			mIntent = new Intent();
			mIntent.setClass(this, ShowTotalActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_AREA);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, U.INTENT_FLAG_AREA);
			break;
		case R.id.layout_publish_guige:
			mIntent = new Intent();
			mIntent.setClass(this, ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_GUIGE);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, U.INTENT_FLAG_GUIGE);
			break;
		case R.id.layout_publish_qixian:
			mIntent = new Intent();
			mIntent.setClass(this, ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_QIXIAN);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, U.INTENT_FLAG_QIXIAN);
			break;
		case R.id.layout_publish_waiguanyanse:
			mIntent = new Intent();
			mIntent.setClass(this, ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_WAIYANSE);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, U.INTENT_FLAG_WAIYANSE);
			break;
		case R.id.layout_publish_neishiyanse:
			mIntent = new Intent();
			mIntent.setClass(this, ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_NEIYANSE);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, U.INTENT_FLAG_NEIYANSE);
			break;
		case R.id.btn_publish_publish:
			String car = tv_publish_chexing.getText().toString();
			String carfrom = tv_publish_guige.getText().toString();
			String spot_future = tv_publish_qixian.getText().toString();
			String color_out = tv_publish_waiguanyanse.getText().toString();
			String color_in = tv_publish_neishiyanse.getText().toString();
			String cardiscrib = edt_publish_miaoshu.getText().toString();
			// Editing sends mentityPublish as loaded and changed by the pickers, with no check of
			// the car row.
			if (type.equals("update")) {
				mentityPublish.cardiscrib = cardiscrib;
				update();
			} else {// publish
				// Publishing first checks the visible car label; publish() then checks the stored
				// car id as well.
				if (TextUtils.isEmpty(car)) {
					ToastUtil.showShort("请选择车型");
					return;
				} else {
					mentityPublish.cardiscrib = cardiscrib;
					publish();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every label and swaps in a fresh entity so the next publish starts without ids from
	 * the previous one; it is called after a successful publish is acknowledged.
	 */
	public void reset() {
		tv_publish_chexing.setText("");
		tv_publish_guige.setText("");
		tv_publish_qixian.setText("");
		tv_publish_waiguanyanse.setText("");
		tv_publish_neishiyanse.setText("");
		edt_publish_miaoshu.setText("");
		tv_publish_diqu.setText("");
		mentityPublish = new CarSourceDetialEntity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the labels and mentityPublish unchanged.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			// This local type shadows the field; it is the picker's integer result (0 when
			// absent), stored as car_custom for a car pick.
			int type = data.getIntExtra("type", 0);
			LogUtil.e("----", "---" + name + "---" + id);
			switch (requestCode) {
			case U.INTENT_FLAG_CHEXING:
				tv_publish_chexing.setText(name);
				mentityPublish.car = id;
				mentityPublish.car_custom = type;
				mentityPublish.carname_custom = name;
				break;
			case U.INTENT_FLAG_AREA:
				AreaEntity bean = (AreaEntity) data
						.getSerializableExtra("bean");
				// Without a province name, the label shows only the area name and both ids become
				// "9999"; otherwise the label reads e.g. "Hebei  Baoding" and the ids come from
				// the bean.
				if (TextUtils.isEmpty(bean.provinceName)) {
					tv_publish_diqu.setText(bean.getName());
					mentityPublish.province = "9999";
					mentityPublish.city = "9999";
				} else {
					tv_publish_diqu.setText(bean.provinceName + "  "
							+ bean.getName());
					mentityPublish.province = bean.getProvinceId() + "";
					mentityPublish.city = bean.getId() + "";
				}
				LogUtil.e("----", bean.getProvinceId() + "---" + bean.getId());
				break;
			case U.INTENT_FLAG_GUIGE:
				tv_publish_guige.setText(name);
				mentityPublish.carfrom = id;
				break;
			case U.INTENT_FLAG_QIXIAN:
				tv_publish_qixian.setText(name);
				mentityPublish.spot_future = id;
				break;
			case U.INTENT_FLAG_NEIYANSE:
				tv_publish_neishiyanse.setText(name);
				mentityPublish.color_in = id;
				break;
			case U.INTENT_FLAG_WAIYANSE:
				tv_publish_waiguanyanse.setText(name);
				mentityPublish.color_out = id;
				break;
			}
		}
	}

	/**
	 * Created with the activity, so initVars and the pickers always have an entity to write into;
	 * reset() replaces it.
	 */
	CarSourceDetialEntity mentityPublish = new CarSourceDetialEntity();

	// 发布求购
	public void publish() {
		// Checks the stored id rather than the label, so a label with no id behind it still blocks
		// publishing.
		if (TextUtils.isEmpty(mentityPublish.car)) {
			ToastUtil.showShort("请选择车型");
			return;
		}
		// With no province chosen, both province and city default to "9999", the same values an
		// area pick without a province produces.
		if (TextUtils.isEmpty(mentityPublish.province)) {
			mentityPublish.province = "9999";
			mentityPublish.city = "9999";
		}
		// NetU builds the request URL from the whole entity.
		String url = NetU.getUrlAddxunche(AppContext.config.getAuthkey(),
				mentityPublish);
		LogUtil.e("api", url);
		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// A null body, which also covers a failed request because e is never read,
						// ends in the failure toast.
						if (json != null) {
							if (json != null) {
								int errcode = json.get("errcode").getAsInt();
								if (errcode > 0) {
									// The server's own message is preferred, and the generic
									// failure text is used only when it is empty.
									String errinfo = json.get("errinfo")
											.getAsString();
									if (!TextUtils.isEmpty(errinfo)) {
										ToastUtil.showShort(errinfo);
									} else {
										ToastUtil.showShort("发布失败");
									}
								} else {
									// On success "datainfo" carries the new record's id, which is
									// kept to open its detail page once the dialog is confirmed.
									final int id = json.get("datainfo")
											.getAsInt();
									UIHelper.showMsgDialog(
											PublisXuncheActivity.this, "发布成功",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The dialog is passed through the view's tag; only
													// when it is present does the click dismiss it,
													// clear the form and open CarDetialActivity with
													// type 2.
													if (v.getTag() != null
															&& v.getTag() instanceof Dialog) {
														Dialog temp = (Dialog) v
																.getTag();
														temp.dismiss();
														reset();
														Intent mintent = new Intent();
														mintent.setClass(
																PublisXuncheActivity.this,
																CarDetialActivity.class);
														mintent.putExtra("id",
																id + "");
														mintent.putExtra(
																"type",
																2);
														startActivity(mintent);
													}
												}
											});

								}
							}
						} else {
							ToastUtil.showShort("发布失败");
						}
						U.disHud();
					}
				});
	}

	/**
	 * Sends the edited entity; its id was copied from the loaded record in initVars.
	 */
	public void update() {
		String url;
		url = NetU.getUrlEditSearch(AppContext.config.getAuthkey(),
				mentityPublish);
		
		U.showHud(this, "正在修改");
		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// 请求失败时没有返回数据
						if (json == null) {
							ToastUtil.showShort("修改失败");
							U.disHud();
							return;
						}
						int errcode = json.get("errcode").getAsInt();

						if (errcode > 0) {
							String errinfo = json.get("errinfo").getAsString();

							if (!TextUtils.isEmpty(errinfo)) {
								ToastUtil.showShort(errinfo);
							} else {
								ToastUtil.showShort("修改失败");
							}
						} else {
							ToastUtil.showShort("修改成功");
							String urlSingleSource = NetU.getUrlSingleSearch(
									AppContext.config.getAuthkey(), mSearch.id);
							Ion.with(PublisXuncheActivity.this)
									.load(urlSingleSource).asJsonObject()
									.setCallback(new FutureCallback<JsonObject>() {
										@Override
										public void onCompleted(Exception e,
												JsonObject json) {
											if (json != null) {
												if (json != null) {
													int errcode = json.get("errcode").getAsInt();
													if (errcode <= 0) {
														Type listType = new TypeToken<ArrayList<CarSourceDetialEntity>>() {}.getType();
														ArrayList<CarSourceDetialEntity> entities = new Gson().fromJson(json.get("datainfo"),listType);
														if (entities != null
																&& entities.size() > 0) {
															mSearch = entities
																	.get(0);
															// Replaces the list entry at index with the server
															// copy and tells MySearchActivity's shared adapter
															// to redraw, so the list reflects the edit.
															U.u_mySearches
																	.set(index,
																			mSearch);
															MySearchActivity.mAdapter
																	.notifyDataSetChanged();
														}
													}
												}
											}
										}
									});
						}
						U.disHud();

					}
				});
	}
}
