/*
 * Exercises the person tab and the screens it opens: row navigation with the notice and message
 * marks, logging out, the seller's car and wanted-ad lists with their fold, refresh, share, delete
 * and open actions, favourites with multi-select deletion, notices, and the contact screen. Most
 * tests seed data through StandIn calls, log in, start a screen, then wait until the list adapter
 * or a shared U list reflects the server reply before touching rows. Rows are reached by child
 * index, so after a list changes the tests idle the main looper and convert adapter positions to
 * child indices by subtracting the first visible position.
 */
package com.talderio;

import static com.talderio.CarsTest.tab;
import static com.talderio.CarsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talderio.app.U;
import com.talderio.ui.activity.BuddyActivity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.ChangePasswordActivity;
import com.talderio.ui.activity.ContactActivity;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.MyCollectActivity;
import com.talderio.ui.activity.MyInfoActivity;
import com.talderio.ui.activity.MySearchActivity;
import com.talderio.ui.activity.MySourceActivity;
import com.talderio.ui.activity.MySourceUpdateActivity;
import com.talderio.ui.activity.NoticeActivity;
import com.talderio.ui.activity.NoticeContentActivity;
import com.talderio.ui.activity.RongMsgActivity;
import com.talderio.ui.activity.SettingActivity;
import com.talderio.ui.activity.ShareZhanneiActivity;

import io.rong.imkit.logic.MessageLogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The person tab: its rows and marks, log out, my cars, my wanted ads, favourites, notices, contact. */
public class PersonTest extends AppTestCase {
	/**
	 * Set by openPersonTab and read by opens, so a test must call openPersonTab before it uses
	 * opens.
	 */
	private MainTabActivity main;
	private View person;

	/**
	 * Creates an account under the given display name, logs in, starts the main screen and selects
	 * the person tab, keeping the view at tab index 3 for later row lookups; the account is
	 * returned for server-side checks.
	 */
	private StandIn.Account openPersonTab(String name) throws Exception {
		StandIn.Account user = StandIn.account(name);
		logIn(user.phone, user.password);
		main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		click(main.findViewById(R.id.rb_tab_person));
		person = tab(main, 3);
		return user;
	}

	/**
	 * Reports which screen a row launches by reading the recorded intent's class name; the screen
	 * itself is not started, so the person tab stays in front for the next click.
	 */
	private String opens(int row) throws Exception {
		click(person.findViewById(row));
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensAndTheMarksShow() throws Exception {
		openPersonTab("个人中心");
		assertEquals("个人中心", text(main, R.id.tv_person_name));
		// The notice mark is expected to appear once the tab has loaded, and opening the notices
		// is expected to hide it.
		waitFor("the notice mark", () -> person.findViewById(R.id.iv_person_notice_redpoint).getVisibility() == View.VISIBLE);
		assertEquals(NoticeActivity.class.getName(), opens(R.id.btn_person_notice));
		assertEquals(View.GONE, person.findViewById(R.id.iv_person_notice_redpoint).getVisibility());
		// Leaving the tab and returning, then idling around a half-second sleep, gives any reload
		// a chance to run, so the test can see the mark stay hidden rather than come back.
		click(main.findViewById(R.id.rb_tab_source));
		click(main.findViewById(R.id.rb_tab_person));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, person.findViewById(R.id.iv_person_notice_redpoint).getVisibility());

		// One broadcast of the chat library's peer-to-peer message action is expected to set both
		// badges to "1", and opening the messages is expected to hide the main badge again.
		main.sendBroadcast(new Intent(MessageLogic.ACTION_P2P_MESSAGE_RECEVICE));
		waitFor("the badge", () -> main.findViewById(R.id.iv_mian_new_msg).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.iv_mian_new_msg));
		assertEquals("1", text(main, R.id.iv_person_new_msg));
		assertEquals(RongMsgActivity.class.getName(), opens(R.id.btn_person_message));
		waitFor("the badge to go", () -> main.findViewById(R.id.iv_mian_new_msg).getVisibility() == View.GONE);

