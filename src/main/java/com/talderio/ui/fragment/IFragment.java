/*
 * Setup hooks the registration fragments call in order: views, state, listeners.
 */
package com.talderio.ui.fragment;

import android.view.View;

public interface IFragment {
	
	public void findViews(View view);

	public void initVars();

	public void setListeners();

}
