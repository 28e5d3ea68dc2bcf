/*
 * Runs the app's XMPP chat against a ChatPeer logged in as the friend. Each test logs the user in
 * with logInWithChat and opens the peer. It then alternates between acting on the app's screens
 * and checking what the peer receives or sends, decoding the wire text with UtilMsg.getMsg. The
 * peer field is shared with closePeer, which disconnects it after each test. The second test also
 * follows the chat screen's own threads, from when the screen starts until it is destroyed.
 */
package com.talderio;

import static com.talderio.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.MessageEntity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.ChatActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.MessageActivity;
import com.talderio.ui.activity.ShareZhanneiActivity;
import com.talderio.ui.widget.LineEditText;
import com.talderio.utils.UtilMsg;
import com.talderio.utils.XmppHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The XMPP chat: sharing a car with a friend, talking both ways, pictures, history, messages. */
public class ChatTest extends AppTestCase {
	private ChatPeer peer;

	@After
	public void closePeer() {
		// The peer stays null when a test fails before creating it.
		if (peer != null) {
			peer.close();
		}
	}

	/** Logs the user in and waits until the app's chat is logged in too. */
	private void logInWithChat(StandIn.Account user) throws Exception {
		logIn(user.phone, user.password);
		start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		// The toast alone is not enough, so the assertion also confirms that the XMPP connection
		// itself is authenticated.
		waitFor("the chat login", () -> toasted("登录聊天成功"));
		assertTrue(XmppHelper.getConnection().isAuthenticated());
	}

	/** A message as the friend's phone writes it. */
	private static String from(StandIn.Account sender, StandIn.Account to, String text) {
		// Only the chat fields are set. Callers either send the encoded text as it is or decode it
		// again and change its type and link.
		MessageEntity message = new MessageEntity();
		message.setMsgType("chat");
		message.setBody(text);
		message.setSenderName(sender.name);
		message.setSenderId(sender.uid);
		message.setFrom_phone(sender.phone);
		message.setTo_phone(to.phone);
		return UtilMsg.toMsg(message);
	}

