/*
 * Runs surveys end to end through ViewHome, ViewSurvey, ViewQuiz_Welcome and ViewQuiz against the
 * test server, then compares what the store recorded with the questions it served. Helpers act on
 * the quiz screen by option row index. They act on the latest AlertDialog by item index, or by
 * filling every EditText in it, each followed by a short settle so worker replies reach the UI.
 * Some tests build question views directly on a bare Activity to check validation without a server
 * round trip. The static fields qs and forms must be set by a test before form is called.
 */
package com.dallarel.lanbefen;

import static com.dallarel.lanbefen.SurveyJobsTest.list;
import static com.dallarel.lanbefen.SurveyJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dallarel.lanbefen.api.Survey;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.global.Global;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

	/**
	 * Refreshed in setUp from the running server, so tests read and edit the same store the app
	 * talks to.
	 */
	static Store store;

	@Before
	public void setUp() throws Exception {
		Screens.start();
		store = TestServer.start().store();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The i-th row of the question's options (separators skipped). */
	static View row(ViewQuiz q, int i) {
		// Only RelativeLayout children count as rows, and i is decremented only on those; for
		// children [separator, row, separator, row] and i = 1, the fourth child is returned.
		ViewGroup ll = (ViewGroup) q.findViewById(R.id.question_options);
		for (int k = 0; k < ll.getChildCount(); k++)
			if (ll.getChildAt(k) instanceof RelativeLayout && i-- == 0)
				return ll.getChildAt(k);
		// Returns null when there are fewer rows than i + 1, and pick would then throw.
		return null;
	}

	static void pick(ViewQuiz q, int i) {
		row(q, i).performClick();
	}

	static void next(ViewQuiz q) throws Exception {
		q.findViewById(R.id.question_btn_next).performClick();
		// 400 ms lets the next question's request answer before the test reads the new screen.
		Screens.settle(400);
	}

	/** Picks the items in the latest dialog and confirms it. */
	static void choose(int... items) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each index is clicked in turn, so a multi-choice list can end with several items ticked
		// before it is confirmed.
		for (int i : items)
			shadowOf(d).clickOnItem(i);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(40);
	}

	/** Types into the latest dialog's text fields and confirms it. */
	static void type(String s) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Every EditText in the dialog gets the same text, so a two-blank matrix row stores "300"
		// twice.
		fill(d.getWindow().getDecorView(), s);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(40);
	}

	/**
	 * Depth-first walk; views that are neither EditText nor ViewGroup are left alone.
	 */
	static void fill(View v, String s) {
		if (v instanceof EditText)
			((EditText) v).setText(s);
		else if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				fill(((ViewGroup) v).getChildAt(k), s);
	}

	static Object aid(Map<String, Object> q, int i) {
		// Reads the id of the i-th entry of the question's "answers" list, assuming the store's
		// list-of-maps shape.
		return ((List<Map<String, Object>>) q.get("answers")).get(i).get("id");
	}

	@Test
	public void wholeSurveyWithEveryTypeFromTheStart() throws Exception {
		// A fresh user has no earlier answers; qs is taken from survey 1 for the form checks at
		// the end.
		String name = SurveyJobsTest.newUser();
		qs = store.surveys.get(1L).questions;
		// The upload question picks this 1000-byte file, and the server's copy is later expected
		// to have exactly 1000 bytes.
		Files.write(new File("/sdcard/phone.jpg").toPath(), new byte[1000]);
		ViewHome h = open(ViewHome.class, null);
		h.findViewById(R.id.home_bt_survey).performClick();
		ViewSurvey s = open(ViewSurvey.class, SurveyJobsTest.next(h));
		ListView lv = list(s);
		// Takes the first row straight from the adapter instead of the laid-out ListView and taps
		// its survey button.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.th_surveylist_itemnew_survey).performClick();
		ViewQuiz_Welcome w = open(ViewQuiz_Welcome.class, SurveyJobsTest.next(s));
		assertEquals("欢迎参加手机使用习惯调查! 全部答完可获得30天会宝, 并可选一张礼券。", text(w, R.id.quiz_txt_welcome));
		w.findViewById(R.id.quiz_btn_welcome).performClick();
		// Item index 1 is chosen, and the store records 3, so the stored gift value is not the
		// list index.
		assertEquals("[10元话费礼券, 电影票礼券]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		choose(1);
		// The choice is sent by request, so the test settles before reading the store.
		Screens.settle(400);
		assertEquals(Long.valueOf(3), store.user(name).progress.gift);

		ViewQuiz q = open(ViewQuiz.class, SurveyJobsTest.next(w));
		// Progress counts answered questions out of nine: after one it reads 11%, since 100/9 is
		// about 11.1.
		assertEquals("0%", text(q, R.id.question_bar_txt));
		pick(q, 4);			// 1: "其他" + 文字
		type("小米");
		next(q);
		assertEquals("11%", text(q, R.id.question_bar_txt));
		// Next with nothing picked stays on the question and shows the toast; options 1 and 3 are
		// then picked.
		next(q);			// 2: 没选
		assertEquals("您没有填写完全，请重新填写", ShadowToast.getTextOfLatestToast());
		pick(q, 1);
		pick(q, 3);
		next(q);
		next(q);			// 0
		pick(q, 0);			// 城市: 北京市 → 东城区
		choose(0);
		// After the district dialog the row shows the province with the district in brackets.
		assertEquals("北京市[东城区]", ((TextView) row(q, 0).findViewById(R.id.question_singlechoice_tv)).getText().toString());
		next(q);
		// Each matrix row opens its own dialog: row i takes answer i here, then every row takes
		// answers 0 and 2, then two rows get "50".
		for (int i = 0; i < 3; i++) {	// 41
			pick(q, i);
			choose(i);
		}
		next(q);
		for (int i = 0; i < 3; i++) {	// 42
			pick(q, i);
			choose(0, 2);
		}
		next(q);
		for (int i = 0; i < 2; i++) {	// 46
			pick(q, i);
			type("50");
		}
		next(q);
		((EditText) q.findViewById(R.id.quiz_input_etx)).setText("电池更耐用");	// 6
		next(q);
		// The upload button opens a file browser dialog; clicking phone.jpg in its list writes the
		// full path into the path field.
		q.findViewById(R.id.quiz_upload_item_bt).performClick();	// 5
		Dialog f = ShadowDialog.getLatestDialog();
		ListView files = (ListView) f.findViewById(R.id.folders);
		for (int k = 0; k < files.getAdapter().getCount(); k++)
			if (files.getAdapter().getItem(k).equals("phone.jpg"))
				files.performItemClick(null, k, 0);
		assertEquals("/sdcard/phone.jpg", text(q, R.id.quiz_upload_item_etx));
		next(q);

		// After the last question the screen shows the closing page: title in the WebView, reward
		// line as the first options child, and the button relabelled.
		assertEquals("100%", text(q, R.id.question_bar_txt));
		assertEquals("感谢您完成本次调查!", shadowOf((WebView) q.findViewById(R.id.question_title)).getLastLoadData().data);
		assertEquals("您获得了30天会宝和电影票礼券。", ((TextView) ((ViewGroup) q.findViewById(R.id.question_options)).getChildAt(0)).getText().toString());
		assertEquals("结束调查", text(q, R.id.question_btn_next));

		String path = "/upload/guest/phone.jpg";	// 第二版上传 (HttpUpload) 不带会话
		assertEquals(1000, store.uploads.get(path).length);
		// form(k, …) pairs entry k with question k, which relies on the stored map's values coming
		// back in question order.
		forms = new ArrayList<Object>(store.user(name).ended.get(1L).values());
		form(0, -1, new int[] {4}, "小米");
		// Each picked answer has its own text entry, empty here, so two picks give two texts.
		form(1, -1, new int[] {1, 3}, "", "");
		assertEquals("{\"questionId\":" + qs.get(2).get("id") + "}", forms.get(2).toString());	// 0: 只有题号
		form(3, -1, new int[] {0}, "");
		form(4, 2, new int[] {2}, "");	// 矩阵: 每行 answer<子题id>, answerText<子题id>
		form(5, 2, new int[] {0, 2}, "", "");
		form(6, 1, new int[] {0}, "50");
		assertEquals("[\"" + aid(qs.get(7), 0) + "\"]", ((Map<?, ?>) forms.get(7)).get("answer").toString());	// 6: 答案id是字符串
		// The upload answer keeps the server path as its text.
		form(8, -1, new int[] {0}, path);

		// Tapping the relabelled button returns to ViewSurvey, whose second tab lists this survey
		// as finished.
		q.findViewById(R.id.question_btn_next).performClick();
		ViewSurvey back = open(ViewSurvey.class, SurveyJobsTest.next(q));
		SurveyJobsTest.tab(back, R.id.surveycenter_tv_menu_2);
		assertEquals("手机使用习惯调查", SurveyJobsTest.rowText(back, 0, R.id.th_surveylist_itemfinished_title));
		assertEquals("已完成", SurveyJobsTest.rowText(back, 0, R.id.th_surveylist_itemfinished_state));
	}

	@Test
	public void rowsOfDifferentLengthsAndAFewCities() throws Exception {
		// Survey 13 has matrix rows with different numbers of answers; quiz() joins it as a fresh
		// user.
		qs = store.surveys.get(13L).questions;
		ViewQuiz q = quiz(13);
		pick(q, 0);			// 城市: 两个答案, 上海市排第 9 → 黄浦区
		choose(0);
		pick(q, 1);			// 其他: 点了"其他城市"又取消
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the second dialog leaves the first city choice in place, so the first row's
		// radio button stays checked.
		assertTrue(((RadioButton) row(q, 0).findViewById(R.id.question_singlechoice_btn)).isChecked());
		next(q);
		// The same steps run for the single- and multi-choice matrix, each reading its own text
		// view for the row status.
		for (int id : new int[] {R.id.question_matrixsinglechoice_txt, R.id.question_matrixmultichoice_txt}) {	// 41, 42
			pick(q, 0);		// 第一行三个答案, 末行两个: 选第三个
			choose(2);
			assertEquals("已填写", ((TextView) row(q, 0).findViewById(id)).getText().toString());
			pick(q, 1);
			choose(0);
			next(q);
		}
		pick(q, 0);			// 46: 第一行两个空, 末行一个
		// The first row's input dialog holds two children in scrollview_ll, one per blank.
		assertEquals(2, ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scrollview_ll)).getChildCount());
		type("300");
		pick(q, 1);
		type("200");
		next(q);
		assertEquals("100%", text(q, R.id.question_bar_txt));
		// The user comes from Global.User because quiz() created it.
		forms = new ArrayList<Object>(store.user(Global.User.username).ended.get(13L).values());
		form(0, -1, new int[] {0}, "");
		form(1, 0, new int[] {2}, "");
		form(2, 0, new int[] {2}, "");
		// Both blanks of the first row got "300" from one type call; only row 0 of this question
		// is checked.
		form(3, 0, new int[] {0, 1}, "300", "300");
	}

	@Test
	public void nextAfterAFailedFirstQuestionGoesBackToTheList() throws Exception {
		SurveyJobsTest.newUser();	// 没参加调查, 取第一题被拒
		// Opened with no intent for a user who never joined: the toast appears, and next returns
		// to ViewSurvey instead of loading another question.
		ViewQuiz q = open(ViewQuiz.class, null);
		assertEquals("请先参加调查", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.question_btn_next).performClick();
		assertEquals(ViewSurvey.class.getName(), SurveyJobsTest.started(q));
	}

	/**
	 * A bare Activity used only as the Context for question views built outside ViewQuiz; each
	 * survey1 call replaces it.
	 */
	static android.app.Activity a;

	/** Survey 1's questions as the app reads them, and a screen to show their views on. */
	static SurveyQuestion[] survey1() {
		a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// Passes a new list holding the same question maps, so changes to the list itself do not
		// reach the store.
		return new SurveyQuestion().initQuestion(new ArrayList<Object>(store.surveys.get(1L).questions));
	}

	@Test
	public void viewsRefuseIncompleteAnswers() throws Exception {
		// This local array hides the static qs list.
		SurveyQuestion[] qs = survey1();
		SingleChoiceView one = new SingleChoiceView(a, qs[0]);
		// Every view starts invalid; an "other" option without text, option 5 of the multi-choice,
		// and two of three matrix rows are still refused, while the city view becomes valid once a
		// district is chosen.
		assertFalse(one.validateResult());
		one._viewS[4].performClick();	// "其他" 没填文字
		assertFalse(one.validateResult());
		MultiChoiceView many = new MultiChoiceView(a, qs[1]);
		assertFalse(many.validateResult());
		many._viewS[5].performClick();
		assertFalse(many.validateResult());
		CityQuizView city = new CityQuizView(a, qs[3]);
		assertFalse(city.validateResult());
		city._viewS[1].performClick();	// 北京市 → 东城区 (答案 0)
		choose(0);
		assertTrue(city.validateResult());
		MatrixSingleChoiceView m41 = new MatrixSingleChoiceView(a, qs[4]);
		for (int i = 0; i < 2; i++) {	// 三行只答两行
			m41._viewS[i].performClick();
			choose(0);
		}
		assertFalse(m41.validateResult());
		// Untouched matrix multi-choice and input views are refused as well.
		assertFalse(new MatrixMultiChoiceView(a, qs[5]).validateResult());
		MatrixInputView m46 = new MatrixInputView(a, qs[6]);
		m46._viewS[0].performClick();
		type("50");
		assertFalse(m46.validateResult());
		assertFalse(new InputQuizView(a, qs[7]).validateResult());
	}

	@Test
	public void uploadRefusesNoFileWrongTypeAndTooBig() throws Exception {
		SurveyQuestion[] qs = survey1();
		UploadQuizView up = new UploadQuizView(a, qs[8]);	// 图片, 500K 以内
		// No path gives the no-file message and a .txt path the wrong-type message. A 500 × 1024 =
		// 512000-byte .PNG gives the size message, so that size is over the limit and the
		// upper-case extension passes the type check.
		assertFalse(up.validateResult());
		assertEquals("您没有选择文件，请重新选择", up.getMessage());
		up._txtPath.setText("/sdcard/note.txt");
		assertFalse(up.validateResult());
		assertEquals("您选择的文件类型错误，请重新选择", up.getMessage());
		Files.write(new File("/sdcard/big.PNG").toPath(), new byte[500 * 1024]);
		up._txtPath.setText("/sdcard/big.PNG");
		assertFalse(up.validateResult());
		assertEquals("您选择的文件大小不符合要求，请重新选择", up.getMessage());
	}

	/** Joins a survey through the api as ViewQuiz_Welcome does and opens the quiz. */
	static ViewQuiz quiz(long id) throws Exception {
		// Builds the api Survey from the store's fields and joins as a new user; ViewQuiz is then
		// opened with no intent, so the survey reaches it only through ViewSurvey._currentSurvey.
		Store.Survey st = store.surveys.get(id);
		Survey s = new Survey((int) id, st.name, st.md5, st.datetime, "", (int) st.thb);
		// A success value of 1 means the join was accepted; otherwise the test stops here.
		assertEquals(1L, (long) s.takePartIn_rh(SurveyJobsTest.newUser()).getSuccess());
		ViewSurvey._currentSurvey = s;
		return open(ViewQuiz.class, null);
	}

	@Test
	public void refusedAnswerEndsTheSurvey() throws Exception {
		ViewQuiz q = quiz(4);
		pick(q, 0);
		next(q);
		((EditText) q.findViewById(R.id.quiz_input_etx)).setText("  ");	// 视图收下, 服务器(305)拒绝
		next(q);
		// The server's refusal ends the survey: a toast, the history entry marked unfinished, and
		// next returning to ViewSurvey.
		assertEquals("调查已结束", ShadowToast.getTextOfLatestToast());
		assertEquals("未完成", store.user(Global.User.username).history.get(0).get("state"));
		q.findViewById(R.id.question_btn_next).performClick();
		assertEquals(ViewSurvey.class.getName(), SurveyJobsTest.started(q));
	}

	@Test
	public void unsupportedTypeBackAndMenu() throws Exception {
		// Survey 99 has one question copied from survey 3's first, with its type set to 99 so no
		// view matches it.
		Store.Survey st = new Store.Survey();
		st.id = 99;
		st.name = st.md5 = "题型99";
		// Copying the map keeps the type change out of survey 3.
		Map<String, Object> q99 = new java.util.HashMap<String, Object>(store.surveys.get(3L).questions.get(0));
		q99.put("type", 99L);
		st.questions.add(q99);
		store.surveys.put(99L, st);
		ViewQuiz q;
		// finally removes survey 99 once quiz() has run, even if joining fails, so other tests
		// never see it.
		try {
			q = quiz(99);
		} finally {
			store.surveys.remove(99L);
		}
		assertEquals("该题型无法解析", ShadowToast.getTextOfLatestToast());
		assertEquals("对不起，该题型目前不支持！", ((TextView) ((ViewGroup) q.findViewById(R.id.question_options)).getChildAt(0)).getText().toString());
		// Next on the unsupported question is refused like an unanswered one.
		next(q);
		assertEquals("您没有填写完全，请重新填写", ShadowToast.getTextOfLatestToast());

		// Back on an unfinished quiz asks for confirmation, and confirming starts ViewHome.
		q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的调查还没有完成，真的要退出么？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(40);
		assertEquals(ViewHome.class.getName(), SurveyJobsTest.started(q));
		// Each options menu item starts its screen: home, survey centre and login, in that order.
		int[] items = {R.id.quiz_home, R.id.quiz_center, R.id.quiz_exit};
		Class<?>[] to = {ViewHome.class, ViewSurvey.class, ViewLogin.class};
		for (int i = 0; i < 3; i++) {
			shadowOf(q).clickMenuItem(items[i]);
			assertEquals(to[i].getName(), SurveyJobsTest.started(q));
		}
	}

	/**
	 * Questions as the server serves them, set by a test before calling form.
	 */
	static List<Map<String, Object>> qs;
	/**
	 * The stored answers of the survey, in question order, filled from the store after the quiz
	 * ends.
	 */
	static List<Object> forms;

	/** Answer k as the server stored it (row r of a matrix): the picked answers and their texts. */
	static void form(int k, int r, int[] picks, Object... texts) {
		// r below zero checks the plain "answer" and "answerText" keys. Otherwise the ids come
		// from the r-th grid child, and both keys get that child's id appended; child id 7 gives
		// answer7 and answerText7.
		Map<String, Object> q = qs.get(k);
		String key = "";
		if (r >= 0) {
			q = ((List<Map<String, Object>>) q.get("gridChildQuestions")).get(r);
			key += q.get("id");
		}
		List<Object> ids = new ArrayList<Object>();
		for (int i : picks)
			ids.add(aid(q, i));
		// Lists are compared in pick order, so order matters as well as content.
		assertEquals(ids, ((Map<?, ?>) forms.get(k)).get("answer" + key));
		assertEquals(Arrays.asList(texts), ((Map<?, ?>) forms.get(k)).get("answerText" + key));
	}
}
