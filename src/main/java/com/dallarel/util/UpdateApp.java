/*
 * Runs the background self-update. updateApk stores the Activity, and 15 seconds later
 * startUpdateHandler asks the server about an update using the installed version code. If
 * Miscellaneous.updateURL is non-empty, it downloads the package and passes it to update_handler,
 * which starts the system installer. All state is static, so updateApk must set act before the
 * handlers run.
 */
package com.dallarel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dallarel.lanbefen.api.Miscellaneous;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.global.Global;

import java.io.File;

//所有处理更新app的函数
public class UpdateApp {
	
	
	static String downloadApkPath;
	/**
	 * Stays -1 until init runs; getManifestVersion(Context) gives 0 when the package lookup fails.
	 */
	static int manifestVersion = -1;
	static Activity act;
	
	static Handler startUpdateHandler = new Handler(){
		public void handleMessage(Message msg){
			//if要更新
			UpdateApp.inquireUpdate();
			// The download decision rests on Miscellaneous.updateURL, not on inquireUpdate's
			// return value; that URL is appended to Global.URL.apkUpdate_prefix.
			if(!Miscellaneous.updateURL.equals("")){
				downloadApkPath = NetUtil.downloadUrl(Global.URL.apkUpdate_prefix + Miscellaneous.updateURL);
				Debug.println(Debug.SCOPE_UPDATE, "downloaded path =" + downloadApkPath);
				if(downloadApkPath != ""){
					Message msg2 = new Message();
					msg2.obj = downloadApkPath;
					
					update_handler.sendMessage(msg2);
				}
			}else
				Debug.println(Debug.SCOPE_UPDATE, "No need to update.");
		}
	};
	
	static Handler update_handler = new Handler(){
		public void handleMessage(Message msg){
			Debug.println(Debug.SCOPE_UPDATE, "update handler downloaded =" + (String)msg.obj);
			// Installs from the static downloadApkPath, which holds the same path as msg.obj here.
			installApk(downloadApkPath, act);
		}
	};
	
	public static void installApk(String apkPath, Activity act) {
		File fin = new File(apkPath);
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_VIEW);  
		// An ACTION_VIEW intent with the APK MIME type hands the file to the system package
		// installer, launched from the stored Activity.
		intent.setDataAndType(Uri.fromFile(fin), "application/vnd.android.package-archive");  
		act.startActivity(intent);
	}
	
	static class BackgroundUpdate extends Thread{
		public void run(){
			// The thread only schedules the message; the inquiry and download run when the Handler
			// processes it 15 seconds later.
			startUpdateHandler.sendEmptyMessageDelayed(0, 15 * 1000);
		}
	}
	
	public static void updateApk(Activity actin){
		act = actin;
		new BackgroundUpdate().start();
	}
	
	static boolean inquireUpdate() {
		boolean success = false;
		try {
			downloadApkPath = "";
			ResultHead rh = Miscellaneous.updateInquire_rh(getManifestVersion(act));
			success = rh.getSuccess().longValue() == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	//Context 为activity
	public static void init(Context context){
		manifestVersion = getManifestVersion(context);
	}
	
	public static int getManifestVersion(){
		return UpdateApp.manifestVersion;
	}
	
	static int getManifestVersion(Context context){
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		int curVersion = 0;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			Debug.println(Debug.SCOPE_UPDATE, "ManifestVersion = " + info.versionCode);
			curVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.println(Debug.SCOPE_UPDATE, "ManifestVersion not found!");
			curVersion = 0;
		}
		return curVersion;
	}
}
