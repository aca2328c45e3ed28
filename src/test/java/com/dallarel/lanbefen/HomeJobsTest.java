/*
 * Tests home navigation, the guest login dialog, profile completion, help, feedback upload, news
 * tabs and the survey-checking service under Robolectric against the stub store. Helpers open
 * activities from the intents that clicks record and read the started class name through
 * LoginJobsTest.name and next, where null means nothing was started. The service tests build
 * ServiceLanbeFen directly after setting Global.User, then read notification 1 from the shadow
 * NotificationManager.
 */
package com.dallarel.lanbefen;

import static com.dallarel.lanbefen.LoginJobsTest.PSWD;
import static com.dallarel.lanbefen.LoginJobsTest.USER;
import static com.dallarel.lanbefen.LoginJobsTest.name;
import static com.dallarel.lanbefen.LoginJobsTest.next;
import static com.dallarel.lanbefen.LoginJobsTest.text;
import static com.dallarel.lanbefen.LoginJobsTest.toast;
import static com.dallarel.lanbefen.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.ErrorReport;
import com.dallarel.util.ScvoException;

import stub.Store;

/** Issue 5: home, help, feedback, news and the survey notification. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Fetched in setUp from the running test server, so tests can add users and read uploaded
	 * logs.
	 */
	Store store;

	@Before
	public void setUp() throws Exception {
		Screens.start();
		store = TestServer.start().store();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** ViewHome as ViewLogin opens it: logged in, or as a guest when user is null. */
	static ViewHome home(String user, String pswd) throws Exception {
		ViewLogin a = Robolectric.buildActivity(ViewLogin.class).setup().get();
		// A named user logs in through LoginJobsTest.login, and the returned intent is built
		// directly; a guest taps the guest button, and the recorded intent is used.
		if (user != null)
			return open(ViewHome.class, LoginJobsTest.login(a, user, pswd, false));
		a.findViewById(R.id.bt_guest).performClick();
		return open(ViewHome.class, next(a));
	}

	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the class name of the activity the click started, or null when it started
		// nothing.
		return name(next(a));
	}

	@Test
	public void homeLoggedIn() throws Exception {
		ViewHome h = home(USER, PSWD);
		Screens.settle(400);
		assertNull(next(h));	// 资料完整: 不转到设置
		assertEquals("ViewSurvey", click(h, R.id.home_bt_survey));
		assertEquals("ViewGift", click(h, R.id.home_bt_gift));
		assertEquals("ViewHelp", click(h, R.id.home_bt_help));
		assertEquals("ViewBill", click(h, R.id.home_bt_bill));
		assertEquals("ViewSetting", click(h, R.id.home_bt_setting));
		assertEquals("ViewFdback", click(h, R.id.home_txt_feedback));
		h.findViewById(R.id.home_txt_privacy).performClick();
		assertEquals(h.getString(R.string.privacy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(h).clickMenuItem(R.id.menu_home);
		assertEquals("ViewHome", name(next(h)));
		shadowOf(h).clickMenuItem(R.id.menu_exit);
		Intent exit = next(h);
		assertEquals("ViewLogin", name(exit));
		// Exit returns to login with exactly CLEAR_TOP set and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());

		// The first back only warns with a toast; the second opens login and finishes home.
		h.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出登录", toast());
		assertNull(next(h));
		h.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("ViewLogin", name(next(h)));
		assertTrue(h.isFinishing());
	}

	@Test
	public void guestLogsInThroughDialog() throws Exception {
		ViewHome h = home(null, null);
		// For a guest the bill button starts nothing and instead shows the login dialog that
		// dialogLogin fills in.
		assertNull(click(h, R.id.home_bt_bill));
		// Input that is too short gets one toast and a wrong password another; only the right pair
		// opens the pending bill screen.
		dialogLogin("ab", "x");
		assertEquals("请输入正确的用户名密码", toast());
		assertNull(click(h, R.id.home_bt_bill));
		dialogLogin(USER, "wrong-password");
		assertEquals("密码错误", toast());
		assertNull(click(h, R.id.home_bt_bill));
		dialogLogin(USER, PSWD);
		assertEquals("ViewBill", name(next(h)));
		assertTrue(Global.User.is_login);
		// Logging in through the dialog leaves no saved password in preferences.
		assertFalse(h.getSharedPreferences("lanbefen", 0).contains("key_loginPswd"));
		assertEquals("ViewSetting", click(h, R.id.home_bt_setting));
	}

	static void dialogLogin(String user, String pswd) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.et_account)).setText(user);
		((TextView) d.findViewById(R.id.et_password)).setText(pswd);
		// Only the latest dialog is filled; settling then lets the login reply arrive.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle(400);
	}

	@Test
	public void incompleteProfileGoesToSettings() throws Exception {
		// The clock-based number gives each run a new account with no profile.
		String user = "137" + (10000000 + System.nanoTime() % 89999999);
		store.addUser(user, "secret_2");
		ViewHome h = home(user, "secret_2");
		Screens.settle(400);
		// Lacking a profile, home moves straight to settings and shows a toast.
		assertEquals("ViewSetting", name(next(h)));
		assertEquals("请完整填写个人资料!", toast());
	}

	@Test
	public void helpListOpensEntry() throws Exception {
		ViewHelp help = open(ViewHelp.class, new Intent());
		ListView list = (ListView) help.findViewById(R.id.help_list_list);
		// populateItems lays out the list's children so they can be counted and clicked.
		shadowOf(list).populateItems();
		String[] titles = help.getResources().getStringArray(R.array.help_list);
		assertEquals(titles.length, list.getChildCount());
		list.getChildAt(1).performClick();
		ViewHelpContent c = open(ViewHelpContent.class, next(help));
		assertEquals(titles[1], text(c, R.id.help_content_title));
		assertEquals(help.getResources().getStringArray(R.array.help_content)[1], text(c, R.id.help_content_content));
		assertEquals("ViewHome", click(c, R.id.help_content_btn_home));
		c.findViewById(R.id.help_content_btn_back).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void feedbackUploads() throws Exception {
		ViewHome h = home(USER, PSWD);
		h.findViewById(R.id.home_txt_feedback).performClick();
		ViewFdback f = open(ViewFdback.class, next(h));
		type(f, R.id.et_feedback, "good");
		assertNull(click(f, R.id.bt_commit));
		assertEquals("请输入内容", toast());
		type(f, R.id.et_feedback, "题目太长了, 请缩短");
		type(f, R.id.et_email, "a@b.cn");
		f.findViewById(R.id.bt_commit).performClick();
		Screens.settle(600);
		assertEquals("提交完成", toast());
		assertEquals("ViewHome", name(next(f)));
		String log = store.uploaded("feedback.log");
		// The upload is checked in the store: it names the user and ends with the email line, then
		// the feedback, separated by CRLF.
		assertTrue(log, log.contains("user=" + USER) && log.endsWith("email=a@b.cn\r\nfeedback=题目太长了, 请缩短"));

		// ErrorReport uploads to error.log, and the cause's class and message appear in that file.
		ErrorReport.report(new ScvoException(new IllegalStateException("boom"), "出错了"));
		assertTrue(store.uploaded("error.log").contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void newsTabs() throws Exception {
		ViewNews n = open(ViewNews.class, new Intent());
		ListView list = (ListView) n.findViewById(R.id.news_list);
		assertEquals(10, list.getAdapter().getCount());
		n.findViewById(R.id.news_tv_menu_2).performClick();
		assertEquals(12, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("发布了调查：天会用户体验调查", ((TextView) list.getChildAt(0).findViewById(R.id.news_item_detail)).getText().toString());
	}

	static Notification notification() {
		// Id 1 is where the service posts its survey notification; null means none was posted.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	static String tapOpens(Notification n) {
		// The content intent's saved intent names the activity a tap would open.
		return name(shadowOf(n.contentIntent).getSavedIntent());
	}

	@Test
	public void serviceNotifiesNewSurveys() throws Exception {
		ViewHome h = home(USER, PSWD);
		// Home starts the service only after main-looper time passes; six seconds is enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("ServiceLanbeFen", name(shadowOf(h).getNextStartedService()));
		// Robolectric only records the start, so the service is built here to run its check.
		Robolectric.buildService(ServiceLanbeFen.class).create();
		// The expected count is the store's surveys this user has not ended; for example, 5
		// surveys with 2 ended gives 您有3个调查.
		long n = 0;
		for (long id : store.surveys.keySet())
			if (!store.user(USER).ended.containsKey(id))
				n++;
		assertEquals("您有" + n + "个调查", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("ViewSurvey", tapOpens(notification()));
	}

	/** However often it is started, the service keeps one 30-minute check pending. */
	@Test
	public void serviceKeepsOneCheckChain() throws Exception {
		Global.User.username = USER;
		// Two start commands after create must still leave exactly one message queued on the main
		// looper.
		Robolectric.buildService(ServiceLanbeFen.class).create().startCommand(0, 1).startCommand(0, 2);
		Screens.settle(300);
		assertEquals(1, ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize());
	}

	@Test
	public void notificationRules() throws Exception {
		// 有用户名但未登录: 点通知回到登录页
		Global.User.is_login = false;
		Global.User.username = USER;
		Robolectric.buildService(ServiceLanbeFen.class).create();
		assertEquals("ViewLogin", tapOpens(notification()));

		// 没有新调查, 或游客 (105 被拒): 不发通知
		String user = "136" + (10000000 + System.nanoTime() % 89999999);
		Store.User u = store.addUser(user, "secret_3");
		// Every survey is marked ended, and earlier notifications are cancelled, so no
		// notification can come from this user or be left over from the run above.
		for (long id : store.surveys.keySet())
			u.ended.put(id, null);
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Global.User.username = user;
		Robolectric.buildService(ServiceLanbeFen.class).create();
		// Entering as a guest drops the login, so the service created next posts nothing either.
		home(null, null);
		Robolectric.buildService(ServiceLanbeFen.class).create();
		assertNull(notification());
		assertFalse(Global.User.is_login);
	}
}
