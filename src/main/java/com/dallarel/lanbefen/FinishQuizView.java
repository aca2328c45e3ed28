/*
 * Closing page of a quiz: it shows the title passed in as a single line of text and has nothing to
 * submit.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarel.lanbefen.api.SurveyQuestion;

public class FinishQuizView extends QuizItemView {
	
	private String _title;
	private SurveyQuestion _data;
	private Context _context;
	
	
	// 构造函数
	public FinishQuizView(Context context, SurveyQuestion data, String title) {
		super(context, data);
		
		_context = context;
		_data = data;
		_title = title;
	}

	
	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
		
		TextView tv = new TextView(_context);
		LinearLayout.LayoutParams sytle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, 10 on each side.
		sytle.setMargins(10, 10, 10, 10);
		
		
		tv.setLayoutParams(sytle);
		tv.setText(_title);
		
		ll.addView(tv);
	}

	
	/**
	 * Commit always reports success without contacting the server, while validateResult returns
	 * false and getResultString returns null.
	 */
	@Override
	int commitData() {
		return 0;
	}

	
	@Override
	String getResultString() {
		return null;
	}

	
	@Override
	boolean validateResult() {
		return false;
	}

}
