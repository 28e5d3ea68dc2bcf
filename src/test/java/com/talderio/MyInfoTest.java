/*
 * Drives the profile screen in two scenarios, each starting from a freshly registered and
 * logged-in account. The first edits the address and the intro on child screens, then checks the
 * parent screen and the server's user record. The second replaces the head image twice: first from
 * a picture seeded into the media store fixture, then from a camera capture written to the output
 * uri the app supplies. The camera half waits for the head image to change away from the album
 * value, so it relies on the album half running first.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.talderio.app.AppContext;
import com.talderio.ui.activity.MyInfoActivity;
import com.talderio.ui.activity.MyInfoAddressActivity;
import com.talderio.ui.activity.MyInfoIntroActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** My info: the profile, the address and intro edits, and the head image from the album or the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest extends AppTestCase {

	/**
	 * A new account's area is expected to show a fixed province and city, and its phone is the
	 * number registration returned.
	 */
	@Test
	public void profileAndItsEdits() throws Exception {
		String phone = StandIn.register("周九", "secret6");
		logIn(phone, "secret6");
		MyInfoActivity info = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
		assertEquals("广东广州", text(info, R.id.tv_myinfo_area));
		assertEquals(phone, text(info, R.id.tv_myinfo_phone));

		click(info, R.id.layout_myinfo_address);
		// The click only records the intent, so the child screen is built from it explicitly
		// before anything can be typed into it.
		MyInfoAddressActivity address = (MyInfoAddressActivity) start(nextStarted());
		type(address, R.id.et_address, "天河路100号");
		click(address, R.id.tv_common_actionbar_right);
		// The parent's address field is read only after the child screen is finishing, which is
		// when the test expects the saved value to have reached it.
		waitFor("the address", address::isFinishing);
		assertEquals("天河路100号", text(info, R.id.tv_myinfo_address));

		click(info, R.id.layout_myinfo_intro);
		MyInfoIntroActivity intro = (MyInfoIntroActivity) start(nextStarted());
		type(intro, R.id.et_intro, "专营进口车");
		click(intro, R.id.tv_common_actionbar_right);
		waitFor("the intro", intro::isFinishing);
		assertEquals("专营进口车", text(info, R.id.tv_myinfo_intro));

		// The record is fetched by the uid the app stored at login, so these checks cover what the
		// server kept, not only what the screen shows.
		com.google.gson.JsonObject user = StandIn.call("a", "getuser", "uid", AppContext.config.getUid()).getAsJsonObject("datainfo");
		assertEquals("天河路100号", user.get("address").getAsString());
		assertEquals("专营进口车", user.get("intro").getAsString());
	}

	@Test
	public void headImageFromTheAlbumAndTheCamera() throws Exception {
		// The store is installed before the screen opens, so the album offers exactly one picture,
		// 1200 by 900 and blue.
		MediaStoreFixture store = MediaStoreFixture.install();
		store.addPicture("DCIM/Camera", "car.jpg", 1200, 900, Color.BLUE);
		String phone = StandIn.register("吴十", "secret7");
		logIn(phone, "secret7");
		MyInfoActivity info = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));

		click(info, R.id.iv_myinfo_head);
		pickFromAlbum(info, 0);
		waitFor("the album head", () -> toasted("修改头像成功"));
		String fromAlbum = AppContext.config.getHeadimage();
		// The stored head image url names the small variant, and the server's copy of it is
		// expected to be 240 pixels wide although the source is 1200.
		assertTrue(fromAlbum.endsWith("_small.jpg"));
		byte[] small = StandIn.get(fromAlbum);
		assertEquals(240, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());

		click(info, R.id.iv_myinfo_head);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_take));
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: it writes a 300 by 200 green JPEG through the content
		// resolver to the output uri that the capture intent must carry.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
			android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.GREEN);
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result is delivered with no data intent, so the app has to read the capture from the
		// uri it chose itself.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// No toast is checked here, so the wait is on the configured head image changing from the
		// album one.
		waitFor("the camera head", () -> !fromAlbum.equals(AppContext.config.getHeadimage()));
		// Swapping "_small" for "_ori" in the url fetches the original, whose width of 300 matches
		// the capture unscaled.
		byte[] original = StandIn.get(AppContext.config.getHeadimage().replace("_small", "_ori"));
		assertEquals(300, BitmapFactory.decodeByteArray(original, 0, original.length).getWidth());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
