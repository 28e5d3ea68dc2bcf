/*
 * Finds people to add as friends in one of two modes, chosen by the int extra "id". Keyword mode,
 * the default, shows a search bar and loads only after a non-empty search is submitted. The other
 * mode shows a plain action bar and at once looks up members matching the phone's contacts. Both
 * modes fill the one mData list of BuddyEntity shown by a single adapter. Tapping a row asks for
 * confirmation in a dialog, and the confirm button calls addFriend, which sends an add-buddy
 * request with the stored authkey.
 */
package com.talderio.ui.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.BuddyEntity;
import com.talderio.entity.db.PhoneContactSearchNetEntity;
import com.talderio.ui.adapter.Adapter_lv_searchfriend;
import com.talderio.utils.LogUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilPhone;
import com.talderio.utils.UtilPhoneContact;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SearchFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private ImageView iv_common_actionbar_back_edt;
	private ListView lv_fragsource;
	private Adapter_lv_searchfriend mAdapterMain;
	private EditText edt_common_search;
	/**
	 * Two alternative headers: findViews makes exactly one of them visible, depending on the mode.
	 */
	RelativeLayout layout_actionbar, layout_edit;

	private int mSearchType;
	/**
	 * Read from the search box just before each keyword load. Keyword mode never loads at startup,
	 * so the request URL is only built after a non-empty key has been read.
	 */
	private String mSearchKey = null;
	private ArrayList<BuddyEntity> mData = new ArrayList<BuddyEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_searchfriend);

		initVars();
		findViews();
		setListeners();
	}

	@Override
	public void initVars() {

		super.initVars();
		// 获取搜索类型，1代表搜索好友、其他代表可能认识的人
		mSearchType = getIntent().getIntExtra("id", U.TYPE_SEARCH_FRIEND_BY_KEYWORD);
	}

	@Override
	public void findViews() {
		super.findViews();

		layout_actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		layout_edit = (RelativeLayout) findViewById(R.id.layout_edit);

		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		if (mSearchType == U.TYPE_SEARCH_FRIEND_BY_KEYWORD) {
			tv_common_actionbar.setText("搜索结果");
		} else {
			tv_common_actionbar.setText("可能认识的人");
		}

		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		iv_common_actionbar_back.setOnClickListener(this);

		iv_common_actionbar_back_edt = (ImageView) findViewById(R.id.iv_common_actionbar_back_edt);
		iv_common_actionbar_back_edt.setVisibility(View.VISIBLE);
		iv_common_actionbar_back_edt.setOnClickListener(this);

		edt_common_search = (EditText) findViewById(R.id.edt_common_search);
		edt_common_search.setHint("请输入手机号或姓名");
		edt_common_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action with non-empty text is consumed, by returning
						// true. Any other action, or empty text, returns false so the editor keeps
						// its default handling.
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							mSearchKey = edt_common_search.getText().toString();
							if (!TextUtils.isEmpty(mSearchKey)) {
								loadData();
								UtilPhone.hiddenSoftKey(edt_common_search);
								return true;
							}
						}
						return false;
					}
				});

		// Does the same as the keyboard search action: empty input is ignored, and otherwise the
		// list loads and the soft keyboard hides.
		ImageView ic_common_search = (ImageView) findViewById(R.id.btn_search);
		ic_common_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSearchKey = edt_common_search.getText().toString();
				if (!TextUtils.isEmpty(mSearchKey)) {
					loadData();
					UtilPhone.hiddenSoftKey(edt_common_search);
				}
			}
		});

		lv_fragsource = (ListView) findViewById(R.id.lv_fragsource);
		mAdapterMain = new Adapter_lv_searchfriend(this, mData);
		lv_fragsource.setAdapter(mAdapterMain);

		// In contact mode the load starts inside findViews, before setListeners runs. The adapter
		// is already attached, so the reply can be shown when it arrives.
		if (mSearchType == U.TYPE_SEARCH_FRIEND_BY_KEYWORD) {
			layout_actionbar.setVisibility(View.GONE);
			layout_edit.setVisibility(View.VISIBLE);
		} else {
			layout_edit.setVisibility(View.GONE);
			layout_actionbar.setVisibility(View.VISIBLE);
			// 刷新数据
			loadData();
		}

	}

	@Override
	public void setListeners() {
		super.setListeners();
		iv_common_actionbar_back.setOnClickListener(this);
		lv_fragsource
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// Here the position is used directly as the mData index. The uid is
						// captured as final so the dialog callback can use it later.
						final String id = mData.get(position).uid;
						LogUtil.e("--------", id + "");
						UIHelper.showMsgDialog(SearchFriendActivity.this,
								"确定添加为好友？", new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										// Goes ahead only when the clicked view's tag holds a
										// Dialog. Otherwise it neither dismisses anything nor
										// sends the add request.
										if (view.getTag() == null
												|| !(view.getTag() instanceof Dialog)) {
											return;
										}
										Dialog temp = (Dialog) view.getTag();
										temp.dismiss();
										addFriend(id);
									}
								});
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		case R.id.iv_common_actionbar_back_edt:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */

	public void loadData() {
		String url = null;
		if (mSearchType == U.TYPE_SEARCH_FRIEND_BY_KEYWORD) {

			url = String
					.format("http://app.autotrade.example/index.php?c=interface&a=searchbuddy&keyword=%s",
							Uri.encode(mSearchKey));
		} else {
			// The array must hold at least two strings: index 1 is sent as phone and index 0 as
			// rname, both URI-encoded.
			String[] contacts = UtilPhoneContact
					.getPhoneContacts(SearchFriendActivity.this);
			url = String
					.format("http://app.autotrade.example/index.php?c=interface&a=getphonemember&authkey=%s&phone=%s&rname=%s",
							AppContext.config.getAuthkey(), Uri.encode(contacts[1]),
							Uri.encode(contacts[0]));
		}

		// 地址含有授权信息时不写入日志
		if (mSearchType == U.TYPE_SEARCH_FRIEND_BY_KEYWORD) {
			LogUtil.e("api", "" + url);
		}

		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject jsonObject) {
						LogUtil.e("api", "onCompleted");

						if (jsonObject != null) {
							int errcode = (jsonObject.get("errcode")
									.getAsInt());
							String errmsg = (jsonObject.get("errinfo")
									.getAsString());
							if (errcode > 0)// 请求失败
							{
								Toast.makeText(SearchFriendActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
							} else // 请求成功
							{
								// Keyword mode parses datainfo as a list of BuddyEntity and always
								// clears mData, so a null result leaves the list empty.
								if (mSearchType == U.TYPE_SEARCH_FRIEND_BY_KEYWORD) {

									ArrayList<BuddyEntity> entities = new Gson()
											.fromJson(
													jsonObject.get("datainfo"),
													new TypeToken<ArrayList<BuddyEntity>>() {
													}.getType());

									mData.clear();
									if (entities != null) {
										mData.addAll(entities);
									}
									mAdapterMain.notifyDataSetChanged();
								} else {
									// Contact mode uses only the first entry's userdata. An empty
									// or null result leaves the current list unchanged.
									ArrayList<PhoneContactSearchNetEntity> entities = new Gson()
											.fromJson(
													jsonObject.get("datainfo"),
													new TypeToken<ArrayList<PhoneContactSearchNetEntity>>() {
													}.getType());
									if (entities != null && entities.size() > 0) {
										mData.clear();
										mData.addAll(entities.get(0).userdata);
										mAdapterMain.notifyDataSetChanged();
									}
								}
							}
						}

					}

				});

	}

	/**
	 * Sends the add-buddy request for one uid. buddyid goes into the URL without encoding, next to
	 * the stored authkey.
	 */
	public void addFriend(String buddyid) {
		String url = String
				.format("http://app.autotrade.example/index.php?c=interface&a=addbuddy&authkey=%s&buddyid=%s",
						AppContext.config.getAuthkey(), buddyid);
		// Only the buddy id is logged, not the URL, because the URL carries the authkey.
		LogUtil.e("api", "addbuddy " + buddyid);

		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject jsonObject) {
						LogUtil.e("api", "onCompleted");

						if (jsonObject != null) {
							int errcode = (jsonObject.get("errcode")
									.getAsInt());
							String errmsg = (jsonObject.get("errinfo")
									.getAsString());
							if (errcode > 0)// 请求失败
							{
								Toast.makeText(SearchFriendActivity.this,
										errmsg, Toast.LENGTH_SHORT).show();
							} else // 请求成功
							{
								// Success is shown in a dialog with no click handler, and the
								// result list is not changed.
								UIHelper.showMsgDialog(
										SearchFriendActivity.this, "添加好友成功",
										null);
							}
						}

					}

				});

	}

}
