package com.talderio.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: the setup steps of IActivity, which each screen overrides as it
 * needs, and the camera picture's path between callCamera and onActivityResult.
 */
public class BaseActivity extends FragmentActivity implements IActivity {
	/**
	 * Starts null; a screen sets it before starting the camera and reads it back in its own
	 * onActivityResult.
	 */
	public String mUploadPicPath;

	@Override
	public void findViews() {
	}

	@Override
	public void initVars() {
	}

	@Override
	public void setListeners() {
	}
}
