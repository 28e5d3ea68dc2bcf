/*
 * Drives the account screens under Robolectric against the server that StandIn calls. The tests
 * type into fields, click, and wait on toasts, the local config table and the server's records
 * through the helpers of AppTestCase. Screens that hand results back are started from the recorded
 * intents and fed with receiveResult, as the system would. passwordWentInTheBody checks the
 * server's log entry for the last request of an action and phone: https, POST, and the password
 * only in the masked body.
 */
package com.talderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.ui.activity.ChangePasswordActivity;
import com.talderio.ui.activity.FindPasswordActivity;
import com.talderio.ui.activity.LoginActivity;
import com.talderio.ui.activity.MainTabActivity;
import com.talderio.ui.activity.RegisterActivity;
import com.talderio.ui.activity.SettingActivity;
import com.talderio.ui.activity.ShowDetialActivity;
import com.talderio.ui.activity.ShowTotalActivity;
import com.talderio.ui.activity.StartActivity;
import com.talderio.ui.widget.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The account jobs: log in, register, find and change the password, settings, my info. */
public class AccountTest extends AppTestCase {

	@Test
	public void logInSavesTheProfileAndOpensTheMainScreen() throws Exception {
		// StandIn.register returns the phone of the new account, which then serves as its login
		// name.
		String phone = StandIn.register("张三", "secret1");
		logIn(phone, "secret1");
		passwordWentInTheBody("dologin", phone);
		// The first row of the config table holds the saved profile.
		ConfigEntity saved = U.daoConfig.queryForAll().get(0);
		assertEquals("张三", saved.getName());
		assertEquals("44", saved.getProvince());
		// Expects a second login of the same account to return the same authkey.
		assertEquals(StandIn.login(phone, "secret1").get("authkey").getAsString(), saved.getAuthkey());
		// Notices arrive asynchronously after login, so the test polls for them.
		waitFor("the notices", () -> U.u_notices != null && U.u_notices.size() > 0);
	}

	@Test
	public void logInChecksTheFormAndShowsTheServersRefusal() throws Exception {
		String phone = StandIn.register("李四", "secret2");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// Form checks run before any request: an empty account, then an empty password, each only
		// toasts.
		click(login, R.id.btn_login);
		assertEquals("帐号不能为空", toast());
		type(login, R.id.et_login_username, phone);
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", toast());
		// No activity started means the failed form didn't move on.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());

		type(login, R.id.et_loing_password, "wrong");
		click(login, R.id.btn_login);
		waitFor("the refusal", () -> toasted("手机号或密码错误"));
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		// A refused login saves no configuration.
		assertNull(AppContext.config);
	}

