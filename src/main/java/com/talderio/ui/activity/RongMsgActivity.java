/*
 * Shows the activity_rong_msg layout and wires only the action-bar back button, which closes the
 * activity.
 */
package com.talderio.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.talderio.R;

public class RongMsgActivity extends FragmentActivity implements View.OnClickListener{
	
	ImageView iv_common_actionbar_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rong_msg);
		
		iv_common_actionbar_back=(ImageView)findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The back button is the only id handled here, and any other view with this listener is
		// ignored.
		switch(v.getId())
		{
		case R.id.iv_common_actionbar_back:
			this.finish();
			break;
		}
	}
}
