/*
 * Drives the publish tab of the main screen. One test publishes a car with two album pictures and
 * an EXIF-rotated camera shot, plus a chosen model, options, colours, price, description and
 * production month, then checks the detail screen and the server record. The other publishes with
 * a replaced auth key and expects the server's refusal. Each picker is started from its recorded
 * intent, and its result is handed back to the main activity through the activity's shadow.
 */
package com.talderio;

import static com.talderio.CarsTest.tab;
import static com.talderio.CarsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talderio.app.AppContext;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.ShowDetialActivity;
import com.talderio.ui.activity.ShowTotalActivity;
import com.talderio.ui.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a car for sale, with photos from the album and the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishCarTest extends AppTestCase {
	/**
	 * Set at the start of each test to the main screen and the publish tab's view.
	 */
	private MainTabActivity main;
	private View page;

	@Test
	public void publishACarWithItsPhotos() throws Exception {
		MediaStoreFixture store = MediaStoreFixture.install();
		// Two album pictures are seeded: a 1600 by 1200 front and a 1200 by 800 side.
		store.addPicture("DCIM/Cars", "front.jpg", 1600, 1200, Color.RED);
		store.addPicture("DCIM/Cars", "side.jpg", 1200, 800, Color.BLUE);
		StandIn.Account seller = StandIn.account("发布人");
		logIn(seller.phone, seller.password);
		main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		click(main.findViewById(R.id.rb_tab_publish));
		page = tab(main, 1);
		// Publishing an empty form is expected to be refused with a prompt to choose a model.
		click(page.findViewById(R.id.btn_publish_publish));
		assertTrue(toasted("请选择车型"));

		click(page.findViewById(R.id.relayout_fragpublish_takephoto));
		pickFromAlbum(main, 0, 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_cardetial_imgall).getVisibility());

		click(page.findViewById(R.id.relayout_item_pageradapter_publish_special));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_take));
		Intent camera = nextStarted();
		// The camera shot is an 800 by 600 JPEG whose EXIF orientation is set to a 90-degree
		// rotation before it is written to the output uri.
		java.io.File shot = new java.io.File(app.getCacheDir(), "shot.jpg");
		java.nio.file.Files.write(shot.toPath(), StandIn.jpeg(800, 600));
		android.media.ExifInterface exif = new android.media.ExifInterface(shot.getPath());
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		try (java.io.OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// One of the three photos is deleted, so two are expected on the server.
		click(page.findViewById(R.id.img_delete_2));

		click(page.findViewById(R.id.layout_publish_chexing));
		Intent model = nextStarted();
		// A brand is picked in the brand list and the custom entry in the series list, then
		// ownName gives the own name; the series result goes back to the brands screen and the
		// brands result goes to the main screen.
		ShowTotalActivity brands = (ShowTotalActivity) start(model);
		AccountTest.clickRow((ListView) brands.findViewById(R.id.pinnedlv_show), "宝马");
		ShowDetialActivity series = (ShowDetialActivity) start(nextStarted());
		AccountTest.clickRow((ListView) series.findViewById(R.id.lv_showcar), "自定义");
		ownName("X7 定制");
		WantedTest.passBack(brands, 0, series);
		shadowOf(main).receiveResult(model, Activity.RESULT_OK, shadowOf(brands).getResultIntent());

		choose(main, page.findViewById(R.id.layout_publish_guige), "中规");
		choose(main, page.findViewById(R.id.layout_publish_qixian), "现车");
		choose(main, page.findViewById(R.id.layout_publish_waiguanyanse), "自定义", "珠光白");
		choose(main, page.findViewById(R.id.layout_publish_neishiyanse), "米色");
		type(main, R.id.edt_publish_jiage, "55.5");
		type(main, R.id.edt_publish_miaoshu, "准新车");

		click(page.findViewById(R.id.layout_publish_time));
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(2015 - 1900);
		// The year wheel's index is the year minus 1900, so 2015 is index 115; the month wheel
		// starts at item 0.
		WheelView month = (WheelView) date.findViewById(R.id.month);
		month.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag distance is a fraction of the wheel's height, so the wheel must have been laid
		// out first or the drag would be zero.
		assertTrue(month.getHeight() > 0);
		// Dragging up by 2.5 times a fifth of the wheel's height is expected to settle the month
		// so that the date reads 2015.03.
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 150 - 2.5f * month.getHeight() / 5, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 150 - 2.5f * month.getHeight() / 5, 0));
		click(date.findViewById(R.id.button_ok));
		assertEquals("2015.03", text(main, R.id.tv_publish_time));

		click(page.findViewById(R.id.btn_publish_publish));
		// The success dialog's button is expected to start the detail screen and clear the model
		// field for the next car.
		waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn));
		Intent detail = nextStarted();
		assertEquals("", text(main, R.id.tv_publish_chexing));

		CarDetialActivity car = openDetail(detail);
		assertEquals("宝马 X7 定制", text(car, R.id.tv_cardetial_chexing));
		assertEquals("55.5万元", text(car, R.id.tv_cardetial_jiage));
		assertEquals("珠光白", text(car, R.id.tv_cardetial_waise));
		assertEquals("米色", text(car, R.id.tv_cardetial_neise));
		assertEquals("2015.03", text(car, R.id.tv_cardetial_shengchanriqi));
		JsonObject record = StandIn.call("a", "getsinglecheyuan", "cid", detail.getStringExtra("id")).getAsJsonArray("datainfo").get(0).getAsJsonObject();
		assertEquals(2, record.getAsJsonArray("image").size());
		// The first uploaded image's original is expected to be 450 pixels wide.
		byte[] side = StandIn.get(record.getAsJsonArray("image").get(0).getAsJsonObject().get("link").getAsString().replace("_small", "_ori"));
		assertEquals(450, android.graphics.BitmapFactory.decodeByteArray(side, 0, side.length).getWidth());
		byte[] upright = StandIn.get(record.getAsJsonArray("image").get(1).getAsJsonObject().get("link").getAsString().replace("_small", "_ori"));
		android.graphics.Bitmap shotUploaded = android.graphics.BitmapFactory.decodeByteArray(upright, 0, upright.length);
		// Rotating the 800 by 600 shot gives 600 by 800; scaling that to a height of 450 gives a
		// width of 600 × 450 / 800 = 337.5, which becomes 338.
		assertEquals(450, shotUploaded.getHeight());
		assertEquals(338, shotUploaded.getWidth());
		// The seller's own listings are expected to include the new car's description.
		assertTrue(StandIn.call("a", "getmycheyuan", "uid", seller.uid, "page", "1", "ps", "1000").toString().contains("准新车"));
	}

	@Test
	public void anUploadErrorShowsTheServersMessage() throws Exception {
		// A single 640 by 480 grey picture is enough for the refused publish.
		MediaStoreFixture store = MediaStoreFixture.install();
		store.addPicture("DCIM/Cars", "rear.jpg", 640, 480, Color.GRAY);
		StandIn.Account seller = StandIn.account("发布人乙");
		logIn(seller.phone, seller.password);
		main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		page = tab(main, 1);
		click(page.findViewById(R.id.relayout_fragpublish_takephoto));
		pickFromAlbum(main, 0);
		// Each pair is an option row and the picker position to click; the picker's result is
		// passed back to the main screen as the app would receive it.
		for (int[] pick : new int[][] { { R.id.layout_publish_guige, 1 }, { R.id.layout_publish_qixian, 1 },
				{ R.id.layout_publish_waiguanyanse, 2 }, { R.id.layout_publish_neishiyanse, 2 } }) {
			click(page.findViewById(pick[0]));
			ShowDetialActivity list = (ShowDetialActivity) start(nextStarted());
			((ListView) list.findViewById(R.id.lv_showcar)).performItemClick(null, pick[1], pick[1]);
			shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
		}
		((TextView) page.findViewById(R.id.tv_publish_chexing)).setText("丰田 凯美瑞 2.0G");
		type(main, R.id.edt_publish_jiage, "20");
		// The stored auth key is replaced before publishing, so the server is expected to refuse
		// and the app to toast the server's message.
		AppContext.config.setAuthkey("expired");
		click(page.findViewById(R.id.btn_publish_publish));
		waitFor("the refusal", () -> toasted("请重新登录"));
	}
}
