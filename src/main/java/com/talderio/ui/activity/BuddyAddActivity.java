/*
 * Menu screen for adding buddies. Each of the two rows starts SearchFriendActivity with a
 * search-type constant under the "id" extra, and the back arrow finishes the activity.
 * setListeners uses the views found in findViews, so it must run after it, as it does in onCreate.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;

public class BuddyAddActivity extends BaseActivity implements OnClickListener{

	private ImageView iv_common_actionbar_back;
	private TextView tv_common_actionbar;
	private RelativeLayout layout_buddy_tel,layout_buddy_maybeknow;
	/**
	 * Shared by both branches; each click replaces it with a new Intent before starting the next
	 * screen.
	 */
	Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddy_add);
		findViews();
		initVars();
		setListeners();	
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("添加好友");
		
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		
		layout_buddy_tel = (RelativeLayout) findViewById(R.id.layout_buddy_tel);
		layout_buddy_maybeknow = (RelativeLayout) findViewById(R.id.layout_buddy_maybeknow);
		
		super.findViews();
	}
	
	@Override
	public void initVars() {
		super.initVars();
	}
	
	@Override
	public void setListeners() {
		layout_buddy_tel.setOnClickListener(this);
		layout_buddy_maybeknow.setOnClickListener(this);
		iv_common_actionbar_back.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The phone-number row sends U.TYPE_SEARCH_FRIEND_BY_KEYWORD under the key "id".
		case R.id.layout_buddy_tel://通过手机号
			mIntent = new Intent();
			mIntent.setClass(this, SearchFriendActivity.class);
			mIntent.putExtra("id", U.TYPE_SEARCH_FRIEND_BY_KEYWORD);
			startActivity(mIntent);
			break;
		// The "may know" row sends U.TYPE_SEARCH_FRIEND_BY_TEL under the same key.
		case R.id.layout_buddy_maybeknow://你可能认识的人
			mIntent = new Intent();
			mIntent.setClass(this, SearchFriendActivity.class);
			mIntent.putExtra("id", U.TYPE_SEARCH_FRIEND_BY_TEL);
			startActivity(mIntent);
			break;
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}
}