	@Test
	public void shareACarWithAFriendThenTalk() throws Exception {
		StandIn.Account friend = StandIn.account("车友乙");
		String car = StandIn.addCar(friend, "001002001", 1, 1, 1, 1, "45", "站内分享的车", "");
		StandIn.Account user = StandIn.account("车友甲");
		// The friendship is made on the server before login, so the share screen's list is
		// expected to hold exactly the one friend.
		StandIn.check(StandIn.call("a", "addbuddy", "authkey", user.authkey, "buddyid", friend.uid));
		logInWithChat(user);
		peer = new ChatPeer(friend);

		CarDetialActivity detail = openDetail(car, 1);
		click(detail, R.id.iv_common_actionbar_share);
		// Choosing this dialog entry starts ShareZhanneiActivity, which nextStarted picks up.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_zhanneihaoyou));
		ShareZhanneiActivity friends = (ShareZhanneiActivity) start(nextStarted());
		ListView list = (ListView) friends.findViewById(R.id.lv_buddy);
		waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ChatActivity chat = (ChatActivity) start(nextStarted());
		// The confirm dialog's text is expected to carry the car's title, and OK sends the share
		// to the friend.
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.edt_share_zhannei)).contains("奥迪 Q5 2015款 40TFSI"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));

		MessageEntity shared = UtilMsg.getMsg(peer.next());
		assertEquals("share", shared.getMsgType());
		assertEquals("SHARE_CARSOURCE", shared.getShareType());
		// The link field holds comma-separated values, and the first must be the id that addCar
		// returned.
		assertEquals(car, shared.getMESSAGE_SHATE_LINK().split(",")[0]);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		waitFor("the shared row", () -> messages.getChildCount() == 1);
		LineEditText link = (LineEditText) messages.getChildAt(0).findViewById(R.id.et_item_chat_body);
		// hasLine marks the row as a link. Clicking it is expected to start ACTION_VIEW on a page
		// that, fetched from StandIn, contains the car's title.
		assertTrue(link.hasLine);
		click(link);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(new String(StandIn.get(page.getDataString()), "UTF-8").contains("奥迪 Q5 2015款 40TFSI"));

		type(chat, R.id.et_chat_message, "还在卖吗？");
		click(chat, R.id.btn_chat_send);
		assertEquals("还在卖吗？", UtilMsg.getMsg(peer.next()).getBody());
		peer.send(user.phone, from(friend, user, "在的，欢迎看车"));
		// Three rows are expected by now: the share, the question and the reply.
		waitFor("the reply", () -> messages.getAdapter().getCount() == 3);
		// Idling the main looper lets the ListView lay out the new row before getChildAt(2).
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("在的，欢迎看车", text(messages.getChildAt(2), R.id.et_item_chat_body));
		// All three messages are stored under the friend's uid, whichever side sent them.
		assertEquals(3, U.daoMessage.queryBuilder().where().eq("userId", friend.uid).query().size());

		// The friend's message is decoded and turned into a SHARE_BUDDY share, a type whose row
		// the test expects to start no activity when clicked.
		MessageEntity unknown = UtilMsg.getMsg(from(friend, user, "一位车友"));
		unknown.setMsgType("share");
		unknown.setShareType("SHARE_BUDDY");
		unknown.setMESSAGE_SHATE_LINK(friend.uid);
		peer.send(user.phone, UtilMsg.toMsg(unknown));
		waitFor("the other share", () -> messages.getAdapter().getCount() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		click(messages.getChildAt(3).findViewById(R.id.et_item_chat_body));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// startChat runs on its own thread. started[0] carries its result out, and waitFor polls
		// until the thread has ended before the result is checked.
		boolean[] started = new boolean[1];
		Thread restart = new Thread(() -> started[0] = XmppHelper.startChat(app, user.phone, user.password));
		restart.start();
		waitFor("the chat to start again", () -> !restart.isAlive());
		assertTrue(started[0]);
		// A fresh ChatActivity gets the friend through the name, bean and id extras, so the
		// message typed next has to go over the restarted connection.
		ChatActivity again = start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("name", friend.name)
				.putExtra("bean", friend.phone).putExtra("id", friend.uid));
		type(again, R.id.et_chat_message, "重新连上了");
		click(again, R.id.btn_chat_send);
		assertEquals("重新连上了", UtilMsg.getMsg(peer.next()).getBody());
	}

	/** The threads that run the chat screen's code. */
	private static Set<Thread> chatThreads() {
		// Every live thread's stack is scanned for a frame whose class name starts with
		// ChatActivity's name, which also catches its nested and anonymous classes. A thread only
		// counts if it is running that code at the moment of the snapshot.
		Set<Thread> threads = new HashSet<Thread>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(ChatActivity.class.getName()))) {
				threads.add(thread);
			}
		});
		return threads;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesHistoryMessagesAndTheNotification() throws Exception {
		// Puts a 900×600 yellow picture in the album, for pickFromAlbum(chat, 0) to choose.
		MediaStoreFixture.install().addPicture("DCIM/Chat", "car.jpg", 900, 600, Color.YELLOW);
		StandIn.Account friend = StandIn.account("聊友乙");
		StandIn.Account user = StandIn.account("聊友甲");
		logInWithChat(user);
		peer = new ChatPeer(friend);
		Intent talk = new Intent(app, ChatActivity.class).putExtra("name", friend.name).putExtra("bean", friend.phone).putExtra("id", friend.uid);
		// Threads already in ChatActivity code before this screen starts are removed later, so
		// they are not taken for its own.
		Set<Thread> before = chatThreads();
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, talk).setup();
		ChatActivity chat = controller.get();
		Set<Thread> own = new HashSet<Thread>();
		// own collects across polls, because one snapshot can miss a thread that is between calls
		// into ChatActivity code.
		waitFor("the screen's message thread", () -> {
			own.addAll(chatThreads());
			own.removeAll(before);
			return !own.isEmpty();
		});

		click(chat, R.id.iv_chat_photo);
		pickFromAlbum(chat, 0);
		MessageEntity picture = UtilMsg.getMsg(peer.next());
		assertEquals("img", picture.getMsgType());
		// The message is expected to declare a width of 240, while the original upload is 450 px
		// wide, half the 900 px picture.
		assertEquals("240", picture.getImgWidth());
		// The body is the small image's URL, and replacing "_small" with "_ori" fetches the larger
		// upload.
		byte[] original = StandIn.get(picture.getBody().replace("_small", "_ori"));
		assertEquals(450, android.graphics.BitmapFactory.decodeByteArray(original, 0, original.length).getWidth());
		// Destroying the screen must end every thread it started. The wait fails if any of them
		// keeps running.
		controller.pause().stop().destroy();
		waitFor("the screen's message thread to end", () -> own.stream().noneMatch(Thread::isAlive));

		peer.send(user.phone, from(friend, user, "图片收到了"));
		// With the chat screen gone, the friend's reply has to be stored as unread under the
		// friend's uid.
		waitFor("the unread message", () -> U.daoMessage.queryBuilder().where().eq("isRead", "false").and().eq("userId", friend.uid).countOf() == 1);
		MessageActivity conversations = start(MessageActivity.class, new Intent(app, MessageActivity.class));
		ListView list = (ListView) conversations.findViewById(R.id.lv_message);
		// Waits both for the adapter and for its single row to exist as a child view.
		waitFor("the conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("聊友乙", text(list.getChildAt(0), R.id.tv_item_message_name));
		assertEquals("图片收到了", text(list.getChildAt(0), R.id.tv_item_message_lastmessage));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_message_new).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity again = (ChatActivity) start(nextStarted());
		// The reopened chat holds the picture and the reply, and opening it leaves no unread
		// message at all.
		assertEquals(2, ((ListView) again.findViewById(R.id.lv_chat)).getAdapter().getCount());
		assertEquals(0, U.daoMessage.queryBuilder().where().eq("isRead", "false").countOf());

		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		// The only running task now has another app's activity on top, and the next message is
		// expected to post notification 0, which opens MessageActivity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		peer.send(user.phone, from(friend, user, "你在忙吗"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notifications).getNotification(0) != null);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals(MessageActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("1", AppContext.config.getMsg_visible());
	}
}
