/*
 * Edits one setting, whether notification messages are received, shown as a checkbox and held in
 * msg_visible as "1" for on or "2" for off. At startup the value is read from AppContext.config.
 * Each toggle sends the new value to the server. The config is changed and saved through
 * U.daoConfig only when the reply's errcode is 0 or below. findViews must run before initVars,
 * because initVars sets the checkbox.
 */
package com.talderio.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private CheckBox cb_set_msg;

	private String msg_visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		// The listener is attached after initVars sets the checkbox, so showing the stored state
		// sends no request.
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {

		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_setting_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		cb_set_msg = (CheckBox) findViewById(R.id.cb_set_msg);

		super.findViews();
	}

	@Override
	public void initVars() {
		// Any stored value other than "1" is treated as off and held as "2".
		if (AppContext.config.getMsg_visible().equals("1")) {// 接受通知
			msg_visible = "1";
			cb_set_msg.setChecked(true);
		} else {
			msg_visible = "2";
			cb_set_msg.setChecked(false);
		}

		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		cb_set_msg.setOnCheckedChangeListener(this);

		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			msg_visible = "1";
		} else {
			msg_visible = "2";
		}
		// Sends the value the toggle has just set, together with the stored authkey.
		String url = NetU.getUrlEidtMsgVisible(AppContext.config.getAuthkey(),
				msg_visible);
		Ion.with(AppContext.getInstance()).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception arg0, JsonObject json) {
						if (json != null) {
							int errcode = json.get("errcode").getAsInt();
							if (errcode > 0) {
								String info = json.get("errinfo").getAsString();
								if (!TextUtils.isEmpty(info))
									ToastUtil.showShort(info);
								else
									ToastUtil.showShort("修改消息设置失败");
							} else {
								// The config changes only after the server accepts the new value.
								// On a failed or empty reply the stored value stays as it was,
								// even though the checkbox has already changed.
								AppContext.config.setMsg_visible(msg_visible);
								try {
									// Saves the config through U.daoConfig. A SQLException is only
									// printed, and the in-memory config keeps the new value.
									U.daoConfig.update(AppContext.config);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

}
