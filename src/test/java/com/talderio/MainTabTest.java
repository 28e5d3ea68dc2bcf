/*
 * Runs MainTabActivity after logging in a StandIn account: which tab page shows, the broadcast a
 * checked tab sends, recreation, the automatic login's retries and dialog, and the quit item.
 * shownTab finds the single visible child of tab_content. dologins counts the server's dologin
 * requests for a phone, so a test can take the difference before and after an action.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.utils.RongCloudUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The main screen: its four tabs, the automatic login, the quit item and the update check. */
public class MainTabTest extends AppTestCase {

	@Test
	public void tabsSwitchAndTellTheirFragments() throws Exception {
		StandIn.Account user = StandIn.account("郑一");
		logIn(user.phone, user.password);
		MainTabActivity main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		assertNotNull(shownTab(main).findViewById(R.id.btn_cheyuan_laiyuan));
		// The first log entry under the UmengUpdateAgent tag must report that there is no update.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg.contains("no update"));

		List<String> heard = new ArrayList<String>();
		// The receiver is registered before the tab is checked. Each entry is recorded as
		// "action:action_type", for example "com.fblife.person:checked".
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction() + ":" + intent.getStringExtra("action_type"));
			}
		}, new IntentFilter("com.fblife.person"));
		((RadioButton) main.findViewById(R.id.rb_tab_person)).setChecked(true);
		waitFor("the broadcast", () -> heard.contains("com.fblife.person:checked"));
		assertNotNull(shownTab(main).findViewById(R.id.layout_person_info));
		// String.valueOf turns a null token into "null", so the check stays false instead of
		// throwing until the chat start sets a token beginning with uid and a dot.
		waitFor("the automatic login's chat start", () -> String.valueOf(RongCloudUtil.token).startsWith(user.uid + "."));
	}

	@Test
	public void aRecreatedMainScreenKeepsItsFourTabsAndTheShownOne() throws Exception {
		StandIn.Account user = StandIn.account("李三");
		logIn(user.phone, user.password);
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class)).setup();
		((RadioButton) controller.get().findViewById(R.id.rb_tab_person)).setChecked(true);
		// After recreation, all four tab pages must still exist and the person tab checked before
		// must still be the one shown.
		MainTabActivity main = controller.recreate().get();
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.tab_content)).getChildCount());
		assertNotNull(shownTab(main).findViewById(R.id.layout_person_info));
	}

	@Test
	public void automaticLoginRetriesThenOffersItsDialog() throws Exception {
		StandIn.Account user = StandIn.account("王二");
		logIn(user.phone, user.password);
		// The password is changed on the server, so the saved one no longer works and the
		// automatic login is expected to fail.
		StandIn.check(StandIn.call("a", "edituser", "op", "pass", "authkey", user.authkey, "password", "changed1", "phone", user.phone));
		int before = dologins(user.phone);
		start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Exactly four dologin requests are expected between the start and the dialog. The loop
		// then checks that each of those four sent the password in its body.
		assertEquals(4, dologins(user.phone) - before);
		for (String line : StandIn.requests("dologin", user.phone).subList(before, before + 4)) {
			AccountTest.passwordWentInTheBody(line);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("自动登录失败", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theQuitItemEndsTheApp() throws Exception {
		StandIn.Account user = StandIn.account("张三丰");
		logIn(user.phone, user.password);
		MainTabActivity main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem quit = menu.getItem(0);
		assertEquals("退出", quit.getTitle().toString());
		// The replacement security manager allows every other check. On exit it records the status
		// and throws, so the test JVM keeps running, and finally restores the previous manager.
		// The initial -1 makes the test fail if exit is never called.
		SecurityManager before = System.getSecurityManager();
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			main.onMenuItemSelected(0, quit);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
	}

	/** The one tab page that shows. */
	private static View shownTab(MainTabActivity main) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_content);
		View shown = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
				// A second visible page fails here, so the returned view is the only one showing,
				// or null when none is.
				assertEquals(null, shown);
				shown = tabs.getChildAt(i);
			}
		}
		return shown;
	}

	private static int dologins(String phone) throws Exception {
		return StandIn.requests("dologin", phone).size();
	}
}
