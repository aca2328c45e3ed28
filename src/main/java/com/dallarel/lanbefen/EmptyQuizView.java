/*
 * Quiz item for a question that takes no input: it shows nothing and always counts as answered. On
 * commit it sends only the question id through the same validate-then-answer sequence as the other
 * quiz items.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.widget.LinearLayout;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmptyQuizView extends QuizItemView {

	private Context _context;
	private SurveyQuestion _question;

	
	// 构造函数
	public EmptyQuizView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
	}

	
	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
	}

	
	@Override
	int commitData() {
	    ArrayList<Object> answerArrayList = new ArrayList<Object>();
	    Map<String, Object> answerMap = new HashMap<String, Object>();
	    int retCode = 0;
	    
	    
		answerMap.put("questionId", _question.getId());		// 设置qid
		answerArrayList.add(answerMap);
		
		String username = ViewQuiz._username;
		
		try {
			ResultHead rh = _question.validateAnswer_rh(username, answerArrayList);
			
			if (rh.getSuccess() != 1) {
				_message = rh.getMessage();	// 自定义错误信息
				retCode = 1;				// 答案验证失败
			} else {
				rh = _question.answer_rh(username, answerArrayList);		// 回答问题
				
				if (rh.getSuccess() != 1) {
					_message = rh.getMessage();	// 自定义错误信息
					retCode = 2;				// 答题提交出现失败
				} else {
					retCode = 0;				// 全处理通过
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = 3;
		}
		
		return retCode;
	}

	
	@Override
	String getResultString() {
		return "Empty Quiz";
	}

	
	@Override
	boolean validateResult() {
		return true;
	}

}
