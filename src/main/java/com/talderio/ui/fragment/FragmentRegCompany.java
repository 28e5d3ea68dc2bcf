/*
 * Registers a company account from a form. The user picks an area in a separate activity, requests
 * a phone code for the entered number, then submits. The code request starts a background thread
 * that lowers the shared time field once a second and posts each value to mHandler, whose callback
 * updates the label on the UI thread. onActivityResult stores the chosen area in province and
 * city, and the submit step puts them into the registration URL with the other form fields, while
 * the password goes in the POST body. Each server reply is judged by its errcode, and errinfo is
 * shown on failure.
 */
package com.talderio.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.ui.activity.ShowTotalActivity;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class FragmentRegCompany extends BaseFragment implements View.OnClickListener, Handler.Callback {
	private EditText et_reg_company_fullname;
	private EditText et_reg_company_shortname;
	private EditText et_reg_company_area;
	private EditText et_reg_company_address;
	private EditText et_reg_company_pwd1;
	private EditText et_reg_company_pwd2;
	private EditText et_reg_company_cellphone;
	private EditText et_reg_company_code;
	private Button btn_reg_company_commit;
	private TextView tv_reg_company_code;
	/**
	 * Area ids as strings. Only onActivityResult sets them, so they stay null until an area is
	 * picked.
	 */
	private String province;
	private String city;
	private Handler mHandler;
	/**
	 * Countdown seconds shared by two threads: the click handler resets it to 60 and the countdown
	 * thread lowers it.
	 */
	private int time=60;

	/**
	 * Registers the receiver on the host activity for the company action, and onDestroy
	 * unregisters it again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.registerReceiver(getActivity(), fReceiver, "com.fblife.reg.company");
		super.onCreate(savedInstanceState);
	}

	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String action_type = intent.getStringExtra("action_type");
			if (action.equals("com.fblife.reg.company")) {
				if (action_type.equals("checked")) {

				}
			}
		}
	};
	/**
	 * Runs the IFragment hooks in order. The views must be found before setListeners attaches to
	 * them, and initVars builds the handler that the countdown posts to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_reg_company, container,
				false);
		findViews(view);
		initVars();
		setListeners();
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void findViews(View view) {
		et_reg_company_fullname=(EditText) view.findViewById(R.id.et_reg_company_fullname);
		et_reg_company_shortname=(EditText) view.findViewById(R.id.et_reg_company_shortname);
		et_reg_company_area=(EditText) view.findViewById(R.id.et_reg_company_area);
		et_reg_company_address=(EditText) view.findViewById(R.id.et_reg_company_address);
		et_reg_company_pwd1=(EditText) view.findViewById(R.id.et_reg_company_pwd1);
		et_reg_company_pwd2=(EditText) view.findViewById(R.id.et_reg_company_pwd2);
		et_reg_company_cellphone=(EditText) view.findViewById(R.id.et_reg_company_cellphone);
		et_reg_company_code=(EditText) view.findViewById(R.id.et_reg_company_code);
		tv_reg_company_code=(TextView) view.findViewById(R.id.tv_reg_company_code);
		btn_reg_company_commit=(Button) view.findViewById(R.id.btn_reg_company_commit);
	}

	@Override
	public void initVars() {
		// The handler is built on the main thread with this fragment as its callback, so messages
		// sent from the countdown thread reach handleMessage on the UI thread.
		mHandler=new Handler(this);
	}

	@Override
	public void setListeners() {
		et_reg_company_area.setOnClickListener(this);
		tv_reg_company_code.setOnClickListener(this);
		btn_reg_company_commit.setOnClickListener(this);
	}

	/**
	 * Removes the receiver registered in onCreate, so it does not stay registered on the activity
	 * after this fragment is gone.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Opens the area picker with request code 0, the code that onActivityResult checks for.
		case R.id.et_reg_company_area:
			intent.setClass(getActivity(), ShowTotalActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_AREA);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_reg_company_code:
			String phone=et_reg_company_cellphone.getText().toString();
			// An empty phone number gets a toast and starts neither the countdown nor the request.
			if(!TextUtils.isEmpty(phone)){
				tv_reg_company_code.setText("60秒后重发");
				// A disabled label takes no taps, so no new countdown can start until
				// handleMessage enables it again at zero.
				tv_reg_company_code.setEnabled(false);
				time=60;
				new Thread(new Runnable() {					
					@Override
					public void run() {
						// Each pass sleeps one second, lowers time and posts it. Starting from 60,
						// the messages carry 59, 58 and so on down to 0, sixty messages in all,
						// and the loop ends once time reaches 0.
						while(time>0){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							time--;
							Message msg=new Message();
							msg.what=0;
							msg.arg1=time;
							mHandler.sendMessage(msg);
						}				
					}
				}).start();
				// The request runs alongside the countdown. Its result only produces a toast and
				// never stops the countdown.
				String url=NetU.getUrlPhonecode(phone, 1);
				Ion.with(AppContext.getInstance())  
				.load(url)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						if(json!=null)
						{
							int code=json.get("errcode").getAsInt();
							// A positive errcode is a failure, shown with errinfo or with a
							// fallback text if errinfo is empty. Zero or below counts as sent.
							if(code>0)
							{
								String info=json.get("errinfo").getAsString();
								if(!TextUtils.isEmpty(info))
									ToastUtil.showShort(info);
								else {
									ToastUtil.showShort("验证码获取失败");
								}
							}else {
								ToastUtil.showShort("验证码已发送到您的手机");
								
							}
						}else {
							ToastUtil.showShort("获取验证码失败");
						}
					}
				});
			}else {
				ToastUtil.showShort("请填写您的手机号");
			}
			break;
		case R.id.btn_reg_company_commit:
			String name=et_reg_company_shortname.getText().toString();
			String area=et_reg_company_area.getText().toString();
			String pwd1=et_reg_company_pwd1.getText().toString();
			String pwd2=et_reg_company_pwd2.getText().toString();
			String cellPhone=et_reg_company_cellphone.getText().toString();
			String phoneCode=et_reg_company_code.getText().toString();
			String fullname=et_reg_company_fullname.getText().toString();
			String address=et_reg_company_address.getText().toString();
			// The checks run in this order, and the first empty field stops submission with its
			// own toast. Only after all of them pass are the passwords compared and their length
			// checked.
			if(TextUtils.isEmpty(name)){
				ToastUtil.showShort("请填写公司简称");
				return;
			}else if(TextUtils.isEmpty(area)){
				ToastUtil.showShort("请选择区域");
				return;
			}else if(TextUtils.isEmpty(pwd1)){
				ToastUtil.showShort("请设置密码");
				return;
			}else if(TextUtils.isEmpty(pwd2)){
				ToastUtil.showShort("请填写重复密码");
				return;
			}else if(TextUtils.isEmpty(cellPhone)){
				ToastUtil.showShort("手机号不能为空");
				return;
			}else if(TextUtils.isEmpty(phoneCode)){
				ToastUtil.showShort("请填写验证码");
				return;
			}else if(TextUtils.isEmpty(fullname)){
				ToastUtil.showShort("请填写公司全称");
				return;
			}else if(TextUtils.isEmpty(address)){
				ToastUtil.showShort("请填写地址");
				return;
			}
			if(!pwd1.equals(pwd2)){
				ToastUtil.showShort("两次密码不一致");
				return;
			}
			// Length counts characters: a matching 12345 is rejected, while 123456 passes.
			if(pwd1.length()<6){
				ToastUtil.showShort("密码不能小于6位");
				return;
			}
			U.showHud(getActivity(), "正在注册 ");
			// The reply may come after the fragment has left its activity.
			final Activity activity = getActivity();
			// province and city come from the last area picked in onActivityResult. The password
			// is kept out of the URL and sent as a POST body parameter instead.
			String urlReg=NetU.getUrlRegCompany(cellPhone, name, province, city, phoneCode, fullname, address);
			Ion.with(AppContext.getInstance())  
			.load("POST", urlReg)
			.setBodyParameter("password", pwd1)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject json) {
					if(json!=null)
					{
						// As with the code request, an errcode above 0 is a failure. Otherwise
						// registration succeeded, and the captured activity is finished.
						int errcode=json.get("errcode").getAsInt();
						if(errcode>0)
						{
							String info =json.get("errinfo").getAsString();
							if(!TextUtils.isEmpty(info))
								ToastUtil.showShort(info);
							else {
								ToastUtil.showShort("注册失败");
							}
						}else {
							ToastUtil.showShort("注册成功");
							activity.finish();
						}
						// The progress hud is dismissed on both branches, but after finish() on
						// success; a null response tells of the failed connection.
						U.disHud();
					}else {
						ToastUtil.showShort("网络连接失败");
						U.disHud();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on the UI thread for each countdown tick and shows the seconds left. At 0 it enables
	 * the label again and restores its request text. Returning false also lets the Handler's own
	 * handleMessage run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			tv_reg_company_code.setText(msg.arg1+"秒后重发");
			if(msg.arg1==0){
				tv_reg_company_code.setEnabled(true);
				tv_reg_company_code.setText("获取验证码");
			}
			break;

		default:
			break;
		}
		return false;
	}
	/**
	 * Reads the area chosen in ShowTotalActivity from the bean extra. Without a province name, the
	 * area name is shown alone and both ids become 9999. Otherwise the text is the province and
	 * the name joined by two spaces, and the ids are the bean's province id and id, so province id
	 * 3 and id 45 give 3 and 45.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if (resultCode == activity.RESULT_OK && requestCode == 0) {
			AreaEntity bean = (AreaEntity) data.getSerializableExtra("bean");
			if(TextUtils.isEmpty(bean.provinceName)){
				et_reg_company_area.setText(bean.getName());
				province="9999";
				city="9999";
			}else {
				et_reg_company_area.setText(bean.provinceName+"  "+bean.getName());
				province=bean.getProvinceId()+"";
				city=bean.getId()+"";
			}							
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
