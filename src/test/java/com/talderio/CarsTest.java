/*
 * Drives the car-listing screens in Robolectric on top of AppTestCase. Each test adds sellers,
 * cars and wanted ads through StandIn, logs a user in through the login screen, then builds the
 * main tab, detail, photo, search or publisher screen and waits on the main looper until lists and
 * texts match. Helpers read the car descriptions out of a list's adapter, type searches, send
 * finger drags, click option rows, and apply and undo a filter. Search keys end in a new phone
 * number so each search finds only the cars that test added.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talderio.app.U;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.CarImgShowActivity;
import com.talderio.ui.activity.SearchActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.RongChatActivity;
import com.talderio.ui.activity.UserinfoActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Cars for sale: browse and filter them, their detail and photos, search results, the publisher's page. */
public class CarsTest extends AppTestCase {

	/** The main screen of a new user, on its cars tab. */
	private MainTabActivity openMainScreen() throws Exception {
		// A new account for each call; logIn only reads the MainTabActivity intent without
		// starting it, so the main screen is built here directly.
		StandIn.Account user = StandIn.account("看车人");
		logIn(user.phone, user.password);
		return start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
	}

	/**
	 * Tab pages are found by position among tab_content's children; the tests use index 0 as the
	 * cars page.
	 */
	static View tab(MainTabActivity main, int index) {
		return ((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(index);
	}

	/** The descriptions of the listed cars, in list order. */
	static List<String> listed(ListView list) {
		// A list with header or footer views hands out a HeaderViewListAdapter whose count
		// includes those rows; unwrapping leaves only the car rows, so index i is the i-th car.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Any item that is not a CarSourceDetialEntity throws ClassCastException, which leaves
			// waitFor at once instead of letting it time out.
			rows.add(((CarSourceDetialEntity) adapter.getItem(i)).cardiscrib);
		}
		return rows;
	}

	static void waitForList(ListView list, String... describes) throws Exception {
		// List equality is by position, so the order of describes is the order expected on screen.
		List<String> want = Arrays.asList(describes);
		waitFor("the list " + want, () -> listed(list).equals(want));
	}

	static void search(View page, String keyword) {
		EditText box = (EditText) page.findViewById(R.id.edt_common_search);
		box.setText(keyword);
		// Fires the box's editor action as the keyboard's search key does; setting the text on the
		// line before is not enough to start a search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A finger drag on the view from one height to another. */
	static void drag(View view, float fromY, float toY) {
		// All events share downTime t; the ten moves are 10 ms apart, and each covers another
		// tenth of the way, so for 400 to 100 step 1 is at 370 and step 10 at 100, with UP at t +
		// 120.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		// Runs the work the gesture posted, such as a page request, before the caller starts
		// waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsePagesAndSearches() throws Exception {
		StandIn.Account seller = StandIn.account("车商甲");
		String key = "翻页" + StandIn.newPhone();
		List<String> all = new ArrayList<String>();
		// Twelve cars, two more than the ten rows that the first page holds, so a second page is
		// needed.
		for (int i = 1; i <= 12; i++) {
			StandIn.addCar(seller, "001001001", 1, 1, 1, 1, "30", key + " 第" + i + "辆", "");
			all.add(key + " 第" + i + "辆");
		}
		// Reversed so the last car added comes first, matching the list's order; all.subList(0,
		// 10) is then 第12辆 down to 第3辆.
		Collections.reverse(all);
		MainTabActivity main = openMainScreen();
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.lv_fragsource);
		// Waits for the unfiltered first page before searching, so that the search's result does
		// not race the first load.
		waitFor("the first page", () -> listed(list).size() == 10);

		search(page, key);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));
		// Near the bottom, an upward drag (finger from 400 to 100) asks for the next page, which
		// brings the last two cars.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		waitForList(list, all.toArray(new String[0]));

		// Back at the top, a downward drag reloads from the first page, so the list shrinks back
		// to ten rows.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 500);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));

		((EditText) page.findViewById(R.id.edt_common_search)).setText("");
		// An empty list throws from get(0), which fails the test rather than waiting.
		waitFor("the whole list", () -> !listed(list).get(0).startsWith(key) || listed(list).size() == 10);

