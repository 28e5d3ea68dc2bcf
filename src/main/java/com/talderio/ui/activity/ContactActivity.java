/*
 * Shows a static contact screen whose action-bar title is set in code and whose back arrow
 * finishes the activity.
 */
package com.talderio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;

/**
 * 联系我们
 * 
 */
public class ContactActivity extends BaseActivity implements OnClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back; // 头部箭头


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact);
		
		// findViews must run before setListeners, which attaches the click listener to the back
		// arrow found there.
		findViews();
		initVars();
		setListeners();
	}
	
	@Override
	public void findViews() {
		tv_common_actionbar=(TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("联系我们");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void initVars() {
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow is the only view with a listener, so this is the only case handled.
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		}
	}

}
