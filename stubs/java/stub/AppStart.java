package stub;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.dallarel.lanbefen.ViewLogin;

/**
 * The app's start on this machine, where Robolectric stands in for an Android device: starts
 * the replacement server (SurveyServer), points the app at it, opens the launcher Activity
 * (ViewLogin) and prints what its screen shows, its visible texts and controls.
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		SurveyServer server = SurveyServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("lanbefen.server", server.baseUrl());
		System.setProperty("lanbefen.rsaPublicKey", server.publicKey());
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		new java.io.File("/sdcard").mkdirs();
		Result result = new JUnitCore().run(Device.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Device {
		@Test
		public void start() throws Exception {
			Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
					.grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
			Activity a = Robolectric.buildActivity(ViewLogin.class).setup().get();
			Thread.sleep(2000);	// ping and update check run on threads
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + a.getClass().getSimpleName() + " ==");
			print(a.getWindow().getDecorView());
		}
	}

	// 可见的文字和控件, 一行一个
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			System.out.println(v.getClass().getSimpleName() + ": " + s.replace('\n', ' '));
		} else if (v instanceof ImageView && v.getId() != View.NO_ID) {
			System.out.println(v.getClass().getSimpleName() + ": " + v.getResources().getResourceEntryName(v.getId()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		}
	}
}
