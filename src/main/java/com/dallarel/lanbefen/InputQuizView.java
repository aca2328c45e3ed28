/*
 * Quiz item for a free-text question. The layout is inflated once in the constructor and
 * reattached by setView. commitData sends the typed text through validateAnswer_rh and then
 * answer_rh, returning the same 0–3 codes as the other quiz items.
 */
package com.dallarel.lanbefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyAnswer;
import com.dallarel.lanbefen.api.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InputQuizView extends QuizItemView {

	private Context _context;
	private SurveyQuestion _question;
	
	public View _view;
	public EditText _etxContent;

	
	// 构造函数
	public InputQuizView(Context context, SurveyQuestion data) {
		super(context, data);
		_context = context;
		_question = data;
		
		// Because this one view is reused, text typed before a later setView is kept.
		_view = LayoutInflater.from(_context).inflate(R.layout.quiz_item_input, null);
		_etxContent = (EditText)_view.findViewById(R.id.quiz_input_etx);
	}

	
	@Override
	void setView(LinearLayout ll) {
		ll.removeAllViews();
		ll.addView(_view);
	}

	
	@Override
	int commitData() {
	    Map<String, Object> answerMap = new HashMap<String, Object>();
	    ArrayList<Object> answerArrayList = new ArrayList<Object>();
	    int retCode = 0;	// 提交状态，1=验证失败，2=提交失败，3=异常，0=提交成功

		answerMap.put("questionId", _question.getId());		// 设置qid
		
	    // The answer list carries the id of the question's first answer as a string. The question
	    // must have at least one answer, since answers[0] is read before the try block and an
	    // empty array would throw out of commitData.
	    ArrayList<Object> answer = new ArrayList<Object>();
	    SurveyAnswer[] answers = _question.getAnswers();
	    answer.add(String.valueOf(answers[0].getId()));
	    
	    answerMap.put("answer", answer);
	    
	    // The payload has the keys questionId, answer and answerText, and each list holds one
	    // entry.
	    ArrayList<Object> answerText = new ArrayList<Object>();		// 用户输入内容
		answerText.add(_etxContent.getText().toString());
		answerMap.put("answerText", answerText);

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
		return _etxContent == null ? null : _etxContent.getText().toString();
	}

	
	@Override
	boolean validateResult() {
		
		// Only an exactly empty string fails, so input of just spaces passes.
		return !(_etxContent == null || _etxContent.getText().toString().equals(""));
	}

}
