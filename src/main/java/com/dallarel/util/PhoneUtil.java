/*
 * Gathers device facts into static fields and getters. init reads the default display's pixel size
 * and the device ID once and caches them. The Android version, model and external storage size are
 * read fresh on every call. The cached fields keep their defaults until init has run.
 */
package com.dallarel.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

//手机信息: 屏幕大小, IMEI, 系统版本, 机型, 存储卡容量
public class PhoneUtil {

	public static int screen_width;
	public static int screen_height;
	public static String screenSize;
	public static String IMEI;

	// 在启动界面调用一次, 记下屏幕分辨率和IMEI
	public static void init(Context context, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		// Example: a 480 by 800 display gives "480x800".
		screenSize = screen_width + "x" + screen_height;
		IMEI = getIMEI(context);
	}

	// 需要 READ_PHONE_STATE 权限
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBuildModel() {
		return Build.MODEL;
	}

	public static class MemoryStatus {

		// 存储卡总容量(字节)
		public static long getTotalExternalMemorySize() {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// The cast comes before the multiplication, so block count times block size is
			// computed in long and a large card does not overflow int.
			return (long) stat.getBlockCount() * stat.getBlockSize();
		}
	}
}
