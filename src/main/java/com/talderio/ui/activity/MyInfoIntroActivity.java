/*
 * Edits the user's intro text in the same way as the address editor. The field starts from
 * AppContext.config, and the done button posts only when the text differs from what was loaded. A
 * zero or negative errcode stores the intro in the in-memory config and the config table,
 * broadcasts a reload to the profile screen and closes. A positive errcode shows a toast, and a
 * null result just dismisses the HUD; the screen stays open in both cases.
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

public class MyInfoIntroActivity extends BaseActivity implements android.view.View.OnClickListener {
	private ImageView iv_common_actionbar_back;
	private TextView tv_common_actionbar;
	private TextView tv_common_actionbar_right;
	private EditText et_intro;
	/**
	 * Field text after initVars; the done button compares against it to skip needless requests.
	 */
	private String oldIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_intro);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("简介");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(ImageView.VISIBLE);
		tv_common_actionbar_right = (TextView) findViewById(R.id.tv_common_actionbar_right);
		tv_common_actionbar_right.setVisibility(TextView.VISIBLE);
		tv_common_actionbar_right.setBackgroundResource(0);
		tv_common_actionbar_right.setText("完成");
		et_intro = (EditText) findViewById(R.id.et_intro);
	}

	@Override
	public void initVars() {
		if (!TextUtils.isEmpty(AppContext.config.getIntro())) {
			et_intro.setText(AppContext.config.getIntro());
		}
		// Taken from the field, not the config, so a missing intro becomes an empty string for the
		// comparison.
		oldIntro = et_intro.getText().toString();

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
			final String intro = et_intro.getText().toString();
			// Equal text, even if both are empty, closes the screen with no network call.
			if (!intro.equals(oldIntro)) {
				U.showHud(this, "正在保存");
				// The intro travels inside the URL built by NetU.getUrlEidtIntro, along with the
				// auth key.
				String url = NetU.getUrlEidtIntro(AppContext.config.getAuthkey(), intro);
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
										// The intro is set in memory before the table update, so
										// the profile screen's reload shows it even if the SQL
										// write fails.
										AppContext.config.setIntro(intro);
										try {
											U.daoConfig.update(AppContext.config);
										} catch (SQLException e2) {
											e2.printStackTrace();
										}
										// Broadcast before finish so the profile screen's receiver
										// refreshes its intro from the config.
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
