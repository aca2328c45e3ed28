/*
 * Exercises ViewSetting's tabs, the air-club card dialog, password changes and failure paths
 * against the test server. Most tests first register an account through the api and log it in
 * through ViewLogin, so Global.User points at it. Taps and dialog confirmations clear
 * AntiVirbrate.lastTime first, and confirmations settle briefly so the server reply is shown.
 * Results are checked in the store's user record, and often again by reopening the screen.
 */
package com.dallarel.lanbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dallarel.lanbefen.api.User;

import stub.Store;

/** Issue 8: settings (profile, background, air-club cards, passwords) from ViewLogin/ViewSetting. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Mixed into each new phone number, so accounts made in the same run differ even when the time
	 * digits match.
	 */
	static int serial;

	@Before
	public void setUp() throws Exception {
		Screens.start();
	}

	/** Registers a fresh account and logs it in from ViewLogin; returns its phone number. */
	static String freshLogin() throws Exception {
		// "139", then four digits of microseconds mod 10000 and four of serial, zero-padded:
		// micros ending 0042 with serial 7 give 13900420007.
		String phone = String.format("139%04d%04d", (System.nanoTime() / 1000) % 10000, ++serial);
		// Registers through the api; start_01 is the password later tests treat as the old one.
		assertEquals(1L, (long) new User().registration_rh(phone, "start_01", null).getSuccess());
		// Logs in with save unticked, which sets Global.User for ViewSetting.
		login(phone, "start_01");
		return phone;
	}

	static Intent login(String phone, String pswd) throws Exception {
		return LoginJobsTest.login(Robolectric.buildActivity(ViewLogin.class).setup().get(), phone, pswd, false);
	}

	static ViewSetting open(Intent it) throws Exception {
		ViewSetting a = Robolectric.buildActivity(ViewSetting.class, it).setup().get();
		// 500 ms lets the profile load, or fail and close the screen, before fields are read.
		Screens.settle(500);
		return a;
	}

	static ViewSetting open() throws Exception {
		return open(null);
	}

	/** Opens settings at the background tab and taps the air-card add button. */
	static ViewSetting openCardDialog() throws Exception {
		ViewSetting a = open();
		tap(a, R.id.setting_tv_menu_2);
		// The air checkbox is ticked before the add button is tapped.
		tap(a, R.id.setting_bg_chk_air);
		tap(a, R.id.setting_bg_ib_add);
		return a;
	}

	/** A tap that AntiVirbrate lets through. */
	static void tap(View v) {
		// Zeroing the static lastTime makes this click look far from the previous one.
		AntiVirbrate.lastTime = 0;
		v.performClick();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int item) throws Exception {
		AlertDialog d = dialog();
		shadowOf(d).clickOnItem(item);
		ok(d);
	}

	static void ok(AlertDialog d) throws Exception {
		// Same reset for the dialog's positive button, then 40 ms so the request's reply is shown.
		AntiVirbrate.lastTime = 0;
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle(40);
	}

	static void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static Map<String, Object> profile(String phone) throws Exception {
		// Returns the store's own profile map, so changes made through it are seen by the server.
		return TestServer.start().store().user(phone).profile;
	}

	@Test
	public void opensFromHomeWithProfileTabsAndMenu() throws Exception {
		// An existing account with a filled profile; opening from ViewHome checks the route
		// through home_bt_setting.
		Intent home = login("13800000001", "<password1>");
		Activity h = Robolectric.buildActivity(ViewHome.class, home).setup().get();
		h.findViewById(R.id.home_bt_setting).performClick();
		ViewSetting a = open(shadowOf(h).getNextStartedActivity());
		assertEquals("名字：王小明", text(a, R.id.setting_basic_name));
		assertEquals("生日：1985 年 3 月 9 日 ", text(a, R.id.setting_basic_birthday));
		assertEquals("所在地区：北京市 东城区", text(a, R.id.setting_basic_address));
		tap(a, R.id.setting_tv_menu_2);
		assertEquals("6000-10000元", text(a, R.id.setting_bk_txt_family_income));
		assertEquals("已婚 子女生日:2010 年 6 月 1 日", text(a, R.id.setting_bk_txt_marriage));
		tap(a, R.id.setting_tv_menu_3);
		assertTrue(text(a, R.id.setting_system_ll_common).startsWith("通用设置："));
		tap(a, R.id.setting_btn_home);
		// The home button starts ViewHome; the exit menu item starts ViewLogin with
		// FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		assertEquals(ViewHome.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.menu_exit);
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewLogin.class.getName(), out.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, out.getFlags());
	}

	@Test
	public void basicTabSavesAndLocksBirthdayAndCity() throws Exception {
		String phone = freshLogin();
		ViewSetting a = open();
		tap(a, R.id.setting_basic_rl_name);
		type(dialog(), R.id.editview_et, "张三");
		ok(dialog());
		tap(a, R.id.setting_basic_rl_gender);
		choose(0);
		tap(a, R.id.setting_basic_rl_birthday);
		((DatePicker) dialog().findViewById(R.id.datepicker_dp)).updateDate(1991, 6, 20);
		ok(dialog());
		tap(a, R.id.setting_basic_rl_address);
		// The province dialog stays open while the city dialog opens; province item 1 and city
		// item 2, both confirmed, are stored as city 203.
		AlertDialog province = dialog();
		shadowOf(province).clickOnItem(1);
		choose(2);
		ok(province);
		assertEquals("生日：1991 年 7 月 20 日 ", text(a, R.id.setting_basic_birthday));
		tap(a, R.id.setting_btn_save);
		assertEquals("成功修改个人设置", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Map<String, Object> p = profile(phone);
		// Joined into one string so a single assertion shows all four stored fields.
		assertEquals("张三 0 1991-07-20 203", p.get("name") + " " + p.get("sex") + " " + p.get("birthday") + " " + p.get("city"));

		a = open();
		assertEquals("名字：张三", text(a, R.id.setting_basic_name));
		assertEquals("性别：女", text(a, R.id.setting_basic_gender));
		assertEquals("生日：1991 年 7 月 20 日 ", text(a, R.id.setting_basic_birthday));
		assertEquals("所在地区：天津市 南开区", text(a, R.id.setting_basic_address));
		// Once saved, birthday, address and gender each refuse changes with a toast instead of
		// opening a dialog.
		tap(a, R.id.setting_basic_rl_birthday);
		assertEquals("不能修改已设置的生日", ShadowToast.getTextOfLatestToast());
		tap(a, R.id.setting_basic_rl_address);
		assertEquals("不能修改已设置的所在地区", ShadowToast.getTextOfLatestToast());
		tap(a, R.id.setting_basic_rl_gender);
		assertEquals("不能再次修改已设置的性别", ShadowToast.getTextOfLatestToast());
	}

	/** The city is set only from a city picked under the province last picked. */
	@Test
	public void cityWithoutPickIsNotSet() throws Exception {
		freshLogin();
		ViewSetting a = open();
		String none = text(a, R.id.setting_basic_address);
		tap(a, R.id.setting_basic_rl_address);
		// Confirming the province dialog with nothing picked leaves the address text as it was.
		ok(dialog());
		assertEquals(none, text(a, R.id.setting_basic_address));
		tap(a, R.id.setting_basic_rl_address);
		AlertDialog province = dialog();
		shadowOf(province).clickOnItem(1);
		choose(2);
		// A city was picked under province 1, but province 0 is picked next and its city dialog is
		// cancelled, so nothing is set.
		shadowOf(province).clickOnItem(0);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ok(province);
		assertEquals(none, text(a, R.id.setting_basic_address));
	}

	@Test
	public void backgroundTabSavesAndReopens() throws Exception {
		String phone = freshLogin();
		ViewSetting a = open();
		tap(a, R.id.setting_tv_menu_2);
		// Each pair is a row id and the item index to pick in its dialog; the store keeps the
		// indices as they are, 4 5 2 5.
		int[][] picks = { { R.id.setting_background_ll_education, 4 }, { R.id.setting_background_ll_career, 5 },
				{ R.id.setting_background_ll_income, 2 }, { R.id.setting_background_ll_family_income, 5 } };
		for (int[] pick : picks) {
			tap(a, pick[0]);
			choose(pick[1]);
		}
		tap(a, R.id.setting_background_ll_marriage);
		AlertDialog d = dialog();
		// Both checkboxes are tapped through tap, so each click comes after an AntiVirbrate reset.
		tap(d.findViewById(R.id.marriage_chk_marriage));
		tap(d.findViewById(R.id.marriage_chk_children));
		((DatePicker) d.findViewById(R.id.marriage_dp_birthday)).updateDate(2015, 2, 8);
		ok(d);
		tap(a, R.id.setting_btn_save);
		assertEquals("成功修改个人设置", ShadowToast.getTextOfLatestToast());
		Map<String, Object> p = profile(phone);
		assertEquals("4 5 2 5 1 1 2015-03-08", p.get("education") + " " + p.get("job") + " " + p.get("income") + " " + p.get("family") + " "
				+ p.get("marry") + " " + p.get("child") + " " + p.get("childbirthday"));

		a = open();
		tap(a, R.id.setting_tv_menu_2);
		String shown = text(a, R.id.setting_bk_txt_education) + "/" + text(a, R.id.setting_bk_txt_career) + "/" + text(a, R.id.setting_bk_txt_income) + "/"
				+ text(a, R.id.setting_bk_txt_family_income) + "/" + text(a, R.id.setting_bk_txt_marriage);
		assertEquals("硕士/教师/2000-4000元/10000元以上/已婚 子女生日:2015 年 3 月 8 日", shown);
	}

	@Test
	public void airCardIsValidatedSavedListedAndRemoved() throws Exception {
		String phone = freshLogin();
		ViewSetting a = openCardDialog();
		AlertDialog d = dialog();
		((Spinner) d.findViewById(R.id.air_club_add_sp_company)).setSelection(2);
		Screens.settle(40);
		((Spinner) d.findViewById(R.id.air_club_add_sp_category)).setSelection(1);
		Screens.settle(40);
		type(d, R.id.air_club_add_txt_number, "1234567890");
		type(d, R.id.air_club_add_txt_family_name, "LI");
		type(d, R.id.air_club_add_txt_last_name, "SI");
		ok(d);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> card = TestServer.start().store().user(phone).airvips.get(0);
		// Company index 2 and category index 1 are stored as airid 3 and type 8, values from the
		// store rather than the indices.
		assertEquals("3 8 1234567890", card.get("airid") + " " + card.get("type") + " " + card.get("vip"));
		assertEquals("南航明珠 金卡", text(a, R.id.air_club_txt_title));
		assertEquals("LI SI", text(a, R.id.air_club_txt_name));

		// Removing asks with a message naming the card; confirming empties the list layout.
		tap(a, R.id.air_club_ib_remove);
		assertEquals("真的要删除 南航明珠 金卡 么？", shadowOf(dialog()).getMessage().toString());
		ok(dialog());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.setting_bg_ll_list)).getChildCount());
	}

	@Test
	public void passwordsChangeAndNewOneLogsIn() throws Exception {
		String phone = freshLogin();
		ViewSetting a = open();
		tap(a, R.id.setting_tv_menu_3);
		tap(a, R.id.setting_system_rl_log);
		type(dialog(), R.id.password_change_et_old, "start_01");
		type(dialog(), R.id.password_change_et_new, "login_02");
		type(dialog(), R.id.password_change_et_new_again, "login_02");
		ok(dialog());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		tap(a, R.id.setting_system_rl_payment);
		// The old payment password is the account password start_01, since no separate one was
		// set.
		type(dialog(), R.id.password_change_payment_et_old, "start_01");
		type(dialog(), R.id.password_change_payment_et_new, "pay_0003");
		type(dialog(), R.id.password_change_payment_et_new_again, "pay_0003");
		ok(dialog());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		Store.User u = TestServer.start().store().user(phone);
		assertEquals("login_02 pay_0003", u.password + " " + u.paypassword);

		// Getting the payment password only needs confirming, and the toast names the account's
		// phone.
		tap(a, R.id.setting_system_rl_getpayPswd);
		ok(dialog());
		assertEquals("密码已通过短信发送到 " + phone, ShadowToast.getTextOfLatestToast());
		tap(a, R.id.setting_system_rl_common);
		// Picking item 0 needs no OK: the label updates and key_saveLoginPswd becomes true
		// straight away.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("通用设置：自动登录", text(a, R.id.setting_system_ll_common));
		assertTrue(a.getSharedPreferences("lanbefen", 0).getBoolean("key_saveLoginPswd", false));

		// The new login password works from a fresh ViewLogin.
		assertEquals(ViewHome.class.getName(), login(phone, "login_02").getComponent().getClassName());
	}

	/** Passwords: the code checks match, then format; the server checks the old one. */
	@Test
	public void passwordChecks() throws Exception {
		String phone = freshLogin();
		ViewSetting a = open();
		tap(a, R.id.setting_tv_menu_3);
		// Each row holds the old password, the new one, its repeat and the expected toast; five
		// characters and a hyphen both fail the format.
		String[][] tries = { { "start_01", "login_02", "login_03", "新密码两次输入不一致！" }, { "start_01", "abc12", "abc12", "密码不符合要求" },
				{ "start_01", "abc-123", "abc-123", "密码不符合要求" }, { "wrong_01", "login_02", "login_02", "原密码错误" } };
		for (String[] t : tries) {
			tap(a, R.id.setting_system_rl_log);
			type(dialog(), R.id.password_change_et_old, t[0]);
			type(dialog(), R.id.password_change_et_new, t[1]);
			type(dialog(), R.id.password_change_et_new_again, t[2]);
			ok(dialog());
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
		}
		// No attempt changed the stored password.
		assertEquals("start_01", TestServer.start().store().user(phone).password);
	}

	/** Save sends back what was loaded: the family income unchanged. */
	@Test
	public void saveKeepsLoadedFamilyIncome() throws Exception {
		String phone = freshLogin();
		// p is the store's own map, set to family 4 before the screen loads it; saving without
		// edits must leave 4.
		Map<String, Object> p = profile(phone);
		p.put("family", 4L);
		tap(open(), R.id.setting_btn_save);
		assertEquals(4L, p.get("family"));
	}

	@Test
	public void wrongCardNumberIsNotSaved() throws Exception {
		String phone = freshLogin();
		ViewSetting a = openCardDialog();
		// Eleven digits, one more than the accepted ten-digit number: the invalid toast appears
		// and nothing is stored or listed.
		type(dialog(), R.id.air_club_add_txt_number, "12345678901");
		ok(dialog());
		assertEquals("卡号无效", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.start().store().user(phone).airvips.isEmpty());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.setting_bg_ll_list)).getChildCount());
	}

	@Test
	public void noAirlinesNoCardDialog() throws Exception {
		freshLogin();
		Store store = TestServer.start().store();
		List<Map<String, Object>> airlines = store.aircompanies;
		// An empty airline list stops the dialog from loading companies; finally restores the
		// original list for other tests.
		store.aircompanies = new ArrayList<Map<String, Object>>();
		try {
			openCardDialog();
			assertEquals("未能获取航空公司列表", ShadowToast.getTextOfLatestToast());
		} finally {
			store.aircompanies = airlines;
		}
	}

	@Test
	public void failedLoadShowsMessageAndCloses() throws Exception {
		// Only the username is set here; loading settings for that number fails, so the screen
		// shows a toast and finishes.
		com.dallarel.lanbefen.global.Global.User.username = "13999999999";
		ViewSetting a = open();
		assertTrue(a.isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
