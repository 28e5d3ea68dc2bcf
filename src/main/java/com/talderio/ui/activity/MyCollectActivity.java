/*
 * Shows the user's saved items fetched from the server and lets the user delete a chosen subset.
 * initVars sends the list request with the config's auth key, page 1 and page size 100. On success
 * it stores the parsed entries in the shared static U.u_myCollects before creating the adapter.
 * The right action-bar text toggles a delete mode, and the delete button confirms through a shared
 * custom dialog. It then sends the ids of entries flagged toDel, and a successful reply removes
 * those entries locally, while tapping an item opens CarDetialActivity for its sid.
 */
package com.talderio.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.CollectEntity;
import com.talderio.ui.adapter.Adapter_lv_mycollect;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView tv_common_actionbar,tv_common_actionbar_right;
	private ImageView iv_common_actionbar_back;
	private Adapter_lv_mycollect mAdapter;
	private ListView lv_my_collect;
	/**
	 * Page number and page size sent with the list request; only the first page of up to 100
	 * entries is ever requested.
	 */
	private int page=1;
	private int ps=100;
	private Button btn_my_collcet_del;
	/**
	 * Whether the adapter shows its delete state; toggled by the right action-bar text and reset
	 * after a successful deletion.
	 */
	private boolean mDel=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		// Views are looked up first here, since setListeners attaches listeners to them.
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_common_actionbar=(TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_my_collect_title);
		iv_common_actionbar_back=(ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		lv_my_collect=(ListView) findViewById(R.id.lv_my_collect);
		tv_common_actionbar_right=(TextView) findViewById(R.id.tv_common_actionbar_right);
		tv_common_actionbar_right.setVisibility(View.VISIBLE);
		btn_my_collcet_del=(Button) findViewById(R.id.btn_my_collcet_del);
		super.findViews();
	}

	@Override
	public void initVars() {
		String url=NetU.getUrlMyCollect(AppContext.config.getAuthkey(), ""+page, ""+ps);
		Ion.with(this)
		.load(url)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject json) {
				// A null reply, as on a network failure, only shows a toast; an errcode of zero or
				// below counts as success.
				if(json!=null){
					int errcode = json.get("errcode").getAsInt();
					if(errcode<=0){
						JsonObject datainfo = json.get("datainfo").getAsJsonObject();
						if(datainfo!=null){
							// The list lives in U so the delete handler and item taps below read
							// the same entries the adapter shows.
							U.u_myCollects=new Gson().fromJson(datainfo.get("data"), new TypeToken<ArrayList<CollectEntity>>(){}.getType());
							if(U.u_myCollects!=null){
								mAdapter=new Adapter_lv_mycollect(MyCollectActivity.this,U.u_myCollects,mDel);
								lv_my_collect.setAdapter(mAdapter);
							}
						}
					}else{
						ToastUtil.showShort(json.get("errinfo").getAsString());
					}
				}else{
					ToastUtil.showShort("获取收藏列表失败");
				}
			}
		});
		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		tv_common_actionbar_right.setOnClickListener(this);
		btn_my_collcet_del.setOnClickListener(this);
		lv_my_collect.setOnItemClickListener(this);
		super.setListeners();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		case R.id.btn_my_collcet_del:
			// getCustomDialog also fills U's shared dialog views, so the content text and button
			// listeners can be set on them only after this call.
			final AlertDialog dialog=U.getCustomDialog(MyCollectActivity.this);
			U.tv_custom_dialog_content.setText("您确定要删除该收藏吗？");//设置对话框内容
			U.btn_custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();//取消对话框
				}
			});
			U.btn_custom_dialog_ok.setText("删除");//设置确定按钮文字
			U.btn_custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Joins the ids of flagged entries, so ids 5 and 9 give "5,9," and the
					// trailing comma is cut to "5,9". With nothing flagged the request is still
					// sent with an empty id string.
					String sids="";
					for(CollectEntity entity:U.u_myCollects){
						if(entity.isToDel()){
							sids+=entity.getId()+",";
						}
					}
					if(sids.endsWith(",")){
						sids=sids.substring(0, sids.length()-1);
					}
					//发出请求
					U.showHud(MyCollectActivity.this,"正在删除");
					String urlDel=NetU.getUrlDeleteMyCollect(AppContext.config.getAuthkey(), sids);
					Ion.with(MyCollectActivity.this)
					.load(urlDel)
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						
						@Override
						public void onCompleted(Exception e, JsonObject json) {
							// When the reply is null the list is left unchanged, but the progress
							// hud and dialog are still dismissed below.
							if(json!=null){
								int errcode = json.get("errcode").getAsInt();
								if(errcode<=0){
									mDel=false;
									mAdapter.setmDel(mDel);
									btn_my_collcet_del.setVisibility(View.GONE);
									//删除数据中的
									for (int i = 0; i < U.u_myCollects.size(); i++) {
										if(U.u_myCollects.get(i).isToDel()){
											U.u_myCollects.remove(i);
											i=-1;
										}
									}
									mAdapter.notifyDataSetChanged();
								}else{
									String errinfo = json.get("errinfo").getAsString();
									if(!TextUtils.isEmpty(errinfo)){
										ToastUtil.showShort(errinfo);
									}else{
										ToastUtil.showShort("删除失败");
									}
								}
							}
							U.disHud();
							dialog.dismiss();
						}
					});
				}
			});
			dialog.show();
			break;
		case R.id.tv_common_actionbar_right:
			// Taps before the list reply arrives are ignored, since the adapter does not exist
			// yet.
			if(mAdapter!=null){
				mDel=!mDel;
				mAdapter.setmDel(mDel);
				// The delete button appears only in delete mode with a non-empty list.
				if(mDel&&U.u_myCollects!=null&&U.u_myCollects.size()>0){
					btn_my_collcet_del.setVisibility(View.VISIBLE);
				}else{
					btn_my_collcet_del.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent=new Intent();
		intent.setClass(this, CarDetialActivity.class);
		// The type extra is set only for the two stype_name values compared below; any other name
		// sends the id alone.
		intent.putExtra("id", U.u_myCollects.get(position).getSid());
		if(U.u_myCollects.get(position).getStype_name().equals("车源")){
			intent.putExtra("type", U.TYPE_CARSOURCE);
		}
		else if (U.u_myCollects.get(position).getStype_name().equals("求购")) {
			intent.putExtra("type", U.TYPE_CARSEARCH);		
		}
		startActivity(intent);
	}
}
