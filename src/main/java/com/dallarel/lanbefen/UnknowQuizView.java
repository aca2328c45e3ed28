/*
 * A fallback for question types that have no view of their own. It shows a fixed message saying
 * the type is not supported, never validates, gives no result string and always reports 1 from
 * commitData.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarel.lanbefen.api.SurveyQuestion;

public class UnknowQuizView extends QuizItemView {

	private Context _context;
	private SurveyQuestion _data;
	
	public UnknowQuizView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_data = data;
	}

	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
		TextView tv = new TextView(_context);
		LinearLayout.LayoutParams sytle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A margin of 10 on each side keeps the message off the container edges.
		sytle.setMargins(10, 10, 10, 10);
		tv.setLayoutParams(sytle);
		tv.setText("对不起，该题型目前不支持！");
		ll.addView(tv);
	}

	@Override
	int commitData() {
		return 1;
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
