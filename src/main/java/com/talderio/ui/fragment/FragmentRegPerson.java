/*
 * Registers a personal account from a form holding a name, an area, two passwords, a phone number
 * and a phone code. Tapping the area field opens a picker whose result fills province and city.
 * Tapping the code label starts a one-second countdown on a background thread, which posts to
 * mHandler so the label changes on the UI thread, and at the same time requests a code for the
 * phone. Submitting checks the fields, posts the registration with the password in the body, and
 * finishes the host activity when the server's errcode is not positive.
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

public class FragmentRegPerson extends BaseFragment implements View.OnClickListener, Handler.Callback{
		
	private EditText et_reg_person_name;
	private EditText et_reg_person_area;
	private EditText et_reg_person_pwd1;
	private EditText et_reg_person_pwd2;
	private EditText et_reg_person_cellphone;
	private EditText et_reg_person_code;
	private TextView tv_reg_person_code;
	private Button btn_reg_person_commit;
	/**
	 * Area ids as strings, written only by onActivityResult and null until an area is chosen.
	 */
	private String province;
	private String city;
	/**
	 * Seconds left before another code can be requested. It is reset to 60 on each request and
	 * lowered by the countdown thread.
	 */
	private int time = 60;
	private Handler mHandler;	
	/**
	 * Registers the receiver for the person action on the activity; onDestroy undoes this.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.registerReceiver(getActivity(), fReceiver, "com.fblife.reg.person");
		super.onCreate(savedInstanceState);
	}
	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String action_type = intent.getStringExtra("action_type");
			if (action.equals("com.fblife.reg.person")) {
				if (action_type.equals("checked")) {

				}
			}
		}
	};
	/**
	 * findViews runs before setListeners, which needs the views. initVars creates the handler the
	 * countdown thread sends to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_reg_person, container,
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
		et_reg_person_name=(EditText) view.findViewById(R.id.et_reg_person_name);
		et_reg_person_area=(EditText) view.findViewById(R.id.et_reg_person_area);
		et_reg_person_pwd1=(EditText) view.findViewById(R.id.et_reg_person_pwd1);
		et_reg_person_pwd2=(EditText) view.findViewById(R.id.et_reg_person_pwd2);
		et_reg_person_cellphone=(EditText) view.findViewById(R.id.et_reg_person_cellphone);
		et_reg_person_code=(EditText) view.findViewById(R.id.et_reg_person_code);
		btn_reg_person_commit=(Button) view.findViewById(R.id.btn_reg_person_commit);
		tv_reg_person_code=(TextView) view.findViewById(R.id.tv_reg_person_code);
	}
	@Override
	public void initVars() {
		// Created while on the main thread with this fragment as callback, so ticks posted from
		// the worker thread are handled on the UI thread.
		mHandler=new Handler(this);
	}
	@Override
	public void setListeners() {
		tv_reg_person_code.setOnClickListener(this);
		et_reg_person_area.setOnClickListener(this);
		btn_reg_person_commit.setOnClickListener(this);		
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Request code 0 here must match the check in onActivityResult.
		case R.id.et_reg_person_area:
			intent.setClass(getActivity(), ShowTotalActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_AREA);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_reg_person_code:
			String phone=et_reg_person_cellphone.getText().toString();
			// Without a phone number only a toast is shown, and neither the countdown nor the
			// request starts.
			if(!TextUtils.isEmpty(phone)){
				tv_reg_person_code.setText("60秒后重发");
				// While disabled, the label ignores taps, so the countdown cannot be restarted
				// until handleMessage enables it at zero.
				tv_reg_person_code.setEnabled(false);
				time=60;
				new Thread(new Runnable() {					
					@Override
					public void run() {
						// Sleeps a second, then posts the lowered value: 59 first, then down to 0,
						// after which the loop stops.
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
				String url=NetU.getUrlPhonecode(phone, 1);
				Ion.with(AppContext.getInstance())  
				.load(url)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						if(json!=null)
						{
							// An errcode above 0 means the code was not sent, and errinfo or a
							// fallback text is shown. Any other value reports success.
							int code=json.get("errcode").getAsInt();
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
		case R.id.btn_reg_person_commit:		
			String name=et_reg_person_name.getText().toString();
			String area=et_reg_person_area.getText().toString();
			String pwd1=et_reg_person_pwd1.getText().toString();
			String pwd2=et_reg_person_pwd2.getText().toString();
			String cellPhone=et_reg_person_cellphone.getText().toString();
			String phoneCode=et_reg_person_code.getText().toString();
			// The first empty field in this order stops submission with its own toast. The
			// equality and six-character checks follow only after all fields are filled.
			if(TextUtils.isEmpty(name)){
				ToastUtil.showShort("姓名不能为空");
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
			}
			if(!pwd1.equals(pwd2)){
				ToastUtil.showShort("两次密码不一致");
				return;
			}
			if(pwd1.length()<6){
				ToastUtil.showShort("密码不能小于6位");
				return;
			}
			U.showHud(getActivity(), "正在注册 ");
			// The reply may come after the fragment has left its activity.
			final Activity activity = getActivity();
			// Uses the province and city set by the last area pick. The password goes as a POST
			// body parameter, not in the URL.
			String urlReg=NetU.getUrlRegPerson(cellPhone, name, province, city, phoneCode);
			Ion.with(AppContext.getInstance())  
			.load("POST", urlReg)
			.setBodyParameter("password", pwd1)
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				
				@Override
				public void onCompleted(Exception e, JsonObject json) {
					if(json!=null)
					{
						// A positive errcode is a failure with errinfo or a fallback toast.
						// Otherwise the captured activity is finished.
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
						// The hud is dismissed on every reply with a body, after finish on
						// success. The null branch below handles a failed connection.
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
	 * Handles each countdown tick on the UI thread. At 0 the label is enabled and its request text
	 * is restored. Returning false lets the Handler's own handling run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			tv_reg_person_code.setText(msg.arg1+"秒后重发");
			if(msg.arg1==0){
				tv_reg_person_code.setEnabled(true);
				tv_reg_person_code.setText("获取验证码");
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Reads the picked AreaEntity from the bean extra. An empty provinceName shows only the name
	 * and sets both ids to 9999. Otherwise province and name are shown with two spaces between
	 * them, and the ids become strings, so province id 3 and id 45 give 3 and 45.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if (resultCode == activity.RESULT_OK && requestCode == 0) {
			AreaEntity bean = (AreaEntity) data.getSerializableExtra("bean");
			if(TextUtils.isEmpty(bean.provinceName)){
				et_reg_person_area.setText(bean.getName());
				province="9999";
				city="9999";
			}else {
				et_reg_person_area.setText(bean.provinceName+"  "+bean.getName());
				province=bean.getProvinceId()+"";
				city=bean.getId()+"";
			}							
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
