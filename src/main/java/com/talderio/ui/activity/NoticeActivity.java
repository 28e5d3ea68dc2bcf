/*
 * Shows a list of notices and opens the one the user taps. The list comes from the shared cache
 * U.u_notices or, when that is empty, from a network request made with Ion. A tap stores the
 * chosen notice in the static field notice. Its content is then looked up in U.u_noticeContents by
 * id, and fetched only on a miss. NoticeContentActivity is started only after both of these are
 * set, because it reads them when it opens.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.NoticeEntity;
import com.talderio.ui.adapter.Adapter_lv_notice;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	//View
	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private ListView lv_notice;
	//var
	public static NoticeEntity notice;
	
	
	//Adapter
	private Adapter_lv_notice mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// Must run first, since initVars and setListeners use the views it looks up.
		findViews();
		initVars();
		setListeners();
	}
	@Override
	public void findViews() {
		tv_common_actionbar = (TextView)findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_notice_title);
		iv_common_actionbar_back = (ImageView)findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		lv_notice = (ListView)findViewById(R.id.lv_notice);
		super.findViews();
	}
	@Override
	public void initVars() {
		// With a cached list the adapter is set right away; otherwise the list is fetched, stored
		// in U.u_notices and set once it has come back.
		if (U.u_notices!=null&&U.u_notices.size()>0) {
			mAdapter = new Adapter_lv_notice(AppContext.getInstance(), U.u_notices);
			lv_notice.setAdapter(mAdapter);
		}else {
			String url = NetU.getUrlNoticeList();
			Ion.with(AppContext.getInstance())
			.load(url)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result){
					if (result!=null) {
						// Any errcode of zero or less counts as success: 0 fills the list, while 1
						// shows the server's errinfo.
						int errcode = result.get("errcode").getAsInt();
						if (errcode<=0) {
							// The "data" element inside "datainfo" is turned back into JSON text
							// and parsed by Gson. The TypeToken supplies the
							// ArrayList<NoticeEntity> type, which erasure would otherwise lose.
							String datainfo = result.get("datainfo").getAsJsonObject().get("data").toString();
							U.u_notices = new Gson().fromJson(datainfo, new TypeToken<ArrayList<NoticeEntity>>(){}.getType());
							mAdapter = new Adapter_lv_notice(AppContext.getInstance(), U.u_notices);
							lv_notice.setAdapter(mAdapter);
						} else {
							ToastUtil.showShort(result.get("errinfo").getAsString());
						}
					} else {
						// A null result means the request gave nothing back, so a fixed message is
						// shown and the list stays empty.
						ToastUtil.showShort("网络连接失败");
					}
				}
			});
		}
		super.initVars();
	}
	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		lv_notice.setOnItemClickListener(this);
		super.setListeners();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_common_actionbar_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon,
                             long id) {
		notice = U.u_notices.get(positon); // 保存选中的状态
		// Content is cached by notice id, so each notice is requested only the first time it is
		// opened.
		if (U.u_noticeContents.get(U.u_notices.get(positon).getId())==null) {
			// Every path through the callback below dismisses this hud: null, error and success.
			U.showHud(this, "正在加载");
			String url = NetU.getUrlNotice(U.u_notices.get(positon).getId());
			Ion.with(AppContext.getInstance())
			.load(url)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject json){
					if (json == null) {
						ToastUtil.showShort("获取内容失败");
						U.disHud();
						return;
					}
					int errcode = json.get("errcode").getAsInt();
					// An errcode above zero is an error. An empty errinfo falls back to the fixed
					// message.
					if (errcode>0) {
						String error = json.get("errinfo").getAsString();
						if (!TextUtils.isEmpty(error)) {
							ToastUtil.showShort(error);
						}else {
							ToastUtil.showShort("获取内容失败");
						}
					}else {
						// Here "datainfo" itself holds a single notice, not a list under "data".
						NoticeEntity ne= new Gson().fromJson(json.get("datainfo"), NoticeEntity.class);
						// The content is cached before the start call because
						// NoticeContentActivity reads this entry in its initVars. notice was set
						// above from the same position, so its id matches.
						U.u_noticeContents.put(notice.getId(), ne);
						Intent intent = new Intent();
						intent.setClass(NoticeActivity.this, NoticeContentActivity.class);
						startActivity(intent);
					}
					U.disHud();
				}
			});
		}else {
			// On a cache hit the content screen opens at once, with no request and no hud.
			Intent intent = new Intent();
			intent.setClass(this, NoticeContentActivity.class);
			startActivity(intent);
		}
	}
	
}
