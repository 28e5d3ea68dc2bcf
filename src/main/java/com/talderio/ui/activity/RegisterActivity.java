/*
 * Shows a registration screen in which a RadioGroup switches between a person fragment and a
 * company fragment that share one container. initVars either reuses fragments restored under the
 * tags "person" and "company" or adds both, then shows only the person fragment. onCheckedChanged
 * hides currentFragment, shows the chosen one, sets the matching title and sends a broadcast with
 * that tab's action and "action_type" set to "checked". onCreate calls findViews before initVars
 * and setListeners because both use the views it finds.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.ui.fragment.FragmentRegCompany;
import com.talderio.ui.fragment.FragmentRegPerson;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/********************************************** 界面View **********************************/
	private RadioGroup rg_reg_tabs;
	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;

	/************************************* Fragment **************************************/
	private FragmentManager fManager;
	/**
	 * The fragment currently shown; onCheckedChanged hides it before showing the chosen one.
	 */
	private Fragment currentFragment;
	private Fragment fragmentRegPerson;
	private Fragment fragmentRegCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		findViews();

		initVars();

		setListeners();
	}

	@Override
	public void findViews() {
		rg_reg_tabs = (RadioGroup) findViewById(R.id.rg_reg_tabs);
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_reg_person_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		super.findViews();
	}

	@Override
	public void initVars() {

		fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		// A recreated activity gets both fragments back with its saved state, under their tags.
		fragmentRegPerson = fManager.findFragmentByTag("person");
		fragmentRegCompany = fManager.findFragmentByTag("company");
		// Both fragments are created together, so a missing person fragment means neither was
		// restored.
		if (fragmentRegPerson == null) {
			fragmentRegPerson = new FragmentRegPerson();
			fragmentRegCompany = new FragmentRegCompany();
			transaction.add(R.id.layout_reg_content, fragmentRegPerson, "person");
			transaction.add(R.id.layout_reg_content, fragmentRegCompany, "company");
		}
		// Hiding both before showing the person fragment resets a restored screen to the person
		// tab, matching currentFragment below.
		transaction.hide(fragmentRegCompany).hide(fragmentRegPerson)
				.show(fragmentRegPerson);
		transaction.commit();
		currentFragment = fragmentRegPerson;

		super.initVars();
	}

	@Override
	public void setListeners() {
		rg_reg_tabs.setOnCheckedChangeListener(this);
		iv_common_actionbar_back.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new transaction is used for each change and committed at the end, even when no case
		// matches and it is empty.
		FragmentTransaction transaction = fManager.beginTransaction();
		Intent intent = new Intent();
		switch (checkedId) {
		case R.id.rb_reg_tab_person:
			transaction.hide(currentFragment).show(fragmentRegPerson);
			currentFragment = fragmentRegPerson;
			tv_common_actionbar.setText(R.string.text_reg_person_title);
			// The broadcast lets receivers for this action learn which tab was selected.
			intent.setAction("com.fblife.reg.person");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		case R.id.rb_reg_tab_company:// 企业用户注册
			// Choosing the company tab swaps the visible fragment the same way and sets the
			// company title.
			transaction.hide(currentFragment).show(fragmentRegCompany);
			currentFragment = fragmentRegCompany;
			tv_common_actionbar.setText(R.string.text_reg_company_title);
			intent.setAction("com.fblife.reg.company");
			intent.putExtra("action_type", "checked");
			sendBroadcast(intent);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			RegisterActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
