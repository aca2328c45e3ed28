/*
 * Robolectric tests of the survey list screen (ViewSurvey) and the welcome and quiz screens it
 * leads to, run against the SurveyServer that TestServer starts. The helpers act as the app does:
 * they register or log in through the api User class, then set the Global.User fields the screens
 * read, open an Activity with setup(), and read list rows by asking the adapter for a row view.
 * setUp must run before each test so that the server exists before any screen reads Global. The
 * server object is shared across tests, so the store changes one test makes can still be there in
 * later tests.
 */
package com.dallarel.lanbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Store;
import stub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

	/**
	 * TestServer.start returns the same cached server on every call in a class loader, so this
	 * field points at one shared store.
	 */
	static SurveyServer server;

	@Before
	public void setUp() throws Exception {
		Screens.start();
		server = TestServer.start();
	}

	/** Registers a fresh account and logs it in as ViewLogin does. */
	static String newUser() throws Exception {
		// Builds an 11-digit name starting with 1, the form registration (103) accepts. For
		// example, a nanoTime of 1234567890123000 gives micros 1234567890123, then 1234567890123 %
		// 100000000 = 67890123, so the name is "13967890123".
		String name = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		// The registration reply is not checked here; the success assertion in login is what fails
		// if no account exists.
		new User().registration_rh(name, "pw123", "");
		return login(name, "pw123");
	}

	static String login(String name, String pswd) throws Exception {
		// The server must accept the login before the Global fields are set, so a failed login
		// stops the test before any screen thinks it is logged in.
		assertEquals(1L, (long) new User().login_rh(name, pswd).getSuccess());
		Global.User.username = name;
		Global.User.pswd = pswd;
		Global.User.is_login = true;
		return name;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) throws Exception {
		// setup() runs the Activity through its create, start and resume steps before the test
		// touches its views.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		Screens.settle(400);
		return a;
	}

	static Intent next(Activity a) {
		// Gives null when no Activity was started since the last call, so started() then throws a
		// NullPointerException.
		return shadowOf(a).getNextStartedActivity();
	}

	static String started(Activity a) {
		return next(a).getComponent().getClassName();
	}

	static ListView list(ViewSurvey a) {
		return (ListView) a.findViewById(R.id.surveycenter_list);
	}

	/** The text of a view inside list row i. */
	static String rowText(ViewSurvey a, int i, int id) {
		ListView lv = list(a);
		// Builds a fresh row view each call (null convertView). Asking for the loading row's view
		// is what requests the next page, as the paging test relies on.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static void tab(ViewSurvey a, int id) throws Exception {
		a.findViewById(id).performClick();
		Screens.settle(400);
	}

	@Test
	public void guestSeesAnnouncementsAndMustLogInForTheRest() throws Exception {
		Global.User.is_login = false;
		ViewSurvey a = open(ViewSurvey.class, null);
		// The first page holds 10 rows, the page size the stub uses when no number is sent, plus
		// one loading row at the end.
		assertEquals(10 + 1, list(a).getAdapter().getCount());	// 第一页 + 加载行
		assertEquals("手机使用习惯调查(30天会宝)", rowText(a, 0, R.id.th_surveylist_itemcenter_title));
		tab(a, R.id.surveycenter_tv_menu_1);
		// A guest tapping the first two tabs gets this toast instead of a list.
		assertEquals("登录后即可查看", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next assertion cannot pass on the toast from the first tab.
		ShadowToast.reset();
		tab(a, R.id.surveycenter_tv_menu_2);
		assertEquals("登录后即可查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedAndAnnouncementsPageToTheSecondPage() throws Exception {
		login("13800000001", "<password1>");
		ViewSurvey a = open(ViewSurvey.class, null);
		tab(a, R.id.surveycenter_tv_menu_2);
		ListView lv = list(a);
		assertEquals("数码相机调查", rowText(a, 0, R.id.th_surveylist_itemfinished_title));
		assertEquals("未完成", rowText(a, 0, R.id.th_surveylist_itemfinished_state));
		// Row 10 is the loading row. After the wait the count is 11 + 1, so the second page
		// brought one more history record and the loading row stays.
		lv.getAdapter().getView(10, null, lv);	// 加载行出现, 取第二页
		Screens.settle(400);
		assertEquals(11 + 1, lv.getAdapter().getCount());
		// Row 11 is now the loading row. The third page comes back empty, so the loading row is
		// dropped and the count falls to the 11 records.
		lv.getAdapter().getView(11, null, lv);	// 第三页是空的, 不再加载
		Screens.settle(400);
		assertEquals(11, lv.getAdapter().getCount());

		tab(a, R.id.surveycenter_tv_menu_3);
		lv.getAdapter().getView(10, null, lv);
		Screens.settle(400);
		// After two pages, every survey is listed and the loading row remains, because the second
		// page was not empty.
		assertEquals(server.store().surveys.size() + 1, lv.getAdapter().getCount());
		// Row 11 is expected to be survey 12, which holds only if the store keeps surveys in id
		// order from 1.
		assertEquals("家用电器调查(" + server.store().surveys.get(12L).thb + "天会宝)", rowText(a, 11, R.id.th_surveylist_itemcenter_title));
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		// A fresh user has no history, so the finished tab shows only the placeholder row.
		String name = newUser();
		ViewSurvey a = open(ViewSurvey.class, null);
		tab(a, R.id.surveycenter_tv_menu_2);
		assertEquals("您暂时没有任何调查记录", rowText(a, 0, R.id.txtview));
		// Marking every survey as ended (with no answers) leaves the new-survey list (301) empty.
		for (Long id : server.store().surveys.keySet())
			server.store().user(name).ended.put(id, null);
		tab(a, R.id.surveycenter_tv_menu_1);
		assertEquals("您暂时没有新调查", rowText(a, 0, R.id.txtview));
		// The surveys are copied and restored in finally, so later tests that share this server
		// still see them even if the tab click throws.
		java.util.Map<Long, Store.Survey> all = new java.util.LinkedHashMap<Long, Store.Survey>(server.store().surveys);
		server.store().surveys.clear();
		try {
			tab(a, R.id.surveycenter_tv_menu_3);
		} finally {
			server.store().surveys.putAll(all);
		}
		assertEquals("暂时没有调查公告", rowText(a, 0, R.id.txtview));
	}

	@Test
	public void rowOpensWelcomeAndQuizEndsOnThatSurvey() throws Exception {
		String name = newUser();
		ViewSurvey a = open(ViewSurvey.class, null);
		int pos = 2;	// 上网习惯调查, 无礼券
		// A stale survey is planted so that the assertSame below shows the welcome screen replaced
		// it rather than keeping an older value.
		ViewSurvey._currentSurvey = ViewSurvey._surveys[0];	// 之前别的调查留下的
		ListView lv = list(a);
		lv.getAdapter().getView(pos, null, lv).performClick();
		Intent in = next(a);
		// The row click passes its list position as survey_index, which the welcome screen uses to
		// pick from ViewSurvey._surveys.
		assertEquals(pos, in.getIntExtra("survey_index", -1));
		ViewQuiz_Welcome w = open(ViewQuiz_Welcome.class, in);
		assertSame(ViewSurvey._surveys[pos], ViewSurvey._currentSurvey);
		assertEquals("欢迎参加上网习惯调查!", ((TextView) w.findViewById(R.id.quiz_txt_welcome)).getText().toString());
		w.findViewById(R.id.quiz_btn_welcome).performClick();
		ViewQuiz q = open(ViewQuiz.class, next(w));
		QuizJobsTest.pick(q, 0);
		QuizJobsTest.next(q);
		QuizJobsTest.pick(q, 2);
		QuizJobsTest.next(q);
		// At 100%, every question has been answered (the stub reports next * 100 / total), so the
		// survey ended as finished.
		assertEquals("100%", QuizJobsTest.text(q, R.id.question_bar_txt));
		// History index 0 is the newest entry, because ending a survey inserts its record at the
		// front.
		assertEquals(3L, server.store().user(name).history.get(0).get("id"));	// 结束的是这个调查
		assertEquals("已完成", server.store().user(name).history.get(0).get("state"));
	}

	@Test
	public void welcomeOfAFinishedSurveyGoesBackToTheList() throws Exception {
		newUser();
		open(ViewSurvey.class, null);
		// Joining and then ending survey 3 through the api makes the server refuse the next join,
		// so the welcome screen shows the toast and goes back to the list.
		ViewSurvey._surveys[3].takePartIn_rh(Global.User.username);
		ViewSurvey._surveys[3].endSurvey_rh(Global.User.username, "0");
		ViewQuiz_Welcome w = open(ViewQuiz_Welcome.class, new Intent().putExtra("survey_index", 3));
		assertEquals("您已经参加过这个调查", ShadowToast.getTextOfLatestToast());
		assertEquals(ViewSurvey.class.getName(), started(w));
	}
}
