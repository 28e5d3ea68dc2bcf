package com.talderio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.MultiUploadActivity;
import com.talderio.ui.activity.ShowDetialActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Base of the tests that run the app's screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;

	@Before
	public void grantPermissions() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Static state outlives a test, so each test starts logged out.
		AppContext.config = null;
		HostTls.install();
		forgetIon();
	}

	/**
	 * Each test is a new start of the app, but Ion keeps its instance in a static field, with the
	 * response cache in the folders of the first test's app, which are gone by now.
	 */
	private static void forgetIon() throws Exception {
		java.lang.reflect.Field instances = com.koushikdutta.ion.Ion.class.getDeclaredField("instances");
		instances.setAccessible(true);
		((java.util.Map<?, ?>) instances.get(null)).clear();
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int round = 1;; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after the looper runs, so work it depends on has run. It is
			// also checked before the deadline, so a condition met at 20 s still passes.
			if (condition.holds()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Roughly every 200 ms of sleeping.
			if (round % 10 == 0) {
				wakeIon();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * androidasync 1.2.4, under Ion, can lose the wakeup of its selector (a selectNow between two
	 * selects clears it), and a request then waits for the next network event. On a phone the
	 * app's next request brings one; here a wait posts an empty task to Ion's loop now and then.
	 */
	private static void wakeIon() {
		com.koushikdutta.ion.Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** The next activity that the app has started, waiting for it. */
	protected Intent nextStarted() throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is kept in the
		// array, since a lambda can't assign a local.
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the intent names, as the app asked. */
	protected static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(View view) {
		// performClick runs the listener even on a disabled view. This check keeps tests to taps a
		// user could make.
		assertTrue("not enabled: " + view, view.isEnabled());
		view.performClick();
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Whether a toast with this text has shown, of all this test's toasts. */
	protected static boolean toasted(String text) {
		// Toasts are posted, so the looper runs first to let the latest one show.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.showedToast(text);
	}

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * In the upload dialog that shows, picks the album, there the first folder's pictures at these
	 * positions, and hands them back to the screen that asked.
	 */
	protected void pickFromAlbum(Activity opener, int... pictures) throws Exception {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_abulmb));
		Intent album = nextStarted();
		MultiUploadActivity upload = (MultiUploadActivity) start(album);
		// Row 0 of the album list is the first folder.
		shadowOf((ListView) upload.findViewById(R.id.my_cloth_multi_upload_lst_main)).performItemClick(0);
		GridView grid = (GridView) upload.findViewById(R.id.my_cloth_multi_upload_grd_main);
		for (int picture : pictures) {
			// Grid items are picked by position; no child view is needed.
			grid.performItemClick(null, picture, picture);
		}
		click(upload, R.id.btn_multiupload_finish);
		// Robolectric doesn't deliver the result, so it is handed to the opener by hand.
		shadowOf(opener).receiveResult(album, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
	}

	/**
	 * Taps the form's row, picks the named row of the list that opens (an own name, when given,
	 * through the 自定义 row's dialog) and hands the pick back to the screen that asked.
	 */
	protected void choose(Activity receiver, View row, String name, String... ownName) throws Exception {
		click(row);
		Intent pick = nextStarted();
		ShowDetialActivity list = (ShowDetialActivity) start(pick);
		AccountTest.clickRow((ListView) list.findViewById(R.id.lv_showcar), name);
		if (ownName.length > 0) {
			// Used only when the picked row opens the 自定义 dialog.
			ownName(ownName[0]);
		}
		shadowOf(receiver).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	/** Types an own name into the 自定义 dialog that shows and confirms it. */
	protected static void ownName(String name) {
		android.app.Dialog own = ShadowDialog.getLatestDialog();
		((TextView) own.findViewById(R.id.edt_share_zhannei)).setText(name);
		click(own.findViewById(R.id.dialog_btn_ok));
	}

	/** Opens the detail screen of a car (type 1) or wanted ad (type 2) and waits until it shows. */
	protected CarDetialActivity openDetail(String id, int type) throws Exception {
		return openDetail(new Intent(app, CarDetialActivity.class).putExtra("id", id).putExtra("type", type));
	}

	/** Opens the detail screen as the intent the app started asks, and waits until it shows. */
	protected static CarDetialActivity openDetail(Intent intent) throws Exception {
		CarDetialActivity detail = start(CarDetialActivity.class, intent);
		// The scroll view becomes visible only once the detail has loaded.
		waitFor("the detail", () -> detail.findViewById(R.id.layout_scrollview).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Logs in through the login screen, as a user does; returns when the config is saved. */
	protected void logIn(String phone, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_loing_password, password);
		click(login, R.id.btn_login);
		Intent main = nextStarted();
		assertTrue(main.getComponent().getClassName().equals(MainTabActivity.class.getName()));
		// Waits for both the config and exactly one saved row; the save may finish after the main
		// screen has started.
		waitFor("the profile to be saved", () -> AppContext.config != null && phone.equals(AppContext.config.getPhone())
				&& countConfig() == 1);
	}

	protected static long countConfig() {
		try {
			return U.daoConfig.countOf();
		} catch (java.sql.SQLException e) {
			// Turns the checked exception into a test failure.
			throw new AssertionError(e);
		}
	}
}
