package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import com.talderio.ui.activity.MainTabActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Cars for sale: browse and filter them, their detail and photos, search results, the publisher's page. */
public class CarsTest extends AppTestCase {

	/** The main screen of a new user, on its cars tab. */
	private MainTabActivity openMainScreen() throws Exception {
		StandIn.Account user = StandIn.account("看车人");
		logIn(user.phone, user.password);
		return start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
	}

	static View tab(MainTabActivity main, int index) {
		return ((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(index);
	}

	/** The descriptions of the listed cars, in list order. */
	static List<String> listed(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((CarSourceDetialEntity) adapter.getItem(i)).cardiscrib);
		}
		return rows;
	}

	static void waitForList(ListView list, String... describes) throws Exception {
		List<String> want = Arrays.asList(describes);
		waitFor("the list " + want, () -> listed(list).equals(want));
	}

	static void search(View page, String keyword) {
		EditText box = (EditText) page.findViewById(R.id.edt_common_search);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A finger drag on the view from one height to another. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsePagesAndSearches() throws Exception {
		StandIn.Account seller = StandIn.account("车商甲");
		String key = "翻页" + StandIn.newPhone();
		List<String> all = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			StandIn.addCar(seller, "001001001", 1, 1, 1, 1, "30", key + " 第" + i + "辆", "");
			all.add(key + " 第" + i + "辆");
		}
		Collections.reverse(all);
		MainTabActivity main = openMainScreen();
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.lv_fragsource);
		waitFor("the first page", () -> listed(list).size() == 10);

		search(page, key);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		waitForList(list, all.toArray(new String[0]));

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 500);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));

		((EditText) page.findViewById(R.id.edt_common_search)).setText("");
		waitFor("the whole list", () -> !listed(list).get(0).startsWith(key) || listed(list).size() == 10);

		search(page, key);
		waitForList(list, all.subList(0, 10).toArray(new String[0]));
		list.performItemClick(list, 1, 0);
		Intent detail = nextStarted();
		assertEquals(CarDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("type", 0));
	}

	@Test
	public void filtersNarrowTheListAndTheCarDataUpdates() throws Exception {
		String key = "筛选" + StandIn.newPhone();
		String a = key + " 奥迪个人", b = key + " 宝马商家";
		StandIn.addCar(StandIn.account("个人卖家"), "001001001", 1, 1, 1, 2, "30", a, "");
		StandIn.addCar(StandIn.company("商家卖家"), "002001001", 2, 2, 2, 1, "40", b, "");
		MainTabActivity main = openMainScreen();
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.lv_fragsource);
		search(page, key);
		waitForList(list, b, a);

		click(page.findViewById(R.id.btn_cheyuan_chexing));
		pick(page, R.id.pinnedlv_show, 1);
		pick(page, R.id.lv_showcar, 1);
		waitForList(list, a);
		click(page.findViewById(R.id.btn_cheyuan_chexing));
		click(page.findViewById(R.id.btn_fanhui_view2));
		pick(page, R.id.pinnedlv_show, 0);
		waitForList(list, b, a);

		filter(page, R.id.btn_cheyuan_guige, R.id.lv_showdialog_guige, 2, list, b);
		filter(page, R.id.btn_cheyuan_laiyuan, R.id.lv_showdialog_laiyuan, 1, list, a);
		filter(page, R.id.btn_cheyuan_qixian, R.id.lv_showdialog_qixian, 2, list, b);
		filter(page, R.id.btn_cheyuan_gaoji, R.id.lv_showdialog_gaojiright_waiguanyanse, 2, list, b);
		click(page.findViewById(R.id.btn_cheyuan_gaoji));
		click(page.findViewById(R.id.rdp_cheyuan_gaoji_neishiyanse));
		filter(page, 0, R.id.lv_showdialog_gaojiright_neishiyanse, 2, list, a);
		click(page.findViewById(R.id.btn_cheyuan_gaoji));
		click(page.findViewById(R.id.rdp_cheyuan_gaoji_diqu));
		ListView provinces = (ListView) page.findViewById(R.id.pinnedlv_show_gaoji_diqutoatal);
		AccountTest.clickRow(provinces, "上海");
		waitForList(list, b);
		pick(page, R.id.pinnedlv_show_gaoji_diqutoatal, 0);
		waitForList(list, b, a);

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
		assertTrue(options.performItemClick(null, row, row));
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
			names.add(item instanceof com.talderio.entity.db.CarTypeEntity ? ((com.talderio.entity.db.CarTypeEntity) item).getName() : String.valueOf(item));
		}
		return names;
	}
}
