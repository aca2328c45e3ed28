/*
 * Builds diagnostic text about the app version, the user and the device, writes it with the error
 * details to a temp file, and uploads that file via SurveyQuestion.uploadFile_rh. report uploads a
 * ScvoException's stack trace and only logs a failed upload. reportFeedback uploads user text and
 * returns the server's ResultHead.
 */
package com.dallarel.util;

import android.util.Log;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.global.Global;

import java.io.File;
import java.io.FileWriter;

public class ErrorReport {

	public static String getDiagInfo() {
		String nl = "\r\n";
		// Writes one "key=value" pair per line, ended with "\r\n". The version is the cached
		// value, which is -1 until UpdateApp.init has run.
		String ans = "surveyapp ver=" + UpdateApp.getManifestVersion() + nl +
						"user=" + Global.User.username + nl +
						"IMEI=" + PhoneUtil.IMEI + nl +
						"screenSize=" + PhoneUtil.screenSize + nl +
						"androidVer=" + PhoneUtil.getAndroidVersion() + nl +
						"PhoneModel=" + PhoneUtil.getBuildModel() + nl +
						"memory=" + PhoneUtil.MemoryStatus.getTotalExternalMemorySize() + nl +
						"";
		return ans;
	}
	
	public static void report(ScvoException e) {
		String reportInfo = ErrorReport.getDiagInfo();
		// Takes the stack trace of the wrapped original exception, not of the ScvoException
		// itself.
		String reportStr = Log.getStackTraceString(e.originalE);
		String diagfilepath = createFile("th_diag", reportInfo + reportStr);
		// 上传诊断
		try {
			Log.d("surveyapp", "reporting error.log");
			SurveyQuestion.uploadFile_rh(Global.User.username, "error.log", diagfilepath);
		} catch (Exception e1) {
			// 这里不捕捉异常了，记录不了。。。
			Debug.println(Debug.SCOPE_ERROR, "failed to report exception " + reportStr);
			e1.printStackTrace();
		}
	}

	public static ResultHead reportFeedback(String feedback) throws Exception{
		String reportInfo = ErrorReport.getDiagInfo();
		String diagfilepath = createFile("th_diag", reportInfo + feedback);
		// 上传诊断
		ResultHead rh;
		try {
			rh = SurveyQuestion.uploadFile_rh(Global.User.username, "feedback.log", diagfilepath);
		} catch (Exception e1) {
			// 这里不捕捉异常了，记录不了。。。
			Debug.println(Debug.SCOPE_ERROR, "failed to report exception " + feedback);
			// An upload failure is turned into a ResultHead carrying a failure message and is not
			// thrown.
			rh = new ResultHead(2L, 0L, "提交失败,未知错误");
		}
		return rh;
	}

	static String createFile(String prefix, String detail) {
		String s = "";
		try {
			File file = File.createTempFile(prefix, ".log");
			FileWriter filewriter = new FileWriter(file, true);
			filewriter.write(detail);
			filewriter.close();

			s = file.getAbsolutePath();
		} catch (Exception exception) {
			;
		}
		// Returns the temp file's absolute path, or "" if creating or writing the file failed.
		return s;
	}
	
}