		search(page, key);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));
		// The started intent is only read, not started; type 1 marks a car rather than a wanted
		// ad.
		list.performItemClick(list, 1, 0);
		Intent detail = nextStarted();
		assertEquals(CarDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("type", 0));
	}

	@Test
	public void filtersNarrowTheListAndTheCarDataUpdates() throws Exception {
		String key = "筛选" + StandIn.newPhone();
		// The two cars differ in every filter field, and only b comes from a company account, so
		// each filter below leaves exactly one of them.
		String a = key + " 奥迪个人", b = key + " 宝马商家";
		StandIn.addCar(StandIn.account("个人卖家"), "001001001", 1, 1, 1, 2, "30", a, "");
		StandIn.addCar(StandIn.company("商家卖家"), "002001001", 2, 2, 2, 1, "40", b, "");
		MainTabActivity main = openMainScreen();
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.lv_fragsource);
		search(page, key);
		// b was added later and so is listed first.
		waitForList(list, b, a);

		// Row 0 of these option lists is the 不限 row, as the model list's check at the end shows;
		// row 1 of brands and then row 1 of models leaves only a.
		click(page.findViewById(R.id.btn_cheyuan_chexing));
		pick(page, R.id.pinnedlv_show, 1);
		pick(page, R.id.lv_showcar, 1);
		waitForList(list, a);
		// Reopening shows the model list, so its back button returns to the brands, where row 0
		// clears the brand.
		click(page.findViewById(R.id.btn_cheyuan_chexing));
		click(page.findViewById(R.id.btn_fanhui_view2));
		pick(page, R.id.pinnedlv_show, 0);
		waitForList(list, b, a);

		// Each call narrows the list to one car and then restores the list as it stood before.
		filter(page, R.id.btn_cheyuan_guige, R.id.lv_showdialog_guige, 2, list, b);
		filter(page, R.id.btn_cheyuan_laiyuan, R.id.lv_showdialog_laiyuan, 1, list, a);
		filter(page, R.id.btn_cheyuan_qixian, R.id.lv_showdialog_qixian, 2, list, b);
		filter(page, R.id.btn_cheyuan_gaoji, R.id.lv_showdialog_gaojiright_waiguanyanse, 2, list, b);
		// Interior colour has no button of its own: its tab in the advanced panel is opened here,
		// and filter gets 0 so it clicks no button for either the pick or the reset.
		click(page.findViewById(R.id.btn_cheyuan_gaoji));
		click(page.findViewById(R.id.rdp_cheyuan_gaoji_neishiyanse));
		filter(page, 0, R.id.lv_showdialog_gaojiright_neishiyanse, 2, list, a);
		click(page.findViewById(R.id.btn_cheyuan_gaoji));
		click(page.findViewById(R.id.rdp_cheyuan_gaoji_diqu));
		ListView provinces = (ListView) page.findViewById(R.id.pinnedlv_show_gaoji_diqutoatal);
		// Picking a province narrows at once; a district with no car empties the list and closes
		// the advanced panel.
		AccountTest.clickRow(provinces, "上海");
		waitForList(list, b);
		AccountTest.clickRow((ListView) page.findViewById(R.id.lv_showdialog_gaojiright_diqudetial), "浦东新区");
		waitFor("none in Pudong", () -> listed(list).isEmpty());
		assertEquals(View.GONE, page.findViewById(R.id.layout_cheyuan_gaoji).getVisibility());
		// Row 0 of the province list undoes the area filter.
		pick(page, R.id.pinnedlv_show_gaoji_diqutoatal, 0);
		waitForList(list, b, a);

		// Waits until the brand table read through U.daoCarBrand holds the new brand; the filter
		// is then reopened after leaving the tab and coming back, and must list that brand's one
		// model after 不限.
		waitFor("the new car data", () -> brandNames().contains("雷克萨斯"));
		click(main.findViewById(R.id.rb_tab_person));
		click(main.findViewById(R.id.rb_tab_source));
		shadowOf(Looper.getMainLooper()).idle();
		click(page.findViewById(R.id.btn_cheyuan_chexing));
		ListView brands = (ListView) page.findViewById(R.id.pinnedlv_show);
		AccountTest.clickRow(brands, "雷克萨斯");
		assertEquals(Arrays.asList("不限", "ES"), names((ListView) page.findViewById(R.id.lv_showcar)));
	}

	/**
	 * Opens the filter's panel with its button (none for 0), picks the row and waits for the list;
	 * then picks "不限" again and waits for the whole list.
	 */
	private static void filter(View page, int button, int options, int row, ListView list, String... expected) throws Exception {
		// Taken before the panel opens, so the reset is checked against whatever the list showed,
		// with any other filter still applied.
		List<String> whole = listed(list);
		if (button != 0) {
			click(page.findViewById(button));
		}
		pick(page, options, row);
		waitForList(list, expected);
		if (button != 0) {
			click(page.findViewById(button));
		}
		pick(page, options, 0);
		waitForList(list, whole.toArray(new String[0]));
	}

	private static void pick(View page, int listId, int row) {
		ListView options = (ListView) page.findViewById(listId);
		// performItemClick returns true only when an item click listener is set, so a list with no
		// listener fails here; the null view and id equal to row are all the listeners in these
		// screens need.
		assertTrue(options.performItemClick(null, row, row));
		// Lets the request or panel change that the click posted run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> brandNames() throws Exception {
		List<String> names = new ArrayList<String>();
		for (CarBrandEntity brand : U.daoCarBrand.queryForAll()) {
			names.add(brand.getName());
		}
		return names;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Model rows are CarTypeEntity and give their name; other rows, such as 不限, are
			// compared by String.valueOf.
			names.add(item instanceof com.talderio.entity.db.CarTypeEntity ? ((com.talderio.entity.db.CarTypeEntity) item).getName() : String.valueOf(item));
		}
		return names;
	}

	@Test
	public void detailShowsTheCarAndItsPublisher() throws Exception {
		StandIn.Account owner = StandIn.account("车主乙");
		String photos = StandIn.uploadPhotos(owner, 900, 600);
		String id = StandIn.addCar(owner, "001001001", 1, 1, 1, 2, "30", "一手车", photos);
		StandIn.Account viewer = StandIn.account("买家丙");
		logIn(viewer.phone, viewer.password);
		CarDetialActivity detail = openDetail(id, 1);
		assertEquals("奥迪 A4L 2015款 35TFSI", text(detail, R.id.tv_cardetial_chexing));
		assertEquals("30万元", text(detail, R.id.tv_cardetial_jiage));
		assertEquals("中规", text(detail, R.id.tv_cardetial_guige));
		assertEquals("白色", text(detail, R.id.tv_cardetial_neise));
		assertEquals("车主乙", text(detail, R.id.tv_cardetial_username));
		assertEquals("广东广州", text(detail, R.id.tv_cardetial_address));

		// Tapping the second thumbnail opens the photo screen at index 1 with the whole photo
		// list.
		click(detail, R.id.img_cardetial_2);
		Intent photo = nextStarted();
		assertEquals(1, photo.getIntExtra("id", -1));
		assertEquals(2, ((List<?>) photo.getSerializableExtra("list")).size());

		// After a favourite the button stays disabled, the server lists the car among the viewer's
		// favourites, the logged request is a POST whose body holds only the authkey, and a newly
		// opened detail starts disabled.
		click(detail, R.id.iv_common_actionbar_fav);
		waitFor("the favourite", () -> toasted("收藏成功"));
		assertTrue(!detail.findViewById(R.id.iv_common_actionbar_fav).isEnabled());
		assertTrue(StandIn.call("a", "getshoucang", "authkey", viewer.authkey, "page", "1", "ps", "100").toString().contains("\"sid\":\"" + id + "\""));
		String sent = StandIn.requests("addshoucang", viewer.authkey).get(0);
		assertTrue(sent, sent.startsWith("POST https://api.carapp.example/") && sent.endsWith(" body={authkey=" + viewer.authkey + "}"));
		assertTrue(!openDetail(id, 1).findViewById(R.id.iv_common_actionbar_fav).isEnabled());

		// The call waits for the confirm dialog's OK button, and only then starts the dial intent.
		click(detail, R.id.btn_cardetial_dianhua);
		click(U.btn_custom_dialog_ok);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + owner.phone, call.getDataString());

		click(detail, R.id.btn_cardetial_gotoliaotian);
		Intent chat = nextStarted();
		assertEquals(RongChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner.uid, chat.getStringExtra("id"));

		click(detail, R.id.layout_cardetial_showuser);
		Intent publisher = nextStarted();
		assertEquals(UserinfoActivity.class.getName(), publisher.getComponent().getClassName());
		assertEquals(owner.uid, publisher.getStringExtra("id"));
	}

	@Test
	public void shareHandsTheCarToTheChosenApp() throws Exception {
		StandIn.Account owner = StandIn.account("车主丁");
		String id = StandIn.addCar(owner, "002002001", 3, 1, 1, 1, "80", "分享的车", "");
		logIn(owner.phone, owner.password);
		CarDetialActivity detail = openDetail(id, 1);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());

		// With no WeChat activity registered, sharing shows a toast instead of starting anything.
		click(detail, R.id.iv_common_actionbar_share);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_wxfriend));
		assertEquals("未安装微信", toast());

		ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		pm.addActivityIfNotPresent(wechat);
		click(detail, R.id.iv_common_actionbar_share);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_wxfriend));
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(wechat, share.getComponent());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("宝马 X5 xDrive35i"));
		// The shared text ends with a link that carries this car's id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("a=singleCheyuan&cid=" + id));

		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		pm.addActivityIfNotPresent(qq);
		// QQ needs an ACTION_SEND filter for plain text before the share resolves to it; the
		// started intent names QQ by package.
		IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
		text.addCategory(Intent.CATEGORY_DEFAULT);
		text.addDataType("text/plain");
		pm.addIntentFilterForActivity(qq, text);
		click(detail, R.id.iv_common_actionbar_share);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_qq));
		assertEquals("com.tencent.mobileqq", nextStarted().getPackage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosSwipeAndSaveTheFullSize() throws Exception {
		StandIn.Account owner = StandIn.account("车主戊");
		String id = StandIn.addCar(owner, "004001002", 1, 1, 1, 1, "20", "看照片", StandIn.uploadPhotos(owner, 900, 600));
		logIn(owner.phone, owner.password);
		click(openDetail(id, 1), R.id.img_cardetial_2);
		CarImgShowActivity photos = (CarImgShowActivity) start(nextStarted());
		// Opened from the second thumbnail the title reads 2/2; moving the pager to 0 changes it
		// to 1/2.
		assertEquals("2/2", text(photos, R.id.tv_common_actionbar));
		((ViewPager) photos.findViewById(R.id.pager_carimgshow)).setCurrentItem(0);
		assertEquals("1/2", text(photos, R.id.tv_common_actionbar));

		click(photos, R.id.btn_save_img);
		waitFor("the saved photo", () -> toast() != null && toast().startsWith("已保存到"));
		// The toast's text after its prefix is the saved file's path.
		String saved = toast().substring("已保存到".length());
		assertEquals(900, BitmapFactory.decodeFile(saved).getWidth());
	}

	@Test
	public void searchResultsPageAndOpen() throws Exception {
		StandIn.Account seller = StandIn.account("车商己");
		String key = "搜索" + StandIn.newPhone();
		// Eleven cars: ten on the first page and the oldest, key + " 1", alone on the second.
		for (int i = 1; i <= 11; i++) {
			StandIn.addCar(seller, "003001001", 1, 1, 1, 1, "25", key + " " + i, "");
		}
		logIn(seller.phone, seller.password);
		SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("name", key).putExtra("type", 1));
		ListView list = (ListView) search.findViewById(R.id.lv_fragsource);
		waitFor("the first page", () -> listed(list).size() == 10);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		waitFor("the second page", () -> listed(list).size() == 11 && listed(list).get(10).equals(key + " 1"));
		list.performItemClick(list, 11, 0);
		Intent detail = nextStarted();
		assertEquals(CarDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The closing quote keeps key + " 1" from matching key + " 10" or " 11", so this proves
		// the last row opened the oldest car.
		assertTrue(StandIn.call("a", "getsinglecheyuan", "cid", detail.getStringExtra("id")).toString().contains(key + " 1\""));
	}

	@Test
	public void publisherPageShowsTheirCarsAndWantedAdsAndAddsAFriend() throws Exception {
		StandIn.Account publisher = StandIn.company("车行庚");
		String car = StandIn.addCar(publisher, "005001001", 1, 1, 1, 1, "90", "揽胜现车", "");
		StandIn.addWanted(publisher, "004002000", "31", "3104", 0, 0, 0, 0, "求购普拉多");
		StandIn.Account visitor = StandIn.account("访客辛");
		logIn(visitor.phone, visitor.password);
		UserinfoActivity page = start(UserinfoActivity.class, new Intent(app, UserinfoActivity.class).putExtra("id", publisher.uid).putExtra("type", 1));
		click(page, R.id.iv_userinfo_add); // before the profile has come: nothing yet
		click(page, R.id.tv_userinfo_dianhua);
		ListView list = (ListView) page.findViewById(R.id.lv_userinfo_source);
		// The adapter is null until the first response arrives.
		waitFor("the cars", () -> list.getAdapter() != null && listed(list).equals(Arrays.asList("揽胜现车")));
		assertEquals("车行庚", text(page, R.id.tv_userinfo_name));
		assertEquals("省份：上海", text(page, R.id.tv_userinfo_province));
		assertEquals("商家", text(page, R.id.tv_userinfo_usertype));

		list.performItemClick(list, 0, 0);
		Intent detail = nextStarted();
		assertEquals(car, detail.getStringExtra("id"));
		// The detail is told that it was opened from a publisher page.
		assertEquals("userinfo", detail.getStringExtra("from"));

		// A second add shows the already-a-friend toast instead of success.
		click(page, R.id.iv_userinfo_add);
		waitFor("the friend", () -> toasted("添加好友成功"));
		click(page, R.id.iv_userinfo_add);
		waitFor("the repeat", () -> toasted("对方已经是您的好友"));
		click(page, R.id.tv_userinfo_dianhua);
		click(U.btn_custom_dialog_ok);
		assertEquals("tel:" + publisher.phone, nextStarted().getDataString());
		click(page, R.id.tv_userinfo_liaotian);
		assertEquals(publisher.uid, nextStarted().getStringExtra("id"));

		// Type 2 shows the same publisher's wanted ads, with its own label above the list.
		UserinfoActivity wanted = start(UserinfoActivity.class, new Intent(app, UserinfoActivity.class).putExtra("id", publisher.uid).putExtra("type", 2));
		ListView ads = (ListView) wanted.findViewById(R.id.lv_userinfo_source);
		waitFor("the wanted ads", () -> ads.getAdapter() != null && listed(ads).equals(Arrays.asList("求购普拉多")));
		assertEquals("在寻车辆：", text(wanted, R.id.tv_userinf_lvtype));

		StandIn.Account other = StandIn.account("车主壬");
		StandIn.addCar(other, "001001001", 1, 1, 1, 1, "20", "壬的车", "");
		// The wanted-ads page of this user is started first; the cars page opened after it must
		// still list only this user's car.
		start(UserinfoActivity.class, new Intent(app, UserinfoActivity.class).putExtra("id", other.uid).putExtra("type", 2));
		UserinfoActivity theirCars = start(UserinfoActivity.class, new Intent(app, UserinfoActivity.class).putExtra("id", other.uid).putExtra("type", 1));
		ListView cars = (ListView) theirCars.findViewById(R.id.lv_userinfo_source);
		waitFor("their own cars", () -> cars.getAdapter() != null && listed(cars).equals(Arrays.asList("壬的车")));
	}


	/**
	 * Reads a TextView's text as a String for comparison.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