	@Test
	public void registerPicksTheAreaThenLogsIn() throws Exception {
		String phone = StandIn.newPhone();
		RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(register, R.id.et_reg_person_cellphone, phone);
		click(register, R.id.tv_reg_person_code);
		waitFor("the code", () -> toasted("验证码已发送到您的手机"));

		click(register, R.id.et_reg_person_area);
		// The picker intent is kept so its result can later be fed back under it.
		Intent pick = nextStarted();
		ShowTotalActivity provinces = (ShowTotalActivity) start(pick);
		ListView list = (ListView) provinces.findViewById(R.id.pinnedlv_show);
		assertEquals("全国", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_pinendshowcartype_name)).getText());
		SideBar sideBar = (SideBar) provinces.findViewById(R.id.sidebar_show);
		// The middle of the last of 27 equal bands; a 540 px bar gives y = 530.
		float zRow = sideBar.getHeight() * 26.5f / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, zRow, 0));
		// Lets pending main-thread work, such as the scroll, run before the list is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The touch must have scrolled the list off its top to rows that include 浙江.
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertTrue(visible(list).contains("浙江"));

		clickRow(list, "广东");
		ShowDetialActivity cities = (ShowDetialActivity) start(nextStarted());
		clickRow((ListView) cities.findViewById(R.id.lv_showcar), "广州");
		assertTrue(cities.isFinishing());
		// Passing the city result back must finish the province screen too.
		WantedTest.passBack(provinces, 0, cities);
		assertTrue(provinces.isFinishing());
		// Feeds the province screen's result to the register screen under the original picker
		// intent.
		shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
		// Province and city show together, separated by two spaces.
		assertEquals("广东  广州", ((TextView) register.findViewById(R.id.et_reg_person_area)).getText().toString());

		type(register, R.id.et_reg_person_name, "王五");
		type(register, R.id.et_reg_person_pwd1, "secret3");
		type(register, R.id.et_reg_person_pwd2, "secret4");
		type(register, R.id.et_reg_person_code, StandIn.smsCode(phone));
		click(register, R.id.btn_reg_person_commit);
		// Mismatched passwords are refused with a toast before any request.
		assertEquals("两次密码不一致", toast());
		type(register, R.id.et_reg_person_pwd2, "secret3");
		click(register, R.id.btn_reg_person_commit);
		waitFor("the registration", register::isFinishing);
		assertEquals("注册成功", toast());
		passwordWentInTheBody("register", phone);

		logIn(phone, "secret3");
		// The logged-in config carries the codes of the area picked above.
		assertEquals("44", AppContext.config.getProvince());
		assertEquals("4401", AppContext.config.getCity());
	}

	@Test
	public void registerACompanyChecksItsForm() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		((RadioButton) register.findViewById(R.id.rb_reg_tab_company)).setChecked(true);
		// Checking the company tab retitles the screen.
		assertEquals("商家注册", ((TextView) register.findViewById(R.id.tv_common_actionbar)).getText().toString());
		click(register, R.id.btn_reg_company_commit);
		// The short name is the first field checked on an empty company form.
		assertEquals("请填写公司简称", toast());

		String phone = StandIn.newPhone();
		type(register, R.id.et_reg_company_cellphone, phone);
		click(register, R.id.tv_reg_company_code);
		// Waits for the server to hold a code for the phone instead of waiting for a toast.
		waitFor("the code", () -> StandIn.smsCode(phone) != null);
		click(register, R.id.et_reg_company_area);
		AreaEntity shanghai = new AreaEntity();
		shanghai.setId(31);
		shanghai.setProvinceId(31);
		shanghai.setName("上海");
		// Skips the picker screens by handing back an AreaEntity under the bean extra.
		shadowOf(register).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("bean", shanghai));
		type(register, R.id.et_reg_company_shortname, "好车行");
		type(register, R.id.et_reg_company_fullname, "上海好车行有限公司");
		type(register, R.id.et_reg_company_address, "浦东大道1号");
		type(register, R.id.et_reg_company_pwd1, "company1");
		type(register, R.id.et_reg_company_pwd2, "company1");
		type(register, R.id.et_reg_company_code, StandIn.smsCode(phone));
		click(register, R.id.btn_reg_company_commit);
		waitFor("the registration", register::isFinishing);
		passwordWentInTheBody("register", phone);

		String uid = StandIn.login(phone, "company1").get("uid").getAsString();
		// Reads the account back from the server to check what the company form sent.
		com.google.gson.JsonObject user = StandIn.call("a", "getuser", "uid", uid).getAsJsonObject("datainfo");
		assertEquals("2", user.get("usertype").getAsString());
		assertEquals("浦东大道1号", user.get("address").getAsString());
		assertEquals("9999", user.get("province").getAsString());
	}

	@Test
	public void findPasswordSetsANewOne() throws Exception {
		String phone = StandIn.register("赵六", "oldpass");
		FindPasswordActivity find = start(FindPasswordActivity.class, new Intent(app, FindPasswordActivity.class));
		type(find, R.id.et_findpwd_phone, phone);
		click(find, R.id.btn_findpwd_getCode);
		waitFor("the code", () -> toast() != null && toast().startsWith("验证码已发送"));
		type(find, R.id.et_findpwd_code, StandIn.smsCode(phone));
		type(find, R.id.et_findpwd_pwd, "newpass");
		click(find, R.id.btn_findpwd_resetPwd);
		waitFor("the reset", () -> toasted("重置密码成功"));
		passwordWentInTheBody("resetpass", phone);

		// The old password must now be refused with errcode 1.
		assertEquals(1, StandIn.call("a", "dologin", "phone", phone, "upass", "oldpass").get("errcode").getAsInt());
		logIn(phone, "newpass");
	}

	@Test
	public void changePasswordClearsTheLoginAndGoesBackToTheStart() throws Exception {
		String phone = StandIn.register("钱七", "before1");
		logIn(phone, "before1");
		MainTabActivity main = start(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
		type(change, R.id.et_change_pwd1, "after22");
		type(change, R.id.et_change_pwd2, "after22");
		click(change, R.id.btn_change_pwd);
		waitFor("the change", change::isFinishing);
		// Changing the password must also finish the main screen and remove the saved config.
		assertTrue(main.isFinishing());
		assertEquals(0, countConfig());
		// The next screen opened is the start screen.
		assertEquals(StartActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		passwordWentInTheBody("edituser", phone);
		StandIn.login(phone, "after22");
	}

	@Test
	public void settingsSaveTheMessageSwitch() throws Exception {
		String phone = StandIn.register("孙八", "secret5");
		logIn(phone, "secret5");
		SettingActivity settings = start(SettingActivity.class, new Intent(app, SettingActivity.class));
		CheckBox box = (CheckBox) settings.findViewById(R.id.cb_set_msg);
		// The message switch starts checked for a new account.
		assertTrue(box.isChecked());
		box.setChecked(false);
		// Unchecking saves "2", both locally and on the server.
		waitFor("the setting", () -> "2".equals(U.daoConfig.queryForAll().get(0).getMsg_visible()));
		String uid = AppContext.config.getUid();
		assertEquals("2", StandIn.call("a", "getuser", "uid", uid).getAsJsonObject("datainfo").get("msg_visible").getAsString());
	}

	@Test
	public void aRecreatedRegisterScreenKeepsOneFormOfEachKind() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class)).setup();
		((RadioButton) controller.get().findViewById(R.id.rb_reg_tab_company)).setChecked(true);
		type(controller.get(), R.id.et_reg_company_fullname, "上海好车行有限公司");
		RegisterActivity register = controller.recreate().get();
		// After recreation the content holds two forms, one of each kind, not more.
		assertEquals(2, ((ViewGroup) register.findViewById(R.id.layout_reg_content)).getChildCount());
		assertEquals("上海好车行有限公司", ((TextView) register.findViewById(R.id.et_reg_company_fullname)).getText().toString());
		// The company tab stays selected: its form shows and the person form is hidden.
		assertTrue(register.findViewById(R.id.et_reg_company_fullname).isShown());
		assertFalse(register.findViewById(R.id.et_reg_person_name).isShown());
	}

	@Test
	public void aRegistrationThatEndsAfterTheScreenHasGoneStillCounts() throws Exception {
		String phone = StandIn.newPhone();
		// Requests the SMS code from the server directly, so no code button is tapped.
		StandIn.call("a", "phonecode", "phone", phone, "optype", "1");
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class)).setup();
		RegisterActivity register = controller.get();
		click(register, R.id.et_reg_person_area);
		AreaEntity beijing = new AreaEntity();
		beijing.setId(1105);
		beijing.setProvinceId(11);
		beijing.setName("朝阳区");
		beijing.provinceName = "北京";
		shadowOf(register).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("bean", beijing));
		type(register, R.id.et_reg_person_cellphone, phone);
		type(register, R.id.et_reg_person_name, "周九");
		type(register, R.id.et_reg_person_pwd1, "secret9");
		type(register, R.id.et_reg_person_pwd2, "secret9");
		type(register, R.id.et_reg_person_code, StandIn.smsCode(phone));
		click(register, R.id.btn_reg_person_commit);
		// Destroys the screen right after submitting, while the request may still be running.
		controller.pause().stop().destroy();
		// The registration must still finish and toast, and its password must work.
		waitFor("the registration", () -> toasted("注册成功"));
		StandIn.login(phone, "secret9");
	}

	/** The app's last request of this action for this phone went over https, its password in the body. */
	private static void passwordWentInTheBody(String action, String phone) throws Exception {
		java.util.List<String> sent = StandIn.requests(action, phone);
		// The last logged request for the action and phone is the one checked.
		passwordWentInTheBody(sent.get(sent.size() - 1));
	}

	/** This request, a line of the server's log, went over https with its password in the body. */
	static void passwordWentInTheBody(String line) {
		// Must begin as an https POST to the app's endpoint.
		assertTrue(line, line.startsWith("POST https://app.host.example/index.php {"));
		// The body holds only the password field, masked, under either of the two names the
		// actions use.
		assertTrue(line, line.endsWith(" body={upass=***}") || line.endsWith(" body={password=***}"));
		// Nothing before the body may be masked, which would show a password in the request's
		// address or parameters.
		assertFalse(line, line.substring(0, line.indexOf(" body=")).contains("***"));
	}

	/**
	 * Only rows currently laid out on screen are read.
	 */
	private static java.util.List<String> visible(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int c = 0; c < list.getChildCount(); c++) {
			names.add(name(list.getChildAt(c)));
		}
		return names;
	}

	private static String name(android.view.View row) {
		// Tries the second name-view id when a row lacks the first.
		TextView text = (TextView) row.findViewById(R.id.tv_item_pinendshowcartype_name);
		if (text == null) {
			text = (TextView) row.findViewById(R.id.tv_item_showcartype_name);
		}
		return text.getText().toString();
	}

	/** Taps the list's row that shows the name. */
	static void clickRow(ListView list, String rowName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Scrolls each position into view and idles the main looper so the list lays out
			// before its children are searched.
			list.setSelection(i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				if (rowName.equals(name(list.getChildAt(c)))) {
					// Child index plus the first visible position gives the row's list position.
					int position = list.getFirstVisiblePosition() + c;
					// performItemClick returns true only when an item click listener handled the
					// click.
					assertTrue(list.performItemClick(list.getChildAt(c), position, list.getItemIdAtPosition(position)));
					return;
				}
			}
		}
		// Fails, naming the row, when no position shows it.
		throw new AssertionError("no row " + rowName);
	}
}
