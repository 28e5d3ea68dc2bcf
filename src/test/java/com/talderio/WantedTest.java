package com.talderio;

import static com.talderio.CarsTest.drag;
import static com.talderio.CarsTest.listed;
import static com.talderio.CarsTest.search;
import static com.talderio.CarsTest.tab;
import static com.talderio.CarsTest.text;
import static com.talderio.CarsTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talderio.app.U;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.MySearchActivity;
import com.talderio.ui.activity.PublisXuncheActivity;
import com.talderio.ui.activity.SearchActivity;
import com.talderio.ui.activity.ShowDetialActivity;
import com.talderio.ui.activity.ShowTotalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Wanted ads (寻车): browse and filter them, publish one, edit one, see one, search them. */
public class WantedTest extends AppTestCase {

	@Test
	public void browseAndFilterTheWantedAds() throws Exception {
		StandIn.Account person = StandIn.account("求购人甲");
		String key = "求购" + StandIn.newPhone();
		List<String> many = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			StandIn.addWanted(person, "004001000", "44", "4401", 1, 1, 1, 1, key + " 凯美瑞" + i);
			many.add(0, key + " 凯美瑞" + i);
		}
		String x5 = key + " 要X5";
		StandIn.addWanted(person, "002002000", "31", "3115", 2, 1, 2, 1, x5);
		StandIn.addWanted(person, "002002000", "31", "3115", 2, 1, 2, 1, key + " 未付定金", 2);
		logIn(person.phone, person.password);
		MainTabActivity main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		click(main.findViewById(R.id.rb_tab_search));
		View page = tab(main, 2);
		ListView list = (ListView) page.findViewById(R.id.lv_fragsource);
		waitFor("the first page", () -> listed(list).size() == 10);

		search(page, key);
		waitFor("the ads", () -> listed(list).size() == 10 && listed(list).get(0).equals(key + " 未付定金"));
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		waitFor("the next page", () -> listed(list).size() == 12);

		click(page.findViewById(R.id.btn_cheyuan_chexing));
		AccountTest.clickRow((ListView) page.findViewById(R.id.pinnedlv_show), "宝马");
		AccountTest.clickRow((ListView) page.findViewById(R.id.lv_showcar), "X5");
		waitForList(list, key + " 未付定金", x5);
		click(page.findViewById(R.id.btn_cheyuan_dingjin));
		pick(page, R.id.lv_showdialog_qixian, 2);
		waitForList(list, key + " 未付定金");
		click(page.findViewById(R.id.btn_cheyuan_dingjin));
		pick(page, R.id.lv_showdialog_qixian, 0);
		waitForList(list, key + " 未付定金", x5);
		click(page.findViewById(R.id.btn_cheyuan_chexing));
		click(page.findViewById(R.id.btn_fanhui_view2));
		pick(page, R.id.pinnedlv_show, 0);
		waitFor("all again", () -> listed(list).size() == 10);

