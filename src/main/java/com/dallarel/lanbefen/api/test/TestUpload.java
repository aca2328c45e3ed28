/*
 * Uploads a local file in two ways. test logs in, sends a file through
 * SurveyQuestion.uploadFile_rh, and on success prints the stored path from
 * SurveyQuestion.getUploaded_path. test_uploadv2 calls HttpUpload.uploadFile directly, without
 * logging in.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.http.HttpUpload;
import com.dallarel.util.Debug;

/**
 * demo for uploading file.
 * 
 */
public class TestUpload {

	public static void test() {
		
		try {
			String username = "13800000001";
			String password = "<password1>";

			Debug.printlnTEST(" 1. login");
			User user = new User();
			user.login_rh(username, password);
			
			Debug.printlnTEST(" 2. Upload");
			// Arguments are the username, a file name and an sdcard path. The uploaded path is
			// read afterwards from a static getter, not from the returned ResultHead.
			ResultHead rh = SurveyQuestion.uploadFile_rh(username, "testUpload.txt", "/sdcard/chinese.txt");
			
			if (rh.getSuccess() == 1) {
				Debug.printlnTEST(" loaded to "
						+ SurveyQuestion.getUploaded_path());
			} else {
				Debug.printlnTEST("upload failed. m=" + rh.getMessage());
			}
			
			Debug.printlnTEST(" Upload test END.");
		} catch (Exception e) {

			e.printStackTrace();
		}		
	}

	
	public static void test_uploadv2() {		
		// Unlike test, this method has no try block and no login step.
		HttpUpload.uploadFile("/sdcard/th_debug2.txt");		
	}

	
		
	
}
