/*
 * Logs a user in, then loads their profile and the notice list in the background. initVars fills
 * in the form when exactly one saved ConfigEntity row exists. A successful login fills
 * AppContext.config from the response, starts two follow-up requests, opens MainTabActivity and
 * finishes this screen. The user-info callback copies profile fields into AppContext.config and
 * saves it through U.daoConfig, and the notice callback replaces U.u_notices. Two text links open
 * FindPasswordActivity and RegisterActivity.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.entity.db.NoticeEntity;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * @说明: 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private EditText et_login_username;//用户名
	private EditText et_loing_password;//密码
	private Button btn_login;//登录
	private TextView tv_login_password;//忘记密码
	private TextView tv_login_register;//注册
	private final String UserName="UserName";
	
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		initVars();
		setListeners();
	}
	@Override
	public void findViews()
	{
		et_login_username=(EditText)findViewById(R.id.et_login_username);
		et_loing_password=(EditText)findViewById(R.id.et_loing_password);
		btn_login=(Button)findViewById(R.id.btn_login);
		tv_login_password=(TextView)findViewById(R.id.tv_login_password);
		tv_login_register=(TextView)findViewById(R.id.tv_login_register);
		super.findViews();
	}
	@Override
	public void initVars()
	{
		// Without a DAO the form is left empty and AppContext.config is not changed.
		if(U.daoConfig!=null)
		{
			try
			{
				ArrayList<ConfigEntity> cons=(ArrayList<ConfigEntity>) U.daoConfig.queryForAll();
				// Fills in the form only when the table holds exactly one row; zero rows (as after
				// a password reset) or several rows leave the fields empty.
				if(cons!=null&&cons.size()==1)
				{
					AppContext.config=cons.get(0);
					et_login_username.setText(AppContext.config.getUsername());
					et_loing_password.setText(AppContext.config.getPassword());
				}
			} catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		super.initVars();
	}
	@Override
	public void setListeners()
	{
		btn_login.setOnClickListener(this);
		tv_login_password.setOnClickListener(this);
		tv_login_register.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_login://登录
			String name=et_login_username.getText().toString();
			String pwd=et_loing_password.getText().toString();
			// Only the first missing field is reported, through U.sysOut instead of a toast.
			if(TextUtils.isEmpty(name))
				U.sysOut(this, "帐号不能为空");
			else if(TextUtils.isEmpty(pwd))
				U.sysOut(this, "密码不能为空");
			else
			{
				U.showHud(this, "正在登录");
				String url=NetU.getUrlDologin(name);
				// The username goes into the URL, and the password is sent in the POST body as
				// upass.
				Ion.with(AppContext.getInstance()).load("POST", url).setBodyParameter("upass", pwd).asJsonObject().setCallback(new FutureCallback<JsonObject>()
				{
					
					@Override
					public void onCompleted(Exception arg0,JsonObject result)
					{
						// Hidden first, so the progress indicator goes away whatever the outcome.
						U.disHud();
						if(result!=null)
						{
							int code=result.get("errcode").getAsInt();
							// A positive errcode is a failure, and the server's errinfo text is
							// shown when it is not empty.
							if(code>0)
							{
								String info=result.get("errinfo").getAsString();
								if(!TextUtils.isEmpty(info))
								ToastUtil.showShort(info);
								else
									ToastUtil.showShort("登录失败");
							}else
							{
								// Reuses the config loaded in initVars if there is one, so saved
								// fields that are not in this response keep their values.
								if(AppContext.config==null)
								{
								   AppContext.config=new ConfigEntity();
								}
								JsonObject datainfo=result.get("datainfo").getAsJsonObject();
								AppContext.config.setUid(datainfo.get("uid").getAsString());
								AppContext.config.setName(datainfo.get("name").getAsString());
								AppContext.config.setAuthkey(datainfo.get("authkey").getAsString());
								AppContext.config.setOpen(datainfo.get("open").getAsString());
								AppContext.config.setUsername(name);
								// The entered username and password are stored so the next launch
								// can fill in the form once this config is saved.
								AppContext.config.setPassword(pwd);
								
								// The user-info URL needs the uid set just above, so this request
								// has to come after those setters.
								String getuserinfo=NetU.getUrlGetUser(AppContext.config.getUid());
								Ion.with(AppContext.getInstance()).load(getuserinfo).asJsonObject().setCallback(new FutureCallback<JsonObject>()
								{
									
									@Override
									public void onCompleted(Exception arg0,JsonObject result)
									{
										if(result!=null)
										{
											int errorcode=result.get("errcode").getAsInt();
											if(errorcode<=0)
											{
												JsonObject info=result.get("datainfo").getAsJsonObject();
												AppContext.config.setPhone(info.get("phone").getAsString());
												AppContext.config.setFullname(info.get("fullname").getAsString());
												AppContext.config.setProvince(info.get("province").getAsString());
												AppContext.config.setCity(info.get("city").getAsString());
												AppContext.config.setIntro(info.get("intro").getAsString());
												AppContext.config.setHeadimage(info.get("headimage").getAsString());
												AppContext.config.setAddress(info.get("address").getAsString());
												AppContext.config.setUsertype(info.get("usertype").getAsString());
												AppContext.config.setMsg_visible(info.get("msg_visible").getAsString());
												AppContext.config.setToken(info.get("token").getAsString());
												AppContext.config.setBuddy_num(info.get("buddy_num").getAsString());
												AppContext.config.setCheyuan_num(info.get("cheyuan_num").getAsString());
												AppContext.config.setXunche_num(info.get("xunche_num").getAsString());
												AppContext.config.setIsdel(info.get("isdel").getAsString());
												AppContext.config.setDateline(info.get("dateline").getAsString());
												AppContext.config.setHeadimage(info.get("headimage").getAsString());
											}
										}
										// Saves the config even when the user-info request fails
										// or returns an error, so the login data set earlier is
										// still written.
										try
										{
											U.daoConfig.createOrUpdate(AppContext.config);
										} catch(SQLException e)
										{
											e.printStackTrace();
										}
									}
								});
								String url1=NetU.getUrlNoticeList();
								Ion.with(AppContext.getInstance()).load(url1).asJsonObject().setCallback(new FutureCallback<JsonObject>()
								{
									
									@Override
									public void onCompleted(Exception arg0,JsonObject result)
									{
										if(result!=null)
										{
											int errorcode=result.get("errcode").getAsInt();
											if(errorcode<=0)
											{
												JsonObject obj=result.get("datainfo").getAsJsonObject();
												String data=obj.get("data").toString();
												// The data array is read as raw JSON text and turned
												// into a list of NoticeEntity; the TypeToken
												// supplies the generic list type, which is erased at
												// runtime.
												U.u_notices=new Gson().fromJson(data, new TypeToken<ArrayList<NoticeEntity>>(){}.getType());
											}
										}
									}
								});
								//跳转
								Intent intent=new Intent();
								// Navigation happens at once without waiting for the two
								// background requests, so their callbacks run after
								// MainTabActivity has started.
								intent.setClass(AppContext.getInstance(), MainTabActivity.class);
								startActivity(intent);
								// Finishing removes the login screen, so pressing back on the main
								// screen does not return here.
								finish();
							}
						}else
							ToastUtil.showShort("网络连接失败");
					}
				});
			}
			break;
		case R.id.tv_login_password://忘记密码
			Intent intentPwd=new Intent();
			// This screen stays open underneath, so pressing back from password recovery returns
			// to it.
			intentPwd.setClass(this, FindPasswordActivity.class);
			startActivity(intentPwd);
			break;
		case R.id.tv_login_register://注册
			Intent intentReg=new Intent();
			intentReg.setClass(this, RegisterActivity.class);
			startActivity(intentReg);
			break;
		}
	}
}