		// Each remaining row is checked against the screen it should open; opens only reads the
		// intent, so every click lands on the same tab.
		assertEquals(MyInfoActivity.class.getName(), opens(R.id.layout_person_info));
		assertEquals(MySourceActivity.class.getName(), opens(R.id.layout_person_source));
		assertEquals(MySearchActivity.class.getName(), opens(R.id.layout_person_search));
		assertEquals(MyCollectActivity.class.getName(), opens(R.id.layout_person_collect));
		assertEquals(ChangePasswordActivity.class.getName(), opens(R.id.layout_person_changepwd));
		assertEquals(ContactActivity.class.getName(), opens(R.id.layout_person_contact));
		assertEquals(SettingActivity.class.getName(), opens(R.id.layout_person_setting));
		assertEquals(BuddyActivity.class.getName(), opens(R.id.btn_person_business));
	}

	@Test
	public void logOutClearsTheLogin() throws Exception {
		// Confirming the logout dialog is expected to finish the main screen, start the login
		// screen and leave countConfig at zero.
		StandIn.Account user = openPersonTab("要退出的");
		click(person.findViewById(R.id.layout_person_logout));
		click(U.btn_custom_dialog_ok);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, countConfig());
		// The stub server's log is scanned for a logout line whose uid is followed by "," or "}",
		// so that uid=12 is not matched inside uid=123.
		waitFor("the logout", () -> java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("stubs.run"), "server.log"))
				.stream().anyMatch(line -> line.contains("a=dologout") && line.contains("uid=" + user.uid + ",") || line.contains("a=dologout") && line.contains("uid=" + user.uid + "}")));
	}

	@Test
	public void myCarsFoldRefreshShareDeleteAndOpen() throws Exception {
		// Two cars are seeded, older first; the list is expected to show them newest first.
		StandIn.Account user = StandIn.account("我的车源");
		String older = StandIn.addCar(user, "001001001", 1, 1, 1, 1, "30", "旧车", "");
		String newer = StandIn.addCar(user, "002001002", 1, 1, 1, 1, "40", "新车", "");
		logIn(user.phone, user.password);
		MySourceActivity mine = start(MySourceActivity.class, new Intent(app, MySourceActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.lv_my_source);
		waitFor("my cars", () -> list.getAdapter() != null && describes(U.u_mySources).equals(Arrays.asList("新车", "旧车")));
		shadowOf(Looper.getMainLooper()).idle();

		// Child 1 is the older car; clicking its icon is expected to unfold that row's action box.
		View row = list.getChildAt(1);
		click(row.findViewById(R.id.layout_item_mysource_icon));
		waitFor("the fold", () -> list.getChildAt(1).findViewById(R.id.layout_item_mysource_box).getVisibility() == View.VISIBLE);
		// The refresh comes just over a second after seeding, and the refreshed older car is then
		// expected at the top of the list.
		Thread.sleep(1100);
		click(list.getChildAt(1).findViewById(R.id.layout_item_mysource_reload));
		waitFor("the refresh", () -> toasted("刷新成功") && describes(U.u_mySources).get(0).equals("旧车"));

		// After the refresh the older car is child 0; sharing it to in-site friends is expected to
		// start the share screen with type 1 and a link whose first comma-separated field is the
		// car id.
		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_share));
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_zhanneihaoyou));
		Intent share = nextStarted();
		assertEquals(ShareZhanneiActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("zhannei_type", 0));
		assertEquals(older, share.getStringExtra("zhannei_link").split(",")[0]);

		// Position 1 now holds the newer car, so the detail intent must carry its id.
		list.performItemClick(null, 1, 1);
		assertEquals(newer, nextStarted().getStringExtra("id"));

		// Deleting child 1 removes the newer car; the server is then expected to answer its lookup
		// with errcode 1.
		click(list.getChildAt(1).findViewById(R.id.layout_item_mysource_delete));
		shadowOf(Looper.getMainLooper()).idle();
		click(U.btn_custom_dialog_ok);
		waitFor("the deletion", () -> describes(U.u_mySources).equals(Arrays.asList("旧车")) && list.getAdapter().getCount() == 1);
		assertEquals(1, StandIn.call("a", "getsinglecheyuan", "cid", newer).get("errcode").getAsInt());
	}

	@Test
	public void deletingAnOpenRowFarDownMyListsLeavesTheOthersClosed() throws Exception {
		// Twelve cars and twelve wanted ads make both lists longer than the screen, so row views
		// get reused while scrolling.
		StandIn.Account user = StandIn.account("车多的");
		for (int i = 0; i < 12; i++) {
			StandIn.addCar(user, "001001001", 1, 1, 1, 1, "30", "车" + i, "");
			StandIn.addWanted(user, "001001000", "44", "4401", 0, 0, 0, 0, "求购" + i);
		}
		logIn(user.phone, user.password);
		MySourceActivity cars = start(MySourceActivity.class, new Intent(app, MySourceActivity.class));
		deleteAnOpenRowFarDown((ListView) cars.findViewById(R.id.lv_my_source));
		MySearchActivity ads = start(MySearchActivity.class, new Intent(app, MySearchActivity.class));
		deleteAnOpenRowFarDown((ListView) ads.findViewById(R.id.lv_my_search));
	}

	/** Scrolls to the end of twelve rows, opens the tenth and deletes it; every row then shows closed. */
	private static void deleteAnOpenRowFarDown(ListView list) throws Exception {
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// Selecting the last row must scroll the list: the first visible position has to be past
		// 0.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() < 12);
		// Adapter position 9 maps to child 9 minus the first visible position; if positions 4 to
		// 11 are on screen, position 9 is child 5.
		click(list.getChildAt(9 - list.getFirstVisiblePosition()).findViewById(R.id.layout_item_mysource_icon));
		shadowOf(Looper.getMainLooper()).idle();
		// The row is looked up again after idling instead of keeping a view from before the click.
		View open = list.getChildAt(9 - list.getFirstVisiblePosition()).findViewById(R.id.layout_item_mysource_box);
		assertEquals(View.VISIBLE, open.getVisibility());
		click(open.findViewById(R.id.layout_item_mysource_delete));
		shadowOf(Looper.getMainLooper()).idle();
		click(U.btn_custom_dialog_ok);
		waitFor("the deletion", () -> list.getAdapter().getCount() == 11);
		// Each remaining position is scrolled into view and checked; a reused view still showing
		// the deleted row's open box fails with that row's number.
		for (int position = 0; position < 11; position++) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			assertEquals("row " + position, View.GONE, row.findViewById(R.id.layout_item_mysource_box).getVisibility());
		}
	}

	@Test
	public void aCarWithEightPhotosTakesNoNinthAndItsSaveEndsWithTheScreen() throws Exception {
		StandIn.Account user = StandIn.account("八张照片的");
		// Eight photos of 300 pixels are seeded, which is the most a car is expected to take.
		String id = StandIn.addCar(user, "004001001", 1, 1, 1, 1, "18", "八张", StandIn.uploadPhotos(user, 300, 300, 300, 300, 300, 300, 300, 300));
		logIn(user.phone, user.password);
		MySourceActivity mine = start(MySourceActivity.class, new Intent(app, MySourceActivity.class));
		waitFor("my cars", () -> ((ListView) mine.findViewById(R.id.lv_my_source)).getAdapter() != null);
		// A controller is used instead of start so the screen can be paused, stopped and destroyed
		// later; index 0 names the first car of the list just loaded, which is why the list screen
		// is waited on first.
		ActivityController<MySourceUpdateActivity> controller = Robolectric.buildActivity(MySourceUpdateActivity.class,
				new Intent(app, MySourceUpdateActivity.class).putExtra("index", 0)).setup();
		MySourceUpdateActivity edit = controller.get();
		// Waits until the photo section shows and every one of the car's photo links has a file in
		// the image loader's disc cache.
		waitFor("the photos", () -> edit.findViewById(R.id.layout_cardetial_imgall).getVisibility() == View.VISIBLE
				&& cached(StandIn.call("a", "getsinglecheyuan", "cid", id)));
		// With eight photos already present, choosing the camera is expected to toast the limit
		// and start no activity.
		click(edit, R.id.relayout_item_pageradapter_publish_special);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_take));
		assertEquals("最多只能上传8张图片", toast());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());

		// The count of addpic requests is taken before saving so the save's upload can be told
		// apart from earlier ones.
		int uploads = StandIn.requests("addpic", user.authkey).size();
		click(edit, R.id.btn_publish_publish);
		// The screen is destroyed right after the save starts; the test then waits for a new
		// upload plus one more second and expects no success toast.
		controller.pause().stop().destroy();
		waitFor("the upload", () -> StandIn.requests("addpic", user.authkey).size() > uploads);
		// This wait only lets time pass: its condition becomes true one second after the deadline
		// is computed.
		long settled = System.currentTimeMillis() + 1000;
		waitFor("the upload's reply", () -> System.currentTimeMillis() > settled);
		assertFalse(toasted("修改成功"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editACarWithItsPhotos() throws Exception {
		MediaStoreFixture store = MediaStoreFixture.install();
		// One 1000 by 700 green picture is added as the album's only entry.
		store.addPicture("DCIM/More", "more.jpg", 1000, 700, Color.GREEN);
		StandIn.Account user = StandIn.account("改车的");
		String id = StandIn.addCar(user, "004001001", 1, 1, 1, 1, "18", "原描述", StandIn.uploadPhotos(user, 500, 400));
		logIn(user.phone, user.password);
		MySourceActivity mine = start(MySourceActivity.class, new Intent(app, MySourceActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.lv_my_source);
		waitFor("my cars", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_update));
		MySourceUpdateActivity edit = (MySourceUpdateActivity) start(nextStarted());
		// The edit screen is expected to show a back button and the seeded price.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_common_actionbar_back).getVisibility());
		assertEquals("18", text(edit, R.id.edt_publish_jiage));
		waitFor("the photos", () -> edit.findViewById(R.id.layout_cardetial_imgall).getVisibility() == View.VISIBLE
				&& cached(StandIn.call("a", "getsinglecheyuan", "cid", id)));

		// One album picture is added and the second photo slot is deleted, so the car is expected
		// to end with two photos.
		click(edit, R.id.relayout_item_pageradapter_publish_special);
		pickFromAlbum(edit, 0);
		click(edit, R.id.img_delete_2);

		// An empty price must be refused with a prompt and no success toast.
		type(edit, R.id.edt_publish_jiage, "");
		click(edit, R.id.btn_publish_publish);
		waitFor("the refusal", () -> "请填写价格".equals(toast()));
		assertFalse(toasted("修改成功"));
		type(edit, R.id.edt_publish_jiage, "16.8");
		type(edit, R.id.edt_publish_miaoshu, "降价了");
		click(edit, R.id.btn_publish_publish);
		// The wait is on the shared list showing the new description, which marks a completed
		// save.
		waitFor("the change", () -> "降价了".equals(U.u_mySources.get(0).cardiscrib));
		java.util.List<String> uploads = StandIn.requests("addpic", user.authkey);
		// The second addpic request is expected to be a POST to the app's server.
		assertTrue(uploads.get(1), uploads.get(1).startsWith("POST https://carapp.example/"));
		assertEquals(2, U.u_mySources.get(0).image.size());
		// The original of the second image is expected to be 450 pixels wide.
		byte[] photo = StandIn.get(U.u_mySources.get(0).image.get(1).link.replace("_small", "_ori"));
		assertEquals(450, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());

		CarDetialActivity detail = openDetail(id, 1);
		assertEquals("16.8万元", text(detail, R.id.tv_cardetial_jiage));
		assertEquals("中规", text(detail, R.id.tv_cardetial_guige));
	}

	/** Whether the image loader has the car's photos on disk. */
	private static boolean cached(com.google.gson.JsonObject reply) {
		for (com.google.gson.JsonElement image : reply.getAsJsonArray("datainfo").get(0).getAsJsonObject().getAsJsonArray("image")) {
			java.io.File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache()
					.get(image.getAsJsonObject().get("link").getAsString());
			if (file == null || !file.exists()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void myWantedAdsRefreshShareDeleteAndOpen() throws Exception {
		StandIn.Account user = StandIn.account("我的求购");
		// Two ads are seeded, the first one older; the list is expected to show them newest first.
		String first = StandIn.addWanted(user, "001001000", "44", "4401", 0, 0, 0, 0, "先求购");
		StandIn.addWanted(user, "002001000", "44", "4401", 0, 0, 0, 0, "后求购");
		logIn(user.phone, user.password);
		MySearchActivity mine = start(MySearchActivity.class, new Intent(app, MySearchActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.lv_my_search);
		waitFor("my ads", () -> list.getAdapter() != null && describes(U.u_mySearches).equals(Arrays.asList("后求购", "先求购")));
		shadowOf(Looper.getMainLooper()).idle();
		// As with cars, the refresh comes just over a second after seeding, and the refreshed
		// older ad is then expected on top.
		Thread.sleep(1100);
		click(list.getChildAt(1).findViewById(R.id.layout_item_mysource_reload));
		waitFor("the refresh", () -> toasted("刷新成功") && describes(U.u_mySearches).get(0).equals("先求购"));

		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_share));
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_zhanneihaoyou));
		Intent share = nextStarted();
		// Wanted ads are shared with type 2, while cars use type 1.
		assertEquals(2, share.getIntExtra("zhannei_type", 0));

		// After the refresh, position 0 holds the first ad, so its id must come back in the detail
		// intent.
		list.performItemClick(null, 0, 0);
		Intent detail = nextStarted();
		assertEquals(first, detail.getStringExtra("id"));

		// Deleting child 0 removes the first ad, leaving only the later one.
		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_delete));
		shadowOf(Looper.getMainLooper()).idle();
		click(U.btn_custom_dialog_ok);
		waitFor("the deletion", () -> describes(U.u_mySearches).equals(Arrays.asList("后求购")) && list.getAdapter().getCount() == 1);
	}

	@Test
	public void favouritesNewestFirstOpenAndDelete() throws Exception {
		// The user favourites ten older cars first, then the owner's car, then the owner's ad,
		// giving twelve favourites with the ad expected first and the car second.
		StandIn.Account owner = StandIn.account("被收藏的");
		String car = StandIn.addCar(owner, "005001001", 1, 1, 1, 1, "99", "收藏的车", "");
		String ad = StandIn.addWanted(owner, "001002000", "31", "3104", 0, 0, 0, 0, "收藏的求购");
		StandIn.Account user = StandIn.account("收藏人");
		for (int i = 0; i < 10; i++) {
			String older = StandIn.addCar(owner, "001001001", 1, 1, 1, 1, "10", "早收藏的" + i, "");
			StandIn.check(StandIn.call("a", "addshoucang", "authkey", user.authkey, "car", "001001001", "stype", "1", "sid", older));
		}
		StandIn.check(StandIn.call("a", "addshoucang", "authkey", user.authkey, "car", "005001001", "stype", "1", "sid", car));
		StandIn.check(StandIn.call("a", "addshoucang", "authkey", user.authkey, "car", "001002000", "stype", "2", "sid", ad));
		logIn(user.phone, user.password);
		MyCollectActivity favourites = start(MyCollectActivity.class, new Intent(app, MyCollectActivity.class));
		ListView list = (ListView) favourites.findViewById(R.id.lv_my_collect);
		waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("求购", rowText(list.getChildAt(0), R.id.tv_item_mycollect_type));
		assertEquals("路虎 揽胜 3.0 V6", rowText(list.getChildAt(1), R.id.tv_item_mycollect_name));
		// Opening position 1 is expected to start the car's detail with type 1.
		list.performItemClick(null, 1, 1);
		Intent detail = nextStarted();
		assertEquals(car, detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("type", 0));

		// The action bar's right button is expected to switch the list into selection mode with
		// check boxes.
		click(favourites, R.id.tv_common_actionbar_right);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_item_mycollect)).setChecked(true);
		while (list.getLastVisiblePosition() < 11) { // scrolled, so that the rows' views are used again
			list.scrollListBy(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After scrolling to the end, no visible row may be checked; a check that followed row 0's
		// reused view would fail here.
		for (int c = 0; c < list.getChildCount(); c++) {
			assertFalse(((CheckBox) list.getChildAt(c).findViewById(R.id.cb_item_mycollect)).isChecked());
		}
		// Back at the top, the first row must still be checked, so the check belongs to the item
		// and not to the view.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_item_mycollect)).isChecked());
		// Deleting the checked favourite is expected to leave eleven rows and remove the ad from
		// the server's favourites.
		click(favourites, R.id.btn_my_collcet_del);
		click(U.btn_custom_dialog_ok);
		waitFor("the deletion", () -> list.getAdapter().getCount() == 11);
		assertFalse(StandIn.call("a", "getshoucang", "authkey", user.authkey, "page", "1", "ps", "100").toString().contains("收藏的求购"));
	}

	@Test
	public void noticesAndContact() throws Exception {
		openPersonTab("看公告的");
		waitFor("the notices", () -> U.u_notices != null);
		U.u_notices.clear(); // the screen loads them itself
		// The notices screen has to load the list itself because the shared list was just emptied.
		NoticeActivity notices = start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.lv_notice);
		waitFor("the loaded notices", () -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("欢迎使用", rowText(list.getChildAt(0), R.id.tv_item_notice_title));
		list.performItemClick(null, 0, 0);
		NoticeContentActivity content = (NoticeContentActivity) start(nextStarted());
		// The shown date is the notice's dateline in seconds, times 1000, formatted by
		// U.timeToDate and cut to its first ten characters.
		assertEquals(U.timeToDate(Long.parseLong(U.u_notices.get(0).getDateline()) * 1000).substring(0, 10),
				text(content, R.id.tv_notice_content_time));
		// The notice body reaches the WebView through loadDataWithBaseURL and is expected to start
		// with a paragraph tag.
		String page = shadowOf((WebView) content.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.startsWith("<p>") && page.contains("发布车源"));

		ContactActivity contact = start(ContactActivity.class, new Intent(app, ContactActivity.class));
		assertEquals("联系我们", text(contact, R.id.tv_common_actionbar));
		click(contact, R.id.iv_common_actionbar_back);
		assertTrue(contact.isFinishing());
	}

	/**
	 * A null list gives an empty result, so wait conditions can compare against it before the
	 * server has replied.
	 */
	private static java.util.List<String> describes(java.util.List<com.talderio.entity.db.CarSourceDetialEntity> listings) {
		java.util.List<String> result = new java.util.ArrayList<String>();
		for (com.talderio.entity.db.CarSourceDetialEntity e : listings == null ? new java.util.ArrayList<com.talderio.entity.db.CarSourceDetialEntity>() : listings) {
			result.add(e.cardiscrib);
		}
		return result;
	}

	private static String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
