package com.talderio;

import static com.talderio.CarsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
		// The chat screen keys its conversation by the target's uid in this URI.
		assertEquals("rong://com.talderio/conversation/private?targetId=" + friend.uid, chat.getIntent().getDataString());
		click(chat, R.id.iv_chat_add);
		waitFor("the friend", () -> toasted("添加好友成功"));
		// A second add is refused because the two are already friends.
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
	public void chatFromACarDetailOpensTheOwnersConversation() throws Exception {
		StandIn.Account owner = StandIn.account("融云车主");
		String car = StandIn.addCar(owner, "001001001", 1, 1, 1, 1, "30", "可以聊", "");
		StandIn.Account buyer = StandIn.account("融云买家");
		logIn(buyer.phone, buyer.password);
		click(openDetail(car, 1), R.id.btn_cardetial_gotoliaotian);
		// The chat screen is searched by view type rather than by id.
		ViewGroup chat = (ViewGroup) start(nextStarted()).getWindow().getDecorView();
		find(chat, EditText.class).setText("还在卖吗");
		click(find(chat, Button.class));
		assertEquals("还在卖吗", find(chat, ListView.class).getAdapter().getItem(0));

		// The message is filed under the owner as target. A conversation opened on the buyer's own
		// uid shows none.
		assertEquals(1, conversationWith(owner.uid).getAdapter().getCount());
		assertEquals(0, conversationWith(buyer.uid).getAdapter().getCount());
	}

	/**
	 * Opens a chat screen on this target and returns its message list.
	 */
	private ListView conversationWith(String id) {
		RongChatActivity chat = start(RongChatActivity.class, new Intent(app, RongChatActivity.class).putExtra("id", id));
		return find((ViewGroup) chat.getWindow().getDecorView(), ListView.class);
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
		// Of the two friends added, only the person is expected in buddies and the company is left
		// out. The token has to begin with the user's uid and a dot.
		waitFor("the token and friends", () -> String.valueOf(RongCloudUtil.token).startsWith(user.uid + ".")
				&& RongCloudUtil.buddies != null && RongCloudUtil.buddies.size() == 1 && "个人好友".equals(RongCloudUtil.buddies.get(0).buddyname));

		RongMsgActivity messages = start(RongMsgActivity.class, new Intent(app, RongMsgActivity.class));
		ListView list = find((ViewGroup) messages.getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("个人好友", list.getAdapter().getItem(0));
		click(messages, R.id.iv_common_actionbar_back);
		assertTrue(messages.isFinishing());
	}

	/**
	 * Searches depth-first in child order, testing a child before its own children, so the first
	 * match in that order wins. Returns null when nothing matches.
	 */
	private static <T> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return type.cast(group.getChildAt(i));
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				T found = find((ViewGroup) group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
