/*
 * Gives fragments empty IFragment hooks to override, plus a public mUploadPicPath field.
 */
package com.talderio.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public  class BaseFragment extends Fragment implements IFragment
{
	public String mUploadPicPath;
	
	@Override
	public void findViews(View view)
	{
	}

	@Override
	public void initVars()
	{
	}

	@Override
	public void setListeners()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
