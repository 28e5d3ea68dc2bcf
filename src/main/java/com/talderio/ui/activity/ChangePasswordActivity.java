/*
 * Screen for changing the password. onClick checks the two entries locally, then posts the new
 * password with Ion to a URL built from the stored authkey and phone. If errcode is zero or below,
 * it clears the stored password and the daoConfig rows, sets AppContext.config to null, finishes
 * the static main activity and itself, and starts StartActivity. Otherwise it shows the server's
 * errinfo or a fallback message. The progress HUD shown before the request is closed in the
 * callback whatever the outcome.
 */
package com.talderio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener{
	
	private ImageView iv_common_actionbar_back;
	private TextView tv_common_actionbar;
	private EditText et_change_pwd1,et_change_pwd2;
	private Button btn_change_pwd;
	/**
	 * Must be set elsewhere before a successful change, because the success path calls
	 * main.finish().
	 */
	public static Activity main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		findViews();
		initVars();
		setListeners();
	}
	
	@Override
	public void findViews() {	
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_changepwd_title);
		
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		
		et_change_pwd1 = (EditText) findViewById(R.id.et_change_pwd1);
		et_change_pwd2 = (EditText) findViewById(R.id.et_change_pwd2);
		
		btn_change_pwd = (Button) findViewById(R.id.btn_change_pwd);
	}


	@Override
	public void initVars() {

	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		btn_change_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		case R.id.btn_change_pwd:
			String pwd1 = et_change_pwd1.getText().toString();
			String pwd2 = et_change_pwd2.getText().toString();
			// Checks run in this order and the first failure shows a toast and returns: empty new
			// password, empty repeat, mismatch, then fewer than 6 characters. "abc" typed twice
			// fails only the length check.
			if(TextUtils.isEmpty(pwd1)){
				ToastUtil.showShort("新密码不能为空");
				return;
			}
			if(TextUtils.isEmpty(pwd2)){
				ToastUtil.showShort("重复密码不能为空");
				return;
			}
			if(!pwd1.equals(pwd2)){
				ToastUtil.showShort("新密码和重复密码不一致");
				return;
			}
			if(pwd1.length() < 6){
				ToastUtil.showShort("密码不能小于6位");
				return;
			}
			U.showHud(this, "正在修改");
			String url = NetU.getUrlEidtPwd(AppContext.config.getAuthkey(), AppContext.config.getPhone());
		
			Ion.with(AppContext.getInstance())
			.load("POST", url)
			.setBodyParameter("password", pwd1)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception arg0, JsonObject json) {
					if (json != null) {
						int errinfo = json.get("errcode").getAsInt();
						// An errcode above zero means failure; zero or negative means success.
						if (errinfo > 0) {
							String info = json.get("errinfo").getAsString();
							if(!TextUtils.isEmpty(info)){
								ToastUtil.showShort(info);
							}else{
								ToastUtil.showShort("密码修改失败");
							}
						} else {
							// Clears the saved password and every daoConfig row. A SQLException is
							// only printed, and the success path still goes on.
							AppContext.config.setPassword("");
							try {
								U.daoConfig.deleteBuilder().delete();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							ToastUtil.showShort("密码修改成功");
	
							// After this line the callback no longer reads AppContext.config,
							// since it is null from here.
							AppContext.config = null;
							main.finish();
							ChangePasswordActivity.this.finish();
					        Intent intent = new Intent();
					        intent.setClass(ChangePasswordActivity.this, StartActivity.class);
					        startActivity(intent);
						}
					} else {
						// A null json, for example after a network error, gets the
						// connection-failure toast.
						ToastUtil.showShort("网络连接失败");
					}
					// Reached after every branch, so the HUD closes on success, server error and
					// missing response alike.
					U.disHud();
				}
			});
			break;
		default:
			break;
		}
	}
	

}
