/*
 * Drives the friends screens against StandIn accounts: the buddy list and what its row parts open,
 * plus adding friends by keyword and from the phone's contacts served by ContactsFixture. Each
 * test creates accounts, links them on the server where needed, and logs in. It then starts the
 * screen, waits for the list's adapter, and idles the main looper so that rows exist as child
 * views. The static text helpers read a TextView's text, and ChatTest imports them too.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talderio.ui.activity.BuddyActivity;
import com.talderio.ui.activity.BuddyAddActivity;
import com.talderio.ui.activity.RongChatActivity;
import com.talderio.ui.activity.SearchFriendActivity;
import com.talderio.ui.activity.UserinfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Friends: the list, finding and adding friends by keyword and from the phone's contacts. */
public class FriendsTest extends AppTestCase {

	@Test
	public void friendsListOpensTheirPagesAndChats() throws Exception {
		StandIn.Account friend = StandIn.company("老朋友");
		StandIn.Account user = StandIn.account("交友人");
		// The friendship is made on the server before login, so the list is expected to load with
		// one row.
		StandIn.check(StandIn.call("a", "addbuddy", "authkey", user.authkey, "buddyid", friend.uid));
		logIn(user.phone, user.password);
		BuddyActivity buddies = start(BuddyActivity.class, new Intent(app, BuddyActivity.class));
		ListView list = (ListView) buddies.findViewById(R.id.lv_buddy);
		waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Without idling, the ListView has no child rows yet for getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("老朋友", text(row, R.id.tv_item_buddy_name));
		assertEquals("上海徐汇区", text(row, R.id.tv_item_buddy_city));
		assertEquals("商家", text(row, R.id.tv_item_buddy_type));

		// A row click opens the friend's profile by uid, and the row's chat area opens
		// RongChatActivity with the friend's name.
		list.performItemClick(row, 0, 0);
		Intent page = nextStarted();
		assertEquals(UserinfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(friend.uid, page.getStringExtra("id"));
		click(row.findViewById(R.id.layout_item_buddy_chat));
		Intent chat = nextStarted();
		assertEquals(RongChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("老朋友", chat.getStringExtra("name"));

		click(buddies, R.id.layout_buddy_contact);
		// The contacts entry only shows a dialog and starts no screen.
		assertEquals("暂未开通", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)));
		click(buddies, R.id.layout_buddy_add);
		assertEquals(BuddyAddActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void addAFriendByKeywordOrFromTheContacts() throws Exception {
		// The keyword ends in characters taken from a fresh phone number, so the search is
		// expected to match only this account.
		String unique = "寻友 " + StandIn.newPhone().substring(7);
		StandIn.Account wanted = StandIn.account(unique);
		StandIn.Account known = StandIn.account("通讯录里的");
		// Only the first number belongs to an account, so "people you may know" is expected to
		// list just that one.
		ContactsFixture.install("老同学", known.phone, "没注册的", "13000000000");
		StandIn.Account user = StandIn.account("找朋友");
		logIn(user.phone, user.password);

		BuddyAddActivity add = start(BuddyAddActivity.class, new Intent(app, BuddyAddActivity.class));
		click(add, R.id.layout_buddy_tel);
		SearchFriendActivity search = (SearchFriendActivity) start(nextStarted());
		CarsTest.search(search.findViewById(R.id.layout_edit), unique);
		ListView list = (ListView) search.findViewById(R.id.lv_fragsource);
		waitFor("the search", () -> list.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(unique + "  (个人) ", text(list.getChildAt(0), R.id.tv_item_buddy_name));
		list.performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn));
		waitFor("the friend", () -> "添加好友成功".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg))));
		// Adding the same person a second time is expected to give a toast saying they are already
		// a friend, not a second success dialog.
		list.performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn));
		waitFor("the repeat", () -> toasted("对方已经是您的好友"));

		click(add, R.id.layout_buddy_maybeknow);
		SearchFriendActivity maybe = (SearchFriendActivity) start(nextStarted());
		assertEquals("可能认识的人", CarsTest.text(maybe, R.id.tv_common_actionbar));
		ListView known2 = (ListView) maybe.findViewById(R.id.lv_fragsource);
		waitFor("people you may know", () -> known2.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(known.phone + "  (广东)  ", text(known2.getChildAt(0), R.id.tv_item_buddy_phone));
		// The server's buddy list for the user must have the keyword match as its first entry,
		// which proves the add reached the server.
		assertEquals(wanted.uid, StandIn.call("a", "getbuddy", "uid", user.uid).getAsJsonArray("datainfo").get(0).getAsJsonObject().get("buddyid").getAsString());
	}

	static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((android.widget.TextView) view).getText().toString();
	}

	static String text(View row, int id) {
		return text(row.findViewById(id));
	}
}
