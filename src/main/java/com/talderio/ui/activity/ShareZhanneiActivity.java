/*
 * Shows the signed-in user's buddies as a list and opens a chat with the buddy tapped. initVars
 * requests the buddy list for AppContext.config's uid. Its callback keeps only entries whose
 * usertype is "1" and hands them to loadHead, which builds the adapter and starts one profile
 * request per buddy. Each profile callback copies the head image into the BuddyEntity the adapter
 * already holds, then refreshes the list. The buddies field is filled only by that first callback,
 * and the item click handler reads it by position.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.entity.db.BuddyEntity;
import com.talderio.entity.db.UserInfoEntity;
import com.talderio.ui.adapter.Adapter_lv_buddy;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Iterator;

public class ShareZhanneiActivity extends BaseActivity implements View.OnClickListener {
	private TextView					tv_common_actionbar;
	private ImageView					iv_common_actionbar_back;

	private ListView					lv_buddy;
	/**
	 * Null until the buddy request succeeds; after that it holds only the filtered entries in
	 * adapter order, so a list position indexes it directly.
	 */
	private ArrayList<BuddyEntity>		buddies;
	private Adapter_lv_buddy			mAdapter;
	private RelativeLayout				layout_buddy_add, layout_buddy_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_zhannei);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("我的好友");

		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		lv_buddy = (ListView) findViewById(R.id.lv_buddy);
		layout_buddy_add = (RelativeLayout) findViewById(R.id.layout_buddy_add);
		layout_buddy_add.setOnClickListener(this);
		layout_buddy_contact = (RelativeLayout) findViewById(R.id.layout_buddy_contact);
		layout_buddy_contact.setOnClickListener(this);
		super.findViews();
	}

	@Override
	public void initVars() {
		String url = NetU.getUrlBuddy(AppContext.config.getUid());
		LogUtil.e("api", "" + url);
		// The response is handled asynchronously; a null json or an errcode above zero means
		// loadHead never runs, so the list gets no adapter.
		Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception error, JsonObject json) {
				if (json != null) {
					int errcode = json.get("errcode").getAsInt();
					if (errcode <= 0) {
						buddies = new Gson().fromJson(json.get("datainfo"), new TypeToken<ArrayList<BuddyEntity>>() {
						}.getType());
						if (null != buddies) {
							Iterator<BuddyEntity> iterator = buddies.iterator();
							// Removing through the iterator lets the list shrink while it is
							// walked. Entries with a null usertype are dropped too, since
							// "1".equals(null) is false; types 1, 2, 1 leave two buddies.
							while (iterator.hasNext()) {
								BuddyEntity temp = iterator.next();
								if (!"1".equals(temp.usertype)) {
									iterator.remove();
								}
							}
							loadHead(buddies);
						}
					}
				}
			}
		});
		super.initVars();
	}

	/**
	 * Starts one profile request per buddy, then attaches the adapter to the same list. Each
	 * callback changes an entity the adapter already holds, so notifyDataSetChanged redraws that
	 * row with its new head image.
	 */
	public void loadHead(ArrayList<BuddyEntity> buddies) {
		for (final BuddyEntity entity : buddies) {
			String headurl = "http://app.example/index.php?c=interface&a=getuser&uid=" + entity.buddyid;
			LogUtil.e("_______", "" + headurl);
			Ion.with(this).load(headurl).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

				@Override
				public void onCompleted(Exception e, JsonObject jsonObject) {
					if (jsonObject != null) {
						UserInfoEntity temp = new Gson().fromJson(jsonObject.get("datainfo"), UserInfoEntity.class);
						// A buddy without a profile keeps its head image.
						if (temp != null) {
							LogUtil.e("-----", "--------" + temp.headimage);
							entity.headimage = temp.headimage;
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		mAdapter = new Adapter_lv_buddy(this, buddies);
		lv_buddy.setAdapter(mAdapter);
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		lv_buddy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BuddyEntity buddyEntity = buddies.get(position);
				// Reuses the intent that started this screen, so its extras travel to ChatActivity
				// along with name, bean (which holds the phone number) and id.
				Intent intent = getIntent();
				// Entries whose buddyid is "0" do nothing when tapped.
				if (buddies.get(position) != null && !"0".equals(buddies.get(position).buddyid)) {
					intent.setClass(ShareZhanneiActivity.this, ChatActivity.class);
					intent.putExtra("name", buddyEntity.buddyname);
					intent.putExtra("bean", buddyEntity.phone);
					intent.putExtra("id", buddyEntity.buddyid);
					startActivity(intent);
				}

			}
		});
		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_buddy_add:
			Intent mIntent = new Intent();
			mIntent.setClass(this, BuddyAddActivity.class);
			startActivity(mIntent);
			break;
		case R.id.layout_buddy_contact:
			// The contacts row only shows a message dialog and opens nothing.
			UIHelper.showMsgDialog(this, "暂未开通", null);
			break;
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}
}
