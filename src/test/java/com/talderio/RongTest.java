package com.talderio;

import static com.talderio.CarsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.RongChatActivity;
import com.talderio.ui.activity.RongMsgActivity;
import com.talderio.ui.activity.UserinfoActivity;
import com.talderio.utils.RongCloudUtil;

import org.junit.Test;

/** The RongCloud screens, on the IM kit's stand-in: its chat screen and its conversation list. */
public class RongTest extends AppTestCase {

	@Test
	public void chatScreenAddsTheFriendAndOpensTheirPage() throws Exception {
		StandIn.Account friend = StandIn.account("融云好友");
		StandIn.Account user = StandIn.account("融云用户");
		logIn(user.phone, user.password);
		RongChatActivity chat = start(RongChatActivity.class, new Intent(app, RongChatActivity.class)
				.putExtra("name", friend.name).putExtra("id", friend.uid));
		assertEquals("融云好友", text(chat, R.id.tv_common_actionbar));
		assertEquals("rong://com.talderio/conversation/private?targetId=" + friend.uid, chat.getIntent().getDataString());
		click(chat, R.id.iv_chat_add);
		waitFor("the friend", () -> toasted("添加好友成功"));
		click(chat, R.id.iv_chat_add);
		waitFor("the repeat", () -> toasted("对方已经是您的好友"));
		click(chat, R.id.iv_chat_home);
		Intent page = nextStarted();
		assertEquals(UserinfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(friend.uid, page.getStringExtra("id"));
		click(chat, R.id.iv_common_actionbar_back);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void conversationListShowsTheFriendsThatRongCloudUtilHandsOver() throws Exception {
		StandIn.Account person = StandIn.account("个人好友");
		StandIn.Account company = StandIn.company("商家好友");
		StandIn.Account user = StandIn.account("融云列表");
		StandIn.check(StandIn.call("a", "addbuddy", "authkey", user.authkey, "buddyid", person.uid));
		StandIn.check(StandIn.call("a", "addbuddy", "authkey", user.authkey, "buddyid", company.uid));
		logIn(user.phone, user.password);
		start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		waitFor("the token and friends", () -> String.valueOf(RongCloudUtil.token).startsWith(user.uid + ".")
				&& RongCloudUtil.buddies != null && RongCloudUtil.buddies.size() == 1 && "个人好友".equals(RongCloudUtil.buddies.get(0).buddyname));

		RongMsgActivity messages = start(RongMsgActivity.class, new Intent(app, RongMsgActivity.class));
		ListView list = findList((ViewGroup) messages.getWindow().getDecorView());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("个人好友", list.getAdapter().getItem(0));
		click(messages, R.id.iv_common_actionbar_back);
		assertTrue(messages.isFinishing());
	}

	private static ListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				return (ListView) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				ListView found = findList((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
