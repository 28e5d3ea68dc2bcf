/*
 * Shows the signed-in user's buddy list. initVars asks for the buddy list for the configured uid
 * through Ion. If the response has an errcode of zero or below, it parses "datainfo" into
 * BuddyEntity objects and passes them to loadHead. loadHead binds that list to the ListView and
 * sends one profile request per buddy, copying each returned head image into the shared entity.
 * Tapping a row opens UserinfoActivity for that buddy; the two header rows and the back arrow are
 * handled in onClick.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BuddyActivity extends BaseActivity implements OnClickListener{

	private ImageView iv_common_actionbar_back;
	private TextView tv_common_actionbar;
	private ListView lv_buddy;
	private Adapter_lv_buddy mAdapter;
	/**
	 * Stays null until the buddy request succeeds; row clicks index into it by position, matching
	 * the adapter built from the same list.
	 */
	private ArrayList<BuddyEntity> buddies;
	private RelativeLayout layout_buddy_add,layout_buddy_contact;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddy);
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
		final String url = NetU.getUrlBuddy( AppContext.config.getUid());
		LogUtil.e("api", url + "");
		Ion.with(this)
		.load(url)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// A null result gives an empty screen with no message, and an errcode above zero
				// is ignored the same way.
				if (result != null) {
					int errcode = result.get("errcode").getAsInt();
					if (errcode <= 0) {
						buddies = new Gson().fromJson(result.get("datainfo"), new TypeToken<ArrayList<BuddyEntity>>() {
								}.getType());
						
						if (buddies != null) {
							loadHead(buddies);
						}
					}
				}
			}
		});
		
		super.initVars();
	}
	
	/**
	 * Each buddy gets its own asynchronous profile lookup, so callbacks may finish in any order;
	 * each one only changes its own captured entity before asking the adapter to redraw.
	 */
	public void loadHead(ArrayList<BuddyEntity> buddies){
		for (final BuddyEntity entity : buddies) {
			String body = "http://app.example/index.php?c=interface&a=getuser&uid="+entity.buddyid;

		LogUtil.e("_______", body);
		Ion.with(this)
		.load(body)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			public void onCompleted(Exception e, JsonObject result) {
				if (result != null) {
					// A response without a "datainfo" profile leaves temp null.
					final UserInfoEntity temp = new Gson().fromJson(result.get("datainfo"), UserInfoEntity.class);
					// A buddy without a profile keeps its head image.
					if (temp != null) {
						LogUtil.e("-----", "--------" + temp.headimage);
						entity.headimage = temp.headimage;
					}
					
					// Runs for every non-null response, even when temp is null, so three buddies
					// can cause up to three redraws.
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		}
		
		// Gets the same list object the callbacks change, so updated head images show on the next
		// redraw.
		mAdapter = new Adapter_lv_buddy(this, buddies);
		lv_buddy.setAdapter(mAdapter);
	}

	@Override
	public void setListeners() {	
		iv_common_actionbar_back.setOnClickListener(this);

		lv_buddy.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Rows whose buddyid is "0" do nothing when tapped.
				if(buddies.get(position) != null && !"0".equals(buddies.get(position).buddyid)){
					intent.putExtra("id", buddies.get(position).buddyid);
					intent.setClass(BuddyActivity.this, UserinfoActivity.class);
					startActivity(intent);
				}
			}
			
		});
		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_buddy_add://添加好友
			Intent mIntent = new Intent();
			mIntent.setClass(this, BuddyAddActivity.class);
			startActivity(mIntent);
			break;
		case R.id.layout_buddy_contact://通讯录添加
			// Adding from contacts only shows a message dialog.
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
