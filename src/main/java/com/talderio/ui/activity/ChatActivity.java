/*
 * Shows a one-to-one chat with a friend named by the intent extras "name", "bean" (the friend's
 * phone) and "id". It first loads the stored messages the friend sent or received, sorts them and
 * binds them to the list. Outgoing text, shared content and images are built as MessageEntity
 * objects, serialized with UtilMsg.toMsg, sent over the Smack Chat, stored, and then shown.
 * Incoming messages arrive through the "com.fblife.chat" broadcast and go into mQueue. The
 * background threadMsg takes them from there and posts them to mHandler, which changes msgs and
 * the list on the main thread using what codes 0, 1 and 2.
 */
package com.talderio.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity.CarImage;
import com.talderio.entity.db.InfoImages;
import com.talderio.entity.db.MessageEntity;
import com.talderio.ui.adapter.Adapter_lv_chat;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilImage;
import com.talderio.utils.UtilMsg;
import com.talderio.utils.UtilPhone;
import com.talderio.utils.XmppHelper;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity implements
		OnClickListener, Callback {
	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back; // 头部箭头
	private Button btn_chat_send;
	private EditText et_chat_message;
	private ListView lv_chat;
	private String friendName; // 聊天人姓名
	private String friendPhone; // 聊天人手机号
	private String friendId; // 聊天人id
	/**
	 * Text shared into this chat from the "list" extra; when it is non-empty, a confirm dialog
	 * opens that can send it as a share message.
	 */
	private String shareZhanneiContent;

	/**
	 * Loop condition for threadMsg; cleared on back navigation. It is only checked after
	 * mQueue.take() returns, so onDestroy interrupts a thread blocked on an empty queue.
	 */
	private boolean flag = true;// 判断 线程 threadMsg是否执行
	private Chat chat;
	private ArrayList<MessageEntity> msgs;
	private Adapter_lv_chat mAdapter;
	/**
	 * Created in initVars with this activity as its Callback, so handleMessage runs on the main
	 * thread: what 0 clears the input and refreshes, 1 shows the send-failure toast, 2 appends the
	 * message in obj to msgs.
	 */
	private Handler mHandler;
	/**
	 * Created without a capacity in initVars; the receiver puts matching messages here and
	 * threadMsg takes them.
	 */
	private LinkedBlockingDeque<MessageEntity> mQueue;

	ImageView iv_chat_phone, iv_chat_photo, iv_chat_add, iv_chat_home;
	/**
	 * Images chosen for the next sendPic call; a new list is built for each camera or gallery
	 * result.
	 */
	ArrayList<InfoImages> mDataImgs;
	InfoImages images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat);
		// Registered for the same action string the receiver checks; onDestroy unregisters it.
		U.registerReceiver(this, receiver, "com.fblife.chat");
		findViews();
		// Must follow findViews, because it sets the title and the adapter on views found there.
		initVars();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// The InterruptedException is caught inside threadMsg's run, which lets run return and
		// ends the thread.
		threadMsg.interrupt();
		super.onDestroy();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
		et_chat_message = (EditText) findViewById(R.id.et_chat_message);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		iv_chat_phone = (ImageView) findViewById(R.id.iv_chat_phone);
		iv_chat_photo = (ImageView) findViewById(R.id.iv_chat_photo);
		iv_chat_add = (ImageView) findViewById(R.id.iv_chat_add);
		iv_chat_home = (ImageView) findViewById(R.id.iv_chat_home);

		super.findViews();
	}

	@Override
	public void initVars() {
		mHandler = new Handler(this);
		mQueue = new LinkedBlockingDeque<MessageEntity>();
		// Started only after mQueue and mHandler exist, because its loop uses both; a Thread can
		// be started once, so this relies on initVars running once per instance.
		threadMsg.start();

		friendName = getIntent().getStringExtra("name");
		// The "bean" extra carries the friend's phone, which is used both as the chat address and
		// as the filter for stored messages.
		friendPhone = getIntent().getStringExtra("bean");
		friendId = getIntent().getStringExtra("id");
		shareZhanneiContent = getIntent().getStringExtra("list");
		try {
			// Opening the chat marks every stored message whose userId is this friend's id as
			// read.
			U.daoMessage
					.executeRaw("update message set isRead= 'true' where userId=?",
							friendId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(shareZhanneiContent)) {
			UIHelper.showZhanneiDialog(this, shareZhanneiContent,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog travels in the button's tag, so the tag is read before
							// the dialog is dismissed.
							Dialog dialog = (Dialog) v.getTag();
							dialog.dismiss();
							switch (v.getId()) {
							case R.id.dialog_btn_ok:
								try {
									MessageEntity temp = new MessageEntity();
									temp.setType("chat");
									temp.setMsgType("share");
									temp.setBody(shareZhanneiContent);
									temp.setSenderName(AppContext.config
											.getName());
									temp.setSenderId(AppContext.config
											.getUid());
									temp.setFrom_phone(AppContext.config
											.getPhone());
									temp.setTo_phone(friendPhone);
									temp.setTime(U.getTime() + "");
									temp.setMESSAGE_SHATE_LINK(getIntent()
											.getStringExtra("zhannei_link"));
									// When "zhannei_type" is missing it defaults to
									// U.TYPE_CARSOURCE, which gives SHARE_CARSOURCE; any other
									// value gives SHARE_FINDCAR.
									int type = getIntent().getIntExtra(
											"zhannei_type", U.TYPE_CARSOURCE);
									if (type == U.TYPE_CARSOURCE) {
										temp.setShareType("SHARE_CARSOURCE");
									} else {
										temp.setShareType("SHARE_FINDCAR");
									}
									temp.setUserName(friendName);
									temp.setUserId(friendId);
									temp.setSysId(AppContext.config.getUid());
									temp.setIsRead("true");

									String msg = UtilMsg.toMsg(temp);
									// The message is stored and shown only after sendMessage
									// returns; any exception during building or sending jumps to
									// what=1.
									chat.sendMessage(msg);
									try {
										U.daoMessage.create(temp);
										// This listener runs on the main thread, so msgs is
										// appended here directly and what=0 then refreshes the
										// list.
										msgs.add(temp);
									} catch (SQLException e) {
										e.printStackTrace();
									}
									mHandler.sendEmptyMessage(0);
								} catch (Exception e) {
									mHandler.sendEmptyMessage(1);
								}
								break;
							}
						}
					});
		}

		if (!TextUtils.isEmpty(friendName) && !TextUtils.isEmpty(friendPhone)) {
			tv_common_actionbar.setText(friendName);
			// The chat object is set only when both the name and the phone extras are non-empty.
			chat = XmppHelper.getFriendChat(friendPhone, null);

		}
		msgs = new ArrayList<MessageEntity>();
		try {
			// 作为sender的
			MessageEntity sender = new MessageEntity();
			sender.setFrom_phone(friendPhone);
			ArrayList<MessageEntity> senderMsgs = (ArrayList<MessageEntity>) U.daoMessage
					.queryForMatchingArgs(sender);
			if (senderMsgs != null) {
				for (MessageEntity messageEntity : senderMsgs) {
					msgs.add(messageEntity);
				}
			}

			// 作为rev的
			MessageEntity rev = new MessageEntity();
			rev.setTo_phone(friendPhone);
			ArrayList<MessageEntity> revMsgs = (ArrayList<MessageEntity>) U.daoMessage
					.queryForMatchingArgs(rev);
			if (revMsgs != null) {
				for (MessageEntity messageEntity : revMsgs) {
					msgs.add(messageEntity);
				}
			}

			// The two result lists are merged into msgs and then ordered by MessageEntity's
			// natural ordering.
			Collections.sort(msgs);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The adapter reads msgs itself, so later additions appear after notifyDataSetChanged.
		mAdapter = new Adapter_lv_chat(this, msgs);
		lv_chat.setAdapter(mAdapter);
		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		btn_chat_send.setOnClickListener(this);
		iv_chat_phone.setOnClickListener(this);
		iv_chat_photo.setOnClickListener(this);
		iv_chat_add.setOnClickListener(this);
		iv_chat_home.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			// Clearing flag ends threadMsg's loop once its current take returns.
			this.flag = false;
			finish();
			break;
		case R.id.iv_chat_home:
			Intent intentHome = new Intent();
			intentHome.putExtra("type", U.TYPE_CARSOURCE);
			intentHome.putExtra("id", friendId);
			intentHome.setClass(this, UserinfoActivity.class);
			startActivity(intentHome);
			break;
		case R.id.iv_chat_add:
			final String urlAdd = NetU.getUrlAddbuddy(
					AppContext.config.getAuthkey(), friendId);
			U.showHud(this, "添加好友");
			Ion.with(this).load(urlAdd).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception arg0, JsonObject json) {
							// An errcode above 0 means failure and shows errinfo, or a fallback
							// text when errinfo is empty. A null json shows no toast, but the
							// progress display is dismissed in either case.
							if (json != null) {
								int errinfo = json.get("errcode").getAsInt();

								if (errinfo > 0) {
									String info = json.get("errinfo").getAsString();
									if (!TextUtils.isEmpty(info)) {
										ToastUtil.showShort(info);
									} else {
										ToastUtil.showShort("添加好友失败");
									}

								} else {
									ToastUtil.showShort("添加好友成功");
								}
							}
							U.disHud();
						}
					});
			break;
		case R.id.iv_chat_phone:
			UIHelper.showMsgDialog(ChatActivity.this, "确定拨打该号码？",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag must be the Dialog itself; a click without one does nothing.
							if (v.getTag() != null
									&& v.getTag() instanceof Dialog) {
								Dialog temp = (Dialog) v.getTag();
								temp.dismiss();

								// ACTION_CALL starts the call directly instead of opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + friendPhone));
								startActivity(intent);
							}
						}
					});
			break;
		case R.id.iv_chat_photo:
			UIHelper.showUploadDialog(ChatActivity.this, DialogListener);
			break;
		case R.id.btn_chat_send:
			UtilPhone.hiddenSoftKey(this);
			// The text is read on the main thread; the worker thread captures it as a final value.
			final String body = et_chat_message.getText().toString();
			if (!TextUtils.isEmpty(body)) {
				// Sending runs off the main thread because the Smack send does network I/O.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							MessageEntity temp = new MessageEntity();
							temp.setMsgType("chat");
							temp.setType("chat");
							temp.setBody(body);
							temp.setSenderName(AppContext.config.getName());
							temp.setSenderId(AppContext.config.getUid());
							temp.setFrom_phone(AppContext.config.getPhone());
							temp.setTo_phone(friendPhone);
							temp.setTime(U.getTime() + "");
							temp.setUserName(friendName);
							temp.setUserId(friendId);
							temp.setSysId(AppContext.config.getUid());
							temp.setIsRead("true");

							String msg = UtilMsg.toMsg(temp);
							chat.sendMessage(msg);
							try {
								U.daoMessage.create(temp);
								// what=2 is posted before what=0, so the new message is appended
								// before the input is cleared and the list scrolled. If create
								// throws, the message has already been sent but is neither stored
								// nor listed.
								mHandler.obtainMessage(2, temp).sendToTarget();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							mHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
			break;
		}
	}

	// 处理 lv_chat 数据改变
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			et_chat_message.setText("");
			mAdapter.notifyDataSetChanged();
			lv_chat.setSelection(lv_chat.getBottom());
			break;
		case 1:
			ToastUtil.showShort("发送失败");
			break;
		case 2:
			msgs.add((MessageEntity) msg.obj);
			mAdapter.notifyDataSetChanged();
			lv_chat.setSelection(lv_chat.getBottom());
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * Created with the activity and started in initVars; it keeps handing queued messages to the
	 * main thread until flag is cleared or the thread is interrupted.
	 */
	private Thread threadMsg = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				while (flag) {
					// Blocks until the receiver puts a message. Items are added to msgs and drawn
					// on the main thread via what=2, as the adapter reads msgs there.
					MessageEntity msg = mQueue.take();
					mHandler.obtainMessage(2, msg).sendToTarget();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.chat")) {
				String action_type = intent.getStringExtra("type");
				// The "type" extra picks the branch: "new_msg" queues an incoming message and
				// "showImg" opens an image viewer.
				if (action_type.equals("new_msg")) {
					if (U.u_msg != null) {
						try {
							// Only messages whose userId equals this chat's friendId are queued
							// and marked read; messages for other chats are ignored here.
							if (U.u_msg.getUserId().equals(friendId)) {
								mQueue.put(U.u_msg);
								try {
									U.daoMessage.executeRaw("update message set isRead= 'true' where userId=?",
											U.u_msg.getUserId());
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (action_type.equals("showImg")) {
					// The image URL arrives in the "name" extra and is wrapped as a one-element
					// CarImage list for the viewer, along with id 0.
					String imgUrl = intent.getStringExtra("name");

					Intent imgIntent = new Intent();
					imgIntent.setClass(ChatActivity.this,
							CarImgShowActivity.class);
					Bundle bundle = new Bundle();
					List<CarImage> carImageList = new ArrayList<CarImage>();
					CarImage carImage = new CarImage();
					carImage.link = imgUrl;
					carImageList.add(carImage);
					bundle.putSerializable("list",
							(Serializable) carImageList);
					imgIntent.putExtra("id", 0);
					imgIntent.putExtras(bundle);
					startActivity(imgIntent);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Pressing the hardware back key clears flag, the same way the action-bar back arrow
			// does, before the default handling finishes the activity.
			flag = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	OnClickListener DialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof Dialog) {
				Dialog dialog = (Dialog) tag;
				dialog.cancel();
			}
			switch (v.getId()) {
			case R.id.dialog_upload_take: // 拍照
				// The path returned here is kept so the REQUEST_CAMERA result can find the photo.
				mUploadPicPath = UtilImage.callCamera(ChatActivity.this);
				break;
			case R.id.dialog_upload_abulmb: // 从相册中获取
				Intent intent2 = new Intent();
				intent2.setClass(ChatActivity.this, MultiUploadActivity.class);
				intent2.putExtra("id", 7);
				// Request code 11 is matched in onActivityResult to read the selected images.
				startActivityForResult(intent2, 11);
				break;
			default:
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Cancelled or failed results are ignored, so nothing is uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UtilImage.REQUEST_CAMERA:
				// The photo file is rotated and replaced in place before it is wrapped and
				// uploaded.
				UtilImage.rotateAndReplaceOldImageFile(mUploadPicPath);
				images = new InfoImages();
				images.set_data(mUploadPicPath);
				mDataImgs = new ArrayList<InfoImages>();
				mDataImgs.add(images);
				sendPic();
				break;
			case 11:
				// The gallery screen returns its selection as a Serializable list under "list".
				List<InfoImages> dataTemp = (List<InfoImages>) data
						.getSerializableExtra("list");
				mDataImgs = new ArrayList<InfoImages>();
				mDataImgs.addAll(dataTemp);
				sendPic();
				break;
			}

		}
	}
	
	/**
	 * Each image in mDataImgs is uploaded separately as the multipart "talkpic" with the auth key,
	 * so the callbacks may finish in any order. On success, the returned image URL is downloaded
	 * to read its size, and then an "img" message is sent, stored and shown.
	 */
	public void sendPic(){
		if (mDataImgs.size() > 0) {
			final String urlChatpic = NetU
					.getUrlChatpic(AppContext.config.getAuthkey());
			for (int i = 0; i < mDataImgs.size(); i++) {
				String path = mDataImgs.get(i).get_data();
				// A scaled copy is made only when _data is non-empty; otherwise the upload uses
				// whatever scalepath the entry already holds.
				if (!TextUtils.isEmpty(path)) {
					String picscale = UtilImage.get450File(path);
					mDataImgs.get(i).setScalepath(picscale);
				}
				Ion.with(AppContext.getInstance()).load(urlChatpic)
						.setMultipartFile("talkpic",
								new File(mDataImgs.get(i).getScalepath()))
						.setMultipartParameter("authkey" ,AppContext.config.getAuthkey())
						.asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception arg0,
													JsonObject json) {
								if(json != null){
									int errinfo = json.get("errcode").getAsInt();
									if (errinfo > 0) {
										String info = json.get("errinfo")
												.getAsString();
										if (!TextUtils.isEmpty(info)) {
											ToastUtil.showShort(info);
										} else {
											ToastUtil.showShort("发送失败");
										}
										
									} else {
										// On success the URL is read from datainfo[0].image.
										final String imgUrl = json.get("datainfo")
												.getAsJsonArray().get(0)
												.getAsJsonObject().get("image")
												.getAsString();
										if(!TextUtils.isEmpty(imgUrl)){
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														URL url = new URL(imgUrl);
														// The whole bitmap is decoded only to read its
														// height and width for the message. A null decode
														// result sends nothing and shows no failure toast.
														Bitmap bm = BitmapFactory.decodeStream(url.openStream());
														if (bm != null) {
															MessageEntity temp = new MessageEntity();
															temp.setType("chat");
															temp.setMsgType("img");
															temp.setBody(imgUrl);
															temp.setSenderName(AppContext.config.getName());
															temp.setSenderId(AppContext.config.getUid());
															temp.setFrom_phone(AppContext.config.getPhone());
															temp.setTo_phone(friendPhone);
															temp.setTime(U.getTime() + "");
															temp.setImgHeight(bm.getHeight() + "");
															temp.setImgWidth(bm.getWidth() + "");
															temp.setUserName(friendName);
															temp.setUserId(friendId);
															temp.setSysId(AppContext.config.getUid());
															temp.setIsRead("true");
															
															String msg = UtilMsg.toMsg(temp);
															chat.sendMessage(msg);
															try {
																U.daoMessage.create(temp);
																mHandler.obtainMessage(2, temp).sendToTarget();
															} catch (SQLException e) {
																e.printStackTrace();
															}
															mHandler.sendEmptyMessage(0);
														}
													} catch (Exception e) {
														mHandler.sendEmptyMessage(1);
													}
												}
											}).start();
										}
									}
								}
							}
						});
			
			}
		}
	}

}
