/*
 * Shows the personal-center screen: the user's name and avatar from AppContext.config, entries
 * that open other activities, and two badges, one counting unread chat messages and one red dot
 * for new notices. A receiver registered in onCreate and unregistered in onDestroy counts incoming
 * chat broadcasts and reports the count to the "com.fblife.main" broadcast. A "com.fblife.person"
 * broadcast starts a two-step notice check: first the server's update time goes into nowtime, then
 * the notice count between the stored last-seen time and nowtime decides the dot. Opening notices
 * saves nowtime as the new last-seen time. Logout clears stored config and returns to the login
 * screen.
 */
package com.talderio.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.ui.activity.BuddyActivity;
import com.talderio.ui.activity.ChangePasswordActivity;
import com.talderio.ui.activity.ContactActivity;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MyCollectActivity;
import com.talderio.ui.activity.MyInfoActivity;
import com.talderio.ui.activity.MySearchActivity;
import com.talderio.ui.activity.MySourceActivity;
import com.talderio.ui.activity.NoticeActivity;
import com.talderio.ui.activity.RongMsgActivity;
import com.talderio.ui.activity.SettingActivity;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.UtilSP;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.logic.MessageLogic;

import java.sql.SQLException;

public class FragmentPerson extends BaseFragment implements View.OnClickListener
{
	private TextView tv_common_actionbar, tv_person_name, iv_person_new_msg;
	private ImageView img_person_avaster, iv_person_notice_redpoint;

	private Button btn_person_shangquan, btn_person_xiaoxi, btn_person_tongzhi;

	private RelativeLayout layout_person_info, layout_person_source, layout_person_contact,
	layout_person_search, layout_person_collect, layout_person_changepwd, layout_person_setting,
	layout_person_logout;
	/**
	 * Server update time from the last successful check; saved as the last-seen time when notices
	 * are opened, and null until a check has completed.
	 */
	String nowtime;
	/**
	 * Last-seen notice time read from preferences, "0" when none has been saved.
	 */
	String lasttime;
	private int mNoticeNumber;

	/**
	 * @category 小窗口消息
	 */
	private int record = 0;

	/**
	 * Registered here and unregistered in onDestroy, so the receiver lives for the whole fragment,
	 * across any recreation of its view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fblife.person");
		intentFilter.addAction(MessageLogic.ACTION_P2P_MESSAGE_RECEVICE);
		intentFilter.addAction(MessageLogic.ACTION_GROUP_MESSAGE_RECEVICE);
		intentFilter.addAction(MessageLogic.ACTION_DISCUSSION_MESSAGE_RECEVICE);
		intentFilter.addAction(MessageLogic.ACTION_CHATROOM_MESSAGE_RECEVICE);
		intentFilter.addAction(MessageLogic.ACTION_CUSTOMER_SERVICE_MESSAGE_RECEVICE);
		getActivity().registerReceiver(fReceiver, intentFilter);

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Order matters: initVars and setListeners use the views that findViews looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_person, container, false);
		findViews(view);
		initVars();
		setListeners();
		return view;
	}

	@Override
	public void findViews(View view)
	{
		tv_common_actionbar = (TextView) view.findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(getString(R.string.text_person_actionbar_title));
		img_person_avaster = (ImageView) view.findViewById(R.id.img_person_avaster);// 个人头像

		layout_person_info = (RelativeLayout) view.findViewById(R.id.layout_person_info);
		layout_person_source = (RelativeLayout) view.findViewById(R.id.layout_person_source);
		layout_person_search = (RelativeLayout) view.findViewById(R.id.layout_person_search);
		layout_person_collect = (RelativeLayout) view.findViewById(R.id.layout_person_collect);
		layout_person_changepwd = (RelativeLayout) view.findViewById(R.id.layout_person_changepwd);
		layout_person_contact = (RelativeLayout) view.findViewById(R.id.layout_person_contact);
		layout_person_setting = (RelativeLayout) view.findViewById(R.id.layout_person_setting);
		layout_person_logout = (RelativeLayout) view.findViewById(R.id.layout_person_logout);

		btn_person_shangquan = (Button) view.findViewById(R.id.btn_person_business);
		btn_person_xiaoxi = (Button) view.findViewById(R.id.btn_person_message);
		btn_person_tongzhi = (Button) view.findViewById(R.id.btn_person_notice);

		tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);

		iv_person_new_msg = (TextView) view.findViewById(R.id.iv_person_new_msg);
		iv_person_notice_redpoint = (ImageView) view.findViewById(R.id.iv_person_notice_redpoint);

	}

	/**
	 * The avatar is loaded again by the receiver on a "head" broadcast.
	 */
	@Override
	public void initVars()
	{
		String name = AppContext.config.getName();
		tv_person_name.setText(name);
		ImageLoader.getInstance().displayImage(AppContext.config.getHeadimage(),
				img_person_avaster, AppContext.UILOptions_avaster);
	}

