/*
 * Setup steps that the activities here call from onCreate in order: find views, initialize state,
 * attach listeners.
 */
package com.talderio.ui.activity;

/**
 * @说明: 初始化Activity视图组件
 */
public interface IActivity
{
	public void findViews();
	public void initVars();
	public void setListeners();
}
