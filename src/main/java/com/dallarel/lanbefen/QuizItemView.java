package com.dallarel.lanbefen;

import android.content.Context;
import android.widget.LinearLayout;

import com.dallarel.lanbefen.api.SurveyQuestion;

public abstract class QuizItemView {
	/**
	 * Default text for an incomplete answer; commitData replaces it with the server's message.
	 */
	public String _message = "您没有填写完全，请重新填写";
	
	public QuizItemView(Context context, SurveyQuestion data) {
		
	}
	
	// set a single view
	abstract void setView(LinearLayout ll);
	
	// commit a single view
	abstract int commitData(); 
	
	// get result string, for storage the various choice into a string
	abstract String getResultString();
	
	// validate whether is filled correctly
	abstract boolean validateResult();
	
	public String getMessage() {
		return _message == null ? "!!未知错误" : _message;
	}
}
