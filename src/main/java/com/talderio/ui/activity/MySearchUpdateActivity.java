/*
 * Runs the BaseActivity sequence of findViews, initVars and setListeners, using only the base
 * versions, without setting a layout, and its click handler does nothing.
 */
package com.talderio.ui.activity;

import android.os.Bundle;
import android.view.View;

public class MySearchUpdateActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {

		super.findViews();
	}

	@Override
	public void initVars() {
		super.initVars();
	}

	@Override
	public void setListeners() {
		super.setListeners();
	}

	@Override
	public void onClick(View v) {

	}
}