		click(page.findViewById(R.id.btn_cheyuan_diqu));
		AccountTest.clickRow((ListView) page.findViewById(R.id.pinnedlv_show_gaoji_diqutoatal), "上海");
		waitForList(list, key + " 未付定金", x5);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_cheyuan_laiyuan).getVisibility());
		ListView cities = (ListView) page.findViewById(R.id.lv_showdialog_gaojiright_diqudetial);
		AccountTest.clickRow(cities, "徐汇区");
		waitFor("none in Xuhui", () -> listed(list).isEmpty());
		click(page.findViewById(R.id.btn_cheyuan_diqu));
		AccountTest.clickRow(cities, "浦东新区");
		waitForList(list, key + " 未付定金", x5);
		click(page.findViewById(R.id.btn_cheyuan_gengduo));
		pick(page, R.id.lv_showdialog_gaojiright_waiguanyanse, 1);
		waitFor("no black car in Shanghai", () -> listed(list).isEmpty());
		assertEquals(View.GONE, page.findViewById(R.id.layout_cheyuan_gaoji).getVisibility());
		click(page.findViewById(R.id.btn_cheyuan_gengduo));
		pick(page, R.id.lv_showdialog_gaojiright_waiguanyanse, 0);
		waitForList(list, key + " 未付定金", x5);

		list.performItemClick(list, 2, 0);
		Intent detail = nextStarted();
		assertEquals(2, detail.getIntExtra("type", 0));
		CarDetialActivity ad = openDetail(detail);
		assertEquals("宝马 X5", text(ad, R.id.tv_cardetial_chexing));
		assertEquals("上海浦东新区", text(ad, R.id.tv_cardetial_jiage));
		assertEquals("美规", text(ad, R.id.tv_cardetial_qixian));

		click(page.findViewById(R.id.btn_search_publish));
		Intent publish = nextStarted();
		assertEquals(PublisXuncheActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("publish", publish.getStringExtra("type"));
	}

	@Test
	public void publishAWantedAd() throws Exception {
		StandIn.Account person = StandIn.account("求购人乙");
		logIn(person.phone, person.password);
		PublisXuncheActivity form = start(PublisXuncheActivity.class, new Intent(app, PublisXuncheActivity.class).putExtra("type", "publish"));
		click(form, R.id.btn_publish_publish);
		assertEquals("请选择车型", toast());

		click(form, R.id.layout_publish_chexing);
		Intent model = nextStarted();
		ShowTotalActivity brands = (ShowTotalActivity) start(model);
		AccountTest.clickRow((ListView) brands.findViewById(R.id.pinnedlv_show), "丰田");
		ShowDetialActivity series = (ShowDetialActivity) start(nextStarted());
		AccountTest.clickRow((ListView) series.findViewById(R.id.lv_showcar), "普拉多");
		ShowDetialActivity models = (ShowDetialActivity) start(nextStarted());
		AccountTest.clickRow((ListView) models.findViewById(R.id.lv_showcar), "2.7L");
		passBack(series, 6, models);
		passBack(brands, 0, series);
		shadowOf(form).receiveResult(model, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
		assertEquals("2.7L", text(form, R.id.tv_publish_chexing));

		click(form, R.id.layout_publish_diqu);
		Intent area = nextStarted();
		ShowTotalActivity provinces = (ShowTotalActivity) start(area);
		AccountTest.clickRow((ListView) provinces.findViewById(R.id.pinnedlv_show), "上海");
		ShowDetialActivity cities = (ShowDetialActivity) start(nextStarted());
		AccountTest.clickRow((ListView) cities.findViewById(R.id.lv_showcar), "浦东新区");
		passBack(provinces, 0, cities);
		shadowOf(form).receiveResult(area, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());

		choose(form, form.findViewById(R.id.layout_publish_guige), "美规");
		choose(form, form.findViewById(R.id.layout_publish_qixian), "期货");
		choose(form, form.findViewById(R.id.layout_publish_waiguanyanse), "白色");
		choose(form, form.findViewById(R.id.layout_publish_neishiyanse), "米色");
		type(form, R.id.edt_publish_miaoshu, "急求普拉多");
		click(form, R.id.btn_publish_publish);
		waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn));
		Intent detail = nextStarted();
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals("", text(form, R.id.tv_publish_chexing));

		CarDetialActivity ad = openDetail(detail);
		assertEquals("丰田 普拉多 2.7L", text(ad, R.id.tv_cardetial_chexing));
		assertEquals("上海浦东新区", text(ad, R.id.tv_cardetial_jiage));
		assertEquals("美规", text(ad, R.id.tv_cardetial_qixian));
		assertEquals("期货", text(ad, R.id.tv_cardetial_waise));
		assertEquals("白色", text(ad, R.id.tv_cardetial_neise));
		assertEquals("米色", text(ad, R.id.tv_cardetial_guige));
		assertTrue(StandIn.call("a", "getmyxunche", "uid", person.uid, "page", "1", "ps", "1000").toString().contains("急求普拉多"));
	}

	@Test
	public void editAWantedAdFromMyList() throws Exception {
		StandIn.Account person = StandIn.account("求购人丙");
		StandIn.addWanted(person, "001002001", "44", "4403", 1, 1, 1, 1, "要Q5");
		logIn(person.phone, person.password);
		MySearchActivity mine = start(MySearchActivity.class, new Intent(app, MySearchActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.lv_my_search);
		waitFor("my ads", () -> list.getAdapter() != null && U.u_mySearches.size() == 1 && "要Q5".equals(U.u_mySearches.get(0).cardiscrib));
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_icon));
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(0).findViewById(R.id.layout_item_mysource_update));
		PublisXuncheActivity form = (PublisXuncheActivity) start(nextStarted());
		waitFor("the ad in the form", () -> "要Q5".equals(text(form, R.id.edt_publish_miaoshu)));
		assertEquals("深圳", text(form, R.id.tv_publish_diqu));
		assertEquals("中规", text(form, R.id.tv_publish_guige));
		choose(form, form.findViewById(R.id.layout_publish_guige), "欧规");
		type(form, R.id.edt_publish_miaoshu, "要Q5，欧规也行");
		click(form, R.id.btn_publish_publish);
		waitFor("the change", () -> "要Q5，欧规也行".equals(U.u_mySearches.get(0).cardiscrib));

		CarDetialActivity ad = openDetail(U.u_mySearches.get(0).id, 2);
		assertEquals("欧规", text(ad, R.id.tv_cardetial_qixian));
		assertEquals("广东深圳", text(ad, R.id.tv_cardetial_jiage));
	}

	@Test
	public void searchResultsOfWantedAds() throws Exception {
		StandIn.Account person = StandIn.account("求购人丁");
		String key = "找车 " + StandIn.newPhone();
		StandIn.addWanted(person, "003001000", "12", "1216", 0, 0, 0, 0, key);
		logIn(person.phone, person.password);
		SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("name", key).putExtra("type", 2));
		ListView list = (ListView) search.findViewById(R.id.lv_fragsource);
		waitForList(list, key);
		list.performItemClick(list, 1, 0);
		assertEquals(2, nextStarted().getIntExtra("type", 0));
	}

	/** Hands the finished picker's result to the one that started it with the request code. */
	static void passBack(Activity opener, int requestCode, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(opener).callOnActivityResult(requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static void pick(View page, int listId, int row) {
		ListView options = (ListView) page.findViewById(listId);
		assertTrue(options.performItemClick(null, row, row));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
