/*
 * Asks the home-screen launcher, through a broadcast, to place an icon that starts the calling
 * activity; the icon's label and image come from the app's resources.
 */
package com.dallarel.util;

import android.app.Activity;
import android.content.Intent;

import com.dallarel.lanbefen.R;

public class AndroidMisc {

	// 在桌面上添加快捷方式, 点击启动这个activity
	public static void addShortcut(Activity activity) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不重复创建
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));

		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launch intent names the caller's own class, so the shortcut reopens whichever
		// activity called this method.
		launch.setClass(activity, activity.getClass());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);

		activity.sendBroadcast(shortcut);
	}
}
