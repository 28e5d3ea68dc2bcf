/*
 * Keeps one shared XMPP connection in static state and offers blocking helpers over it to connect,
 * log in, register, change or delete an account and open chats. startChat first fetches the chat
 * server address, then calls init, which uses conServer to build a fresh connection and attaches
 * the chat listener to it, and finally logs in, retrying both steps. The listener uses the context
 * stored by startChat, so startChat is the entry point that must run before messages arrive. The
 * chats cache is filled by getFriendChat and cleared whenever conServer makes a new connection.
 */
package com.talderio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.ui.activity.MessageActivity;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Registration;

public class XmppHelper
{
	private static XMPPConnection connection;
	
	/**
	 * Keyed by the bare user id with no domain part, and holds only chats opened on the current
	 * connection.
	 */
	public static Map<String, Chat> chats = new HashMap<String, Chat>();
	
	public static NotificationManager mNotificationManager = null;
	public static Notification mNotification = null;
	/**
	 * Set by startChat and read by the message listener for its broadcasts and notifications.
	 */
	static Context mContext = null;
	public static XMPPConnection getConnection()
	{
		return connection;
	}
	/**
	 * The listener is added only after a successful connect, and each call makes a new connection,
	 * so each connection gets it once.
	 */
	public static boolean init(Context context)
	{
		
			boolean istrue = conServer();
			if (istrue)
			{
				if (connection != null)
					connection.getChatManager().addChatListener(listener);
			}
			return istrue;
	}
	
	/**
	 * Returns true only when both connect and login succeed, and it blocks on the network
	 * throughout.
	 */
	public static boolean startChat(Context cz,String userId,String pwd)
	{
		mContext = cz;
		// The address is fetched before the connection below is made, so that it goes to the fresh
		// one; the stored one stays when the fetch fails. This runs on a worker thread.
		try {
			String result = Ion.with(cz.getApplicationContext())
			.load(NetU.getUrlChatIp())
			.asString()
			.get();
			if(!TextUtils.isEmpty(result))
			{
				U.CHAT_SERVER = result;
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		boolean isSuccess = false;
		int i = 5;//最多重连6次
		
		boolean istrue = init(cz);
		// The first try plus i counting down from 5 to 0 gives up to seven connect attempts in
		// all; login uses the same count.
		while(istrue == false && i >= 0)
		{
			istrue = init(cz);
			i--;
		}
		// Login is never tried without a connection.
		if(istrue)
		{
			int j = 5;//最多重连6次
			isSuccess = login(userId, pwd);
			while(isSuccess == false && j >= 0)
			{
				isSuccess = login(userId, pwd);
				j--;
			}
		}
		
		return isSuccess;
	}
	
	
	
	/**
	 * Returns false on XMPPException, but the field already holds the new connection that failed
	 * to connect.
	 */
	public static boolean conServer()
	{
		boolean isConServer = false;
		
		ConnectionConfiguration config = new ConnectionConfiguration(
				U.CHAT_SERVER, U.CHAT_PORT);
		// With SASL disabled, login takes the non-SASL path.
		config.setSASLAuthenticationEnabled(false);
		try {
				// A new connection replaces the last one, with the chats made on it.
				if (connection != null)
					connection.disconnect();
				chats.clear();
				connection = new XMPPConnection(config);
				
				connection.connect();
				
				isConServer = true;
		} catch (XMPPException e) {

		}
		return isConServer;
	}

	/**
	 * Returns 0 when there is no connection or no reply before the timeout, 1 on success, 2 when
	 * the error text equals "conflict(409)" in any case, and 3 on any other error.
	 */
	public static int regist(String account, String psw)
	{
		int check=0;
		if (connection == null)
			return 0;
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connection.getServiceName());
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", account);
		attributes.put("password", psw);
		attributes.put("android", "geolo_createUser_android");
		reg.setAttributes(attributes);
		// Matches only IQ replies carrying this request's packet id.
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));
		// The collector is made before sending so that a fast reply is not missed, and it is
		// cancelled once the reply or the timeout comes.
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		if (result == null)
		{
			Log.e("RegistActivity", "No response from server.");
		} 
		else if (result.getType() == IQ.Type.RESULT) 
			{
				check = 1;//注册成功
			} 
		
