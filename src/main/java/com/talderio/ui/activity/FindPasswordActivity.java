/*
 * Lets a user reset a forgotten password by phone: one button asks the server to text a
 * verification code and starts a 60-second resend countdown, and the other posts the code and a
 * new password. The countdown runs on a background thread that lowers the shared time field once
 * per second and sends each value through mHandler to handleMessage, which updates the button on
 * the UI thread. A successful reset clears the saved password in AppContext.config and deletes all
 * saved config rows through U.daoConfig. After two seconds it opens LoginActivity and finishes
 * this screen.
 */
package com.talderio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener
                                                        ,Handler.Callback
{
	private TextView tv_common_actionbar;//标题
	private ImageView iv_common_actionbar_back;//返回
	private EditText et_findpwd_phone;//手机号码
	private EditText et_findpwd_code;//验证码
	private EditText et_findpwd_pwd;//新密码
	private Button btn_findpwd_getCode;//获取验证码
	private Button btn_findpwd_resetPwd;//重置密码
	
	public static Activity main;
	
	/**
	 * Created in initVars with this activity as its callback, so countdown messages end up in
	 * handleMessage.
	 */
	private Handler mHandler;
	/**
	 * Seconds left before the code can be requested again; the countdown thread counts it down and
	 * the UI thread sets it back to 60.
	 */
	private int time=60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews()
	{
		tv_common_actionbar=(TextView)findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_findpwd_title);
		iv_common_actionbar_back=(ImageView)findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		et_findpwd_phone=(EditText)findViewById(R.id.et_findpwd_phone);
		et_findpwd_code=(EditText)findViewById(R.id.et_findpwd_code);
		et_findpwd_pwd=(EditText)findViewById(R.id.et_findpwd_pwd);
		btn_findpwd_getCode=(Button)findViewById(R.id.btn_findpwd_getCode);
		btn_findpwd_resetPwd=(Button)findViewById(R.id.btn_findpwd_resetPwd);
		super.findViews();
	}

	@Override
	public void initVars()
	{
		// Built on the UI thread during onCreate, so its messages and posted runnables run on that
		// thread.
		mHandler=new Handler(this);
		super.initVars();
	}

	@Override
	public void setListeners()
	{
		iv_common_actionbar_back.setOnClickListener(this);
		btn_findpwd_getCode.setOnClickListener(this);
		btn_findpwd_resetPwd.setOnClickListener(this);
		super.setListeners();
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.iv_common_actionbar_back://返回
			finish();
			break;
		case R.id.btn_findpwd_getCode://获取验证码
			String phone=et_findpwd_phone.getText().toString();
			if(!TextUtils.isEmpty(phone))
			{
				//开始计时
				btn_findpwd_getCode.setText("60秒后重发");
				// Disabling the button stops a second countdown thread from starting while one is
				// running.
				btn_findpwd_getCode.setEnabled(false);
				time=60;
				new Thread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// Starting at 60, each pass sleeps one second, counts down and sends the
						// new value, so the messages carry 59 down to 0 and the loop ends after
						// sending 0.
						while(time>0)
						{
							try
							{
								// An interrupt is only logged; the count still goes down, so the
								// loop still ends.
								Thread.sleep(1000);
							} catch(InterruptedException e)
							{
								e.printStackTrace();
							}
							
							time--;
							
							Message msg=new Message();
							// handleMessage only acts on what 0, and arg1 holds the seconds left.
							msg.what=0;
							msg.arg1=time;
							mHandler.sendMessage(msg);
						}
					}
				}).start();
				
				//获取手机验证码
				String url=NetU.getUrlPhonecode(phone, 2);
				// Sent while the countdown runs, so the button stays locked for the full 60
				// seconds whether or not this request succeeds.
				Ion.with(AppContext.getInstance()).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>()
				{
					
					@Override
					public void onCompleted(Exception arg0,JsonObject result)
					{
						if(result!=null)
						{
							JSONObject obj=null;
							String errorcode="";
							try
							{
								// The Gson result is parsed again with org.json to check for
								// errcode; getString throws when the key is missing, which sets
								// obj to null and shows the general failure message.
								obj = new JSONObject(result.toString());
								errorcode=obj.getString("errcode");
							} catch(JSONException e)
							{
								e.printStackTrace();
								obj=null;
							}
							// A JSON null errcode comes back from getString as the text "null" and
							// is also treated as a failure.
							if(obj!=null&&!errorcode.equals("null"))
							{
							int code=result.get("errcode").getAsInt();
							// A positive errcode means failure, and the server's errinfo is shown
							// if it is not empty; zero or negative means the text message was
							// sent.
							if(code>0)
							{
								String info=result.get("errinfo").getAsString();
								if(!TextUtils.isEmpty(info))
									ToastUtil.showShort(info);
								else
									ToastUtil.showShort("验证码获取失败");
							}else
							{
								ToastUtil.showLong("验证码已发送到您的手机,请查收短信");
							}
							}else
							{
								ToastUtil.showShort("获取验证码失败");
							}
						}else
						{
							ToastUtil.showShort("获取验证码失败");
						}
						
					}
				});
				
			}else
			{
				ToastUtil.showShort("请填写您的手机号");
			}
			break;
		case R.id.btn_findpwd_resetPwd://重置密码 
			String phone1=et_findpwd_phone.getText().toString();
			String code=et_findpwd_code.getText().toString();
			String pwd=et_findpwd_pwd.getText().toString();
			// The checks run in order and only the first failure is reported; for example, an
			// empty code with a 5-character password shows only the missing-code message.
			if(TextUtils.isEmpty(phone1))
				ToastUtil.showShort("请填写手机号");
			else if(TextUtils.isEmpty(code))
				ToastUtil.showShort("请填写验证码");
			else if(TextUtils.isEmpty(pwd))
				ToastUtil.showShort("请填写新密码");
			else if(pwd.length()<6)
				ToastUtil.showShort("密码长度不能小于6位");
			else
			{
				U.showHud(this, "正在验证");
				// The phone and code go into the URL, while the new password is sent in the POST
				// body.
				String url=NetU.getUrlResetpass(phone1, code);
				Ion.with(AppContext.getInstance()).load("POST", url).setBodyParameter("password", pwd).asJsonObject().setCallback(new FutureCallback<JsonObject>()
				{
					
					@Override
					public void onCompleted(Exception arg0,JsonObject result)
					{
						if(result!=null)
						{
							int errinfo=result.get("errcode").getAsInt();
							if(errinfo>0)
							{
								String info=result.get("errinfo").getAsString();
								if(!TextUtils.isEmpty(info))
									ToastUtil.showShort(info);
								else 
									ToastUtil.showShort("重置密码失败");
								U.disHud();
							}else
							{
								if(AppContext.config!=null)
								{
									// Clearing the password and the config table means
									// LoginActivity finds no saved row and leaves its fields
									// empty.
									AppContext.config.setPassword("");
								}
								try
								{
									U.daoConfig.deleteBuilder().delete();
								} catch(SQLException e)
								{
									e.printStackTrace();
								}
								ToastUtil.showShort("重置密码成功");
								U.disHud();
								// The two-second delay keeps the success message on screen before
								// switching to LoginActivity.
								mHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										Intent intent=new Intent(FindPasswordActivity.this, LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}, 2000);
							}
						}
						// Runs for every outcome, so a null result also hides the progress
						// indicator, although no message is shown in that case.
						U.disHud();
					}
				});
			}
			
			break;
			
		}
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			// An arg1 of 0 is the last tick: the button text goes back, the button is enabled
			// again and time is reset for the next request.
			if(msg.arg1>0)
				btn_findpwd_getCode.setText(msg.arg1+"秒后重发");
			else
			{
				btn_findpwd_getCode.setText("获取验证码");
				btn_findpwd_getCode.setEnabled(true);
				time=60;
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run afterwards, and for a plain
		// Handler that does nothing.
		return false;
	}
}
