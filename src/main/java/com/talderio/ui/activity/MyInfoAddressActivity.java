/*
 * Edits the user's detailed address. The field starts from AppContext.config, and the done button
 * sends the text to the server only when it differs from the value loaded at start. On a zero or
 * negative errcode, the address is written to the in-memory config and the config table. A reload
 * broadcast then tells the profile screen to refresh, and this screen closes. A server error shows
 * a toast, and a null result only dismisses the HUD; in both cases the screen stays open for
 * another try.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class MyInfoAddressActivity extends BaseActivity implements android.view.View.OnClickListener {
	private ImageView iv_common_actionbar_back;
	private TextView tv_common_actionbar;
	private TextView tv_common_actionbar_right;
	private EditText et_address;
	/**
	 * Field text right after initVars; comparing against it avoids a request when nothing changed,
	 * including empty to empty.
	 */
	private String oldAdress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_address);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("详细地址");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(ImageView.VISIBLE);
		tv_common_actionbar_right = (TextView) findViewById(R.id.tv_common_actionbar_right);
		tv_common_actionbar_right.setVisibility(TextView.VISIBLE);
		tv_common_actionbar_right.setBackgroundResource(0);
		tv_common_actionbar_right.setText("完成");
		et_address = (EditText) findViewById(R.id.et_address);
	}

	@Override
	public void initVars() {
		if (!TextUtils.isEmpty(AppContext.config.getAddress())) {
			et_address.setText(AppContext.config.getAddress());
		}
		// Read back from the field rather than the config, so an empty config address compares as
		// the empty string.
		oldAdress = et_address.getText().toString();

	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		tv_common_actionbar_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		case R.id.tv_common_actionbar_right:
			final String address = et_address.getText().toString();
			// An unchanged address closes the screen without any request.
			if (!address.equals(oldAdress)) {
				U.showHud(this, "正在保存");
				// The new address and the auth key both go into the URL built by
				// NetU.getUrlEidtAddress, which is then loaded with a plain request.
				String url = NetU.getUrlEidtAddress(AppContext.config.getAuthkey(), address);
				Ion.with(AppContext.getInstance()).load(url).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject result) {
								if (result != null) {
									int code = result.get("errcode").getAsInt();
									if (code > 0) {
										String info = result.get("errinfo").getAsString();
										if (!TextUtils.isEmpty(info)) {
											ToastUtil.showShort(info);
										} else {
											ToastUtil.showShort("保存失败");
										}
									} else {
										// The in-memory config is set before the database write,
										// so a failed update still lets the profile screen's
										// reload show the new address.
										AppContext.config.setAddress(address);
										try {
											U.daoConfig.update(AppContext.config);
										} catch (SQLException e2) {
											e2.printStackTrace();
										}
										// Sent before finish so MyInfoActivity, which is still
										// registered, copies the new address from the config.
										Intent intent = new Intent();
										intent.setAction("com.fblife.myinfo");
										intent.putExtra("type", "reload");
										sendBroadcast(intent);
										finish();
									}
								}

								U.disHud();
							}
						});
			} else {
				finish();
			}

			break;
		}
	}

}