		else {
			if (result.getError().toString().equalsIgnoreCase("conflict(409)")) 
			{
				Log.e("RegistActivity", "IQ.Type.ERROR: "
						+ result.getError().toString());
				check = 2;//已经存在
			}
			else
			{
				Log.e("RegistActivity", "IQ.Type.ERROR: "+ result.getError().toString());	
				check = 3;//未注册
			}
		}
		return check;
	}

	/**
	 * Returns false when there is no connection or when login throws for any reason.
	 */
	public static boolean login(String account, String password)
	{
		boolean isLogin = false;
		try
		{
			if (connection != null)
			{
				connection.login(account, password);
				isLogin = true;
			}
		} catch (Exception xee)
		{
		
		}
		return isLogin;
	}

	/**
	 * Works on the connection passed in rather than on the shared field, and any exception gives
	 * false.
	 */
	public static boolean changePassword(XMPPConnection connection, String pwd)
	{
		boolean check = false;
		try
		{
			connection.getAccountManager().changePassword(pwd);
			check = true;
		} catch (Exception xee)
		{
			check = false;
		}
		return check;
	}

	public static boolean deleteAccount(XMPPConnection connection)
	{
		boolean check = false;
		try
		{
			connection.getAccountManager().deleteAccount();
			check = true;
		} catch (Exception xee)
		{
		}
		return check;
	}

	/**
	 * Each chat, whether opened locally or by a peer, gets a listener that stores and announces
	 * every incoming message.
	 */
	private static ChatManagerListener listener = new ChatManagerListener()
	{
		public void chatCreated(final Chat chat, final boolean createdLocally)
		{
			chat.addMessageListener(new MessageListener()
			{
				public void processMessage(Chat chat, Message newMsg)
				{
					
					final String fromName = newMsg.getFrom().split("@")[0];
					final String msg = newMsg.getBody();
					//保存入库消息
					U.u_msg = UtilMsg.getMsg(msg);
					U.u_msg.setUserName(U.u_msg.getSenderName());
					U.u_msg.setUserId(U.u_msg.getSenderId());
					U.u_msg.setTime(U.getTime() + "");
					
					U.u_msg.setSysId(AppContext.config.getUid());
					U.u_msg.setIsRead("false");
					// A database failure is only printed, and the broadcasts and notification
					// still go out.
					try {
						U.daoMessage.create(U.u_msg);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Each broadcast sends its own copy of the intent, which is changed for the next.
					Intent i = new Intent();
					i.setAction("com.fblife.chat");
					i.putExtra("type", "new_msg");
					mContext.sendBroadcast(new Intent(i));
					
					i.setAction("com.fblife.message");
					i.putExtra("type", "new_msg");
					mContext.sendBroadcast(new Intent(i));
					
					i.setAction("com.fblife.person");
					// Because the same intent is reused, this third copy also carries the earlier
					// "type" extra.
					i.putExtra("action_type", "new_msg");
					mContext.sendBroadcast(new Intent(i));
					
					//通知消息栏
					if(U.isApplicationBroughtToBackground(mContext)&&AppContext.config.getMsg_visible().equals("1"))
					{
						if(mNotificationManager==null)
						{
							mNotificationManager = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
						}
						
						mNotification = new Notification(R.drawable.icon_app, U.u_msg.getBody(),System.currentTimeMillis());
						   //设置为默认的灯光
						mNotification.defaults |= Notification.DEFAULT_LIGHTS;
						mNotification.flags |=Notification.FLAG_AUTO_CANCEL ;
						Intent notificationIntent = new Intent(mContext, MessageActivity.class);
						
						PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
						mNotification.setLatestEventInfo(mContext, U.u_msg.getUserName(), U.u_msg.getBody(), contentIntent);
						
						// The fixed id 0 makes each new message replace the previous notification,
						// and auto-cancel clears it when tapped.
						mNotificationManager.notify(0, mNotification);
					}
				}
			});
		}
	};

	
	/**
	 * Returns null when there is no connection, and otherwise one chat per user id for the current
	 * connection.
	 */
	public static Chat getFriendChat(String userid, MessageListener listenter)
	{
		if (connection == null)
			return null;
		// 聊天
		Iterator<String> keys = chats.keySet().iterator();
		while (keys.hasNext())
		{
			String tempKey = keys.next();
			// A cached chat is returned as it is, so the listener passed in applies only when a
			// new chat is made.
			if (tempKey.equals(userid))
				return chats.get(tempKey);
		}
		// The peer address is the user id joined by "@" to the server's service name, for example
		// user "42" on service "host" becomes "42@host".
		Chat newChat = connection.getChatManager().createChat(
				userid + "@" + connection.getServiceName(), listenter);
		chats.put(userid, newChat);
		return newChat;
	}
}
