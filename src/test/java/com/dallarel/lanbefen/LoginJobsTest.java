/*
 * Drives the login screen under Robolectric against the test server, covering saved passwords,
 * refusals, guest entry, registration through ViewReg, the forgotten-password dialog, the delayed
 * update check and the launcher shortcut. Static helpers type into views, click, let worker
 * threads settle, and then read the next started intent or the latest toast. Most assertions
 * therefore look at what an activity started, not at its internals. State carries over between
 * screens within one test, such as Global.User and the credentials a previous ViewLogin saved.
 */
package com.dallarel.lanbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dallarel.lanbefen.global.Global;

import stub.Store;

/** Issue 5: login, guest, registration, forgotten password, update and shortcut from ViewLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * The account the test server must already know; logInRefusals and the forgotten-password test
	 * rely on it being registered.
	 */
	static final String USER = "13800000001", PSWD = "<password1>";

	@Before
	public void setUp() throws Exception {
		// Must run before any ViewLogin is built, because ViewLogin needs the server and the
		// phone-state permission granted there.
		Screens.start();
	}

	static ViewLogin start() {
		// setup() takes the activity through create, start and resume, so saved credentials are
		// already in the fields when a test reads them.
		return Robolectric.buildActivity(ViewLogin.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		// Takes the oldest pending started intent off the shadow, so two calls return different
		// intents; returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The simple name of the Activity the intent opens, or null. */
	static String name(Intent i) {
		// For a class in the app's package getShortClassName gives ".ViewHome", and substring(1)
		// drops the dot, giving "ViewHome".
		return i == null ? null : i.getComponent().getShortClassName().substring(1);
	}

	static String toast() {
		// Returns the most recent toast of the whole test, so a click that shows no toast leaves
		// the older text in place.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in from ViewLogin, returns what it started (null if nothing). */
	static Intent login(ViewLogin a, String user, String pswd, boolean save) throws Exception {
		type(a, R.id.et_account, user);
		type(a, R.id.et_password, pswd);
		((CheckBox) a.findViewById(R.id.chk_savePswd)).setChecked(save);
		a.findViewById(R.id.bt_login).performClick();
		// Waits 600 ms in 20 ms steps so the login request's thread can answer and its posted UI
		// work runs before the started intent is read.
		Screens.settle(600);
		return next(a);
	}

	@Test
	public void logInSavesPasswordWhenTicked() throws Exception {
		assertEquals("ViewHome", name(login(start(), USER, PSWD, true)));
		assertTrue(Global.User.is_login);
		assertEquals(USER, Global.User.username);
		// A second ViewLogin must find the account and password filled in from the ticked login.
		ViewLogin again = start();
		assertEquals(USER, text(again, R.id.et_account));
		assertEquals(PSWD, text(again, R.id.et_password));
		// Logging in again with the box unticked must clear what was saved, so both fields of the
		// third screen are empty and their concatenation is "".
		login(again, USER, PSWD, false);
		ViewLogin third = start();
		assertEquals("", text(third, R.id.et_account) + text(third, R.id.et_password));
	}

	@Test
	public void logInRefusals() throws Exception {
		ViewLogin a = start();
		// Neither refused attempt starts an activity; each is identified only by its toast.
		assertNull(login(a, "ab", PSWD, false));
		assertEquals("请输入正确的用户名密码", toast());
		assertNull(login(a, USER, "wrong-password", false));
		assertEquals("密码错误", toast());
		// Neither refusal leaves the user marked as logged in.
		assertFalse(Global.User.is_login);
	}

	@Test
	public void guestOpensHomeNotLoggedIn() throws Exception {
		ViewLogin a = start();
		a.findViewById(R.id.bt_guest).performClick();
		// Guest entry opens ViewHome without setting is_login.
		assertEquals("ViewHome", name(next(a)));
		assertFalse(Global.User.is_login);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// Builds an 11-digit name: "139" plus a value in 10000000..99999998 taken from nanoTime,
		// so repeated runs against a store that keeps users are unlikely to collide.
		String user = "139" + (10000000 + System.nanoTime() % 89999999);
		ViewLogin a = start();
		a.findViewById(R.id.bt_reg).performClick();
		// The intent ViewLogin started is passed to buildActivity, so ViewReg receives whatever
		// ViewLogin put in it.
		ViewReg r = Robolectric.buildActivity(ViewReg.class, next(a)).setup().get();
		r.findViewById(R.id.txt_agreement).performClick();
		// Tapping the agreement text must open a dialog whose message is the eula string resource.
		assertEquals(r.getString(R.string.eula), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(r, R.id.et_usrname, user);
		type(r, R.id.et_pswd, "secret_1");
		type(r, R.id.et_pswd_confirm, "secret_1");
		((CheckBox) r.findViewById(R.id.chk_accept)).setChecked(true);
		r.findViewById(R.id.bt_reg).performClick();
		assertEquals("注册成功", toast());
		// After a successful registration ViewReg starts ViewLogin and finishes itself.
		assertEquals("ViewLogin", name(next(r)));
		assertTrue(r.isFinishing());
		// Reads the server store directly to show the password was kept as typed.
		assertEquals("secret_1", TestServer.start().store().user(user).password);
		assertEquals("ViewHome", name(login(start(), user, "secret_1", false)));
	}

	@Test
	public void registerLocalChecks() throws Exception {
		ViewReg r = Robolectric.buildActivity(ViewReg.class).setup().get();
		// Each row holds a username, a password, a confirmation and the name of the string
		// resource expected as the toast; the last row is valid except that the accept box was
		// never ticked.
		String[][] forms = { { "short", "secret_1", "secret_1", "reg_illegal_usrname" },
				{ "13900000000", "secret_1", "secret_2", "reg_pwsd_diff" },
				{ "13900000000", "bad pw!", "bad pw!", "reg_illegal_pswd" },
				{ "13900000000", "secret_1", "secret_1", "reg_must_accept" } };
		for (String[] f : forms) {
			type(r, R.id.et_usrname, f[0]);
			type(r, R.id.et_pswd, f[1]);
			type(r, R.id.et_pswd_confirm, f[2]);
			r.findViewById(R.id.bt_reg).performClick();
			// getIdentifier resolves the resource by name at run time, so the table can hold names
			// instead of R ids.
			assertEquals(r.getString(r.getResources().getIdentifier(f[3], "string", r.getPackageName())), toast());
		}
		// None of the attempts registered the number used by the valid-looking rows.
		assertNull(TestServer.start().store().user("13900000000"));
	}

	@Test
	public void forgotPasswordShowsServerMessage() throws Exception {
		ViewLogin a = start();
		// The account field is set before the link is tapped each time: first the known user, then
		// an unregistered number.
		for (String user : new String[] { USER, "13999999999" }) {
			type(a, R.id.et_account, user);
			a.findViewById(R.id.txt_forgetPswd).performClick();
			// Confirming the dialog sends the request; idle then runs what the reply posted to the
			// main looper.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// user == USER compares references; this holds because the array holds the same
			// constant.
			assertEquals(user == USER ? "密码已通过短信发送到 " + USER : "该手机号尚未注册", toast());
		}
	}

	/** ViewLogin asks for an update 15 s after it opens; returns what it started then. */
	static Intent updateCheck() throws Exception {
		// Deletes any apk left by an earlier test, so the size and existence checks only see this
		// run's download.
		new File("/sdcard/tmp_th_update.apk").delete();
		ViewLogin a = start();
		// Advances the main looper 16 s, past the 15 s delay, so the check runs; settle then gives
		// the download thread time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		Screens.settle(200);
		return next(a);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		Store store = TestServer.start().store();
		// Raising the store's version by one makes the server offer a newer build; finally
		// restores it for other tests.
		store.version++;
		try {
			Intent install = updateCheck();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("/sdcard/tmp_th_update.apk", install.getData().getPath());
			// The downloaded file must not be empty.
			assertTrue(new File("/sdcard/tmp_th_update.apk").length() > 0);
		} finally {
			store.version--;
		}
	}

	@Test
	public void sameVersionDoesNotUpdate() throws Exception {
		// With the version unchanged nothing is started and no apk is written.
		assertNull(updateCheck());
		assertFalse(new File("/sdcard/tmp_th_update.apk").exists());
	}

	@Test
	public void shortcutOnFirstLaunchOnly() throws Exception {
		// Two launches in one test; only the first may broadcast INSTALL_SHORTCUT, so counting
		// every recorded broadcast must give exactly one.
		start();
		start();
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				n++;
		assertEquals(1, n);
	}
}