	@Override
	public void setListeners()
	{
		btn_person_shangquan.setOnClickListener(this);
		btn_person_xiaoxi.setOnClickListener(this);
		btn_person_tongzhi.setOnClickListener(this);
		img_person_avaster.setOnClickListener(this);
		layout_person_info.setOnClickListener(this);
		layout_person_source.setOnClickListener(this);
		layout_person_search.setOnClickListener(this);
		layout_person_collect.setOnClickListener(this);
		layout_person_changepwd.setOnClickListener(this);
		layout_person_contact.setOnClickListener(this);
		layout_person_setting.setOnClickListener(this);
		layout_person_logout.setOnClickListener(this);

	}

	/**
	 * Pairs with the registration in onCreate; leaving it out would leave the receiver registered
	 * on the activity.
	 */
	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// A single intent shared by all cases: a case that breaks sets its target and falls
		// through to startActivity at the end. Avatar and logout return early, and logout's
		// confirm handler reuses this intent later.
		Intent intent = new Intent();
		switch (v.getId())
		{
		// Avatar taps do nothing; the return skips the startActivity at the end.
		case R.id.img_person_avaster:// 头像
			return;
		/**
		 * 点击进入：商圈
		 */
		case R.id.btn_person_business:
			intent.setClass(AppContext.getInstance(), BuddyActivity.class);
			break;

		/**
		 * 点击进入：小窗口消息
		 */
		case R.id.btn_person_message:
			intent.setClass(AppContext.getInstance(), RongMsgActivity.class);
			// Clearing the count here lets the receiver start again from 1. The "red_dis"
			// broadcast tells the main screen to hide its own badge.
			record = 0;
			iv_person_new_msg.setVisibility(View.GONE);
			Intent intentMain = new Intent();
			intentMain.setAction("com.fblife.main");
			intentMain.putExtra("action_type", "red_dis");
			getActivity().sendBroadcast(intentMain);
			
			break;

		/**
		 * 点击进入：通知
		 */
		case R.id.btn_person_notice:
			intent.setClass(AppContext.getInstance(), NoticeActivity.class);
			iv_person_notice_redpoint.setVisibility(View.GONE);
			// Saving nowtime as last-seen makes the next count query start from this moment.
			UtilSP util = new UtilSP(getActivity());
			util.putValue("key_db_notice_lasttime", nowtime);
			break;

		/**
		 * 点击进入：个人资料
		 */
		case R.id.layout_person_info:
			intent.setClass(AppContext.getInstance(), MyInfoActivity.class);
			break;

		/**
		 * 点击进入：我的资源
		 */
		case R.id.layout_person_source:
			intent.setClass(AppContext.getInstance(), MySourceActivity.class);
			break;

		/**
		 * 点击进入：我的搜索
		 */
		case R.id.layout_person_search:
			intent.setClass(AppContext.getInstance(), MySearchActivity.class);
			break;
		/**
		 * 点击进入：我的收藏
		 */
		case R.id.layout_person_collect:
			intent.setClass(AppContext.getInstance(), MyCollectActivity.class);
			break;
		/**
		 * 点击进入：更改密码
		 */
		case R.id.layout_person_changepwd:
			intent.setClass(AppContext.getInstance(), ChangePasswordActivity.class);
			break;
		/**
		 * 点击进入：联系我们
		 */
		case R.id.layout_person_contact:
			intent.setClass(AppContext.getInstance(), ContactActivity.class);
			break;
		/**
		 * 点击进入：设置
		 */
		case R.id.layout_person_setting:
			intent.setClass(AppContext.getInstance(), SettingActivity.class);
			break;
		/**
		 * 点击进入：退出，入口还是回到登录界面
		 */
		case R.id.layout_person_logout:
			final AlertDialog dialog = U.getCustomDialog(getActivity());
			U.tv_custom_dialog_content.setText("您确定要退出当前登录帐号吗？");
			U.btn_custom_dialog_cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			U.btn_custom_dialog_ok.setText("退出");
			// Confirming dismisses the dialog and deletes through daoConfig's deleteBuilder with
			// no conditions set, only printing any SQLException. It then finishes the host
			// activity, opens LoginActivity with the shared intent and sends the logout request
			// for the uid; the empty callback ignores its result.
			U.btn_custom_dialog_ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					try
					{
						U.daoConfig.deleteBuilder().delete();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
					getActivity().finish();
					intent.setClass(AppContext.getInstance(), LoginActivity.class);
					startActivity(intent);
					String url = NetU.getUrlLogout(AppContext.config.getUid());
					Ion.with(AppContext.getInstance())
					.load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>()
					{
						@Override
						public void onCompleted(Exception arg0, JsonObject json)
						{
							
						}
					});
				}
			});
			dialog.show();
			// Returns so nothing starts until the user answers the dialog.
			return;

		default:
			break;
		}
		startActivity(intent);

	}
	

	private BroadcastReceiver fReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Two kinds of broadcast arrive here: the app's own person update and the chat
			// library's message actions registered in onCreate.
			if (intent.getAction().equals("com.fblife.person"))
			{
				String action_type = intent.getStringExtra("action_type");
				if ("head".equals(action_type))
				{
					ImageLoader.getInstance().displayImage(AppContext.config.getHeadimage(),
							img_person_avaster, AppContext.UILOptions_avaster);
				}
				else if ("checked".equals(action_type))
				{
					
				}
				// Runs for every "com.fblife.person" broadcast, whatever its action_type.
				loadDataForNewChexing();
			}
			else if (MessageLogic.ACTION_P2P_MESSAGE_RECEVICE.equals(intent.getAction())
					|| MessageLogic.ACTION_DISCUSSION_MESSAGE_RECEVICE.equals(intent.getAction())
					|| MessageLogic.ACTION_GROUP_MESSAGE_RECEVICE.equals(intent.getAction())
					|| MessageLogic.ACTION_CHATROOM_MESSAGE_RECEVICE.equals(intent.getAction())
					|| MessageLogic.ACTION_CUSTOMER_SERVICE_MESSAGE_RECEVICE.equals(intent
							.getAction()))
			{
				// Each chat broadcast adds one, and the badge shows the running total; after three
				// messages it reads "3", and "red_show" passes "3" to the main screen.
				++record;
				iv_person_new_msg.setVisibility(View.VISIBLE);
				iv_person_new_msg.setTextColor(Color.WHITE);
				iv_person_new_msg.setText(record + "");
				Intent intent1 = new Intent();
				intent1.setAction("com.fblife.main");
				intent1.putExtra("action_type", "red_show");
				intent1.putExtra("action_record", record + "");
				getActivity().sendBroadcast(intent1);
			}
			
		}
	};
	
	/**
	 * 获取通知的更新时间，再查询新通知数。
	 */
	public void loadDataForNewChexing()
	{
		// No format arguments, so the fixed URL is used unchanged.
		String url = String.format("http://app.example/index.php?c=interface&a=getupdate&upfrom=noticedata");
		LogUtil.e("api", ""+url);
		// Asynchronous; a failed request brings a null object and nothing happens.
		Ion.with(getActivity()).load(url).asJsonObject()
		.setCallback(new FutureCallback<JsonObject>()
		{
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject)
			{
				if (jsonObject != null)
				{
					int errcode = jsonObject.get("errcode").getAsInt();
					String errinfo = jsonObject.get("errinfo").getAsString();
					//错误码小于等于 0
					if (errcode <= 0)
					{
						// Only on success (errcode 0 or below) are both times set and the count
						// query chained, so updateDataForNewChexing runs after a successful time
						// fetch.
						JsonObject json = jsonObject.get("datainfo").getAsJsonObject();
						UtilSP util = new UtilSP(getActivity());
						// First run: nothing saved yet, so lasttime is "0" and the count covers
						// everything up to nowtime.
						lasttime = util.getSp().getString("key_db_notice_lasttime", "0");
						nowtime = json.get("time").getAsString();
						updateDataForNewChexing();
					}
				}
			}
		});
	}
	
	public void updateDataForNewChexing()
	{
		// Worked: lasttime "0" and nowtime T request fromtime=0&endtime=T, counting every notice
		// up to T.
		String url = String.format("http://app.example/index.php?c=interface&a=getnoticenum&fromtime=%s&endtime=%s",
				lasttime, nowtime);
		LogUtil.e("api", ""+url);
		Ion.with(getActivity()).load(url).asJsonObject()
		.setCallback(new FutureCallback<JsonObject>()
		{
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject)
			{
				if (jsonObject != null)
				{
					int errcode = jsonObject.get("errcode").getAsInt();
					String errinfo = jsonObject.get("errinfo").getAsString();
					//错误码小于等于 0
					if (errcode <= 0)
					{
							// Here datainfo is a number, not an object; any count above 0 shows
							// the dot and 0 or below hides it.
							mNoticeNumber = jsonObject.get("datainfo").getAsInt();
							if(mNoticeNumber>0)
							{
								iv_person_notice_redpoint.setVisibility(View.VISIBLE);
							}
							else
							{
								iv_person_notice_redpoint.setVisibility(View.GONE);
							}
					}
				}
			}
		});
	}

}
